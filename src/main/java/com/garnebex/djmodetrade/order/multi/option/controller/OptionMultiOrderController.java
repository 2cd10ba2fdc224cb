/*
 * Drives the two-leg option order screen. A chosen pair of option contracts goes through loaded
 * symbol info, live trade prices, trade-id and lot-size data and a margin estimate, and is then
 * validated and submitted as one combined order. A selection enters through onSymbolFilter and is
 * reordered by strategy. changeSymbolData then resolves it, and may first look up a quote ID and
 * re-enter itself from onSymbolInfoReady. Per-leg fields and dirty flags hold the state that
 * request methods share with their callbacks, and most refresh methods only send requests while
 * the view is visible. Submission runs checkAndSubmit, then handleBuySellClicked, then
 * buildNewOrder, and ends in either the confirm view or placeOrder.
 */
package com.garnebex.djmodetrade.order.multi.option.controller;

import android.content.Context;
import android.view.Gravity;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult.QtyCheckStatus;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.SymbolFilterListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.OptionType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.ButtonType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.DialogResult;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.ResultCallback;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageType;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView.TradeMode;
import com.garnebex.djmodetrade.order.multi.BaseTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.multi.QtySubPresenter;
import com.garnebex.djmodetrade.order.multi.TradeInfoController;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;
import com.garnebex.djmodetrade.order.m.option.TradeOrderOptionView;
import com.garnebex.djmodetrade.order.base.OrderValidator;

import java.util.LinkedList;
import java.util.List;

import price.step.PriceLimitCalculator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 此類為選擇權系列的下單
 */
public class OptionMultiOrderController extends BaseTradeOrderSubPresenter implements
        EventReceiver,
        SymbolInfoCallback,
        TradeService.TradeCallback,
        com.garnebex.djcoretrade.tradeapi.ResultCallback,
        TradeRefreshListener,
        SymbolFilterListener,
        TradeOrderConfirmView.ConfirmViewActionListener,
        TradeOrderFutureView.CondTypeChangeListener,
        TradeOrderFutureView.LimitPriceClickListener,
        TradeOrderFutureView.OrderTypeChangeListener,
        AbsTradeOrderView.AccountChangeListener,
        AbsTradeOrderView.FunctionClickListener,
        AbsTradeOrderView.PriceChangeListener,
        AbsTradeOrderView.QtyChangeListener,
        AbsTradeOrderView.SymbolSelectClickListener {
    /**
     * Class-scoped logger. Every debug line below passes TAG as its first placeholder argument.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = getClass().getSimpleName();
    /**
     * Created anew in every onViewReset. It is cleared when a pair is reset and is given the
     * applied pair once both legs' info have arrived.
     */
    protected OptionMultiSymbolController mSymbolSelectHandler;
    /**
     * Created anew by each placeOrder call and kept so that onCancelOrder2 can cancel it and
     * placeOrder can read its order token. onTsIdChanged drops it.
     */
    protected NewOrderHandler mNewOrderHandler;
    //----------------------------------------------------------------------
    //options related.
    //----------------------------------------------------------------------
    protected TradeSymbolInfo mSymbolInfo1;
    protected TradeSymbolInfo mSymbolInfo2;
    protected boolean mIsSearchVisible = false;
    /**
     * True means the matching leg's symbol info still has to be requested. onSymbolInfoReady sets
     * it to false when that leg's reply arrives, and refreshSymbolInfo(true) sets both flags back
     * to true.
     */
    protected boolean isSymbolInfo1DataDirty = true;
    protected boolean isSymbolInfo2DataDirty = true;
    /**
     * Latest quote fields for each leg, read from mTradePriceEntry in queryTradePrices and again
     * in onEvent whenever the entry reports an update for that symbol. Null means no quote is held
     * yet.
     */
    protected QuoteFields mTradePriceItem1;
    protected QuoteFields mTradePriceItem2;
    /**
     * True means the leg's quote still has to be queried. updateTradePriceItemView resets both
     * flags to false only after it gets past its readiness checks.
     */
    protected boolean isTradePriceData1Dirty = true;
    protected boolean isTradePriceData2Dirty = true;
    /**
     * The pair that has been accepted and applied. Null means no pair is selected, and most
     * methods test this before touching either leg.
     */
    protected SymbolSelection mOptionMSymbolData;
    /**
     * Leg infos used while quote IDs are being resolved. The second one is a placeholder from
     * buildSymbolInfo until its own lookup answers. buildSymbolPair combines the two.
     */
    private SymbolInfo mRequestSymbolInfo1;
    private SymbolInfo mRequestSymbolInfo2;
    /**
     * A non-empty value means a symbol-info lookup for that quote ID is still pending.
     * onSymbolInfoReady matches the reply against it and empties it before re-entering
     * changeSymbolData, so a repeat reply is not treated as a new pair.
     */
    private String mSymbolQuoteID;
    private String mSymbolQuoteID2;
    /**
     * The selection waiting for resolution. buildSymbolPair copies its strategy, contract, month,
     * exercise and side fields into the rebuilt pair.
     */
    private SymbolSelection mTmpOptionMSymbolData;

    /**
     * Registers for account changes and takes the default time-in-force for OptionM under the
     * current account. It also subscribes to the quantity-limit entry, and unregisterListener
     * removes that subscription.
     */
    public OptionMultiOrderController(Context context,
                                      TradeOrderOptionView view,
                                      AbsTradeOrderMultiSubView parentView,
                                      AbsTradeOrderController controller) {
        super(context, view, parentView, controller);
        mView.setOnAccountChangeListener(this);
        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, ProductType.OptionM);
        mTradeQtyLimitEntry.addCallback(this);
    }

    /**
     * Hooks this controller to the view's symbol, tab, quantity, price and limit-price callbacks
     * once a symbol is ready.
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
     * Replaces every sub-handler with a fresh OptionM-bound instance and refreshes each one. The
     * quantity and price handlers are then wired as the view's selection listeners, so this must
     * run before any code that calls mQtyHandler, mPriceHandler or mInfoHandler.
     */
    @Override
    protected void onViewReset() {
        mSymbolSelectHandler = new OptionMultiSymbolController(mContext, mView, false, ProductType.OptionM);
        mSymbolSelectHandler.refresh();
        mQtyHandler = new QtySubPresenter(mContext, mView, ProductType.OptionM);
        mQtyHandler.setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
        mQtyHandler.refreshQtyLimit();
        mPriceHandler = new OptionPriceController(mContext, mView, ProductType.OptionM);
        mPriceHandler.refreshPrice();
        mInfoHandler = new TradeInfoController(mContext, mView, ProductType.OptionM);
        mInfoHandler.reset();
        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    /**
     * Undoes the quantity-limit subscription made in the constructor, after the base class has
     * removed its own listeners.
     */
    @Override
    public void unregisterListener() {
        super.unregisterListener();
        mTradeQtyLimitEntry.removeCallback(this);
    }

    /**
     * Builds a placeholder TradeSymbolInfo from a raw ID. The exchange code comes from
     * SymbolId.parseExchange, or 0 when no exchange can be parsed. Both name fields get the
     * normalized base ID, and the three numeric fields get 0.
     */
    private SymbolInfo buildSymbolInfo(String symbolId) {
        String tmpID = symbolId;

        int exchC = SymbolId.parseExchange(tmpID, false) != null ? SymbolId.parseExchange(tmpID, false).getValue() : 0;
        return new TradeSymbolInfo(symbolId,
                SymbolId.normalizeBaseId(symbolId), SymbolId.normalizeBaseId(symbolId), 0, 0, 0, exchC);
    }

    /**
     * 變更兩個商品
     *
     * @param optionSymbol 新的商品資料
     */
    protected void changeSymbolData(SymbolSelection optionSymbol) {
        // The second leg is prepared from its raw ID first, so that a reply for the first leg's
        // quote ID can be paired with it in onSymbolInfoReady.
        mRequestSymbolInfo2 = buildSymbolInfo(optionSymbol.mSecondSymbolID);
        mTmpOptionMSymbolData = optionSymbol;
        // reset quote ids
        mSymbolQuoteID = "";
        mSymbolQuoteID2 = "";
        //check trade symbol info
        if (!DjHelper.isNullOrEmpty(optionSymbol.mNID1)) {
            // NID takes priority over QuoteID. For example, mNID1 "A" with mQuoteID1 "B" gives
            // mSymbolQuoteID "A".
            mSymbolQuoteID = optionSymbol.mNID1;
        } else if (!DjHelper.isNullOrEmpty(optionSymbol.mQuoteID1)) {
            mSymbolQuoteID = optionSymbol.mQuoteID1;
        }


        // A first-leg quote ID turns this call into a lookup only: it returns at once and changes
        // no other state. onSymbolInfoReady later rebuilds the pair and calls this method again.
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            requestSymbolInfo(mSymbolQuoteID);
            return;
        }

        // The second leg is examined only when the first leg has no quote ID, so each pass issues
        // at most one lookup.
        if (!DjHelper.isNullOrEmpty(optionSymbol.mNID2)) {
            mSymbolQuoteID2 = optionSymbol.mNID2;
        } else if (!DjHelper.isNullOrEmpty(optionSymbol.mQuoteID2)) {
            mSymbolQuoteID2 = optionSymbol.mQuoteID2;
        }

        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {
            requestSymbolInfo(mSymbolQuoteID2);
            return;
        }

        // keep the previous symbol pair so its trade prices can be released below
        SymbolSelection oldSymbolData = mOptionMSymbolData;

        logger.debug("{}, trace disconnect, changeSymbolData, priceType={}, mPrice={}, isPriceNum={}, mIsDisconnect={}", TAG, mPriceType, mView.getCurrentPrice(), TradeUtil.isNumeric(mView.getCurrentPrice()), mIsDisconnect);
        // The price limit is updated for every new pair. After a disconnect it is updated a second
        // time when the current price is numeric, and the disconnect flag is cleared in either
        // case.
        mPriceHandler.updatePriceLimit();
        if (mIsDisconnect) {
            if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                mPriceHandler.updatePriceLimit();
            }
            mIsDisconnect = false;
        }

        // resetSymbolSelection reads the outgoing mOptionMSymbolData, so it has to run before the
        // new pair is assigned. That is also why oldSymbolData was captured first, because
        // clearing sets the field to null.
        resetSymbolSelection();

        mOptionMSymbolData = optionSymbol;

        logger.debug("{}, changeOptionMSymbolData, {} symbol1={} {} {} {} {}, mTradePriceItem1={}, mSymbol2={} {} {} {} {}, mTradePriceItem2={}, strategy={}", TAG,
                optionSymbol.mCtrName,
                mOptionMSymbolData.mFirstSymbolID,
                mOptionMSymbolData.mFirstBS,
                mOptionMSymbolData.mFirstMonth,
                mOptionMSymbolData.mFirstExercise,
                mOptionMSymbolData.mFirstCPType,
                mTradePriceItem1,
                mOptionMSymbolData.mSecondSymbolID,
                mOptionMSymbolData.mSecondBS,
                mOptionMSymbolData.mSecondMonth,
                mOptionMSymbolData.mSecondExercise,
                mOptionMSymbolData.mSecondCPType,
                mTradePriceItem2,
                mOptionMSymbolData.mStrategy
        );

        // The second leg's side decides the parent's tab mode and selected tab.
        checkSymbol(optionSymbol.mSecondBS);
        mInfoHandler.setOrderType(mOrderType);
        mInfoHandler.updateInfoGroupLayout();

        // With trade-date reference enabled, a trade-date record is built for the first leg under
        // the current account's TSID.
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            TradeOrder tDateRec = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.OptionM, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mOptionMSymbolData.mFirstSymbolID);
            mTDate = tDateRec;
        }


        // Marks prices as stale and forces the next price view update to write a calculated price
        // into the field.
        isTradePriceDataDirty = true;
        mIsPriceSelectNeedUpdate = true; //option use is trade price , so can always update => when entry new symbol, need to update symbol info.
        //释放旧商品
        if (oldSymbolData != null) {
            unRequestTradePrice(oldSymbolData.mFirstSymbolID);
            unRequestTradePrice(oldSymbolData.mSecondSymbolID);
        }

        //dispatch a event to notify 变更商品
        mParentController.clearFieldsByAction(EventType.CHANGE_PRODUCT);
        //begin request symbol info
        refreshSymbolInfo(true);
    }

    /**
     * Switches the parent view to multi-leg mode and selects the tab for the given side.
     */
    private void checkSymbol(OrderSide bs) {
        mParentView.setTabMode(TradeMode.MULTI, bs);
        mParentView.setTabType(bs);
    }


    /**
     * 最后确认按钮的状态
     */
    private void checkBuySellButtonState() {
        logger.debug("{}, checkBuySellButtonState, mCurrentAccount={}, mSymbolInfo1={}, mSymbolInfo2={}, mPrice={}, mIsPriceUpdate={}, mIsPriceSelectNeedUpdate={}, qty={}", TAG, mCurrentAccount, mSymbolInfo1, mSymbolInfo2, mView.getCurrentPrice(), mIsPriceUpdate, mIsPriceSelectNeedUpdate, mView.getCurrentQty());
        // The parent's tab state becomes enabled only when an account, both leg infos, a non-empty
        // price and a non-empty quantity are all present. Any missing piece disables it for the
        // current tab.
        if (mCurrentAccount == null || mSymbolInfo1 == null || mSymbolInfo2 == null || DjHelper.isNullOrEmpty(mView.getCurrentPrice()) || DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
            logger.debug("{}, checkBuySellButtonState, false, mTabType={}, qty={}", TAG, mView.getTabType(), mView.getCurrentQty());
            mParentView.updateTabState(false, mView.getTabType(), TradeMode.MULTI);

        } else {
            logger.debug("{}, checkBuySellButtonState, true, mTabType={}, qty={}", TAG, mView.getTabType(), mView.getCurrentQty());
            mParentView.updateTabState(true, mView.getTabType(), TradeMode.MULTI);
        }
    }


    @Override
    public void onSymbolSelected(Object data) {
        // Selecting the symbol field always opens the external symbol search and ignores the data
        // passed in.
        openSymbolSearch();
    }

    /**
     * 開啟商品搜尋功能，由外部的搜尋功能處理
     */
    public void openSymbolSearch() {
        // Public entry point to the same search that the symbol field opens.
        launchSymbolSearch();
    }

    /**
     * 開啟商品搜尋功能
     */
    private void launchSymbolSearch() {
        //prepare search parameters
        String listId = "";
        // The current pair's list ID seeds the search. With no pair it stays empty.
        if (mOptionMSymbolData != null) {
            listId = mOptionMSymbolData.mListID;
        }
        // The search opens only when exactly one receiver is registered under that event name.
        // With zero or several receivers nothing happens.
        LinkedList<Object> list = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
        if (list.size() == 1) {
            ((TradeDataCallback) list.get(0)).notifyResult(this, ProductType.OptionM, this, this, listId, null, null);
        }
    }

    @Override
    public boolean isOrderReady() {
        //先看是不是在待確認單的畫面中
        if (isConfirmViewVisible()) {
            closeConfirmView();
            return true;
        }
        return false;
    }


    @Override
    protected void onVisibilityChanged(boolean visibility) {
        // Routes visibility changes, because requests and subscriptions are only kept alive while
        // the view is shown.
        if (visibility) {
            this.onVisible();
        } else {
            this.onHidden();
        }

    }

    private void onVisible() {
        // Account priority: the active account first. Otherwise, when the view's account is not a
        // Future account, the parent's Future account is used, or a no-account state is shown.
        // Otherwise the account check is re-run as an internal trigger.
        TradeAccount acct = getActiveAccount();

        if (acct != null) {
            mView.setSelectAccount(acct);
        } else if (!containsAccount(AccountType.Future, mView.getTradeAccount())) {
            TradeAccount fuAcct = mParentController.getAccountByType(AccountType.Future);
            if (fuAcct != null) {
                mView.setSelectAccount(fuAcct);
            } else {
                mView.showNoAccount();
            }
        } else {
            this.onAccountCheckedChanged(false);
        }


        // The quantity-limit entry always follows mCurrentAccount, whichever branch above set it.
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);

        logger.debug("{}, onVisible, mOrderType={}, mCondType={}", TAG, mOrderType, mCondType);
        // The condition event is shown, the order type is applied, and the event is hidden again,
        // in that order.
        mParentView.showTradeEvent(mCondType);
        mParentView.handleCommand(mOrderType);
        mParentView.hideTradeEvent(mCondType);

        this.checkBuySellButtonState();

        // When a pair is already selected, its trade date, quote status, price, symbol info, TS
        // info and cost are restored, using the non-dirty forms so that only stale parts are
        // requested again.
        if (mOptionMSymbolData != null) {
            if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                TradeOrder tDateRec = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.OptionM, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mOptionMSymbolData.mFirstSymbolID);
                this.mTDate = tDateRec;
            }

            // mTradePriceItem here is the base-class quote field, not one of the two leg fields.
            if (mTradePriceItem != null) {
                notifyTradeResult(true, mOptionMSymbolData.mFirstSymbolID, mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            } else {
                notifyTradeResult(false, mOptionMSymbolData.mFirstSymbolID, null, null, null);
            }

            // need to check current price again.
            if (!mView.isValidPrice(mView.getCurrentPrice())) {
                // An invalid price is reset, and onLimitPriceClick then forces a fresh quote
                // query. A valid price keeps its value, and only legs still marked dirty are
                // queried.
                mPriceHandler.resetPrice();
                onLimitPriceClick();
            } else {
                this.refreshTradePrice(false);
            }

            this.updateTradePriceItemView();

            this.refreshSymbolInfo(false);
            refreshTSInfo(false);
            refreshCost(false);
        }
    }

    private void onHidden() {
        // Going hidden drops both cached quotes and the price subscription and marks both legs
        // dirty, so the next onVisible queries fresh prices.
        if (mOptionMSymbolData != null) {
            unRequestTradePrice(mOptionMSymbolData.mFirstSymbolID);
            unRequestTradePrice(mOptionMSymbolData.mSecondSymbolID);
            releaseTradePriceEntry();
            isTradePriceData1Dirty = true;
            isTradePriceData2Dirty = true;
            notifyTradeResult(false, mOptionMSymbolData.mFirstSymbolID, null, null, null);
        }
    }


    @Override
    public void onAccountCheckedChanged(boolean fromExternalTrigger) {
        // Accounts are compared by reference, so reselecting the same account object does nothing
        // at all.
        TradeAccount acct = mView.getTradeAccount();
        //trigger new account info to display
        if (acct != mCurrentAccount) {

            // Other controllers are notified only when the change came from outside this view.
            if (fromExternalTrigger) {
                notifyAccountChanged(acct, false);
            }

            mCurrentAccount = acct;
            mTradeQtyLimitEntry.setAccount(acct);
            setActiveAccount(mCurrentAccount);

            // With a pair selected, the trade date, margin estimate and TS info are all refreshed
            // for the new account.
            if (mOptionMSymbolData != null) {
                if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                    TradeOrder tDateRec = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.OptionM, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mOptionMSymbolData.mFirstSymbolID);
                    this.mTDate = tDateRec;
                }
                refreshCost(true);
                refreshTSInfo(true);
            }

            this.checkBuySellButtonState();

            mParentView.setSelectAccount(acct);
        }
    }

    @Override
    public void onPriceTypeChanged(PriceType priceType) {
        //如果這裡把之前在交易條件的事件隱藏起來
        if (priceType != null) {
            if (priceType == PriceType.None && mParentView.isResetCond()) {
                mParentView.hideTradeEvent(TimeInForce.IOC);
            }

            mParentView.resetCond();

            if (priceType != PriceType.None) {
                if (priceType == PriceType.LIMIT) {
                    mPriceType = priceType;
                    mIsPriceUpdate = true;
                } else {
                    // For market-style types the current field value is pushed back into the price
                    // handler and the cost is refreshed. Reselecting the same type skips both
                    // steps.
                    if (mPriceType != priceType) {
                        mPriceType = priceType;
                        mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                        refreshCost(true);
                    }
                }
            } else {
                mPriceType = priceType;
                refreshCost(true);
            }
        } else {
            mPriceType = priceType;
            mIsPriceUpdate = false;
            clearPriceInfo();
        }

        checkBuySellButtonState();
    }

    @Override
    public void onQtyChanged() {
        // An empty quantity string clears the margin display. A null quantity takes the
        // refreshCost path.
        if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            clearPriceInfo();
        } else {
            refreshCost(true);
        }
        checkBuySellButtonState();
    }

    @Override
    public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType newOrderType) {
        // Nothing is refreshed when the order type has not changed, or when the view is hidden.
        // The new type is still stored in the hidden case.
        if (mOrderType != newOrderType) {
            mOrderType = newOrderType;
            if (this.isVisible()) {
                refreshForOrderType(newOrderType);
                refreshCost(true);
            }
        }

    }

    /**
     * 依下單的交易類別更新數量、價格及下單資訊
     *
     * @param orderType 下單的交易類別
     */
    protected void refreshForOrderType(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        if (isVisible()) {
            // An empty quantity lets the quantity handler fill in its default, while a typed
            // quantity is kept.
            if (mView.getCurrentQty().length() == 0) {
                mQtyHandler.setResetToDefault(true);
            } else {
                mQtyHandler.setResetToDefault(false);
            }

            updateTradePriceItemView();
            mInfoHandler.setOrderType(orderType);
            mInfoHandler.updateInfoGroupLayout();
            refreshCost(true);
        }

    }

    @Override
    public void onTabTypeSelected(OrderSide tabType) {
        // Changing tabs only re-evaluates whether the order button is enabled.
        logger.debug("{}, onTabTypeChanged, tabType={}", TAG, tabType);
        checkBuySellButtonState();
    }

    @Override
    public void onLimitPriceClick() {
        // Resets the price, switches to LIMIT, and sets both update flags so the next quote writes
        // a calculated price. All leg quotes are then queried again.
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        mPriceType = PriceType.LIMIT;
        setUpdatePrice(true);
        refreshTradePrice(true);
    }

    protected void refreshSymbolInfo(boolean dataDirty) {
        // When dataDirty is true both legs are marked stale. When the view is hidden the flags are
        // left set, and the next onVisible call, refreshSymbolInfo(false), sends the request.
        if (dataDirty) {
            isSymbolInfo1DataDirty = true;
            isSymbolInfo2DataDirty = true;
        }

        if (isVisible()) {
            requestSymbolInfos();
        }
    }

    private void requestSymbolInfos() {
        logger.debug("{}, requestSymbolInfo, isSymbolInfo1DataDirty={}, isSymbolInfo2DataDirty={}, mOptionMSymbolData={}", TAG, isSymbolInfo1DataDirty, isSymbolInfo2DataDirty, mOptionMSymbolData);
        // Requests only the legs still marked dirty, and only while a pair is selected.
        if ((isSymbolInfo1DataDirty || isSymbolInfo2DataDirty) && mOptionMSymbolData != null) {
            if (isSymbolInfo1DataDirty) {
                logger.debug("{}, requestSymbolInfo, symbolID1={}", TAG, mOptionMSymbolData.mFirstSymbolID);
                requestSymbolInfo(mOptionMSymbolData.mFirstSymbolID);
            }
            if (isSymbolInfo2DataDirty) {
                logger.debug("{}, requestSymbolInfo, symbolID2={}", TAG, mOptionMSymbolData.mSecondSymbolID);
                requestSymbolInfo(mOptionMSymbolData.mSecondSymbolID);
            }
        }
    }

    /**
     * 利用商品基本資料來找到商品報價
     *
     * @param symbolID 商品id
     */
    private void requestSymbolInfo(String symbolID) {
        // Empty IDs are ignored. The SymbolInfoWrapper singleton is fetched once and reused, and
        // its reply arrives in onSymbolInfoReady.
        if (!DjHelper.isNullOrEmpty(symbolID)) {
            if (mSymbolInfoWrapper == null) {
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            }
            logger.debug("{}, requestSymbolInfo, symbolID={}", TAG, symbolID);
            mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
        }
    }

    /**
     * 停止商品報價
     *
     * @param symbolID 商品id
     */
    public void unRequestTradePrice(String symbolID) {
        // Only the cached quote field of the matching leg is nulled. Because of else-if, a pair
        // with the same ID on both legs clears only item1. The subscription itself is removed by
        // releaseTradePriceEntry.
        if (!DjHelper.isNullOrEmpty(symbolID)) {
            logger.debug("{}, unRequestTradePrice, symbolID={}", TAG, symbolID);
            if (mTradePriceItem1 != null && mTradePriceItem1.getSymbolId().equals(symbolID)) {
                mTradePriceItem1 = null;
            } else if (mTradePriceItem2 != null && mTradePriceItem2.getSymbolId().equals(symbolID)) {
                mTradePriceItem2 = null;
            }
        }


    }

    /**
     * 重新取得商品報價的資料
     *
     * @param dataDirty true表示重新查詢 ,false可能因為已經快去過了而不在抓
     */
    protected void refreshTradePrice(boolean dataDirty) {

        // When dataDirty is true, both legs and the price field are marked for update. Hidden
        // views keep the flags until they become visible.
        if (dataDirty) {
            isTradePriceData1Dirty = true;
            isTradePriceData2Dirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        if (isVisible()) {
            queryTradePrices();
        }
    }

    private void queryTradePrices() {

        // Querying needs at least one dirty leg, a selected pair, and both leg infos passing
        // checkOrder.
        if ((isTradePriceData1Dirty || isTradePriceData2Dirty)
                && mOptionMSymbolData != null
                && checkOrder(mSymbolInfo1)
                && checkOrder(mSymbolInfo2)) {

            // Makes sure the shared price entry exists and this controller is registered as its
            // callback before any symbol is queried.
            ensureTradePriceEntry();

            logger.debug("{}, reqeustTradePrice, isTradePriceData1Dirty={}, isTradePriceData2Dirty={}", TAG, isTradePriceData1Dirty, isTradePriceData2Dirty);

            //取得商品的第一筆商品報價並紀錄
            if (isTradePriceData1Dirty) {
                mTradePriceEntry.querySymbols(mOptionMSymbolData.mFirstSymbolID);
                // The item read right after querying may still be null. onEvent fills it in when
                // the entry reports data for that symbol.
                mTradePriceItem1 = mTradePriceEntry.getTradePriceItem(mOptionMSymbolData.mFirstSymbolID);
                logger.debug("{}, reqeustTradePrice, mOptionMSymbolData.mFirstSymbolID={}, mTradePriceItem1={}", TAG, mOptionMSymbolData.mFirstSymbolID, mTradePriceItem1);
            }
            //取得商品的第二筆商品報價並紀錄
            if (isTradePriceData2Dirty) {
                mTradePriceEntry.querySymbols(mOptionMSymbolData.mSecondSymbolID);
                mTradePriceItem2 = mTradePriceEntry.getTradePriceItem(mOptionMSymbolData.mSecondSymbolID);
                logger.debug("{}, reqeustTradePrice, mOptionMSymbolData.mSecondSymbolID={}, mTradePriceItem2={}", TAG, mOptionMSymbolData.mSecondSymbolID, mTradePriceItem2);
            }
            if (isTradePriceData1Dirty || isTradePriceData2Dirty) {
                // The loading indicator appears only for LIMIT, None or an unset price type,
                // because those are the types that show a price.
                if (mPriceType == null || mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) {
                    mView.setPriceLoading(true);
                }
            }

            // Without both legs' quotes there is no combined price to base a margin on, so the
            // margin display is emptied.
            if (mTradePriceItem1 == null || mTradePriceItem2 == null) {
                clearPriceInfo();
            }
            this.updateTradePriceItemView();
        }
    }
    //==================================================================


    /**
     * Refresh trade information such as minimum lot size, price limit
     * ts-info service should be initiated before calling this method.
     */
    protected void refreshTSInfo(boolean dataDirty) {
        // When dataDirty is true, trade-id and lot-size data are marked stale. They are requested
        // only while the view is visible.
        if (dataDirty) {
            isTSInfoDirty = true;
        }

        if (isVisible()) {
            requestTradeId();
        }
    }

    private void requestTradeId() {
        if (isVisible() && isTSInfoDirty) {
            if (mCurrentAccount != null && mOptionMSymbolData != null && checkOrder(mSymbolInfo1)
                    && checkOrder(mSymbolInfo2)) {
                // The service for the account's TSID is kept in mCurrentTsInfoSvc. onLotSizeResult
                // accepts replies only from this exact service object for the current pair.
                mCurrentTsInfoSvc = getTsInfoService(mCurrentAccount.getTSID());
                if (mCurrentTsInfoSvc != null) {

                    Object token = new Object();

                    // Both legs and the exchange go in one request. The fresh token object is
                    // passed along, but replies are matched by service and symbol IDs.
                    mCurrentTsInfoSvc.requestWithType(
                            mOptionMSymbolData.mFirstSymbolID,
                            mOptionMSymbolData.mSecondSymbolID,
                            mOptionMSymbolData.mExchID,
                            this, token);

                } else {
                    logger.error("requestTradeID, mCurrentTsInfoSvc is null");
                }
            }
        }
    }

    protected void refreshCost(boolean dataDirty) {
        // With an F_OFFSET order type the cost is neither marked dirty nor requested.
        if (mOrderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET) {
            if (dataDirty) {
                isCostDirty = true;
            }

            if (isVisible()) {
                // The previous query token is dropped first, so a late reply to an earlier request
                // no longer matches in onStrResult.
                clearCostQuery();
                requestCostWithTimer(dataDirty);
            }
        }
    }


    private void requestCostWithTimer(boolean dataDirty) {
        // Debounces cost requests: any pending CostTask is cancelled and a new one is posted to
        // run after 300 ms. Three quick edits within that window therefore lead to a single
        // request.
        cancelCostTimer();

        logger.debug("{}, requestWithTimmer, canRequestCost={}", TAG, canRequestCost());

        if (canRequestCost()) {
            mCostTsk = new CostTask();
            mHandler.postDelayed(mCostTsk, 300);
        }
    }

    private void cancelCostTimer() {
        if (mCostTsk != null) {
            // Cancels the task and removes it from the handler queue, then hides the info progress
            // indicator.
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            mView.setInfoProgressVisible(false);
        }
    }

    protected boolean canRequestCost() {
        // Returns true only when cost is dirty, an account and a pair exist, quantity and order
        // price are non-empty, the order type is not F_OFFSET, and the quantity parses to a
        // non-zero int. For example, qty "0" returns false.
        if (isCostDirty && mCurrentAccount != null && mOptionMSymbolData != null) {
            String strQty = mView.getCurrentQty();
            String strPrice = getOrderPrice();

            if (strQty != null && strQty.length() > 0 && strPrice != null && strPrice.length() > 0) {
                int qty = Integer.parseInt(strQty);
                if (mOrderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET && qty != 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * 做估價要用的：取消service
     */
    protected void clearCostQuery() {
        // Dropping the token makes any reply still in flight be ignored in onStrResult.
        if (mQueryCostEntry != null) {
            mQueryCostEntry = null;
            mView.setInfoProgressVisible(false);
        }
    }

    /**
     * 清空保證金資訊
     */
    protected void clearPriceInfo() {
        if (isVisible()) {
            // Empties the margin display, but only while the view is shown.
            mInfoHandler.showEmptyBailMoney();
        }
    }


    @Override
    protected boolean requestCost() {
        // Besides the canRequestCost checks, both leg sides must be set. Unlike canRequestCost,
        // the order price here may be null.
        if (isCostDirty && mCurrentAccount != null && mOptionMSymbolData != null && mOptionMSymbolData.mFirstBS != null && mOptionMSymbolData
                .mSecondBS != null) {

            String strQty = mView.getCurrentQty();

            if (strQty != null && strQty.length() > 0) {
                int qty = Integer.parseInt(strQty);

                String price = getOrderPrice();
                logger.debug("{}, requestCost, qty={}, mPrice={}", TAG, qty, price);

                if (qty != 0) {
                    // A new identity object is used for each request. onStrResult compares the
                    // caller against it, so only the newest reply is applied.
                    mQueryCostEntry = new Object();//one - to - one mapping

                    // The InfoQuery service is fetched from the trade manager by TSID on every
                    // request and stored as mCurrentTsInfoSvc, replacing any service set by
                    // requestTradeId.
                    mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
                    // For example, qty "3" with order price "12.5" sends both leg IDs and sides
                    // with quantity 3 and price "12.5".
                    mCurrentTsInfoSvc.sendQueryPair(mOptionMSymbolData.mFirstSymbolID, mOptionMSymbolData.mFirstBS, mOptionMSymbolData
                            .mSecondSymbolID, mOptionMSymbolData.mSecondBS, qty, price, this, mQueryCostEntry);
                    return true;
                }
            }
        }

        return false;
    }

    private String getOrderPrice() {
        String priceOrder = null;

        // For LIMIT and None the typed price is used, or null when it is empty. For MARKET the
        // price comes from both legs' quotes. Any other type, including an unset one, gives null.
        if (mPriceType != PriceType.None && mPriceType != PriceType.LIMIT) {
            if (mPriceType == PriceType.MARKET && mTradePriceItem1 != null && mTradePriceItem2 != null &&
                    mOptionMSymbolData != null) {
                // Each leg's price depends on its side: ask for a buy, bid for a sell. calcPrice
                // then combines the two.
                priceOrder = calcPrice(getPriceString(mOptionMSymbolData.mFirstSymbolID, mTradePriceItem1, mOptionMSymbolData.mFirstBS),
                        getPriceString(mOptionMSymbolData.mSecondSymbolID, mTradePriceItem2, mOptionMSymbolData.mSecondBS),
                        mOptionMSymbolData.mFirstBS, mOptionMSymbolData.mSecondBS);
            }
        } else {
            String tmpPrice = mView.getCurrentPrice();

            if (!tmpPrice.equals("")) {
                priceOrder = tmpPrice;
            }
        }
        return priceOrder;
    }

    protected void updateTradePriceItemView() {
        if (isVisible()) {
            logger.debug("updateTradePriceItemView, mTradePriceItem1={}, mTradePriceItem2={}", mTradePriceItem1, mTradePriceItem2);
            // Returns early, leaving the dirty flags and loading state untouched, until both legs'
            // quotes exist and report ready.
            if (mTradePriceItem1 == null || mTradePriceItem2 == null) {
                return;
            }

            if (!mTradePriceItem1.mIsReady || !mTradePriceItem2.mIsReady) {
                return;
            }

            // The quote status sent out is always the first leg's.
            notifyTradeResult(true, mOptionMSymbolData.mFirstSymbolID, mTradePriceItem1.mSettle, mTradePriceItem1.mState, mTradePriceItem1.mSymbolStatus);
            String price = "";
            logger.debug("{}, updateTradePriceItemView, settle1={}, settle2={}", TAG, mTradePriceItem1.mSettle, mTradePriceItem2.mSettle);
            // A calculated price is written only when a price update was requested, either through
            // the price-select flag or the price-update flag.
            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                // && binds tighter than ||, so this reads as (leg 1 known and state -1) or (leg 2
                // known and state -1). Either leg in that state resets the price instead of
                // writing one.
                if (mSymbolInfo1 != null && mSymbolInfo1.getTradingState() == -1 || mSymbolInfo2 != null && mSymbolInfo2.getTradingState() == -1) {

                    mPriceHandler.resetPrice();
                } else {
                    if (checkTradePrice(mTradePriceItem1) && checkTradePrice(mTradePriceItem2)) {
                        String tmpUp, tmpDown;

                        // The up and down limits are taken from the first leg's quote only.
                        tmpUp = mTradePriceItem1.mUpLimit;
                        tmpDown = mTradePriceItem1.mDownLimit;
                        mPriceHandler.setUplimitPrice(tmpUp);
                        mPriceHandler.setDownlimitPrice(tmpDown);
                        price = null;
                        String price1 = getPriceString(mOptionMSymbolData.mFirstSymbolID, mTradePriceItem1, mOptionMSymbolData.mFirstBS), price2 = getPriceString(mOptionMSymbolData.mSecondSymbolID, mTradePriceItem2, mOptionMSymbolData.mSecondBS);

                        logger.debug("{}, updateTradePriceItemView 2, priceString1 = " + price1 + ", priceString2 = " + price2, TAG);

                        // Both leg prices must be non-empty and not blank quote values before they
                        // are combined.
                        if (price1 != null && price1.length() > 0 && !QuoteFormatUtil.isBlankValue(price1) && price2 != null && price2.length() > 0 && !QuoteFormatUtil.isBlankValue(price2)) {
                            price = calcPrice(price1, price2, mOptionMSymbolData.mFirstBS, mOptionMSymbolData.mSecondBS);

                            logger.debug("{}, symbol1=" + mOptionMSymbolData.mFirstSymbolID + " , priceString1 = " + price1 + ", first BS = " + mOptionMSymbolData.mFirstBS + ", mSymbol2={}" + mOptionMSymbolData.mSecondSymbolID + ", priceString2 = " + price2 + ",  mOptionMSymbolData.mSecondBS " + mOptionMSymbolData.mSecondBS + ", realPriceString = " + price, TAG);
                            logger.debug("{}, mPrice trace, have mPrice={}", TAG, price);
                            // Even a computed price is written only while isUpdatePrice() is true,
                            // so a price the user typed is not overwritten.
                            if (price != null && isUpdatePrice()) {
                                mPriceHandler.setCurrentPriceValue(price);
                                mPriceHandler.setResetToDefault(false);
                            }
                        }
                        logger.debug("{}, mPrice trace, no mPrice...", TAG);
                    }
                }

                // The update requests are used up here whether or not a price was written.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }

            // Reached only with both quotes ready, and it marks both legs clean.
            mView.setPriceLoading(false);
            isTradePriceData1Dirty = false;
            isTradePriceData2Dirty = false;
        }
    }

    /**
     * get the ask or bid price by side, falling back to the previous close
     *
     * @param symbolID  商品id
     * @param priceItem 商品報價
     * @param bs        買或賣的分類
     * @return 價格字串
     */
    private String getPriceString(String symbolID, QuoteFields priceItem, OrderSide bs) {
        String priceStr = null;
        // A buy uses the ask and a sell uses the bid. When the chosen value is blank, the previous
        // close is used instead.
        if (bs == OrderSide.B) {
            priceStr = priceItem.mAskValue;

        } else if (bs == OrderSide.S) {
            priceStr = priceItem.mBidValue;
        }

        if (QuoteFormatUtil.isBlankValue(priceStr)) {
            priceStr = priceItem.mPreClose;
        }

        logger.debug("{}, getPriceString, mBS={}, symbolID={}, ask={}, bid={}, preclose={}, result={}", TAG, bs, symbolID, priceItem.mAskValue, priceItem.mBidValue, priceItem.mPreClose, priceStr);

        return priceStr;
    }

    /**
     * Legs on the same side add their prices. Opposite sides subtract with the prices swapped, so
     * the argument order matters. Any parse or calculation exception yields null, which callers
     * treat as "no price".
     */
    private String calcPrice(String price1, String price2, OrderSide bs1, OrderSide bs2) {
        String strPrice = null;

        try {
            double price = 0;
            // For example, first leg S at 12.5 and second leg B at 3.0 are on opposite sides, so
            // subtract receives (3.0, 12.5). Two B legs at 12.5 and 3.0 go to add instead.
            if (bs1 == bs2) {
                price = PriceLimitCalculator.add(Double.parseDouble(price1), Double.parseDouble(price2));
            } else {
                price = PriceLimitCalculator.subtract(Double.parseDouble(price2), Double.parseDouble(price1));
            }
            logger.debug("{}, getCurrentPrice123, mBS1={}, mBS2={}, price1={}, price2={}, mPrice={}", TAG, bs1, bs2, price1, price2, price);

            // Double.toString switches to scientific notation for values below 10^-3 or at least
            // 10^7.
            strPrice = Double.toString(price);
        } catch (Exception e) {
        }

        return strPrice;
    }


    @Override
    public void onSymbolSelected(TimeInForce newCondType) {
        // Stores the chosen time-in-force, which buildNewOrder and showConfirmView later copy into
        // the order.
        mCondType = newCondType;
    }

    @Override
    public void onCancelOrder() {
        // Drops the cached quotes, clears the pair and disables the buttons. setUpdatePrice(true)
        // lets the next pair's quote fill the price field.
        if (mOptionMSymbolData != null) {
            unRequestTradePrice(mOptionMSymbolData.mFirstSymbolID);
            unRequestTradePrice(mOptionMSymbolData.mSecondSymbolID);
        }
        mView.setPriceLoading(false);

        //先清空
        clearSymbolData();

        setUpdatePrice(true);

        mParentView.updateTabState(false, mView.getTabType(), TradeMode.MULTI);
        mView.setMarketEnabled(false);

        // Other controllers clear their fields for the ON_CLEAR action.
        mParentController.clearFieldsByAction(EventType.ON_CLEAR);
    }

    private void resetSymbolSelection() {
        // Runs only when a pair exists. It clears the data, disables the tab and market button,
        // and resets the symbol, quantity, price limit and info sub-views.
        if (mOptionMSymbolData != null) {
            clearSymbolData();
            mParentView.updateTabState(false, mView.getTabType(), TradeMode.MULTI);
            mView.setMarketEnabled(false);

            mSymbolSelectHandler.clearSymbol();
            mQtyHandler.resetQty();
            mPriceHandler.updatePriceLimit();
            mInfoHandler.refresh();
        }
    }

    /**
     * releaseTradePriceEntry and notifyTradeResult both read the pair's IDs, so they must run
     * before mOptionMSymbolData is set to null below.
     */
    private void clearSymbolData() {
        //reset symbol.
        if (mOptionMSymbolData != null) {
            mView.clearSymbolData();

            if (AppConfig.mEnableTDateRef) {
                notifyTradeAccount(mCurrentAccount);
            }

            releaseTradePriceEntry();
            cancelCostTimer();

            notifyTradeResult(false, mOptionMSymbolData.mFirstSymbolID, null, null, null);

            // Every per-pair result is reset: trade ids, lot-size flag, cost token, quotes, infos,
            // trade date, pending order and pending quote lookups. The next pair therefore starts
            // from nothing.
            mSymbolData = null;

            mIsTradeIDUpdate = false;
            mIsLotSizeUpdate = false;

            mTradeIDResult = null;
            mQueryCostEntry = null;

            mOptionMSymbolData = null;
            mTradePriceItem1 = null;
            mTradePriceItem2 = null;
            mSymbolInfo1 = null;
            mSymbolInfo2 = null;

            mTDate = null;
            mOrderObj = null;
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
            mIsSendOrderNew = false;

            mRequestSymbolInfo1 = null;
            mRequestSymbolInfo2 = null;
            mSymbolQuoteID = "";
            mSymbolQuoteID2 = "";
            mTmpOptionMSymbolData = null;

        }
    }


    private com.garnebex.djcoretrade.data.order2.OrderEntry buildNewOrder(OrderSide bs) {
        // Returns null when the view is hidden, or there is no account or pair, or the quantity is
        // empty, or the price type is None with an empty price. For example, MARKET with an empty
        // price field still builds an order.
        if (isVisible() && mCurrentAccount != null && mOptionMSymbolData != null && !mView.getCurrentQty().equals("") && (mPriceType
                != PriceType.None || !mView.getCurrentPrice().equals(""))) {
            com.garnebex.djcoretrade.data.order2.OrderEntry order = new com.garnebex.djcoretrade.data.order2.OrderEntry();
            order.aid = mCurrentAccount.getAID();
            order.bs = bs;
            order.symbol = mOptionMSymbolData.mFirstSymbolID;
            order.symbol2 = mOptionMSymbolData.mSecondSymbolID;
            order.bs1 = mOptionMSymbolData.mFirstBS;
            order.bs2 = mOptionMSymbolData.mSecondBS;

            // Trade IDs for both legs come from the last lot-size result, with the leg infos
            // passed alongside.
            fillTradeIds(order, mTradeIDResult, mSymbolInfo1, mSymbolInfo2);

            order.pt = mPriceType;
            // The price is set only for null, None or LIMIT types. Other types leave order.price
            // unset.
            fillPrice(mPriceType, order);

            order.ot = mOrderType;
            order.cond = mCondType;
            // Assumes the quantity text is an integer. For example, "5" gives qtyOriginal 5.
            order.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
            order.tt = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;

            // When orders are bound to a trade date, the date and session come from mTDate.
            // Otherwise the session is empty.
            if (isOrderAvailable()) {
                order.tdate = mTDate.getOrderDate();
                order.session = mTDate.getOrderNo();
            } else {
                order.session = "";
            }

            return order;
        }

        return null;
    }

    /**
     * 在送出下單之前確認TDate及交易代碼資訊。並在允許繼續動作時呼叫OptionMultiOrderController#handleBuySellClicked()
     *
     * @param bs 買或賣的分類
     */
    private void checkAndSubmit(OrderSide bs) {
        // With trade-date reference disabled, a fresh record is built here at submit time. It uses
        // the first leg's org ID, or an empty ID when leg 1 info is missing.
        if (!AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            String symbolid = "";
            if (mSymbolInfo1 != null) {
                symbolid = mSymbolInfo1.getOrgId();
            }

            TradeOrder tDateRec = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.OptionM, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, symbolid);

            mTDate = tDateRec;
        }


        // A date-bound order without a trade-date record stops here with an error message.
        if (isOrderAvailable() && mTDate == null) {
            MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
                    mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate), true);
            return;

        } else if (!checkTradeInfo(mTradeIDResult, mSymbolInfo1, mSymbolInfo2)) {
            // Missing trade-id information asks for confirmation. Only a Yes answer continues to
            // handleBuySellClicked.
            MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
                    .setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds
                            .app_name))
                    .setType(MessageType.MB_YESNO)
                    .setMessage(mContext.getResources()
                                    .getString(AppResources.StringIds
                                            .err_msg_trade_order_trade_id),
                            Gravity.CENTER)
                    .setButtonText(ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .buildAndShow()
                    .setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(DialogResult result, Object userData) {

                            if (result == DialogResult.IDYES) {
                                handleBuySellClicked(bs);
                            }
                        }

                    });

        } else {
            handleBuySellClicked(bs);
        }
    }

    /**
     * 檢查下單數量和下單價格是否正確，若有問題則秀出訊息告知使用者
     *
     * @param bs 買或賣的分類
     */

    private void handleBuySellClicked(final OrderSide bs) {
        // The quantity is validated against the quantity handler's upper and lower limits before
        // anything about the price is checked.
        final QtyCheckResult qtyResult = OrderValidator.validateQuantity(
                mContext,
                mCurrentAccount,
                ProductType.OptionM,
                com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                mView.getCurrentQty(),
                mQtyHandler.getUplimitQty(),
                mQtyHandler.getDownlimitQty()
        );

        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}", TAG, qtyResult.result, qtyResult.msg);

        if (qtyResult.result == QtyCheckStatus.RESULT_QTY_VALID) {

            logger.debug("{}, handleBuySellClicked, mPriceType={}, mTDate={}", TAG, mPriceType, mTDate);

            // Price checks need both leg infos, both sides and both quotes. When any is missing,
            // nothing happens and no message is shown.
            if (mSymbolInfo1 != null && mSymbolInfo2 != null && mOptionMSymbolData.mFirstBS != null && mOptionMSymbolData
                    .mSecondBS != null && mTradePriceItem1 != null && mTradePriceItem2 != null) //檢查Price 合理性
            {
                // The trade date counts as valid when orders are not date-bound, or when the
                // record's order type is PreOrder.
                boolean isTDateValid = !isOrderAvailable() || (isOrderAvailable() && mTDate != null && mTDate.getOrderType
                        () == com.garnebex.djcoretrade.tradeapi.OrderType.PreOrder);

                QtyCheckResult priceResult =
                        OrderValidator.validatePriceStep(mContext,
                                com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                                mPriceType,
                                isTDateValid,
                                mView.getCurrentPrice(),
                                mOptionMSymbolData.mFirstBS,
                                mOptionMSymbolData.mSecondBS,
                                mSymbolInfo1,
                                mSymbolInfo2,
                                mTradePriceItem1,
                                mTradePriceItem2
                        );

                logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}", TAG,
                        priceResult.result, priceResult.msg);

                // There are three outcomes. A valid price proceeds. An invalid price that may
                // continue asks the user for confirmation. A plain invalid price shows its message
                // and stops.
                if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
                    // A null result from buildNewOrder silently ends the submit.
                    mOrderObj = buildNewOrder(bs);

                    if (mOrderObj != null) {
                        //popup confirm view, decided by flag (isConfirmViewEnable)
                        if (mIsConfirmViewEnable) {
                            showConfirmView(bs);
                        } else {
                            placeOrder(mOrderObj);
                        }
                    }
                } else if (priceResult.result == QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                    // The Yes path rebuilds the order at answer time, so edits made while the
                    // dialog was open are taken in.
                    MessageBox mb = MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                            .setType(MessageType.MB_YESNO)
                            .setMessage(priceResult.msg, Gravity.CENTER)
                            .setButtonText(ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                            .setButtonText(ButtonType.CANCEL, AppResources.StringIds
                                    .messageBoxCancel)
                            .buildAndShow();
                    mb.setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(DialogResult result, Object userData) {
                            if (result == DialogResult.IDYES) {
                                mOrderObj = buildNewOrder(bs);

                                if (mOrderObj != null) {
                                    //popup confirm view, decided by flag (isConfirmViewEnable)
                                    if (mIsConfirmViewEnable) {
                                        showConfirmView(bs);
                                    } else {
                                        placeOrder(mOrderObj);
                                    }
                                }
                            }
                        }
                    });
                } else if (priceResult.result == QtyCheckStatus.RESULT_PRICE_INVALID) {
                    // Shows the price message, and the order is not built.
                    MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceResult.msg, false);
                }
            }
        } else {

            // A quantity failure shows its message and skips all price checks.
            MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyResult.msg, false);
        }
    }

    @Override
    public void onResetOrder() {
        // This callback submits the order on the buy side.
        this.checkAndSubmit(OrderSide.B);
    }

    @Override
    public void onQuickOrder() {
        // This callback submits the order on the sell side.
        this.checkAndSubmit(OrderSide.S);
    }

    private void showConfirmView(OrderSide bs) {
        // The visible flag is set before any check. The view is created once, reused afterwards,
        // and shared with the parent controller.
        setConfirmViewVisible(true);
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(mContext);

            mConfirmView.setOnConfirmViewActionListener(this);
        }

        mParentController.mConfirmView = mConfirmView;
        // Without an account or pair the method returns after sharing the view but before filling
        // or attaching it.
        if (mCurrentAccount == null || mOptionMSymbolData == null) {
            return;
        }
        OrderEntry oe = new OrderEntry();

        oe.bs = bs;
        oe.aid = mCurrentAccount.getDisplayAID();
        oe.xqId1 = mOptionMSymbolData.mFirstSymbolID;
        oe.xqId2 = mOptionMSymbolData.mSecondSymbolID;
        // Display trade IDs are taken from the last lot-size result for each leg.
        oe.tradeId1 = getTradeId(mTradeIDResult, mSymbolInfo1);
        oe.tradeId2 = getTradeId2(mTradeIDResult, mSymbolInfo2);

        oe.dispSymbolPair = Pair2.of(mSymbolSelectHandler.buildSymbolDescription(mOptionMSymbolData), "");
        oe.tradeType = ProductType.OptionM;
        oe.tt = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
        oe.ot = mOrderType;
        oe.cond = mCondType;
        oe.pt = mPriceType;
        oe.qty = mView.getCurrentQty();
        // The session is empty when there is no trade date (orders not restricted to one).
        oe.session = mTDate != null ? mTDate.getOrderNo() : "";

        // A price is shown only for None or LIMIT types. Market-style orders display without one.
        if (mPriceType == PriceType.None ||
                mPriceType == PriceType.LIMIT) {
            oe.price = mView.getCurrentPrice();
        }

        mConfirmView.setAccount(mCurrentAccount);
        mConfirmView.setTradeType(ProductType.OptionM);
        mConfirmView.setOrderConfirmData(oe);
        mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.MULTI);

        // The trade date is passed only when orders are date-bound, and the need-date flag follows
        // the same test.
        if (isOrderAvailable()) {
            mConfirmView.setTDate(mTDate);
        } else {
            mConfirmView.setTDate(null);
        }

        mConfirmView.setIsNeedTDate(isOrderAvailable());
        mConfirmView.populate();


        // The view is attached full-screen only when exactly one receiver is registered for that
        // event.
        LinkedList<Object> listener = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (listener.size() == 1) {
            ((ViewAttachListener) listener.get(0)).onAttach2(mConfirmView);
        }
    }


    private boolean placeOrder(com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry) {
        boolean isSuc = false;

        if (isVisible() && mCurrentAccount != null) {
            // Trade IDs are filled again just before sending, because onLotSizeResult may have
            // replaced mTradeIDResult after the order was built.
            mIsTradeIDUpdate = false;

            fillTradeIds(orderEntry, mTradeIDResult, mSymbolInfo1, mSymbolInfo2);
            mNewOrderHandler = new NewOrderHandler(orderEntry, mCurrentAccount, isOrderAvailable(), this);
            // With the confirm view enabled and created, it receives the handler's results.
            if (mIsConfirmViewEnable) {
                if (mConfirmView != null) {
                    mNewOrderHandler.setResultListener(mConfirmView);
                }
            }
            isSuc = mNewOrderHandler.placeOrder();
        }

        // On success, other controllers clear fields for the SEND_ORDER action.
        if (isSuc) {
            mParentController.clearFieldsByAction(EventType.SEND_ORDER);
            // On success the order token goes to the confirm view when one has been created.
            if (mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }

        return isSuc;
    }


    public void onCancelOrder2() {
        // Cancels the most recent handler, if there is one.
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }


    /**
     * 最後確認的點選觸發
     */
    @Override
    public void onQuery() {
        //看是要編輯
        this.closeConfirmView();
        // Closes the confirm view so the order can be edited, then refreshes the controller.
        refreshController();
    }


    @Override
    public void onSendOrder(OrderSide bs) {
        // The bs argument is not used. The side is already stored in mOrderObj, and nothing
        // happens without a built order.
        if (mOrderObj == null) return;

        // Notifies other controllers of the account internally before sending.
        notifyAccountChanged(mCurrentAccount, true);

        sendOrder();
    }

    @Override
    protected void sendOrder() {
        // Places the stored order and records whether it went out. The confirm view shows sending
        // state only on success, but it is always told the outcome.
        mIsSendOrderNew = placeOrder(mOrderObj);

        if (mIsSendOrderNew) {
            mConfirmView.showSending();
        }

        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }


    @Override
    protected void onTradeInfoUpdated(List<TradeFieldId> fields) {
        // Handles each changed field in list order. A null or empty list does nothing.
        if (fields != null && fields.size() > 0) {
            for (TradeFieldId field : fields) {
                // A symbol-name change drops the whole pair: quotes, data, info, buttons and the
                // symbol selector.
                if (field == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (mOptionMSymbolData != null) {
                        unRequestTradePrice(mOptionMSymbolData.mFirstSymbolID);
                        unRequestTradePrice(mOptionMSymbolData.mSecondSymbolID);
                    }

                    clearSymbolData();
                    mInfoHandler.refresh();

                    mParentView.updateTabState(false, mView.getTabType(), TradeMode.MULTI);
                    mView.setMarketEnabled(false);

                    mSymbolSelectHandler.clearSymbol();
                } else if (field == TradeFieldId.FIELD_ID_QTY) {
                    // With a pair, the quantity UI is kept and updated. Without one, it is reset.
                    if (mOptionMSymbolData != null) {
                        mQtyHandler.updateQtyUI();
                    } else {
                        mQtyHandler.resetQty();
                    }
                } else if (field == TradeFieldId.FIELD_ID_PRICE) {
                    // A price change stops loading and allows price updates. With a pair the price
                    // is reset, otherwise only the limits are refreshed.
                    mView.setPriceLoading(false);
                    setUpdatePrice(true);
                    if (mOptionMSymbolData != null) {
                        mPriceHandler.resetPrice();
                    } else {
                        mPriceHandler.updatePriceLimit();
                    }
                } else if (field == TradeFieldId.FIELD_ID_INFO) {
                    mInfoHandler.refresh();
                } else if (field == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                    // A button-group change disables the market button.
                    mView.setMarketEnabled(false);
                }
            }
        }
    }


    @Override
    public void onDismiss() {
        // Dismissing the confirm view closes it the same way onQuery does, but without refreshing.
        this.closeConfirmView();
    }

    private void closeConfirmView() {
        // Hidden first, then detached when exactly one full-screen receiver exists, then reset for
        // reuse.
        setConfirmViewVisible(false);
        LinkedList<Object> listener = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (listener.size() == 1) {
            ((ViewAttachListener) listener.get(0)).onDetach2(mConfirmView);
        }
        mConfirmView.reset();
    }


    @Override
    public void onCertFlowNotify(ICertProvider provider, CertFlowContext context) {
        // after getting the new key, resend the new order.
        if (context.status == CertFlowContext.FlowStatus.SUCCESS) {
            sendOrder();
        }
    }

    private void fillPrice(PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry order) {
        // Only null, None and LIMIT types parse the typed price into the order. For example,
        // "12.5" becomes 12.5.
        if (priceType == null || priceType == PriceType.None || priceType == PriceType.LIMIT) {
            order.price = Double.parseDouble(mView.getCurrentPrice());
        }
    }

    @Override
    public void onQueryResult(Object caller, Object source) {
        // Query results are handled for the first leg's ID, and only while a pair with that ID
        // exists.
        if (mOptionMSymbolData != null && !DjHelper.isNullOrEmpty(mOptionMSymbolData.mFirstSymbolID)) {
            handleQueryResult((QueryResult) source, mOptionMSymbolData.mFirstSymbolID);
        }
    }

    @Override
    public void refresh() {
    }

    private SymbolSelection buildSymbolPair(SymbolInfo symbol1, SymbolInfo symbol2) {
        // Pair-level and per-leg descriptive fields come from the pending selection. The IDs come
        // from the resolved infos, and the exchange is parsed from the first ID.
        SymbolSelection symbolPair = new SymbolSelection();

        symbolPair.mListID = mTmpOptionMSymbolData.mListID;
        symbolPair.mCtrId = mTmpOptionMSymbolData.mCtrId;
        symbolPair.mCtrName = mTmpOptionMSymbolData.mCtrName;
        symbolPair.mStrategy = mTmpOptionMSymbolData.mStrategy;
        symbolPair.mFirstSymbolID = symbol1.getSymbolId();
        symbolPair.mSecondSymbolID = symbol2.getSymbolId();
        symbolPair.mExchID = SymbolId.parseExchange(symbolPair.mFirstSymbolID, false).getValue();
        symbolPair.mFirstExercise = mTmpOptionMSymbolData.mFirstExercise;
        symbolPair.mSecondExercise = mTmpOptionMSymbolData.mSecondExercise;

        symbolPair.mFirstCPType = mTmpOptionMSymbolData.mFirstCPType;
        symbolPair.mSecondCPType = mTmpOptionMSymbolData.mSecondCPType;
        symbolPair.mFirstMonth = mTmpOptionMSymbolData.mFirstMonth;
        symbolPair.mSecondMonth = mTmpOptionMSymbolData.mSecondMonth;
        symbolPair.mVal1 = mTmpOptionMSymbolData.mVal1;
        symbolPair.mVal2 = mTmpOptionMSymbolData.mVal2;
        symbolPair.mFirstBS = mTmpOptionMSymbolData.mFirstBS;
        symbolPair.mSecondBS = mTmpOptionMSymbolData.mSecondBS;
        symbolPair.mIsShowStrategy = mTmpOptionMSymbolData.mIsShowStrategy;
        // NID and quote IDs come from each info's detail when it exists, otherwise from the
        // pending selection. A resolved leg can therefore carry its detail's IDs into the next
        // changeSymbolData pass.
        symbolPair.mNID1 = symbol1.getDetail() != null ? symbol1.getDetail().getExchange() : mTmpOptionMSymbolData.mNID1;
        symbolPair.mNID2 = symbol2.getDetail() != null ? symbol2.getDetail().getExchange() : mTmpOptionMSymbolData.mNID2;
        symbolPair.mQuoteID1 = symbol1.getDetail() != null ? symbol1.getDetail().getQuoteID() : mTmpOptionMSymbolData
                .mQuoteID1;
        symbolPair.mQuoteID2 = symbol2.getDetail() != null ? symbol2.getDetail().getQuoteID() : mTmpOptionMSymbolData
                .mQuoteID2;

        return symbolPair;
    }

    @Override
    public void onSymbolInfoReady(String symbolId,
                                  SymbolInfoCallback caller,
                                  TradeSymbolInfo info) {
        // Replies that arrive while the view is hidden are dropped. The dirty flags stay set, so
        // onVisible asks again.
        if (!isVisible()) {
            return;
        }

        // This reply answers the first leg's pending lookup. It is paired with the second-leg
        // placeholder and fed back into changeSymbolData.
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolId)) {
            mSymbolQuoteID = "";
            mRequestSymbolInfo1 = info;
            SymbolSelection optionSymbol = buildSymbolPair(info, mRequestSymbolInfo2);
            changeSymbolData(optionSymbol);
            return;
        } else if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.equals(symbolId)) {
            // This reply answers the second leg's pending lookup. The ID is emptied before
            // re-entering so the same reply is not handled twice.
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo2 = info;
            // When only the second leg needed a lookup, the first leg is prepared from its raw ID;
            // a first-leg info of an earlier pair is not taken.
            SymbolInfo firstInfo = mRequestSymbolInfo1 != null
                    && mRequestSymbolInfo1.getSymbolId().equals(mTmpOptionMSymbolData.mFirstSymbolID) ? mRequestSymbolInfo1
                    : buildSymbolInfo(mTmpOptionMSymbolData.mFirstSymbolID);
            changeSymbolData(buildSymbolPair(firstInfo, info));
            return;
        }

        // The normal path: store the reply under the leg whose ID matches. When both legs share
        // one ID, both fields are set from one reply.
        if (mOptionMSymbolData != null) {
            logger.debug("{}, onSymbolInfoReady, symbolInfo={}", TAG, info.toString());

            if (mOptionMSymbolData.mFirstSymbolID.equals(symbolId)) {
                mSymbolInfo1 = info;
                isSymbolInfo1DataDirty = false;
            }

            if (mOptionMSymbolData.mSecondSymbolID.equals(symbolId)) {
                mSymbolInfo2 = info;
                isSymbolInfo2DataDirty = false;
            }
            // Applies the pair only once both legs are known. Before that, it only re-checks the
            // button state.
            if (mSymbolInfo1 != null && mSymbolInfo2 != null) { //更新兩筆商品資料
                applySymbolInfo(mOptionMSymbolData, mSymbolInfo1, mSymbolInfo2);
                // Whether the strategy is shown depends on its type and, for some types, on a
                // strike check over each leg's call/put type and exercise.
                mOptionMSymbolData.mIsShowStrategy = isStrategyShown(mOptionMSymbolData.mStrategy,
                        new Pair2<String, String>(mOptionMSymbolData.mFirstCPType, mOptionMSymbolData.mFirstExercise),
                        new Pair2<String, String>(mOptionMSymbolData.mSecondCPType, mOptionMSymbolData.mSecondExercise)
                );

                mSymbolSelectHandler.setSymbolData(mOptionMSymbolData);
                mSymbolSelectHandler.refreshView();
                mView.setSymbolData(mOptionMSymbolData.mFirstSymbolID);

                mQtyHandler.setSymbolData(mOptionMSymbolData.mFirstSymbolID);

                mPriceHandler.setSymbolData(mOptionMSymbolData.mFirstSymbolID);
                mQtyHandler.setResetToDefault(false);

                // A quantity carried over from a holding is applied once and then cleared.
                if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
                    mView.setCurrentQty(mView.getHoldingToOrderQty());
                    mView.setHoldingToOrderQty("");
                }


                mPriceHandler.setResetToDefault(false);
                this.mView.setMarketEnabled(true);
                // The quantity limit uses the detail of the reply that completed the pair, which
                // may belong to either leg.
                updateQtyLimit(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, info.getDetail());
                setQtyEnabled(false);
                // Lot-size validation runs once per pair. mIsLotSizeUpdate stays true until
                // clearSymbolData.
                if (checkOrderQty(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo1, mTradeIDResult)) {
                    mIsLotSizeUpdate = true;
                }
                // Quotes and trade IDs are requested only from here, once both leg infos have been
                // checked by checkOrder.
                refreshTradePrice(true);
                refreshTSInfo(true);
            }
            checkBuySellButtonState();
        }
    }

    private boolean applySymbolInfo(SymbolSelection symbol, TradeSymbolInfo symbolInfo1, TradeSymbolInfo symbolInfo2) {
        // Overwrites the pair's descriptive fields from the resolved infos. The contract comes
        // from leg 1, and each leg's exercise, year, month, option type, short period and end date
        // come from its own info.
        if (symbol != null && symbolInfo1 != null && symbolInfo2 != null) {
            symbol.mCtrId = symbolInfo1.getOrgId();
            symbol.mCtrName = symbolInfo1.getOrgName();

            symbol.mFirstExercise = symbolInfo1.getExercise();
            symbol.mSecondExercise = symbolInfo2.getExercise();

            symbol.mFirstYear = symbolInfo1.getYear();
            symbol.mSecondYear = symbolInfo2.getYear();

            symbol.mFirstMonth = symbolInfo1.getMonth();
            symbol.mSecondMonth = symbolInfo2.getMonth();

            symbol.mFirstCPType = symbolInfo1.getOptType().toUpperCase();
            symbol.mSecondCPType = symbolInfo2.getOptType().toUpperCase();

            symbol.mFirstShortPeriod = symbolInfo1.getShortPeriod();
            symbol.mSecondShortPeriod = symbolInfo2.getShortPeriod();

            symbol.mEndDate1 = symbolInfo1.getEndDate();
            symbol.mEndDate2 = symbolInfo2.getEndDate();

            MultiOptionSelector multiOptionSelector = new MultiOptionSelector();

            // The strategy is recomputed from the updated fields, so it can differ from the one
            // the user selected.
            symbol.mStrategy = multiOptionSelector.getStrategyFromInfo(symbol);

            return true;
        }

        return false;
    }

    private boolean isStrategyShown(Strategy strategy, Pair2<String, String> leftInfo, Pair2<String, String> rightInfo) {
        // Any strategy other than StrategyNone is shown. Strategy21 and Strategy31 also need a
        // valid strike pair, and null pairs or a null strategy give false.
        boolean isShowStrategy = false;
        if (leftInfo != null && rightInfo != null) {
            if (strategy != null && strategy != Strategy.StrategyNone) {
                isShowStrategy = true;
            }

            if (strategy != null && (strategy == Strategy.Strategy21 || strategy == Strategy.Strategy31)) {
                isShowStrategy = isStrikeValid(leftInfo, rightInfo);
            }

            logger.debug("{}, isShowStrategy, isShow={}", TAG, isShowStrategy);
        }
        return isShowStrategy;
    }

    private boolean isStrikeValid(Pair2<String, String> leftInfo, Pair2<String, String> rightInfo) {
        // Needs one call leg and one put leg in either order, compared without regard to case. Two
        // calls or two puts give false.
        boolean isValid = false;
        Pair2<String, String> leftSymbolInfo = null; // always call
        Pair2<String, String> rightSymbolInfo = null; // always put

        // check side
        if (leftInfo.first.compareToIgnoreCase(OptionType.Call.getName()) == 0 && rightInfo.first.compareToIgnoreCase(OptionType.Put.getName()) == 0) {
            leftSymbolInfo = leftInfo;
            rightSymbolInfo = rightInfo;
        } else if (leftInfo.first.compareToIgnoreCase(OptionType.Put.getName()) == 0 && rightInfo.first.compareToIgnoreCase(OptionType.Call.getName()) == 0) {
            leftSymbolInfo = rightInfo;
            rightSymbolInfo = leftInfo;
        }

        if (leftSymbolInfo != null && rightSymbolInfo != null) {
            // Exercise strings are parsed as doubles. For example, call 100 with put 95 is valid,
            // while call 100 with put 105 is not.
            double callStrike = Double.parseDouble(leftSymbolInfo.second);
            double putStrike = Double.parseDouble(rightSymbolInfo.second);

            // strike of put must not exceed strike of call
            isValid = !(putStrike > callStrike);
        }
        return isValid;
    }

    @Override
    public void onEvent(Object source, Object tag) {
        // Events that arrive while hidden are dropped. Quotes are queried again when the view is
        // shown.
        if (!isVisible()) {
            return;
        }

        // A price-entry event carries a symbol ID as its tag. Only the legs of the current pair
        // are refreshed.
        if (mTradePriceEntry == source) {
            if (tag instanceof String) {
                String symbolId = (String) tag;
                if (mOptionMSymbolData != null && (symbolId.equals(mOptionMSymbolData.mFirstSymbolID) || symbolId.equals
                        (mOptionMSymbolData.mSecondSymbolID))) {
                    if (symbolId.equals(mOptionMSymbolData.mFirstSymbolID)) {
                        mTradePriceItem1 = mTradePriceEntry.getTradePriceItem(symbolId);
                        logger.debug("{}, TEST12345, onDataUpdate, mTradePriceItem1={}", TAG, mTradePriceItem1);
                    }

                    if (symbolId.equals(mOptionMSymbolData.mSecondSymbolID)) {
                        mTradePriceItem2 = mTradePriceEntry.getTradePriceItem(symbolId);
                        logger.debug("{}, TEST12345, onDataUpdate, mTradePriceItem2={}", TAG, mTradePriceItem2);
                    }

                    // The view and buttons update only when both legs have quotes.
                    if (mTradePriceItem1 != null && mTradePriceItem2 != null) {
                        logger.debug("{}, onDataUpdate, mTradePriceItem1={}, mTradePriceItem2={}", TAG, mTradePriceItem1,
                                mTradePriceItem2);
                        updateTradePriceItemView();
                        checkBuySellButtonState();
                    }
                }
            }
        } else if (mTradeQtyLimitEntry == source) {
            // A quantity-limit event applies only to the F_OPTION product code, and only once the
            // first leg's info is known.
            QtyItem item = (QtyItem) tag;
            if (com.garnebex.djcoretrade.data.order.ProductType.fromCode(item.tt) == com.garnebex.djcoretrade.data.order.ProductType.F_OPTION && mSymbolInfo1 != null)
                updateQtyLimit(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mSymbolInfo1.getDetail());
        }
    }

    @Override
    public void onEventWithData(Object source, String errCode, String errorMsg) {
        if (!isVisible()) {
            return;
        }

        // Price-entry errors are only logged. The other error sources are ignored.
        if (mTradePriceEntry == source) {
            logger.error("onDataError errCode = {}, errorMsg = {}", errCode, errorMsg);
        }
    }

    @Override
    public void onStrResult(TradeService source, StrResult result, Object caller) {

        if (!isVisible()) {
            return;
        }

        // Only the reply to the newest cost request is applied. Earlier tokens were dropped by
        // clearCostQuery, requestCost or onTsIdChanged.
        if (caller == mQueryCostEntry) {
            if (result == null) {
                return;
            }

            // An error is logged and leaves the margin unchanged. Success shows the returned
            // margin string.
            if (result.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getMessage() + "(" + result
                        .error.getCode() + ")");
            } else {
                mInfoHandler.setBailMoneyValue(result.strResult);
            }
            // In both cases the info section is disabled and the cost is marked clean until the
            // next refreshCost(true).
            mInfoHandler.setInfoEnabled(false);
            isCostDirty = false;
        }
    }

    @Override
    public void onSymbolFilter(SymbolSelection optionSymbol) {
        // Entry point for a newly filtered pair. Quantity editing is re-enabled, the legs are
        // reordered for the strategy, and the next quote may write the price.
        logger.debug("{}, onOptionMSelected, disp={}, strategy={}, symbolID1={}, symbol1.BS={}, symbolID2={}, mSymbol2.BS={}", TAG, optionSymbol.mCtrName, optionSymbol.mStrategy, optionSymbol.mFirstSymbolID, optionSymbol.mFirstBS, optionSymbol.mSecondSymbolID, optionSymbol.mSecondBS);

        setQtyEnabled(true);

        optionSymbol = convertSymbolWithStrategy(optionSymbol);
        this.setUpdatePrice(true);

        changeSymbolData(optionSymbol);
    }

    @Override
    public void onLotSizeResult(final TradeService source, PairLotSizeResult result) {
        // Replies from a service other than the current one are ignored, for example after
        // onTsIdChanged has set it to null.
        TradeService svc = source;


        if (svc == mCurrentTsInfoSvc) {
            if (mOptionMSymbolData != null && mOptionMSymbolData.mFirstSymbolID != null && mOptionMSymbolData.mSecondSymbolID != null && result != null) {
                String symbolID1 = mOptionMSymbolData.mFirstSymbolID;
                String symbolID2 = mOptionMSymbolData.mSecondSymbolID;

                // The reply must name this pair's two IDs in the same order. It is stored and
                // clears the dirty flag even when it carries an error.
                if (symbolID1.equals(result.symbolID1) && symbolID2.equals(result.symbolID2)) {
                    mTradeIDResult = result;
                    isTSInfoDirty = false;

                    if (checkOrderQty(mIsLotSizeUpdate, mQtyHandler, this.mSymbolInfo1, result)) {
                        mIsLotSizeUpdate = true;
                    }
                    if (result.error != null) {
                        logger.error("{}, error={}({})", TAG, result.error.getMessage(), result.error.getCode());
                    }
                }
            }
        }
    }

    /**
     * Margin info, overseas results, generic errors, symbol-info errors and both certificate
     * callbacks are all accepted without any action.
     */
    @Override
    public void onInfoResult(TradeService source, MarginInfoResult result) {

    }

    @Override
    public void onOverseaResult(TradeService source, OverseaItemMapResult result) {

    }

    @Override
    public void onError(Object source, NamedItem status) {

    }

    @Override
    public void onSymbolInfoError(String value1, String value2, String value3) {

    }

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult result) {

    }

    @Override
    public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {

    }


    /**
     * 設定下單的口數是否允許修改
     *
     * @param flag true表示可以改變，false表示無法改變
     */
    public void setQtyEnabled(boolean flag) {
        // Forwards to the quantity handler. onSymbolFilter enables editing and onSymbolInfoReady
        // disables it.
        mQtyHandler.setQtyEnabled(flag);
    }

    /**
     * 依據不同組合來變換正確的slot位置
     *
     * @param symbol 商品資料
     * @return 調整順序後的商品資料
     */
    private SymbolSelection convertSymbolWithStrategy(SymbolSelection symbol) {
        boolean isConvert = false;
        // Picks the swap test for each strategy. For example, under Strategy00 a first exercise of
        // 100 and a second of 105 swap the legs, so the 105 contract becomes the first leg.
        // Strategies not listed keep the order.
        switch (symbol.mStrategy) {
            case Strategy00: {
                isConvert = isSecondExerciseHigher(symbol);
            }
            break;
            case Strategy01: {
                isConvert = isSecondExerciseLower(symbol);
            }
            break;
            case Strategy02:
                isConvert = isSecondCall(symbol);
                break;

            case Strategy10: {
                isConvert = isFirstStrikeHigher(symbol);
            }
            break;
            case Strategy11: {
                isConvert = isFirstStrikeLower(symbol);
            }
            break;
            case Strategy12:
                isConvert = isSecondCall(symbol);
                break;

            case Strategy20:
                isConvert = isSecondCall(symbol);
                break;
            case Strategy21:
                isConvert = isSecondCall(symbol);
                break;

            case Strategy30:
                isConvert = isSecondCall(symbol);
                break;
            case Strategy31:
                isConvert = isSecondCall(symbol);
                break;

            case Strategy32: {
                isConvert = isValue2BelowValue1(symbol);
            }
            break;
            case Strategy33: {
                isConvert = isValue2BelowValue1(symbol);
            }
            break;
            case Strategy40: {
                isConvert = isValue2BelowValue1(symbol);
            }
            break;
            case Strategy41: {
                isConvert = isValue2BelowValue1(symbol);
            }
            break;

            default:
                break;
        }

        logger.debug("{}, convertSymbolWithStrategy, isConvert={}", TAG, isConvert);
        if (isConvert) {
            // The swapped pair copies only the fields below. Other fields, such as mVal1/mVal2,
            // NID, quote IDs and mIsShowStrategy, keep SymbolSelection's defaults.
            SymbolSelection newSymbolPair = new SymbolSelection();
            newSymbolPair.mCtrId = symbol.mCtrId;
            newSymbolPair.mListID = symbol.mListID;
            newSymbolPair.mCtrName = symbol.mCtrName;
            newSymbolPair.mStrategy = symbol.mStrategy;

            newSymbolPair.mExchID = symbol.mExchID;

            newSymbolPair.mFirstSymbolID = symbol.mSecondSymbolID;
            newSymbolPair.mFirstMonth = symbol.mSecondMonth;
            newSymbolPair.mFirstExercise = symbol.mSecondExercise;
            newSymbolPair.mFirstCPType = symbol.mSecondCPType;
            newSymbolPair.mFirstBS = symbol.mSecondBS;
            newSymbolPair.mFirstShortPeriod = symbol.mSecondShortPeriod;


            newSymbolPair.mSecondSymbolID = symbol.mFirstSymbolID;
            newSymbolPair.mSecondMonth = symbol.mFirstMonth;
            newSymbolPair.mSecondExercise = symbol.mFirstExercise;
            newSymbolPair.mSecondCPType = symbol.mFirstCPType;
            newSymbolPair.mSecondBS = symbol.mFirstBS;
            newSymbolPair.mSecondShortPeriod = symbol.mFirstShortPeriod;


            return newSymbolPair;
        }

        return symbol;
    }

    /**
     * 第二個商品的行權價格是否比較高
     *
     * @param symbol 商品資料
     * @return boolean true表示為正確的第二筆，false表示否
     */
    private boolean isSecondExerciseHigher(SymbolSelection symbol) {
        // True when the second leg's exercise parses above the first.
        return Double.parseDouble(symbol.mSecondExercise) > Double.parseDouble(symbol.mFirstExercise);
    }

    /**
     * 第二個商品的行權價格是否比較低
     *
     * @param symbol 商品資料
     * @return boolean true表示為正確的第二筆，false表示否
     */
    private boolean isSecondExerciseLower(SymbolSelection symbol) {
        // True when the second leg's exercise parses below the first.
        return Double.parseDouble(symbol.mSecondExercise) < Double.parseDouble(symbol.mFirstExercise);
    }

    /**
     * 第二個商品的買賣權方式是否為買權
     *
     * @param symbol 商品資料
     * @return boolean true表示為正確的第二筆，false表示否
     */
    private boolean isSecondCall(SymbolSelection symbol) {
        // Compares with case-sensitive equals, unlike the case-insensitive check in isStrikeValid.
        if (symbol.mSecondCPType.equals(OptionType.Call.getName())) {
            return true;
        }
        return false;
    }

    /**
     * 第二個商品的行權價格是否比較多
     *
     * @param symbol 商品資料
     * @return boolean true表示為正確的第二筆，false表示否
     */
    private boolean isFirstStrikeHigher(SymbolSelection symbol) {
        // The same test as isSecondExerciseHigher: true when the second exercise is above the
        // first.
        return Double.parseDouble(symbol.mSecondExercise) > Double.parseDouble(symbol.mFirstExercise);

    }

    /**
     * 第二個商品的行權價格是否比較少
     *
     * @param symbol 商品資料
     * @return boolean true表示為正確的第二筆，false表示否
     */
    private boolean isFirstStrikeLower(SymbolSelection symbol) {
        // The same test as isSecondExerciseLower: true when the second exercise is below the
        // first.
        return Double.parseDouble(symbol.mSecondExercise) < Double.parseDouble(symbol.mFirstExercise);
    }

    /**
     * 第二個商品的數值是否小於第一個商品
     *
     * @param symbol 商品資料
     * @return boolean true表示為正確的第二筆，false表示否
     */
    private boolean isValue2BelowValue1(SymbolSelection symbol) {
        // Compares the selection's numeric values directly. For example, mVal1 5 with mVal2 3
        // returns true.
        return symbol.mVal2 < symbol.mVal1;
    }


    private void ensureTradePriceEntry() {
        // The shared TradePriceQuery instance is fetched and this controller registered as its
        // callback only once, until releaseTradePriceEntry sets the field back to null.
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    private void releaseTradePriceEntry() {
        // Removes the current pair's symbols and this callback, then nulls the field so the next
        // query registers again. The pair's IDs must still be set when this runs.
        if (mTradePriceEntry != null) {

            if (mOptionMSymbolData != null) {
                if (!DjHelper.isNullOrEmpty(mOptionMSymbolData.mFirstSymbolID)) {
                    mTradePriceEntry.removeSymbols(mOptionMSymbolData.mFirstSymbolID);
                }
                if (!DjHelper.isNullOrEmpty(mOptionMSymbolData.mSecondSymbolID)) {
                    mTradePriceEntry.removeSymbols(mOptionMSymbolData.mSecondSymbolID);
                }
            }

            mTradePriceEntry.removeCallback(this);

            mTradePriceEntry = null;
        }
    }

    @Override
    protected void onReconnected() {
        // After a reconnect every quote is treated as lost. The subscription is rebuilt, symbol
        // info is re-checked, and prices are queried with permission to overwrite the price field.
        releaseTradePriceEntry();
        mTradePriceItem1 = null;
        mTradePriceItem2 = null;
        isTradePriceData1Dirty = true;
        isTradePriceData2Dirty = true;

        this.refreshSymbolInfo(false);
        this.setUpdatePrice(true);
        this.refreshTradePrice(true);
    }


    @Override
    protected void onTsIdChanged(String newTSID) {
        // Dropping the service, token and order handler makes late replies for the old TSID be
        // ignored. Cost and TS info are then requested again when the view is visible.
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;
        isTSInfoDirty = true;
        isCostDirty = true;

        refreshCost(false);
        refreshTSInfo(false);

        // The quantity limit is applied again for the first leg under the new TSID once its info
        // is known.
        if (mSymbolInfo1 != null)
            updateQtyLimit(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mSymbolInfo1.getDetail());
    }

    @Override
    public void setTDate(String symbolID, TradeOrder tDateRec) {
        // A trade-date record is accepted only for the first leg's ID, compared
        // case-insensitively.
        if (mOptionMSymbolData != null && !DjHelper.isNullOrEmpty(mOptionMSymbolData.mFirstSymbolID) && mOptionMSymbolData
                .mFirstSymbolID.compareToIgnoreCase(symbolID) == 0) {
            logger.debug("notifyTDateRefDataReady, symbolID={}, tDateRecord={}", symbolID, tDateRec);
            mTDate = tDateRec;
        }
    }
}
