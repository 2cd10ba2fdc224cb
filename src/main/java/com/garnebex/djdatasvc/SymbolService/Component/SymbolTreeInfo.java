package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolTree;

/**
 * Wraps a supplied root group; the default root assigned at the field is replaced in the
 * constructor.
 */
public class SymbolTreeInfo {

    public DefaultSymbolGroup rootGroup = new DefaultSymbolGroup();

    public SymbolTreeInfo(String name, DefaultSymbolGroup groupRoot) {
        rootGroup = groupRoot;
        // Overwrites any existing info on the passed-in group with this name and an empty second
        // value.
        groupRoot.info = new GroupInfo(name, "");
    }

    public SymbolTree findItem(String itemID) {
        // findChild and findDescendant are different lookups, so an item and a group with the same
        // id may resolve differently.
        SymbolTree item = rootGroup.findChild(itemID);
        return item;
    }

    public SymbolTree findGroup(String groupID) {
        SymbolTree group = rootGroup.findDescendant(groupID);
        return group;
    }

    public void clearTree() {
        rootGroup.clear();
    }

    public String ID;
    public String Name;
    public String ExpireTime;
}
