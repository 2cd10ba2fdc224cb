package com.garnebex.djcoreapp.mode.quote.sidebar;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;

/**
 * Feeds a SidebarView with the group tree and carries out the edit actions the sidebar raises.
 */
public interface SidebarPresenterInterface {

    void attachView(SidebarView view);

    /**
     * Which group to select when the next tree arrives: the group type, the title of the parent
     * group, the default list id and the list id asked for.
     */
    void setQueryParams(GroupType groupType, String groupId, String quoteKeyValue, String listId);

    /**
     * Same as setQueryParams, with the selected parent given by its position among the tabs.
     */
    void loadGroups(GroupType groupType, int selectedGroupIndex, String quoteKeyValue, String listId);

    void setGroups(SymbolTree symbolTree);

    void setSymbolGroup(SymbolTree symbolTree);

    void setSelectedGroup(SymbolNode group);

    /**
     * The node shown by the sidebar, or null before the first tree.
     */
    SymbolNode getGroups();

    void handleEvent(QuoteEditAction event);

    void hideSidebar();

    void firePendingNotify();
}
