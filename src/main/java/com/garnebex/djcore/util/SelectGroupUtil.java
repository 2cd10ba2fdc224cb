/*
 * Classifies a SymbolNode by the group type string or warrant type in its GroupInfo. It also fills
 * a missing group type by borrowing the GroupInfo that the sidebar SymbolTree holds for the node's
 * symbol.
 */
package com.garnebex.djcore.util;

import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SearchType;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.DataManager;

public class SelectGroupUtil {
    public static final String OPTION_GROUP_TYPE = "OptSelect";
    public static final String FUTURE_GROUP_TYPE = "FutureSelect";
    public static final String WARRANT_GROUP_TYPE = "WarrantSelect";

    /**
     * Type names are compared ignoring case; a null node, GroupInfo or type gives false.
     */
    public static boolean isOptionGroup(SymbolNode groupInfo) {
        if (groupInfo == null || groupInfo.getGroupInfo() == null) return false;
        return OPTION_GROUP_TYPE.equalsIgnoreCase(groupInfo.getGroupInfo().getGroupType());
    }
    public static boolean isWarrantGroup(SymbolNode groupInfo) {
        if (groupInfo == null || groupInfo.getGroupInfo() == null) return false;
        return WARRANT_GROUP_TYPE.equalsIgnoreCase(groupInfo.getGroupInfo().getGroupType());
    }
    /**
     * Checks the warrant type, not the group type string, against SearchType.Search.
     */
    public static boolean isSearchGroup(SymbolNode groupInfo) {
        return groupInfo != null && groupInfo.getGroupInfo() != null &&
                SearchType.Search == groupInfo.getGroupInfo().getWarrantType();
    }
    /**
     * Only acts when the node has a GroupInfo whose type is null. The whole GroupInfo is then
     * replaced, not just its type, and the node stays as it was when the sidebar tree is missing
     * or has no match.
     */
    public static void fillGroupType(SymbolNode symbolNode, DataManager dataManager) {
        if (symbolNode == null) return;
        GroupInfo groupInfo = symbolNode.getGroupInfo();
        if (groupInfo == null) return;
        if (groupInfo.getGroupType() == null) {
            SymbolTree sidebarTree = dataManager.getGroup(DataCategory.Sidebar);
            if (sidebarTree == null) return;
            GroupInfo sideGroupInfo = sidebarTree.findGroupInfo(symbolNode.getSymbol());
            // The tree from getGroup is handed back right after the lookup, and only sideGroupInfo
            // is kept.
            dataManager.releaseGroup(sidebarTree);
            if (sideGroupInfo != null) {
                symbolNode.setGroupInfo(sideGroupInfo);
            }
        }
    }
}
