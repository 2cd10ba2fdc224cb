/*
 * Wraps a SymbolSearchView and connects it to a SymbolSearchController for symbol selection.
 * Clicks in the keyword-result list or the group list become openSymbolDetail calls carrying the
 * matching symbol id and detail. The presenter also decides which symbol-group tree the view shows
 * for the current product type, either the whole tree or a subgroup located by mListID. It does
 * this when the page becomes visible and when data-category updates arrive. The shared state is
 * mTradeSymbolType, mListID, mIsFirstRun and the Emg, SHSZ, treasury and portfolio flags.
 * setTradeTypeForPresenter must run first, and for Oversea so must setOverseaParamForPresenter,
 * because group lookup reads both.
 */
package com.garnebex.djmodesearch.symbolsearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.IOptionMonthData;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.base.TradeView;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.search.symbol.SymbolDataEntry;
import com.garnebex.djcoreview.trade.symbolselect.widget.FullScreenButtonListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 搜索區 view
 */
public class SymbolSearchPresenter extends TradeView implements SymbolSearchView.SearchItemClickListener, SymbolSearchView.GroupItemClickListener {

    private static final Logger logger = LoggerFactory.getLogger(SymbolSearchPresenter.class);
    /**
     * Instance copy of the simple class name, used as a prefix in handleLookupChange log lines.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * While true, handleLookupChange always takes the group-list branch, even if the view is in
     * lookup mode; that branch clears it, so only the first visible pass ignores lookup mode.
     */
    protected boolean mIsFirstRun = true;
    /**
     * Symbol of the group to open inside the tree; empty means none, which disables both the
     * lookup retry in handleLookupChange and the lookup search in refreshGroupData.
     */
    protected String mListID = "";
    /**
     * Last copy made by getRootGroupRowData; it is returned again, possibly stale or null, while a
     * fresh group is still being requested from the controller.
     */
    protected SymbolNode rootGroupRowData;
    /**
     * Selects both the root group and the per-type branch in refreshGroupData and
     * handleLookupChange; null makes handleLookupChange do nothing.
     */
    protected ProductType mTradeSymbolType;
    /**
     * Handed to the view as the future order symbol only in the Option case of handleLookupChange.
     */
    private String mOptionMonthId = null;

    /**
     * Group symbol whose updates should refresh the view; handleDataUpdate compares it with the
     * current node and with that node's parent.
     */
    protected String mHandleUpdateHashCode = "";
    protected boolean mIsGotoDefaultPage = false;
    /**
     * Picks the Emg page kind instead of the normal one, both when requesting a missing group and
     * when matching update categories.
     */
    private boolean mIsSymbolTradeStockEmg = false; // if true 是stock emg
    private boolean mIsOverseaSymbolTradeSHSZ = false; // if true 是滬深交易
    private boolean mlookupGroupForTreasuryStock = false; // 是否從庫藏股定期定額申請取得group

    /**
     * Read by showLookupGroupData: in portfolio mode the whole root tree is shown instead of the
     * recent-symbol group.
     */
    private boolean mIsPortfolioMode = false;

    protected SymbolSearchView.Mode mMode;


    /**
     * Only its first exchList entry is used, as the oversea exchange index; it must be set before
     * any Oversea group lookup, since getOverseaExchange dereferences it.
     */
    private OverseaDataParam mRequestOverseaDataParam;
    private SymbolSearchView mSymbolSearchView;
    protected SymbolSearchController mSymbolSearchController;

    /**
     * Backs the group list; dispatchSymbolSelect reads it by click position.
     */
    private SymbolDataEntry mSymbolDataEntry;
    /**
     * Backs the keyword-result list; dispatchSymbolSelect looks up details in it by symbol id.
     */
    private SymbolDataEntry mSymbolSearchDataEntry;

    public SymbolSearchPresenter(Context context, SymbolSearchController controller, SymbolDataEntry symbolDataEntry, SymbolDataEntry symbolSearchDataEntry) {
        super(context);
        mSymbolSearchController = controller;
        mSymbolDataEntry = symbolDataEntry;
        mSymbolSearchDataEntry = symbolSearchDataEntry;

        // release is public and overridable, so a subclass override runs here before the view
        // exists.
        release();
        initSearchView();
    }



    @Override
    public View getView() {
        return getSearchView();
    }

    private void initSearchView() {
        // The view gets this presenter as both click listeners and as its helper, plus the same
        // two entries that dispatchSymbolSelect indexes, so list positions in the view line up
        // with positions in those entries.
        mSymbolSearchView = new SymbolSearchView(mContext);
        mSymbolSearchView.setSearchKeywordListItemClickListener(this);
        mSymbolSearchView.setGroupListItemClickListener(this);
        mSymbolSearchView.setHelper(this);
        mSymbolSearchView.setSymbolDataEntry(mSymbolDataEntry);
        mSymbolSearchView.setSearchDataEntry(mSymbolSearchDataEntry);

    }

    /******** presenter baseapi ********/

    @Override
    public void release() {

    }

    public void setAddPortfolioSymbolListener(SymbolSearchView.OnAddPortfolioSymbolListener listener) {
        mSymbolSearchView.setOnAddPortfolioSymbolListener(listener);
    }

    public void setAddPortfolioView2(View customView) {
        mSymbolSearchView.setAddPortfolioView(customView);
    }

    /**
     * Clears lookup state and drops the view, after which getView and getSearchView return null;
     * mIsFirstRun and the flags are kept.
     */
    public void release3() {
        mListID = "";
        rootGroupRowData = null;
        mTradeSymbolType = null;
        mOptionMonthId = null;

        if (mSymbolSearchView != null) {
            mSymbolSearchView.releaseSearchView();
            mSymbolSearchView = null;
        }
    }

    public ViewGroup getSearchView() {
        return mSymbolSearchView;
    }

    public void setFOTradeSelectBoxFullScreenButtonClickListener(FullScreenButtonListener fullScreenButtonListener) {
        mSymbolSearchView.setOnFOTradeSelectBoxFullScreenButtonClickListener(fullScreenButtonListener);
    }

    /**
     * Kept in two places: the view uses it for display, and the presenter's copy drives group
     * selection and the switch branches.
     */
    public void setTradeTypeForPresenter(ProductType tradeType) {
        logger.debug("setTradeType, tradeType={}", tradeType);
        mTradeSymbolType = tradeType;
        mSymbolSearchView.setTradeType(tradeType);
    }

    public void setForceSelectSymbol(boolean forceSelect) {
        mSymbolSearchView.setForceSelectSymbol(forceSelect);
    }

    @Override
    public void onSearchItemClick(AdapterView<?> parent, View view, int position, long itemId, String contract) {
        // Keyword-result clicks index mSymbolSearchDataEntry.
        boolean fromSearch = true;
        dispatchSymbolSelect(position, fromSearch, contract);
    }

    @Override
    public void onGroupItemClick(AdapterView<?> parent, View view, int position, long itemId, String contract) {
        // Group-list clicks index mSymbolDataEntry.
        boolean fromSearch = false;
        dispatchSymbolSelect(position, fromSearch, contract);
    }

    /**
     * Clicks past the end of the chosen entry still reach the controller, as an empty id with a
     * null detail; with 3 symbols, index 3 gives ("", null, extData).
     */
    private void dispatchSymbolSelect(int index, boolean isSearch, String extData) {
        String symbolId;
        StockDetail stockDetail = null;
        SymbolDataEntry entry = isSearch ? mSymbolSearchDataEntry : mSymbolDataEntry;
        if (index < entry.getSymbolCount()) {
            symbolId = entry.getSymbolIdAt(index);
            // The search entry resolves detail by symbol id, while the group entry reads it by the
            // same position.
            stockDetail = isSearch
                    ? mSymbolSearchDataEntry.fetchSymbolRelatedInfo(symbolId)
                    : mSymbolDataEntry.getSymbolRelatedInfoAt(index);
        } else {
            symbolId = "";
        }

        mSymbolSearchController.openSymbolDetail(symbolId, stockDetail, extData);
    }

    public void setSearchEnabled(boolean isEnable) {
        mSymbolSearchView.showSearchResults(isEnable);
    }

    public void clearSearchView() {
        mSymbolSearchView.refreshSearchAdapter();
    }

    public void setSearchToggle(boolean isShow) {
        mSymbolSearchView.setSearchResultListVisible(isShow);
    }

    public void showSearchList() {
        mSymbolSearchView.startLoading();
    }

    /**
     * Only in lookup mode is a subgroup chosen; otherwise the whole root copy, which may be null,
     * goes to the view.
     */
    public void refreshGroupData() {
        SymbolNode tree = getRootGroupRowData();
        if (mSymbolSearchView.isLookupGroup()) {
            // isLookupGroup==true, 選完期貨會Refesh
            if (tree != null) {
                // When the root itself is the wanted list it is used as is; otherwise the tree is
                // searched depth-first for mListID.
                if (!tree.getSymbol().equals(mListID)) {
                    tree = findGroupById(tree.getChildren(), mListID);
                    if (tree == null) {
                        // 申請定期定額庫藏股由庫藏股申請進來時, 從所有資料中找尋group
                        if (mlookupGroupForTreasuryStock) {
                            // This fallback builds the group from the controller's request map
                            // entry for mListID, so a group missing from this product's tree can
                            // still be shown.
                            tree = SymbolUtils.copyNodeTree(null, mSymbolSearchController.getSymbolRequests().get(mListID));
                        }
                    }
                }

                // The branches differ only in the setter used for a leaf group: a group with
                // children is drilled into with showLookupGroup, and a missing group sends the
                // view back to the list with the root tree.
                switch (mTradeSymbolType) {
                    case Future:
                        if (tree == null) {
                            mSymbolSearchView.returnToGroupList();
                            mSymbolSearchView.setLookupGroup(false);
                            mSymbolSearchView.setGroupData(getRootGroupRowData());
                            return;
                        }

                        if (tree.getChildren().size() > 0) {
                            mSymbolSearchView.showLookupGroup(tree);
                        } else if (tree.getChildren().size() == 0) {
                            mSymbolSearchView.setLookupGroupDataOnFuture(tree);
                        }
                        break;
                    case FutureM:
                        if (tree == null) {
                            mSymbolSearchView.returnToGroupList();
                            mSymbolSearchView.setLookupGroup(false);
                            mSymbolSearchView.setGroupData(getRootGroupRowData());
                            return;
                        }

                        if (tree.getChildren().size() > 0) {
                            mSymbolSearchView.showLookupGroup(tree);
                        } else if (tree.getChildren().size() == 0) {
                            mSymbolSearchView.setLookupGroupDataOnFutureM(tree);
                        }
                        break;
                    case Option:
                        if (tree == null) {
                            mSymbolSearchView.returnToGroupList();
                            mSymbolSearchView.setLookupGroup(false);
                            mSymbolSearchView.setGroupData(getRootGroupRowData());
                            return;
                        }

                        if (tree.getChildren().size() > 0) {
                            mSymbolSearchView.showLookupGroup(tree);
                        } else if (tree.getChildren().size() == 0) {
                            mSymbolSearchView.setLookupGroupDataOnOption(tree);
                        }
                        break;
                    case OptionM:
                        if (tree == null) {
                            mSymbolSearchView.returnToGroupList();
                            mSymbolSearchView.setLookupGroup(false);
                            mSymbolSearchView.setGroupData(getRootGroupRowData());
                            return;
                        }

                        if (tree.getChildren().size() > 0) {
                            mSymbolSearchView.showLookupGroup(tree);
                        } else if (tree.getChildren().size() == 0) {
                            mSymbolSearchView.setLookupGroupDataOnOptionM(tree);
                        }
                        break;
                    case None:
                    case Stock:
                    case EmgStock:
                    case Oversea:
                        if (tree == null) {
                            mSymbolSearchView.returnToGroupList();
                            mSymbolSearchView.setLookupGroup(false);
                            mSymbolSearchView.setGroupData(getRootGroupRowData());
                            return;
                        }

                        if (tree.getChildren().size() > 0) {
                            mSymbolSearchView.showLookupGroup(tree);
                        } else if (tree.getChildren().size() == 0) {
                            mSymbolSearchView.setLookupGroupData(tree);
                        }
                        break;
                    default:
                        break;
                }
            }
            // if tree not exist
            if (tree == null) { // 從Portfolio進入，但沒有該選股selectgroup資料,代表沒有該資料,直接返回List
                mSymbolSearchView.returnToGroupList();
                mSymbolSearchView.setLookupGroup(false);
                // Reached with a null tree, either because the root is not ready or because a type
                // outside the listed cases found no group, so the view's group data is cleared.
                mSymbolSearchView.setGroupData(tree);
            }
        } else {
            mSymbolSearchView.setGroupData(tree);
        }
    }

    /**
     * Each call either makes a fresh copy of the cached group, or asks the controller to load that
     * category and starts the loading indicator. Callers that call it twice in a row therefore
     * copy or request twice.
     */
    private SymbolNode getRootGroupRowData() {

        SymbolTree group;
        group = getTradeGroup(mTradeSymbolType);
        logger.debug("getGroupRowData, group={}, mTradeSymbolType={}", group, mTradeSymbolType);

        if (group != null) {
            rootGroupRowData = SymbolUtils.copyNodeTree(null, group);
        } else {
            // reqeust group from server
            if (mIsSymbolTradeStockEmg) {
                // The requested category must match the one later compared in handleDataUpdate, so
                // both places choose the Emg or normal page kind by the same flag.
                mSymbolSearchController.setGroupCategory(SymbolUtils.toEmgTradePageKind(mTradeSymbolType));
            } else {
                mSymbolSearchController.setGroupCategory(SymbolUtils.toTradePageKind(mTradeSymbolType));
            }

            mSymbolSearchView.startSearchLoading();
        }

        // When the group is absent this is the previous copy, or null if none was made yet.
        return rootGroupRowData;
    }

    private SymbolTree getTradeGroup(ProductType tradeSymbolType) {
        SymbolTree group;

        // Oversea groups are indexed by exchange number rather than by product type.
        if (tradeSymbolType == ProductType.Oversea) {
            group = getOverseaGroup();
        } else {
            group = mSymbolSearchController.getGroupByTradeType(tradeSymbolType);
        }

        return group;
    }

    private SymbolTree getOverseaGroup() {
        return mSymbolSearchController.getGroupByIndex(getOverseaExchange());
    }

    /**
     * Parses the first exchList entry as an int; a null or empty list gives 0, and ["5"] gives 5.
     * A non-numeric entry makes Integer.valueOf throw NumberFormatException.
     */
    private int getOverseaExchange() {
        int exch = 0;
        if (mRequestOverseaDataParam.exchList != null && mRequestOverseaDataParam.exchList.size() > 0) {
            exch = Integer.valueOf(mRequestOverseaDataParam.exchList.get(0));
        }
        return exch;
    }

    public void setOptionMonthId(String id) {
        mOptionMonthId = id;
    }

    public void setFutureMTradeMode(final TradeSide mode) {
        mSymbolSearchView.setFutureMTradeMode(mode);
    }

    public void setOverseaParamForPresenter(OverseaDataParam param) {
        mRequestOverseaDataParam = param;
    }

    public OverseaDataParam getRequestOverseaDataParam() {
        return mRequestOverseaDataParam;
    }

    /**
     * Sets the view's lookup flag, which refreshGroupData and handleLookupChange read to decide
     * between a subgroup and the full list.
     */
    public void setGroupRefresh(boolean refresh) {
        mSymbolSearchView.setLookupGroup(refresh);
    }

    public void setIsSymbolTradeStockEmg(boolean isSymbolTradeStockEmg) {
        mIsSymbolTradeStockEmg = isSymbolTradeStockEmg;
    }

    public void setIsOverseaSymbolTradeSHSZ(boolean isOverseaSymbolTradeSHSZ) {
        mIsOverseaSymbolTradeSHSZ = isOverseaSymbolTradeSHSZ;
    }

    public void setLookupGroupForTreasuryStock(boolean lookupGroupForTreasuryStock) {
        mlookupGroupForTreasuryStock = lookupGroupForTreasuryStock;
    }

    public void setShowAddSinglePageToPortfolioUI2(boolean visible) {
        mSymbolSearchView.setShowAddSinglePageToPortfolioUI(visible);
    }

    public void setShowListTradeRow2(boolean visible) {
        mSymbolSearchView.setShowListTradeRow(visible);
    }

    public void setChangeOddButtonToBoard2(boolean change) {
        mSymbolSearchView.setChangeOddButtonToBoard(change);
    }

    public void setHideRelatedSymbolItem2(boolean visible) {
        mSymbolSearchView.setHideRelatedSymbolItem(visible);
    }

    public void setDisableRelatedSymbolClick2(boolean visible) {
        mSymbolSearchView.setDisableRelatedSymbolClick(visible);
    }

    public void setItemClickToAddPortfolio2(boolean flag) {
        mSymbolSearchView.setItemClickToAddPortfolio(flag);
    }

    public void setHideAddToPortfolioUI2(boolean visible) {
        mSymbolSearchView.setHideAddToPortfolioUI(visible);
    }

    public void setIsPortfolioMode2(boolean isPortfolioMode) {
        mIsPortfolioMode = isPortfolioMode;
        mSymbolSearchView.setIsPortfolioMode(isPortfolioMode);
    }

    public void setPortfolioListString2(String watchlistId) {
        mSymbolSearchView.setPortfolioListString(watchlistId);
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            mSymbolSearchView.startSearchLoading();
        } else {
            mSymbolSearchView.stopLoading();
        }
    }

    /**
     * Reports whether the view's group list is showing.
     */
    public boolean isSearchActive() {
        return mSymbolSearchView.isGroupListShowing();
    }

    /**
     * Applies the visibility change first, then shows the portfolio keyboard when the page is
     * visible.
     */
    public void refreshVisible(boolean isVisible) {
        onVisibilityChanged(isVisible);
        if (isVisible) {
            mSymbolSearchView.showPortfolioKeyboard();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        // A visible page re-resolves the group through handleLookupChange with a retry depth of 0,
        // and a hidden page only closes the keyboard.
        logger.debug("TEST_LIFECYCLE, onViewVisible, isVisible={}", isVisible);

        if (isVisible) {
            onVisible();

        } else {
            onHidden();
        }
    }

    /**
     * 頁面可見動作
     */
    private void onVisible() {
        handleLookupChange(0);

    }

    /**
     * 頁面隱藏
     */
    private void onHidden() {
        // 隱藏Portfolio鍵盤
        mSymbolSearchView.hidePortfolioKeyboard();
    }

    /**
     * i is the recursion depth of the lookup retry below. With a list id pending, the first pass
     * shows the list and clears mIsFirstRun. It then turns on lookup mode and recurses, so the
     * nested call normally lands in the lookup branch.
     */
    private void handleLookupChange(int i) {
        if (mTradeSymbolType == null) {
            return;
        }

        boolean isLookupGroup = mSymbolSearchView.isLookupGroup();
        logger.debug("handleLookupChange, mTradeSymbolType={}, mIsFirstRun={}, isLookupGroup={}, mListID={}",
                mTradeSymbolType, mIsFirstRun, isLookupGroup, mListID);

        //SelectGroup 狀態時
        if (isLookupGroup && !mIsFirstRun) {
            logger.debug(TAG + " LookupGroup: mListID=" + mListID);

            // Each type runs a different view step around refreshGroupData: OptionM refreshes
            // order boxes after it, FutureM reapplies the trade side after it, and Option sets the
            // month symbol before it.
            switch (mTradeSymbolType) {
                case OptionM:
                    refreshGroupData();
                    mSymbolSearchView.refreshOrderBoxes();
                    break;
                case FutureM:
                    refreshGroupData();
                    mSymbolSearchView.applyFutureMTradeMode();
                    break;
                case Future:
                    refreshGroupData();
                    break;
                case Option:
                    mSymbolSearchView.setFutureOrderSymbol(mOptionMonthId);
                    refreshGroupData();
                    break;
                default:
                    // Stock-like and other types refresh the symbol adapter before the group data
                    // is reapplied.
                    mSymbolSearchView.refreshSymbolAdapter();
                    refreshGroupData();
                    break;
            }

        } else {
            logger.debug(TAG + " initToGroupList");
            //Group 狀態時
            mSymbolSearchView.returnToGroupList();

            // With no product type, Default mode opens the recent-symbol group directly, and
            // Portfolio mode shows the whole tree. When the tree is not ready yet, the loading
            // indicator stays on until it arrives. Each getRootGroupRowData call here may start a server request.
            if (mTradeSymbolType == ProductType.None) {
                // mMode is read from the view, not from the presenter's own mMode field.
                if (mSymbolSearchView.mMode.equals(SymbolSearchView.Mode.Default)) {
                    if (getRootGroupRowData() != null) {
                        showLookupGroupData(getRootGroupRowData());
                    } else {
                        setLoading(true);
                    }
                } else if (mSymbolSearchView.mMode.equals(SymbolSearchView.Mode.Porfolio)) {
                    mSymbolSearchView.setGroupData(getRootGroupRowData());
                }
            } else {
                {
                    mSymbolSearchView.setGroupData(getRootGroupRowData());
                }
            }

            // Cleared here so later visible passes honour lookup mode.
            if (mIsFirstRun) {
                mIsFirstRun = false;
            }

            // with a pending list id, switch to lookup mode and retry, at most 8 times
            if (!DjHelper.isNullOrEmpty(mListID)) {
                if (i < 8) {
                    mSymbolSearchView.setLookupGroup(true);
                    // The nested call runs before the log line, which therefore prints the
                    // incremented depth.
                    handleLookupChange(++i);
                    logger.debug("handleLookupChange {}", i);
                }
            }
        }
    }

    public void handleDataUpdate(DataCategory emDataCat) {

        // Stops until a root group exists; this check itself may start a server request for the
        // group.
        if (getRootGroupRowData() == null) {
            return;
        }

        DataCategory pageKind;
        if (mIsSymbolTradeStockEmg) {
            pageKind = SymbolUtils.toEmgTradePageKind(mTradeSymbolType);
        } else {
            pageKind = SymbolUtils.toTradePageKind(mTradeSymbolType);
        }

        DataCategory overseaPageKind = null;
        if (mTradeSymbolType == ProductType.Oversea) {
            if (mIsOverseaSymbolTradeSHSZ) {
                overseaPageKind = SymbolUtils.toCnMarketTradeKind(getOverseaExchange());
            } else {
                overseaPageKind = SymbolUtils.toMarketTradeKind(getOverseaExchange());
            }
        }

        // Oversea updates are matched by exchange, with a separate mapping when the SHSZ flag is
        // set; other types are matched by page kind.
        DataCategory tagPageKind = mTradeSymbolType == ProductType.Oversea ? overseaPageKind : pageKind;
        if (tagPageKind == emDataCat) {
            mSymbolSearchView.setGroupData(getRootGroupRowData());
            if (!DjHelper.isNullOrEmpty(mListID)) {
                setGroupRefresh(true);
            }

            refreshGroupData();
        }

        {
            // Runs whether or not the category matched, so an update can still refresh the group
            // currently open in the view.
            if (mSymbolSearchView.getCurrentNode() != null) {
                if (!DjHelper.isNullOrEmpty(mListID)) {
                    mSymbolSearchView.setLookupGroup(true);
                }

                if (mSymbolSearchView.getCurrentNode().getSymbol().equals(mHandleUpdateHashCode)) {
                    refreshGroupData();
                } else { // 處理多層group更新
                    SymbolNode node = mSymbolSearchView.getCurrentNode();
                    // Multi-level case: the open node is a leaf whose parent is the tracked group.
                    // If that group no longer contains mListID, the view returns to the list and
                    // the tree is re-resolved.
                    if (node.getChildren().size() == 0 && node.getParent() != null && node.getParent().getSymbol() != null) {
                        if (node.getParent().getSymbol().equals(mHandleUpdateHashCode)) {
                            SymbolTree group = getTradeGroup(mTradeSymbolType).findChild(mHandleUpdateHashCode);
                            if (group != null && group.findChild(mListID) == null) {
                                resetCurrentGroup();
                                refreshGroupData();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-portfolio mode shows the recent-symbol group found anywhere in the tree; if it is
     * absent, null is passed to the view.
     */
    private void showLookupGroupData(SymbolNode tree) {

        if (mIsPortfolioMode) {
            mSymbolSearchView.setGroupData(getRootGroupRowData());
        } else {
            SymbolNode recentGroup = findGroupById(tree.getChildren(), "RECENTSYMBOL");

            mSymbolSearchView.setLookupGroupData(recentGroup);
        }
    }

    public void setListID(String id) {
        mListID = id;
    }

    /**
     * Pre-order depth-first search, so the first match wins. For children [A [B]] and id "B", A
     * fails, then A's children yield B. A matching subtree is searched twice, once to test and
     * once to return.
     */
    private SymbolNode findGroupById(List<SymbolNode> nodes, String id) {
        if (nodes != null) {
            for (SymbolNode node : nodes) {
                if (node.getSymbol().equals(id)) {
                    return node;
                }
                if (node.getChildren() != null && findGroupById(node.getChildren(), id) != null) {
                    return findGroupById(node.getChildren(), id);
                }
            }
        }
        return null;
    }

    /**
     * The controller's group must be set before refreshInitActiveRange, which reloads symbols for
     * that id.
     */
    public void selectSymbol(String id) {
        mSymbolSearchController.setGroupID(id);
        refreshInitActiveRange();
    }

    public void setSearchIndex(int data) {
        mSymbolSearchView.refreshSymbolRow(data);
    }

    /**
     * The view's list is reset and rebuilt only when the controller reports that the group's
     * symbols loaded.
     */
    public void refreshInitActiveRange() {
        if (mSymbolSearchController.loadGroupSymbols()) {
            mSymbolSearchView.setIsInitActiveRange(false);
            mSymbolSearchView.updateSymbolList();
        }
    }

    public void setKeyword(String keyword) {
        mSymbolSearchView.updateFutureOrderDataList(keyword);
    }

    public void setKeywordAndType(String keyword, String type) {
        mSymbolSearchView.updateTradeMonthOption(keyword, type);
    }

    public void setOrderKeyword(String keyword) {
        mSymbolSearchView.updateFullOptionData(keyword);
    }

    public void setCode(String contract) {
        mSymbolSearchView.selectOptionItem(contract);
    }

    public void setSymbolCode(String contract) {
        mSymbolSearchView.selectOptionMItem(contract);
    }

    public void loadGroupData() {
        mSymbolSearchController.loadSymbolDetails();
    }

    public void addPortfolioModeListener(SymbolSearchView.PortfolioModeListener listener) {
        mSymbolSearchView.addPortfolioModeListener(listener);
    }

    public void addTradeSearchCallback(Object callback) {
        mSymbolSearchView.addTradeSearchCallback(callback);
    }

    public void removeTradeSearchCallback(Object callback) {
        mSymbolSearchView.removeTradeSearchCallback(callback);
    }

    public void setSymbolAndFlag(String keyword, boolean flag) {
        mSymbolSearchView.selectEnforcedSymbol(keyword, flag);
    }

    /**
     * Only closes the controller's search page; no presenter state changes.
     */
    public void loadSymbolData() {
        mSymbolSearchController.closeSearchPage();
    }

    public IOptionContract getOptionContract(String symbol, boolean isAddWeekOn) {
        return mSymbolSearchController.getFullOption(symbol, isAddWeekOn);
    }

    public IOptionGroup getOptionGroup(String id, OptionKey key) {
        return mSymbolSearchController.getOptionInfo(id, key);
    }

    public IOptionMonthData getOptionMonthData(String id, String month) {
        return mSymbolSearchController.getMonthOption(id, month);
    }

    public IFutureContract getFutureContract(String id) {
        return mSymbolSearchController.getFutureContract(id);
    }

    public void attachView(View view) {
        mSymbolSearchController.showFOTradeSelectBox(view);
    }

    public void detachView(View view) {
        mSymbolSearchController.hideFOTradeSelectBox(view);
    }

    /**
     * Forwards to the controller to discard future trade info; the presenter's lookup state is
     * untouched.
     */
    public void reloadData() {
        mSymbolSearchController.destroyTradeFutureInfo();
    }

    public void clearSymbolData() {
        mSymbolSearchController.destroyTradeOptionInfo();
    }

    public void loadRecentSymbols() {
        mSymbolSearchController.resetOrderBoxData();
    }

    public void requestSymbolRefresh() {
        mSymbolSearchController.resetOptionMOrderBoxData();
    }

    public void resetSearchState() {
        mSymbolSearchView.clickSearchTitle();
    }

    public List<String> getPortfolioList() {
        return mSymbolSearchView.getUserPortfolioList();
    }

    public void setPortfolioFilter(String data) {
        mSymbolSearchController.relateSymbolGroup(data);
    }

    /**
     * Toggles the view's no-data indicator to match isShow; the loading indicator is not involved.
     */
    public void setSearchLoading(boolean isShow) {
        if (isShow) {
            mSymbolSearchView.setNoDataVisible(true);
        } else {
            mSymbolSearchView.setNoDataVisible(false);
        }
    }

    public void setCallback(Pair2<Boolean, String> data) {
        mSymbolSearchController.updateTradeSearchBackBtnAndTitle(data);
    }

    public void setFilterEnabled(boolean data) {
        mSymbolSearchView.setSearchTitleVisible(data);
    }

    /**
     * Sends the view back to the group list without changing mListID or the lookup flag.
     */
    public void resetCurrentGroup() {
        mSymbolSearchView.returnToGroupList();
    }

    public void setHandleUpdateHashCode(String id) {
        mHandleUpdateHashCode = id;
    }

    public void setForceOrderKeyword(String keyword) {
        mSymbolSearchView.setForceOrderKeyword(keyword);
    }

    /**
     * Redraws every row of the view's symbol adapter from its current data.
     */
    public void notifySymbolChanged() {
        mSymbolSearchView.getSymbolAdapter().notifyDataSetChanged();
    }

    public void setFilterText(String data) {
        mSymbolSearchController.onKeywordSubmitted(data);
    }

    /**
     * isExtOrder is unboxed, so it must be non-null. True opens the detail under the stock's own
     * code, and false takes the odd-lot path without a separate id.
     */
    public void submitOrder(StockDetail stockDetail, String name, Boolean isExtOrder) {
        if (isExtOrder) {
            mSymbolSearchController.openSymbolDetail(stockDetail.getCode(), stockDetail, name);
        } else {
            mSymbolSearchController.openOddSymbolDetail(stockDetail, name);
        }
    }

    /**
     * Only forwards the node to the controller's holding check; the presenter's root copy is not
     * replaced.
     */
    public void setRootGroup(SymbolNode data) {
        mSymbolSearchController.checkHoldingInfo(data);
    }
}
