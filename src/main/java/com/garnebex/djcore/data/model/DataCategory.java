/*
 * Enum of data categories, each with a fixed int type running 0 to 16 in declaration order. A
 * static block indexes the constants by that type in an Android SparseArray.
 */
package com.garnebex.djcore.data.model;

import android.util.SparseArray;

import java.util.EnumSet;

public enum DataCategory {
    Sidebar(0),
    SidebarPortfolio(1),
    SymbolSearch(2),
    SymbolTradeStock(3),
    SymbolTradeEmg(4),
    SelectSymbolFuture(5),
    SelectSymbolOption(6),
    SymbolTradeHK(7),
    SymbolTradeUS(8),
    SymbolTradeCN(9),
    SymbolTradeJP(10),
    SymbolTradeOversea(11),
    SymbolTradeSH(12),
    SymbolTradeSZ(13),
    SymbolTradeSHSZ(14),
    Warrant(15),
    SymbolTradeStockEmg(16);


    private int type;
    private DataCategory(int value) {
        type = value;
    }

    public int getType() {
        return type;
    }

    private static final SparseArray<DataCategory> lookup = new SparseArray<>();
    static {
        // EnumSet.allOf walks the constants in declaration order, and every type is distinct, so
        // no put replaces an earlier entry.
        for (DataCategory s : EnumSet.allOf(DataCategory.class))
            lookup.put(s.getType(), s);
    }
}
