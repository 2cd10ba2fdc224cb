/*
 * Chooses which symbol-list node a quote view should open in a symbol tree, falling back through
 * several candidates when the wanted node is missing or is a group node. Callers set the init info
 * and, if they have one, the current selection, then call initTargetRowData. That call wraps the
 * tree in a renamed root, runs the search, and stores the result as both the target and the
 * current selection. A later call therefore starts from that stored selection instead of the init
 * IDs.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;

import java.util.List;

/**
 * 決定 id 索引位置
 */
public class QuoteGroupLocator {
    protected SymbolNode mCurrentSelectedRowData;
    protected SymbolNode mRootGroupRowData;
    protected SymbolNode mTargetRowData;
    protected String mInitGroupParentName;
    protected String mDefaultGroupID;
    protected String mInitGroupID;
    protected GroupType mQuoteType;
    /**
     * Defaults to true. When set, a missing or group-kind match under the parent is replaced by
     * the parent's first usable symbol list.
     */
    protected boolean mFindFirstGroupInParentIfNoTargetFound = true;

    protected Context mContext;

    public QuoteGroupLocator(Context context) {
        this.mContext = context;
    }

    public void setInitGroupInfo(GroupType quoteType, String initGroupParentName, String defaultGroupID, String initGroupID) {
        mQuoteType = quoteType;
        mInitGroupParentName = initGroupParentName;
        mDefaultGroupID = defaultGroupID;
        mInitGroupID = initGroupID;
    }

    public void setCurrentSelectedRowData(final SymbolNode currentSelectedRowData) {
        this.mCurrentSelectedRowData = currentSelectedRowData;
    }

    /**
     * 沒找到合適的 target 現在從指定的 parent 取得第一個 group
     * mFindFirstGroupInParentIfNoTargetFound 為 true 則代表再找不到 target 後，試試 parent
     */
    public void setFindFirstGroupInParentIfNoTargetFound(boolean findFirstGroupInParentIfNoTargetFound) {
        this.mFindFirstGroupInParentIfNoTargetFound = findFirstGroupInParentIfNoTargetFound;
    }

    public SymbolNode getTargetRowData() {
        return mTargetRowData;
    }

    public SymbolNode initTargetRowData(SymbolTree root) {
        // The root is wrapped anew on each call, so every later findByCode and findChild searches
        // the tree passed here.
        mRootGroupRowData = new TreeNode(root);
        mRootGroupRowData.setName(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.txt_group_name));

        SymbolNode result = findTargetRowData();
        mTargetRowData = result;
        mCurrentSelectedRowData = result;
        return result;
    }

    protected SymbolNode findTargetRowData() {
        String targetGroupID = null;
        String targetGroupParentName = null;

        // With no selection the init IDs are used. Otherwise the search uses the selection's own
        // symbol and its parent's code, or an empty parent code when the selection has no parent.
        if (mCurrentSelectedRowData == null) {
            targetGroupID = mInitGroupID;
            targetGroupParentName = mInitGroupParentName;
        } else {
            targetGroupID = mCurrentSelectedRowData.getSymbol();
            targetGroupParentName = mCurrentSelectedRowData.getParent() != null ? mCurrentSelectedRowData.getParent().getCode() : "";
        }
        // The search runs in stages: the child of the named parent, then the parent's first symbol
        // list, then the root's child with the same ID, then the default for the quote type. If
        // the flag is off, a group-kind child found under the parent is returned as it is.
        SymbolNode groupParentRowData = mRootGroupRowData.findByCode(targetGroupParentName);
        SymbolNode result = null;

        if (groupParentRowData != null) {
            result = groupParentRowData.findChild(targetGroupID);
            //如果是 group，且指定 FindParent,此無法找到一個合理的 target
            if (mFindFirstGroupInParentIfNoTargetFound && (result == null || result.getKind() == SymbolTree.NodeKind.SymbolGroup))
                result = findFirstSymbolListRow(groupParentRowData);
        }

        // Reached when the parent code matches no node, or when nothing usable was found under
        // that parent.
        if (result == null) {
            result = mRootGroupRowData.findChild(targetGroupID);

            //如果是 group => 應該有 SymbolList
            if (result == null || result.getKind() == SymbolTree.NodeKind.SymbolGroup)
                result = findDefaultTargetRow(mRootGroupRowData);
        }
        return result;
    }

    /**
     * Symbol-group quote types look up the configured default ID under the root. Portfolio and
     * STORAGE take the first symbol list anywhere in the tree. Any other type yields null.
     */
    private SymbolNode findDefaultTargetRow(SymbolNode groupRoot) {
        SymbolNode result = null;
        // 1.如果是預設群組類型, 找 id
        if (GroupType.isSymbolGroup(mQuoteType)) {
            result = groupRoot.findChild(mDefaultGroupID);

            // 2.如果是 portfolio, storage => findFirstSymbolListRow
        } else if (mQuoteType == GroupType.Portfolio || mQuoteType == GroupType.STORAGE) {
            result = findFirstSymbolListRow(groupRoot);
        }
        return result;
    }

    /**
     * 找出第一個 SymbolList => 應該有 Symbols
     */
    protected SymbolNode findFirstSymbolListRow(SymbolNode groupParentRowData) {
        // Searches depth-first in child order: a non-list node is searched recursively before its
        // later siblings, and a list node counts only when its symbol is non-null and non-empty.
        // For children [group G holding list L1 "X", list L2 "Y"], L1 is returned. The result is
        // null when no such list exists.
        List<SymbolNode> subNodes = groupParentRowData.getChildren();
        for (SymbolNode eachNode : subNodes) {
            if (eachNode.getKind() != SymbolTree.NodeKind.SymbolList) {
                SymbolNode targetSymbolListRow = findFirstSymbolListRow(eachNode);
                if (targetSymbolListRow != null)
                    return targetSymbolListRow;
            } else if (eachNode.getSymbol() != null && !eachNode.getSymbol().equals("")) {
                return eachNode;
            }
        }
        return null;
    }
}
