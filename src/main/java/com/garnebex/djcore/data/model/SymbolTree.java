/*
 * Declares a tree of symbol groups: each node holds a kind, a code, string pairs, a parent and
 * children that are themselves SymbolTree, and it can be copied, searched by delimited code
 * strings and reordered. Reads such as getChildren and getParent return the interface, while the
 * methods that attach or detach nodes take the concrete type.
 */
package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.Pair2;

import java.util.List;

/**
 * A symbol tree that tracks a verify-trade flag and a modified flag and can add DefaultSymbolGroup
 * children.
 */
public interface SymbolTree {
    String getId();

    int getType();
    void setSortIndex(int sortIndex);
    enum NodeKind {
        None,
        SymbolGroup,
        SymbolList
    }

    NodeKind getKind();
    void setKind(NodeKind kind);

    String getExchange();

    String getKey();
    String getCode();
    void setCode(String code);

    String getFooterAction();
    String getGroupSearch();
    String getGID();
    String getTitle();
    void moveSymbolToFront(String symbolId);

    String getExpiredTime();
    String getRemark();

    String getUrl();

    int getChildCount();
    int getSize();
    boolean isNeedVerifyTrade();

    String getName();

    GroupInfo getGroupInfo();
    List<Pair2<String, String>> getPairs();
    GroupInfo findGroupInfo(String code);
    void setPairs(List<Pair2<String, String>> pairs);

    List<SymbolTree> getChildren();
    void setChildren(List<SymbolTree> children);
    void copyFrom(SymbolTree source);
    SymbolTree getChildAt(int index);

    int getSortIndex();
    /**
     * Inserts the symbol at the index unless an equal pair is already held.
     */
    void insertSymbol(int index, String symbolId);

    void setNeedVerifyTrade(boolean needVerifyTrade);
    /**
     * addChild, removeChild and setParent accept only DefaultSymbolGroup, so a node built from
     * another SymbolTree implementation cannot be attached through them, although setChildren
     * takes any SymbolTree list.
     */
    void addChild(DefaultSymbolGroup child);
    void removeChild(DefaultSymbolGroup child);

    SymbolTree findChild(String delimitedCodes);
    SymbolTree findDescendant(String delimitedCodes);

    SymbolTree getParent();

    SymbolTree copy();
    void clearSymbols();
    void clearChildren();
    void numberChildren();
    void clearModified();
    void markModified();
    boolean isModified();

    void setParent(DefaultSymbolGroup parent);

    boolean hasCode(String code);
}
