/*
 * Drives the option order tab of a multi-product order screen. It listens to the tab's view and
 * keeps the chosen account, symbol, price type, order type and condition, while symbol title,
 * quantity, price and info display go to sub-presenters built in onReset. A symbol choice flows
 * through changeSymbolData, possibly through a lookup by exchange or market name that re-enters it
 * from onSymbolInfoReady, and then through symbol info, lot-size and trade price requests whose
 * replies arrive in onSymbolInfoReady, onLotSizeResult and onEvent. Dirty flags record what must
 * be fetched, and the refresh methods send only while the tab is visible, so handleVisible catches
 * up on whatever was marked while hidden. A buy or sell press runs validateTradeIdAndSend,
 * validateQtyAndPrice and buildOrderEntry, then either shows the shared confirm view or sends
 * through a NewOrderHandler.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

import android.content.Context;
import android.view.Gravity;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.SymbolSelectListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderPriceValidator;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.multi.AccountSubPresenter;
import com.garnebex.djmodetrade.order.multi.PriceSubPresenter2;
import com.garnebex.djmodetrade.order.multi.SymbolTitlePresenter2;
import com.garnebex.djmodetrade.order.multi.TradeInfoController2;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionTradeController2 extends AbsTradeOrderSubPresenter implements
        EventReceiver,
        SymbolInfoCallback, TradeService.TradeCallback, ResultCallback,
        TradeRefreshListener,
        SymbolSelectListener,
        TradeOrderConfirmView.ConfirmViewActionListener,
        TradeOrderFutureView.CondTypeChangeListener,
        TradeOrderFutureView.LimitPriceClickListener,
        TradeOrderFutureView.OrderTypeChangeListener,
        AbsTradeOrderView2.AccountChangeListener,
        AbsTradeOrderView2.FunctionClickListener,
        AbsTradeOrderView2.PriceChangeListener,
        AbsTradeOrderView2.QtyChangeListener,
        AbsTradeOrderView2.SymbolSelectClickListener {


    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Built from the runtime class, so a subclass logs under its own simple name. It is the first
     * argument of most debug lines below.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Last selection applied by changeSymbolData. It is compared by reference there, so passing
     * the same object again is a no-op. onSymbolInfoReady writes fresh symbol info back into its
     * query.
     */
    protected SymbolSelectionData mOptionSymbolData;
    /**
     * Set only in onSymbolInfoReady when the reply matches the current symbol, and cleared by
     * clearSymbolState. It feeds the trading-state check, trade-ID checks, quantity rules and
     * price validation, so most of those run with null until the info arrives.
     */
    protected TradeSymbolInfo mSymbolInfo;

    protected boolean mIsSearchVisible = false;

    /**
     * Starts true so the first visible refresh asks for symbol info. refreshSymbolInfo(true) sets
     * it, and a matching onSymbolInfoReady reply clears it.
     */
    protected boolean isSymbolInfoDataDirty = true;

    /**
     * A new handler is created on each send in sendOrderEntry. onCancelOrder cancels the last one,
     * and onConnectionStatus drops the reference.
     */
    protected NewOrderHandler mNewOrderHandler;

    /**
     * Non-empty only while a lookup by exchange or market name is pending. onSymbolInfoReady
     * compares the reply's name against it to recognise that reply.
     */
    protected String mSymbolQuoteID = "";
    /**
     * These three IDs are copied from the incoming selection before the lookup, because the lookup
     * reply carries only symbol info and buildSymbolSelectionData needs them to rebuild a full
     * selection.
     */
    protected String mMonthID = "";
    protected String mNavNodeID = "";
    protected String mListID = "";
    /**
     * True only for the duration of the nested changeSymbolData call made from onSymbolInfoReady;
     * it stops that call from starting another lookup.
     */
    private boolean mIsApplyingQuoteResult = false;

    protected SymbolTitlePresenter2 mSymbolSelectHandler;


    /**
     * The default condition is taken from the account that is current at construction. The
     * quantity-limit callback registered here is removed again in unregister, and its events
     * arrive in onEvent.
     */
    public OptionTradeController2(Context context, AbsTradeOrderMultiView2 parent, AbsTradeOrderMultiSubView2 view, AbsTradeOrderController2 controller) {
        super(context, parent, view, controller);
        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Option);
        mView.setOnAccountChangeListener(this);
        mTradeQtyLimitEntry.addCallback(this);
    }

    @Override
    protected void onInit() {
        mView.setOnSelectSymbolClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnQtyChangeListener(this);
        mView.setOnPriceChangeListener(this);
        mView.setOnLimitPriceClickListener(this);
    }

    @Override
    protected void onReset() {
        // onReset builds fresh sub-presenters each time. They must exist before the two listener
        // assignments at the end, which hand the new quantity and price instances to the view.
        mSymbolSelectHandler = new SymbolTitlePresenter2(mContext, mView,false , com.garnebex.djcore.data.trade.ProductType.Option);
        mSymbolSelectHandler.refresh();

        mQtyHandler = new AccountSubPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Option);
        // The quantity handler needs its product type before refreshQtyLimit; otherwise the limit
        // would be looked up without F_OPTION.
        mQtyHandler.setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
        mQtyHandler.refreshQtyLimit();

        mPriceHandler = new PriceSubPresenter2(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Option);
        mPriceHandler.refreshPrice();

        mInfoHandler = new TradeInfoController2(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Option);
        mInfoHandler.reset();

        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    @Override
    protected void onRefresh() {
        refreshAccountState();
    }

    @Override
    public void unregister() {
        super.unregister();
        mTradeQtyLimitEntry.removeCallback(this);
    }

    /**
     * Any different selection object is applied in full, even one with equal content. The fields
     * set up to the quote-ID check survive an early return, because the nested call from
     * onSymbolInfoReady must still find them.
     */
    protected void changeSymbolData(SymbolSelectionData optData) {
        if ((mOptionSymbolData != optData)) {
            mMonthID = optData.getMonthid();
            mNavNodeID = optData.getChangeSymbolData().navNodeID;
            mListID = optData.getChangeSymbolData().listID;

            final StockDetail stockDetail = optData.getChangeSymbolData().symbolBaseInfo.getStockDetail();

            // Exchange is preferred over market name. For example, an empty exchange and a market
            // name "M" send a symbol info request for "M" and stop here. The selection is applied
            // only when the reply comes back.
            if (stockDetail != null && !mIsApplyingQuoteResult) {
                mSymbolQuoteID = "";
                if (!DjHelper.isNullOrEmpty(stockDetail.getExchange())) {
                    mSymbolQuoteID = stockDetail.getExchange();
                } else if (!DjHelper.isNullOrEmpty(stockDetail.getMarketName())) {
                    mSymbolQuoteID = stockDetail.getMarketName();
                }
                // the symbol is resolved through its quote ID first; onSymbolInfoReady continues from there
                if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
                    requestSymbolInfoIfVisible(mSymbolQuoteID);
                    return;
                }

            }

            // Captured before resetSymbolSelection, which clears the current symbol, so the
            // previous symbol's cached price item can still be dropped further down.
            SymbolQuery oldData = mSymbolData;
            logger.debug("{}, changeSymbolData, priceType={}, mPrice={}, isPriceNum={}",
                    TAG, mPriceType, mView.getCurrentPrice(), TradeUtil.isNumeric(mView.getCurrentPrice()));
            mPriceHandler.updatePriceLimit();
            if (mIsDisconnect) {
                if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                    mPriceHandler.updatePriceLimit();
                }
                mIsDisconnect = false;
            }

            // Tears down the previous symbol: its price subscription, pending cost task, trade ID,
            // date and price flags. This runs before the new selection is stored, so that work
            // still sees the old symbol ID.
            resetSymbolSelection();

            mOptionSymbolData = optData;
            super.setSymbolData(optData.getChangeSymbolData());


            // The quantity handler is fed the selection's stock detail now. It is fed again with
            // the looked-up detail once onSymbolInfoReady arrives.
            updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, optData.getChangeSymbolData().symbolBaseInfo.getStockDetail());
            mView.setSymbols(optData.getChangeSymbolData().symbolBaseInfo.getSymbolId(), "");

            mSymbolSelectHandler.setSymbolData(optData.getChangeSymbolData());
            mPriceHandler.setSymbolData(optData.getChangeSymbolData().symbolBaseInfo.getSymbolId());
            mQtyHandler.setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
            mQtyHandler.setSymbolData(optData.getChangeSymbolData().symbolBaseInfo.getSymbolId());


            //---------- reset UI -----------
            mSymbolSelectHandler.refreshView();
            // Quantity entry and the market button stay disabled, and the price is not reset to
            // its default, while the new symbol's data is still loading.
            mQtyHandler.setQtyEnabled(false);
            mPriceHandler.setResetToDefault(false);

            mView.setMarketEnabled(false);

            mInfoHandler.setOrderType(mOrderType);
            mInfoHandler.updateInfoGroupLayout();

            // With date references enabled, prepareOrder runs for the new symbol so that the trade
            // date and session are ready before an order is built. Without an account the step is
            // skipped, and handleVisible or onAccountCheckedChanged repeats it later.
            if(AppConfig.mEnableTDateRef) {
                if (mCurrentAccount!=null) {
                    prepareOrder(
                            mCurrentAccount,
                            mCurrentAccount.getTSID(),
                            com.garnebex.djcore.data.trade.ProductType.Option,
                            com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                            mSymbolData.symbolBaseInfo.getSymbolId());
                }
            }

            // Both flags force the next requestTradePrice to query again, and force
            // updateTradePriceView to overwrite the displayed price with one for the new symbol.
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;

            // onSymbolSelected turns the reset-to-default flag on before calling this method.
            // Turning it off here limits its effect to the quantity handler updates made during
            // this change.
            applyQtyResetToDefault(false);

            if (oldData != null) {
                clearTradePriceItem(oldData.symbolBaseInfo.getSymbolId());
            }


            mParentController.resetFieldsForAction(EventType.CHANGE_PRODUCT);

            // A quantity handed over from a holding replaces the current quantity once. It is then
            // emptied, so a later symbol change does not reuse it.
            if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
                mView.setCurrentQty(mView.getHoldingToOrderQty());
                mView.setHoldingToOrderQty("");
            }

            // Reset refreshes mark symbol info and trade-ID data dirty. They are sent immediately
            // only when visible; otherwise handleVisible sends them.
            refreshSymbolInfo(true);
            refreshTSInfo(true);
            logger.debug("{}, changeOptionData, mIsPriceNeedUpdate={}", TAG, mIsPriceSelectNeedUpdate);

            refreshAccountState();
        }

    }

    /**
     * Only checks that the account is set and that the price and quantity texts are non-empty. A
     * quantity of "0" with price "1" still enables the buttons, and the real validation happens on
     * the press.
     */
    protected  void checkBuySellButtonState(){
        logger.debug("{}, checkBuySellButtonState, mCurrentAccount={}, mSymbolInfo={}, mPrice={}, qty={}",
                TAG, mCurrentAccount, mSymbolInfo, mView.getCurrentPrice(), mView.getCurrentQty());
        if(null != mCurrentAccount && !DjHelper.isNullOrEmpty(mView.getCurrentPrice()) && !DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
            mParentView.updateView(true, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
        }else{
            mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
        }
    }

    @Override
    public void onSymbolSelected(Object data) {
        openSymbolSearch();
    }

    public void openSymbolSearch() {
        openSearchView();
    }

    /**
     * Hands the current list ID and month ID to the receiver of "TRADE_FO_OPEN_SEARCH" and passes
     * this controller as the callbacks. The user's pick comes back through
     * onSymbolSelected(SymbolSelectionData). With zero or several receivers nothing opens, and the
     * month is null before any option has been selected.
     */
    private void openSearchView() {
        String listId = (mSymbolData != null) ? (mSymbolData.listID) : ("");

        String monthId = null;

        if (mOptionSymbolData != null) {
            monthId = mOptionSymbolData.getMonthid();
        }
        LinkedList<Object> list = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");

        if (list.size() == 1) {
            ((TradeDataCallback) list.get(0)).notifyResult(this, com.garnebex.djcore.data.trade.ProductType.Option, this, this, listId, null, monthId);
        }
    }

    /**
     * Returns true only when this call closed a visible confirm view; otherwise it returns false
     * and changes nothing.
     */
    @Override
    public boolean isOrderAllowed() {
        if (isConfirmViewVisible()) {
            closeConfirmView();
            return true;
        }

        return false;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            handleVisible();
        } else {
            handleInvisible();
        }
    }

    /**
     * Picks the account in this order: the controller's current account; otherwise, when
     * containsAccountSymbol rejects the view's account for the Future type, the parent's Future
     * account or the no-account state; otherwise the view's account is adopted through
     * onAccountCheckedChanged(false), which skips the change notification.
     */
    private void handleVisible() {
        if (getCurrentAccount() != null) {
            mView.setSelectAccount(getCurrentAccount());
        } else {
            if (!containsAccountSymbol(AccountType.Future, mView.getTradeAccount())) {
                TradeAccount account = mParentController.getAccountByType(AccountType.Future);
                if (account != null) {
                    mView.setSelectAccount(account);
                } else {
                    mView.showNoAccount();
                }
            } else {
                onAccountCheckedChanged(false);
            }
        }
        // The quantity-limit source follows the account chosen above, so limits read below belong
        // to that account.
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);

        logger.debug("{}, onVisible, mOrderType={}, mCondType={}", TAG, mOrderType, mCondType);
        mParentView.updateCondition(mCondType);
        mParentView.showQuote(mOrderType);
        // With trade settings enabled, the condition is reset to the account's default each time
        // the tab appears. Otherwise the last chosen mCondType is shown without a reset.
        if(TradeUtil.isTradeSettingEnabled()) {
            TimeInForce condType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Option);
            mParentView.updateConditionWithReset(condType, true);
        }else{
            mParentView.updateConditionWithReset(mCondType, false);
        }
        checkBuySellButtonState();

        mQtyHandler.clearCache();
        // setTradeType is a static call, so the option tab sets the rule type again each time it
        // becomes visible, and the quantity cache is cleared first.
        QtyRuleCenter.setTradeType(com.garnebex.djcore.data.trade.ProductType.Option);

        if (mSymbolData != null) {

            if (AppConfig.mEnableTDateRef) {
                if (mCurrentAccount!=null) {

                    prepareOrder(
                            mCurrentAccount,
                            mCurrentAccount.getTSID(),
                            com.garnebex.djcore.data.trade.ProductType.Option,
                            com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                            mSymbolData.symbolBaseInfo.getSymbolId());
                }
            }

            StockDetail detail = null;

            if (mSymbolInfo != null) {
                detail = mSymbolInfo.getStockDetail();
            }
            // Before symbol info has arrived, detail is null and the limit lookup gets null. The
            // lot size is passed as text, for example "1" for a lot size of 1.
            QtyItem qtyItem = mTradeQtyLimitEntry.getQtyLimit(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, detail);
            String qtyStr = String.valueOf(mQtyHandler.getLotSize());
            mQtyHandler.initTrade(
                    com.garnebex.djcore.data.trade.ProductType.Option,
                    mSymbolData.symbolBaseInfo.getSymbolId(),
                    com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, detail, qtyItem, qtyStr);

            // Restores the status display from the cached price item, or clears it when no item is
            // cached, for example right after handleInvisible.
            if(mTradePriceItem!=null){
                forwardStatusUpdate(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            } else {
                forwardStatusUpdate(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            }
            logger.debug("{}, onVisible, mPrice={}, isValidPrice={}", TAG, mView.getCurrentPrice(), mView.isValidPrice(mView.getCurrentPrice()));


            // Without trade settings, an invalid displayed price is treated like a limit-button
            // press, clearing it and querying a fresh one, while a valid price is kept and only
            // missing data is fetched. With settings, the price is always reloaded using the
            // setting-based formatting.
            if(!TradeUtil.isTradeSettingEnabled()) {
                if (!mView.isValidPrice(mView.getCurrentPrice())) {
                    mPriceHandler.resetPrice();
                    onLimitPriceClick();
                } else {
                    refreshTradePrice(false);
                }

                updateTradePriceView();

            }else{

                isTradePriceUpdateWithSetting = true;
                refreshLotSize();

                isTradePriceDataDirty = true;
                setUpdatePrice(true);
                refreshTradePrice(true);
            }

            // Non-reset refreshes here: only data already marked dirty, for example while the tab
            // was hidden, is requested.
            refreshSymbolInfo(false);
            refreshTSInfo(false);
            refreshCost(false);

        }

    }

    /**
     * Unsubscribes the symbol's trade price and marks price data dirty, so handleVisible
     * re-queries when the tab shows again.
     */
    private void handleInvisible() {
        if (mSymbolData != null) {
            clearTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
            releaseTradePriceEntry();
            isTradePriceDataDirty = true;
            forwardStatusUpdate(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
        }
    }

    //------ AccountChangeListener ------
    @Override
    public void onAccountCheckedChanged(boolean isCheckedChanged) {
        // Acts only when the view's account is a different instance from the current one.
        // isCheckedChanged is true for a user change, and only then is the change announced
        // through notifyAccountChanged.
        TradeAccount account = mView.getTradeAccount();

        if (account != mCurrentAccount) {
            if (isCheckedChanged) {
                notifyAccountChanged(account, false);
            }
            // The field is assigned before setCurrentAccount and refreshAccountState run, so both
            // see the new account.
            mCurrentAccount = account;

            mTradeQtyLimitEntry.setAccount(mCurrentAccount);

            setCurrentAccount(mCurrentAccount);
            refreshAccountState();

            if (mSymbolData != null) {
                if (AppConfig.mEnableTDateRef) {
                    if (account!=null) {
                        prepareOrder(
                                account,
                                account.getTSID(),
                                com.garnebex.djcore.data.trade.ProductType.Option,
                                com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                                mSymbolData.symbolBaseInfo.getSymbolId());
                    }
                }

                // Cost and trade-ID data depend on the account's TSID, so both are reset and
                // requested again for the same symbol.
                refreshCost(true);

                refreshTSInfo(true);
            }
            checkBuySellButtonState();
            mParentView.setSelectAccount(account);
        }
    }

    @Override
    protected void onAccountSelected() {
        // The view is enabled, but quantity entry and the market button stay disabled;
        // applyOrderType and data arrival enable them later.
        mView.enableView();
        if (mSymbolSelectHandler != null) {
            mSymbolSelectHandler.refreshView();
        }
        if (mQtyHandler != null) {
            mQtyHandler.setQtyEnabled(false);
        }

        mView.setMarketEnabled(false);

        checkBuySellButtonState();
    }

    @Override
    protected void onAccountEmpty() {
        mView.disableView();
    }

    @Override
    public void onPriceTypeChanged(PriceType changeType) {

        logger.debug("{}, onPriceChanged, changeType={}, priceType={}, mParentView.isResetCond()={}",
                TAG, changeType, mPriceType, mParentView.isResetCond());

        // Cases: a different type re-shows mCondType; None with a pending parent reset forces ROD.
        // LIMIT only flags a price fill for the next updateTradePriceView and skips the cost.
        // Another changed type keeps the typed price and recomputes the cost, for example MARKET
        // after LIMIT then prices the cost from the quote. null clears everything and empties the
        // info panel.
        if (changeType != null) {
            if(changeType!=mPriceType) {
                mParentView.updateCondition(mCondType);
            }
            if(changeType==PriceType.None && mParentView.isResetCond()) {
                mParentView.updateConditionWithReset(TimeInForce.ROD, true);
            }
            mParentView.resetCond();
            if(changeType!=PriceType.None){
                if(changeType==PriceType.LIMIT) {
                    mPriceType = changeType;
                    mIsPriceUpdate = true;
                }else if (mPriceType!=changeType){
                    mPriceType = changeType;
                    mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                    refreshCost(true);
                }
            }else{
                mPriceType = changeType;
                refreshCost(true);
            }
        }else{
            mPriceType = changeType;
            mIsPriceUpdate = false;
            showEmptyInfo();
        }
        logger.debug("{}, onPriceChanged, mIsPriceNeedUpdate={}", TAG, mIsPriceSelectNeedUpdate);
        checkBuySellButtonState();
    }

    @Override
    public void onQtyChanged() {
        // Empty quantity text blanks the margin figure instead of querying. Null or non-empty text
        // goes to the cost refresh, which rejects null itself.
        if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            showEmptyInfo();
        } else {
            refreshCost(true);
        }
        checkBuySellButtonState();
    }
    //------------------------------------------

    @Override
    public void onSymbolSelected(SymbolSelectionData optData) {
        logger.debug("{}, onOptionSelected, navNodeID={}, monthID={}", TAG, optData.getChangeSymbolData().navNodeID, optData.getMonthid());

        // The reset-to-default flag and the price update flag are set before the change.
        // changeSymbolData turns the reset flag off again, and the condition is reset to ROD after
        // the new symbol is applied.
        applyQtyResetToDefault(true);
        setUpdatePrice(true);
        changeSymbolData(optData);
        mParentView.updateConditionWithReset(TimeInForce.ROD, true);
    }

    public void applyQtyResetToDefault(boolean isResetToDefault) {
        mQtyHandler.setResetToDefault(isResetToDefault);
    }

    @Override
    public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        // The type is stored even while hidden, but the view update and the cost refresh happen
        // only while visible.
        if (mOrderType != orderType) {
            mOrderType = orderType;
            if (isVisible()) {
                applyOrderType(orderType);
                refreshCost(true);
            }
        }
    }

    protected void applyOrderType(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        if (isVisible()) {
            // Quantity entry is enabled only when the quantity text is empty, for example right
            // after a symbol change cleared it.
            if (mView.getCurrentQty().length() == 0) {
                mQtyHandler.setQtyEnabled(true);
            } else {
                mQtyHandler.setQtyEnabled(false);
            }
            updateTradePriceView();

            mInfoHandler.setOrderType(orderType);
            mInfoHandler.updateInfoGroupLayout();

        }

    }

    @Override
    public void onTabTypeSelected(OrderSide tabType) {
        // The buy or sell side is part of the cost query, so switching tabs reprices it.
        refreshCost(true);
        checkBuySellButtonState();
    }


    @Override
    public void onLimitPriceClick() {
        // Clears the price, forces LIMIT, and turns off setting-based formatting so the refreshed
        // quote fills a plain limit price. The dirty flags are reset so the next quote overwrites
        // the field.
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        logger.debug("{}, onLimitPriceClicked, mIsPriceSelectNeedUpdate={}",TAG, mIsPriceSelectNeedUpdate);
        isTradePriceUpdateWithSetting = false;
        mPriceType = PriceType.LIMIT;
        setUpdatePrice(true);
        refreshTradePrice(true);
    }

    protected void requestSymbolInfoIfVisible(String symbolID) {
        if (isVisible()) {
            requestSymbolInfo(symbolID);
        }
    }

    /**
     * With reset the dirty flag is set even while hidden, so the request happens on the next
     * visible refresh instead of being lost.
     */
    protected void refreshSymbolInfo(boolean reset) {
        if (reset) {
            isSymbolInfoDataDirty = true;
        }
        if (isVisible()) {
            refreshSymbolInfoIfDirty();
        }
    }

    private void refreshSymbolInfoIfDirty() {
        // Requests only while dirty and while checkSymbolRule accepts the current symbol data.
        if (isSymbolInfoDataDirty && checkSymbolRule(mSymbolData)) {
            if (mSymbolInfoWrapper == null) {
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            }
            requestSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolId());
        }
    }

    private void requestSymbolInfo(String symbolID) {
        // Null or empty IDs are ignored. The wrapper is fetched lazily, and its reply comes back
        // to onSymbolInfoReady or onSymbolInfoError carrying the requested ID.
        if (!DjHelper.isNullOrEmpty(symbolID)){
            if (mSymbolInfoWrapper == null) {
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            }
            mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
        }
    }

    public void clearTradePriceItem(String priceID) {
        if (mTradePriceEntry != null) {
            // Drops the cached item only when it belongs to priceID. Clearing symbol "A" while the
            // cache holds "B" leaves "B" in place.
            if ((mTradePriceItem != null) && (mTradePriceItem.getSymbolId().equals(priceID))) {
                mTradePriceItem = null;
            }
        }
    }

    protected void refreshTradePrice(boolean reset) {
        // Reset marks the price dirty and requests that the displayed price be replaced. The query
        // itself goes out only while visible.
        if (reset) {
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        if (isVisible()) {
            requestTradePrice();
        }
    }

    private void requestTradePrice() {
        // When checkCondition rejects the symbol, the price state is reset. Otherwise a query
        // needs dirty data, checkSymbolRule and checkPriceLimit, and it is sent only once settle
        // data for the symbol is ready. Until then the subscription waits for the Boolean event in
        // onEvent, which calls back here.
        if ((mSymbolData != null) && !checkCondition(mSymbolData.symbolBaseInfo)) {
            resetTradePrice();
        } else if (isTradePriceDataDirty && checkSymbolRule(mSymbolData) && checkPriceLimit(mSymbolInfo)) {
            ensureTradePriceEntry();
            logger.debug("{}, reqeustTradePrice",TAG);
            if (mTradePriceEntry.isSymbolIDSettleReady(mSymbolData.symbolBaseInfo.getSymbolId())) {
                // The loading indicator is shown only for unset, LIMIT or None types, where the
                // price field itself will be filled.
                if(mPriceType==null||mPriceType==PriceType.LIMIT||mPriceType==PriceType.None) {
                    mView.setPriceLoading(true);
                }
                mTradePriceEntry.querySymbols(mSymbolData.symbolBaseInfo.getSymbolId());
                mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
                mPriceHandler.setTradePriceItem(mTradePriceItem);
                updateTradePriceView();
            }
        }
    }

    protected void resetTradePrice() {
        // The price text is cleared only when price updates are allowed. All three flags are
        // cleared so that a late updateTradePriceView does not fill a price for a rejected symbol.
        if(isUpdatePrice()) {
            mPriceHandler.setCurrentPriceValue("");
            mPriceHandler.setResetToDefault(false);
        }
        isTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;
        mView.setPriceLoading(false);
    }

    protected void refreshTSInfo(boolean reset) {
        if (reset) {
            isTSInfoDirty = true;
        }
        if (isVisible()) {
            requestTradeId();
        }
    }

    private void requestTradeId() {
        // The reply arrives in onLotSizeResult, which matches it by service instance and symbol ID
        // rather than by the entry object passed here.
        if (isVisible() && isTSInfoDirty && checkSymbolRule(mSymbolData)) {
            if(mCurrentAccount!=null) {
                mCurrentTsInfoSvc = getTsInfoService(mCurrentAccount.getTSID());

                if (mCurrentTsInfoSvc != null) {
                    Object entry = new Object();
                    mCurrentTsInfoSvc.requestWithType(mSymbolData.symbolBaseInfo.getSymbolId(), null, mSymbolData.symbolBaseInfo.getExchangeID(), this, entry);
                } else {
                    logger.error("requestTradeID, mCurrentTsInfoSvc is null");
                }
            }
        }
    }

    protected void refreshCost(boolean reset) {
        // Skipped entirely for F_OFFSET orders, which get no cost query. Dropping the old token
        // first makes onStrResult ignore replies to earlier queries.
        if (mOrderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET) {
            if (reset) {
                isCostDirty = true;
            }
            if (isVisible()) {
                clearQueryCostEntry();
                scheduleCostRequest(reset);
            }
        }
    }

    private void scheduleCostRequest(boolean reset) {
        // Debounces cost queries. Typing "1", "12" and "120" within 300 ms cancels the first two
        // tasks, so only one query runs on the main handler.
        cancelCostTask();
        logger.debug("{}, canRequestCost={}", TAG, canRequestCost());
        if (canRequestCost()) {
            mCostTsk = new AbsTradeOrderSubPresenter.CostTask();
            mHandler.postDelayed(mCostTsk, 300);
        }
    }

    private void cancelCostTask() {
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            // The progress indicator is hidden only when a task was actually pending.
            mView.setInfoProgressVisible(false);
        }
    }

    protected boolean canRequestCost() {
        if (isCostDirty && (mCurrentAccount != null) && (mSymbolData != null)) {
            String qtyStr = mView.getCurrentQty();
            String priceStr = getQueryCostPrice(mOrderType);

            // Both texts must be present and the quantity non-zero. Quantity "0" or a market price
            // with no quote and no previous close returns false, and no task is posted.
            if ((qtyStr != null && qtyStr.length() > 0) && (priceStr != null && priceStr.length() > 0)) {
                int qty = Integer.parseInt(qtyStr);
                if (mOrderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET && qty != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void clearQueryCostEntry() {
        if (mQueryCostEntry != null) {
            // Forgetting the token makes onStrResult ignore a reply that is still in flight.
            mQueryCostEntry = null;
            mView.setInfoProgressVisible(false);
        }
    }

    protected void showEmptyInfo() {
        if(isVisible()) {
            mInfoHandler.showEmptyBailMoney();
        }
    }

    @Override
    protected boolean requestCost() {
        logger.debug("{}, requestCost, isCostDirty={}, mCurrentAccount={}, mSymbolData={}",
                TAG, isCostDirty, mCurrentAccount, mSymbolData);
        // Needs a dirty cost, an account, a symbol accepted by checkSymbolRule and a chosen side.
        // The new token object is matched by identity in onStrResult. Returns true only when a
        // query was sent.
        if (isCostDirty && (mCurrentAccount != null) && checkSymbolRule(mSymbolData) && (mView.getTabType() != null)) {

            String qtyStr = mView.getCurrentQty();
            if (qtyStr != null && qtyStr.length() > 0) {

                int qty = Integer.parseInt(qtyStr);
                String orderPrice = getQueryCostPrice(mOrderType);

                logger.debug("{}, requestCost, qty={}, mPrice={}", TAG, qty, orderPrice);
                if (orderPrice != null && orderPrice.length() > 0 && qty != 0) {
                    mQueryCostEntry = new Object();

                    // Replaces mCurrentTsInfoSvc with the InfoQuery service of the account's TSID,
                    // the same field onLotSizeResult compares its reply source against.
                    mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
                    mCurrentTsInfoSvc.sendQuery(mSymbolData.symbolBaseInfo.getSymbolId(), mView.getTabType(), qty, orderPrice, this, mQueryCostEntry);
                    return true;
                }
            }
        }
        return false;
    }

    protected String getQueryCostPrice(com.garnebex.djcoretrade.data.order.AccountType orderType) {

        if (orderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET) {
            logger.debug("{}, getQueryCosePriceString, mPriceType={}, mTradePriceItem={}, mPrice={}",
                    TAG, mPriceType, mTradePriceItem, mView.getCurrentPrice());
            // None and LIMIT use the typed price. MARKET and MARKETRANGE use the last quote,
            // falling back to the previous close; for example a blank last price and previous
            // close "10.5" give "10.5". Other types, or both quote values blank, give null.
            if ((mPriceType == PriceType.None) || (mPriceType == PriceType.LIMIT)) {
                String priceString = mView.getCurrentPrice();

                if (!priceString.equals("")) {
                    return priceString;
                }
            } else if (mTradePriceItem != null) {
                if ((mPriceType == PriceType.MARKET) || (mPriceType == PriceType.MARKETRANGE)) {
                    if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPriceValue)) {
                        return mTradePriceItem.mPriceValue;
                    } else if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPreClose)) {
                        return mTradePriceItem.mPreClose;
                    }
                }
            }
        }

        return null;
    }

    protected void updateTradePriceView() {
        if(isVisible()) {
            logger.debug("{}, updateTradePriceItemView 1, mIsPriceSelectNeedUpdate={}",
                    TAG, mIsPriceSelectNeedUpdate);

            // Nothing happens until the item is ready. The early return leaves the dirty flag set,
            // so the next ready event runs this method again.
            if (mTradePriceItem != null) {
                if (!mTradePriceItem.mIsReady) {
                    return;
                }
                forwardStatusUpdate(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
                logger.debug("{}, updateTradePriceItemView 2, mIsPriceNeedUpdate={}, mSymbolInfo={}",
                        TAG, mIsPriceSelectNeedUpdate, mSymbolInfo);
                // The price field is filled only when a request asked for it. A trading state of
                // -1 clears the price instead of filling one, and otherwise the limits and price
                // are applied when onResult5 accepts the item.
                if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                    String uplimitStr;
                    String downlimitStr;
                    if ((mSymbolInfo != null) && (mSymbolInfo.getTradingState() == -1)) {

                        mPriceHandler.resetPrice();
                    } else if (onResult5(mTradePriceItem)) {

                        uplimitStr = mTradePriceItem.mUpLimit;
                        downlimitStr = mTradePriceItem.mDownLimit;
                        mPriceHandler.setUplimitPrice(uplimitStr);
                        mPriceHandler.setDownlimitPrice(downlimitStr);

                        String fieldValue = formatPrice(mView.getTabType(), mTradePriceItem, isTradePriceUpdateWithSetting);

                        // After a limit-button press, the account's default LIMIT field of the
                        // quote replaces the formatted price, unless that field ID is -1 or its
                        // value is blank. The click flag is reset, so the override applies once.
                        if (mView.isLimitBtnClicked()) {
                            int fieldId = TradeDefaults.getDefaultPtPriceFieldId(mCurrentAccount, PriceType.LIMIT);

                            if (fieldId != -1) {
                                String tmpFieldValue = mTradePriceItem.getFieldValue(fieldId);

                                logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}",
                                        fieldId, tmpFieldValue, fieldValue);

                                if (!QuoteFormatUtil.isBlankValue(tmpFieldValue)) {
                                    fieldValue = tmpFieldValue;
                                }
                            }
                            mView.resetLimitClicked();
                        }
                        String priceString = fieldValue;
                        logger.debug("{}, updateTradePriceItemView, mTradePriceItem={}", TAG, mTradePriceItem);

                        if ((priceString != null) && (priceString.length() > 0) && (!QuoteFormatUtil.isBlankValue(priceString))) {
                            logger.debug("{}, updateTradePriceItemView 123, priceString={}", TAG, priceString);

                            // When price updates are turned off, for example after onPositionList,
                            // a price already placed in the field is kept.
                            if(isUpdatePrice()) {
                                mPriceHandler.setCurrentPriceValue(priceString);
                                mPriceHandler.setResetToDefault(false);
                            }
                        }

                        logger.debug("{}, updateTradePriceItemView, no preclose and mPrice");
                    }
                    // Both flags clear whichever branch ran, so later quote ticks do not overwrite
                    // a price the user has typed.
                    mIsPriceUpdate = false;
                    mIsPriceSelectNeedUpdate = false;
                }
                mView.setPriceLoading(false);
                logger.debug("{}, updateTradePriceItemView 4, mIsPriceSelectNeedUpdate={}",
                        TAG, mIsPriceSelectNeedUpdate);
                isTradePriceDataDirty = false;
            }
        }
    }

    //------ CondTypeChangeListener ------
    @Override
    public void onSymbolSelected(TimeInForce changeCond) {
        // Only stored; it is read into the order and the confirm data when they are built.
        mCondType = changeCond;
    }

    @Override
    public void onClearOrder() {
        if (mSymbolData != null) {
            // The price item must be cleared while the symbol is still set, since clearSymbolState
            // empties it.
            clearTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        clearSymbolState();

        setUpdatePrice(true);

        mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
        mView.setMarketEnabled(false);
        mView.setPriceLoading(false);
        mParentController.resetFieldsForAction(EventType.ON_CLEAR);

        // With trade settings enabled the account's default condition is shown and applied.
        // Otherwise mCondType is shown, then reset to the parent's default.
        if(TradeUtil.isTradeSettingEnabled()) {
            TimeInForce condType =  TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Option);
            mParentView.updateCondition(condType);
            mParentView.updateConditionWithReset(condType, true);
        }else{
            mParentView.updateCondition(mCondType);
            mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
        }

    }

    protected void resetSymbolSelection() {
        // Does nothing when no symbol is selected, so a first selection skips the teardown.
        if (mSymbolData != null) {
            clearSymbolState();

            mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
            mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
            mView.setMarketEnabled(false);

            mSymbolSelectHandler.clearSymbol();
            mQtyHandler.resetQty();
            mInfoHandler.refresh();
        }
    }

    @Override
    public void onBuyOrder() {
        validateTradeIdAndSend(OrderSide.B);
    }

    @Override
    public void onSellOrder() {
        validateTradeIdAndSend(OrderSide.S);
    }

    protected void clearSymbolState() {

        // The subscription, cost task and status display are released while the symbol ID is still
        // readable, and only then are the symbol fields emptied. The date, trade ID and lot-size
        // flags go with it, so the next symbol starts from scratch.
        if (mSymbolData != null) {

            mView.clearSymbolData();
            if (AppConfig.mEnableTDateRef) {
                onAccountLoaded(mCurrentAccount);
            }
            releaseTradePriceEntry();
            cancelCostTask();
            forwardStatusUpdate(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            mTradePriceItem = null;
            mQueryCostEntry = null;
            mSymbolData = null;
            mIsLotSizeUpdate = false;
            mIsTradeIDUpdate = false;
            mTradeIDResult = null;
            mOrderObj = null;
            mSymbolInfo = null;
            mTDate = null;

            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;

            mSymbolQuoteID = "";
            mMonthID = "";
            mNavNodeID = "";
            mListID = "";

            mIsSendOrderNew = false;
        }
    }

    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide bsType) {
        // && binds tighter than ||, so the last test means a None price type with empty price
        // text. Returns null when hidden, without an account or symbol, or with an empty quantity.
        if (!isVisible() || mCurrentAccount == null || mSymbolData == null || mView.getCurrentQty().equals("") || mPriceType == PriceType.None && mView.getCurrentPrice().equals("")) {
            return null;
        }

        com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry = new com.garnebex.djcoretrade.data.order2.OrderEntry();
        orderEntry.aid = mCurrentAccount.getAID();
        fillSymbolFields(mSymbolData, bsType, orderEntry);
        orderEntry.pt = mPriceType;
        fillPrice(mPriceType, orderEntry);
        orderEntry.ot = mOrderType;
        orderEntry.cond = mCondType;
        orderEntry.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
        orderEntry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;

        // Trade date and session are copied only when isControllerReady. Otherwise the session is
        // set to "" and tdate keeps its default.
        if (isControllerReady()) {
            orderEntry.tdate = mTDate.getTDate();
            orderEntry.session = mTDate.getSession();
        } else {
            orderEntry.session = "";
        }

        return orderEntry;
    }



    private void validateTradeIdAndSend(final OrderSide bs) {
        // With no trade date yet, prepareOrder is asked for one. It is keyed by the symbol ID when
        // date references are enabled, and by mSymbolInfo's org ID (or "") when they are not.
        if(mTDate == null && mCurrentAccount!=null) {
            String currSymbolId = "";
            if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
                currSymbolId = mSymbolData.symbolBaseInfo.getSymbolId();
            }
            if(!AppConfig.mEnableTDateRef) {
                currSymbolId = (mSymbolInfo != null) ? mSymbolInfo.getOrgId() : "";
            }
            prepareOrder(
                    mCurrentAccount,
                    mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.Option,
                    com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                    currSymbolId);
        }

        // mTDate is checked again right after prepareOrder. When isControllerReady and it is still
        // null, an error message is shown and the order stops.
        if(isControllerReady()) {
            if (mTDate == null) {
                MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
                        mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate),
                        true);
                return;
            }
        }

        // A failed trade-ID check does not block the order; the user is asked, and choosing yes
        // continues to quantity and price validation.
        if (!checkTradeId(mTradeIDResult, mSymbolInfo, null)) {
            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(),true)
                    .setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id), Gravity.CENTER)
                    .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult result, Object data) {

                            if (result == MessageBox.DialogResult.IDYES) {
                                validateQtyAndPrice(bs);
                            }
                        }
                    });
        } else {
            validateQtyAndPrice(bs);
        }
    }

    private void validateQtyAndPrice(final OrderSide bs) {
        // Quantity is checked against the lot size and the handler's min and max texts. Any other
        // result shows the checker's message and stops.
        QtyCheckResult qtyResult = OrderPriceValidator.createStockOrder(
                mContext,
                mCurrentAccount,
                com.garnebex.djcore.data.trade.ProductType.Option,
                mSymbolInfo,
                String.valueOf(mQtyHandler.getLotSize()),
                com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                mView.getCurrentQty(),
                mQtyHandler.getMinQtyText(),
                mQtyHandler.getMaxQtyText());



        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}",
                TAG, qtyResult.result, qtyResult.msg);

        if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {

            boolean isPreOrder;
            logger.debug("{}, handleBuySellClicked, mSymbolInfo={}, mPriceType={}, mTDate={}",
                    TAG, mSymbolInfo, mPriceType, mTDate);

            // Outside the ready state every order counts as a pre-order. Otherwise it is a
            // pre-order only when the trade date's order type is PreOrder.
            if(!isControllerReady()) {
                isPreOrder = true;
            } else {
                isPreOrder = (mTDate != null) && (isControllerReady()) && (mTDate.getOrderType() == OrderType.PreOrder);
            }

            QtyCheckResult priceResult = OrderPriceValidator.validateMarketPrice(
                    mContext,
                    mSymbolInfo,
                    com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                    mPriceType,
                    isPreOrder,
                    mView.getCurrentPrice(),
                    mPriceHandler.getUplimitPrice(),
                    mPriceHandler.getDownlimitPrice()
            );

            logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}",
                    TAG, priceResult.result, priceResult.msg);

            // A valid price builds and sends or confirms at once. "Invalid, continue" asks first,
            // and the entry is built inside the dialog callback so it reflects the state at the
            // moment of the answer. "Invalid" only shows the message.
            if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
                mOrderObj = buildOrderEntry(bs);
                if (mOrderObj != null) {

                    if (mIsConfirmViewEnable) {
                        showConfirmView(bs);
                    } else {
                        sendOrderEntry(mOrderObj);
                    }
                }
            } else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(),false)
                        .setType(MessageBox.MessageType.MB_YESNO)
                        .setMessage(priceResult.msg, Gravity.CENTER)
                        .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                        .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                        .buildAndShow()
                        .setResultCallback(new MessageBox.ResultCallback() {
                            @Override
                            public void onResult(MessageBox.DialogResult result, Object data) {
                                if (result == MessageBox.DialogResult.IDYES) {
                                    mOrderObj = buildOrderEntry(bs);
                                    if (mOrderObj != null) {

                                        if (mIsConfirmViewEnable) {
                                            showConfirmView(bs);
                                        } else {
                                            sendOrderEntry(mOrderObj);
                                        }
                                    }
                                }
                            }
                        });
            } else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
                MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceResult.msg, false);
            }
        } else {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyResult.msg, false);
        }

    }

    private void showConfirmView(OrderSide bs) {
        setConfirmViewVisible(true);
        // The confirm view is created once and reused, and it is shared with the parent
        // controller.
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(mContext);
            mConfirmView.setOnConfirmViewActionListener(this);
        }
        mParentController.mConfirmView = mConfirmView;
        if (mCurrentAccount != null && mSymbolData != null) {
            OrderEntry confirmData = new OrderEntry();
            confirmData.bs = bs;
            // The confirm data shows getAccount(), while the order entry carries getAID(). A price
            // is shown only for None and LIMIT types, matching fillPrice.
            confirmData.aid = mCurrentAccount.getAccount();
            confirmData.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
            confirmData.tradeId1 = getTradeId(mTradeIDResult, mSymbolInfo);
            confirmData.dispSymbolPair = Pair2.of(mSymbolData.symbolBaseInfo.getSymbolName(), "");
            confirmData.tradeType = com.garnebex.djcore.data.trade.ProductType.Option;
            confirmData.tt = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
            confirmData.ot = mOrderType;
            confirmData.cond = mCondType;
            confirmData.pt = mPriceType;
            confirmData.qty = mView.getCurrentQty();
            confirmData.session = (mTDate != null) ? mTDate.getSession() : "";
            if ((mPriceType == PriceType.None) || (mPriceType == PriceType.LIMIT)) {
                confirmData.price = mView.getCurrentPrice();
            }
            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(com.garnebex.djcore.data.trade.ProductType.Option);
            mConfirmView.setOrderConfirmData(confirmData);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.SINGLE);
            if (isControllerReady()) {
                mConfirmView.setTDate(mTDate);
            } else {
                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(isControllerReady());
            mConfirmView.populate();
            // The view is attached through the receiver of "TRADE_OPEN_FULLSCREEN". With zero or
            // several receivers the confirm view is populated but not shown.
            LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");

            if (list.size() == 1) {
                ((ViewAttachListener) list.get(0)).onAttach2(mConfirmView);
            }
        }
    }

    private boolean sendOrderEntry(com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry) {
        boolean visible = isVisible();
        boolean isSent = false;
        if (visible && mCurrentAccount != null) {
            mIsTradeIDUpdate = false;
            // The trade ID is applied again just before sending, so a lot-size reply that arrived
            // after buildOrderEntry is included.
            updateTradeId(orderEntry, mTradeIDResult, mSymbolInfo, null);
            mNewOrderHandler = new NewOrderHandler(orderEntry, mCurrentAccount, isControllerReady(), this);
            if (mIsConfirmViewEnable && mConfirmView != null) {
                mNewOrderHandler.setResultListener(mConfirmView);
            }
            isSent = mNewOrderHandler.placeOrder();
        }
        // Only a successful placement resets the parent's fields and hands the order token to the
        // confirm view.
        if (isSent) {
            mParentController.resetFieldsForAction(EventType.SEND_ORDER);
            if (mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }
        return isSent;
    }

    //------ ConfirmViewActionListener ------
    @Override
    public void onCancelOrder() {
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }
    @Override
    public void refresh() {
    }
    @Override
    public void onQuery() {

        closeConfirmView();
        resetOrderState();
    }


    @Override
    public void onSendOrder(OrderSide bs) {
        // Returns early when no order was built. notifyAccountChanged runs with true before the
        // send.
        if(mOrderObj==null){
            return;
        }
        notifyAccountChanged(mCurrentAccount, true);

        onCertReady();
    }


    @Override
    protected void onCertReady() {
        // Also reached from onCertFlowNotify on success. It uses mConfirmView, which
        // showConfirmView creates.
        mIsSendOrderNew = sendOrderEntry(mOrderObj);
        if (mIsSendOrderNew) {
            mConfirmView.showSending();
        }
        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }

    @Override
    protected void onTradeInfoList(List<TradeFieldId> changedFields) {
        if ((changedFields != null) && (changedFields.size() > 0)) {
            for (TradeFieldId fieldId : changedFields) {
                // A symbol-name reset clears the whole symbol state, the info panel and the title.
                // Quantity and price resets update the fields while a symbol is set and empty them
                // otherwise.
                if (fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (mSymbolData != null) {
                        clearTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
                    }
                    clearSymbolState();
                    mInfoHandler.refresh();
                    mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
                    mView.setMarketEnabled(false);

                    mSymbolSelectHandler.clearSymbol();
                } else if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    if (mSymbolData != null) {
                        mQtyHandler.updateQtyUI();
                    } else {
                        mQtyHandler.resetQty();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    // Re-enables price filling so the next quote can fill the field after it is
                    // reset.
                    setUpdatePrice(true);
                    mView.setPriceLoading(false);
                    if (mSymbolData != null) {
                        mPriceHandler.resetPrice();
                    } else {
                        mPriceHandler.updatePriceLimit();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_INFO) {
                    mInfoHandler.refresh();
                } else if (fieldId == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                    mView.setMarketEnabled(false);
                }
            }
        }
    }
    @Override
    protected void onBuyList(List<TradeFieldId> changedFields) {
        if ((changedFields != null) && (changedFields.size() > 0)) {
            for (TradeFieldId fieldId : changedFields) {
                if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    if (mSymbolData != null) {
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    if (mSymbolData != null) {
                    }
                }
            }
        }
    }
    @Override
    protected void onPositionList(List<TradeFieldId> changedFields) {
        if ((changedFields != null) && (changedFields.size() > 0)) {
            for (TradeFieldId fieldId : changedFields) {
                if (fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {

                } else if (fieldId == TradeFieldId.FIELD_ID_QTY) {

                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    // Turns off price filling: updateTradePriceView and resetTradePrice leave the
                    // price field alone until setUpdatePrice(true) is called again, for example by
                    // a symbol selection, a limit-button press, a clear or a reconnect.
                    setUpdatePrice(false);
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        closeConfirmView();
    }

    private void closeConfirmView() {
        setConfirmViewVisible(false);
        // Detaches through the receiver of "TRADE_OPEN_FULLSCREEN", then resets the view. It
        // expects mConfirmView to exist, which holds for onDismiss and onQuery from the view and
        // for isOrderAllowed after its visibility check.
        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");

        if (list.size() == 1) {
            ((ViewAttachListener) list.get(0)).onDetach2(mConfirmView);
        }

        mConfirmView.reset();
    }

    /**
     * Sets an explicit price only for unset, None or LIMIT price types. Other types leave the
     * entry's price field at its default.
     */
    private void fillPrice(PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry) {
        if ((priceType == null) || (priceType == PriceType.None) || (priceType == PriceType.LIMIT)) {
            // Requires numeric price text. Empty text throws NumberFormatException, which
            // buildOrderEntry prevents for None and the price check before it for LIMIT.
            orderEntry.price = Double.parseDouble(mView.getCurrentPrice());
        }
    }

    private void fillSymbolFields(SymbolQuery symbolData, OrderSide bsType, com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry) {

        orderEntry.symbol = symbolData.symbolBaseInfo.getSymbolId();
        // A single-leg order puts the same side in both bs and bs1.
        orderEntry.bs = bsType;
        orderEntry.bs1 = bsType;
        updateTradeId(orderEntry, mTradeIDResult, mSymbolInfo, null);
    }


    /**
     * Rebuilds a full selection around looked-up symbol info, using the month, nav-node and list
     * IDs saved in changeSymbolData, because the lookup reply carries only the symbol.
     */
    protected SymbolSelectionData buildSymbolSelectionData(SymbolInfo symbolInfo){
        SymbolSelectionData data = new SymbolSelectionData();
        data.setMonthid(mMonthID);
        SymbolQuery query = new SymbolQuery();
        query.navNodeID = mNavNodeID;
        query.listID = mListID;
        query.symbolBaseInfo = symbolInfo;
        data.setChangeSymbolData(query);
        return data;
    }
    //------ SymbolInfoCallback ------
    @Override
    public void onSymbolInfoReady(String marketName, SymbolInfoCallback tag, TradeSymbolInfo symbolInfo) {
        // Replies that arrive while hidden are dropped. isSymbolInfoDataDirty stays set, so the
        // request is repeated when the tab shows.
        if (!isVisible()) {
            return;
        }
        // A pending quote ID means this callback answers the lookup started in changeSymbolData.
        // Clearing the ID and marking the re-entry into changeSymbolData makes that call skip the
        // quote-ID branch and apply the symbol directly, so the lookup cannot repeat forever.
        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(marketName)) {
            mSymbolQuoteID="";
            mIsApplyingQuoteResult = true;
           changeSymbolData(buildSymbolSelectionData(symbolInfo));
            mIsApplyingQuoteResult = false;
            return;
        }

        // Replies for an earlier symbol are ignored because marketName holds the requested ID. The
        // new info replaces the base info inside the stored selection, so the title and the later
        // lookups use it.
        if ((mSymbolData != null) && mSymbolData.symbolBaseInfo.getSymbolId().equals(marketName)){
            mSymbolInfo = symbolInfo;
            mOptionSymbolData.getChangeSymbolData().symbolBaseInfo = symbolInfo;
            mView.setSymbols(mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getSymbolId(),"");
            mSymbolSelectHandler.setSymbolData(mOptionSymbolData.getChangeSymbolData());

            mSymbolSelectHandler.refreshView();
            mPriceHandler.setSuperSymbolInfo(symbolInfo);

            logger.debug("{}, onSymbolInfoReady, id={}, GType={}, orgName={}, month={}, sp={}, dp={}",
                    TAG, mSymbolData.symbolBaseInfo.getSymbolId(), symbolInfo.getGType(),
                    symbolInfo.getOrgName(), symbolInfo.getMonth(),
                    symbolInfo.getSp(), symbolInfo.getDp());

            mQtyHandler.setSymbolInfo(symbolInfo.getStockDetail());
            updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, symbolInfo.getStockDetail());

            // Lot-size readiness needs both symbol info and the trade-ID result. This reply and
            // onLotSizeResult each try, so whichever arrives last sets the flag.
            if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, symbolInfo, mTradeIDResult)) {
                mIsLotSizeUpdate = true;
            }
            isSymbolInfoDataDirty = false;

            // The price request depends on mSymbolInfo through checkPriceLimit, so it is sent
            // again now that the info exists.
            refreshTradePrice(true);

            checkBuySellButtonState();
        }
    }

    @Override
    public void onSymbolInfoError(String marketName, String errorCode, String errorMsg) {
        if (!isVisible()) {
            return;
        }
        logger.error("{}, onDataError errCode = {}, errorMsg = {}", TAG, errorCode, errorMsg);
    }

    @Override
    public void onEvent(Object entry, Object data) {
        if (!isVisible()) {
            return;
        }
        // Trade price events carry a Boolean when settle data is ready, which retries
        // requestTradePrice without a reset, or a symbol ID String when that symbol's data
        // changed. The String is applied only for the current symbol once its settle data is
        // ready.
        if (mTradePriceEntry == entry) {
            if(null!=data) {
                if (data instanceof Boolean) {
                    boolean ready = (boolean) data;
                    logger.debug("TRACE_PRICE_SETTLE, onDataUpdate, isSymbolSettleReady={}", entry, ready);

                    if (ready == true) {
                        refreshTradePrice(false);
                    }
                } else if (data instanceof String) {
                    String showStatusSymbol = (String) data;
                    if (mTradePriceEntry.isSymbolIDSettleReady(showStatusSymbol) &&
                            (showStatusSymbol.equals(mSymbolData.symbolBaseInfo.getSymbolId()))) {
                        mTradePriceItem = mTradePriceEntry.getTradePriceItem(showStatusSymbol);
                        mPriceHandler.setTradePriceItem(mTradePriceItem);
                        logger.debug("{}, onDataUpdate, mTradePriceItem={}, settle={}", TAG, mTradePriceItem, mTradePriceItem.mSettle);

                        updateTradePriceView();
                        checkBuySellButtonState();
                    }
                }
            }
        }else if (mTradeQtyLimitEntry == entry) {
            // Quantity-limit events carry a QtyItem. Only F_OPTION items refresh the quantity
            // handler, and only after symbol info has arrived.
            QtyItem qtyItem = (QtyItem) data;
            if( ProductType.fromCode(qtyItem.tt) == com.garnebex.djcoretrade.data.order.ProductType.F_OPTION ){
                if (mSymbolInfo != null) {
                    updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mSymbolInfo.getStockDetail());
                }
            }


        }
    }

    @Override
    public void onEventWithData(Object entry, String errorCode, String errorMsg) {
        if (mTradePriceEntry == entry) {
            logger.error("{}, onDataError errCode = {}, errorMsg = {}", TAG, errorCode, errorMsg);

        }
    }

    @Override
    public void onError(Object entry, NamedItem item) {

    }

    //------ TradeCallback -----
    @Override
    public void onStrResult(TradeService source, StrResult result, Object entry) {
        if (!isVisible()) {
            return;
        }

        // Cost replies are matched by the identity of the token created in requestCost. Once
        // clearQueryCostEntry or onConnectionStatus drops the token, any late reply is ignored.
        if (entry == mQueryCostEntry) {
            if (result == null) {
                return;
            }
            // An error is logged instead of shown. In both cases the cost is marked clean, so only
            // a later reset refresh queries it again.
            if (result.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getName() + "(" + result.error.getCode() + ")");
            } else {
                mInfoHandler.setBailMoneyValue(result.strResult);
            }
            mInfoHandler.setInfoEnabled(false);
            isCostDirty = false;
        }
    }

    @Override
    public void onInfoResult(TradeService source, MarginInfoResult result) {

    }

    @Override
    public void onOverseaResult(TradeService source, OverseaItemMapResult result) {

    }

    @Override
    public void onLotSizeResult(TradeService source, PairLotSizeResult result) {
        if (!isVisible()) {
            return;
        }
        // Accepted only from the service stored in mCurrentTsInfoSvc and only for the current
        // symbol. The result feeds checkTradeId, getTradeId and updateTradeId, and it is stored
        // and marked clean even when it carries an error.
        if ((source == mCurrentTsInfoSvc) && (mSymbolData != null) && (mSymbolData.symbolBaseInfo != null) && (result != null)) {

            if ((mSymbolData != null) && (mSymbolData.symbolBaseInfo != null) &&
                    (mSymbolData.symbolBaseInfo.getSymbolId().equals(result.symbolID1))) {
                mTradeIDResult = result;
                isTSInfoDirty = false;
                if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo, result)) {
                    mIsLotSizeUpdate = true;
                }
                if (result.error != null) {
                    logger.error("{}, error={}({})", TAG, result.error.getName(), result.error.getCode());
                }
            }
        }
    }

    @Override
    public void onCertFlowNotify(final ICertProvider provider, final CertFlowContext context) {
        // Only a successful certificate flow continues to the send.
        if (context.status == CertFlowContext.FlowStatus.SUCCESS) {
            onCertReady();
        }
    }

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult result) {

    }

    @Override
    public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {

    }

    private void ensureTradePriceEntry() {
        // The shared TradePriceQuery instance is obtained lazily and this controller registers
        // with it once. releaseTradePriceEntry undoes both steps.
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }


    private void releaseTradePriceEntry() {
        if (mTradePriceEntry != null) {
            // Unsubscribes the current symbol before removing the callback. It must run while the
            // symbol is still set, or the subscription stays open.
            if (mSymbolData != null) {
                mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            }

            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }


    @Override
    protected void onReconnect() {
        // Drops the subscription and the cached quote, then subscribes again with price filling
        // enabled, so the field refreshes from the new connection.
        releaseTradePriceEntry();

        mTradePriceItem = null;
        isTradePriceDataDirty = true;

        refreshSymbolInfo(false);

        setUpdatePrice(true);
        refreshTradePrice(true);
    }

    @Override
    protected void onConnectionStatus(String status) {
        // Dropping the service, the cost token and the order handler makes late replies from the
        // old connection miss their identity checks in onLotSizeResult and onStrResult.
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;

        // Both flags are set directly, so the non-reset refreshes below still query again.
        isTSInfoDirty = true;
        isCostDirty = true;

        if(AppConfig.mEnableTDateRef) {
            if (mCurrentAccount != null && mSymbolData != null) {
                prepareOrder(
                        mCurrentAccount,
                        mCurrentAccount.getTSID(),
                        com.garnebex.djcore.data.trade.ProductType.Option,
                        com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                        mSymbolData.symbolBaseInfo.getSymbolId());
            }
        }

        refreshCost(false);
        refreshTSInfo(false);

        // The quantity handler is refreshed from the known symbol info, since quantity limits may
        // be reloaded after the connection change.
        if (mSymbolInfo != null) {
            updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mSymbolInfo.getStockDetail());
        }
    }
}
