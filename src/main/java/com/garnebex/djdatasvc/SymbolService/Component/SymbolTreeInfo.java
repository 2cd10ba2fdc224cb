/*
 * Wraps a symbol group tree under a named root and answers lookups by id against that root.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolTree;

public class SymbolTreeInfo {

    public DefaultSymbolGroup rootGroup = new DefaultSymbolGroup();

    /**
     * The given group replaces the default root, and its info is set from name with an empty
     * second value.
     */
    public SymbolTreeInfo(String name, DefaultSymbolGroup groupRoot) {
        rootGroup = groupRoot;
        groupRoot.info = new GroupInfo(name, "");
    }

    public SymbolTree findItem(String itemID) {
        return rootGroup.findChild(itemID);
    }

    public SymbolTree findGroup(String groupID) {
        return rootGroup.findDescendant(groupID);
    }

    public void clearTree() {
        rootGroup.clearChildren();
    }

    /**
     * Not set by the constructor; they stay null until assigned.
     */
    public String ID;
    public String Name;
    public String ExpireTime;
}
