/*
 * Mutable SymbolNode that can rebuild a SymbolTree as a tree of TreeNodes and answer lookups over
 * it. convert walks the source tree depth-first, copying each item into a new node, deriving its
 * ListType from the symbol through GroupKey, and linking parents on the way down and child lists
 * on the way back up. findChild and findByCode search down through the children, while getRoot,
 * getNodeAtLevel and getIndexInParent climb the parent links. Several setters store into fields
 * that are read back by differently named getters, so code that copies nodes has to follow those
 * pairings.
 */
package com.garnebex.djcoretrade.spotref.tree;

import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcoretrade.group.GroupKey;

import java.util.ArrayList;
import java.util.List;

public class TreeNode implements SymbolNode {

    /**
     * Setter/getter pairs: setName/getCode use mName, setSymbol/getSymbol mHashCode,
     * setCode/getTitle mGroupSearch, setTitle/getRemark mFooterAction, setRemark/getUpdateTime
     * mGID, setFilterText/getPath mExch.
     */
    private String mName;
    private String mHashCode;
    private SymbolNode mParent;
    /**
     * Null when the five-argument constructor is given null; findChild and findByCode then stop at
     * this node.
     */
    private List<SymbolNode> mChilds;
    private ListType mGroupType = ListType.UNDEFINE;
    private String mGroupSearch;
    private GroupInfo mInfo;
    private String mExch;
    private SymbolTree.NodeKind mNodeType = SymbolTree.NodeKind.None;
    private String mFooterAction;
    private String mGID;

    /**
     * Starts with an empty child list; the other fields stay null or at their defaults until the
     * setters run.
     */
    public TreeNode() {
        mChilds = new ArrayList<>();
    }

    /**
     * Converts root, then takes over every field of the converted top node through the getter
     * pairs; the child nodes keep that converted node, not this one, as their parent.
     */
    public TreeNode(SymbolTree root) {
        SymbolNode convert = convert(null, root);
        mName = convert.getCode();
        mHashCode = convert.getSymbol();
        mParent = convert.getParent();
        mChilds = convert.getChildren();
        mGroupType = convert.getListType();
        mNodeType = convert.getKind();
        mGroupSearch = convert.getTitle();
        mFooterAction = convert.getRemark();
        mInfo = convert.getGroupInfo();
        mGID = convert.getUpdateTime();
        mExch = convert.getPath();
    }

    /**
     * Keeps the given list object itself as the child list; kind stays None and the remaining
     * fields stay null.
     */
    public TreeNode(String name, String hashCode, List<SymbolNode> mChild, ListType source, SymbolNode root) {
        mName = name;
        mHashCode = hashCode;
        mParent = root;
        mChilds = mChild;
        mGroupType = source;
    }

    /**
     * Recursive copy. setParentNode(parent) sets this node's parent; the
     * children list is set only after all of them are converted.
     */
    protected SymbolNode convert(SymbolNode parent, SymbolTree item) {
        SymbolNode node = new TreeNode();
        // Item fields go through the setter pairs, so the item's title becomes the name that
        // getCode returns and its group search becomes the value that getTitle returns.
        node.setName(item.getTitle());
        node.setSymbol(item.getCode());
        node.setGroupInfo(item.getGroupInfo());
        node.setParentNode(parent);
        node.setKind(item.getKind());
        node.setCode(item.getGroupSearch());
        node.setTitle(item.getFooterAction());
        node.setRemark(item.getGID());
        node.setFilterText(item.getExchange());

        // Children of a node whose symbol is exactly FREQACT get FREQUENCY_ACT, with their symbol
        // cut down by GroupKey.extractId; every other node takes the group type GroupKey.parse
        // finds in its symbol. A non-null parent must have a non-null symbol, because
        // contentEquals is called on it.
        if (parent!=null && parent.getSymbol().contentEquals("FREQACT")) {
            node.setListType(ListType.FREQUENCY_ACT);
            node.setSymbol(GroupKey.extractId(node.getSymbol()));
        } else {
            node.setListType(GroupKey.parse(node.getSymbol()).getGroupType());
        }
        List<SymbolNode> clds = new ArrayList<>();
        // Recursion depth equals the depth of the source tree.
        for (int i = 0; i < item.getChildCount(); i++) {
            clds.add(convert(node, item.getChildAt(i)));
        }
        node.setChildren(clds);
        return node;
    }

    /**
     * Walks up the parents and returns the root.
     */
    @Override
    public SymbolNode getRoot() {
        // A node without a parent is its own root.
        SymbolNode tree = this;
        while (tree.getParent()!=null) {
            tree = tree.getParent();
        }
        return tree;
    }

    @Override
    public SymbolNode getNodeAtLevel(int index) {
        // Collects this node and its ancestors, nearest first, so level 0 is the root. For root,
        // a, this, the list is [this, a, root]: index 0 gives root, 2 gives this, and 3 gives
        // null. A negative index passes the check and makes get throw.
        List<SymbolNode> clds = new ArrayList<>();
        SymbolNode tree = this;
        while (tree!=null) {
            clds.add(tree);
            tree = tree.getParent();
        }

        if (index < clds.size())
            return clds.get(clds.size()-1-index);
        return null;
    }

    @Override
    public SymbolNode findChild(String content) {
        // Pre-order search where the first match wins and symbols are compared ignoring case. A
        // node with a null symbol or a null child list matches nothing, itself included, and its
        // subtree is skipped.
        if (mHashCode == null || mChilds == null) {
            return null;
        }

        if (mHashCode.equalsIgnoreCase(content)) {
            return this;
        }

        for (SymbolNode chd:mChilds) {
            SymbolNode cld = chd.findChild(content);
            if (cld != null) {
                return cld;
            }
        }
        return null;
    }

    @Override
    public SymbolNode findByCode(String content) {
        // Same search as findChild, but on the name that getCode returns.
        if (mName == null || mChilds == null) {
            return null;
        }

        if (mName.equalsIgnoreCase(content)) {
            return this;
        }

        for (SymbolNode chd:mChilds) {
            SymbolNode cld = chd.findByCode(content);
            if (cld != null) {
                return cld;
            }
        }
        return null;
    }

    @Override
    public String getCode() {
        return mName;
    }

    @Override
    public void setName(String code) {
        mName = code;
    }

    @Override
    public String getSymbol() {
        return mHashCode;
    }

    @Override
    public void setSymbol(String symbol) {
        mHashCode = symbol;
    }

    @Override
    public List<SymbolNode> getChildren() {
        return mChilds;
    }

    @Override
    public void setChildren(List<SymbolNode> children) {
        mChilds =  children;
    }

    @Override
    public ListType getListType() {
        return mGroupType;
    }

    @Override
    public void setListType(ListType extra) {
        mGroupType = extra;
    }

    @Override
    public SymbolTree.NodeKind getKind() {
        return mNodeType;
    }

    @Override
    public void setKind(SymbolTree.NodeKind kind) {
        mNodeType = kind;
    }

    @Override
    public SymbolNode getParent() {
        return mParent;
    }

    public void setParent(SymbolNode parent) {
        mParent = parent;
    }

    @Override
    public void setParentNode(SymbolNode node) {
        mParent = node;
    }

    @Override
    public void setGroupInfo(GroupInfo extra) {
        mInfo = extra;
    }

    @Override
    public GroupInfo getGroupInfo() {
        return mInfo;
    }

    @Override
    public void setCode(String code) {
        mGroupSearch =  code;
    }

    @Override
    public String getTitle() {
        return mGroupSearch;
    }

    @Override
    public void setTitle(String title) {
        mFooterAction =  title;
    }

    @Override
    public String getRemark() {
        return mFooterAction;
    }

    @Override
    public void setRemark(String remark) {
        mGID =  remark;
    }

    @Override
    public String getUpdateTime() {
        return mGID;
    }

    @Override
    public void setFilterText(String text) {
        mExch = text;
    }

    @Override
    public String getPath() {
        return mExch;
    }

    @Override
    public int getIndexInParent() {
        // indexOf relies on equals, which TreeNode does not override, so nodes are matched by
        // identity; it gives -1 when this node is not in its parent's list, and the method returns
        // 0 when there is no parent or no list.
        return mParent!=null&&mParent.getChildren()!=null ? mParent.getChildren().indexOf(this) : 0;
    }

    @Override
    public String getId() {
        if (mHashCode == null) {
            return null;
        }

        // split drops trailing empty parts: "a,b,c" gives "b", but "a,b," splits into two parts
        // and so gives null, as does any symbol that does not have exactly three parts.
        String[] ckt = mHashCode.split(",");
        if (ckt.length==3) {
            return ckt[1];
        }

        return null;
    }
}
