/*
 * Builds and searches a tree of symbol groups, where each node's code is its GroupInfo id.
 * addChild and setChildren link children back to this node through setParent. copy and copyFrom
 * rebuild the child list by copying each child recursively. findChild, findDescendant and
 * findGroupInfo test the current node first, then walk the children depth-first in list order and
 * return the first hit; a child whose code is null is skipped together with its whole subtree. The
 * modified flag and sort index change only through their setters, copyFrom and numberChildren.
 */
package com.garnebex.djcore.data.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.garnebex.djcore.util.Pair2;

/**
 * Tree node that holds a GroupInfo for its own code and title, child nodes in groups and symbol
 * pairs in symbolItems; both lists are copy-on-write so they can be iterated while being changed.
 */
public class DefaultSymbolGroup implements com.garnebex.djcore.data.model.SymbolTree {
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(DefaultSymbolGroup.class);
    /**
     * Set by setParent, which addChild and setChildren call, and by copyFrom.
     */
    public SymbolTree parentGroup;
    /**
     * Supplies code, title, url and remark; those getters return null while it is null.
     */
    public GroupInfo info;
    public CopyOnWriteArrayList<SymbolTree> groups = new CopyOnWriteArrayList();
    public CopyOnWriteArrayList<Pair2<String, String>> symbolItems = new CopyOnWriteArrayList();
    public String expiredTime;
    public String groupSearch;
    public String footerActon;
	public String GID;
	public String exch;
    public NodeKind Type;
    public Boolean needVerifyTrade = false;
    protected boolean mIsModified = false;
    /**
     * -1 means no position; numberChildren assigns 1-based positions to children.
     */
    protected int mSortIndex = -1;
    public static final int INDEX_BASED = 1;

    public DefaultSymbolGroup()
    {

    }

    public DefaultSymbolGroup(GroupInfo pKeyValue)
    {
        info = pKeyValue;
    }

    @Override
    public boolean hasCode(String pCode) {
        // Any null among info, its id or the argument gives false instead of an exception.
        if(info == null || info.getId() == null || pCode == null)
            return false;

        // Substring match, so id "TW,2330,X" matches both "2330" and "233".
        return info.getId().contains(pCode);
    }

    @Override
    public String getName() {
        if(info.getId() == null)
            return null;

        // Only an id of exactly three comma parts yields a name, the middle part: "A,B,C" gives
        // "B", while "A,B" gives null. Because split drops trailing empty parts, "A,B," also gives
        // null.
        String[] obj = info.getId().split(",");
        if(obj.length == 3) {
            return obj[1];
        }
        return null;
    }

    @Override
    public GroupInfo getGroupInfo() {
        return info;
    }

    @Override
    public void removeChild(DefaultSymbolGroup group) {
        // contains and remove both compare children with equals.
        if(groups.contains(group)) {
            groups.remove(group);
        }
    }

    @Override
    public void setChildren(List<SymbolTree> pList) {
        // Each item is re-parented to this node after the new list is built from pList.
        groups = new CopyOnWriteArrayList(pList);
        for(SymbolTree item : groups) {
            item.setParent(this);
        }
    }

    @Override
    public void clearChildren() {
        groups.clear();
    }

    @Override
    public void copyFrom(SymbolTree entry) {
        // Overwrites every field of this node with the values of entry, and the children are
        // copied one by one, so the two trees share no child nodes.
        info = new GroupInfo(entry.getGroupInfo());
        parentGroup = entry.getParent();
        symbolItems = new CopyOnWriteArrayList(entry.getPairs());
        expiredTime = entry.getExpiredTime();
        footerActon = entry.getFooterAction();
        groupSearch = entry.getGroupSearch();
		GID = entry.getGID();
		exch = entry.getExchange();
        Type = entry.getKind();
        needVerifyTrade = entry.isNeedVerifyTrade();
        mSortIndex = entry.getSortIndex();
        mIsModified = entry.isModified();

        // A fresh list is needed here; otherwise the copied children would be added to the list
        // the node already held.
        groups = new CopyOnWriteArrayList();
        for(SymbolTree e : entry.getChildren()) {
            groups.add(e.copy());
        }
    }

    @Override
    public void addChild(com.garnebex.djcore.data.model.DefaultSymbolGroup pChild) {
        // The parent link is set before the child becomes visible in groups.
        pChild.setParent(this);
        groups.add(pChild);
    }

    @Override
    public boolean isNeedVerifyTrade() {
        return needVerifyTrade;
    }

    @Override
    public void setNeedVerifyTrade(boolean pFlag) {
        this.needVerifyTrade = pFlag;
    }

    @Override
    public void setParent(com.garnebex.djcore.data.model.DefaultSymbolGroup pParent) {
        this.parentGroup = pParent;
    }

    @Override
    public SymbolTree getParent() {
        return parentGroup;
    }

    @Override
    public void setKind(NodeKind pKind) {
        Type = pKind;
    }

    @Override
    public NodeKind getKind() {
        return Type;
    }

    @Override
    public String getCode() {
        return info!=null?info.getId():null;
    }

    @Override
    public String getTitle() {
        return info!=null?info.getName():null;
    }

    @Override
    public String getUrl() {
        return info!=null?info.getUrl():null;
    }

    @Override
    public String getRemark() {
        return info!=null?info.getRemark():null;
    }

    /**
     * A node's id is its group item's id, its code.
     */
    @Override
    public String getId() {
        return getCode();
    }

    /**
     * A node's key is its code; findGroupInfo matches on it.
     */
    @Override
    public String getKey() {
        return getCode();
    }

    @Override
    public void setCode(String pKey) {
        // Ignored when info is null, so the node keeps a null code.
        if(info != null) {
            info.setCode(pKey);
        }
    }

    @Override
    public String getGroupSearch() {
        return groupSearch;
    }

    @Override
    public String getFooterAction() {
        return footerActon;
    }

    @Override
    public String getGID() {
        return GID;
    }

    @Override
    public String getExchange() {
        return exch;
    }

    @Override
    public int getChildCount() {
        return groups.size();
    }

    @Override
    public SymbolTree getChildAt(int index) {
        return groups.get(index);
    }

    @Override
    public int getSize() {
        return symbolItems.size();
    }

    @Override
    public SymbolTree findChild(String pKey) {
        // The node's own code is compared before any child, so a root whose code equals pKey
        // returns itself.
        if (this.getCode().equals(pKey)) {
            return this;
        } else {
            SymbolTree ret = null;
            for (SymbolTree entry : groups) {
                if (entry.getCode() == null) {
                    continue;
                }
                if (entry.getCode().equals(pKey)) {
                    ret = entry;
                    break;
                }
                // Searches the child's subtree only when the child's own code differs; the first
                // match in child order ends the loop.
                ret = entry.findChild(pKey);
                if(ret != null) {
                    break;
                }
            }
            return ret;
        }
    }

    @Override
    public SymbolTree findDescendant(String pKey) {
        // Case-insensitive substring test: key "tw" matches code "A_TW_1".
        if (this.getCode().toLowerCase().contains(pKey.toLowerCase())) {
            return this;
        } else {
            SymbolTree ret = null;
            for (SymbolTree entry : groups) {
                if (entry.getCode() == null) {
                    continue;
                }
                if (entry.getCode().toLowerCase().contains(pKey.toLowerCase())) {
                    ret = entry;
                    break;
                }
                ret = entry.findDescendant(pKey);
                if(ret != null) {
                    break;
                }
            }
            return ret;
        }
    }

    @Override
    public List<SymbolTree> getChildren() {
        return groups;
    }

    @Override
    public void setPairs(List<Pair2<String, String>> pPairs) {
        symbolItems = new CopyOnWriteArrayList(pPairs);
    }

    @Override
    public List<Pair2<String, String>> getPairs() {
        return symbolItems;
    }

    @Override
    public void moveSymbolToFront(String pSymbol) {
        Pair2<String, String> item = null;
        // The loop does not stop at a match, so with duplicate symbols the last pair whose first
        // equals pSymbol is the one moved.
        for(Pair2<String, String> list : symbolItems) {
            if(list.first.equals(pSymbol)) {
                item = list;
            }
        }
        if(item != null) {
            symbolItems.remove(item);
            symbolItems.add(0, item);
        }
        else {
            // An unknown symbol is still put in front, paired with an empty second value.
            symbolItems.add(0, new Pair2(pSymbol, ""));
        }
    }

    @Override
    public void insertSymbol(int index, String pSymbol) {
        Pair2<String, String> pair = new Pair2(pSymbol, "");
        // Duplicate detection relies on Pair2 equality with a pair whose second is empty. index
        // must lie from 0 to the list size, or add throws IndexOutOfBoundsException.
        if(symbolItems.indexOf(pair) == -1) {
            symbolItems.add(index, pair);
        }
    }

    @Override
    public void clearSymbols() {
        symbolItems.clear();
    }

    @Override
    public SymbolTree copy() {
        // The copy starts empty and takes every field from this node through copyFrom.
        SymbolTree tree = new com.garnebex.djcore.data.model.DefaultSymbolGroup();
        tree.copyFrom(this);

        return tree;
    }

    @Override
    public GroupInfo findGroupInfo(String pKey) {
        if(this.getCode().equals(pKey)) {
            GroupInfo groupInfo = this.getGroupInfo();
            // A matching node returns its own info only if at least one of remark, group type,
            // url, CID or month is set. Otherwise the search moves on to the children, so a
            // descendant with the same code and filled details can answer instead.
            if(groupInfo.getRemark() != null || groupInfo.getGroupType() != null || groupInfo.getUrl() != null
                    || groupInfo.getCID() != null || groupInfo.getMonth() != null) {
                return groupInfo;
            }
        }

        GroupInfo ret = null;
        for(SymbolTree entry : groups) {
            if(entry.getCode() == null) {
                continue;
            }
            ret = entry.findGroupInfo(pKey);
            if(ret != null) {
                break;
            }
        }
        return ret;
    }

    @Override
    public String getExpiredTime() {
        return expiredTime;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void clearModified() {
        mIsModified = false;
    }

    @Override
    public void markModified() {
        mIsModified = true;
    }

    @Override
    public boolean isModified() {
        return mIsModified;
    }

    @Override
    public void setSortIndex(int sortIndex) {
        mSortIndex = sortIndex;
    }

    @Override
    public int getSortIndex() {
        return mSortIndex;
    }

    @Override
    public void numberChildren() {
        // Toggles numbering: a child whose index already equals its 1-based position is reset to
        // -1, any other child gets its position. For indexes [1, -1, 5] the result is [-1, 2, 3].
        // On a fresh list, a first call gives 1, 2, 3 and a second call gives -1, -1, -1.
        int i = 1;
        for(SymbolTree tree : groups) {
            if(tree.getSortIndex() == i) {
                tree.setSortIndex(-1);
            }
            else {
                tree.setSortIndex(i);
            }
            ++i;
        }
    }
}
