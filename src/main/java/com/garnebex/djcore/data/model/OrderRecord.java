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

    /*
     * The same calls under the names the modes use.
     */
    default List<GroupInfo> getItems() { return getList(); }
    default List<GroupInfo> getResults() { return getList(); }
    default String getKeyword() { return getSearchToken(); }
    default String getToken() { return getSearchToken(); }
    default int getCount() { return size(); }
}
