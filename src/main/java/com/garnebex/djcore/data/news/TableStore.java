/*
 * Declares a keyed store of TableSpec tables that opens, adds, updates and removes them, counts
 * them, lists its symbols and looks up columns.
 */
package com.garnebex.djcore.data.news;

import java.util.ArrayList;

public interface TableStore {
    boolean isReady();

    boolean hasSymbol(String symbol);

    void addTable(TableSpec tableSpec);

    TableSpec openTable(ColumnInfo column, ContentMode contentMode);

    ArrayList<String> getSymbols();

    ColumnInfo getColumnInfo(String column);

    void removeTable(TableSpec tableSpec);

    int getCount();

    void updateTable(TableSpec tableSpec);

    String getKey();
}
