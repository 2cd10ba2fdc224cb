package com.garnebex.djcore.data.model;

import java.util.List;

/**
 * A node in a symbol hierarchy with a level, a parent and ordered children.
 */
public interface SymbolNode {
    String getId();
    int getIndexInParent();

    String getSymbol();
    void setSymbol(String symbol);

    String getPath();
    void setName(String path);
    String getCode();
    void setCode(String code);

    String getTitle();
    void setTitle(String title);

    SymbolTree.NodeKind getKind();
    void setKind(SymbolTree.NodeKind kind);

    String getRemark();
    void setRemark(String remark);

    // getter / setter for the group item
    GroupInfo getGroupInfo();
    void setGroupInfo(GroupInfo groupInfo);

    // getter / setter for children
    List<SymbolNode> getChildren();
    void setChildren(List<SymbolNode> children);
    void setParentNode(SymbolNode parent);
    SymbolNode getNodeAtLevel(int level);
    SymbolNode getRoot();

    /**
     * findChild looks the subtree up by symbol, findByCode by code.
     */
    SymbolNode findChild(String delimitedCodes);
    SymbolNode findByCode(String delimitedCodes);

    SymbolNode getParent();
    String getUpdateTime();

    /**
     * The list type of the node (its group kind); the group item itself is getGroupInfo.
     */
    ListType getListType();
    void setListType(ListType listType);
    /**
     * The filter text is write-only here.
     */
    void setFilterText(String inFilter);

    /*
     * The same calls under the names the modes use.
     */
    default SymbolNode getParentNode() { return getParent(); }
}
