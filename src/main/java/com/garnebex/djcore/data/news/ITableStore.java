/*
 * News found by a keyword search: getColumnInfo looks up a ColumnInfo by aid, openTable turns it
 * into a TableSpec in a ContentMode, and addTable, removeTable and updateTable then take that
 * table.
 */
package com.garnebex.djcore.data.news;

import java.util.ArrayList;

/**
 * News found by a keyword search.
 */
public interface ITableStore
{
    int getCount();
    String getKey();
    boolean hasSymbol(String id);
    boolean isReady();
    ArrayList<String> getSymbols();
    ColumnInfo getColumnInfo(String aid);
    TableSpec openTable(ColumnInfo description, ContentMode contentMode);
    void addTable(TableSpec table);
    void removeTable(TableSpec table);
    void updateTable(TableSpec table);
}
