package com.garnebex.djcore.data.model;

import java.util.List;

/**
 * Result rows of a ranked search.
 */
public interface OrderRecord
{
    String getSearchToken();
    int getCurrentPosition();
    boolean hasResults();
    int size();
    List<GroupInfo> getList();
}
