/*
 * Runs the order entry form for a two-leg option order (ProductType.OptionM), where each leg has
 * its own symbol and buy/sell side. A leg pair comes in from the symbol select box (launch) or the
 * strategy select box (the strategy view's click handler), and both paths end in buildTradeOrder.
 * buildTradeOrder turns the pair into a SymbolQuery and hands it to applySymbolQuery. That query
 * is held back while either leg's quote ID still needs a symbol-info lookup, and
 * handleSymbolInfoUpdate feeds each returned info back in. Once both legs' info and quotes have
 * arrived, onInitialized derives the spread price, and buildOrderEntry, buildConfirmEntry and
 * checkPrice read the shared leg state (mOptionMSymbolData, mSymbolInfo/mSymbolInfo2,
 * mTradePriceItem/mTradePriceItem2).
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option.v3;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.OptionOrderEntry;
import com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh.OptionStrategySelectBox;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxFactory;
import com.garnebex.djcoreview.trade.symbolselect.widget.controller.MOrderSymbolSelect;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.AbsTradeSelectSymbolOptionMOrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djcoreview.trade.symbolselect.widget.optionstrategy.OptionStrategyItemView;
import com.garnebex.djdatasvc.WebService.DataModel.DJOptionStrategyType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each leg gets a parallel field (mSymbolID2, mSymbolInfo2, mTradePriceItem2, mSymbolQuoteID2).
 * Most overrides wait until both halves are non-null before acting.
 */
public class DaqTradeOrderOptionMultiStrategyViewV3 extends DaqBaseTradeOrderOptionPresenterCbViewV3 {

    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderOptionMultiStrategyViewV3.class);

    /**
     * Shows the current strategy name and state. Clicking it opens mStrategySelectBoxHandler.
     */
    protected OptionStrategyItemView mStrategyView;
    /**
     * Created on the first click of mStrategyView and reused after that. Its listener is set again
     * on every click.
     */
    protected OptionStrategySelectBox mStrategySelectBoxHandler;

    /**
     * Holds the symbol info returned for the first leg's quote ID while the second leg may still
     * be pending. createSymbolData later merges it with mRequestSymbolInfo2.
     */
    private SymbolInfo mRequestSymbolInfo1;
    /**
     * Set from the incoming query's second leg in prepareSymbolData, then replaced by the
     * looked-up info when mSymbolQuoteID2 is answered.
     */
    private SymbolInfo mRequestSymbolInfo2;
    /**
     * Second-leg quote ID still waiting for symbol info. The empty string means nothing is
     * pending.
     */
    private String mSymbolQuoteID2;
    /**
     * Strategy of the current pair. It is passed to the strategy box so the box opens on it,
     * replaced by the strategy query reply, and nulled in clearTradeData.
     */
    private Strategy mSelectStrategyType;

    public DaqTradeOrderOptionMultiStrategyViewV3(Context context) {
        this(context, null);
    }

    public DaqTradeOrderOptionMultiStrategyViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_daq_trade_order_option_m_strategy_subview_v3;
    }

    @Override
    protected void initView() {
        // Assigned before super.initView(), so the base setup already runs with OptionM as the
        // trade type.
        mTradeType = ProductType.OptionM;
        super.initView();

        setBackgroundColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.Black));

        mStrategyView = (OptionStrategyItemView) findViewById(AppResources.IdRes.id_trade_order_option_strategy_view);
        // Each click points the box at the current strategy and symbol, then routes the box's
        // selection straight into buildTradeOrder.
        mStrategyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lazily built on first click, because mViewHost and mISymbolService are read here
                // and not at construction.
                if (mStrategySelectBoxHandler == null) {
                    mStrategySelectBoxHandler = new OptionStrategySelectBox(getContext(), mViewHost.getIMostHost(),
                            mISymbolService, mTradeType);
                }

                //mSelectStrategyType in order to show strategy selection when open strategybox, must be reset in clearPrivateVariables
                mStrategySelectBoxHandler.selectStrategy(mSelectStrategyType, mSymbolInfo);
                // Unlike launch, this path keeps the strategy the box put on the selection and
                // does not query it again.
                mStrategySelectBoxHandler.setOnOptionSymbolSelectedListener(new AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener() {
                    @Override
                    public void onSymbolSelected(SymbolSelection symbolSelection) {
                        buildTradeOrder(symbolSelection);
                    }
                });
            }
        });

        //一進來要把 strategy 初始化
        showStrategy((Strategy)null);

    }

    /**
     * Passing null falls back to the empty-strategy title and the Empty state. A non-null strategy
     * fills the title, Selected state and type.
     */
    protected void showStrategy(Strategy strategy) {
        if (strategy != null) {
            mStrategyView.setTitle(strategy.getName());
            mStrategyView.setState(OptionStrategyItemView.State.Selected);
            mStrategyView.setStrategyType(strategy);

        } else {
            showEmptyStrategy();
        }
    }

    /**
     * Placeholder shown whenever no strategy is known: at start, after resetSymbolState, and
     * before a strategy query replies.
     */
    private void showEmptyStrategy() {
        String str = getContext().getResources().getString(AppResources.StringRes.string_option_strategy_empty);
        mStrategyView.setTitle(str);
        mStrategyView.setState(OptionStrategyItemView.State.Empty);
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        return new OptionOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected OrderParams getOrderSetting() {
        // Copies the form's current fields into a fresh OrderParams for the order helper.
        OrderParams orderParams = new OrderParams();
        orderParams.mTDate = mTDate;
        orderParams.mTradeIDResult = mTradeIDResult;
        orderParams.mChangeSymbolData = mSymbolData;
        orderParams.mTradeAccount = mSelectAccount;
        orderParams.mTradeType = mTradeType;
        // When a leg's symbol info has not arrived yet, a bare TradeSymbolInfo is built from that
        // leg's selected symbol ID.
        orderParams.mSymbolInfo = (mSymbolInfo != null) ? mSymbolInfo : new TradeSymbolInfo(mOptionMSymbolData.mFirstSymbolID);
        orderParams.mSymbolInfo2 = (mSymbolInfo2 != null) ? mSymbolInfo2 : new TradeSymbolInfo(mOptionMSymbolData.mSecondSymbolID);
        orderParams.mLotSize = mLotSize;
        // Either side stays null when no leg pair is selected.
        orderParams.mBS = (mOptionMSymbolData != null) ? mOptionMSymbolData.mFirstBS : null;
        orderParams.mBS2 = (mOptionMSymbolData != null) ? mOptionMSymbolData.mSecondBS : null;
        orderParams.mTT = mTT;
        orderParams.mOT = mOT;
        orderParams.mCond = mCond;
        orderParams.mQty = mCurrentQty;
        orderParams.mPT = mPriceType;
        orderParams.mUpLimit = mUplimit;
        orderParams.mDownLimit = mDownLimit;
        orderParams.mPrice = mCurrentPrice;
        return orderParams;
    }

    @Override
    public void launch() {
        // The select box is created once and kept in mSelectBoxHandler.
        if (getSelectBoxHandler() == null) {
            mSelectBoxHandler = new MOrderSymbolSelect(getContext(), mViewHost.getIMostHost(), mISymbolService, mTradeType);
        }

        // Ordering inside the callback matters. The strategy query is issued from the raw
        // selection first. Then mStrategy is nulled, so buildTradeOrder stores no strategy and
        // convertSymbolWithStrategy builds its order box from null.
        getSelectBoxHandler().setOnOptionSymbolSelectedListener(new AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener() {
            @Override
            public void onSymbolSelected(SymbolSelection symbolSelection) {
                DaqTradeOrderOptionMultiStrategyViewV3.this.onSymbolSelected(symbolSelection);
                // If the strategy query's reply comes after buildTradeOrder, its strategy replaces
                // the null stored here.
                symbolSelection.mStrategy = null;
                buildTradeOrder(symbolSelection);
            }
        });
        // Opens the box on the current first-leg symbol info.
        getSelectBoxHandler().openSymbolBox(mSymbolInfo);
    }

    /**
     * Returns null until launch creates the handler. The cast assumes nothing else stored a
     * different box type in mSelectBoxHandler.
     */
    private MOrderSymbolSelect getSelectBoxHandler() {
        MOrderSymbolSelect handler = null;
        if (mSelectBoxHandler != null) {
            handler = (MOrderSymbolSelect) mSelectBoxHandler;
        }
        return handler;
    }

    @Override
    protected void onTradePriceUpdate(String data1, QuoteFields data2) {
        // Ignores updates without a symbol ID or quote.
        if (DjHelper.isNullOrEmpty(data1) || data2 == null) {
            return;
        }

        // Matching is case-insensitive. A quote for neither leg is not stored, but it still
        // reaches the readiness check below.
        if (data1.equalsIgnoreCase(mSymbolID)) {
            mTradePriceItem = data2;
        } else if (data1.equalsIgnoreCase(mSymbolID2)) {
            mTradePriceItem2 = data2;
        }

        // onInitialized runs on every update once both legs have a quote, not only on the first.
        if (mTradePriceItem != null && mTradePriceItem2 != null) {
            onInitialized();
        }
    }

    /**
     * Override this to calculate option spread price
     */
    @Override
    protected String getOptionTypeText(AccountType accountType) {
        // For None or LIMIT price types this returns the typed price, or null when it is empty.
        // For MARKET it returns the computed spread of the two quotes, or null while a quote or
        // the leg pair is missing. Any other price type gives null.
        String text = null;
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
            if (!mCurrentPrice.contentEquals("")) {
                text = mCurrentPrice;
            }

        } else if (mPriceType == PriceType.MARKET){
            // TradeUtil.calcSpread combines both quotes with each leg's buy/sell side.
            if (mTradePriceItem != null && mTradePriceItem2 != null && mOptionMSymbolData != null) {
                text = TradeUtil.calcSpread(mTradePriceItem, mOptionMSymbolData.mFirstBS,
                        mTradePriceItem2, mOptionMSymbolData.mSecondBS);
            }
        }

        return text;
    }

    @Override
    protected boolean shouldRefreshCost() {
        // Dereferences mOptionMSymbolData, so it expects a leg pair to be selected when the base
        // asks.
        return requestCostOptionM(mSelectAccount, mSymbolID, mOptionMSymbolData.mFirstBS,
                mSymbolID2, mOptionMSymbolData.mSecondBS,
                mCurrentQty, mCurrentPrice, mPriceType,
                mTradePriceItem, mTradePriceItem2);
    }

    /**
     * Both start true and are set true again by markSymbolInfoDirty. They gate which legs
     * requestSymbolInfo() re-requests.
     */
    private boolean isSymbolInfoData1Dirty = true;
    private boolean isSymbolInfoData2Dirty = true;

    @Override
    protected void requestSymbolInfo() {

        // Each leg is requested on its own, only when it is flagged and its base info exists in
        // the applied query.
        if(isSymbolInfoData1Dirty == true && mSymbolData!=null && mSymbolData.symbolBaseInfo!=null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo={} ", mSymbolData.symbolBaseInfo);
            requestSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        if(isSymbolInfoData2Dirty == true && mSymbolData!=null && mSymbolData.symbolBaseInfo2!=null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo2={} ", mSymbolData.symbolBaseInfo2);
            requestSymbolInfo(mSymbolData.symbolBaseInfo2.getSymbolId());
        }
    }

    protected void onSymbolSelected(SymbolSelection symbolSelection) {
        // A null selection is dropped without a strategy query.
        if (symbolSelection == null) {
            return;
        }
        // The reply arrives through the EventReceiver. Success maps the server's strategy ID to a
        // Strategy and shows it, while an error is only logged and leaves the shown strategy as it
        // was.
        queryStrategyType(symbolSelection.mFirstSymbolID, symbolSelection.mFirstBS,
                symbolSelection.mSecondSymbolID, symbolSelection.mSecondBS,
                new EventReceiver() {
                    @Override
                    public void onEvent(Object sender, Object eventObj) {
                        DJOptionStrategyType strategyType = (DJOptionStrategyType)eventObj;
                        logger.debug("requestOptionStrategyType, type={}, name={}, strategyType={}",
                                strategyType.mData.mStrategy.mType, strategyType.mData.mStrategy.mName,
                                Strategy.fromID(strategyType.mData.mStrategy.mType));

                        // Also stored so the strategy box can open on this strategy and
                        // applySymbolQuery can show it again.
                        mSelectStrategyType = Strategy.fromID(strategyType.mData.mStrategy.mType);
                        showStrategy(mSelectStrategyType);
                    }

                    @Override
                    public void onEventWithData(Object sender, String errorCode, String errorMessage) {
                        logger.error("requestOptionStrategyType, errCode={}, errMsg={}", errorCode, errorMessage);
                    }
                });
    }

    /**
     * Requests the strategy type of the two selected legs.
     */
    protected void queryStrategyType(String symbolID1, OrderSide orderSide1, String symbolID2, OrderSide orderSide2, EventReceiver listener) {
        // If any leg ID or side is missing the call returns and the listener never fires, so the
        // strategy view keeps its current state.
        if (DjHelper.isNullOrEmpty(symbolID1) || orderSide1 == null
                || DjHelper.isNullOrEmpty(symbolID2) || orderSide2 == null) {
            return;
        }

        mISymbolService.dispatchArgs(symbolID1, orderSide1, symbolID2, orderSide2, listener);
    }

    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery symbolData)
    {
        // Only the quote IDs are used here, to decide whether the bar shows progress.
        Pair2<String, String> pair = resolveSymbolQuoteId(symbolData);
        String quoteID = pair.first;
        String quoteID2 = pair.second;

        // The bar's symbol display is drawn from the current leg pair, not from symbolData.
        setTradeBarSymbolSelectControl(mOptionMSymbolData);

        // Progress stays on while either leg still has a quote ID waiting for symbol info. For
        // example, first empty and second set turns it on.
        if (DjHelper.isNullOrEmpty(quoteID) && DjHelper.isNullOrEmpty(quoteID2)) {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, false);
        } else {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
        }
    }

    @Override
    protected void onClearButtonClicked()
    {
        // Quote cancellation runs first, while mSymbolID and mSymbolID2 still hold the legs shown
        // before the clear.
        cancelSymbolQuotes();
        setBSType(null);
        super.onClearButtonClicked();
        // The leg pair is dropped after the base clear has run.
        mOptionMSymbolData = null;
    }

    @Override
    protected void onTradeReset(ViewStateItemGroup vSIG)
    {
        // Same order as the clear button: cancel both legs' quotes, let the base reset, then drop
        // the leg pair.
        cancelSymbolQuotes();
        super.onTradeReset(vSIG);
        mOptionMSymbolData = null;
    }

    /**
     * Unsubscribes the quotes of both symbols.
     */
    private void cancelSymbolQuotes() {

        // Each non-empty leg gets its own call. An empty leg ID is skipped.
        if (DjHelper.isNullOrEmpty(mSymbolID) == false) {
            requestSymbolsForQuote(new String[] { mSymbolID});
        }

        if (DjHelper.isNullOrEmpty(mSymbolID2) == false) {
            requestSymbolsForQuote(new String[] { mSymbolID2});
        }
    }

    /**
     * Shared end point of both select boxes. It clears the previous symbol and holdings, stores
     * the (possibly swapped) pair as mOptionMSymbolData, and applies it as a new SymbolQuery.
     */
    public void buildTradeOrder(SymbolSelection symbolSelection) {
        dismissSelectBox();
        resetSymbolState();
        clearHoldingToOrderBS();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderCond();

        // Must run before the pair is stored, so every later step sees the legs in the order the
        // strategy's order box expects.
        symbolSelection = convertSymbolWithStrategy(symbolSelection);
        mOptionMSymbolData = symbolSelection;
        mSelectStrategyType = symbolSelection.mStrategy;

        // The second leg's side decides which click page is logged and which side the form takes.
        OrderSide bsType = symbolSelection.mSecondBS;
        if (TradeViewHelper.isBuyAction(bsType)) {
            reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), null);
        } else if (TradeViewHelper.isSellAction(bsType)) {
            reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), null);
        }

        // Set before the bar and keyboard are updated with the new pair.
        setBSType(bsType);
        setTradeBarSymbolSelectControl(symbolSelection);

        // Gives the price keyboard both legs and their sides.
        mTradeFivePriceKeyboard.setPriceInfo(symbolSelection.mFirstSymbolID, symbolSelection.mFirstBS,
                        symbolSelection.mSecondSymbolID, symbolSelection.mSecondBS);

        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);

        // The returned query is never null, so applySymbolQuery always runs. A leg with an empty
        // ID simply has no base info.
        SymbolQuery symbolData = prepareSymbolData(symbolSelection);
        if (symbolData != null) {
            applySymbolQuery(symbolData);
        }
    }

    private SymbolQuery prepareSymbolData(SymbolSelection symbolSelection) {

        // Builds a placeholder SymbolQuery from IDs alone. Full symbol info is requested later
        // through applySymbolQuery.
        SymbolQuery symbolData = new SymbolQuery();
        symbolData.listID = symbolSelection.mListID;

        if (DjHelper.isNullOrEmpty(symbolSelection.mFirstSymbolID) == false)
        {
            // Stays 0 when the exchange cannot be parsed from the symbol ID. Otherwise it takes
            // the parsed exchange's value.
            int priceUnit = 0;
            if (SymbolId.parseExchange(symbolSelection.mFirstSymbolID, false) != null) {
                priceUnit = SymbolId.parseExchange(symbolSelection.mFirstSymbolID, false).getValue();
            }
            // Both name arguments use the normalized base ID, and the numeric fields are left at 0
            // here.
            symbolData.symbolBaseInfo = new TradeSymbolInfo(symbolSelection.mFirstSymbolID,
                    SymbolId.normalizeBaseId(symbolSelection.mFirstSymbolID),
                    SymbolId.normalizeBaseId(symbolSelection.mFirstSymbolID),
                    0, 0, 0, priceUnit);
        }

        if (DjHelper.isNullOrEmpty(symbolSelection.mSecondSymbolID) == false)
        {
            int priceUnit = 0;
            if (SymbolId.parseExchange(symbolSelection.mSecondSymbolID, false) != null) {
                priceUnit = SymbolId.parseExchange(symbolSelection.mSecondSymbolID, false).getValue();
            }
            symbolData.symbolBaseInfo2 = new TradeSymbolInfo(symbolSelection.mSecondSymbolID,
                    SymbolId.normalizeBaseId(symbolSelection.mSecondSymbolID),
                    SymbolId.normalizeBaseId(symbolSelection.mSecondSymbolID),
                    0, 0, 0, priceUnit);
        }

        return symbolData;
    }

    /**
     * Swaps the two legs of symbolSelection when the strategy's order box asks for it.
     */
    protected SymbolSelection convertSymbolWithStrategy(SymbolSelection symbolSelection) {
        // A null strategy or an unknown one can give no order box. In that case isConvert stays
        // false and the selection is returned as is.
        OrderBoxBase orderBox = OrderBoxFactory.create(getContext(), symbolSelection.mStrategy);
        boolean isConvert = false;
        if (orderBox != null) {
            isConvert = orderBox.matches(symbolSelection);
        }

        logger.debug("convertSymbolWithStrategy, isConvert={}", isConvert);

        // A swap builds a new SymbolSelection, so the caller's object is left untouched.
        if (isConvert) {
            SymbolSelection selectionRet = new SymbolSelection();
            selectionRet.mCtrId = symbolSelection.mCtrId;
            selectionRet.mListID = symbolSelection.mListID;
            selectionRet.mCtrName = symbolSelection.mCtrName;
            // Fields shared by both legs are copied unchanged.
            selectionRet.mStrategy = symbolSelection.mStrategy;
            selectionRet.mExchID = symbolSelection.mExchID;

            // Only symbol ID, month, exercise, CP type, side and short period trade places. Other
            // per-leg fields such as names, years and end dates stay at the new object's defaults
            // until fillSymbolInfo sets them.
            selectionRet.mFirstSymbolID = symbolSelection.mSecondSymbolID;
            selectionRet.mFirstMonth = symbolSelection.mSecondMonth;
            selectionRet.mFirstExercise = symbolSelection.mSecondExercise;
            selectionRet.mFirstCPType = symbolSelection.mSecondCPType;
            selectionRet.mFirstBS = symbolSelection.mSecondBS;
            selectionRet.mFirstShortPeriod = symbolSelection.mSecondShortPeriod;

            selectionRet.mSecondSymbolID = symbolSelection.mFirstSymbolID;
            selectionRet.mSecondMonth = symbolSelection.mFirstMonth;
            selectionRet.mSecondExercise = symbolSelection.mFirstExercise;
            selectionRet.mSecondCPType = symbolSelection.mFirstCPType;
            selectionRet.mSecondBS = symbolSelection.mFirstBS;
            selectionRet.mSecondShortPeriod = symbolSelection.mFirstShortPeriod;

            return selectionRet;
        } else {
            return symbolSelection;
        }
    }

    @Override
    protected void handleSymbolInfoUpdate(String data1, TradeSymbolInfo data2)
    {
        // The first branch catches the lookup requested for the first leg's quote ID. Clearing the
        // ID before applying again keeps prepareSymbolData from asking for it a second time.
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.contentEquals(data1)) {
            mSymbolQuoteID = "";
            mRequestSymbolInfo1 = data2;
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo1={}  ", data1,mSymbolQuoteID, mRequestSymbolInfo1);

            // 第一腳報價 request SymbolInfo 帶回來時
            applySymbolQuery(createSymbolData(new SymbolInfo[] {mRequestSymbolInfo1, mRequestSymbolInfo2}));
        }
        else {
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID2={} ",data1, mSymbolQuoteID2);

            // The same for the second leg. With both quote IDs answered, the next applySymbolQuery
            // passes prepareSymbolData and reaches changeSymbolData.
            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.contentEquals(data1)) {
                mSymbolQuoteID2 = "";
                mRequestSymbolInfo2 = data2;
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo2={}  ", data1,mSymbolQuoteID, mRequestSymbolInfo2);

                // 第二腳報價 request SymbolInfo 帶回來時
                applySymbolQuery(createSymbolData(new SymbolInfo[] {mRequestSymbolInfo1, mRequestSymbolInfo2}));
            } else {
                // Remaining updates are per-leg info for an already applied pair. Nothing happens
                // until mSymbolData exists.
                if (mSymbolData == null) {
                    return;
                }

                // An update can match both legs when they share one ID.
                if (mSymbolID.contentEquals(data1)) {
                    mSymbolInfo = data2;
                }
                if (mSymbolID2.contentEquals(data1)) {
                    mSymbolInfo2 = data2;
                }

                // The form only proceeds once both legs have info. Until then each update just
                // fills its half.
                if (mSymbolInfo != null && mSymbolInfo2 != null) {
                    // Only data2, the info that completed the pair, is passed for the quantity
                    // limit request.
                    requestQtyLimitForSymbol(mSelectAccount, data2, mTT);

                    // Normally forces a price update with new input allowed. With
                    // mForceNoUpdatePriceUI set, refreshSymbolView refreshes quotes without
                    // overwriting the typed price.
                    if(!mForceNoUpdatePriceUI) {
                        setIsUpdatePrice(true);
                        requestPriceRefresh(true, true);
                    } else {
                        refreshSymbolView();
                    }

                    // Fills names, exercise, year, month, CP type, short period and end dates of
                    // the current pair, then recomputes its strategy.
                    fillSymbolInfo(mOptionMSymbolData, mSymbolInfo, mSymbolInfo2);

                    // kept in the applied pair, as the single box does: applying the pair again would ask for both legs again
                    mSymbolData.symbolBaseInfo = mSymbolInfo;
                    mSymbolData.symbolBaseInfo2 = mSymbolInfo2;

                }
            }
        }
    }

    @Override
    protected void applySymbolQuery(SymbolQuery symbolData) {
        // False means a quote-ID lookup is in flight. The query is applied again from
        // handleSymbolInfoUpdate once the info comes back.
        if (prepareSymbolData(symbolData)) {
            SymbolQuery savedSymbolData = mSymbolData;
            // savedSymbolData is the previous query. A changed leg makes one
            // requestSymbolsForQuote call with the old leg's ID, leg by leg.
            if (isSymbolChanged(savedSymbolData, symbolData)) {
                requestSymbolsForQuote(new String[]{savedSymbolData.symbolBaseInfo.getSymbolId()});
            }
            if (isSymbol2Changed(savedSymbolData, symbolData)) {
                requestSymbolsForQuote(new String[]{savedSymbolData.symbolBaseInfo2.getSymbolId()});
            }

            // Shows the strategy again so the view matches the pair being applied.
            if (mSelectStrategyType != null) {
                showStrategy(mSelectStrategyType);
            }

            // The base's symbol switch runs only after both legs passed prepareSymbolData.
            super.changeSymbolData(symbolData, true);
        }
    }

    /**
     * Returns true only when both queries carry a second-leg ID and the two differ ignoring case.
     * A missing second leg on either side counts as unchanged.
     */
    protected boolean isSymbol2Changed(SymbolQuery lastData, SymbolQuery newData) {
        if (lastData != null && lastData.symbolBaseInfo2 != null && lastData.symbolBaseInfo2.getSymbolId() != null &&
                newData != null && newData.symbolBaseInfo2 != null &&
                !lastData.symbolBaseInfo2.getSymbolId().equalsIgnoreCase(newData.symbolBaseInfo2.getSymbolId())) {
            return true;
        }

        return false;
    }

    /**
     * 當 resetSymbolState() 被呼叫時，你可以在這裡把 Strategy 相關的資料也清除。
     */
    @Override
    protected void resetSymbolState() {
        // Runs after the base reset, so the strategy view always ends empty.
        super.resetSymbolState();

        showStrategy((Strategy)null);
    }

    @Override
    protected void clearTradeData() {
        // Nothing is cleared when no symbol query has been applied.
        if (mSymbolData != null) {
            cancelCostTask();
            showStockInfo(false, null, null, null, null);

            clearSymbolData();
            mIsTradeIDUpdate = false;
            mIsLotSizeUpdate = false;
            mTradeIDResult = null;
            mQtyLimitItem = null;
            mTradePriceItem = null;
            mTradePriceItem2 = null;
            mSymbolInfo = null;
            mSymbolInfo2 = null;
            mTDate = null;
            mOrderObj = null;
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
            mIsSendOrderNew = false;
            mListID = "";
            mSymbolQuoteID = "";
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo1 = null;
            mRequestSymbolInfo2 = null;
            mForceNoUpdatePriceUI = false;
            mSelectStrategyType = null;
        }
    }

    @Override
    protected boolean prepareSymbolData(SymbolQuery symbolData) {
        // Records the list ID and the incoming second-leg info before any lookup starts.
        // createSymbolData pairs that info with mRequestSymbolInfo1.
        mListID = symbolData.listID;
        //用 mRequestSymbolInfo 來記住retrive 回來的 SymbolInfo，再於 createSymbolData 合併這兩個 SymbolInfo成 SymbolQuery
        mRequestSymbolInfo2 = symbolData.symbolBaseInfo2;
        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - mSymbolData={}, mListID={}, mRequestSymbolInfo2={},\n NID={}, QuoteID={} ",mSymbolData, mListID,  mRequestSymbolInfo2, (symbolData.symbolBaseInfo.getDetail()!=null)?symbolData.symbolBaseInfo.getDetail().getExchange():null , (symbolData.symbolBaseInfo.getDetail()!=null)?symbolData.symbolBaseInfo.getDetail().getMarketName():null);

        // resolveSymbolQuoteId yields one quote ID per leg. An empty ID means that leg needs no
        // lookup.
        Pair2<String, String> pair = resolveSymbolQuoteId(symbolData);
        mSymbolQuoteID = pair.first; //NID
        mSymbolQuoteID2 = pair.second; //QuoteID
        // The first leg's lookup goes first and ends this pass. The second leg is only looked up
        // on a later pass, after the first has been cleared in handleSymbolInfoUpdate.
        if (DjHelper.isNullOrEmpty(mSymbolQuoteID) == false) {
            requestSymbolInfo(mSymbolQuoteID);
            return false;
        }

        // Reached only when the first leg needs no lookup.
        if (DjHelper.isNullOrEmpty(mSymbolQuoteID2) == false) {
            requestSymbolInfo(mSymbolQuoteID2);
            return false;
        }

        // True only when neither leg has a pending quote ID.
        return true;
    }

    protected boolean fillSymbolInfo(SymbolSelection symbolSelection, TradeSymbolInfo symbolInfo, TradeSymbolInfo symbolInfo2) {

        // Needs the selection and both infos. Otherwise nothing is changed and false is returned.
        if (symbolSelection == null || symbolInfo == null || symbolInfo2 == null) {
            return false;
        }

        // Contract ID and name come from the first leg only.
        symbolSelection.mCtrId = symbolInfo.getOrgId();
        symbolSelection.mCtrName = symbolInfo.getOrgName();

        symbolSelection.mFirstSymbolName = symbolInfo.getSymbolName();
        symbolSelection.mSecondSymbolName = symbolInfo2.getSymbolName();

        symbolSelection.mFirstExercise = symbolInfo.getExercise();
        symbolSelection.mSecondExercise = symbolInfo2.getExercise();

        symbolSelection.mFirstYear = symbolInfo.getYear();
        symbolSelection.mSecondYear = symbolInfo2.getYear();

        symbolSelection.mFirstMonth = symbolInfo.getMonth();
        symbolSelection.mSecondMonth = symbolInfo2.getMonth();

        symbolSelection.mFirstCPType = symbolInfo.getOptType();
        symbolSelection.mSecondCPType = symbolInfo2.getOptType();

        symbolSelection.mFirstShortPeriod = symbolInfo.getShortPeriod();
        symbolSelection.mSecondShortPeriod = symbolInfo2.getShortPeriod();

        symbolSelection.mEndDate1 = symbolInfo.getEndDate();
        symbolSelection.mEndDate2 = symbolInfo2.getEndDate();

        // Computed last, from the leg fields filled above.
        MultiOptionSelector selector = new MultiOptionSelector();
        symbolSelection.mStrategy = selector.getStrategyFromInfo(symbolSelection);

        return true;
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide bsType) {
        // Returns null while hidden, or while account, symbol, quantity or a required price is
        // missing.
        if(!mIsVisible) return null;
        // The price check applies only when the price picker is active, the type is None, and the
        // price is empty.
        if (mSelectAccount == null || TextUtils.isEmpty(mSymbolID) ||
                TextUtils.isEmpty(mCurrentQty) ||
                (mPriceSelectPicker.getActiveMode() && mPriceType == PriceType.None && mCurrentPrice.contentEquals("") )) {
            // price type 只有 selected 的狀況下才要檢查
            return null;
        }

        OrderEntry output = new OrderEntry();
        output.aid = mSelectAccount.getAID();
        output.bs = bsType;
        // Both leg IDs and sides come from mOptionMSymbolData, which must be non-null once these
        // checks pass.
        output.symbol = mOptionMSymbolData.mFirstSymbolID;

        output.symbol2 = mOptionMSymbolData.mSecondSymbolID;

        output.bs1 = mOptionMSymbolData.mFirstBS;
        output.bs2 = mOptionMSymbolData.mSecondBS;

        // updateTradeIds fills the trade IDs from the trade-ID result and both legs' symbol info.
        updateTradeIds(output, mTradeIDResult, mSymbolInfo, mSymbolInfo2);

        output.pt = mPriceType;
        fillOrderPrice(mPriceType, output);
        output.ot = mOT;
        output.cond = mCond;
        // Integer.parseInt throws NumberFormatException if mCurrentQty is not a plain integer.
        output.qtyOriginal = Integer.parseInt(mCurrentQty);
        output.tt = mTT;
        // When a trade date is required but mTDate is null, tdate is left unset. The session is
        // empty in every case except the first branch.
        if(isTDateRequired() && mTDate != null) {
            output.tdate = mTDate.getTDate();
            output.session = mTDate.getSession();
        } else {
            output.session = "";
        }

        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}", output.cond, output.pt);
        return output;
    }

    @Override
    protected com.garnebex.djmodetrade2.view.model.OrderEntry buildConfirmEntry(OrderSide bsType) {

        com.garnebex.djmodetrade2.view.model.OrderEntry orderEntry = new com.garnebex.djmodetrade2.view.model.OrderEntry();
        orderEntry.bs = bsType;
        // Unlike buildOrderEntry, mSelectAccount is used without a null check.
        orderEntry.aid = mSelectAccount.getAccountID();

        orderEntry.xqId1 = mSymbolID;
        orderEntry.xqId2 = mSymbolID2;
        orderEntry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        orderEntry.tradeId2 = resolveTradeId2(mTradeIDResult, mSymbolInfo2);

        orderEntry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType,
                mBSType, mOptionMSymbolData);
        orderEntry.tradeType = mTradeType;
        orderEntry.tt = mTT;
        orderEntry.ot = mOT;
        orderEntry.cond = mCond;
        orderEntry.pt = mPriceType;
        orderEntry.qty = mCurrentQty;
        orderEntry.session = (mTDate != null) ? mTDate.getSession() : "";

        // Market orders carry no price in the confirm entry.
        if (PriceType.None == mPriceType || PriceType.LIMIT == mPriceType) {
            orderEntry.price = mCurrentPrice;
        }

        return orderEntry;
    }

    @Override
    protected QtyCheckResult checkPrice(boolean isTest) {
        QtyCheckResult qtyCheckData;
        // A test call skips the presenter and reports the price valid.
        if (isTest == false) {
            OrderInfo orderInfo = new OrderInfo();

            orderInfo.symbolInfo = mSymbolInfo;
            orderInfo.symbolInfo2 = mSymbolInfo2;
            orderInfo.bs = mOptionMSymbolData.mFirstBS;

            orderInfo.bs2 = mOptionMSymbolData.mSecondBS;
            orderInfo.tradeType = mTradeType;
            orderInfo.tt = mTT;
            orderInfo.pt = mPriceType;
            orderInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);
            orderInfo.strPrice = mCurrentPrice;

            // The first pair uses the limits taken from the first leg's quote in onInitialized.
            String uplimit = mUplimit;
            String downlimit = mDownLimit;
            orderInfo.limitPair = new Pair2<String, String>(uplimit, downlimit);
            // The second leg gets its own quote limits when that quote is valid. Otherwise the
            // first leg's limits are reused.
            if (mTradePriceItem2 != null && hasValidQuote(mTradePriceItem2)) {
                orderInfo.limitPair2 = new Pair2<String, String>(mTradePriceItem2.mUpLimit, mTradePriceItem2.mDownLimit);
            } else {
                orderInfo.limitPair2 = new Pair2<String, String>(uplimit, downlimit);
            }

            qtyCheckData = mPresenter.checkOrderPrice(orderInfo);

        } else {
            // A fresh result with only RESULT_PRICE_VALID set.
            qtyCheckData = new QtyCheckResult();
            qtyCheckData.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        }

        return qtyCheckData;
    }

    @Override
    protected void onInitialized() {
        // Waits for a leg pair and both quotes. onTradePriceUpdate calls this on every quote after
        // both exist.
        if (mOptionMSymbolData == null) {
            return;
        }

        if (mTradePriceItem == null || mTradePriceItem2 == null) {
            return;
        }

        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}"
                , mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
        // Nothing beyond this point runs until both quotes report ready.
        if (mTradePriceItem.mIsReady && mTradePriceItem2.mIsReady) {

            // The limit fields keep their old values when the first leg's quote is not valid.
            if (hasValidQuote(mTradePriceItem)) {
                mUplimit = mTradePriceItem.mUpLimit;
                mDownLimit = mTradePriceItem.mDownLimit;
            }

            // Stock info shows the first leg's symbol, settle price and state only.
            showStockInfo(true, mOptionMSymbolData.mFirstSymbolID, mTradePriceItem.mSettle,
                    mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            logger.debug("updateTradePriceItemView 1 = " + mCurrentPrice.length());
            //更新 view
            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {

                // A market type of -1 on either leg resets the price input instead of computing a
                // spread.
                if ((mSymbolInfo != null && mSymbolInfo.getMarketType() == -1) ||
                        (mSymbolInfo2 != null && mSymbolInfo2.getMarketType() == -1) ) {
                    resetPriceInput();
                } else if (hasValidQuote(mTradePriceItem) && hasValidQuote(mTradePriceItem2)) {
                    String priceString = getDisplayPrice(mTradePriceItem);
                    String priceString2 = getDisplayPrice(mTradePriceItem2);
                    // After the limit button, each leg's display price is replaced by its limit
                    // price when that is not blank. The flag is consumed here.
                    if (mIsLimitButtonClicked)
                    {
                        String limitPrice1 = TradeUtil.getLimitPriceText(mSelectAccount, mTradePriceItem);
                        if (!QuoteFormatUtil.isBlankValue(limitPrice1)) {
                            priceString = limitPrice1;
                        }
                        String limitPrice2 = TradeUtil.getLimitPriceText(mSelectAccount, mTradePriceItem2);
                        if (!QuoteFormatUtil.isBlankValue(limitPrice2)) {
                            priceString2 = limitPrice2;
                        }

                        mIsLimitButtonClicked = false;
                    }

                    // These strings only gate the spread. calcSpread reads the quotes themselves,
                    // so both legs must have a non-blank price or previous close.
                    if (priceString != null && priceString.length() > 0 && !QuoteFormatUtil.isBlankValue(priceString)
                            && priceString2 != null && priceString2.length() > 0 && !QuoteFormatUtil.isBlankValue(priceString2)) {
                        // The spread is set as the current price only if it is numeric and price
                        // updates are allowed, which refreshSymbolView turns off.
                        String spreadPrice = TradeUtil.calcSpread(mTradePriceItem, mOptionMSymbolData.mFirstBS,
                                mTradePriceItem2, mOptionMSymbolData.mSecondBS);
                        if (TradeUtil.isNumeric(spreadPrice) && getIsUpdatePrice()) {
                            setCurrentPrice(spreadPrice);
                        }
                    }
                }

                // The pending-update flags are cleared even when no spread could be set.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }

            // The current-price input is disabled every time both quotes are ready.
            setCurrentPriceEnable(false);
            mIsTradePriceDataDirty = false;
        }
    }

    private String getDisplayPrice(QuoteFields priceItem) {
        // Falls back to the previous close when the last price is blank.
        String priceString = priceItem.mPriceValue;
        if (QuoteFormatUtil.isBlankValue(priceString)) {
            priceString = priceItem.mPreClose;
        }

        return priceString;
    }

    @Override
    boolean requestPriceRefresh(boolean bUpdate,boolean isBuySell) {
        // bUpdate marks quote data dirty and asks onInitialized to redo the price.
        if (bUpdate == true) {
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        // Either leg not tradeable resets the price state and skips the request.
        if (mOptionMSymbolData != null &&
                (TradeUtil.isSymbolTradeable(mOptionMSymbolData.mFirstSymbolID, false) == false ||
                TradeUtil.isSymbolTradeable(mOptionMSymbolData.mSecondSymbolID, false) == false)) {

            resetPriceState();
            return false;
        }
        // Quotes are only requested once both legs have symbol info and data is dirty.
        if (mSymbolInfo != null && mSymbolInfo2 != null && mIsTradePriceDataDirty) {

            return requestForSymbol(isBuySell);
        }
        return false;
    }

    @Override
    protected boolean requestForSymbol(boolean isBuySell) {
        // Both leg IDs go in one request.
        return requestSymbols(isBuySell, new String[] {mSymbolID, mSymbolID2});
    }

    @Override
    protected void refreshSymbolView() {
        // Forces a quote request but turns off price overwrite and leaves mIsPriceSelectNeedUpdate
        // untouched, so the typed price survives unless another update is pending.
        mIsTradePriceDataDirty = true;
        setIsUpdatePrice(false);
        requestPriceRefresh(false, false);
    }

    @Override
    protected void markSymbolInfoDirty(){
        // Both legs at once, so the next requestSymbolInfo() asks for both.
        isSymbolInfoData1Dirty = true;
        isSymbolInfoData2Dirty = true;
    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolID) {
        super.refreshAfterSymbolUpdate(symbolID);
        // When the pair still has no strategy, the strategy query is sent again.
        if( mOptionMSymbolData != null && mOptionMSymbolData.mStrategy == null) {
            this.onSymbolSelected(mOptionMSymbolData);
        }
    }
}
