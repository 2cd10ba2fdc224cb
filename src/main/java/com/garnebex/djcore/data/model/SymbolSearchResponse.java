/*
 * Search hits as GroupInfo rows, read whole through getList or one at a time through getItem.
 */
package com.garnebex.djcore.data.model;

import java.util.List;

/**
 * Result of a symbol search.
 */
public interface SymbolSearchResponse
{
    boolean hasResults();
    int getCount();
    String getSearchToken();
    List<GroupInfo> getList();
    GroupInfo getItem(int index);
}
