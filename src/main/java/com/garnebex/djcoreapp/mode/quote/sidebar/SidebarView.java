package com.garnebex.djcoreapp.mode.quote.sidebar;

import com.garnebex.djcore.data.model.SymbolNode;

/**
 * The group sidebar of a quote mode as its presenter and the mode see it: it shows the groups the
 * presenter gives it and tells which group is selected.
 */
public interface SidebarView {

    void setPresenter(SidebarPresenterInterface presenter);

    /**
     * Shows the tree that holds rootGroups; when rootGroups is a symbol list it becomes the
     * selected group.
     */
    void setGroups(SymbolNode rootGroups);

    SymbolNode getSelectedGroup();

    /**
     * Selects the group with this id among the siblings of the current selection.
     */
    void selectGroup(String groupId);

    /**
     * Marks the group with this id as selected on every page, without notifying a listener.
     */
    void setSelectedSymbol(String groupId);

    void setSidebarVisible(boolean visible);

    boolean isSidebarVisible();
}
