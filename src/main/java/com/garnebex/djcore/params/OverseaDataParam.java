/*
 * Plain data holder for an overseas market query: symbol, area, exchange list, count and a
 * trade-only flag.
 */
package com.garnebex.djcore.params;

import java.util.List;

public class OverseaDataParam {
    public String symbolID;
    public String tsID;
    public String areaName;
    public List<String> exchList;
    public int count;
    public boolean isTradeOnly;
}
