/*
 * A popup form of the portfolio quote screen: it shows the toolbar back button and defers list-ID
 * change requests that arrive before the portfolio symbol tree is loaded. mPendChangeListId is the
 * state shared by onChangeListID, which stores the requested ID, and onGroupSelected, which clears
 * it and replays it on the next visible selection. After each group refresh or list refresh it
 * sets the quote list's no-data hint according to the kind of the current row. For the FREQACT
 * list it either keeps the current page or falls back to the first child of the root tree.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote2.toolbar.Quote2ToolbarContract;
import com.garnebex.djcoretrade.group.GroupType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupPortfolioQuoteMode extends PortfolioQuoteMode {
    private static final Logger logger = LoggerFactory.getLogger(PopupPortfolioQuoteMode.class);

    public PopupPortfolioQuoteMode(Context context) {
        super(context);
    }

    public PopupPortfolioQuoteMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupPortfolioQuoteMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * A list ID whose change request came in before the symbol tree was ready; null or empty means
     * nothing is pending.
     */
    protected String mPendChangeListId;

    @Override
    protected void onInitialize() {
        // Assigned before calling the parent, so mQuoteType already holds the portfolio type
        // during the parent's initialization.
        mQuoteType = GroupType.Portfolio;
        super.onInitialize();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        View v = super.onCreateView(inflater, container);

        mKgiQuoteToolBar.setButtonVisible(Quote2ToolbarContract.IQuoteToolbarView.ToolbarButton.BACK, true);

        return v;
    }

    @Override
    protected void refreshQuoteGroup() {

        // The group change and quote request need both the active controller and the group;
        // without them only the invisible-change flag below is cleared.
        if (mActiveQuoteViewController != null && mQuoteGroup != null) {
            mActiveQuoteViewController.changeGroup(mQuoteGroup);
            mActiveQuoteViewController.runRequestQuote();
            hasMultipleSymbolLists();
        }
        if (mChangeListIDInInvisible) {
            mChangeListIDInInvisible = false;
        }
    }

    @Override
    public void onGroupSelected(SymbolNode item, boolean hidden) {

        // Only a visible selection replays a pending ID. The field is cleared before
        // onChangeListID runs, so if the tree is still missing that call simply stores the ID
        // again.
        if (!hidden && !DjHelper.isNullOrEmpty(mPendChangeListId)) {

            logger.info("handle pendChangeListId:{}",mPendChangeListId);

            List<String> arg = new ArrayList<String>();
            arg.add(mPendChangeListId);
            mPendChangeListId = null;
            onChangeListID(arg);

            // For a replayed request the parent's onGroupSelected is not called.
            return;
        }

        super.onGroupSelected(item, hidden);

    }
    @Override
    protected void refreshActiveQuoteList() {
        super.refreshActiveQuoteList();
        hasMultipleSymbolLists();
    }

    /**
     * Only applies while the list controller is the active one, since the casts below treat the
     * active controller as a SortableQuoteListMode.
     */
    protected void hasMultipleSymbolLists(){
        if (mActiveQuoteViewController != mQuoteListViewController) {
            return;
        }
        // A symbol-group row gets a list redraw and the string_quote_no_freq_desc hint; any other
        // row, or no row at all, gets the ids_no_data hint.
        if (mCurrentGroupRowData != null && (mCurrentGroupRowData.getKind() == SymbolTree.NodeKind.SymbolGroup)) {
            mActiveQuoteViewController.refreshListView();
            ((SortableQuoteListMode)mActiveQuoteViewController).setNoDataHint(AppResources.StringRes.string_quote_no_freq_desc);
        } else {
            ((SortableQuoteListMode)mActiveQuoteViewController).setNoDataHint(AppResources.StringRes.ids_no_data);
        }
    }

    @Override
    protected void onChangeListID(List<?> args) {

        // The tree is fetched by the sidebar type of the portfolio group type; null means the
        // groups are not loaded yet.
        SymbolTree realSymbolGroupRoot = mHost.SymbolSvc().getSymbolTree(getSidebarType(mQuoteType));
        if (realSymbolGroupRoot == null) {

            logger.info("handleChangeListID at group not ready: {}", args.get(0));
            // Only the first argument is kept, so a replayed request always carries a single
            // element and any further arguments are dropped.
            mPendChangeListId = (String) args.get(0);
            return;
        }

        super.onChangeListID(args);
    }


    /**
     *  若 listID = FREQACT：
     *    i. 目前群組已在 FREQACT 之下，保持現在的頁面
     *    ii. 否則設定下拉群組tree選到頭一個子項
     *
     * @param rootTree
     * @param groupID
     * @param listID
     */
    @Override
    protected void setDefaultGroup(SymbolTree rootTree, String groupID, String listID) {

        String quoteKeyValue = mDefaultQuotekeyValue;

        // Example: with listID FREQACT and a current row whose parent symbol is FREQACT, the
        // method returns and nothing changes; otherwise the first child of rootTree, say code A,
        // becomes both listID and quoteKeyValue, and the root title becomes groupID.
        if ("FREQACT".equalsIgnoreCase(listID)) {

            boolean isFreqAct = false;
            if (mCurrentGroupRowData != null&& mCurrentGroupRowData.getParent()!=null && "FREQACT".equalsIgnoreCase(mCurrentGroupRowData.getParent().getSymbol())){
                isFreqAct = true;
            }

            if (isFreqAct) {
                //繼續保持現在的頁面
                return;
            }

            if (rootTree.getChildren().size() > 0) {
                SymbolTree first = rootTree.getChildAt(0);
                if (first != null) {
                    listID = first.getCode();
                    quoteKeyValue = listID;
                    groupID = rootTree.getTitle();
                }

            } else {
                // A root with no children becomes the quote key itself, and its parent's title
                // becomes the group ID.
                quoteKeyValue = rootTree.getCode();
                groupID = rootTree.getParent().getTitle();
            }
        }

        logger.info("setGroupWhileHandleChangeListID => defaultQuoteKeyValue:{}, listID:{}", quoteKeyValue, listID);
        // Any list ID other than FREQACT reaches here with the caller's groupID and listID and
        // with mDefaultQuotekeyValue; the query parameters are passed before the groups are set.
        mSidebarPresenter.setQueryParams( mQuoteType, groupID, quoteKeyValue, listID);
        mSidebarPresenter.setGroups(mSymbolGroup);
    }
}
