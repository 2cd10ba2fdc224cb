package com.garnebex.djcoreapp.mode.quote.sidebar;

import android.content.Context;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;
import com.garnebex.djcoreview.view.quote.QuoteEditAction;

import java.util.List;

/**
 * Turns the symbol group tree into the node the sidebar shows, picks the group to select from the
 * query parameters, and turns the sidebar's edit actions into mode window notifications, sent once
 * the sidebar is hidden.
 */
public class SidebarPresenter implements SidebarPresenterInterface {

    protected Context mContext;
    protected ModeHost mIModeHost;
    protected SidebarView mView;

    /** The notification to send after the sidebar has been hidden; null when none is waiting. */
    protected ModeAction mPendingNotifyType;

    protected GroupType mGroupType;
    protected String mGroupId;
    protected int mSelectedGroupIndex = -1;
    protected String mQuoteKeyValue;
    protected String mListId;

    protected SymbolTree mSymbolGroup;
    protected SymbolNode mRootGroups;
    protected SymbolNode mSelectedGroup;

    public SidebarPresenter(Context context, ModeHost modeHost) {
        mContext = context;
        mIModeHost = modeHost;
    }

    @Override
    public void attachView(SidebarView view) {
        mView = view;
    }

    @Override
    public void setQueryParams(GroupType groupType, String groupId, String quoteKeyValue, String listId) {
        mGroupType = groupType;
        mGroupId = groupId;
        mSelectedGroupIndex = -1;
        mQuoteKeyValue = quoteKeyValue;
        mListId = listId;
    }

    @Override
    public void loadGroups(GroupType groupType, int selectedGroupIndex, String quoteKeyValue, String listId) {
        setQueryParams(groupType, null, quoteKeyValue, listId);
        mSelectedGroupIndex = selectedGroupIndex;
    }

    @Override
    public void setSymbolGroup(SymbolTree symbolTree) {
        setGroups(symbolTree);
    }

    @Override
    public void setSelectedGroup(SymbolNode group) {
        mSelectedGroup = group;
    }

    @Override
    public void setGroups(SymbolTree symbolTree) {
        mSymbolGroup = symbolTree;
        if (symbolTree == null) {
            return;
        }
        SymbolNode root = toRootNode(symbolTree);
        SymbolNode target = findTargetGroup(root);
        mRootGroups = target != null ? target : root;
        // The list id asked for is used once; later trees keep the group the user selects.
        mListId = null;
        if (mView != null) {
            mView.setGroups(mRootGroups);
        }
    }

    @Override
    public SymbolNode getGroups() {
        if (mView != null && mView.getSelectedGroup() != null) {
            return mView.getSelectedGroup();
        }
        return mRootGroups;
    }

    @Override
    public void handleEvent(QuoteEditAction event) {
        if (event == null) {
            return;
        }
        switch (event) {
            case EditPortfolio:
                mPendingNotifyType = ModeAction.EditPortfolio;
                break;
            case EditTradeAccount:
                mPendingNotifyType = ModeAction.OpenTradeAccount;
                break;
            case EditPortfolioItem:
                mPendingNotifyType = ModeAction.EditPortfolioItem;
                break;
            case AddPortfolio:
                mPendingNotifyType = ModeAction.AddPortfolioGroup;
                break;
            default:
                return;
        }
        hideSidebar();
        firePendingNotify();
    }

    @Override
    public void hideSidebar() {
        if (mView != null) {
            mView.setSidebarVisible(false);
        }
    }

    @Override
    public void firePendingNotify() {
        if (mPendingNotifyType == null || mIModeHost == null) {
            return;
        }
        // Cleared before the notify, so a notify that re-enters cannot send it twice.
        ModeAction action = mPendingNotifyType;
        mPendingNotifyType = null;
        mIModeHost.onModeWindowNotify(this, action, null, null);
    }

    /**
     * Converts the tree and returns its root node. The nodes below the converted root point to the
     * root that carries the parent links, which is the one returned.
     */
    protected SymbolNode toRootNode(SymbolTree symbolTree) {
        SymbolNode node = new TreeNode(symbolTree);
        List<SymbolNode> children = node.getChildren();
        if (children != null && children.size() > 0 && children.get(0).getParent() != null) {
            return children.get(0).getParent();
        }
        return node;
    }

    /**
     * The group to select: the list id asked for, then the group the sidebar shows, then the
     * group given by setSelectedGroup, then the default list id, then the first list under the parent given by title or position, then the
     * first list of the tree.
     */
    protected SymbolNode findTargetGroup(SymbolNode root) {
        SymbolNode found = findById(root, mListId);
        SymbolNode shown = mView != null ? mView.getSelectedGroup() : null;
        if (found == null && shown != null) {
            found = findById(root, shown.getSymbol());
        }
        if (found == null && mSelectedGroup != null) {
            found = findById(root, mSelectedGroup.getSymbol());
        }
        if (found == null) {
            found = findById(root, mQuoteKeyValue);
        }
        if (found == null) {
            SymbolNode parent = null;
            if (!DjHelper.isNullOrEmpty(mGroupId)) {
                parent = findByTitle(root, mGroupId);
            } else if (mSelectedGroupIndex >= 0 && root.getChildren() != null
                    && mSelectedGroupIndex < root.getChildren().size()) {
                parent = root.getChildren().get(mSelectedGroupIndex);
            }
            if (parent != null) {
                found = findFirstList(parent);
            }
        }
        if (found == null) {
            found = findFirstList(root);
        }
        return found;
    }

    private SymbolNode findById(SymbolNode root, String id) {
        if (DjHelper.isNullOrEmpty(id)) {
            return null;
        }
        return root.findChild(id);
    }

    private SymbolNode findByTitle(SymbolNode node, String title) {
        if (title.equalsIgnoreCase(node.getTitle()) || title.equalsIgnoreCase(node.getCode())) {
            return node;
        }
        if (node.getChildren() != null) {
            for (SymbolNode child : node.getChildren()) {
                if (child == null || child == node) {
                    continue;
                }
                SymbolNode found = findByTitle(child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private SymbolNode findFirstList(SymbolNode node) {
        if (node.getKind() == SymbolTree.NodeKind.SymbolList) {
            return node;
        }
        if (node.getChildren() != null) {
            for (SymbolNode child : node.getChildren()) {
                if (child == null || child == node) {
                    continue;
                }
                SymbolNode found = findFirstList(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
