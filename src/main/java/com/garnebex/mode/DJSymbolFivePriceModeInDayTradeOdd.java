/*
 * Shows an odd-lot bid/ask panel for one symbol: an inside/outside volume ratio bar and a bid/ask
 * price queue, both built once in onCreateView. A symbol change releases the previous symbol,
 * loads the new symbol's detail and runs reloadSymbol, which clears the widgets and applies the
 * view mapping from the UI config. Becoming visible registers for quotes, attaches the quote
 * service to the bid/ask presenter and retains the quote reference; becoming invisible undoes each
 * of these steps. Quote table updates for the held symbol feed the ratio bar and reach the widgets
 * through a posted run(). mIsQuoteDataTableDirty records updates that arrived while the mode was
 * inactive, so onVisible can replay them.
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
import com.garnebex.djcoreview.widget.fivepricekeyboard.BidAskPresenter;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceList;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.fiveprice.baqueue.DJBAQueueView;
import com.garnebex.djmodesymbol.fiveprice.rationbar.DJInOutSizeRationBarView;
import com.garnebex.djmodesymbol.quote.QuoteViewType;
import com.garnebex.djmodesymbol.quote.SummaryQuoteConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 五本價盤口
 */
public class DJSymbolFivePriceModeInDayTradeOdd extends DalnoRoBase implements FivePriceList.FivePriceItem {
    private static final Logger logger = LoggerFactory.getLogger(DJSymbolFivePriceModeInDayTradeOdd.class);

    protected View mViewDock;
    /**
     * View ids chosen by the UI config mapping for the current symbol; an empty array hides the
     * whole mode.
     */
    protected int[] mCurrentViews;
    protected UIConfig mUIConfig = null;

    protected DJInOutSizeRationBarView mInOutSizeRationBarView;
    protected DJBAQueueView mBAQueueView;
    protected BidAskPresenter mBidAskWrapper;
    /**
     * Starts true so the first onVisible after a symbol loads pushes the cached quote table. It is
     * set again whenever a table arrives while inactive or the queue is hidden.
     */
    protected boolean mIsQuoteDataTableDirty = true;
    protected BsFlagResolver mTradeBSTypeHelper = new BsFlagResolver();
    protected UIFontTextView mTitle;

    protected String mSymbolID = "";
    protected SymbolKey mSymbolKey = null;
    protected StockDetail mSymbolInfo = null;
    protected SymbolRef mQuoteRef = null;
    private String mTagName = "";
    private QuoteTable mQuoteDataTable = null;

    public DJSymbolFivePriceModeInDayTradeOdd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJSymbolFivePriceModeInDayTradeOdd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
     * Releases the symbol key and unsubscribes quotes only when a key is held, but always clears
     * the detail and the id. Clearing the id to "" keeps the same-id guard in onSymbolIDChange
     * from skipping a later reload of that same symbol.
     */
    protected void releaseSymbol() {
        if (mSymbolKey != null) {
            mHost.SymbolSvc().release(mSymbolKey);
            mSymbolKey = null;
            mHost.QuoteSvc().unsubscribe(mSymbolID);
        }
        mSymbolInfo = null;
        mSymbolID = "";
        if (mQuoteRef != null) {
            mQuoteRef.release();
            mQuoteRef = null;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflates and wires the widgets only on the first call; later calls return the cached
        // view.
        if (mView == null) {
            mViewDock = inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_five_price_mode_odd, container, false);
            mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            mInOutSizeRationBarView = mViewDock.findViewById(SymbolResources.IdRes.id_symbol_page_five_price_mode_inoutsize_rationbar);
            mInOutSizeRationBarView.setTradeOddMode(true);
            mBAQueueView = mViewDock.findViewById(SymbolResources.IdRes.id_symbol_page_five_price_mode_baqueue_view);
            mBAQueueView.setOnBAItemClickListener(new DJBAQueueView.OnBAItemClickListener() {
                @Override
                public void onItemClick(String price, View view, String fieldID, OrderSide orderSide) {
                    // Clicks are ignored when no detail is loaded, the price cell is blank or the
                    // symbol is not tradeable.
                    if (mSymbolInfo == null || QuoteFormatUtil.isBlankValue(price) || !TradeUtil.isTradeableSymbol(mSymbolInfo)) {
                        return;
                    }
                    // The buy/sell type comes from both the clicked field id and the side, so the
                    // same side can resolve differently depending on which field was clicked.
                    new SymbolTradeHelper(true).initOrder(mHost, mSymbolInfo.getCode(), mTradeBSTypeHelper.resolveBsType(fieldID,orderSide), "1", price);
                }
            });
            mBidAskWrapper = new BidAskPresenter();
            mBidAskWrapper.enableOddMode();
            // Registering this mode as a presenter callback routes presenter updates to update().
            // onDestroy removes it again.
            mBidAskWrapper.addCallback(this);
            mBAQueueView.setSymbolWrapper(mBidAskWrapper);
            mView = mViewDock;
        }
        return mView;
    }

    private void applyViewConfig() {
        if ((mSymbolInfo != null) && mSymbolInfo.hasMarketType()) {
            // The mapping is looked up by market type value, market id and sub-symbol type; its
            // tag also becomes the mode name.
            ViewConfig.ViewMappingItem foundResult = mUIConfig.getSymbolSummaryViewMapping(mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getMarket().getID(), mSymbolInfo.getSubSymbolType());
            mCurrentViews = foundResult.views;
            setModeName(foundResult.tag);
            mTagName = foundResult.tag;
        } else {
            mCurrentViews = new int[0];
            mTagName = "";
        }
        applyViewIds(mCurrentViews);
        updateViews(mCurrentViews, mSymbolInfo);
    }

    private void applyViewIds(int[] mCurrentViews) {
        for (int viewId : mCurrentViews) {
        }
    }

    private void updateViews(int[] mCurrentViews, StockDetail mSymbolInfo) {
        // Hiding every known view first ensures a view left out of the new mapping does not stay
        // visible from the previous symbol.
        setAllViewsVisible(false);
        setViewsVisible(mCurrentViews, true);
        refreshViewData(mCurrentViews, mSymbolInfo);
    }

    private void setAllViewsVisible(boolean isVisible) {
        setViewsVisible(QuoteViewType.ALL_VIEW_ID, isVisible);
    }

    /**
     * nCount counts only the ids this switch recognises. For example, views {InOutSizeRationBar}
     * give a count of 1 and the mode becomes VISIBLE, while an empty array gives 0 and the mode
     * becomes GONE.
     */
    private void setViewsVisible(int[] viewsID, boolean isVisible) {
        int nFlag = isVisible ? View.VISIBLE : View.GONE;
        int nCount = 0;

        for (int selectViewID : viewsID) {
            switch (selectViewID) {
                case QuoteViewType.InOutSizeRationBar:
                    mInOutSizeRationBarView.setVisibility(nFlag);
                    nCount += 1;
                    break;
                case QuoteViewType.BAQuote:
                    mBAQueueView.setVisibility(nFlag);
                    nCount += 1;
                    break;
            }
        }

        // The mode's own visibility is decided only when showing. Hiding calls leave it untouched,
        // so setAllViewsVisible(false) does not hide the mode.
        if (isVisible) {
            if (nCount > 0) {
                setVisibility(View.VISIBLE);
            } else  {
                setVisibility(View.GONE);
            }
        }
    }

    private void refreshViewData(int[] viewsID, StockDetail symbolInfo) {
        for (int selectViewID : viewsID) {
            switch (selectViewID) {
                case QuoteViewType.InOutSizeRationBar:
                    refreshInOutSizeBar();
                    break;
                case QuoteViewType.BAQuote:
                    refreshBidAskQueue(symbolInfo);
                    break;
            }
        }
    }

    private void refreshInOutSizeBar() {
        mInOutSizeRationBarView.refreshRatioBar();
    }

    /**
     * The presenter gets the new detail before its item count is read, so the queue is sized for
     * the current symbol. The progress indicator is then hidden.
     */
    private void refreshBidAskQueue(StockDetail symbolInfo) {
        mBidAskWrapper.setSymbolInfo(symbolInfo);
        mBAQueueView.setTotalCount(mBidAskWrapper.getItemCount());
        mBAQueueView.refresh();
        mBAQueueView.setRefreshProgressVisible(false);
    }

    /**
     * Shows the queue's loading indicator, but only when the queue is among the mapped views.
     */
    private void applyQueueState(int[] mCurrentViews) {
        for (int viewID : mCurrentViews) {
            switch (viewID) {
                case QuoteViewType.BAQuote:
                    mBAQueueView.setRefreshProgressVisible(true);
                    break;
            }
        }
    }

    /**
     * Called at the start of reloadSymbol. It clears the presenter and both widgets so data from
     * the previous symbol is not shown while the new one loads.
     */
    private void resetViews() {
        mBidAskWrapper.refresh();

        resetInOutSizeBar();
        resetBAQueue();
        clearQuoteCache();
        clearOrderState();
    }

    private void resetInOutSizeBar() {
        if (mInOutSizeRationBarView != null) {
            mInOutSizeRationBarView.clearQuoteData();
        }
    }

    private void resetBAQueue() {
        if (mBAQueueView != null) {
            mBAQueueView.clearData();
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before the symbol is released, so the presenter stops calling
        // update() on a destroyed mode.
        super.onDestroy();
        if (mBidAskWrapper != null) {
            mBidAskWrapper.removeCallback(this);
        }
        releaseSymbol();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        registerQuoteService();
        // Quote registration happens even with no symbol, but everything after this line needs a
        // loaded key and detail.
        if (mSymbolKey==null || mSymbolInfo==null) return;

        // A detail without a market type could not be mapped earlier, so loading is retried each
        // time the mode becomes visible.
        if (!mSymbolInfo.hasMarketType()) {
            reloadSymbol();
        }

        QuoteService quoteService = mHost.QuoteSvc();
        if (mBidAskWrapper != null) {
            mBidAskWrapper.attachQuoteService(quoteService);
        }

        // Replays the quote table that arrived, or was missed, while the mode was inactive, then
        // clears the flag.
        if (mIsQuoteDataTableDirty) {
            onQuoteData(
                    quoteService == null? null : quoteService.getQuoteTable(mSymbolInfo.getCode())
            );
            mIsQuoteDataTableDirty = false;
        }
        if (mQuoteRef != null) {
            // Paired with the release in onInVisible, so each visible period holds one retain on
            // the quote reference.
            mQuoteRef.retain();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (mQuoteRef != null) {
            mQuoteRef.release();
        }
        if (mBidAskWrapper != null) {
            mBidAskWrapper.detachQuoteService( mHost==null? null: mHost.QuoteSvc());
        }
        unregisterQuoteService();
    }

    /**
     * Returns false when no view config has been applied yet.
     */
    private boolean hasViewId(int viewId) {
        if (mCurrentViews == null) {
            return false;
        }
        for (int currentViewId : mCurrentViews) {
            if (currentViewId == viewId) {
                return true;
            }
        }
        return false;
    }

    private void onQuoteTableChanged(QuoteTable dataTable) {
    }

    private void onQuoteTableShown(QuoteTable dataTable) {
    }

    private void onQuoteTableRefreshed(QuoteTable dataTable) {
    }

    private void updateInOutSizeBar(QuoteTable dataTable) {
        // Hands the table to the ratio bar only while view id 1 is among the current views.
        if (hasViewId(1)) {
            mInOutSizeRationBarView.setQuoteDataTable(dataTable);
        }
    }

    private void refreshInOutSizeIfShown() {
        if (hasViewId(1)) {
            mInOutSizeRationBarView.refreshRatioBar();
        }
    }

    private void refreshQueueIfShown() {
        if (hasViewId(2)) {
            mBAQueueView.refresh();
            mBAQueueView.setRefreshProgressVisible(false);
        } else {
            // With view id 2 not shown, the data is marked dirty so the next onVisible replays it.
            mIsQuoteDataTableDirty = true;
        }
    }

    private void clearQuoteCache() {
    }

    private void clearOrderState() {
    }

    @Override
    protected void onSymbolIDChange(String symbolid, String listID, String source) {
        super.onSymbolIDChange(symbolid, listID, source);
        logger.debug("onSymbolIDChange {} {}", symbolid, listID);
        // A repeated id does nothing. After a failed key lookup mSymbolID still holds the new id,
        // so a retry with the same id also stops here.
        if (mSymbolID.equals(symbolid) ) return;
        releaseSymbol();
        mSymbolID = symbolid;
        mSymbolKey = mHost.SymbolSvc().getSymbolKey(mSymbolID);
        if (mSymbolKey == null) return;
        mSymbolKey.load();
        mSymbolInfo = mSymbolKey.getStockDetail();

        reloadSymbol();
        if (mQuoteRef != null) {
            mQuoteRef.release();
        }
        // A fresh quote reference is created for the new id; onVisible retains it when the mode is
        // active, which happens immediately below.
        mQuoteRef = new SymbolRef(mHost.QuoteSvc(), mSymbolID);
        if (isModeActive()) {
            onVisible();
        }
    }

    public void reloadSymbol() {
        // The key is loaded again here because reloadSymbol is also reached from onVisible and
        // onDataEvent, not only from a symbol change.
        resetViews();
        mSymbolKey.load();
        mSymbolInfo = mSymbolKey.getStockDetail();
        if (mBidAskWrapper != null) {
            mBidAskWrapper.setSymbolInfo(mSymbolInfo);
        }
        applyViewConfig();

        mIsQuoteDataTableDirty = true;

        boolean bLoadReference = true;
        // The loading indicator is needed when there is no market type or when the quote service
        // has no table cached for the code yet.
        if (mSymbolInfo != null && mSymbolInfo.hasMarketType()) {
            QuoteTable quoteTable = mHost.QuoteSvc().getQuoteTable(mSymbolInfo.getCode());
            bLoadReference = (quoteTable == null);
        }

        if (bLoadReference) {
            // This runs after applyViewConfig, which hid the indicator through refreshBidAskQueue,
            // so it re-shows the indicator until quote data arrives.
            applyQueueState(mCurrentViews);
        }
    }

    public void onQuoteData(QuoteTable dataTable) {
        // While inactive, the table is not drawn; the dirty flag makes onVisible fetch it again
        // from the quote service.
        if (!isModeActive()) {
            mIsQuoteDataTableDirty = true;
            return;
        }
        onQuoteTableShown(dataTable);
        onQuoteTableRefreshed(dataTable);
        // Queues run() on this view's message queue, so widget refreshes happen there instead of
        // on the caller's thread.
        this.post(this);
    }

    public void refreshAllViews() {
        refreshSymbolData();
        refreshQuoteData();
    }

    private void refreshSymbolData() {
    }

    private void refreshQuoteData() {
    }

    @Override
    public void update() {
        // Invoked through the presenter callback registered in onCreateView. It refreshes the
        // queue when it is shown, otherwise marks the data dirty.
        refreshQueueIfShown();
    }

    @Override
    public int[] getCalculateFieldID() {
        return SummaryQuoteConfig.summaryQuoteFIDList;
    }

    @Override
    public void onQuoteTableUpdate(String token, QuoteTable dataTable) {
        // Tables for other symbols are ignored. The matching table is stored, given to the ratio
        // bar, then drawn via onQuoteData.
        if ((mSymbolKey != null) && mSymbolKey.matchesSymbol(token)) {
            mQuoteDataTable = dataTable;
            onQuoteTableChanged(mQuoteDataTable);
            updateInOutSizeBar(mQuoteDataTable);
            onQuoteData(mQuoteDataTable);
        }
    }

    @Override
    public void run() {
        // Runs after the post in onQuoteData and redraws the ratio bar only when it is mapped.
        refreshInOutSizeIfShown();
        refreshAllViews();
    }

    @Override
    public void onDataEvent(DataEvent event) {
        if (!isModeActive()) return;
        if (mSymbolKey == null) return;

        switch (event.mKind) {
            case SymbolInfo:
                // The event's first value is a comma-separated id list. For example, "A,B,C" with
                // mSymbolID "B" reloads once, and the inner break also stops a list like "B,B"
                // from reloading twice.
                if (event.mTypeObj != null && event.mTypeObj instanceof Pair2) {
                    if (DjHelper.isNullOrEmpty(mSymbolID)) break;
                    String symbolids = (String) ((Pair2) event.mTypeObj).first;
                    for (String symbolid : symbolids.split(",")) {
                        if (mSymbolID.equals(symbolid)) {
                            reloadSymbol();
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public String getModeName() {
        // The tag from the view mapping takes precedence; the base name is used when the tag is
        // null or empty.
        return (mTagName == null || mTagName.isEmpty())? super.getModeName(): mTagName;
    }

}
