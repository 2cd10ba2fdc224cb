/*
 * Declares a provider that opens, adds, updates and removes TableSpec tables, holds a symbol list,
 * looks up columns by name, and reports its loaded and busy state.
 */
package com.garnebex.djcore.data.news;

import java.util.List;

public interface TableProvider {
    TableSpec openTable(ColumnInfo column, ContentMode contentMode);

    void reset();

    void addTable(TableSpec table);

    void setSymbols(String[] symbols);

    boolean containsSymbol(String symbol);

    ColumnInfo getColumnInfo(String column);

    void refresh();

    void removeTable(TableSpec table);

    List<String> getSymbols();

    void updateTable(TableSpec table);

    void flush();

    boolean isLoaded();

    boolean isBusy();
}
