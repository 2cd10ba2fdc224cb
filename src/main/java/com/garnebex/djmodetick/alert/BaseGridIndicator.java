/*
 * Builds and feeds a panel of quote and bid/ask views for one symbol. Nothing is created until
 * release(): if the symbol has a market type, it makes a BidAskPresenter with this object as its
 * callback, inflates the layout, then asks the UI config which view type codes to show and sets
 * their visibility and first data. Later data arrives through onQuoteUpdate, onQuoteTableUpdate
 * and update(), and mCurrentViews decides which views refresh. Becoming visible or hidden attaches
 * or detaches the presenter from the host's quote service. setEmgQuoteMode must be called before
 * release(), because bindViews and loadViewTypes read the flag.
 */
package com.garnebex.djmodetick.alert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.GroupFinder;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.symbolquote.SymbolQuoteData;
import com.garnebex.djcoreview.symbolquote.SymbolQuoteView;
import com.garnebex.djcoreview.widget.fivepricekeyboard.BidAskPresenter;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceList.FivePriceItem;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.BsFlagResolver;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetick.QuoteViewIds;
import com.garnebex.djmodetick.TickResourceIds.ColorKeys;
import com.garnebex.djmodetick.TickResourceIds.IdKeys;
import com.garnebex.djmodetick.TickResourceIds.LayoutIds;
import com.garnebex.djmodetick.TickResourceIds.StringKeys;
import com.garnebex.djmodetick.view.baqueue.BAQueueView;
import com.garnebex.djmodetick.view.basummary.BASummaryView;
import com.garnebex.djmodetick.view.basummary.emg.EmgBASummaryView;
import com.garnebex.djmodetick.view.rationbar.InOutSizeRationBarView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View type codes used in the switches: 0 is the symbol quote view, 1 the in/out size ratio bar, 2
 * the bid/ask queue, 3 the bid/ask summary with its dock, and 4 the emg bid/ask summary.
 */
public class BaseGridIndicator extends SymbolModeBase implements FivePriceItem {
    protected final static int ID_SYMBOL_QUOTE_VIEW_EX = IdKeys.id_symobl_symbolquoteview_ex;
    protected final static int ID_SYMBOL_OUTSIZE_RATIONBAR = IdKeys.id_symbol_inoutsize_rationbar;
    protected final static int ID_SYMBOL_BAQUEUE_VIEW = IdKeys.id_symbol_baqueue_view;
    protected final static int ID_SYMBOL_BA_SUMMARY_VIEW_DOCK = IdKeys.id_symbol_ba_summary_view_dock;
    protected final static int ID_SYMBOL_BA_SUMMARY_VIEW = IdKeys.id_symbol_ba_summary_view;
    protected final static int ID_SYMBOL_EMG_BA_SUMMARY_VIEW = IdKeys.id_symbol_emg_basummary_view;
    private final static Logger logger = LoggerFactory.getLogger(BaseGridIndicator.class);
    /**
     * Passed to setNumColumn, so the symbol quote view lays out its fields two per row.
     */
    private final static int   SYMBOL_QUOTE_COLUME = 2;
    /**
     * Read once when the class loads, from the shared object store. It is used only to get the
     * symbol quote field list; every other config lookup goes through the mUiConfig given to the
     * constructor.
     */
    private final static  UIConfig XUI_CONFIG = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
    protected ViewGroup           mBASummaryViewDock;
    protected BASummaryView       mBASummaryView;
    protected BsFlagResolver mTradeBSTypeHelper = new BsFlagResolver();
    protected EmgBASummaryView    mEmgBASummaryView;
    protected EmgBidAskList       mSymbolEmgBidAskWrapper;
    protected BidAskSummaryUpdater mSymbolTSEBidAskWrapper;
    /**
     * Starts true so that the first time the panel becomes visible, it pulls the quote table even
     * if no update has arrived yet.
     */
    protected boolean             mIsQuoteDataTableDirty = true;
    protected ViewGroup           mViewDock;
    protected SymbolQuoteView mSymbolQuoteViewEx;
    protected InOutSizeRationBarView mInOutSizeRationBarView;
    protected BAQueueView         mBAQueueView;
    /**
     * Holds the view type codes chosen by loadViewTypes. It is null until then, and
     * containsViewType returns false while it is null, so no refresh helper touches a view before
     * setup.
     */
    protected int[]               mCurrentViews;
    protected BidAskPresenter mSymbolQuoteSummaryWrapper;
    private boolean               mShowTitle=false;
    private boolean               mShowSymbolQuoteView;
    private boolean               mIsEmgQuoteMode = false;
    private UIFontTextView        mTitle;
    /**
     * Only stores the two display flags. Views and the presenter are built later in release(), so
     * getView returns null until then.
     */
    public BaseGridIndicator(Context context , SymbolKey symbolKey, UIConfig uiConfig,boolean showQuoteView,boolean showTitle) {
        super(context, symbolKey, uiConfig);
        mShowSymbolQuoteView = showQuoteView;
        mShowTitle = showTitle;
    }
    
    @Override
    public void release() {
        // Without a market type, no views are built and every field stays null.
        if(mSymbolInfo.hasMarketType()) {
            createSummaryWrapper();
            bindViews();
            loadViewTypes();
        }
    }
    private void createSummaryWrapper() {
        clearSummaryWrapper();
        // The presenter wraps the current symbol info and is shared with the bid/ask queue in
        // bindViews. Because of that, this step has to run before bindViews. tearDown removes the
        // callback added here.
        mSymbolQuoteSummaryWrapper = new BidAskPresenter(mSymbolInfo);
        mSymbolQuoteSummaryWrapper.addCallback(this);
    }
    private void clearSummaryWrapper() {

    }
    private void bindViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, and the host attaches it through getView.
        mViewDock = (ViewGroup) inflater.inflate(LayoutIds.layout_tick_quotesummary_view, null );
        mTitle = mViewDock.findViewById(IdKeys.id_symbol_tick_quotesummary_title);
        // The title is colored and shown only when requested. In emg mode its text is replaced;
        // otherwise the layout's own text stays.
        if(mShowTitle){
            ColorPair cp = ThemeManager.getInstance().getUiColor(ColorKeys.color_SYM_TickPreMarketTrading);
            mTitle.setTextColor(cp.foreground);

            if(mIsEmgQuoteMode){
                mTitle.setText(StringKeys.string_SYM_EmgQuote_Submode_Title);
            }

            mTitle.setVisibility(View.VISIBLE);
        }else{
            mTitle.setVisibility(View.GONE);
        }


        mSymbolQuoteViewEx = (SymbolQuoteView) mViewDock.findViewById(ID_SYMBOL_QUOTE_VIEW_EX);
        // When the quote view is hidden here, setViewsVisible and updateSymbolQuoteFields also
        // check this flag, so later updates never make it visible again.
        if (mShowSymbolQuoteView) {
            mSymbolQuoteViewEx.setNumColumn(SYMBOL_QUOTE_COLUME);
            // The font size in pixels is truncated to an int before it sizes the adapter.
            mSymbolQuoteViewEx.createAdapter((int) ThemeManager.getInstance().getFont(mSymbolQuoteViewEx.getFontIndex()).sizeInPx);
        } else {
            mSymbolQuoteViewEx.setVisibility(View.GONE);
        }

        mInOutSizeRationBarView = (InOutSizeRationBarView) mViewDock.findViewById(ID_SYMBOL_OUTSIZE_RATIONBAR);
        mBAQueueView = (BAQueueView) mViewDock.findViewById(ID_SYMBOL_BAQUEUE_VIEW);
        mBAQueueView.setOnBAItemClickListener(new BAQueueView.OnBAItemClickListener() {

            @Override
            public void onItemClick(String price, View view, String bsType, OrderSide side) {
                // 無商品資訊或報價為空值時,不做下單處理
                if (mSymbolInfo == null || QuoteFormatUtil.isBlankValue(price)) {
                    return;
                }
                // 判斷該Symbol是否可以交易
                if (!TradeUtil.isTradeableSymbol(mSymbolInfo)) {
                    return;
                }
                // Opens an order on the host for the clicked price. The buy/sell type is resolved
                // from the clicked row's bsType and side.
                new SymbolTradeHelper().initOrder(mModeHost,
                        mSymbolInfo.getCode(),
                        mTradeBSTypeHelper.resolveBsType(bsType, side),
                        "",
                        price
                );
            }
        });
        mBAQueueView.setSymbolWrapper(mSymbolQuoteSummaryWrapper);

        mBASummaryViewDock = (ViewGroup) mViewDock.findViewById(ID_SYMBOL_BA_SUMMARY_VIEW_DOCK);
        mBASummaryView = (BASummaryView) mViewDock.findViewById(ID_SYMBOL_BA_SUMMARY_VIEW);
        mEmgBASummaryView = (EmgBASummaryView) mViewDock.findViewById(ID_SYMBOL_EMG_BA_SUMMARY_VIEW);
    }

    private void loadViewTypes() {
        // An invalid or missing symbol gives an empty list. Then no wrapper is created, no view is
        // filled, and only the ids from getMissingViewIds of that empty list are hidden.
        if (mSymbolInfo == null || !mSymbolInfo.isValid()) {
            mCurrentViews = new int[]{};
        }else {
            // Both lookups are keyed by market type, market id and sub symbol type. Emg mode picks
            // a separate list of views.
            if(mIsEmgQuoteMode) {
                mCurrentViews = mUiConfig.getSymbolSummaryEmgViews( mSymbolInfo.getMarketType().getMarketType(), mSymbolInfo.getMarket().getID(), mSymbolInfo.getSubSymbolType() );
            }else {
                mCurrentViews = mUiConfig.getSymbolSummaryViews( mSymbolInfo.getMarketType().getMarketType(), mSymbolInfo.getMarket().getID(), mSymbolInfo.getSubSymbolType() );
            }
        }

        setupBidAskWrappers(mCurrentViews);
        configureViews(mCurrentViews, mSymbolInfo);
    }

    /**
     * Only codes 3 and 4 need a data source, and code 3's updater is created once and then reused;
     * code 4's wrapper is created only once a group finder is available. For example, with {2, 3}
     * only the case for 3 runs and creates a BidAskSummaryUpdater; code 2 is handled later in
     * updateViews. The hasSymbolWrapper and hasData checks keep a view's existing source from
     * being replaced.
     */
    private void setupBidAskWrappers(int[] viewTypes) {
        for (int viewType : viewTypes) {
            switch (viewType) {
                case 3:
                    if (mSymbolTSEBidAskWrapper == null) {
                        mSymbolTSEBidAskWrapper = new BidAskSummaryUpdater();
                    }
                    if (!mBASummaryView.hasSymbolWrapper()) {
                        mBASummaryView.setSymbolWrapper(mSymbolTSEBidAskWrapper);
                    }
                    break;
                case 4:
                    if (mSymbolEmgBidAskWrapper == null) {
                        // If no group finder is available, the wrapper stays null and the emg
                        // summary gets no data. A later call tries again because the null check is
                        // repeated.
                        GroupFinder groupFinder = mSymbolService.getGroupFinder();
                        if (groupFinder != null) {
                            mSymbolEmgBidAskWrapper = new EmgBidAskList(groupFinder);
                        }
                    }
                    if (mSymbolEmgBidAskWrapper != null && !mEmgBASummaryView.hasData()) {
                        mEmgBASummaryView.setTickData(mSymbolEmgBidAskWrapper);
                    }
                    break;
            }
        }
    }

    private void configureViews(int[] viewTypes, StockDetail stockDetail) {
        // Views whose codes are missing from the list are hidden first, then the listed ones are
        // shown. A view is therefore visible only when its code is in viewTypes.
        setViewsVisible(QuoteViewIds.getMissingViewIds(viewTypes), false);
        setViewsVisible(viewTypes, true);
        updateViews(viewTypes, stockDetail);
    }

    private void setViewsVisible(int[] viewTypes, boolean isVisible) {
        final int visibility = isVisible ? View.VISIBLE : View.GONE;
        for (int viewType : viewTypes) {
            switch (viewType) {
                case 0:
                    if (mShowSymbolQuoteView) {
                        mSymbolQuoteViewEx.setVisibility(visibility);
                    }
                    break;
                case 1:
                    mInOutSizeRationBarView.setVisibility(visibility);
                    break;
                case 2:
                    mBAQueueView.setVisibility(visibility);
                    break;
                case 3:
                    mBASummaryViewDock.setVisibility(visibility);
                    mBASummaryView.setVisibility(visibility);
                    break;
                case 4:
                    mEmgBASummaryView.setVisibility(visibility);
                    break;
            }
        }
    }

    /**
     * Only codes 0 to 2 get data up front. Summaries 3 and 4 are filled from their wrappers in
     * onQuoteUpdate.
     */
    private void updateViews(int[] viewTypes, StockDetail stockDetail) {
        for (int viewType : viewTypes) {
            switch (viewType) {
                case 0:
                    updateSymbolQuoteView(stockDetail);
                    break;
                case 1:
                    refreshRationBar();
                    break;
                case 2:
                    updateBAQueue(stockDetail);
                    break;
            }
        }
    }

    private void updateSymbolQuoteView(StockDetail stockDetail) {
        if (mShowSymbolQuoteView) {
            // The field list comes from the class-wide XUI_CONFIG, called with market id first and
            // market type second.
            mSymbolQuoteViewEx.setFIDList(XUI_CONFIG.getSymbolQuoteExValues( stockDetail.getMarket().getID(), stockDetail.getMarketType().getMarketType(), stockDetail.getSubSymbolType() ));
            mSymbolQuoteViewEx.refresh(false);
            mSymbolQuoteViewEx.setRefreshProgressVisible(false);
        }
    }

    private void refreshRationBar() {
        mInOutSizeRationBarView.refreshData();
    }

    private void updateBAQueue(StockDetail stockDetail) {
        // Points the presenter at the given detail before the queue refreshes, so the queue reads
        // data for this symbol.
        mSymbolQuoteSummaryWrapper.setSymbolInfo( stockDetail );
        // The number of bid/ask levels the queue shows comes from config for this market, type and
        // sub type.
        int totalCount = mUiConfig.getBAQueueValue( stockDetail.getMarket().getID(), stockDetail.getMarketType().getMarketType(), stockDetail.getSubSymbolType() );
        mBAQueueView.setTotalCount(totalCount);
        mBAQueueView.refresh();
        mBAQueueView.setRefreshProgressVisible(false);
    }

    @Override
    public View getView() {
        return mViewDock;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        logger.debug("SymbolQuoteSummaryHelper onViewVisible = " + visible);
        if (visible) {
            onResumeQuote();
        } else {
            onPauseQuote();
        }
    }

    @Override
    public void tearDown() {
        // Unregisters so the presenter stops calling back into this object. After the symbol info
        // is cleared, the queue click handler returns early.
        if (mSymbolQuoteSummaryWrapper != null) {
            mSymbolQuoteSummaryWrapper.removeCallback(this);
        }
        clearSymbolInfo();
    }

    private void onResumeQuote() {
        QuoteService quoteSvc = mModeHost.QuoteSvc();
        if (mSymbolQuoteSummaryWrapper != null) {
            // Attaching on resume lets the presenter receive live quotes only while the panel is
            // visible. onPauseQuote detaches it.
            mSymbolQuoteSummaryWrapper.attachQuoteService( quoteSvc);
        }

        // Replays one update that was skipped while hidden. If there is no quote service, a null
        // table is passed on to the wrappers.
        if (mIsQuoteDataTableDirty) {
            onQuoteUpdate(quoteSvc == null ? null : quoteSvc.getQuoteTable(mSymbolInfo.getCode()));
            mIsQuoteDataTableDirty = false;
        }
    }

    private void onPauseQuote() {
        if (mSymbolQuoteSummaryWrapper != null) {
            mSymbolQuoteSummaryWrapper.detachQuoteService(mModeHost == null ? null : mModeHost.QuoteSvc());
        }
    }

    private void clearSymbolInfo() {
        mSymbolInfo = null;
    }

    /**
     * A linear scan of the current codes for the single code passed in. It returns false before
     * setup.
     */
    private boolean containsViewType(int viewTypes) {
        if (mCurrentViews != null) {
            for (int viewType : mCurrentViews) {
                if (viewType == viewTypes) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateSymbolQuoteFields(Field[] field) {
        if (mShowSymbolQuoteView) {
            // The fields go through applyPriceChangeState before display, then the view redraws
            // and its progress indicator is hidden.
            mSymbolQuoteViewEx.updateQuoteData(SymbolQuoteData.applyPriceChangeState(field));
            mSymbolQuoteViewEx.refresh(false);
            mSymbolQuoteViewEx.setRefreshProgressVisible(false);
        }
    }

    private void updateRationBarFields(Field[] field) {
        // Fields are pushed to the ratio bar only when code 1 is among the current views.
        if (containsViewType(1)) {
            mInOutSizeRationBarView.setFields(field);
            mInOutSizeRationBarView.refreshData();
        }
    }

    private void refreshBAQueue() {
        if (containsViewType(2)) {
            mBAQueueView.refresh();
            mBAQueueView.setRefreshProgressVisible(false);
        }
    }

    private void refreshBASummary() {
        if (containsViewType(3)) {
            if (mBASummaryView != null) {
                mBASummaryView.refresh();
                mBASummaryView.setRefreshing(false);
            }
        }
    }

    private void refreshEmgBASummary() {
        if (containsViewType(4)) {
            if (mEmgBASummaryView != null) {
                mEmgBASummaryView.refresh();
                mEmgBASummaryView.setRefreshProgressVisible(false);
            }
        }
    }

    public void setEmgQuoteMode(boolean emgQuoteMode) {
        mIsEmgQuoteMode = emgQuoteMode;
    }

    @Override
    public void onQuoteUpdate(QuoteTable quotesTable) {
        // Updates that arrive while hidden are not applied. The dirty flag makes onResumeQuote
        // fetch the table again when the panel is shown.
        if (!isVisible()) {
            mIsQuoteDataTableDirty = true;
            return;
        }

        // Each wrapper exists only if its code, 4 or 3, appeared in setupBidAskWrappers, so
        // summaries that are not configured cost nothing here.
        if (mSymbolEmgBidAskWrapper != null) {
            mSymbolEmgBidAskWrapper.updateFromQuote( quotesTable);
        }

        if (mSymbolTSEBidAskWrapper != null) {
            mSymbolTSEBidAskWrapper.update( quotesTable);
        }

        refreshBASummary();
        refreshEmgBASummary();
    }

    @Override
    public void onDataUpdate(SymbolKey key, Object arg) {
    }

    @Override
    public void update() {
        // Only the bid/ask queue reacts here, and only if code 2 is shown.
        refreshBAQueue();
    }

    @Override
    public void onQuoteTableUpdate(String code, SettleState settleState, QuoteValue[] tableValue, Field[] field) {
        // The base class handles the table first. Only field arrays the same length as the summary
        // field list count as summary data; arrays of any other length are ignored here.
        super.onQuoteTableUpdate(code, settleState, tableValue, field);
        if (field == null) return;
        if (field.length == SymbolQuoteData.summaryQuoteForDataFIDList.length) {
            updateSymbolQuoteFields( field);
            updateRationBarFields( field);
        }
    }

    /**
     * Both methods return the same array, which is the length that onQuoteTableUpdate checks for.
     */
    @Override
    public int[] getQuoteDataItemFieldID() {
        return SymbolQuoteData.summaryQuoteForDataFIDList;
    }

    @Override
    public int[] getQuoteFieldID() {
        return SymbolQuoteData.summaryQuoteForDataFIDList;
    }
}
