/*
 * Shows one page of a symbol picker as a ListView whose adapter is swapped between a tree of group
 * nodes, search results, the symbols held in a shared SymbolDataEntry, and a list of futures
 * contracts. Clicking a group row walks down the SymbolNode tree, and a bar above the list steps
 * back to the parent level. At a leaf the entry is cleared and the callback is asked to load the
 * leaf's data. Scroll events keep an active row range in the entry, ask the presenter to refresh,
 * and may drop symbols that cannot be traded. A picked symbol or contract becomes a SymbolQuery
 * passed to the callback; setSymbolDataEntry and setPresenter must be called before the list
 * settles after a scroll, since the idle handler uses both without a null check.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolInfo;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoretrade.symbol2.ContractDetail;
import com.garnebex.djcoreview.search.symbol.SymbolDataEntry;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.List;
import java.util.Map;

/**
 * 一頁，包含多個 ListViewItem
 *
 */
public class FlashPlacePageView extends LinearLayout implements AbsListView.OnScrollListener{

    private Context mContext;

    /**
     * Root returned by the inflate call in the constructor; initViews looks up every child view
     * through it.
     */
    private View mContentView = null;

    private GroupListAdapter mListViewAdapter;

    private ListView mListView;
    private FrameLayout mNoDataView;

    private FrameLayout mLastLevelView;
    private ShadowTextView mLastLevelName;

    private ProductType mTradeType;

    private String mGivenCID;

    /**
     * Written by onScroll on every scroll event and read by onScrollStateChanged and refreshItemAt
     * to map adapter positions to on-screen rows.
     */
    protected int mListFirstVisiblePosition = 0, mListItemTotal = 0, mVisibleItemCount = 0;

    private  SymbolDataEntry mSymbolDataEntry;

    private FlashCallback mFlashPageViewListener;

    /**
     * Node whose children the group list shows; its symbol becomes the listID of a selection made
     * from the symbol or futures lists.
     */
    private SymbolNode mCurrentNode;

    /**Main 的商品名*/
    private String mSymbolID;

    /**點選的商品代碼 */
    private String mSelectedSymbolID;

    private FlashContract.FlashPresenter mPresenter;

    /**是否已初始化 active range*/
    private boolean mIsInitActiveRange = false;
    /**
     * Set by the caller; when true a futures contract selection carries an empty listID instead of
     * the current node's symbol.
     */
    private boolean mIsSearchState = false;

    public FlashPlacePageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashPlacePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // With a non-null root the layout is attached to this LinearLayout and the root itself is
        // returned.
        mContentView = LayoutInflater.from(context).inflate(
                ResourceIds.LayoutIds.layout_fo_menu,
                this);
        initViews();
    }

    public void setTradeType(ProductType mTradeType){
        this.mTradeType = mTradeType;
    }

    public void setSymbolID(String symbolID){
        this.mSymbolID = symbolID;
    }

    /**
     * The CID is passed on to the group adapter only for Option; for other trade types it is just
     * stored.
     */
    public void setGivenCID(String CID){
        this.mGivenCID = CID;

        if (mTradeType == ProductType.Option) {
            if (mListViewAdapter != null) {
                mListViewAdapter.setGivenCID(mGivenCID);
            }
        }
    }

    public void setPresenter(FlashContract.FlashPresenter presenter){
        mPresenter = presenter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Range example: first visible row 5 and 10 visible rows give a fetch count of 30 and a
        // last visible row of 14; the active end becomes 34, or 124 when trade verification is
        // needed, both cut back to the symbol count minus one.
        if (SCROLL_STATE_IDLE ==  scrollState) {
            int nFirstVisibleItem = mListFirstVisiblePosition;
            int nFetchCount = mVisibleItemCount * 3;
            int lastVisibleItem = nFirstVisibleItem + mVisibleItemCount - 1;
            if ((mSymbolDataEntry.mActiveStart != nFirstVisibleItem)
                    || (mSymbolDataEntry.mActiveEnd != lastVisibleItem)) {
                mSymbolDataEntry.mActiveStart = nFirstVisibleItem;
                if (mSymbolDataEntry.IsNeedVerifyTrade){
                    mSymbolDataEntry.mActiveEnd = nFirstVisibleItem + (nFetchCount * 4) - 1;
                }else {
                    mSymbolDataEntry.mActiveEnd = nFirstVisibleItem + nFetchCount - 1;
                }

                // With 50 symbols an end of 124 becomes 49; with no symbols the end becomes -1.
                if (mSymbolDataEntry.mActiveEnd >= mSymbolDataEntry.getSymbolCount()){
                    mSymbolDataEntry.mActiveEnd = mSymbolDataEntry.getSymbolCount() - 1;
                }
                mPresenter.refresh();

                return;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mListFirstVisiblePosition = firstVisibleItem;
        mListItemTotal = totalItemCount;
        mVisibleItemCount = visibleItemCount;

        // Initial fetch all data from start
        if ((mIsInitActiveRange == false) &&
                (totalItemCount != 0) &&
                (visibleItemCount != 0) && (mSymbolDataEntry != null) ) {
            // Runs the idle-state range logic once, as soon as the list has rows and an entry is
            // set, so the first screens are fetched without waiting for the user to stop a scroll.
            onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            mIsInitActiveRange = true;
        }

        if ((mSymbolDataEntry != null)
                && (mSymbolDataEntry.IsNeedVerifyTrade)
                && (mIsInitActiveRange)){
            // Range to prune is about three screens from the first visible row; when that passes
            // the symbol count it is cut back to the count.
            int itemShow = firstVisibleItem + (visibleItemCount * 3);
            if (itemShow > mSymbolDataEntry.getSymbolCount()){
                itemShow = mSymbolDataEntry.getSymbolCount();
            }
            // Only runs after the first range has been set, so pruning never starts before the
            // initial fetch.
            removeUnusedSymbols(firstVisibleItem, itemShow);
        }
    }

    /**
     * Drops a symbol ID only when its StockDetail has a market type and is either not valid or not
     * tradeable; IDs with no key, no detail or no market type are kept.
     */
    private void removeUnusedSymbols(int start, int end){
        boolean bIsNeedUpdateTable = false;
        // Indexes are read while IDs are being removed from the same list, so the loop runs from
        // the end; a removal only shifts rows that were already checked.
        for (int i = end - 1; i >= start; --i){
            String strSymbolId = mSymbolDataEntry.getSymbolIdAt(i);
            SymbolKey key = mSymbolDataEntry.getSymbolKey(strSymbolId);
            if (key != null){
                StockDetail detail = key.getStockDetail();
                if (detail != null){
                    if (detail.hasMarketType()){
                        if (!detail.isValid()){
                            bIsNeedUpdateTable = true;
                            mSymbolDataEntry.getSymbolIDs().remove(strSymbolId);
                        }else if (!TradeUtil.isTradeableSymbol(detail)){
                            bIsNeedUpdateTable = true;
                            mSymbolDataEntry.getSymbolIDs().remove(strSymbolId);
                        }
                    }
                }
            }else {
                //key為空，改為另行取得 SymbolKey
                SymbolKey newKey = mSymbolDataEntry.fetchSymbolKey(strSymbolId);
                if (newKey != null){
                    StockDetail detail = newKey.getStockDetail();
                    if (detail != null){
                        if (detail.hasMarketType()){
                            if (!detail.isValid()){
                                bIsNeedUpdateTable = true;
                                mSymbolDataEntry.getSymbolIDs().remove(strSymbolId);
                            }else if (!TradeUtil.isTradeableSymbol(detail)){
                                bIsNeedUpdateTable = true;
                                mSymbolDataEntry.getSymbolIDs().remove(strSymbolId);
                            }
                        }
                    }
                }
            }
        }
        // The symbol list is only redrawn when something was removed and it is the adapter
        // currently shown.
        if (bIsNeedUpdateTable){
            if (mListView.getAdapter() instanceof FlashSymbolAdapter){
                ((FlashSymbolAdapter)mListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position; rows
     * that are off screen have no child and are skipped.
     */
    public void refreshItemAt(int nPos) {
        int nIndex = nPos - mListFirstVisiblePosition;
        View v = mListView.getChildAt(nIndex);

        if(v != null ) {

            if(mListView.getAdapter() instanceof FlashSymbolAdapter) {
                // 只更新該位置的畫面
                mListView.getAdapter().getView(nPos, v, mListView);
            }

        }
    }

    /**
     * Acts only when a selection has been recorded and the given ID matches it; the click handlers
     * record the ID and then call this with that same value.
     */
    public void selectSymbol(String symbolID){
        if (DjHelper.isNullOrEmpty(mSelectedSymbolID)){
            return;
        }
        if (mSelectedSymbolID.equals(symbolID)){
            String strListID = "";
            // With the symbol-entry list shown, the listID is the current node's symbol, so
            // mCurrentNode must already be set; search results and any other list send an empty
            // listID.
            boolean bIsFuture = mListView.getAdapter() instanceof FlashSymbolAdapter;
            if (bIsFuture){
                strListID = mCurrentNode.getSymbol();
            }else {
                boolean bIsSearch = mListView.getAdapter() instanceof FlashSymbolListAdapter;
                if (!bIsSearch){
                    // 如果不是搜尋也不是期貨 listID都return ""
                    strListID = "";
                }
            }
            SymbolKey key = mSymbolDataEntry.getSymbolKey(symbolID);
            if (key == null){
                key = mSymbolDataEntry.fetchSymbolKey(symbolID);
            }
            StockDetail detail = mSymbolDataEntry.getSymbolRelatedInfo(symbolID);
            SymbolDetail symbolDetail = mSymbolDataEntry.getSearchItem(symbolID);
            String strTradeID = "";
            // Oversea symbols never carry a trade ID; other types get one only from a valid detail
            // that has a market type.
            if (mTradeType != ProductType.Oversea){
                if ((detail != null) && detail.isValid()){
                    //如果商品已經停牌，裡面的tradeid會是alias
                    if (detail.hasMarketType()){
                        strTradeID = detail.getTradeId();
                    }
                }
            }
            dispatchSelection(symbolID, strTradeID, detail, strListID);
        }
    }

    private void dispatchSelection(String symbol, String tradeID,
                                   StockDetail detail, String listID) {
        notifyListener(buildSelection(symbol, tradeID, detail, listID));
    }

    /**
     * Three outcomes: a name with detail gives full base info plus listID and tradeID (an empty
     * query if conversion returns null); no name but a trade ID gives only the trade ID; anything
     * else gives simple info with the name in all three fields plus listID.
     */
    private SymbolQuery buildSelection(String dispName, String tradeID,
                                       StockDetail detail, String listID) {
        SymbolQuery result = new SymbolQuery();
        if (!DjHelper.isNullOrEmpty(dispName) && (detail != null)){
            SymbolInfo info = SymbolUtils.toSymbolInfo(dispName, detail);
            if (info != null) {
                result.symbolBaseInfo = new com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo(
                        info.getSymbolID(), info.getDispID(), info.getDispName(),
                        info.getST(), info.getSST(), info.getState(), info.getExchID());
                result.listID = listID;
                result.tradeID = tradeID;
            }
        }
        else if (DjHelper.isNullOrEmpty(dispName) && !DjHelper.isNullOrEmpty(tradeID)){
            // dispName為空字串但有 tradeID 時，只傳遞 tradeID
            result.tradeID = tradeID;
        }
        else {
            result.symbolBaseInfo = new SimpleSymbolInfo(dispName, dispName, dispName);
            result.listID = listID;
        }

        return result;
    }

    private void notifyListener(SymbolQuery symbolQuery) {
        if (null != mFlashPageViewListener) {
            // 通知 Main 拿 Query 裡面的資訊
            mFlashPageViewListener.onMenuItemSelected(symbolQuery);
        }
    }

    /**
     * A null contract sends nothing; the exchange ID is always 0 and the listID follows the
     * search-state flag.
     */
    private void notifyFutureSelection(ContractDetail contract){
        if(contract != null){
            SymbolQuery selection = new SymbolQuery();
            selection.symbolBaseInfo = new com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo(
                    contract.getSymbolID(),
                    contract.getName(),
                    contract.getSpotType(),
                    contract.getSecondSpotType(),
                    contract.getState(),
                    0
            );

            selection.navNodeID = null;

            if(mIsSearchState) {
                selection.listID = "";
            } else {
                selection.listID = mCurrentNode.getSymbol();
            }

            notifyListener(selection);
        }
    }

    /**
     * Opens the given node just as a click on its row would; the group adapter exists from the
     * constructor on, so the check only guards against it being missing.
     */
    public void setGroupRowData(SymbolNode data){
        if (mListViewAdapter != null){
            openGroupNode(data);
        }
    }

    public void setOnGroupListClickListener(FlashCallback listener) {
        this.mFlashPageViewListener = listener;
    }

    public void setSymbolDataEntry(SymbolDataEntry entry){
        mSymbolDataEntry = entry;
    }

    /**
     * Setting this to false makes the next onScroll with rows and an entry recompute the active
     * range.
     */
    public void setIsInitActiveRange(boolean bVar){
        mIsInitActiveRange = bVar;
    }

    public void setIsSearchState(boolean isSearchState){
        this.mIsSearchState = isSearchState;
    }

    public void refreshList() {
        if (mListView != null){
            if ((mListView.getAdapter() != null)
                    && (mListView.getAdapter() instanceof FlashSymbolAdapter)){
                ((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * 還原先前保存在 tag 中的 Adapter
     *
     */
    public void restoreListAdapter() {
        // Puts back the adapter that showSearchResults saved in the untagged slot, then refreshes
        // the back bar for the current node.
        if (mListView.getTag() instanceof GroupListAdapter){
            mListView.setAdapter((GroupListAdapter) mListView.getTag());
        }else if (mListView.getTag() instanceof FlashSymbolAdapter){
            mListView.setAdapter((FlashSymbolAdapter) mListView.getTag());
        }
        updateLastLevel(false, mCurrentNode);
    }

    /**
     * 顯示或隱藏無資料提示
     *
     */
    public void setNoDataVisible(boolean visible) {
        if(mNoDataView == null)
            return;

        if(visible) {
            if(mNoDataView.getVisibility() != View.VISIBLE)
                mNoDataView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space in the layout.
            if(mNoDataView.getVisibility() == View.VISIBLE)
                mNoDataView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 切換成SearchListAdapter
     *
     */
    public void showSearchResults(final Map<String, SymbolDetail> result) {
        // The list being replaced is saved only when it is a group or symbol list, so a second
        // search keeps the saved non-search list instead of storing the earlier search results.
        if ((mListView.getAdapter() instanceof GroupListAdapter) ||
                (mListView.getAdapter() instanceof FlashSymbolAdapter)){
            mListView.setTag(mListView.getAdapter());
        }

        FlashSymbolListAdapter adapter = new FlashSymbolListAdapter(mContext);
        adapter.setSymbolID(mSymbolID);
        adapter.setTradeType(mTradeType);
        adapter.setItemMap(result);
        adapter.setSymbolIDs(SymbolUtils.keysOf(result));
        adapter.setOnClickSearchItemListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!(view.getTag() instanceof FlashSymbolListAdapter.ViewHolder))
                    return;

                FlashSymbolListAdapter.ViewHolder holder = (FlashSymbolListAdapter.ViewHolder)view.getTag();
                SymbolDetail item = holder.mSymbolSearchItem;

                switch (mTradeType) {
                    // The stock click stores the ID first so that selectSymbol's match check
                    // passes.
                    case Stock:
                    case EmgStock:
                        mSelectedSymbolID = item.symbolID;
                        selectSymbol(mSelectedSymbolID);
                        break;

                    case Future:
                        showFutureLastLevel(item);

                    // Option items are sent straight to the callback as a query converted from the
                    // search item.
                    case Option:
                        if (mFlashPageViewListener != null){
                            mFlashPageViewListener.onMenuItemSelected(SymbolUtils.toSymbolQuery(holder.mSymbolSearchItem));
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        mListView.setAdapter(adapter);

        // Search results never show the back bar.
        updateLastLevel(true, null);
    }

    /**
     * 列出 SymbolDataEntry 中的商品
     *
     */
    public void showSymbolEntries() {
        // The adapter reads the same SymbolDataEntry that scrolling prunes and ranges, so removals
        // there show up on the next redraw.
        FlashSymbolAdapter adapter = new FlashSymbolAdapter(mContext);
        adapter.setSymbolDataEntry(mSymbolDataEntry);
        adapter.setGivenSymbolID(mSymbolID);
        adapter.setOnClickSymbolItemListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!(view.getTag() instanceof FlashSymbolAdapter.ViewHolder))
                    return;

                FlashSymbolAdapter.ViewHolder holder = (FlashSymbolAdapter.ViewHolder)view.getTag();
                SymbolDetail item = holder.mSymbolSearchItem;
                // Recording the ID before the call is what lets selectSymbol go on past its match
                // check.
                mSelectedSymbolID = item.symbolID;
                selectSymbol(mSelectedSymbolID);
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * 列出期貨各月份商品
     *
     */
    public void showFutureRows(List<ContractDetail> contractDetails) {
        // Each contract row click turns the row's ContractDetail into a selection through
        // notifyFutureSelection.
        final FlashSymbolAdapter adapter = new FlashSymbolAdapter(mContext);
        adapter.setFutureDataList(contractDetails);
        adapter.setGivenSymbolID(mSymbolID);
        adapter.setOnClickFutureItemListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if(!(view.getTag() instanceof FlashSymbolAdapter.ViewHolder))
                    return;

                FlashSymbolAdapter.ViewHolder holder = (FlashSymbolAdapter.ViewHolder)view.getTag();
                ContractDetail contractDetail = holder.mFutureRowData;

                notifyFutureSelection(contractDetail);
            }
        });
        mListView.setAdapter(adapter);
    }

    private void initViews() {
        mNoDataView = (FrameLayout)mContentView.findViewById(ResourceIds.IdRes.id_fo_menu_no_data_view);
        mListView = (ListView) mContentView.findViewById(ResourceIds.IdRes.id_fo_menu_list_view);
        mListViewAdapter = new GroupListAdapter(mContext);
        mListViewAdapter.setOnClickGroupItemListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Rows whose tag is not a group holder are ignored.
                if(!(view.getTag() instanceof GroupListAdapter.GroupViewHolder))
                    return;

                GroupListAdapter.GroupViewHolder holder = (GroupListAdapter.GroupViewHolder)view.getTag();
                SymbolNode rowData = holder.mGroupData;

                //判斷有無折疊，open去判斷是否為最後一層，最後一層執行選取的功能，列出商品
                openGroupNode(rowData);
            }
        });
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mListViewAdapter);

        mLastLevelView = (FrameLayout) mContentView.findViewById(ResourceIds.IdRes.id_fo_menu_last_level_view_group);
        mLastLevelName = (ShadowTextView) mContentView.findViewById(ResourceIds.IdRes.id_fo_menu_last_level_name);

        // At this point the group adapter has no rows yet, so the parent is null and the bar is
        // left as the layout defines it.
        updateLastLevel(false,  mListViewAdapter.getFirstGroupParent());
    }

    /**
     * A node without children is a leaf: the entry is cleared and the callback loads its data;
     * otherwise the list shows its children.
     */
    private void openGroupNode(SymbolNode group){
        if(group != null) {

            if(group.getChildren().size() == 0) {

                if(mFlashPageViewListener != null) {
                    resetSymbolDataEntry();
                    mFlashPageViewListener.onDataLoaded(group);
                }

            } else {
                // to update listview
                mListViewAdapter.setGroupRowDataList(group.getChildren());
                mListViewAdapter.notifyDataSetChanged();
            }

            // An Option leaf stops here, so the current node and the callback's update stay on the
            // previous level.
            if ((mTradeType == ProductType.Option)
                    && (group.getChildren().size() == 0)){
                return;
            }

            mCurrentNode = group;

            if(mFlashPageViewListener != null){
                mFlashPageViewListener.onDataUpdated(group, false);
            }
        }
    }

    public void resetSymbolDataEntry(){
        // Needs setSymbolDataEntry to have been called before any leaf is opened.
        mSymbolDataEntry.clearAll();
    }

    /**
     * The bar is hidden for search results, for trade type None and for a root node; a null node
     * leaves the bar as it was.
     */
    public void updateLastLevel(boolean isSymbolSR, final SymbolNode data) {

        if((isSymbolSR) || mTradeType == ProductType.None) {
            mLastLevelView.setVisibility(View.GONE);
            return;

        } else {

            if (data != null) {

                if(data.getParent() == null) {
                    mLastLevelView.setVisibility(View.GONE);
                }
                else {
                    mLastLevelView.setVisibility(View.VISIBLE);
                    // The bar shows the current node's code, and a click moves back to the level
                    // that holds that node.
                    mLastLevelName.setText(data.getCode());
                    mLastLevelView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Lists the siblings of the node, switches back to the group list if
                            // another list is shown, and makes the parent the current node.
                            mListViewAdapter.setGroupRowDataList(data.getParent().getChildren());
                            mListViewAdapter.notifyDataSetChanged();
                            if (mListView.getAdapter() != mListViewAdapter){
                                mListView.setAdapter(mListViewAdapter);
                            }

                            if (mFlashPageViewListener != null){
                                mCurrentNode = data.getParent();
                                mFlashPageViewListener.onDataUpdated(data.getParent(), true);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Saves the search list under a keyed tag, separate from the untagged slot that
     * restoreListAdapter reads, so both saved adapters can exist at once.
     */
    private void showFutureLastLevel(final SymbolDetail item) {
        if ((mListView.getAdapter() instanceof FlashSymbolListAdapter)){
            mListView.setTag(ResourceIds.IdRes.id_flash_place_menu_list_view_adapter_for_future_search, mListView.getAdapter());
        }
        mLastLevelView.setVisibility(View.VISIBLE);
        mLastLevelName.setText(item.dispName);
        mLastLevelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicking the bar hides it and puts back the saved search results.
                mLastLevelView.setVisibility(View.GONE);
                if (mListView.getTag(ResourceIds.IdRes.id_flash_place_menu_list_view_adapter_for_future_search) instanceof FlashSymbolListAdapter){
                    mListView.setAdapter((FlashSymbolListAdapter)mListView.getTag(ResourceIds.IdRes.id_flash_place_menu_list_view_adapter_for_future_search));
                }
            }
        });
    }
}
