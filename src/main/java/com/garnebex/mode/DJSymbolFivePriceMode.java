/*
 * Shows bid/ask quote panels for one symbol: a size ratio bar, a five-level bid/ask queue, and one
 * of two bid/ask summary panels. When the symbol ID changes, the old symbol key and quote
 * reference are released, and the new symbol's detail is loaded. The UI config mapping for the
 * symbol's market type then picks which panels are active. Quote table updates for the matching
 * code feed the ratio bar and summary wrappers, then post this object so run() redraws them later.
 * Visibility changes register or unregister the quote service and retain or release the quote
 * reference. Data that arrives while the mode is inactive only sets a dirty flag, which onVisible
 * uses to replay the current table.
 */
package com.garnebex.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.SymbolRef;
import com.garnebex.djcore.data.model.GroupFinder;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.ViewConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.BsFlagResolver;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceList;
import com.garnebex.djcoreview.widget.fivepricekeyboard.BidAskPresenter;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.fiveprice.baqueue.DJBAQueueView;
import com.garnebex.djmodesymbol.fiveprice.basummary.DJBASummaryView;
import com.garnebex.djmodesymbol.fiveprice.basummary.SymbolTseBaSummary;
import com.garnebex.djmodesymbol.fiveprice.basummary.emg.DJEmgBASummaryView;
import com.garnebex.djmodesymbol.fiveprice.basummary.emg.EmgBidAskList;
import com.garnebex.djmodesymbol.fiveprice.rationbar.DJInOutSizeRationBarView;
import com.garnebex.djmodesymbol.quote.QuoteViewType;
import com.garnebex.djmodesymbol.quote.SummaryQuoteConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements FivePriceList.FivePriceItem so it can be registered as a callback on the
 * BidAskPresenter. update() then drives the queue redraw.
 */
public class DJSymbolFivePriceMode extends DalnoRoBase implements FivePriceList.FivePriceItem {
    private static final Logger logger = LoggerFactory.getLogger(DJSymbolFivePriceMode.class);

    /**
     * ui config for view/view mapping
     */
    protected UIConfig mUIConfig = null;
    /**
     * Tag of the current view mapping, which getModeName returns in preference to the base name.
     * It is reset to "" when the symbol has no market type.
     */
    private String mTagName = "";

    /**
     * Root of the inflated layout; it is also stored in mView so onCreateView inflates only once.
     */
    protected View mViewDock;

    /**
     * Title
     */
    protected UIFontTextView mTitle;

    /**
     * 委託量委託筆
     */
    protected DJInOutSizeRationBarView mInOutSizeRationBarView;

    /**
     * Set when quote data or a reload could not be shown; onVisible replays the service's current
     * table once and clears it. It starts true so the first visible pass loads data.
     */
    protected boolean mIsQuoteDataTableDirty = true;

    /**
     * 五檔委買委賣
     */
    protected DJBAQueueView mBAQueueView;

    /** 五檔委買委賣Wrapper */
    protected BidAskPresenter mBidAskWrapper;

    /** 委買委賣量總合/委買委賣檔量/委買委賣筆總合 */
    protected DJBASummaryView mBASummaryView;

    /**
     * bs type helper for quote table to trade bs type
     */
    protected BsFlagResolver mTradeBSTypeHelper = new BsFlagResolver();

    /**
     * current showed symbol id
     */
    protected String mSymbolID = "";

    /**
     * Obtained from SymbolSvc in onSymbolIDChange and handed back through releaseSymbolKey in
     * clearSymbol.
     */
    protected SymbolKey mSymbolKey = null;
    protected StockDetail mSymbolInfo = null;
    /**
     * Retained in onVisible and released in onInVisible, so the two calls stay paired while the
     * mode toggles.
     */
    protected SymbolRef mQuoteRef = null;
    /**
     * Last quote table received for the current symbol's code.
     */
    private QuoteTable mQuoteDataTable = null;
    /** TSE 委買委賣量總合/委買賣檔量/委買賣筆總合 */
    protected SymbolTseBaSummary mSymbolTSEBidAskWrapper;
    /** 興櫃 委買賣檔量/委買賣檔價/委賣賣檔價/委賣賣量 wrapper */
    protected EmgBidAskList mSymbolEmgBidAskWrapper;
    /** 興櫃 委買賣檔量/委買賣檔價/委賣賣檔價/委賣賣量 */
    protected DJEmgBASummaryView mEmgBASummaryView;

    /** current view mapping*/
    protected int[] mCurrentViews;

    public DJSymbolFivePriceMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJSymbolFivePriceMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    protected void onTerminate() {
        super.onTerminate();
    }

    /**
     * Releases the key and the quote reference, then nulls them so later onInVisible or onDestroy
     * calls do not release them again. Resetting mSymbolID to "" means the next non-empty ID is
     * never treated as a repeat.
     */
    protected void clearSymbol() {
        if (mSymbolKey != null) {
            mHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
            mSymbolKey = null;
        }
        mSymbolInfo = null;
        mSymbolID = "";
        if (mQuoteRef != null) {
            mQuoteRef.release();
            mQuoteRef = null;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // Inflation and wiring happen only on the first call; later calls return the cached view.
        if (mView == null) {
            mViewDock = inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_five_price_mode, parent, false);
            mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

            // rationBarView
            mInOutSizeRationBarView = (DJInOutSizeRationBarView) mViewDock.findViewById(SymbolResources.IdRes.id_symbol_page_five_price_mode_inoutsize_rationbar);

            // 五檔委買委賣
            mBAQueueView = (DJBAQueueView) mViewDock.findViewById(SymbolResources.IdRes.id_symbol_page_five_price_mode_baqueue_view);
            // A tap on a queue price starts an order only when symbol detail is loaded, the price
            // is not blank and TradeUtil accepts the symbol as tradeable.
            mBAQueueView.setOnBAItemClickListener(new DJBAQueueView.OnBAItemClickListener() {
                @Override
                public void onItemClick(String price, View view, String fieldID, OrderSide side) {
                    if (mSymbolInfo != null) {
                        if (!QuoteFormatUtil.isBlankValue(price) && TradeUtil.isTradeableSymbol(mSymbolInfo)) {
                            SymbolTradeHelper nh = new SymbolTradeHelper();
                            // The buy/sell type is resolved from the tapped field ID and side; the
                            // price is passed through as shown, with a fixed "1" argument.
                            nh.initOrder(mHost, mSymbolInfo.getCode(), mTradeBSTypeHelper.resolveBsType(fieldID, side), "1", price);
                        }
                    }
                }
            });

            // One presenter serves the queue view for every symbol; this callback registration is
            // undone in onDestroy.
            mBidAskWrapper = new BidAskPresenter();
            mBidAskWrapper.addCallback(this);
            mBAQueueView.setSymbolWrapper(mBidAskWrapper);

            // 委買委賣量總合/委買委賣檔量/委買委賣筆總合
            mBASummaryView = (DJBASummaryView) mViewDock.findViewById(SymbolResources.IdRes.id_symbol_page_five_price_mode_ba_summary_view);
            //興櫃 委買賣檔量/委買賣檔價/委賣賣檔價/委賣賣量
            mEmgBASummaryView = (DJEmgBASummaryView) mViewDock.findViewById(SymbolResources.IdRes.id_symbol_page_five_price_mode_emg_basummary_view);
            mView = mViewDock;
        }
        return mView;
    }

    private void updateViewConfig() {
        // A mapping is looked up only when hasMarketType() is true; otherwise no view ID is active, and
        // applyViewConfig then hides the whole mode because visibleCount stays 0.
        if (mSymbolInfo != null && mSymbolInfo.hasMarketType()) {
            // 取商品類型對應頁面配置
            ViewConfig.ViewMappingItem item = mUIConfig.getSymbolSummaryViewMapping(mSymbolInfo
                    .getMarketType()
                    .getTypeCode(), mSymbolInfo.getMarket().getID(), mSymbolInfo.getSubSymbolType());
            // These IDs become the list every isViewActive check consults, so they gate which
            // panels receive quote updates and redraws.
            mCurrentViews = item.views;
            setModeName(item.tag);
            mTagName = item.tag;
        } else {
            mCurrentViews = new int[]{};
            mTagName = "";
        }

        // Wrappers are attached before the views are shown so the summary panels already have a
        // data source when made visible.
        attachBidAskWrappers(mCurrentViews);
        applyViewConfig(mCurrentViews, mSymbolInfo);
    }

    /**
     * Wrappers are created lazily and reused across symbols. The Emg wrapper needs a GroupFinder;
     * if none is available it stays null, and creation is retried on the next config update.
     */
    private void attachBidAskWrappers(int[] views) {
        for (int viewID : views) {
            switch (viewID) {
                case QuoteViewType.TSEBASummary:
                    if (mSymbolTSEBidAskWrapper == null) {
                        mSymbolTSEBidAskWrapper = new SymbolTseBaSummary();
                    }
                    if (!mBASummaryView.hasWrapper())
                        mBASummaryView.setSymbolTSEBidAskWrapper(mSymbolTSEBidAskWrapper);
                    break;
                case QuoteViewType.EmgBASummary:
                    if (mSymbolEmgBidAskWrapper == null) {
                        GroupFinder group = mHost.SymbolSvc().getGroupFinder();
                        if (group != null)
                            mSymbolEmgBidAskWrapper = new EmgBidAskList(group);
                    }
                    if (mSymbolEmgBidAskWrapper != null && !mEmgBASummaryView.hasData())
                        mEmgBASummaryView.setData(mSymbolEmgBidAskWrapper);
                    break;
            }
        }
    }

    /**
     * Hides every known panel first, then shows only the listed ones. Without the hide pass,
     * panels from the previous symbol's mapping would stay visible.
     */
    private void applyViewConfig(int[] viewIDList, StockDetail symbolInfo) {
        setAllViewsVisible(false);
        setViewsVisible(viewIDList, true);
        dispatchViewData(viewIDList, symbolInfo);
    }

    private void setAllViewsVisible(boolean visible) {
        setViewsVisible(QuoteViewType.ALL_VIEW_ID, visible);
    }

    /**
     * Only the show pass counts panels and sets the mode's own visibility; the hide pass leaves it
     * alone. For example, the list {InOutSizeRationBar, BAQuote} gives a count of 2 and the mode
     * becomes VISIBLE, while an empty list gives 0 and GONE. IDs without a case here are ignored
     * and not counted.
     */
    private void setViewsVisible(int[] viewIDList, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        int visibleCount = 0;
        for (int viewID : viewIDList) {
            switch (viewID) {
                case QuoteViewType.InOutSizeRationBar:
                    mInOutSizeRationBarView.setVisibility(visibility);
                    if (visible) visibleCount += 1;
                    break;
                case QuoteViewType.BAQuote:
                    mBAQueueView.setVisibility(visibility);
                    if (visible) visibleCount += 1;
                    break;
                case QuoteViewType.TSEBASummary:
                    mBASummaryView.setVisibility(visibility);
                    if (visible) visibleCount += 1;
                    break;
                case QuoteViewType.EmgBASummary:
                    mEmgBASummaryView.setVisibility(visibility);
                    if (visible) visibleCount += 1;
                    break;
            }
        }

        if (visible){
            if(visibleCount > 0){
                setVisibility(View.VISIBLE);
            }else{
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the ratio bar and queue receive data here. The summary panels get theirs later through
     * their wrappers when quote tables arrive.
     */
    private void dispatchViewData(int[] viewIDList, StockDetail symbolInfo) {
        for (int viewID : viewIDList) {
            switch (viewID) {
                case QuoteViewType.InOutSizeRationBar:
                    refreshRationBar();
                    break;
                case QuoteViewType.BAQuote:
                    refreshBAQueue(symbolInfo);
                    break;
            }
        }
    }

    private void refreshRationBar() {
        mInOutSizeRationBarView.refreshRatioBar();
    }

    /**
     * The presenter receives the symbol first, so the item count passed to the queue view reflects
     * that symbol.
     */
    private void refreshBAQueue(StockDetail symbolInfo) {
        mBidAskWrapper.setSymbolInfo(symbolInfo);
        mBAQueueView.setTotalCount(mBidAskWrapper.getItemCount());
        mBAQueueView.refresh();
        mBAQueueView.setRefreshProgressVisible(false);
    }

    /**
     * Starts spinners for data-backed panels. The matching refresh methods turn them off once data
     * is drawn.
     */
    private void showLoadingIndicators(int[] viewIDList) {
        for (int viewID : viewIDList) {
            switch (viewID) {
                case QuoteViewType.BAQuote:
                    mBAQueueView.setRefreshProgressVisible(true);
                    break;
                case QuoteViewType.TSEBASummary:
                    mBASummaryView.setRefreshing(true);
                    break;
                case QuoteViewType.EmgBASummary:
                    mEmgBASummaryView.showRefreshProgress(true);
                    break;
            }
        }
    }

    /**
     * Resets the presenter and both summary wrappers, then clears each view. This ensures that
     * values from the previous symbol are not shown during a reload.
     */
    private void releaseResources() {
        mBidAskWrapper.refresh();
        if (mSymbolEmgBidAskWrapper != null)
            mSymbolEmgBidAskWrapper.clearAll();
        if (mSymbolTSEBidAskWrapper != null)
            mSymbolTSEBidAskWrapper.clear();

        releaseRationBar();
        releaseBAQueue();
        releaseBASummary();
        releaseEmgBASummary();
    }

    private void releaseRationBar() {
        if (mInOutSizeRationBarView != null)
            mInOutSizeRationBarView.clearQuoteData();
    }

    private void releaseBAQueue() {
        if (mBAQueueView != null)
            mBAQueueView.clearData();
    }

    private void releaseBASummary() {
        if (mBASummaryView != null)
            mBASummaryView.refresh();
    }

    private void releaseEmgBASummary() {
        if (mEmgBASummaryView != null)
            mEmgBASummaryView.refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBidAskWrapper != null) {
            mBidAskWrapper.removeCallback(this);
        }

        // Releases the symbol key and quote reference after the presenter callback is removed.
        clearSymbol();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Registration comes first so quote updates can arrive while the replay below runs.
        registerQuoteService();
        if (mSymbolKey != null && mSymbolInfo != null) {

            // Detail loaded without a market type matched no view mapping, so it is reloaded on
            // each visible pass until a type appears.
            if (!mSymbolInfo.hasMarketType())
                reloadSymbol();
            QuoteService quoteService = mHost.QuoteSvc();
            if (mBidAskWrapper != null) {
                mBidAskWrapper.attachQuoteService(quoteService);
            }

            if (mIsQuoteDataTableDirty) {
                // Replays the service's current table through the normal path; a missing quote
                // service passes null to onQuoteData.
                onQuoteData(quoteService == null ? null : quoteService.getQuoteTable(mSymbolInfo.getCode()));
                mIsQuoteDataTableDirty = false;
            }

            if (mQuoteRef != null) {
                mQuoteRef.retain();
            }
        }
    }

    /**
     * Mirrors onVisible: it releases the quote reference, detaches the presenter from the quote
     * service and unregisters, in that order.
     */
    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (mQuoteRef != null) {
            mQuoteRef.release();
        }
        if (mBidAskWrapper != null) {
            mBidAskWrapper.detachQuoteService(mHost == null ? null : mHost.QuoteSvc());
        }
        unregisterQuoteService();
    }

    /**
     * Returns false before any config is applied, when mCurrentViews is still null.
     */
    private boolean isViewActive(int viewID) {
        if (mCurrentViews != null) {
            for (int active : mCurrentViews) {
                if (active == viewID) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateRationBarQuote(QuoteTable quoteTable) {
        if (isViewActive(1)) {
            mInOutSizeRationBarView.setQuoteDataTable(quoteTable);
        }
    }

    private void refreshRationBarIfActive() {
        if (isViewActive(1)) {
            mInOutSizeRationBarView.refreshRatioBar();
        }
    }

    /**
     * When the queue panel is not active, the dirty flag is set so the next onVisible replays the
     * table.
     */
    private void refreshBAQueueIfActive() {
        if (isViewActive(2)) {
            mBAQueueView.refresh();
            mBAQueueView.setRefreshProgressVisible(false);
        } else {
            mIsQuoteDataTableDirty = true;
        }
    }

    /**
     * Feeds the summary wrapper only when it is mapped and has been created; the redraw happens
     * later in run().
     */
    private void updateTSEQuote(QuoteTable quoteTable) {
        if (isViewActive(3)) {
            if (mSymbolTSEBidAskWrapper != null)
                mSymbolTSEBidAskWrapper.update(quoteTable);
        }
    }

    private void refreshBASummaryIfActive() {
        if (isViewActive(3)) {
            if (mBASummaryView != null) {
                mBASummaryView.redraw();
                mBASummaryView.setRefreshing(false);
            }
        }
    }

    /**
     * The Emg wrapper may be null when no GroupFinder was available, so it is checked before use.
     */
    private void updateEmgQuote(QuoteTable quoteTable) {
        if (isViewActive(4)) {
            if (mSymbolEmgBidAskWrapper != null)
                mSymbolEmgBidAskWrapper.update(quoteTable);
        }
    }

    private void refreshEmgBASummaryIfActive() {
        if (isViewActive(4)) {
            if (mEmgBASummaryView != null) {
                mEmgBASummaryView.notifyDataChanged();
                mEmgBASummaryView.showRefreshProgress(false);
            }
        }
    }

    @Override
    protected void onSymbolIDChange(String symbolID, String listID, String source) {
        super.onSymbolIDChange(symbolID, listID, source);
        logger.debug("onSymbolIDChange {} {}", symbolID, listID);
        // The same symbol ID is ignored, so repeated notifications do not release and reload the
        // symbol.
        if (mSymbolID.equals(symbolID)) {
            return;
        }

        // clear
        clearSymbol();

        mSymbolID = symbolID;
        mSymbolKey = mHost.SymbolSvc().getSymbolKey(mSymbolID);
        // With no key the method stops with mSymbolID already set, so a later notification with
        // the same ID returns early above.
        if (mSymbolKey == null) {
            return;
        }

        // symbol detail
        mSymbolKey.load();
        mSymbolInfo = mSymbolKey.getSymbolInfo();
        reloadSymbol();

        if (mQuoteRef != null) {
            mQuoteRef.release();
        }
        // A fresh quote reference is made per symbol; it is retained only once onVisible runs.
        mQuoteRef = new SymbolRef(mHost.QuoteSvc(), mSymbolID);

        // When the mode is already active, onVisible registers the service, replays quotes and
        // retains the new reference.
        if (isModeActive()) {
            onVisible();
        }
    }

    /**
     * mSymbolKey must be non-null, since it is dereferenced without a check; every caller here
     * checks this beforehand.
     */
    public void reloadSymbol() {
        releaseResources();

        mSymbolKey.load();
        mSymbolInfo = mSymbolKey.getSymbolInfo();

        if (mBidAskWrapper != null) {
            mBidAskWrapper.setSymbolInfo(mSymbolInfo);
        }

        updateViewConfig();
        // Marks the table dirty so the next onVisible pushes quotes into the newly configured
        // panels.
        mIsQuoteDataTableDirty = true;

        // Spinners show only when the symbol has no market type or the quote service has no table
        // yet for its code.
        boolean isQuoteAvailable = mSymbolInfo != null &&
                mSymbolInfo.hasMarketType() && mHost.QuoteSvc().getQuoteTable(mSymbolInfo.getCode()) != null;

        if (!isQuoteAvailable) {
            showLoadingIndicators(mCurrentViews);
        }
    }

    /**
     * Wrapper updates run immediately; view redraws are posted through run(). When the mode is
     * inactive, nothing updates and only the dirty flag is set.
     */
    public void onQuoteData(QuoteTable quoteTable) {
        if (!isModeActive()) {
            mIsQuoteDataTableDirty = true;
            return;
        }
        updateTSEQuote(quoteTable);
        updateEmgQuote(quoteTable);
        post(this);
    }

    @Override
    public String getModeName() {
        if (mTagName != null && !mTagName.isEmpty())
            return mTagName;
        return super.getModeName();
    }

    /**
     * Updates for other codes are ignored. The ratio bar receives the table before onQuoteData
     * posts run(), which then redraws it.
     */
    @Override
    public void onQuoteTableUpdate(String code, QuoteTable quoteTable) {
        if (mSymbolKey != null && mSymbolKey.matches(code)) {
            mQuoteDataTable = quoteTable;
            handleQuoteTable(mQuoteDataTable);
            updateRationBarQuote(mQuoteDataTable);
            onQuoteData(mQuoteDataTable);
        }
    }

    // region implements FivePriceItem
    @Override
    public void update() {
        refreshBAQueueIfActive();
    }
    // endregion

    @Override
    public int[] getCalculateFieldID() {
        return SummaryQuoteConfig.summaryQuoteFIDList;
    }

    // region implements Runnable
    @Override
    public void run() {
        refreshRationBarIfActive();
        refreshSummaries();
    }

    public void refreshSummaries(){
        refreshBASummaryIfActive();
        refreshEmgBASummaryIfActive();
    }
    // endregion

    // region DataEvent
    @Override
    public void onDataEvent(DataEvent event) {
        if (!isModeActive()) return;
        if (mSymbolKey == null) return;

        switch (event.mKind) {
            case SymbolInfo:
                // first holds a comma-separated list of symbol IDs
                if (event.mTypeObj != null &&
                        event.mTypeObj instanceof Pair2 &&
                        !DjHelper.isNullOrEmpty(mSymbolID)) {
                    // For example, first = "AAA,BBB" with mSymbolID "BBB" triggers one reload; the
                    // loop breaks so duplicates do not reload twice.
                    String[] symbols = ((String) ((Pair2) event.mTypeObj).first).split(",");
                    for (String symbol : symbols) {
                        if (mSymbolID.equals(symbol)) {
                            reloadSymbol();
                            break;
                        }
                    }
                }
                break;
        }
    }
    // endregion

    private void handleQuoteTable(QuoteTable quoteTable) {
    }
}
