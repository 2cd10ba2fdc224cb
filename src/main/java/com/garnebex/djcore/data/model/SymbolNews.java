/*
 * A symbol's or category's news list: getTokenList gives tokens that getNewsData turns into a
 * ColumnInfo, queryNews opens that as a TableSpec, and the add, remove and update calls take the
 * table.
 */
package com.garnebex.djcore.data.model;

import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableSpec;
import java.util.ArrayList;

/**
 * News list of a symbol or a category.
 */
public interface SymbolNews
{
    ArrayList<String> getTokenList();
    ColumnInfo getNewsData(String token);
    TableSpec queryNews(ColumnInfo columnInfo, ContentMode mode);
    void addNews(TableSpec tableSpec);
    void removeNews(TableSpec tableSpec);
    void updateNews(TableSpec tableSpec);
    void setAutoRefresh(boolean on);
}
