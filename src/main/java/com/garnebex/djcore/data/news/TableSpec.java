/*
 * Declares one table request: its ContentMode, symbol, name, title, code, enabled flag and column,
 * plus string-pair lists for params, filters, items and options, and a url, token, type and
 * readiness flag.
 */
package com.garnebex.djcore.data.news;

import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;

public interface TableSpec {
    ContentMode getMode();

    void setSymbol(String symbol);

    void setParams(ArrayList<Pair2<String, String>> params);

    void setEnabled(boolean enabled);

    ColumnInfo getColumnInfo();

    void setName(String name);

    void setFilters(ArrayList<Pair2<String, String>> filters);

    String getTitle();

    void setTitle(String title);

    String getCode();

    void setCode(String code);

    ArrayList<Pair2<String, String>> getItems();

    ArrayList<Pair2<String, String>> getOptions();

    String getUrl();

    String getToken();

    String getType();

    boolean isReady();
}
