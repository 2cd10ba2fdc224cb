/*
 * Drives the futures order-entry panel. It reacts to view events for symbol, account, price type,
 * quantity, order type and limit-price clicks, and loads symbol info, trade prices, the trade ID
 * and an estimated cost for the chosen contract. It then turns buy and sell clicks into validated
 * order entries, which are either sent at once or shown in a confirm view first. Data moves from
 * changeSymbolData through reloadSymbolInfo into onSymbolInfoReady, which triggers
 * refreshTradePrice, while account and quantity changes trigger refreshTradeId and refreshCost.
 * Dirty flags and isVisible() decide whether each refresh actually sends a request, so work
 * skipped while hidden is redone in handleVisible. Asynchronous results arrive through
 * onSymbolInfoReady, onEvent, onStrResult and onLotSizeResult, and each returns early while the
 * panel is hidden.
 */
package com.garnebex.djmodetrade.order.multi.future.controller2;

import android.content.Context;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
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
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.ResultListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderPriceValidator;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.multi.AccountSubPresenter;
import com.garnebex.djmodetrade.order.multi.PriceSubPresenter2;
import com.garnebex.djmodetrade.order.multi.SymbolTitlePresenter2;
import com.garnebex.djmodetrade.order.multi.TradeInfoController2;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to the futures view, the parent view and the confirm view, and receives symbol-info,
 * event and trade-service callbacks. Most state it reads and writes, such as mSymbolData,
 * mCurrentAccount, mTradePriceItem, mOrderType, mCondType and the price, cost and trade-id dirty
 * flags, is declared in the superclass chain, so changing those fields affects shared behaviour.
 */
public class FutureOrderController extends AbsTradeOrderSubPresenter implements EventReceiver, SymbolInfoCallback, TradeService.TradeCallback,
        ResultCallback, TradeRefreshListener, ResultListener, TradeOrderConfirmView.ConfirmViewActionListener,
        TradeOrderFutureView.CondTypeChangeListener, TradeOrderFutureView.LimitPriceClickListener,
        TradeOrderFutureView.OrderTypeChangeListener, AbsTradeOrderView2.AccountChangeListener,
        AbsTradeOrderView2.FunctionClickListener, AbsTradeOrderView2.PriceChangeListener,
        AbsTradeOrderView2.QtyChangeListener, AbsTradeOrderView2.SymbolSelectClickListener {
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected String TAG = getClass().getSimpleName();


    /**
     * Starts true so the first requestSymbolInfo call really sends a request. It is cleared only
     * in onSymbolInfoReady, once info for the current symbol has been applied, and
     * reloadSymbolInfo with isForce sets it again.
     */
    protected boolean isSymbolInfoDataDirty = true;
    protected SymbolTitlePresenter2 mSymbolSelectHandler;
    protected NewOrderHandler mNewOrderHandler;
    protected TradeSymbolInfo mSymbolInfo;

    /**
     * Holds an exchange or market name taken from the selected symbol's stock detail while that
     * value is being looked up as symbol info. Empty means no lookup is pending, and
     * onSymbolInfoReady compares incoming symbol ids against it to tell a resolution apart from an
     * ordinary info update.
     */
    protected String mSymbolQuoteID = "";

    protected boolean mIsSearchVisible = false;
    /**
     * List id of the current symbol query. It is copied into the SymbolQuery that createSymbolData
     * builds after a quote id resolves, so the resolved symbol keeps the list it came from.
     */
    protected String mListID;

    /**
     * Takes the default time-in-force for futures from the current account before any listener
     * exists. The account listener is attached here rather than in onInit. Registering with
     * mTradeQtyLimitEntry routes quantity-limit updates to onEvent, and unregister removes that
     * callback again.
     */
    public FutureOrderController(Context context, TradeOrderFutureView2 subView, AbsTradeOrderMultiSubView2 parentView, AbsTradeOrderController2 parentController) {
        super(context, subView, parentView, parentController);
        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, ProductType.Future);
        mView.setOnAccountChangeListener(this);
        mTradeQtyLimitEntry.addCallback(this);
    }

    @Override
    protected void onInit() {
        // Attaches this controller as the view's listener for symbol selection, tab changes,
        // quantity, price and limit-price clicks. The account listener was already set in the
        // constructor.
        mView.setOnSelectSymbolClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnQtyChangeListener(this);
        mView.setOnPriceChangeListener(this);
        mView.setOnLimitPriceClickListener(this);
    }

    @Override
    protected void onReset() {
        // Builds fresh title, quantity, price and info sub-presenters, all bound to the futures
        // product type, and refreshes each once. The new quantity and price presenters then become
        // the view's select-click listeners, so every reset replaces the earlier instances.
        mSymbolSelectHandler = new SymbolTitlePresenter2(mContext, mView, false, ProductType.Future);
        mSymbolSelectHandler.refresh();

        mQtyHandler = new AccountSubPresenter(mContext, mView, ProductType.Future);
        // The presenter takes the trade-data ProductType code F_FUTURE, which is a different enum
        // from the djcore ProductType.Future used in the constructors.
        mQtyHandler.setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE);
        mQtyHandler.refreshQtyLimit();

        mPriceHandler = new PriceSubPresenter2(mContext, mView, ProductType.Future);
        mPriceHandler.refreshPrice();

        mInfoHandler = new TradeInfoController2(mContext, mView, ProductType.Future);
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
     * Switches the panel to a new symbol. When the symbol's stock detail names an exchange or a
     * market, that name is first requested as symbol info and the method returns;
     * onSymbolInfoReady calls back here with the resolved symbol once the ids match. Otherwise the
     * old symbol's view state is cleared, the new data is stored, every sub-presenter is rebound,
     * the old price subscription is dropped, and symbol info, trade id and account state are
     * reloaded. Passing the instance already held does nothing.
     */
    protected void changeSymbolData(SymbolQuery symbolData) {
        if (mSymbolData == symbolData) {
            return;
        }

        // Stored before the possible early return so that createSymbolData can reuse the list id
        // once the quote id resolves.
        mListID = symbolData.listID;

        // reset quote id
        mSymbolQuoteID = "";
        // Exchange takes priority over market name: exchange "X" with market "M" gives quote id
        // "X", an empty exchange gives "M", and with both empty the method falls through to the
        // normal switch below.
        if(symbolData.symbolBaseInfo.getStockDetail() != null){
            if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getStockDetail().getExchange())) {
                mSymbolQuoteID = symbolData.symbolBaseInfo.getStockDetail().getExchange();
            }else if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getStockDetail().getMarketName())) {
                mSymbolQuoteID = symbolData.symbolBaseInfo.getStockDetail().getMarketName();
            }

            if(!DjHelper.isNullOrEmpty(mSymbolQuoteID)){
                reloadSymbolInfo(mSymbolQuoteID, true);

                return;
            }
        }

        // Captured before resetSymbolView and super.setSymbolData replace mSymbolData, so the
        // previous symbol's price subscription can still be removed further down.
        SymbolQuery oldSymbolData = mSymbolData;

        logger.debug("{}, changeSymbolData, priceType={}, mPrice={}, isPriceNum={}, mIsDisconnect={}",
                TAG, mPriceType, mView.getCurrentPrice(), TradeUtil.isNumeric(mView.getCurrentPrice()), mIsDisconnect);
        mPriceHandler.updatePriceLimit();
        // After a disconnect the price limit is refreshed a second time only when the price field
        // holds a number. The flag is then cleared so later switches skip this branch.
        if (mIsDisconnect) {
            if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                mPriceHandler.updatePriceLimit();
            }

            mIsDisconnect = false;
        }

        // resetSymbolView clears mSymbolData through clearSymbolData, which is why the old value
        // was saved beforehand.
        resetSymbolView();

        super.setSymbolData(symbolData);

        // Reads mSymbolData, which super.setSymbolData has just set to the new symbol.
        updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getStockDetail());
        logger.debug("QTY issue, changeSymbolData, symbolData.symbolBaseInfo.getSymbolID()={}", symbolData.symbolBaseInfo.getSymbolId());
        mParentView.setSymbolData(symbolData);
        mView.setSymbols(symbolData.symbolBaseInfo.getSymbolId(), "");

        mSymbolSelectHandler.setSymbolData(symbolData);

        mPriceHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());
        mQtyHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());
        mQtyHandler.setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE);
        mSymbolSelectHandler.refreshView();

        // Quantity entry and the market control start disabled for a new symbol. onAccountSelected
        // and updateOrderTypeView re-evaluate them later.
        mQtyHandler.setQtyEnabled(false);

        mPriceHandler.setResetToDefault(false);

        mView.setMarketEnabled(false);

        mInfoHandler.updateInfoGroupLayout();


        // Only when trade-date referencing is enabled and an account is selected is prepareOrder
        // called for this account's TSID and symbol.
        if(AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            prepareOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Future, com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, symbolData.symbolBaseInfo.getSymbolId());
        }

        // Marks the price as stale and a price selection as pending, so the next
        // updateTradePriceItemView writes a fresh quote into the price field.
        isTradePriceDataDirty = true;
        mIsPriceSelectNeedUpdate = true;
        logger.debug("{}, changeSymbolData, mIsPriceNeedUpdate={}", TAG, mIsPriceUpdate);
        setResetToDefault(false);

        if (oldSymbolData != null) {
            unRequestTradePrice(oldSymbolData.symbolBaseInfo.getSymbolId());
        }

        mParentController.resetFieldsForAction(EventType.CHANGE_PRODUCT);

        String symbolID = "";

        // A quantity carried over from a holding is copied into the quantity field once and then
        // cleared, so it applies only to this symbol switch.
        if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
            mView.setCurrentQty(mView.getHoldingToOrderQty());
            mView.setHoldingToOrderQty("");
        }

        if(mSymbolData != null && mSymbolData.symbolBaseInfo != null){
            symbolID = mSymbolData.symbolBaseInfo.getSymbolId();
        }
        // An empty id makes requestSymbolInfo skip the request; isForce marks the symbol info
        // dirty first.
        reloadSymbolInfo(symbolID, true);
        refreshTradeId(true);
        refreshAccountState();
    }

    /**
     * Passes true to the parent's updateView only when an account and a symbol are selected and
     * both the price and quantity texts are non-empty. No numeric check is made here, because
     * quantity and price are validated by OrderPriceValidator when the order is sent.
     */
    protected void updateBuySellButtonState() {
        logger.debug("{}, checkBuySellButtonState, mCurrentAccount={}, mSymbolInfo={}, mPrice={}, qty={}",
                TAG, mCurrentAccount, mSymbolInfo, mView.getCurrentPrice(), mView.getCurrentQty());
        if (mCurrentAccount != null && mSymbolData != null &&
                !DjHelper.isNullOrEmpty(mView.getCurrentPrice()) && !DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
            mParentView.updateView(true, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
        } else {
            mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
        }

    }

    @Override
    public void onSymbolSelected(Object view) {
        openSymbolSearch();
    }

    public void openSymbolSearch() {
        showSymbolSearch();
    }

    /**
     * Looks up the receivers registered under "TRADE_FO_OPEN_SEARCH" and opens the search only
     * when exactly one is registered; with none or several, nothing happens. This controller is
     * passed as the callback arguments, and the current list id is passed so the search can start
     * from it.
     */
    private void showSymbolSearch() {

        String listID = mSymbolData != null ? mSymbolData.listID : "";
        LinkedList<Object> list = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
        if (list.size() == 1) {

            TradeDataCallback searchOpener = (TradeDataCallback) list.get(0);

            searchOpener.notifyResult(this, ProductType.Future, this, this, listID, null, null);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            handleVisible();
        } else {
            handleInvisible();
        }
    }


    /**
     * Restores the account selection first. A current account is reselected in the view. If there
     * is none and the view's account does not match the future account type, the parent's future
     * account is used, or the no-account state is shown. Otherwise the view's account is adopted.
     * Condition, quantity limits and price loading are then reapplied for the selected symbol.
     */
    private void handleVisible() {
        if (getCurrentAccount() != null) {
            mView.setSelectAccount(getCurrentAccount());
        } else {
            boolean b = containsAccountSymbol(com.garnebex.djcore.data.account.AccountType.Future, mView.getTradeAccount());
            if (!b) {
                TradeAccount us = mParentController.getAccountByType(com.garnebex.djcore.data.account.AccountType.Future);
                if (us != null) {
                    mView.setSelectAccount(us);
                } else {
                    mView.showNoAccount();
                }
            } else {
                // Passing false adopts the view's account without calling notifyAccountChanged.
                onAccountCheckedChanged(false);
            }
        }

        // Passes the account to mTradeQtyLimitEntry, which reports quantity limits back through
        // onEvent.
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);

        logger.debug("{}, onVisible, orderType={}, mCond={}", TAG, mOrderType, mCondType);
        mParentView.updateCondition(mCondType);
        mParentView.showQuote(mOrderType);


        // With trade settings enabled, the condition is reset to the account's default for
        // futures; otherwise the stored mCondType is applied again without a reset.
        if (TradeUtil.isTradeSettingEnabled()) {
            TimeInForce condType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, ProductType.Future);
            mParentView.updateConditionWithReset(condType, true);
        } else {
            mParentView.updateConditionWithReset(mCondType, false);
        }

        updateBuySellButtonState();
        mQtyHandler.clearCache();

        QtyRuleCenter.setTradeType(ProductType.Future);

        if (mSymbolData != null) {
            if(AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                prepareOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Future, com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getSymbolId());
            }

            // The current lot size, as text, is handed to initTrade together with the quantity
            // limit looked up for futures and this symbol's stock detail.
            String qty = String.valueOf(mQtyHandler.getLotSize());

            StockDetail stockDetail = mSymbolInfo != null ? mSymbolInfo.getStockDetail() : null;
            QtyItem qtyItem = mTradeQtyLimitEntry.getQtyLimit(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, stockDetail);
            mQtyHandler.initTrade(ProductType.Future, mSymbolData.symbolBaseInfo.getSymbolId(), com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, stockDetail, qtyItem, qty);

            // Replays the last known settle, state and status to the parent, or a cleared status
            // when no price item is cached, so the status display matches the state after the
            // panel becomes visible again.
            if (mTradePriceItem != null) {
                forwardStatusUpdate(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            } else {
                forwardStatusUpdate(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            }

            logger.debug("{}, onVisible, mPrice={}, isValidPrice={}",
                    TAG, mView.getCurrentPrice(), mView.isValidPrice(mView.getCurrentPrice()));
            // Without trade settings, an invalid price is reset and reloaded as a limit price,
            // while a valid price is kept and only a non-forced refresh is made, which re-requests
            // because handleInvisible left the price dirty. With trade settings, lot size is
            // refreshed and the price is force-reloaded using settings-based formatting.
            if (!TradeUtil.isTradeSettingEnabled()) {
                if (!mView.isValidPrice(mView.getCurrentPrice())) {
                    mPriceHandler.resetPrice();
                    onLimitPriceClick();
                } else {
                    refreshTradePrice(false);
                }

                mIsPriceSelectNeedUpdate = true;
                updateTradePriceItemView();
            } else {
                isTradePriceUpdateWithSetting = true;
                refreshLotSize();
                isTradePriceDataDirty = true;
                setUpdatePrice(true);
                refreshTradePrice(true);
            }
            refreshTradeId(false);
            refreshCost(false);
        }
    }

    @Override
    public boolean isOrderAllowed() {
        if (isConfirmViewVisible()) {
            closeConfirmView();
            return true;
        }
        return false;
    }

    /**
     * Stops price traffic while hidden. The symbol is unsubscribed, the price entry is released,
     * and the price is marked dirty so handleVisible fetches it again; the parent also receives a
     * cleared status.
     */
    private void handleInvisible() {
        logger.debug("{}, onInVisible, mSymbolData={}", TAG, mSymbolData);
        if (mSymbolData != null) {
            unRequestTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
            releaseTradePriceEntry();
            isTradePriceDataDirty = true;
            forwardStatusUpdate(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
        }
    }

    /**
     * Does nothing when the view's account is the same instance as the current one. When isChecked
     * is true the change is announced through notifyAccountChanged first. The account is then
     * pushed to the quantity-limit entry, the parent view and the superclass. If a symbol is
     * selected, the trade date is prepared and the trade id is force-refreshed for the new
     * account.
     */
    @Override
    public void onAccountCheckedChanged(boolean isChecked) {
        TradeAccount account = mView.getTradeAccount();
        if (account == mCurrentAccount) {
            return;
        }

        if (isChecked) {
            notifyAccountChanged(account, false);
        }
        mCurrentAccount = account;

        mTradeQtyLimitEntry.setAccount(account);

        mParentView.setSelectAccount(mCurrentAccount);
        setCurrentAccount(mCurrentAccount);
        refreshAccountState();

        if (mSymbolData != null) {
            if(AppConfig.mEnableTDateRef && account != null) {
                prepareOrder(account, account.getTSID(), ProductType.Future, com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getSymbolId());
            }
            refreshTradeId(true);
        }

        updateBuySellButtonState();
    }

    @Override
    protected void onAccountSelected() {
        mView.enableView();

        if (mSymbolSelectHandler != null) {
            mSymbolSelectHandler.refreshView();
        }
        if (mQtyHandler != null) {
            mQtyHandler.setQtyEnabled(false);
        }
        mView.setMarketEnabled(false);

        updateBuySellButtonState();
    }

    @Override
    protected void onAccountEmpty() {
        mView.disableView();
    }

    @Override
    public void onPriceTypeChanged(PriceType changeType) {
        logger.debug("{}, onPriceChanged, mPrice={}, changeType={}, mPriceType={}", TAG, mView.getCurrentPrice(), changeType, mPriceType);

        if (changeType != null) {
            if (mPriceType != changeType) {
                mParentView.updateCondition(mCondType);
            }

            // The parent's reset flag must be read before resetCond clears it on the next line.
            // For example, None with the flag set resets the condition to ROD.
            if (changeType == PriceType.None && mParentView.isResetCond()) {
                mParentView.updateConditionWithReset(TimeInForce.ROD, true);
            }

            mParentView.resetCond();

            if (changeType != PriceType.None) {
                if (changeType == PriceType.LIMIT) {
                    mPriceType = changeType;
                    mIsPriceUpdate = true;
                } else {
                    if (mPriceType != changeType) {
                        mPriceType = changeType;
                        mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                    }
                }
            } else {
                mPriceType = changeType;
            }
        } else {
            mPriceType = changeType;
            mIsPriceUpdate = false;
        }
        updateBuySellButtonState();
    }

    @Override
    public void onQtyChanged() {
        if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            resetInfoHandler();
        } else {
            refreshCost(true);
        }
        updateBuySellButtonState();
    }

    @Override
    public void onResult(SymbolQuery symbolData) {
        setResetToDefault(true);
        setUpdatePrice(true);
        changeSymbolData(symbolData);
    } // onResult(SymbolQuery symbolData)

    /**
     * Forwards only to the quantity handler; the price handler's reset flag is set separately
     * through mPriceHandler.
     */
    public void setResetToDefault(boolean isReset) {
        mQtyHandler.setResetToDefault(isReset);
    } // setResetToDefault(boolean isReset)

    @Override
    public void onOrderTypeChanged(AccountType orderType) {
        if (mOrderType != orderType) {
            logger.debug("{}, onOrderTypeChanged, orderType={}", TAG, orderType);
            mOrderType = orderType;
            if (isVisible()) {
                updateOrderTypeView(mOrderType);
                if (orderType == AccountType.F_AUTO || orderType == AccountType.F_OPENINT || orderType == AccountType.F_DAYTRADE) {
                    refreshCost(true);
                }
            }
        }
    }

    protected void updateOrderTypeView(AccountType orderType) {
        if (isVisible()) {
            mIsPriceSelectNeedUpdate = true;
            // Quantity entry is enabled only while the field is empty: "" enables it, while "2"
            // disables it.
            if (mView.getCurrentQty().length() == 0) {
                mQtyHandler.setQtyEnabled(true);
            }
            else {
                mQtyHandler.setQtyEnabled(false);
            }
            updateTradePriceItemView();
            mInfoHandler.setOrderType(orderType);
            mInfoHandler.updateInfoGroupLayout();
        }
    }

    @Override
    public void onSymbolSelected(TimeInForce cond) {
        logger.debug("{}, onCondTypeChanged, mCond={}", TAG, cond);
        if (mCondType != cond) {
            mCondType = cond;
        }
    }

    @Override
    public void onTabTypeSelected(OrderSide orderSide) {
        updateBuySellButtonState();
    }

    @Override
    public void onLimitPriceClick() {
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        isTradePriceUpdateWithSetting = false;
        mPriceType = PriceType.LIMIT;
        setUpdatePrice(true);
        refreshTradePrice(true);
    }

    /**
     * isForce marks the info dirty. A non-forced call still sends a request if an earlier one
     * never completed. While hidden, only the flag changes.
     */
    protected void reloadSymbolInfo(String symbolID, boolean isForce) {
        if (isForce) {
            isSymbolInfoDataDirty = true;
        }
        if (isVisible()) {
            requestSymbolInfo(symbolID);
        }
    }

    private void requestSymbolInfo(String id) {
        // Skips the request when the info is not dirty or the id is empty. The SymbolInfoWrapper
        // instance is obtained lazily, and results return through onSymbolInfoReady or
        // onSymbolInfoError.
        if (isSymbolInfoDataDirty && !DjHelper.isNullOrEmpty(id)) {
            if (mSymbolInfoWrapper == null) {
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            }
            logger.debug("{}, requestSymbolInfo, symbolID={}", TAG, id);
            mSymbolInfoWrapper.requestSymbolInfo(id, this);
        }
    }

    /**
     * Removes the symbol from the price subscription. The cached price item is dropped only when
     * it belongs to that symbol. Nothing happens before a price entry exists.
     */
    public void unRequestTradePrice(String symbolID) {
        if (mTradePriceEntry != null) {
            logger.debug("{}, unRequestTradePrice, symbolID={}", TAG, symbolID);
            mTradePriceEntry.removeSymbols(symbolID);
            if (mTradePriceItem != null) {
                if (mTradePriceItem.getSymbolId().equals(symbolID)) {
                    mTradePriceItem = null;
                }
            }
        }
    }

    /**
     * A forced call marks the price dirty and a selection as pending. A non-forced call requests
     * only if the price is already dirty, and neither kind requests while the panel is hidden.
     */
    protected void refreshTradePrice(boolean isForce) {
        if (isForce) {
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        if (isVisible()) {
            requestTradePrice();
        }
    }

    private void requestTradePrice() {
        // A symbol that fails checkCondition clears the price instead of requesting it. Otherwise
        // a query needs dirty data, a passing symbol rule and a passing price limit, and it waits
        // until the entry reports the symbol's settle data ready. Until then, onEvent's Boolean
        // readiness signal retries through refreshTradePrice(false).
        if (mSymbolData != null && !checkCondition(mSymbolData.symbolBaseInfo)) {
            clearTradePrice();
            return;
        }
        if (isTradePriceDataDirty && checkSymbolRule(mSymbolData) && checkPriceLimit(mSymbolInfo)) {
            ensureTradePriceEntry();
            if (mTradePriceEntry.isSymbolIDSettleReady(mSymbolData.symbolBaseInfo.getSymbolId())) {

                logger.debug("{}, reqeustTradePrice, mPriceType={}", TAG, mPriceType);
                // The loading indicator is shown only for limit, None or unset price types, which
                // are the types whose field is filled from the quote.
                if (mPriceType == null || mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) {
                    mView.setPriceLoading(true);
                }
                mTradePriceEntry.querySymbols(mSymbolData.symbolBaseInfo.getSymbolId());
                mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
                logger.debug("{}, reqeustTradePrice, symbolID={}, mTradePriceItem={}", TAG, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem);
                updateTradePriceItemView();
            }
        }
    }

    /**
     * Empties the price field only when price updates are allowed. It then turns off every pending
     * price flag, so nothing refills the field until the next forced refresh.
     */
    protected void clearTradePrice() {
        if (isUpdatePrice()) {
            mPriceHandler.setCurrentPriceValue("");
            mPriceHandler.setResetToDefault(false);
        }
        isTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;
        mView.setPriceLoading(false);
    }

    protected void refreshTradeId(boolean isForce) {
        if (isForce) {
            isTSInfoDirty = true;
        }
        if (isVisible()) {
            requestTradeId();
        }
    }

    /**
     * Resolves the trade-info service for the account's TSID and keeps it in mCurrentTsInfoSvc,
     * which onLotSizeResult compares against the result's source. Each request gets a new token
     * object. The result arrives in onLotSizeResult, which clears isTSInfoDirty.
     */
    private void requestTradeId() {
        if (isVisible()) {
            if (isTSInfoDirty && checkSymbolRule(mSymbolData)) {
                if (mCurrentAccount != null) {
                    mCurrentTsInfoSvc = getTsInfoService(mCurrentAccount.getTSID());
                    if (mCurrentTsInfoSvc != null) {
                        Object token = new Object();
                        mCurrentTsInfoSvc.requestWithType(mSymbolData.symbolBaseInfo.getSymbolId(), null, mSymbolData.symbolBaseInfo.getExchangeID(), this, token);
                    } else {
                        logger.error("requestTradeID, mCurrentTsInfoSvc is null");
                    }
                }
            }
        }
    }

    /**
     * F_OFFSET orders never query cost. The pending cost token is cleared before restarting, so a
     * late result for an earlier query no longer matches in onStrResult.
     */
    protected void refreshCost(boolean isForce) {
        if (mOrderType == AccountType.F_OFFSET) {
            return;
        }
        if (isForce) {
            isCostDirty = true;
        }
        if (isVisible()) {
            clearCostEntry();
            restartCostQuery(isForce);
        }
    }

    /**
     * Debounces cost queries. Each call cancels the pending task and, if a query is possible,
     * schedules a new CostTask 300 ms later, so typing "1", "12" and "120" in quick succession
     * leaves one query for "120".
     */
    private void restartCostQuery(boolean delay) {
        cancelCostTask();
        if (canQueryCost()) {
            mCostTsk = new CostTask();

            mHandler.postDelayed(mCostTsk, 300L);
        }
    }

    private void cancelCostTask() {
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            mView.setInfoProgressVisible(false);
        }
    }

    /**
     * Requires dirty cost, an account, a symbol and a non-zero quantity under a non-offset order
     * type. For example, "0" returns false, and "5" with F_AUTO returns true.
     */
    protected boolean canQueryCost() {


        if (isCostDirty && mCurrentAccount != null && mSymbolData != null) {

            String tmpQty = mView.getCurrentQty();
            if (tmpQty != null && tmpQty.length() > 0) {
                int qty = Integer.parseInt(tmpQty);
                if (mOrderType != AccountType.F_OFFSET && qty != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dropping the token makes any in-flight cost result fail the token comparison in onStrResult.
     */
    protected void clearCostEntry() {
        if (mQueryCostEntry != null) {
            mQueryCostEntry = null;
            mView.setInfoProgressVisible(false);
        }
    }

    protected void resetInfoHandler() {
        if (isVisible()) {
            mInfoHandler.showEmptyBailMoney();
        }
    }

    @Override
    protected boolean requestCost() {
        boolean ret = false;
        if (isCostDirty && mCurrentAccount != null && checkSymbolRule(mSymbolData)) {
            String tmpQty = mView.getCurrentQty();
            if (tmpQty != null && tmpQty.length() > 0) {
                int qty = Integer.parseInt(tmpQty);
                if (qty != 0) {
                    logger.debug("{}, requestCost, tsID={}", TAG, mCurrentAccount.getTSID());
                    logger.debug("{}, requestCost, mCurrentTsInfoSvc={}", TAG, DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()));
                    mQueryCostEntry = new Object();
                    DataProvider provider = DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID());
                    if (provider != null) {
                        String tDate = mTDate != null ? mTDate.getOrderNo() : "";
                        if (!isControllerReady()) {
                            tDate = "0";
                        }
                        mCurrentTsInfoSvc = (TradeService) provider.getService(SubSvcType.InfoQuery);
                        mCurrentTsInfoSvc.sendQueryByTrade(mSymbolData.symbolBaseInfo.getSymbolId(), mOrderType, qty, tDate, this, mQueryCostEntry);
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Does nothing until the cached price item is ready. Up and down limits and the parent's
     * status are updated on every pass, but the price field is written only when a selection or
     * price update is pending. A trading state of -1 resets the price instead. Afterwards the
     * pending flags, the loading indicator and the dirty flag are all cleared.
     */
    protected void updateTradePriceItemView() {
        if (isVisible()) {
            logger.debug("{}, updateTradePriceItemView, mTradePriceItem={}", TAG, mTradePriceItem);
            if (mTradePriceItem != null) {
                if (!mTradePriceItem.mIsReady) {
                    return;
                }
                logger.debug("{}, updateTradePriceItemView, mView.getCurrentPrice().length()={}", TAG, mView.getCurrentPrice().length());
                logger.debug("{}, updateTradePriceItemView, mIsPriceSelectNeedUpdate={}, mIsPriceUpdate={}",
                        TAG, mIsPriceSelectNeedUpdate, mIsPriceUpdate);
                updateUpDownLimit();

                forwardStatusUpdate(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
                if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                    if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                        mPriceHandler.resetPrice();
                    }
                    else if (onResult5(mTradePriceItem)) {

                        String price = formatPrice(mView.getTabType(), mTradePriceItem, isTradePriceUpdateWithSetting);

                        // After a limit-button click, the account's default limit-price field from
                        // the quote replaces the formatted price when that field id exists and its
                        // value is not blank. The click is then reset, so only one price update
                        // uses it.
                        if (mView.isLimitBtnClicked()) {
                            int fieldId = TradeDefaults.getDefaultPtPriceFieldId(mCurrentAccount, PriceType.LIMIT);
                            if(fieldId != -1){
                                String tmpPrice = mTradePriceItem.getFieldValue(fieldId);
                                logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", fieldId, tmpPrice, price);
                                if(!QuoteFormatUtil.isBlankValue(tmpPrice)){
                                    price = tmpPrice;
                                }
                            }
                            mView.resetLimitClicked();
                        }
                        logger.debug("{}, updateTradePriceItemView, mIsPriceDataDirty={}, mTradePriceItem={}, priceString={}", TAG, mIsPriceSelectNeedUpdate, mTradePriceItem, price);
                        // Empty or blank prices are never written, and a non-empty price is
                        // applied only while isUpdatePrice() allows it; onPositionList turns that
                        // off.
                        if(price != null && price.length() > 0 && ! QuoteFormatUtil.isBlankValue(price) ) {
                            logger.debug("{}, updateTradePriceItemView, trace, mPriceHandler, priceString={}", TAG, price);
                            if (isUpdatePrice()) {
                                mPriceHandler.setCurrentPriceValue(price);
                                mPriceHandler.setResetToDefault(false);
                            }
                        } // if(price != null && price.length() > 0 && ! QuoteFormatUtil.isBlankValue(price) )
                    }
                    mIsPriceUpdate = false;
                    mIsPriceSelectNeedUpdate = false;
                }
                mView.setPriceLoading(false);
                isTradePriceDataDirty = false;
            }
        }
    }


    /**
     * Copies the quote's up and down limits into the price handler, which passes them on to price
     * validation in sendOrderWithConfirm. This runs only when onResult5 accepts the item.
     */
    private void updateUpDownLimit() {
        if (onResult5(mTradePriceItem)) {
            String uplimitString = mTradePriceItem.mUpLimit;
            String downlimitString = mTradePriceItem.mDownLimit;

            logger.debug("updateUpDownLimit, uplimitString={}, downlimitString={}", uplimitString, downlimitString);

            mPriceHandler.setUplimitPrice(uplimitString);
            mPriceHandler.setDownlimitPrice(downlimitString);
        }
    }

    @Override
    public void onClearOrder() {
        if (mSymbolData != null)
            unRequestTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
        clearSymbolData();
        setUpdatePrice(true);
        mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
        mView.setMarketEnabled(false);
        mView.setPriceLoading(false);

        mParentController.resetFieldsForAction(EventType.ON_CLEAR);

        if (TradeUtil.isTradeSettingEnabled()) {
            TimeInForce condType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, ProductType.Future);
            mParentView.updateCondition(condType);
            mParentView.updateConditionWithReset(condType, true);
        } else {
            mParentView.updateCondition(mCondType);
            mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
        }
    }

    /**
     * Does nothing without a symbol. Otherwise the per-symbol state is cleared and the title,
     * quantity, info and condition views are reset to their empty state.
     */
    protected void resetSymbolView() {
        if (mSymbolData != null) {
            clearSymbolData();
            mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
            mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
            mView.setMarketEnabled(false);
            mSymbolSelectHandler.clearSymbol();
            mQtyHandler.resetQty();
            mInfoHandler.refresh();
        }
    }

    /**
     * Clears every per-symbol field, including the trade id result, trade date, pending order and
     * lot-size flag, so none of them carries over to the next symbol. The price entry is released
     * and the cost task is cancelled before mSymbolData is nulled.
     */
    protected void clearSymbolData() {
        if (mSymbolData != null) {
            mView.showNoAccount();
            if (AppConfig.mEnableTDateRef) {
                onAccountLoaded(mCurrentAccount);
            }
            releaseTradePriceEntry();
            cancelCostTask();
            forwardStatusUpdate(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            mTradePriceItem = null;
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
            mListID = "";
            mIsSendOrderNew = false;
        }
    }

    /**
     * Returns null when the panel is hidden, when no account, symbol or trade date is set, or when
     * the quantity is empty. The quantity is parsed as an int and the price as a double. Trade
     * date and session are filled only when the controller is ready; otherwise the session is "".
     */
    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide buySell) {
        if (!isVisible() || mCurrentAccount == null || mSymbolData == null ||
                mView.getCurrentQty().equals("") || mTDate == null) {
            return null;
        }

        // without a price type the order needs an entered price
        if (mPriceType == PriceType.None && mView.getCurrentPrice().equals("")) {
            return null;
        }

        com.garnebex.djcoretrade.data.order2.OrderEntry entry = new com.garnebex.djcoretrade.data.order2.OrderEntry();
        entry.aid = mCurrentAccount.getAID();
        fillOrderRequest(mSymbolData, buySell, entry);
        entry.pt = mPriceType;
        fillOrderPrice(mPriceType, entry);
        entry.ot = mOrderType;
        entry.cond = mCondType;
        entry.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
        entry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        if (isControllerReady()) {
            entry.tdate = mTDate.getOrderDate();
            entry.session = mTDate.getOrderNo();
        } else {
            entry.session = "";
        }
        return entry;
    }

    /**
     * Prepares a trade date first when none exists. With trade-date referencing disabled, the
     * symbol's trade id is passed instead of the symbol id. If the controller is ready and mTDate
     * is still null afterwards, an error is shown and nothing is sent. A failing trade-id check
     * asks the user, and only a yes answer continues.
     */
    private void checkTradeIdAndSend(final OrderSide buySell) {

        if(mTDate == null && mCurrentAccount != null) {

            String symbolID = mSymbolData != null && mSymbolData.symbolBaseInfo != null ? mSymbolData.symbolBaseInfo.getSymbolId() : "";

            if(!AppConfig.mEnableTDateRef){
                symbolID = mSymbolInfo != null ? mSymbolInfo.getTradeID() : "";
            }

            prepareOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Future, com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, symbolID);
        }

        if (isControllerReady() && mTDate == null) {

            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate), true);

            return;
        }

        if (!checkTradeId(mTradeIDResult, mSymbolInfo, null)) {

            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(),true)
                    .setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id),
                            17)
                    .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult dr, Object tmg) {
                            if (dr == MessageBox.DialogResult.IDYES) {

                                sendOrderWithConfirm(buySell);
                            }

                        }
                    });
        }
        else{

            sendOrderWithConfirm(buySell);
        }

    }

    /**
     * Validates quantity against lot size and the min and max texts, then validates price against
     * the up and down limits. A valid price builds and sends or confirms the order.
     * INVALID_CONTINUE asks the user first and, on yes, builds the order again. INVALID shows the
     * message. Any quantity result other than valid shows the quantity message.
     */
    private void sendOrderWithConfirm(final OrderSide buySell){
        QtyCheckResult qtyResult = OrderPriceValidator.createStockOrder(mContext, mCurrentAccount, ProductType.Future, mSymbolInfo,
                                                    String.valueOf(mQtyHandler.getLotSize()), com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, mView.getCurrentQty(),
                                                    mQtyHandler.getMinQtyText(), mQtyHandler.getMaxQtyText());
        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}", TAG, qtyResult.result, qtyResult.msg);
        if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {

            logger.debug("{}, handleBuySellClicked, mSymbolInfo={}, mPriceType={}, mTDate={}", TAG, mSymbolInfo, mPriceType, mTDate);
            // Example: controller not ready gives true; ready with a PreOrder trade date gives
            // true; ready with any other order type gives false.
            boolean isPreOrder = !isControllerReady() || (isControllerReady() && mTDate != null && mTDate.getOrderType() == com.garnebex.djcoretrade.tradeapi.OrderType.PreOrder);
            QtyCheckResult priceResult = OrderPriceValidator.validateStockPrice(mContext, mSymbolInfo, ProductType.Future,
                    com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, mPriceType, isPreOrder, mView.getCurrentPrice(),
                    mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());
            logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}",
                    TAG, priceResult.result, priceResult.msg);
            if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {

                // A null entry from buildOrderEntry stops here without any message.
                mOrderObj = buildOrderEntry(buySell);
                if (mOrderObj != null) {
                    if (mIsConfirmViewEnable) {
                        showConfirmView(buySell);
                    } else {
                        placeOrder(mOrderObj);
                    }
                }
            }
            else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(),false)
                                                    .setType(MessageBox.MessageType.MB_YESNO)
                                                    .setMessage(priceResult.msg, 17)
                                                    .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                                                    .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                                                    .buildAndShow()
                                                    .setResultCallback(new MessageBox.ResultCallback() {
                                                        @Override
                                                        public void onResult(MessageBox.DialogResult dr, Object tmg) {
                                                            if (dr == MessageBox.DialogResult.IDYES) {

                                                                mOrderObj = buildOrderEntry(buySell);
                                                                if (mOrderObj != null) {
                                                                    if (mIsConfirmViewEnable) {
                                                                        showConfirmView(buySell);
                                                                    } else {
                                                                        placeOrder(mOrderObj);
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    });
            }
            else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
                MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceResult.msg, false);
            }
        }
        else {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyResult.msg, false);
        }

    }

    @Override
    public void onBuyOrder() {
        checkTradeIdAndSend(OrderSide.B);
    }

    @Override
    public void onSellOrder() {
        checkTradeIdAndSend(OrderSide.S);
    }

    /**
     * The confirm view is created once, reused afterwards, and shared with the parent controller.
     * Its display entry carries the account number rather than the AID and the quantity as text,
     * with a price only for None and LIMIT. The view is attached only when exactly one
     * "TRADE_OPEN_FULLSCREEN" receiver exists.
     */
    private void showConfirmView(OrderSide buySell) {

        setConfirmViewVisible(true);

        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(mContext);
            mConfirmView.setOnConfirmViewActionListener(this);
        }
        mParentController.mConfirmView = mConfirmView;

        if (mCurrentAccount != null && mSymbolData != null) {
            OrderEntry entry = new OrderEntry();
            entry.bs = buySell;
            entry.aid = mCurrentAccount.getAccount();
            entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
            entry.tradeId1 = getTradeId(mTradeIDResult, mSymbolInfo);
            entry.dispSymbolPair = Pair2.of(mSymbolData.symbolBaseInfo.getSymbolName(), "");
            entry.tradeType = ProductType.Future;
            entry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
            entry.ot = mOrderType;
            entry.cond = mCondType;
            entry.pt = mPriceType;
            entry.qty = mView.getCurrentQty();
            // The session is empty when there is no trade date.
            entry.session = mTDate != null ? mTDate.getOrderNo() : "";
            if (mPriceType == PriceType.None) {
                entry.price = mView.getCurrentPrice();
            } else if (mPriceType == PriceType.LIMIT) {
                entry.price = mView.getCurrentPrice();
            }
            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(ProductType.Future);
            mConfirmView.setOrderConfirmData(entry);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.SINGLE);
            if (isControllerReady()) {
                mConfirmView.setTDate(mTDate);
            } else {
                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(isControllerReady());
            mConfirmView.populate();

            LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
            if (list.size() == 1) {

                ViewAttachListener viewAttach = (ViewAttachListener) list.get(0);

                viewAttach.onAttach2(mConfirmView);
            }
        }
    }

    /**
     * Sends only while visible with an account selected, and recomputes the trade id on the entry
     * first. A new NewOrderHandler is created for each send. The confirm view receives results
     * only when confirmation is enabled. After a successful send, the parent resets its fields and
     * the confirm view, if any, receives the order token.
     */
    private boolean placeOrder(com.garnebex.djcoretrade.data.order2.OrderEntry entry) {
        boolean isSendOrder = false;
        if (isVisible() && mCurrentAccount != null) {

            mIsTradeIDUpdate = false;
            updateTradeId(entry, mTradeIDResult, mSymbolInfo, null);
            mNewOrderHandler = new NewOrderHandler(entry, mCurrentAccount, isControllerReady(), this);
            if (mIsConfirmViewEnable && mConfirmView != null) {
                mNewOrderHandler.setResultListener(mConfirmView);
            }
            isSendOrder = mNewOrderHandler.placeOrder();
        }

        if (isSendOrder) {
            mParentController.resetFieldsForAction(EventType.SEND_ORDER);
            // The order token is passed to the confirm view only when one has been created.
            if (mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }
        return isSendOrder;
    }

    @Override
    public void onCancelOrder() {
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }

    @Override
    public void onQuery() {
        closeConfirmView();
        resetOrderState();
    }

    @Override
    public void onSendOrder(OrderSide buySell) {
        if (mOrderObj == null) {
            return;
        }

        notifyAccountChanged(mCurrentAccount, true);

        onCertReady();
    }

    @Override
    protected void onCertReady(){
        mIsSendOrderNew = placeOrder(mOrderObj);
        if(mIsSendOrderNew){
            mConfirmView.showSending();
        }
        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }

    @Override
    protected void onTradeInfoList(List<TradeFieldId> listID) {
        if (listID != null && listID.size() > 0) {
            for (TradeFieldId fieldId : listID) {
                if (fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (mSymbolData != null) unRequestTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
                    clearSymbolData();
                    mInfoHandler.refresh();
                    mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
                    mView.setMarketEnabled(false);
                    mSymbolSelectHandler.clearSymbol();

                } else if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    SymbolQuery symbolInfo = mSymbolData;
                    if (symbolInfo != null) {
                        mQtyHandler.updateQtyUI();
                    } else {
                        mQtyHandler.resetQty();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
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
    protected void onBuyList(List<TradeFieldId> listID) {
        if (listID != null && listID.size() > 0) {
            for (TradeFieldId fieldId : listID) {
                if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    SymbolQuery symbolInfo = mSymbolData;
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    SymbolQuery symbolInfo = mSymbolData;
                }
            }
        }
    }

    @Override
    protected void onPositionList(List<TradeFieldId> listID) {
        if (listID != null && listID.size() > 0) {
            for (TradeFieldId fieldId : listID) {
                if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    setUpdatePrice(false);
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        closeConfirmView();
    }

    /**
     * Detaches through the single "TRADE_OPEN_FULLSCREEN" receiver when exactly one exists, then
     * resets the confirm view's contents.
     */
    private void closeConfirmView() {

        setConfirmViewVisible(false);

        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (list.size() == 1) {

            ViewAttachListener viewAttach = (ViewAttachListener) list.get(0);

            viewAttach.onDetach2(mConfirmView);
        }


        mConfirmView.reset();
    }

    /**
     * Parses the price field only for null, None or LIMIT types; for example "12.5" becomes 12.5.
     * Other types leave the entry's price unset.
     */
    private void fillOrderPrice(PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry entry) {
        if (priceType == null || priceType == PriceType.None || priceType == PriceType.LIMIT) {
            entry.price = Double.parseDouble(mView.getCurrentPrice());
        }
    }

    /**
     * Both side fields receive the same side, and the trade id is filled from the latest trade id
     * result and symbol info.
     */
    private void fillOrderRequest(SymbolQuery data, OrderSide buySell, com.garnebex.djcoretrade.data.order2.OrderEntry entry) {
        entry.symbol = mSymbolData.symbolBaseInfo.getSymbolId();
        entry.bs = buySell;
        entry.bs1 = buySell;
        updateTradeId(entry, mTradeIDResult, mSymbolInfo, null);
    }

    //***********************************************************
    // 	callback
    //***********************************************************
    @Override
    public void onSymbolInfoReady(String symbolID, SymbolInfoCallback source, TradeSymbolInfo stockInfo) {

        if(!isVisible()) {
            return;
        }

        logger.debug("onSymbolInfoReady, mSymbolQuoteID={}, symbolId={}", mSymbolQuoteID, symbolID);
        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolID)){
            // the quote id was resolved, switch to the resolved symbol
            mSymbolQuoteID = "";
            changeSymbolData(createSymbolData(stockInfo));
        }else {

            if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
                mView.setCurrentQty(mView.getHoldingToOrderQty());
                mView.setHoldingToOrderQty("");
            }

            // Only info for the symbol still selected is applied, so a late response for an
            // earlier symbol changes nothing.
            if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {
                mSymbolInfo = stockInfo;
                mPriceHandler.setSuperSymbolInfo(stockInfo);

                mSymbolData.symbolBaseInfo = stockInfo;
                mParentView.setSymbolData(mSymbolData);
                mSymbolSelectHandler.setSymbolData(mSymbolData);
                mSymbolSelectHandler.refreshView();

                logger.debug("{}, onSymbolInfoReady, id={}, GType={}, orgName={}, month={}, QuoteID={}",
                        TAG, mSymbolData.symbolBaseInfo.getSymbolId(), stockInfo.getGType(), stockInfo.getOrgName(), stockInfo.getMonth(),
                        mSymbolInfo.getStockDetail().getMarketName());
                mQtyHandler.setSymbolInfo(stockInfo.getStockDetail());
                updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, stockInfo.getStockDetail());
                if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, stockInfo, mTradeIDResult)) {
                    mIsLotSizeUpdate = true;
                }
                isSymbolInfoDataDirty = false;
                refreshTradePrice(true);
                updateBuySellButtonState();
            }
        }
    }

    @Override
    public void onSymbolInfoError(String symbolID, String errCode, String errorMsg) {

        if(!isVisible()) {
            return;
        }

        logger.error("{}, onDataError errCode = {}, errorMsg = {}", TAG, errCode, errorMsg);
    }

    /**
     * Wraps resolved symbol info in a new query that keeps the current list id.
     */
    protected SymbolQuery createSymbolData(SymbolInfo symbolInfo) {
        SymbolQuery symbolQuery = new SymbolQuery();
        symbolQuery.listID = mListID;
        symbolQuery.symbolBaseInfo = symbolInfo;
        return symbolQuery;
    }

    //***********************************************************
    // 	event
    //***********************************************************

    @Override
    public void onEvent(Object source, Object data) {

        if(!isVisible()) {
            return;
        }

        if (mTradePriceEntry == source) {
            if (data != null) {
                if (data instanceof Boolean) {
                    boolean isReady = (Boolean) data;
                    logger.debug("TRACE_PRICE_SETTLE, onDataUpdate, isSymbolSettleReady={}", source, isReady);
                    if (isReady) {
                        refreshTradePrice(false);
                    }
                } else if (data instanceof String) {
                    String symbolID = (String) data;
                    if (mTradePriceEntry.isSymbolIDSettleReady(symbolID) && symbolID.equals(mSymbolData.symbolBaseInfo.getSymbolId())) {
                        mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolID);
                        logger.debug("{}, onDataUpdate, mTradePriceItem={}", TAG, mTradePriceItem);
                        updateTradePriceItemView();
                        updateBuySellButtonState();
                    }
                }
            }
        } else if (mTradeQtyLimitEntry == source) {
            QtyItem qtyItem = (QtyItem) data;
            com.garnebex.djcoretrade.data.order.ProductType tradeType = com.garnebex.djcoretrade.data.order.ProductType.fromCode(qtyItem.tt);
            if (tradeType == com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE && mSymbolInfo != null) {
                updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, mSymbolInfo.getStockDetail());
            }
        }

    }

    @Override
    public void onEventWithData(Object source, String errCode, String errorMsg) {

        if(!isVisible()) {
            return;
        }

        if (mTradePriceEntry == source) {
            logger.error("{}, onDataError errCode = {}, errorMsg = {}", TAG, errCode, errorMsg);
        }
    }

    //***********************************************************
    // 	transaction callback
    //***********************************************************

    @Override
    public void onStrResult(TradeService source, StrResult result, Object token) {

        if(!isVisible()) {
            return;
        }

        if (token == mQueryCostEntry) {
            if(result == null){
                return;
            }
            if (result.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getName() + "(" + result.error.getCode() + ")");
            } else {
                logger.debug("onCalcResult, cost={}", result.strResult);
                mInfoHandler.setBailMoneyValue(result.strResult);
            }

            mInfoHandler.setInfoEnabled(false);

            isCostDirty = false;
        }
    }

    //transaction callback
    @Override
    public void onOverseaResult(TradeService source, OverseaItemMapResult result) {

    }

    @Override
    public void onInfoResult(TradeService source, MarginInfoResult result) {

    }

    //***********************************************************
    // 	response
    //***********************************************************

    @Override
    public void onLotSizeResult(TradeService source, PairLotSizeResult result) {

        if(!isVisible()) {
            return;
        }

        if (source == mCurrentTsInfoSvc && mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            if (result != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(result.symbolID1)) {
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
    public void updateTDate(String symbolID, TradeOrder tradeOrder) {
        super.updateTDate(symbolID, tradeOrder);
        if(mSymbolData != null) {
            refreshCost(true);
        }

    }

    //***********************************************************
    // 	others
    //***********************************************************
    private void ensureTradePriceEntry() {
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    /**
     * Unsubscribes the current symbol and the callback before dropping the reference, so
     * ensureTradePriceEntry registers again when next needed.
     */
    private void releaseTradePriceEntry() {
        if (mTradePriceEntry != null) {
            if (mSymbolData != null) {
                mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            }
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onReconnect() {
        releaseTradePriceEntry();
        mTradePriceItem = null;
        isTradePriceDataDirty = true;
        reloadSymbolInfo(mSymbolData != null && mSymbolData.symbolBaseInfo != null ? mSymbolData.symbolBaseInfo.getSymbolId() : "", false);
        setUpdatePrice(true);
        refreshTradePrice(true);
    }

    @Override
    protected void onConnectionStatus(String status) {
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;
        isTSInfoDirty = true;
        isCostDirty = true;


        if(AppConfig.mEnableTDateRef && mCurrentAccount != null && mSymbolData != null) {
            prepareOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Future,
                    com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getSymbolId());
        }

        refreshCost(false);
        refreshTradeId(false);

        if(mSymbolInfo != null) {
            updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, mSymbolInfo.getStockDetail());
        }
    }

    @Override
    public void onError(Object source, NamedItem error) {

    }
}
