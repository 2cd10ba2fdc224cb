package com.garnebex.djcore.data.model;

import java.util.List;

/**
 * A node in a symbol hierarchy with a level, a parent and ordered children.
 */
public interface SymbolNode {
    String getId();
    int getLevel();

    String getSymbol();
    void setSymbol(String symbol);

    String getPath();
    void setPath(String path);
    String getCode();
    void setCode(String code);

    String getTitle();
    void setTitle(String title);

    SymbolTree.NodeKind getKind();
    void setKind(SymbolTree.NodeKind kind);

    String getRemark();
    void setRemark(String remark);

    // getter / setter for detail
    GroupInfo getFilter();
    void setDetail(GroupInfo detail);

    // getter / setter for children
    List<SymbolNode> getChildren();
    void setChildren(List<SymbolNode> children);
    void addChild(SymbolNode child);
    SymbolNode getChildAt(int index);
    SymbolNode getFirstChild();

    /**
     * findChild and findDescendant take a delimited chain of codes rather than a single code.
     */
    SymbolNode findChild(String delimitedCodes);
    SymbolNode findDescendant(String delimitedCodes);

    SymbolNode getParent();
    String getUpdateTime();

    /**
     * GroupInfo is attached separately from NodeDetail.
     */
    GroupInfo getInfo();
    void setInfo(GroupInfo info);
    /**
     * The filter text is write-only here.
     */
    void setFilterText(String inFilter);
}
