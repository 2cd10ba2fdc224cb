/*
 * Drives the order form for a two-leg futures spread. Picking a symbol pair asks the symbol
 * service to convert it into one combined symbol. That result starts info requests for the
 * combined symbol and both legs, while lot-size/trade-ID and margin-cost queries go through the
 * account's trade service. Once both leg infos arrive, the combined symbol's trade price is
 * subscribed and written into the price field. A buy or sell click runs the trade-ID, quantity and
 * price checks, then sends the order directly or through a shared confirm view. Each data source
 * has a dirty flag that a refresh method sets, that requests only go out while visible, and that
 * the matching result clears, so hiding and showing the form re-sends only pending requests.
 */
package com.garnebex.djmodetrade.order.multi.future.controller;

import android.content.Context;
import android.view.Gravity;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.LegacyResultListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderValidator;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView;
import com.garnebex.djmodetrade.order.multi.BaseTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.multi.PriceSubPresenter;
import com.garnebex.djmodetrade.order.multi.QtySubPresenter;
import com.garnebex.djmodetrade.order.multi.SymbolTitlePresenter;
import com.garnebex.djmodetrade.order.multi.TradeInfoController;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the view, data-service and confirm-view listener interfaces so one object receives
 * field changes, clicks, symbol info, trade-price events and trade-service results; most data
 * callbacks return at once when the form is not visible, so replies arriving while hidden are
 * dropped.
 */
public class TradeOrderFutureMultiController extends BaseTradeOrderSubPresenter
implements EventReceiver, SymbolInfoCallback, TradeService.TradeCallback, TradeRefreshListener, LegacyResultListener, TradeOrderConfirmView.ConfirmViewActionListener, TradeOrderFutureView.CondTypeChangeListener,
TradeOrderFutureView.LimitPriceClickListener, TradeOrderFutureView.OrderTypeChangeListener, AbsTradeOrderView.AccountChangeListener, AbsTradeOrderView.FunctionClickListener, AbsTradeOrderView.PriceChangeListener, AbsTradeOrderView.QtyChangeListener, AbsTradeOrderView.SymbolSelectClickListener
{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Latest pair conversion whose first mResultSymbolID is the combined symbol used for price
     * subscription, combined info and trade-result notifications; it is set only by the conversion
     * listener in requestFutureSymbolInfo and nulled by resetSymbolData.
     */
    private SymbolConversion mCurrentFutureMakeSplitResult;

    /**
     * Prefix put in front of the debug log lines.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Handler of the most recent order, kept so onCancelSend can cancel it and sendOrderEntry can
     * read its token afterwards; onTsIdChanged drops it.
     */
    protected NewOrderHandler mNewOrderHandler;

    protected SymbolTitlePresenter mSymbolSelectHandler;

    /**
     * Info of the first leg, the second leg and the combined symbol, each filled by
     * onSymbolInfoReady when its symbol ID matches; resetSymbolData nulls all three.
     */
    protected TradeSymbolInfo mSymbolInfo1;
    protected TradeSymbolInfo mSymbolInfo2;
    protected TradeSymbolInfo mFutureSymbolInfo;

    /**
     * True while the pair still needs converting; cleared only when a matching conversion result
     * arrives, set again on a new selection or a TS ID change.
     */
    private boolean isFutureSymbolInfoDirty = true;
    protected boolean mIsSearchVisible = false;
    /**
     * Pending flags for the three symbol-info requests; each is cleared when its info arrives, and
     * both leg flags going false is what lets onSymbolInfoReady apply the legs and fetch the
     * price.
     */
    protected boolean isFutureSymbolInfoDataDirty = true;
    protected boolean isSymbolInfoData1Dirty = true;
    protected boolean isSymbolInfoData2Dirty = true;

    /**
     * List ID of the current selection, copied into rebuilt queries by buildSymbolQuery.
     */
    private String mListID;
    /**
     * Quote-symbol IDs awaiting lookup for the first and second leg; a non-empty value marks a
     * lookup in flight, and onSymbolInfoReady empties it when the answer arrives.
     */
    private String mSymbolQuoteID;
    private String mSymbolQuoteID2;
    /**
     * Resolved leg infos kept while the other leg is still being looked up, so the pair can be
     * rebuilt once both are known.
     */
    private SymbolInfo mRequestSymbolInfo1;
    private SymbolInfo mRequestSymbolInfo2;

    /**
     * Reads the default time-in-force for the current account and FutureM, registers for account
     * changes and quantity-limit events, and gets the shared symbol-info wrapper if the base left
     * it null; the quantity-limit callback added here is removed in unregisterListener.
     */
    public TradeOrderFutureMultiController(Context context, TradeOrderFutureView v, AbsTradeOrderMultiSubView parentView, AbsTradeOrderController parentController) {

        super(context, v, parentView, parentController);

        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mView.setOnAccountChangeListener(this);

        mTradeQtyLimitEntry.addCallback(this);

        if(mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
    }

    /**
     * Listeners for symbol pick, side tabs, quantity, price and limit-price clicks are wired only
     * once the symbol layer is ready, so no view callback reaches this controller before then.
     */
    @Override
    protected void onSymbolReady() {

        mView.setOnSelectSymbolClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnQtyChangeListener(this);
        mView.setOnPriceChangeListener(this);
        mView.setOnLimitPriceClickListener(this);
    }

    /**
     * Creates fresh sub-presenters for title, quantity, price and info on each reset and makes
     * each load its initial state; the quantity and price select clicks are pointed at the new
     * presenters, because the earlier ones are replaced.
     */
    @Override
    protected void onViewReset() {

        mSymbolSelectHandler = new SymbolTitlePresenter(mContext, mView, true, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mSymbolSelectHandler.refresh();

        mQtyHandler = new QtySubPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mQtyHandler.setCurrentTT(ProductType.F_FUTURE);
        mQtyHandler.refreshQtyLimit();

        mPriceHandler = new PriceSubPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mPriceHandler.refreshPrice();

        mInfoHandler = new TradeInfoController(mContext, mView, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mInfoHandler.reset();

        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    @Override
    public void unregisterListener() {

        super.unregisterListener();
        // Pairs with the addCallback in the constructor, so quantity-limit events stop reaching
        // this controller after it is unregistered.
        mTradeQtyLimitEntry.removeCallback(this);
    }

    /**
     * Selection runs in two stages: a leg that carries a quote symbol ID, or failing that a market
     * name, is first resolved through requestSymbolInfo, and onSymbolInfoReady calls this method
     * again with the resolved info; only a pair that needs no lookup reaches applySymbolQuery.
     */
    @Override
    public void onTabTypeSelected(SymbolQuery symbolData) {

        // The original second leg is stored before any lookup, so that when only the first leg
        // comes back resolved the pair can be rebuilt with this second leg.
        mListID = symbolData.listID;
        mRequestSymbolInfo2 = symbolData.symbolBaseInfo2;

        // a quote symbol is resolved first; the query is applied again once its info arrives
        if(symbolData.symbolBaseInfo.getDetail() != null) {

            if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getQuoteSymbolId())) {
                mSymbolQuoteID = symbolData.symbolBaseInfo.getDetail().getQuoteSymbolId();
            }
            else if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getMarketName())) {
                mSymbolQuoteID = symbolData.symbolBaseInfo.getDetail().getMarketName();
            }

            if(!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {

                requestSymbolInfo(mSymbolQuoteID);
                return;
            }
        }

        // The second leg is checked only when the first leg needed no lookup; if both need one,
        // the second is resolved on the call that onSymbolInfoReady makes after the first answer.
        if(symbolData.symbolBaseInfo2.getDetail() != null) {

            if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDetail().getQuoteSymbolId())) {
                mSymbolQuoteID2 = symbolData.symbolBaseInfo2.getDetail().getQuoteSymbolId();
            }
            else if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDetail().getMarketName())) {
                mSymbolQuoteID2 = symbolData.symbolBaseInfo2.getDetail().getMarketName();
            }

            if(!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {

                requestSymbolInfo(mSymbolQuoteID2);
                return;
            }
        }

        applySymbolQuery(symbolData);
    }

    /**
     * Replaces the current pair with the new query: clears old state, hands the symbols to the
     * view and sub-presenters, rebuilds the trade date if enabled, marks price and cost data dirty
     * and starts the pair conversion and trade-ID query.
     */
    private void applySymbolQuery(SymbolQuery symbolData) {

        // Read before clearSymbolSelection, which nulls the field through resetSymbolData, so the
        // old combined symbol's price item can still be cleared further down.
        SymbolConversion result = mCurrentFutureMakeSplitResult;

        mPriceHandler.updatePriceLimit();

        // After a disconnect the price limit is refreshed once more when the price text is
        // numeric, and the flag is cleared so this happens only once per disconnect.
        if(mIsDisconnect) {

            if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                mPriceHandler.updatePriceLimit();
            }

            mIsDisconnect = false;
        }

        // resetSymbolData leaves mSymbolData null, and the quantity-limit step right after the
        // base call dereferences it, so the base call has to run after the clear and before any
        // use of mSymbolData.
        clearSymbolSelection();
        super.onTabTypeSelected(symbolData);

        updateQtyLimit(ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getDetail());
        mParentView.setSymbolData(symbolData);
        mSymbolSelectHandler.setSymbolData(symbolData);
        mSymbolSelectHandler.refreshView();

        mView.setMarketEnabled(false);
        mInfoHandler.refresh();

        // The first leg's ID is used here only until the conversion arrives; the conversion
        // listener then points the view, quantity and price handlers at the combined symbol.
        mView.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());
        mQtyHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());
        mPriceHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());

        mQtyHandler.setQtyEnabled(false);

        // A quantity carried over from a holding is applied once and then emptied so it does not
        // overwrite later input.
        if(!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {

            mView.setCurrentQty(mView.getHoldingToOrderQty());
            mView.setHoldingToOrderQty("");
        }

        mPriceHandler.setResetToDefault(false);
        mView.setMarketEnabled(false);

        if(AppConfig.mEnableTDateRef && mCurrentAccount != null) {

            mTDate = createTradeOrder(mCurrentAccount,
                    mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.FutureM,
                    ProductType.F_FUTURE,
                    symbolData.symbolBaseInfo.getSymbolId());
        }

        // Forces the next price request to fetch again and the next price-item update to write the
        // price.
        isTradePriceDataDirty = true;
        mIsPriceSelectNeedUpdate = true;

        setQtyResetToDefault(false);

        // Uses the conversion captured before the clear, so a previous combined symbol's price
        // item does not linger into the new pair.
        if(result != null) {
            clearTradePriceItem(result.mResultSymbolID.get(0));
        }

        mParentController.clearFieldsByAction(EventType.CHANGE_PRODUCT);

        // Both refreshes mark their data dirty even when hidden; the requests themselves go out
        // only while visible, otherwise on the next handleVisible or refresh call.
        refreshFutureSymbolInfo(true);
        refreshTsInfo(true);
    }

    /**
     * The parent's tab for the current side is enabled only when an account is selected and both
     * price and quantity text are non-empty; symbol infos and the conversion are logged but not
     * checked here.
     */
    private void checkBuySellButtonState(){

        logger.debug("{}, checkBuySellButtonState, mCurrentAccount={}, mCurrentFutureMakeSplitResult={}, mSymbolInfo1={}, mSymbolInfo2={}, mPrice={}, qty={}",
                TAG,
                mCurrentAccount,
                mCurrentFutureMakeSplitResult,
                mSymbolInfo1,
                mSymbolInfo2,
                mView.getCurrentPrice(),
                mView.getCurrentQty());

        if(mCurrentAccount == null ||
           DjHelper.isNullOrEmpty(mView.getCurrentPrice()) ||
           DjHelper.isNullOrEmpty(mView.getCurrentQty()))
        {
            mParentView.updateTabState(false, mView.getTabType(), AbsTradeOrderMultiView.TradeMode.MULTI);
        }
        else {

            mParentView.updateTabState(true, mView.getTabType(), AbsTradeOrderMultiView.TradeMode.MULTI);
        }
    }

    @Override
    public void onSymbolSelected(Object item) {
        openSymbolSearch();
    }

    public void openSymbolSearch() {
        launchSymbolSearch();
    }

    /**
     * Opens the futures symbol search with the current list ID and a default side of Buy or Sell
     * matching the side tab; with zero or several receivers registered under the search event
     * nothing is opened, and this controller is handed over as the callback that receives the
     * selection.
     */
    private void launchSymbolSearch() {

        String listID = "";

        if(mSymbolData != null) {
            listID = mSymbolData.listID;
        }

        TradeSide defaultType = null;

        if (mView.getTabType() == OrderSide.B) {
            defaultType = TradeSide.Buy;
        }
        else if (mView.getTabType() == OrderSide.S) {
            defaultType = TradeSide.Sell;
        }

        LinkedList<Object> listeners = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");

        if(listeners.size() == 1) {
            ((TradeDataCallback) listeners.get(0)).notifyResult(this, com.garnebex.djcore.data.trade.ProductType.FutureM, this, this, listID, defaultType, null);
        }
    }

    /**
     * Returns true only when a visible confirm view was closed by this call, false otherwise.
     */
    @Override
    public boolean isOrderReady() {

        if(isConfirmViewVisible()) {

            closeConfirmView();
            return true;
        }

        return false;
    }

    @Override
    protected void onVisibilityChanged(boolean visible){

        if(visible) {
            handleVisible();
        }
        else {
            handleInvisible();
        }
    }

    /**
     * Account priority: the active account; else, when the view's account is not among the future
     * accounts, the parent's future account or the no-account state; else the account check runs
     * as a non-user change. After that the button state and trade-result notice are restored and,
     * if a pair is selected, pending price, info, trade-ID and cost requests are re-sent.
     */
    private void handleVisible() {

        if(getActiveAccount() != null) {
            mView.setSelectAccount(getActiveAccount());
        }
        else if(!containsAccount(com.garnebex.djcore.data.account.AccountType.Future, mView.getTradeAccount())) {

            TradeAccount account = mParentController.getAccountByType(com.garnebex.djcore.data.account.AccountType.Future);

            if(account != null) {
                mView.setSelectAccount(account);
            }
            else {
                mView.showNoAccount();
            }
        }
        else {
            onAccountCheckedChanged(false);
        }

        // The quantity-limit entry follows whatever account was chosen above.
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);

        logger.debug("{}, onVisible, orderType={}, mCond={}",
                TAG,
                mOrderType,
                mCondType);

        mParentView.showTradeEvent(mCondType);
        mParentView.handleCommand(mOrderType);
        mParentView.hideTradeEvent(mCondType);

        checkBuySellButtonState();

        // The parent gets the settle price, state and symbol status only when both a combined
        // symbol and a price item exist; otherwise it is told no trade result is available.
        SymbolConversion result = mCurrentFutureMakeSplitResult;

        if(result != null && result.mResultSymbolID != null && result.mResultSymbolID.size() > 0) {

            if(mTradePriceItem != null) {

                notifyTradeResult(true, result.mResultSymbolID.get(0), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            }
            else {

                notifyTradeResult(false, result.mResultSymbolID.get(0), null, null, null);
            }
        }
        else {

            notifyTradeResult(false, null, null, null, null);
        }

        if(mSymbolData != null) {

            // The trade date is rebuilt from the account's TSID and the first leg's ID, as in
            // applySymbolQuery and onAccountCheckedChanged.
            if(AppConfig.mEnableTDateRef && mCurrentAccount != null) {

                mTDate = createTradeOrder(mCurrentAccount,
                        mCurrentAccount.getTSID(),
                        com.garnebex.djcore.data.trade.ProductType.FutureM,
                        ProductType.F_FUTURE,
                        mSymbolData.symbolBaseInfo.getSymbolId());
            }

            // A valid price in the field is kept and the price is only re-requested if still
            // pending; an invalid one is reset and handled like a limit-price click, which forces
            // a fetch that fills the field from the quote.
            if (mView.isValidPrice(mView.getCurrentPrice())) {
                refreshTradePrice(false);
            }
            else {

                mPriceHandler.resetPrice();
                onLimitPriceClick();
            }

            mIsPriceSelectNeedUpdate = true;
            updateTradePriceItemView();

            // Passing false re-sends only requests whose dirty flags are still set from before the
            // form was hidden.
            refreshSymbolInfoData(false);
            refreshTsInfo(false);
            refreshCost(false);
        }
    }

    /**
     * When hidden with a combined symbol, the price item is dropped, the subscription released and
     * the price marked dirty, so handleVisible fetches a fresh price; without a conversion nothing
     * is done.
     */
    private void handleInvisible() {

        logger.debug("{}, onInVisible, mSymbolData={}",
                TAG,
                mSymbolData);

        SymbolConversion result = mCurrentFutureMakeSplitResult;

        if (result != null && result.mResultSymbolID != null && result.mResultSymbolID.size() > 0) {

            clearTradePriceItem(result.mResultSymbolID.get(0));

            releaseTradePriceEntry();
            isTradePriceDataDirty = true;

            notifyTradeResult(false, result.mResultSymbolID.get(0), null, null, null);
        }
    }

    /**
     * Acts only when the view's account is a different object from the current one; the change is
     * broadcast only when the user made it, and the trade date and trade-ID query are redone
     * because both depend on the account's TSID.
     */
    @Override
    public void onAccountCheckedChanged(boolean byUser) {

        TradeAccount account = mView.getTradeAccount();

        if(account != mCurrentAccount) {

            if(byUser) {
                notifyAccountChanged(account, false);
            }

            mCurrentAccount = account;
            mTradeQtyLimitEntry.setAccount(mCurrentAccount);
            setActiveAccount(mCurrentAccount);

            if(mSymbolData != null) {

                if(AppConfig.mEnableTDateRef && account != null) {

                    mTDate = createTradeOrder(account,
                            account.getTSID(),
                            com.garnebex.djcore.data.trade.ProductType.FutureM,
                            ProductType.F_FUTURE,
                            mSymbolData.symbolBaseInfo.getSymbolId());
                }

                refreshTsInfo(true);
            }

            checkBuySellButtonState();
            mParentView.setSelectAccount(account);
        }
    }

    /**
     * Sets mPriceType from the view. LIMIT also sets mIsPriceUpdate so the next quote update
     * writes the price; None may hide the ROD event when the parent asks for a condition reset;
     * other types copy the current price text into the price handler only when the type actually
     * changes; null clears both the type and mIsPriceUpdate. The trade event is shown whenever the
     * type differs from the current one.
     */
    @Override
    public void onPriceTypeChanged(PriceType changeType) {

        logger.debug("{}, onPriceChanged, mPrice={}, changeType={}",
                TAG,
                mView.getCurrentPrice(),
                changeType);

        if (changeType != null) {

            if(changeType != mPriceType) {
                mParentView.showTradeEvent(mCondType);
            }

            if (changeType == PriceType.None) {

                if(mParentView.isResetCond()) {
                    mParentView.hideTradeEvent(TimeInForce.ROD);
                }
            }

            mParentView.resetCond();

            if (changeType != PriceType.None) {

                if(changeType == PriceType.LIMIT) {

                    mPriceType = changeType;
                    mIsPriceUpdate = true;
                }
                else {

                    if (mPriceType != changeType) {
                        mPriceType = changeType;
                        mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                    }
                }
            }
            else {
                mPriceType = changeType;
            }
        }
        else {

            mPriceType = changeType;
            mIsPriceUpdate = false;
        }

        logger.debug("{}, onPriceChanged, mIsPriceNeedUpdate={}",
                TAG,
                mIsPriceUpdate);

        checkBuySellButtonState();
    }

    /**
     * Empty quantity text shows an empty margin value instead of querying cost; any other text
     * schedules a delayed cost query, which isCostQueryNeeded rejects for a quantity of zero.
     */
    @Override
    public void onQtyChanged() {

        if(mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            showEmptyInfo();
        }
        else {
            refreshCost(true);
        }

        checkBuySellButtonState();
    }

    /**
     * Only a real change is handled, and only while visible; cost is re-queried for F_AUTO and
     * F_OPENINT, while refreshCost itself skips F_OFFSET.
     */
    @Override
    public void onOrderTypeChanged(AccountType newOrderType) {

        if(mOrderType != newOrderType) {

            logger.debug("{}, onOrderTypeChanged, orderType={}",
                    TAG,
                    newOrderType);

            mOrderType = newOrderType;

            if(isVisible()) {

                handleOrderTypeChange(newOrderType);

                if (newOrderType == AccountType.F_AUTO || newOrderType == AccountType.F_OPENINT) {
                    refreshCost(true);
                }
            }
        }
    }

    /**
     * Marks the price for rewrite, enables the quantity field only when it is empty, reapplies the
     * current price item and passes the order type to the info presenter.
     */
    protected void handleOrderTypeChange(AccountType orderType) {

        if(isVisible()) {

            mIsPriceSelectNeedUpdate = true;

            if(mView.getCurrentQty().length() == 0) {
                mQtyHandler.setQtyEnabled(true);
            }
            else {
                mQtyHandler.setQtyEnabled(false);
            }

            updateTradePriceItemView();

            mInfoHandler.setOrderType(orderType);
            mInfoHandler.refresh();
        }
    }

    /**
     * Stores the time-in-force chosen in the view; equal values are ignored.
     */
    @Override
    public void onSymbolSelected(TimeInForce cond) {

        logger.debug("{}, onCondTypeChanged, mCond={}",
                TAG,
                cond);

        if(mCondType != cond) {

            mCondType = cond;
        }
    }

    /**
     * A side change alters the title presenter's leg labels and re-evaluates the parent's tab
     * state.
     */
    @Override
    public void onTabTypeSelected(OrderSide t) {

        mSymbolSelectHandler.setTabType(t);
        mSymbolSelectHandler.refreshView();

        checkBuySellButtonState();
    }

    /**
     * Resets the price, switches to LIMIT and forces a fresh price fetch, so the field is refilled
     * from the quote.
     */
    @Override
    public void onLimitPriceClick() {

        mPriceHandler.resetPrice();

        mIsPriceSelectNeedUpdate = true;

        mPriceType = PriceType.LIMIT;
        setUpdatePrice(true);
        refreshTradePrice(true);
    }

    /**
     * Same pattern as the other refresh methods: true marks the data dirty, the request goes out
     * only while visible, and false re-sends only what is already pending.
     */
    protected void refreshFutureSymbolInfo(boolean dirty) {

        if(dirty) {
            isFutureSymbolInfoDirty = true;
        }

        if(isVisible()) {
            requestFutureSymbolInfo();
        }
    }

    /**
     * Adds the pair rule to the base check: a second leg must be present and must not be a
     * SimpleSymbolInfo.
     */
    @Override
    protected boolean checkSymbol(SymbolQuery symbolData) {
        return super.checkSymbol(symbolData) && isSymbolPairValid(symbolData);
    }

    private boolean isSymbolPairValid(SymbolQuery symbolData) {

        return symbolData != null && symbolData.symbolBaseInfo2 != null &&
                (symbolData.symbolBaseInfo2 == null || !(symbolData.symbolBaseInfo2 instanceof SimpleSymbolInfo));
    }

    /**
     * Sends both leg IDs to the symbol service for conversion; the listener drops any result whose
     * source pair is not the current selection, so a late reply for an earlier pair cannot
     * overwrite the new one.
     */
    private void requestFutureSymbolInfo() {

        if(isFutureSymbolInfoDirty && checkSymbol(mSymbolData)) {

            mSymbolInfoWrapper.getSymbolService().setTradeTarget(
                    mSymbolData.symbolBaseInfo.getSymbolId(),
                    mSymbolData.symbolBaseInfo2.getSymbolId(),
                    new ConversionListener() {
                        @Override
                        public void onSymbolConverted(SymbolConversion result) {

                            if (result != null && result.matchesSourcePair(mSymbolData.symbolBaseInfo.getSymbolId(), mSymbolData.symbolBaseInfo2.getSymbolId())){

                                logger.debug("onDataReady Marked");

                                // On a match, the view, quantity and price handlers switch from
                                // the first leg's ID to the combined symbol's ID, and all three
                                // infos are requested again; the dirty flag is cleared only here,
                                // after success.
                                mCurrentFutureMakeSplitResult = result;

                                mView.setSymbolData(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
                                mQtyHandler.setSymbolData(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
                                mPriceHandler.setSymbolData(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));

                                mQtyHandler.setQtyEnabled(false);

                                if(!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {

                                    mView.setCurrentQty(mView.getHoldingToOrderQty());
                                    mView.setHoldingToOrderQty("");
                                }

                                mPriceHandler.setResetToDefault(false);

                                mIsPriceSelectNeedUpdate = true;

                                refreshSymbolInfoData(true);
                                isFutureSymbolInfoDirty = false;

                                logger.debug("{}, onDataReady, mIsPriceNeedUpdate={}",
                                        TAG,
                                        mIsPriceSelectNeedUpdate);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Empty IDs are ignored; the answer returns through onSymbolInfoReady, which recognises quote
     * lookups by comparing with the pending quote IDs.
     */
    private void requestSymbolInfo(String symbolID){

        if(!DjHelper.isNullOrEmpty(symbolID)) {

            if (mSymbolInfoWrapper == null) {
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            }

            logger.debug("{}, requestSymbolInfo, symbolID={}",
                    TAG,
                    symbolID);

            mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
        }
    }

    protected void refreshSymbolInfoData(boolean dirty) {

        if(dirty) {

            isFutureSymbolInfoDataDirty = true;
            isSymbolInfoData1Dirty = true;
            isSymbolInfoData2Dirty = true;
        }

        if(isVisible()) {
            requestSymbolInfoData();
        }
    }

    /**
     * Sends up to three independent info requests, each skipped when its data is already in or its
     * symbol is missing; every answer comes back through onSymbolInfoReady, which routes it by
     * symbol ID.
     */
    private void requestSymbolInfoData() {

        if(mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }

        if(isFutureSymbolInfoDataDirty && mCurrentFutureMakeSplitResult != null) {

            mSymbolInfoWrapper.requestSymbolInfo(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0), this);
        }

        if(isSymbolInfoData1Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo != null) {

            mSymbolInfoWrapper.requestSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolId(), this);
        }

        if(isSymbolInfoData2Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo2 != null) {

            mSymbolInfoWrapper.requestSymbolInfo(mSymbolData.symbolBaseInfo2.getSymbolId(), this);
        }
    }

    /**
     * Nulls the cached price item only when a price entry exists and the item belongs to the given
     * symbol; otherwise the item is kept.
     */
    public void clearTradePriceItem(String symbolID) {

        if(mTradePriceEntry != null &&
           mTradePriceItem != null &&
           mTradePriceItem.getSymbolId().equals(symbolID)) {

            mTradePriceItem = null;
        }
    }

    protected void refreshTradePrice(boolean dirty) {

        if(dirty) {

            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        if(isVisible()) {
            requestTradePrice();
        }
    }

    /**
     * Needs pending price data and a valid combined-symbol info, so the price waits until
     * mFutureSymbolInfo arrives. The loading indicator is shown only for LIMIT, None or no type;
     * the item read right after subscribing may not be ready yet, in which case onEvent applies it
     * later.
     */
    private void requestTradePrice() {

        if(isTradePriceDataDirty && checkOrder(mFutureSymbolInfo)) {

            ensureTradePriceEntry();

            if(mPriceType == null || mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) {
                mView.setPriceLoading(true);
            }

            String symbolID = mFutureSymbolInfo.getSymbolId();

            logger.debug("{}, reqeustTradePrice, FutureM, symbolID={}",
                    TAG,
                    symbolID);

            mTradePriceEntry.querySymbols(symbolID);
            mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolID);

            logger.debug("{}, reqeustTradePrice, FutureM, symbolID={}, mTradePriceItem={}",
                    TAG,
                    symbolID,
                    mTradePriceItem);

            updateTradePriceItemView();
        }
    }

    protected void refreshTsInfo(boolean dirty) {

        if(dirty) {
            isTSInfoDirty = true;
        }

        if(isVisible()) {
            requestTradeId();
        }
    }

    /**
     * Sends the trade-ID and lot-size query for both legs with the first leg's exchange; the
     * answer is matched in onLotSizeResult by service and symbol IDs, so the dirty flag stays set
     * until a matching result arrives, and a missing service is only logged.
     */
    private void requestTradeId() {

        if(isVisible() && isTSInfoDirty && checkSymbol(mSymbolData) && mCurrentAccount != null) {

            mCurrentTsInfoSvc = getTsInfoService(mCurrentAccount.getTSID());

            if(mCurrentTsInfoSvc != null) {

                Object entry = new Object();
                mCurrentTsInfoSvc.requestWithType(
                        mSymbolData.symbolBaseInfo.getSymbolId(),
                        mSymbolData.symbolBaseInfo2.getSymbolId(),
                        mSymbolData.symbolBaseInfo.getExchangeID(),
                        this,
                        entry);
            }
            else {
                logger.error("requestTradeID, mCurrentTsInfoSvc is null");
            }
        }
    }

    /**
     * With F_OFFSET nothing happens, not even marking cost dirty; otherwise any pending cost entry
     * is dropped first so a late reply for it fails the entry check in onStrResult.
     */
    protected void refreshCost(boolean dirty) {

        if(mOrderType != AccountType.F_OFFSET) {

            if (dirty) {
                isCostDirty = true;
            }

            if (isVisible()) {
                clearCostQuery();
                scheduleCostQuery(dirty);
            }
        }
    }

    /**
     * Each call cancels the task posted before it, so rapid edits send a single query: keystrokes
     * at 0, 100 and 200 ms leave only the task posted at 200 ms, which runs at 500 ms.
     */
    private void scheduleCostQuery(boolean delay) {

        cancelCostQuery();

        if(isCostQueryNeeded()) {
            mCostTsk = new BaseTradeOrderSubPresenter.CostTask();
            mHandler.postDelayed(mCostTsk, 300);
        }
    }

    /**
     * Cancels the pending cost task, removes it from the handler and hides the info progress
     * indicator.
     */
    private void cancelCostQuery() {

        if(mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            mView.setInfoProgressVisible(false);
        }
    }

    /**
     * True only with cost pending, an account, a selected pair and non-empty quantity text that
     * parses as an int other than zero while the order type is not F_OFFSET.
     */
    protected boolean isCostQueryNeeded() {

        if(isCostDirty && mCurrentAccount != null && mSymbolData != null) {

            String mQtyString = mView.getCurrentQty();

            if (!DjHelper.isNullOrEmpty(mQtyString)) {

                int mQty = Integer.parseInt(mQtyString);

                if (mOrderType == AccountType.F_OFFSET || mQty == 0) {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Dropping the entry makes onStrResult ignore any reply still in flight for it.
     */
    protected void clearCostQuery() {

        if(mQueryCostEntry != null) {
            mQueryCostEntry = null;
            mView.setInfoProgressVisible(false);
        }
    }

    protected void showEmptyInfo() {

        if(isVisible()) {
            mInfoHandler.showEmptyBailMoney();
        }
    }

    /**
     * Sends the margin-cost query for the first leg's ID with the order type and quantity. The
     * local string that shadows mTDate is "0" when ordering is not available, otherwise the trade
     * date's session, or empty without a trade date. The trade service is fetched anew here and
     * stored in mCurrentTsInfoSvc.
     */
    @Override
    protected boolean requestCost(){

        if(isCostDirty && mCurrentAccount != null && checkSymbol(mSymbolData)) {

            String mQtyString = mView.getCurrentQty();
            int mQty;

            if(mQtyString != null && mQtyString.length() > 0) {

                mQty = Integer.parseInt(mQtyString);

                if (mQty != 0) {

                    String mSession = mTDate != null ? mTDate.getSession() : "";
                    String mTDate = !isOrderAvailable() ? "0": mSession;

                    mQueryCostEntry = new Object();
                    mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager((Object) null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);

                    mCurrentTsInfoSvc.sendQueryByTrade(
                            mSymbolData.symbolBaseInfo.getSymbolId(),
                            mOrderType,
                            mQty,
                            mTDate,
                            this,
                            mQueryCostEntry);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies a ready price item: notifies the parent, then, only when a price rewrite is
     * requested, either resets the price for market type -1 or sets the up and down limits and,
     * when isUpdatePrice holds, writes the last price, falling back to the previous close when the
     * last is blank. For example a blank last with a previous close of 101.5 writes 101.5.
     */
    protected void updateTradePriceItemView() {

        if(isVisible() && mTradePriceItem != null) {

            // An item not yet ready leaves the loading indicator and the dirty flag as they are;
            // the next price event calls this again.
            if (!mTradePriceItem.mIsReady) {
                return;
            }

            SymbolConversion result = mCurrentFutureMakeSplitResult;

            if(result != null && result.mResultSymbolID != null && result.mResultSymbolID.size() > 0) {
                notifyTradeResult(true, result.mResultSymbolID.get(0), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            }
            else {
                notifyTradeResult(false, null, null, null, null);
            }

            logger.debug("{}, updateTradePriceItemView, mIsPriceNeedUpdate={}, settle={}",
                    TAG,
                    mIsPriceUpdate,
                    mTradePriceItem.mSettle);

            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {

                if(mFutureSymbolInfo != null && mFutureSymbolInfo.getMarketType() == -1) {
                    mPriceHandler.resetPrice();
                }
                else if(checkTradePrice(mTradePriceItem)) {

                    String mUplimitString = mTradePriceItem.mUpLimit;
                    String mDownlimitString = mTradePriceItem.mDownLimit;

                    logger.debug("{}, updateTradePriceItemView, FutureM, symbolID={}, uplimitString={}, downlimitString={}",
                            TAG,
                            mCurrentFutureMakeSplitResult.mResultSymbolID.get(0),
                            mUplimitString,
                            mDownlimitString);

                    mPriceHandler.setUplimitPrice(mUplimitString);
                    mPriceHandler.setDownlimitPrice(mDownlimitString);

                    String mPriceString = mTradePriceItem.mPriceValue;

                    if (QuoteFormatUtil.isBlankValue(mPriceString)) {
                        mPriceString = mTradePriceItem.mPreClose;
                    }

                    if (mPriceString != null && mPriceString.length() > 0 && !QuoteFormatUtil.isBlankValue(mPriceString)) {

                        logger.debug("updateTradePriceItemView, symbolID={}, priceString={}, isUpdatePrice={}",
                                mCurrentFutureMakeSplitResult.mResultSymbolID.get(0),
                                mPriceString,
                                isUpdatePrice());

                        if (isUpdatePrice()) {

                            mPriceHandler.setCurrentPriceValue(mPriceString);
                            mPriceHandler.setResetToDefault(false);
                        }
                    }
                }

                // Both rewrite flags are cleared after one pass, so later quote ticks update
                // limits and notifications but leave the user's price alone.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }

            mView.setPriceLoading(false);
            isTradePriceDataDirty = false;
        }
    }

    /**
     * Clears the old combined price item before resetSymbolData nulls the conversion, then
     * re-enables price writing and asks the parent to clear fields for a clear action.
     */
    @Override
    public void onCancelOrder() {

        SymbolConversion result = mCurrentFutureMakeSplitResult;

        if(result != null) {
            clearTradePriceItem(result.mResultSymbolID.get(0));
        }

        resetSymbolData();

        setUpdatePrice(true);
        mView.setMarketEnabled(false);
        mView.setPriceLoading(false);
        mParentController.clearFieldsByAction(EventType.ON_CLEAR);
        mParentView.showTradeEvent(mCondType);
    }

    /**
     * resetSymbolData plus clearing the title, quantity and info presenters; both do nothing when
     * no pair is selected.
     */
    private void clearSymbolSelection() {

        if(mSymbolData != null) {

            resetSymbolData();

            mParentView.updateTabState(false, mView.getTabType(), AbsTradeOrderMultiView.TradeMode.MULTI);

            mView.setMarketEnabled(false);

            mSymbolSelectHandler.clearSymbol();
            mQtyHandler.resetQty();
            mInfoHandler.refresh();
        }
    }

    /**
     * Wipes all per-pair state. The price subscription is released before the conversion and
     * mSymbolData are nulled, because releaseTradePriceEntry needs both to unsubscribe the
     * combined symbol, and the parent is told the trade result is gone while the combined ID is
     * still known.
     */
    private void resetSymbolData() {

        if(mSymbolData != null) {

            mParentView.updateTabState(false, mView.getTabType(), AbsTradeOrderMultiView.TradeMode.MULTI);

            mView.showNoAccount();

            if(AppConfig.mEnableTDateRef) {
                notifyTradeAccount(mCurrentAccount);
            }

            releaseTradePriceEntry();
            cancelCostQuery();

            SymbolConversion result = mCurrentFutureMakeSplitResult;

            if(result != null && result.mResultSymbolID != null && result.mResultSymbolID.size() > 0) {
                notifyTradeResult(false, result.mResultSymbolID.get(0), null, null, null);
            }
            else {
                notifyTradeResult(false, null, null, null, null);
            }

            mSymbolData = null;

            mIsTradeIDUpdate = false;
            mIsLotSizeUpdate = false;

            mTradeIDResult =  null;
            mQueryCostEntry = null;
            mCurrentFutureMakeSplitResult = null;
            mTradePriceItem = null;

            mFutureSymbolInfo = null;
            mSymbolInfo1 = null;
            mSymbolInfo2 = null;
            isSymbolInfoData1Dirty = true;
            isSymbolInfoData2Dirty = true;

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
        }
    }

    /**
     * Returns null when hidden, without account or pair, with empty quantity, or with type None
     * and empty price. The quantity is parsed as an int, and the trade date and session are set
     * only when ordering is available; otherwise the session is empty.
     */
    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide bs) {

        if(!isVisible() ||
            mCurrentAccount == null ||
            mSymbolData == null ||
            mView.getCurrentQty().equals("")||
            (mPriceType == PriceType.None && mView.getCurrentPrice().equals(""))) {
            return null;
        }

        com.garnebex.djcoretrade.data.order2.OrderEntry entry = new com.garnebex.djcoretrade.data.order2.OrderEntry();

        entry.aid = mCurrentAccount.getAID();

        fillSymbolFields(mSymbolData, bs, entry);

        entry.pt = mPriceType;
        fillPrice(mPriceType, entry);

        entry.ot = mOrderType;
        entry.cond = mCondType;

        entry.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
        entry.tt = ProductType.F_FUTURE;

        if(isOrderAvailable()) {
            entry.tdate = mTDate.getTDate();
            entry.session = mTDate.getSession();
        }
        else {
            entry.session = "";
        }

        return entry;
    }

    /**
     * When trade-date refresh is off, the trade date is built at click time from the first leg's
     * trade ID, empty if that info is missing. Ordering needs a trade date when it is available,
     * so without one an error is shown and nothing is placed. A failed trade-ID check asks the
     * user, and Yes proceeds anyway.
     */
    private void checkTradeIdAndPlace(final OrderSide bs) {

        if(!AppConfig.mEnableTDateRef && mCurrentAccount != null) {

            String sectionCode = mSymbolInfo1 != null ? mSymbolInfo1.getTradeID() : "";

            mTDate = createTradeOrder(mCurrentAccount,
                    mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.FutureM,
                    ProductType.F_FUTURE,
                    sectionCode);
        }

        if(isOrderAvailable() && mTDate == null) {

            MessageBox.MessageBoxFactory.showMessage(
                    FullScreenHelper.getActivity(),
                    mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate),
                    true);

            return;
        }

        if(!checkTradeInfo(mTradeIDResult, mSymbolInfo1, mSymbolInfo2)) {

            MessageBox.MessageBoxFactory
                    .create(FullScreenHelper.getActivity(), true)
                    .setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id), Gravity.CENTER)
                    .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult dialogResult, Object args) {

                            if(dialogResult == MessageBox.DialogResult.IDYES) {
                                handleBuySellClicked(bs);
                            }
                        }
                    });
        }
        else {
            handleBuySellClicked(bs);
        }
    }

    /**
     * Validates quantity against the presenter's limits, then price; only RESULT_QTY_VALID
     * continues. isPreOrder is true when ordering is not available, or when the trade date's order
     * type is PreOrder. A valid price builds the entry and either shows the confirm view or sends
     * it.
     */
    private void handleBuySellClicked(final OrderSide bs) {

        QtyCheckResult qtyResult = OrderValidator.validateQuantity(
                mContext,
                mCurrentAccount,
                com.garnebex.djcore.data.trade.ProductType.FutureM,
                ProductType.F_FUTURE,
                mView.getCurrentQty(),
                mQtyHandler.getUplimitQty(),
                mQtyHandler.getDownlimitQty());

        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}", TAG, qtyResult.result, qtyResult.msg);

        if(qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {

            logger.debug("{}, handleBuySellClicked, mFutureSymbolInfo={}, mPriceType={}, mTDate={}",
                    TAG,
                    mFutureSymbolInfo,
                    mPriceType,
                    mTDate);

            boolean isPreOrder = (!isOrderAvailable() || (isOrderAvailable() && mTDate != null && mTDate.getOrderType() == OrderType.PreOrder));

            QtyCheckResult priceResult = OrderValidator.validateMarketPrice(
                    mContext,
                    mFutureSymbolInfo,
                    ProductType.F_FUTURE,
                    mPriceType,
                    isPreOrder,
                    mView.getCurrentPrice(),
                    mPriceHandler.getUplimitPrice(),
                    mPriceHandler.getDownlimitPrice());

            logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}", TAG, priceResult.result, priceResult.msg);

            if(priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {

                mOrderObj = buildOrderEntry(bs);

                if(mOrderObj != null) {
                    if(mIsConfirmViewEnable) {
                        showConfirmView(bs);
                    }
                    else {
                        sendOrderEntry(mOrderObj);
                    }
                }
            }
            else if(priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {

                MessageBox.MessageBoxFactory
                        .create(FullScreenHelper.getActivity(), false)
                        .setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
                        .setType(MessageBox.MessageType.MB_YESNO)
                        .setMessage(priceResult.msg, Gravity.CENTER)
                        .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                        .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                        .buildAndShow()
                        .setResultCallback(new MessageBox.ResultCallback() {
                            @Override
                            public void onResult(MessageBox.DialogResult dialogResult, Object args) {

                                if(dialogResult == MessageBox.DialogResult.IDYES) {

                                    mOrderObj = buildOrderEntry(bs);
                                    if(mOrderObj != null) {

                                        if(mIsConfirmViewEnable) {
                                            showConfirmView(bs);
                                        }
                                        else {
                                            sendOrderEntry(mOrderObj);
                                        }
                                    }
                                }
                            }
                        });
            }
            else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {

                MessageBox.MessageBoxFactory.showMessage(
                        FullScreenHelper.getActivity(),
                        priceResult.msg,
                        false);
            }
        }
        else {

            MessageBox.MessageBoxFactory.showMessage(
                    FullScreenHelper.getActivity(),
                    qtyResult.msg,
                    false);
        }
    }

    /**
     * Starts the checks and placement for the buy side.
     */
    @Override
    public void onResetOrder() {
        checkTradeIdAndPlace(OrderSide.B);
    }

    /**
     * Starts the checks and placement for the sell side.
     */
    @Override
    public void onQuickOrder() {
        checkTradeIdAndPlace(OrderSide.S);
    }

    /**
     * The confirm view is created once, reused and shared with the parent controller. It is filled
     * only when an account and pair exist, shows a price only for None and LIMIT, gets the trade
     * date only when ordering is available, and is attached only when exactly one full-screen
     * receiver is registered.
     */
    private void showConfirmView(OrderSide bs) {

        setConfirmViewVisible(true);

        if(mConfirmView == null) {

            mConfirmView = new TradeOrderConfirmView(mContext);
            mConfirmView.setOnConfirmViewActionListener(this);
        }

        mParentController.mConfirmView = mConfirmView;

        if(mCurrentAccount != null && mSymbolData != null) {

            OrderEntry data = new OrderEntry();

            data.bs = bs;
            data.aid = mCurrentAccount.getDisplayAID();

            data.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
            data.xqId2 = mSymbolData.symbolBaseInfo2.getSymbolId();

            data.tradeId1 = getTradeId(mTradeIDResult, mSymbolInfo1);
            data.tradeId2 = getTradeId2(mTradeIDResult, mSymbolInfo2);

            data.dispSymbolPair = Pair2.of(buildSymbolPairText(), "");
            data.tradeType = com.garnebex.djcore.data.trade.ProductType.FutureM;

            data.tt = ProductType.F_FUTURE;

            data.ot = mOrderType;
            data.cond = mCondType;
            data.pt = mPriceType;

            data.qty = mView.getCurrentQty();
            // The session is empty when there is no trade date. The confirm view shows the date
            // only when ordering is allowed.
            data.session = mTDate != null ? mTDate.getSession() : "";

            if(mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
                data.price = mView.getCurrentPrice();
            }

            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(com.garnebex.djcore.data.trade.ProductType.FutureM);
            mConfirmView.setOrderConfirmData(data);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.MULTI);

            if(isOrderAvailable()) {
                mConfirmView.setTDate(mTDate);
            }
            else {
                mConfirmView.setTDate(null);
            }

            mConfirmView.setIsNeedTDate(isOrderAvailable());

            mConfirmView.populate();

            LinkedList<Object> listeners = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");

            if(listeners.size() == 1) {
                ((ViewAttachListener) listeners.get(0)).onAttach2(mConfirmView);
            }
        }
    }

    /**
     * Leg labels mirror fillSymbolFields: for side B the first leg is shown as sell and the second
     * as buy, so legs A and C read as the sell text with A, a newline, then the buy text with C;
     * for side S the labels swap, and with no side the text is empty.
     */
    private String buildSymbolPairText() {

        if(mSymbolData.symbolBaseInfo != null && mSymbolData.symbolBaseInfo2 != null) {

            String buyText = mContext.getResources().getString(AppResources.StringIds.string_trade_buy);
            String sellText = mContext.getResources().getString(AppResources.StringIds.string_trade_sell);

            if(mView.getTabType() == OrderSide.B) {
                return sellText + " " + mSymbolData.symbolBaseInfo.getSymbolId() + '\n' + buyText + " " + mSymbolData.symbolBaseInfo2.getSymbolId();
            }
            else if(mView.getTabType() == OrderSide.S) {
                return buyText + " " + mSymbolData.symbolBaseInfo.getSymbolId() + '\n' + sellText + " " + mSymbolData.symbolBaseInfo2.getSymbolId();
            }
        }

        return "";
    }

    /**
     * Trade IDs are filled again from the latest mTradeIDResult, which may have arrived after the
     * entry was built. Order results go to the confirm view only when confirmation is enabled; a
     * successful send clears the parent's fields for a sent order, and the result tells the caller
     * whether a request went out.
     */
    private boolean sendOrderEntry(com.garnebex.djcoretrade.data.order2.OrderEntry entry) {

        boolean requestSent = false;

        if (isVisible() && mCurrentAccount != null) {

            mIsTradeIDUpdate = false;
            fillTradeIds(entry, mTradeIDResult, mSymbolInfo1, mSymbolInfo2);

            mNewOrderHandler = new NewOrderHandler(
                    entry,
                    mCurrentAccount,
                    isOrderAvailable(),
                    this);

            if (mIsConfirmViewEnable && mConfirmView != null) {
                mNewOrderHandler.setResultListener(mConfirmView);
            }

            requestSent = mNewOrderHandler.placeOrder();
        }

        // The order token is passed to the confirm view only when one has been created.
        if (requestSent) {

            mParentController.clearFieldsByAction(EventType.SEND_ORDER);
            if (mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }

        return requestSent;
    }

    /**
     * Cancels the handler of the last order if one exists.
     */
    public void onCancelSend() {

        if(mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }

    /**
     * Closes the confirm view and refreshes the whole controller.
     */
    @Override
    public void onQuery() {

        closeConfirmView();
        refreshController();
    }

    /**
     * Sends the entry prepared when the confirm view opened; the side passed in is not used, since
     * mOrderObj already holds it, and the account change is broadcast with the flag set to true
     * first.
     */
    @Override
    public void onSendOrder(OrderSide orderSide) {

        if(mOrderObj == null) {
            return;
        }

        notifyAccountChanged(mCurrentAccount, true);

        sendOrder();
    }

    /**
     * Also reached from onCertFlowNotify after a successful certificate flow; the confirm view
     * shows sending only when the request went out and is told the outcome either way.
     */
    @Override
    protected void sendOrder() {

        mIsSendOrderNew = sendOrderEntry(mOrderObj);

        if (mIsSendOrderNew) {
            mConfirmView.showSending();
        }

        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }

    /**
     * Handles each field the parent asks to clear: a symbol-name clear drops the old price item,
     * resets the pair and clears the title; quantity and price are refreshed when a pair exists
     * and reset otherwise; info is refreshed; and market buttons are disabled for the button
     * group.
     */
    @Override
    protected void onTradeInfoUpdated(List<TradeFieldId> fieldId) {

        if(fieldId != null && fieldId.size() > 0) {

            for(TradeFieldId id : fieldId) {

                if(id == TradeFieldId.FIELD_ID_SYMBOL_NAME) {

                    SymbolConversion result = mCurrentFutureMakeSplitResult;

                    if(result != null) {
                        clearTradePriceItem(result.mResultSymbolID.get(0));
                    }

                    resetSymbolData();

                    mInfoHandler.refresh();
                    mView.setMarketEnabled(false);
                    mSymbolSelectHandler.clearSymbol();
                }
                else if(id == TradeFieldId.FIELD_ID_QTY) {

                    if(mSymbolData != null){
                        mQtyHandler.updateQtyUI();
                    }
                    else {
                        mQtyHandler.resetQty();
                    }
                }
                else if(id == TradeFieldId.FIELD_ID_PRICE) {

                    setUpdatePrice(true);
                    mView.setPriceLoading(false);

                    if(mSymbolData != null) {
                        mPriceHandler.resetPrice();
                    }
                    else {
                        mPriceHandler.updatePriceLimit();
                    }
                }
                else if(id == TradeFieldId.FIELD_ID_INFO) {
                    mInfoHandler.refresh();
                }
                else if(id == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                    mView.setMarketEnabled(false);
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        closeConfirmView();
    }

    /**
     * Detaches the confirm view only when exactly one full-screen receiver exists, then resets it
     * for reuse.
     */
    private void closeConfirmView() {

        setConfirmViewVisible(false);

        LinkedList<Object> listeners = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");

        if(listeners.size() == 1) {
            ((ViewAttachListener) listeners.get(0)).onDetach2(mConfirmView);
        }

        mConfirmView.reset();
    }

    /**
     * A numeric price is set only for the None and LIMIT types, or when no type is chosen. Other
     * price types send no price, so the current price text must parse as a double for those cases.
     */
    private void fillPrice(PriceType type, com.garnebex.djcoretrade.data.order2.OrderEntry entry) {

        if(type == null || type == PriceType.None || type == PriceType.LIMIT) {
            entry.price = Double.parseDouble(mView.getCurrentPrice());
        }
    }

    /**
     * Copies both leg IDs and their trade IDs into the entry; entry.bs keeps the chosen side,
     * while bs1 and bs2 hold the legs, and any side other than B or S leaves them unset.
     */
    private void fillSymbolFields(SymbolQuery symbolData, OrderSide bs, com.garnebex.djcoretrade.data.order2.OrderEntry entry) {

        entry.symbol = symbolData.symbolBaseInfo.getSymbolId();
        entry.symbol2 = symbolData.symbolBaseInfo2.getSymbolId();

        fillTradeIds(entry, mTradeIDResult, mSymbolInfo1, mSymbolInfo2);

        // a spread order takes the opposite side on the first leg
        if(bs == OrderSide.B) {

            entry.bs = OrderSide.B;

            entry.bs1 = OrderSide.S;
            entry.bs2 = OrderSide.B;
        }
        else if(bs == OrderSide.S) {

            entry.bs = OrderSide.S;

            entry.bs1 = OrderSide.B;
            entry.bs2 = OrderSide.S;
        }
    }

    /**
     * Rebuilds a selection from two leg infos using the stored list ID.
     */
    private SymbolQuery buildSymbolQuery(SymbolInfo symbolInfo1, SymbolInfo symbolInfo2) {

        SymbolQuery symbolData = new SymbolQuery();

        symbolData.listID = mListID;
        symbolData.symbolBaseInfo = symbolInfo1;
        symbolData.symbolBaseInfo2 = symbolInfo2;

        return symbolData;
    }

    /**
     * Query errors are ignored here, so a failed query leaves its dirty flag set until the next
     * refresh.
     */
    @Override
    public void onQueryError(Object entry, NamedItem error) {}

    @Override
    public void onInfoResult(TradeService svc, MarginInfoResult result) {}

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult result) {}

    @Override
    public void onCertFlowError(CertFlowContext ctx, ICertOperationResult result) {}

    /**
     * A successful certificate flow sends the prepared order; any other status does nothing.
     */
    @Override
    public void onCertFlowNotify(ICertProvider provider, CertFlowContext ctx) {
        if(ctx.status == CertFlowContext.FlowStatus.SUCCESS) {
            sendOrder();
        }
    }

    @Override
    public void onOverseaResult(TradeService svc, OverseaItemMapResult result) {}

    @Override
    public void refresh() {}

    /**
     * Routes an info by ID in this order: pending quote lookups restart selection with the rebuilt
     * pair; then the combined symbol, the first leg and the second leg, and the first match wins.
     * Once both leg flags are clear, the legs are written back into mSymbolData and the title,
     * quantity limit and lot size are updated, then the price is refreshed.
     */
    @Override
    public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {

        if(!isVisible()) {
            return;
        }

        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolID)) {

            mSymbolQuoteID = "";
            mRequestSymbolInfo1 = symbolInfo;
            onTabTypeSelected(buildSymbolQuery(symbolInfo, mRequestSymbolInfo2));
            return;
        }
        else if(!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.equals(symbolID)) {

            mSymbolQuoteID2 = "";
            mRequestSymbolInfo2 = symbolInfo;
            onTabTypeSelected(buildSymbolQuery(mRequestSymbolInfo1, symbolInfo));
            return;
        }

        SymbolConversion result = mCurrentFutureMakeSplitResult;

        if(result != null && result.mResultSymbolID.get(0).equals(symbolID)) {

            mFutureSymbolInfo = symbolInfo;
            mPriceHandler.setSuperSymbolInfo(symbolInfo);
            isFutureSymbolInfoDataDirty = false;
        }
        else if(mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {

            mSymbolInfo1 = symbolInfo;
            isSymbolInfoData1Dirty = false;
        }
        else if(mSymbolData != null && mSymbolData.symbolBaseInfo2.getSymbolId().equals(symbolID)) {

            mSymbolInfo2 = symbolInfo;
            isSymbolInfoData2Dirty = false;
        }

        // This block runs again on every later info arrival, so when the combined symbol's info
        // comes last it still triggers refreshTradePrice, which needs mFutureSymbolInfo.
        if (!isSymbolInfoData1Dirty && !isSymbolInfoData2Dirty) {

            mSymbolData.symbolBaseInfo = mSymbolInfo1;
            mSymbolData.symbolBaseInfo2 = mSymbolInfo2;

            mParentView.setSymbolData(mSymbolData);
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.refreshView();

            updateQtyLimit(ProductType.F_FUTURE, mSymbolInfo1.getDetail());

            // Once checkOrderQty reports true the flag stays set and is passed into each later
            // call, until resetSymbolData clears it.
            if(checkOrderQty(mIsLotSizeUpdate,
                    mQtyHandler,
                    mSymbolInfo1,
                    mTradeIDResult))
            {
                mIsLotSizeUpdate = true;
            }

            refreshTradePrice(true);
        }

        checkBuySellButtonState();

        logger.debug("{}, onSymbolInfoReady, symbolInfo={}",
                TAG,
                symbolInfo.toString());
    }

    @Override
    public void onSymbolInfoError(String symbolID, String error, String message) {}

    /**
     * Price events are applied only for the current combined symbol and also re-evaluate the
     * buttons; quantity-limit events are applied only for the F_FUTURE product and only once the
     * first leg's info exists.
     */
    @Override
    public void onEvent(Object entry, Object obj) {

        if(!isVisible()) {
            return;
        }

        if(mTradePriceEntry == entry) {

            if(obj instanceof String) {

                String symbolID = (String)obj;
                SymbolConversion result = mCurrentFutureMakeSplitResult;

                if (result != null && symbolID.equals(result.mResultSymbolID.get(0))) {

                    mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolID);

                    logger.debug("{}, onDataUpdate TradePrice, FutureM, symbolID={}, mPrice={}, preclose={}, uplimitString={}, downlimitString={}",
                            TAG,
                            mCurrentFutureMakeSplitResult.mResultSymbolID.get(0),
                            mTradePriceItem.mPriceValue,
                            mTradePriceItem.mPreClose,
                            mTradePriceItem.mUpLimit,
                            mTradePriceItem.mDownLimit);

                    updateTradePriceItemView();
                    checkBuySellButtonState();
                }
            }
        }
        else if(mTradeQtyLimitEntry == entry) {

            if(ProductType.fromCode(((QtyItem)obj).tt) == ProductType.F_FUTURE) {

                if(mSymbolInfo1 != null) {
                    updateQtyLimit(ProductType.F_FUTURE, mSymbolInfo1.getDetail());
                }
            }
        }
    }

    /**
     * Price errors are only logged; the loading indicator and the dirty flag stay as they are.
     */
    @Override
    public void onEventWithData(Object entry, String errCode, String errorMsg) {

        if(!isVisible()) {
            return;
        }

        if(mTradePriceEntry == entry) {
            logger.error("onDataError errCode = {}, errorMsg = {}", errCode, errorMsg);
        }
    }

    /**
     * A reply counts only when it belongs to the latest cost entry, compared by identity. A null
     * result is ignored and leaves cost pending; otherwise an error is logged or the margin value
     * shown, and cost is marked done either way.
     */
    @Override
    public void onStrResult(TradeService svc, StrResult result, Object entry) {

        if(!isVisible()) {
            return;
        }

        if(entry == mQueryCostEntry) {

            if(result == null) {
                return;
            }

            if(result.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getMessage() + "(" + result.error.getCode() + ")");
            }
            else {
                mInfoHandler.setBailMoneyValue(result.strResult);
            }

            mInfoHandler.setInfoEnabled(false);

            isCostDirty = false;
        }
    }

    /**
     * A result counts only when it comes from the current trade service and names both current
     * legs in order. It is stored and clears the pending flag even when it carries an error, which
     * is only logged.
     */
    @Override
    public void onLotSizeResult(TradeService tradeService, PairLotSizeResult tradeIDResult) {

        if(!isVisible()) {
            return;
        }

        if(tradeService == mCurrentTsInfoSvc && mSymbolData != null &&
                mSymbolData.symbolBaseInfo != null && mSymbolData.symbolBaseInfo2 != null && tradeIDResult != null) {

            SymbolInfo symbol1 = mSymbolData.symbolBaseInfo;
            SymbolInfo symbol2 = mSymbolData.symbolBaseInfo2;

            if(symbol1.getSymbolId().equals(tradeIDResult.symbolID1)
                    && symbol2.getSymbolId().equals(tradeIDResult.symbolID2)) {

                mTradeIDResult = tradeIDResult;
                isTSInfoDirty = false;

                if(checkOrderQty(mIsLotSizeUpdate,
                        mQtyHandler,
                        mSymbolInfo1,
                        tradeIDResult))
                {
                    mIsLotSizeUpdate = true;
                }

                if(tradeIDResult.error != null) {

                    logger.error("{}, error={}({})",
                            TAG,
                            tradeIDResult.error.getMessage(),
                            tradeIDResult.error.getCode());
                }
            }
        }
    }

    /**
     * Everything bound to the old trade service is dropped and the related data marked dirty, so
     * the refresh calls use false and re-send only while visible.
     */
    @Override
    protected void onTsIdChanged(String tsid) {

        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;

        isTSInfoDirty = true;
        isFutureSymbolInfoDirty = true;
        isCostDirty = true;

        refreshFutureSymbolInfo(false);
        refreshCost(false);
        refreshTsInfo(false);

        if(mSymbolInfo1 != null) {
            updateQtyLimit(ProductType.F_FUTURE, mSymbolInfo1.getDetail());
        }
    }

    /**
     * Cost depends on the trade date's session, so it is re-queried when a pair is selected.
     */
    @Override
    public void setTDate(String mTSID, TradeOrder tradeOrder) {

        super.setTDate(mTSID, tradeOrder);

        if(mSymbolData != null) {
            refreshCost(true);
        }
    }

    /**
     * Selection that arrives through this callback resets quantity to its default and re-enables
     * price writing before running the normal selection path.
     */
    @Override
    public void onLegacyResult(SymbolQuery symbolData) {

        setQtyResetToDefault(true);
        setUpdatePrice(true);

        onTabTypeSelected(symbolData);
    }

    public void setQtyResetToDefault(boolean reset) {
        mQtyHandler.setResetToDefault(reset);
    }

    /**
     * TradePriceQuery is a shared instance; this controller registers its callback once per
     * acquisition and releaseTradePriceEntry removes it.
     */
    private void ensureTradePriceEntry() {

        if(mTradePriceEntry == null) {

            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    /**
     * Unsubscribes the combined symbol only when a pair and a conversion are present, then drops
     * the callback and the reference so the next request acquires the entry again.
     */
    private void releaseTradePriceEntry() {

        if(mTradePriceEntry != null) {

            if(mSymbolData != null && mCurrentFutureMakeSplitResult != null) {
                mTradePriceEntry.removeSymbols(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
            }

            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    /**
     * After reconnecting, the subscription and cached price item are dropped, pending infos
     * re-requested and the price fetched afresh, with price writing enabled so the field is
     * refilled.
     */
    @Override
    protected void onReconnected() {

        releaseTradePriceEntry();
        mTradePriceItem = null;
        isTradePriceDataDirty = true;

        refreshSymbolInfoData(false);

        setUpdatePrice(true);
        refreshTradePrice(true);
    }
}
