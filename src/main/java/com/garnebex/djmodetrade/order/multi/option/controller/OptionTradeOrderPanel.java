/*
 * Drives an option order entry panel: it reacts to view events (symbol choice, account, price
 * type, quantity, order type, buy/sell tab) and keeps the symbol, account and price state held in
 * the base presenter in step with several asynchronous services. A symbol change first resolves
 * symbol info, then asks for the trade price, the trade id and lot-size data, and a debounced
 * margin query. Each reply comes back through onSymbolInfoReady, onEvent, onLotSizeResult or
 * onStrResult, and is ignored while the panel is hidden or when it no longer matches the current
 * symbol, service or query token. Refreshes asked for while hidden only set dirty flags, and
 * onVisible sends what is still dirty. An order goes through submitOrder, then quantity and price
 * checks in handleBuySellClicked, then either the confirm view or placeOrder, which hands an order
 * entry to NewOrderHandler.
 */
package com.garnebex.djmodetrade.order.multi.option.controller;

import android.content.Context;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.SymbolSelectListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djmodetrade.R;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderValidator;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView;
import com.garnebex.djmodetrade.order.multi.BaseTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.multi.PriceSubPresenter;
import com.garnebex.djmodetrade.order.multi.QtySubPresenter;
import com.garnebex.djmodetrade.order.multi.SymbolTitlePresenter;
import com.garnebex.djmodetrade.order.multi.TradeInfoController;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionTradeOrderPanel extends BaseTradeOrderSubPresenter implements EventReceiver, SymbolInfoCallback, TradeService.TradeCallback,TradeRefreshListener,SymbolSelectListener,
        TradeOrderConfirmView.ConfirmViewActionListener,
        TradeOrderFutureView.CondTypeChangeListener,TradeOrderFutureView.LimitPriceClickListener,TradeOrderFutureView.OrderTypeChangeListener,
        AbsTradeOrderView.AccountChangeListener, AbsTradeOrderView.FunctionClickListener,AbsTradeOrderView.PriceChangeListener,AbsTradeOrderView.QtyChangeListener,
        AbsTradeOrderView.SymbolSelectClickListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Taken from getClass(), so the debug lines that pass it name the concrete subclass when one
     * is used.
     */
    private String TAG = getClass().getSimpleName();

    protected boolean mIsSearchVisible = false;

    /**
     * Last selection applied by changeOptionData. It is compared by reference to skip re-applying
     * the same object, and onSymbolInfoReady swaps in detailed symbol info inside it.
     */
    protected SymbolSelectionData mOptionSymbolData;

    /**
     * Starts true so the first visible refresh asks for symbol info. Only onSymbolInfoReady clears
     * it, after accepting info for the current symbol.
     */
    protected boolean isSymbolInfoDataDirty = true;

    /**
     * Handler for the order most recently sent by placeOrder. onConfirmCancel cancels it and
     * onTsIdChanged drops it.
     */
    protected NewOrderHandler mNewOrderHandler;

    /**
     * Quote id taken from the selected symbol's exchange or market name. While it is non-empty,
     * changeOptionData is waiting for a symbol info reply, and onSymbolInfoReady matches replies
     * against it.
     */
    protected String mSymbolQuoteID = "";
    /**
     * Month, nav node and list ids of the last selection. buildOptionSymbolData reuses them to
     * rebuild a selection around symbol info that arrives later.
     */
    protected String mMonthID = "";
    protected String mNavNodeID  = "";
    protected String mListID = "";


    /**
     * Symbol title presenter, built again on every view reset, so its state does not outlive a
     * reset.
     */
    protected SymbolTitlePresenter mSymbolSelectHandler ;


    /**
     * Detailed info for the current symbol, set only in onSymbolInfoReady. requestTradePrice waits
     * for it through checkOrder, and order validation and trade id filling read it.
     */
    protected TradeSymbolInfo mSymbolInfo;

    /**
     * The default condition comes from the account the base constructor set up and the option
     * product. The quantity-limit subscription added here is handled in onEvent and removed in
     * unregisterListener.
     */
    public OptionTradeOrderPanel(Context context, AbsTradeOrderMultiView orderView, AbsTradeOrderMultiSubView subView, AbsTradeOrderController parent){
        super(context,orderView,subView,parent);
        this.mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, ProductType.Option);
        mView.setOnAccountChangeListener(this);

        mTradeQtyLimitEntry.addCallback(this);
    }

    /**
     * Wires the view's symbol, tab, quantity, price and limit-price callbacks to this panel once
     * the symbol area is ready. The quantity and price select callbacks are wired in onViewReset
     * instead.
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
     * Builds fresh symbol, quantity, price and info sub-presenters for the option product and
     * refreshes each one, so nothing held by the previous instances survives a reset.
     */
    @Override
    protected void onViewReset(){
        mSymbolSelectHandler = new SymbolTitlePresenter(mContext,mView,false,ProductType.Option);
        mSymbolSelectHandler.refresh();
        mQtyHandler = new QtySubPresenter(mContext, mView, ProductType.Option);
        // Quantity limits use the option product code from the order package. That is a different
        // enum from the ProductType given to the sub-presenter constructors.
        mQtyHandler.setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
        mQtyHandler.refreshQtyLimit();
        mPriceHandler = new PriceSubPresenter(mContext, mView, ProductType.Option);
        mPriceHandler.refreshPrice();
        mInfoHandler = new TradeInfoController(mContext, mView, ProductType.Option);
        mInfoHandler.reset();
        // The view's select-click callbacks point straight at the new sub-presenters, so they must
        // be set after the presenters above are built.
        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    @Override
    public void unregisterListener() {
        super.unregisterListener();
        mTradeQtyLimitEntry.removeCallback(this);
    }

    /**
     * 變更選擇權商品
     */
    protected void changeOptionData(SymbolSelectionData data) {
        // Reference equality: passing the same selection object again does nothing, but a
        // different object with equal content is applied again.
        if (mOptionSymbolData == data) {
            // 沒變化
            return;
        }

        // The ids are saved before any early return, so buildOptionSymbolData can rebuild this
        // selection when the symbol info lookup below replies.
        mMonthID = data.getMonthid();
        mNavNodeID = data.getChangeSymbolData().navNodeID;
        mListID = data.getChangeSymbolData().listID;

        StockDetail detail = data.getChangeSymbolData().symbolBaseInfo.getDetail();
        // Exchange takes priority over market name. With a null detail, or with both empty, the
        // selection is applied at once without a lookup.
        mSymbolQuoteID = "";
        if(detail != null){
            if(!DjHelper.isNullOrEmpty(detail.getExchange())){
                mSymbolQuoteID = detail.getExchange();
            }else if(!DjHelper.isNullOrEmpty(detail.getMarketName())){
                mSymbolQuoteID = detail.getMarketName();
            }

            // mSymbolQuoteID is cleared above, so an earlier symbol's pending id is not asked
            // again for this one.
            if(!DjHelper.isNullOrEmpty(mSymbolQuoteID)){
                // 先查詢商品資訊, 回來後再變更
                requestSymbolInfoByQuoteID(mSymbolQuoteID);
                // Until onSymbolInfoReady matches the quote id and calls this method again with a
                // selection that wraps the fetched info, nothing below runs. If the panel is
                // hidden, requestSymbolInfoByQuoteID sends nothing, so the selection is not
                // applied.
                return;
            }

        }

        // Captured before resetView nulls mSymbolData, so the previous symbol's cached price item
        // can still be dropped further down. It is null on the first selection.
        SymbolQuery lastSymbolData = mSymbolData;

        logger.debug("{}, changeSymbolData, priceType={}, mPrice={}, isPriceNum={}",
                TAG, mPriceType, mView.getCurrentPrice(), TradeUtil.isNumeric(mView.getCurrentPrice()));
        mPriceHandler.updatePriceLimit();
        if (mIsDisconnect) {
            if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                mPriceHandler.updatePriceLimit();
            }
            mIsDisconnect = false;
        }

        // resetView tears down the old symbol (price subscription, pending cost task, trade ids,
        // trade date) before the new selection is stored. Doing it after would wipe the new state.
        resetView();
        mOptionSymbolData = data;
        // Hands the new query to the base presenter before the sub-presenters and the trade date
        // lookup below use the symbol.
        super.onTabTypeSelected(data.getChangeSymbolData());
        updateQtyLimit(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, data.getChangeSymbolData().symbolBaseInfo.getDetail());
        mView.setSymbolData(data.getChangeSymbolData().symbolBaseInfo.getSymbolId());
        mSymbolSelectHandler.setSymbolData(data.getChangeSymbolData());
        mPriceHandler.setSymbolData(data.getChangeSymbolData().symbolBaseInfo.getSymbolId());
        mQtyHandler.setSymbolData(data.getChangeSymbolData().symbolBaseInfo.getSymbolId());
        mSymbolSelectHandler.refreshView();
        // Quantity input is disabled after every symbol change. refreshOrderType later enables it
        // only when the quantity field is empty.
        mQtyHandler.setQtyEnabled(false);

        if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
            // 由庫存直接下單時帶入的數量, 帶入後清除
            mView.setCurrentQty(mView.getHoldingToOrderQty());
            mView.setHoldingToOrderQty("");
        }
        mPriceHandler.setResetToDefault(false);
        mView.setMarketEnabled(false);
        mInfoHandler.setOrderType(mOrderType);
        mInfoHandler.updateInfoGroupLayout();

        // 查詢成交日
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            // The result goes into mTDate. checkSymbol, submitOrder and showConfirmView read its
            // trade date, session and order type.
            this.mTDate = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Option, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, this.mSymbolData.symbolBaseInfo.getSymbolId());
        }

        // With both flags set, the next ready price item applied by updateTradePriceItemView
        // writes the new symbol's limits and price into the price field.
        isTradePriceDataDirty = true;
        mIsPriceSelectNeedUpdate = true;
        // Turns off the quantity reset-to-default that onSymbolSelected turned on before calling
        // here. The early return above leaves it on.
        updateQtyHandler(false);
        if(lastSymbolData != null){
            clearTradePriceFor(lastSymbolData.symbolBaseInfo.getSymbolId());
        }
        // Lets the parent controller clear its fields for a product change before the new requests
        // below are sent.
        mParentController.clearFieldsByAction(EventType.CHANGE_PRODUCT);
        // Both pass true, so the dirty flags are set. Requests go out now if the panel is visible,
        // otherwise onVisible sends them.
        refreshSymbolInfo(true);
        refreshTradeId(true);


        logger.debug("{}, changeOptionData, mIsPriceNeedUpdate={}", TAG, mIsPriceSelectNeedUpdate);
    }

    /**
     * Enables the buy/sell tab only when an account is set and both price and quantity text are
     * non-empty. It does not check that the text is numeric. Example: account set, price "12.5",
     * qty "" gives a disabled tab.
     */
    private void updateBuySellButtonState() {
        logger.debug("{}, checkBuySellButtonState, mCurrentAccount={}, mSymbolInfo={}, mPrice={}, qty={}",
                TAG, mCurrentAccount, mSymbolInfo, mView.getCurrentPrice(), mView.getCurrentQty());
        if (mCurrentAccount == null ||
                DjHelper.isNullOrEmpty(mView.getCurrentPrice())||
                DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
            mParentView.updateTabState(false,mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
        } else {
            mParentView.updateTabState(true,mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
        }
    }


    @Override
    public void onSymbolSelected(Object item) {
        // Any selected item simply reopens the search, whatever the item is.
        openSymbolSearch();
    }

    public void openSymbolSearch() {
        launchSymbolSearch();
    }

    private void launchSymbolSearch(){
        // List id of the current symbol, or empty when there is none. The month of the last option
        // selection is passed too, and it is null if nothing was selected yet.
        String listID = mSymbolData==null? "": mSymbolData.listID;
        String selectedMonthId = null;
        if (mOptionSymbolData != null) {
            selectedMonthId = mOptionSymbolData.getMonthid();
        }
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
        // Exactly one receiver must be registered. With zero or several, the search is not opened.
        // The receiver gets this panel as the callback for the chosen symbol.
        if (receivers.size() == 1) {
            ((TradeDataCallback) receivers.get(0)).notifyResult(this, ProductType.Option,this,this,listID,null, selectedMonthId);
        }
    }


    /**
     * Returns true only after closing an open confirm view, so the caller treats the call as
     * handled. With no confirm view open it does nothing and returns false.
     */
    @Override
    public boolean isOrderReady(){
        if(isConfirmViewVisible()){
            closeConfirmView();
            return true;
        }

        return false;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible){
        if(isVisible){
            onVisible();
        }else{
            this.onInvisible();
        }
    }

    /**
     * Account choice on show: the active account wins. Otherwise, when containsAccount fails for
     * the Future type and the view's account, the parent's Future account is selected, or the view
     * shows no account. Otherwise onAccountCheckedChanged(false) syncs mCurrentAccount with the
     * view's account.
     */
    private void onVisible(){
        if(getActiveAccount() != null){
            mView.setSelectAccount(getActiveAccount());
        }else if(!containsAccount(AccountType.Future,
                mView.getTradeAccount())){

            TradeAccount tradeAccount = mParentController
                    .getAccountByType(AccountType.Future);
            if(tradeAccount != null){
                mView.setSelectAccount(tradeAccount);
            }else{
                mView.showNoAccount();
            }
        }else{
            onAccountCheckedChanged(false);
        }

        // Quantity limits follow whichever account is current after the steps above.
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);

        logger.debug("{}, onVisible, mOrderType={}, mCondType={}", TAG, mOrderType, mCondType);
        mParentView.showTradeEvent(mCondType);
        mParentView.handleCommand(mOrderType);
        mParentView.hideTradeEvent(mCondType);

        updateBuySellButtonState();

        // Everything below needs a symbol. Without one, the panel only syncs the account,
        // condition and button state.
        if(mSymbolData != null){

            // 查詢成交日
            if(AppConfig.mEnableTDateRef && mCurrentAccount != null){
                this.mTDate = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Option, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mSymbolData.symbolBaseInfo.getSymbolId());
            }

            // Reports the cached price item's settle, state and status when one exists, or a
            // not-ready result otherwise, so listeners match the symbol now shown.
            if(mTradePriceItem != null){
                notifyTradeResult(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            }
            else{
                notifyTradeResult(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            }



            logger.debug("{}, onVisible, mPrice={}, isValidPrice={}", TAG, mView.getCurrentPrice(), mView.isValidPrice(mView.getCurrentPrice()));
            // An invalid price field resets the price and forces a new fetch in limit mode. A
            // valid one keeps the user's price and only requests data that is still marked dirty.
            if (!mView.isValidPrice(mView.getCurrentPrice())) {
                mPriceHandler.resetPrice();
                onLimitPriceClick();
            } else {
                refreshTradePrice(false);
            }


            // These calls pass false, so each one sends only what is still dirty, such as requests
            // skipped while the panel was hidden.
            updateTradePriceItemView();
            refreshSymbolInfo(false);
            refreshTradeId(false);
            refreshCost(false);

        }
    }

    /**
     * Stops price updates while hidden and marks the price dirty so onVisible fetches it again.
     * Listeners are told the current symbol has no trade result.
     */
    private void onInvisible(){
        if(mSymbolData != null){
            clearTradePriceFor(mSymbolData.symbolBaseInfo.getSymbolId());
            releaseTradePriceEntry();
            isTradePriceDataDirty = true;

            notifyTradeResult(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
        }
    }

    /**
     * Runs only when the view's account differs from mCurrentAccount by reference. isActive
     * decides whether notifyAccountChanged announces the new account before it is stored, and
     * onVisible passes false.
     */
    @Override
    public void onAccountCheckedChanged(boolean isActive){
        TradeAccount tradeAccount = mView.getTradeAccount();
        if(tradeAccount != mCurrentAccount){
            if(isActive){
                notifyAccountChanged(tradeAccount, false);
            }

            mCurrentAccount = tradeAccount;

            mTradeQtyLimitEntry.setAccount(tradeAccount);
            setActiveAccount(mCurrentAccount);
            if(mSymbolData != null){
                // 查詢成交日
                if(AppConfig.mEnableTDateRef && tradeAccount != null){
                    this.mTDate = createTradeOrder(tradeAccount, tradeAccount.getTSID(), ProductType.Option, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mSymbolData.symbolBaseInfo.getSymbolId());
                }

                // A new account can change the margin and the trade ids, so both are requested
                // again for the current symbol.
                refreshCost(true);
                refreshTradeId(true);
            }

            updateBuySellButtonState();

            mParentView.setSelectAccount(tradeAccount);
        }
    }

    /**
     * Null clears the price type, stops price updating and blanks the margin. LIMIT only sets the
     * type and mIsPriceUpdate, so the next price item refills the field. Any other changed type
     * copies the current price into the price handler and queries margin. None always queries
     * margin. Example: LIMIT to MARKET sets MARKET and queries margin with the market price from
     * getQueryPrice. MARKET to MARKET changes nothing beyond the condition reset.
     */
    @Override
    public void onPriceTypeChanged(PriceType changePriceType){
        logger.debug("{}, onPriceChanged, changeType={}, priceType={}, mParentView.isResetCond()={}", TAG, changePriceType, mPriceType, mParentView.isResetCond());
        if(changePriceType != null){
            if(changePriceType != mPriceType){
                mParentView.showTradeEvent(mCondType);
            }
            // The ROD condition event is hidden for None only when the parent view reports a
            // pending condition reset. resetCond then runs for every non-null type.
            if(changePriceType == PriceType.None &&
                    mParentView.isResetCond()){
                mParentView.hideTradeEvent(TimeInForce.ROD);
            }
            mParentView.resetCond();
            if(changePriceType != PriceType.None){
                if(changePriceType == PriceType.LIMIT){
                    mPriceType = changePriceType;
                    mIsPriceUpdate = true;
                }
                else if(mPriceType != changePriceType){
                    // A repeated non-limit type skips this branch, so no margin query is sent for
                    // it.
                    mPriceType = changePriceType;
                    mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                    refreshCost(true);
                }
            }
            else{
                mPriceType = changePriceType;
                refreshCost(true);
            }
        }
        else{
            mPriceType = changePriceType;
            mIsPriceUpdate = false;
            resetInfo();
        }

        logger.debug("{}, onPriceChanged, mIsPriceNeedUpdate={}", TAG, mIsPriceSelectNeedUpdate);
        updateBuySellButtonState();
    }

    /**
     * An empty quantity blanks the margin display. Any other text, or null, goes to refreshCost,
     * where canRequestCost stops the query for null or zero quantity.
     */
    @Override
    public void onQtyChanged(){
        if (mView.getCurrentQty() == null || mView.getCurrentQty().length() != 0) {
            refreshCost(true);
        } else {
            resetInfo();
        }

        updateBuySellButtonState();
    }

    /**
     * Turns on quantity reset-to-default and price updating before changeOptionData. The ROD
     * condition event is hidden afterwards, even when changeOptionData returned early to wait for
     * symbol info.
     */
    @Override
    public void onSymbolSelected(SymbolSelectionData data) {
        logger.debug("{}, onOptionSelected, navNodeID={}, monthID={}", TAG, data.getChangeSymbolData().navNodeID, data.getMonthid());
        updateQtyHandler(true);
        setUpdatePrice(true);
        changeOptionData(data);
        mParentView.hideTradeEvent(TimeInForce.ROD);
    }

    public void updateQtyHandler(boolean isReset){
        mQtyHandler.setResetToDefault(isReset);
    }

    /**
     * The new type is stored even while hidden, but the view and margin are refreshed only while
     * visible. onVisible later passes the stored type to handleCommand.
     */
    @Override
    public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType changeOrderType){
        if(mOrderType != changeOrderType){
            mOrderType = changeOrderType;
            if(isVisible()){
                refreshOrderType(changeOrderType);
                refreshCost(true);
            }
        }
    }

    /**
     * Quantity input is enabled only for an empty quantity field, so this expects non-null
     * quantity text from the view.
     */
    protected void refreshOrderType(com.garnebex.djcoretrade.data.order.AccountType orderType){
        if(isVisible()){
            if(mView.getCurrentQty().length() == 0){
                mQtyHandler.setQtyEnabled(true);
            }else{
                mQtyHandler.setQtyEnabled(false);
            }


            updateTradePriceItemView();

            mInfoHandler.setOrderType(orderType);
            mInfoHandler.updateInfoGroupLayout();
        }
    }


    /**
     * Switching sides only refreshes the margin and the button state. The side itself is read from
     * the view's tab type when margin is queried.
     */
    @Override
    public void onTabTypeSelected(OrderSide changeBuySell) {
        refreshCost(true);
        updateBuySellButtonState();

    }

    /**
     * Resets the price and switches to LIMIT, then forces a price request.
     * mIsPriceSelectNeedUpdate makes the fetched item refill the price field when it arrives.
     * onVisible also calls this for an invalid price.
     */
    @Override
    public void onLimitPriceClick() {
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        logger.debug("{}, onLimitPriceClicked, mIsPriceSelectNeedUpdate={}", TAG, mIsPriceSelectNeedUpdate);
        mPriceType = PriceType.LIMIT;
        setUpdatePrice(true);
        // 強迫打一次
        refreshTradePrice(true);
    }

    /**
     * Hidden panels skip the lookup, which leaves mSymbolQuoteID set and the selection unapplied.
     */
    protected void requestSymbolInfoByQuoteID(String quoteID){
        if(isVisible()){
             loadSymbolInfo(quoteID);
        }
    }

    /**
     * Same pattern as refreshTradePrice, refreshTradeId and refreshCost: needRequest marks the
     * data dirty, and a request goes out only while visible and dirty, so a hidden panel leaves
     * the work to onVisible.
     */
    protected void refreshSymbolInfo(boolean needRequest){
        if(needRequest){
            isSymbolInfoDataDirty = true;
        }
        if(isVisible()){
            requestSymbolInfoIfDirty();
        }
    }

    /**
     * Looks up info by the current symbol id. The reply goes to onSymbolInfoReady, which clears
     * the dirty flag.
     */
    private void requestSymbolInfoIfDirty(){
        if(isSymbolInfoDataDirty &&
                checkSymbol(mSymbolData)){

            if(mSymbolInfoWrapper == null){
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            }

            loadSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolId());
        }
    }


    /**
     * Sends nothing for a null or empty id. The wrapper field is filled from getInstance on first
     * use, and this panel receives the reply.
     */
    private void loadSymbolInfo(String listID){
        if(!DjHelper.isNullOrEmpty(listID)){
            if(mSymbolInfoWrapper == null){
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            }
            mSymbolInfoWrapper.requestSymbolInfo(listID, this);
        }
    }

    /**
     * Drops the cached item only when a price source exists and the item belongs to symbolID. An
     * item for another symbol is kept.
     */
    public void clearTradePriceFor(String symbolID) {
        if (mTradePriceEntry != null && mTradePriceItem != null && mTradePriceItem.getSymbolId().equals(symbolID)) {
            mTradePriceItem = null;
        }
    }

    /**
     * needRequest also sets mIsPriceSelectNeedUpdate, so the next ready item applied by
     * updateTradePriceItemView rewrites the price field.
     */
    protected void refreshTradePrice(boolean needRequest){
        if(needRequest){
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        if(isVisible()){
            requestTradePrice();
        }
    }

    /**
     * Subscribes the symbol and reads whatever item is cached right away. A not-ready item makes
     * updateTradePriceItemView return early, and later updates arrive through onEvent.
     */
    private void requestTradePrice(){
        if(isTradePriceDataDirty &&
                checkSymbol(mSymbolData) &&
                // 必需先等SymbolInfo打回來
                checkOrder(mSymbolInfo)){

            ensureTradePriceEntry();
            logger.debug("{}, reqeustTradePrice", TAG);
            // The loading indicator is shown only for unset, None and LIMIT price types.
            // updateTradePriceItemView turns it off once it sees a ready item.
            if(mPriceType == null || mPriceType == PriceType.LIMIT || mPriceType == PriceType.None){
                mView.setPriceLoading(true);
            }

            mTradePriceEntry.querySymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
            mPriceHandler.setTradePriceItem(mTradePriceItem);
            updateTradePriceItemView();
        }
    }

    protected void refreshTradeId(boolean needRequest){
        if(needRequest){
            isTSInfoDirty = true;
        }
        if(isVisible()){
            requestTradeId();
        }
    }

    /**
     * Query 交易單位、跳動點
     */
    private void requestTradeId(){
        // Asks the account's info service for the symbol and its exchange id. onLotSizeResult
        // matches the reply by service object and symbol id, not by tradeIDEntry. Without an
        // account nothing is sent, and a missing service is only logged.
        if(isVisible() && isTSInfoDirty &&
                checkSymbol(mSymbolData) && mCurrentAccount != null){
            mCurrentTsInfoSvc = getTsInfoService(mCurrentAccount.getTSID());
            if(mCurrentTsInfoSvc != null){
            	Object tradeIDEntry = new Object();

            	mCurrentTsInfoSvc.requestWithType(mSymbolData.symbolBaseInfo.getSymbolId(), null, mSymbolData.symbolBaseInfo.getExchangeID(), this, tradeIDEntry);


            }
            else{
                logger.error("requestTradeID, mCurrentTsInfoSvc is null");
            }
        }
    }


    /**
     * 查詢所需保證金
     */
    protected void refreshCost(boolean needRequest){
        // Margin is never queried for F_OFFSET orders, and for them the dirty flag is left as it
        // was.
        if(mOrderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET){
            if(needRequest){
                isCostDirty = true;
            }
            if(isVisible()){
                // 刪除前一個查的欄位
                clearCostQuery();
                // The query is delayed, so quick edits replace the pending task instead of sending
                // one query per change.
                scheduleCostQuery(needRequest);
            }
        }
    }

    /**
     * Debounces margin queries: any pending task is cancelled, and a new CostTask is posted to run
     * after 300 ms only if canRequestCost passes. mCostTsk and mHandler are inherited.
     */
    private void scheduleCostQuery(boolean reset){
        cancelCostQuery();

        logger.debug("{}, canRequestCost={}", TAG, canRequestCost());
        if(canRequestCost()){
            mCostTsk = new CostTask();
            mHandler.postDelayed(mCostTsk, 300);
        }
    }

    /**
     * Cancels the task, removes it from the handler queue and hides the progress indicator. It
     * does nothing if no task is pending.
     */
    private void cancelCostQuery(){
        if(mCostTsk != null){
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            mView.setInfoProgressVisible(false);
        }
    }


    /**
     * Gate for scheduling: cost dirty, account and symbol set, non-empty quantity, a query price,
     * and a non-zero quantity. Example: qty "0" with price "15" gives false. Qty "3" with MARKET
     * and no price item gives false, because getQueryPrice returns null.
     */
    protected boolean canRequestCost(){
        if(isCostDirty && mCurrentAccount != null &&
                mSymbolData != null){
            String qtyString = mView.getCurrentQty();
            String priceString = getQueryPrice(mOrderType);
            if(qtyString != null && qtyString.length() >0 &&
                    priceString != null && priceString.length() >0){
                int qty = Integer.parseInt(qtyString);
                if(mOrderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET && qty != 0){
                    return true;
                }
            }
        }

        return false;
    }

    // 取消查詢前筆
    protected void clearCostQuery(){
        // Dropping the token makes onStrResult ignore any reply to the earlier query, since it
        // compares entries by reference.
        if(mQueryCostEntry != null){
            mQueryCostEntry = null;
            mView.setInfoProgressVisible(false);
        }
    }

    /**
     * Shows an empty margin value, and does nothing while hidden.
     */
    protected void resetInfo(){
        if(isVisible()){
            mInfoHandler.showEmptyBailMoney();
        }
    }



    /**
     * Sends the margin query. mQueryCostEntry is the token that onStrResult
     * matches by reference, so a newer query makes older replies get ignored.
     */
    @Override
    protected boolean requestCost(){

        logger.debug("{}, requestCost, isCostDirty={}, mCurrentAccount={}, mSymbolData={}", TAG, isCostDirty, mCurrentAccount, mSymbolData);
        if(isCostDirty && mCurrentAccount != null &&
                checkSymbol(mSymbolData) &&
                mView.getTabType() != null){
            String qtyString = mView.getCurrentQty();
            if(qtyString != null && qtyString.length() >0){
                int qty = Integer.parseInt(qtyString);
                String priceString = getQueryPrice(mOrderType);
                logger.debug("{}, requestCost, qty={}, mPrice={}", TAG, qty, priceString);
                if(priceString != null && priceString.length() > 0 && qty != 0){
                	mQueryCostEntry = new Object();
                	// The info query service is fetched again from the account's TS id on every
                	// query. Storing it overwrites the field that onLotSizeResult checks replies
                	// against.
                	mCurrentTsInfoSvc = (TradeService)DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
                	mCurrentTsInfoSvc.sendQuery(mSymbolData.symbolBaseInfo.getSymbolId(), mView.getTabType(), qty, priceString, this, mQueryCostEntry);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Picks the price used for margin. For None and LIMIT it is the typed price, or null if that
     * is empty. For MARKET and MARKETRANGE it is the item's last price, then previous close, or
     * null when both are blank or there is no item. F_OFFSET and other types give null. Example:
     * MARKET with a blank last price and preClose "101" returns "101".
     */
    protected String getQueryPrice(com.garnebex.djcoretrade.data.order.AccountType orderType){
        if(orderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET){
            logger.debug("{}, getQueryCosePriceString, mPriceType={}, mTradePriceItem={}, mPrice={}", TAG, mPriceType, mTradePriceItem, mView.getCurrentPrice());
            if(mPriceType == PriceType.None ||
                    mPriceType == PriceType.LIMIT){
                String price = mView.getCurrentPrice();
                if(!price.equals("")){
                    return price;
                }
            }
            else if(mTradePriceItem != null &&
                    (mPriceType == PriceType.MARKET ||
                            mPriceType == PriceType.MARKETRANGE)){
                if(!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPriceValue)){
                    return mTradePriceItem.mPriceValue;
                }
                else if(!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPreClose)){
                    return mTradePriceItem.mPreClose;
                }
            }
        }

        return null;
    }

    /**
     * Applies the cached item while visible. A missing or not-ready item leaves every flag and the
     * loading indicator unchanged. When a price refresh is pending, it writes the up/down limits
     * and, if isUpdatePrice allows, the price (last price, else previous close).
     */
    protected void updateTradePriceItemView(){
        if(isVisible()){
            logger.debug("{}, updateTradePriceItemView 1, mIsPriceSelectNeedUpdate={}", TAG, mIsPriceSelectNeedUpdate);

            if(mTradePriceItem != null){

                // Returning early keeps the pending flags, so the refresh happens on a later
                // onEvent update for the symbol.
                if(!mTradePriceItem.mIsReady){
                    return;
                }

                notifyTradeResult(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

                logger.debug("{}, updateTradePriceItemView 2, mIsPriceNeedUpdate={}, mSymbolInfo={}",
                        TAG, mIsPriceSelectNeedUpdate, mSymbolInfo);
                if(mIsPriceSelectNeedUpdate || mIsPriceUpdate){

                	// A market type of -1 resets the price instead of filling limits and price
                	// from the item.
                	if (mSymbolInfo != null && mSymbolInfo.getMarketType() == -1) {
                		mPriceHandler.resetPrice();
                	} else if(checkTradePrice(mTradePriceItem)){
                        String upLimitPrice = mTradePriceItem.mUpLimit;
                        String lowLimitPrice = mTradePriceItem.mDownLimit;
                        mPriceHandler.setUplimitPrice(upLimitPrice);
                        mPriceHandler.setDownlimitPrice(lowLimitPrice);

                        String priceString = mTradePriceItem.mPriceValue;
                        if(QuoteFormatUtil.isBlankValue(priceString)){
                            priceString = mTradePriceItem.mPreClose;
                        }


                        logger.debug("{}, updateTradePriceItemView, mTradePriceItem={}", TAG, mTradePriceItem);
                        if(priceString != null && priceString.length()>0 && !QuoteFormatUtil.isBlankValue(priceString)){

                            logger.debug("{}, updateTradePriceItemView 123, priceString={}", TAG, priceString);
                            if(isUpdatePrice()){
                                mPriceHandler.setCurrentPriceValue(priceString);
                                mPriceHandler.setResetToDefault(false);
                            }
                        }
                        logger.debug("{}, updateTradePriceItemView, no preclose and mPrice");
                    }

                    // Both flags are cleared even when nothing was written, for example when the
                    // item fails checkTradePrice.
                    mIsPriceUpdate = false;
                    mIsPriceSelectNeedUpdate = false;
                }

                mView.setPriceLoading(false);
                logger.debug("{}, updateTradePriceItemView 4, mIsPriceSelectNeedUpdate={}", TAG, mIsPriceSelectNeedUpdate);

                // Clearing the dirty flag stops requestTradePrice from subscribing again until
                // some refresh marks it dirty.
                isTradePriceDataDirty = false;
            }
        }
    }

    /**
     * Only stores the condition. It is read when the next order entry and confirm data are built.
     */
    @Override
    public void onSymbolSelected(TimeInForce newCondType) {
        mCondType  = newCondType;
    }

    /**
     * 交易功能事件
     */

    @Override
    public void onCancelOrder() {
        // Clears the order: the cached price for the current symbol, then all symbol state. It
        // then disables the tab and market button, stops the loading indicator and asks the parent
        // to clear its fields.
        if(mSymbolData != null){
            clearTradePriceFor(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        clearSymbolData();

        setUpdatePrice(true);
        mParentView.updateTabState(false,mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
        mView.setMarketEnabled(false);
        mView.setPriceLoading(false);
        mParentController.clearFieldsByAction(EventType.ON_CLEAR);
        mParentView.showTradeEvent(mCondType);
    }

    /**
     * Does nothing when no symbol is loaded. Otherwise it clears symbol state and empties the
     * symbol, quantity and info views.
     */
    private void resetView(){
        if(mSymbolData != null){
            clearSymbolData();
            mParentView.updateTabState(false,mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
            mView.setMarketEnabled(false);
            mSymbolSelectHandler.clearSymbol();
            mQtyHandler.resetQty();
            mInfoHandler.refresh();
        }
    }

    /**
     * Tears down per-symbol state. releaseTradePriceEntry and notifyTradeResult still read
     * mSymbolData, so it is nulled only after them. It does nothing when no symbol is set.
     */
    private void clearSymbolData(){
        if(mSymbolData != null){
            mView.showNoAccount();
            if(AppConfig.mEnableTDateRef){
                notifyTradeAccount(mCurrentAccount);
            }
            releaseTradePriceEntry();
            cancelCostQuery();
            notifyTradeResult(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);

            mTradePriceItem = null;
            // Nulling the cost token makes a late margin reply fail the match in onStrResult.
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

            // Clearing the pending quote id stops onSymbolInfoReady from applying a lookup started
            // for the old selection.
            mSymbolQuoteID = "";
            mMonthID = "";
            mNavNodeID = "";
            mListID = "";

            mIsSendOrderNew = false;
        }
    }

    /**
     * Builds the entry that placeOrder sends, or returns null when hidden, without an account or
     * symbol, with an empty quantity, or with None and an empty price. Quantity goes through
     * parseInt and price through fillPrice, so both need numeric text.
     */
    private com.garnebex.djcoretrade.data.order2.OrderEntry checkSymbol(OrderSide os){
        if(isVisible() &&
                mCurrentAccount != null &&
                mSymbolData != null &&
                !mView.getCurrentQty().equals("") &&
                (mPriceType != PriceType.None ||
                        !mView.getCurrentPrice().equals(""))){
            com.garnebex.djcoretrade.data.order2.OrderEntry orderObj = new com.garnebex.djcoretrade.data.order2.OrderEntry();

            orderObj.aid = mCurrentAccount.getAID();
            fillOrderSymbol(mSymbolData, os, orderObj);
            orderObj.pt = mPriceType;
            fillPrice(mPriceType, orderObj);
            orderObj.ot = mOrderType;
            orderObj.cond = mCondType;
            orderObj.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
            orderObj.tt = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;

            // When this is true, submitOrder has already stopped if mTDate was null. Otherwise
            // only the session is set, and it is set to empty.
            if(isOrderAvailable()){
                orderObj.tdate = mTDate.getTDate();
                orderObj.session = mTDate.getSession();
            }
            else{
                orderObj.session = "";
            }


            return orderObj;
        }

        return null;
    }

    /**
     * First step of an order. Missing trade date data stops it with a message. A failed trade info
     * check asks the user whether to go on before validation.
     */
    private void submitOrder(OrderSide os){
        // With mEnableTDateRef on, mTDate was already set on symbol change, on show or on account
        // change. Without symbol info the lookup uses an empty symbol id.
        if(!AppConfig.mEnableTDateRef && mCurrentAccount != null){
            String symbolID = mSymbolInfo != null ? mSymbolInfo.getSymbolId() : "";
            this.mTDate = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Option, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, symbolID);
        }

        if(isOrderAvailable() && mTDate == null){
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
                    mContext.getResources().getString(R.string.err_msg_trade_order_tdate), true);
            return;
        }

        if(!checkTradeInfo(mTradeIDResult, this.mSymbolInfo, null)){
            // 交易代碼有問題, 由使用者確認是否繼續
            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
                    .setTitle(FullScreenHelper.getActivity().getString(R.string.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(mContext.getResources().getString(R.string.err_msg_trade_order_trade_id), 17)
                    .setButtonText(MessageBox.ButtonType.OK, R.string.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, R.string.messageBoxCancel)
                    .buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
                @Override
                public void onResult(MessageBox.DialogResult result, Object data) {
                    if(result == MessageBox.DialogResult.IDYES){
                        handleBuySellClicked(os);
                    }
                }
            });
        }
        else{
            handleBuySellClicked(os);
        }
    }

    /**
     * Checks quantity against the quantity handler's limits, then price against the price
     * handler's limits. A valid price builds the entry and opens the confirm view or sends it at
     * once. A price needing consent asks first. Other failures show the validator's message.
     */
    private void handleBuySellClicked(OrderSide os){
        QtyCheckResult qtyResult = OrderValidator.validateQuantity(mContext, mCurrentAccount,
                ProductType.Option, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mView.getCurrentQty(),
                mQtyHandler.getUplimitQty(), mQtyHandler.getDownlimitQty());
        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}", TAG, qtyResult.result, qtyResult.msg);
        if(qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID){
            logger.debug("{}, handleBuySellClicked, mSymbolInfo={}, mPriceType={}, mTDate={}", TAG, mSymbolInfo, mPriceType, mTDate);
            // Pre-order when orders are not available, or when mTDate's order type is PreOrder.
            // Example: isOrderAvailable true and mTDate of type PreOrder gives true.
            // isOrderAvailable true and mTDate null gives false.
            boolean isPreOrder = !isOrderAvailable() ||
                    isOrderAvailable() && mTDate != null && mTDate.getOrderType() == com.garnebex.djcoretrade.tradeapi.OrderType.PreOrder;
            QtyCheckResult priceResult = OrderValidator.validateMarketPrice(mContext, mSymbolInfo,
                    com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mPriceType, isPreOrder,
                    mView.getCurrentPrice(), mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());
            logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}", TAG, priceResult.result, priceResult.msg);
            if(priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID){
                mOrderObj = checkSymbol(os);
                if(mOrderObj != null){
                    if(mIsConfirmViewEnable){
                        showConfirmView(os);
                    }
                    else{
                        placeOrder(mOrderObj);
                    }
                }
            }
            else if(priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE){
                // 價格不合理, 由使用者確認是否繼續
                MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                        .setType(MessageBox.MessageType.MB_YESNO)
                        .setMessage(priceResult.msg, 17)
                        .setButtonText(MessageBox.ButtonType.OK, R.string.messageBoxConfirm)
                        .setButtonText(MessageBox.ButtonType.CANCEL, R.string.messageBoxCancel)
                        .buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
                    @Override
                    public void onResult(MessageBox.DialogResult result, Object data) {
                        if(result == MessageBox.DialogResult.IDYES){
                            mOrderObj = checkSymbol(os);
                            if(mOrderObj != null){
                                if(mIsConfirmViewEnable){
                                    showConfirmView(os);
                                }
                                else{
                                    placeOrder(mOrderObj);
                                }
                            }
                        }
                    }
                });
            }
            else if(priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID){
                // Any price status other than these three falls through without a message.
                MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceResult.msg, false);
            }
        }
        else{
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyResult.msg, false);
        }
    }

    /**
     * Starts the order path with the buy side.
     */
    @Override
    public void onResetOrder() {
        submitOrder(OrderSide.B);
    }

    /**
     * Starts the order path with the sell side.
     */
    @Override
    public void onQuickOrder() {
        submitOrder(OrderSide.S);
    }

    /**
     * Marks the confirm view visible and creates it once, sharing it with the parent controller.
     * It is filled only when an account and a symbol exist.
     */
    private void showConfirmView(OrderSide os){
        setConfirmViewVisible(true);


        if(mConfirmView == null){
            mConfirmView = new TradeOrderConfirmView(mContext);
            mConfirmView.setOnConfirmViewActionListener(this);
        }
        mParentController.mConfirmView = mConfirmView;

        if(mCurrentAccount != null &&
                mSymbolData != null){
            OrderEntry orderData = new OrderEntry();
            orderData.bs = os;
            orderData.aid = mCurrentAccount.getDisplayAID();
            orderData.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
            orderData.tradeId1 = getTradeId(mTradeIDResult, mSymbolInfo);
            orderData.dispSymbolPair = Pair2.of(mSymbolData.symbolBaseInfo.getSymbolName(), "");
            orderData.tradeType = ProductType.Option;
            orderData.tt = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
            orderData.ot = mOrderType;
            orderData.cond = mCondType;
            orderData.pt = mPriceType;

            orderData.qty = mView.getCurrentQty();
            // submitOrder checks mTDate when isOrderAllowed is true. Otherwise it can be null,
            // and the session is then left empty.
            orderData.session = mTDate != null ? mTDate.getSession() : "";

            // Other price types leave the confirm price unset.
            if(mPriceType == PriceType.None ||
                    mPriceType == PriceType.LIMIT){
                orderData.price = mView.getCurrentPrice();
            }


            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(ProductType.Option);
            mConfirmView.setOrderConfirmData(orderData);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.SINGLE);
            // The trade date is shown only when isOrderAvailable is true, and the view is told
            // whether it needs one.
            if(isOrderAvailable()){
                mConfirmView.setTDate(mTDate);
            }
            else{
                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(isOrderAvailable());
            mConfirmView.populate();

            // Exactly one receiver must be registered. Otherwise the view is filled but not
            // attached.
            LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
            if(receivers.size() == 1){
                ((ViewAttachListener)receivers.get(0)).onAttach2(mConfirmView);
            }
        }


    }

    /**
     * Returns false without sending when hidden or without an account. On success the parent
     * clears its send-order fields, and the confirm view gets the order token.
     */
    private boolean placeOrder(com.garnebex.djcoretrade.data.order2.OrderEntry orderObj){
        boolean r = false;
        if(isVisible() && mCurrentAccount != null){
            mIsTradeIDUpdate = false;
            // Trade ids are filled again so the entry carries the newest lot-size result, even if
            // it changed while the confirm view was open.
            fillTradeIds(orderObj, mTradeIDResult, mSymbolInfo, null);

            mNewOrderHandler = new NewOrderHandler(orderObj, mCurrentAccount, isOrderAvailable(), this);
            if(mIsConfirmViewEnable && mConfirmView != null){
                mNewOrderHandler.setResultListener(mConfirmView);
            }
            r  = mNewOrderHandler.placeOrder();
        }

        if(r){
            mParentController.clearFieldsByAction(EventType.SEND_ORDER);
            if(mConfirmView != null){
                // r is true only when a handler was created above, so mNewOrderHandler is set
                // here.
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }


        return r;
    }

    /**
     * 下單確認面板事件
     */
    public void onConfirmCancel() {
        // Cancels the handler of the last sent order, if one exists.
        if(mNewOrderHandler != null){
            mNewOrderHandler.cancel();
        }
    }

    /**
     * Closes the confirm view and refreshes the parent controller.
     */
    @Override
    public void onQuery() {
        closeConfirmView();
        refreshController();
    }

    @Override
    public void onSendOrder(OrderSide bs) {
        // The confirm view can send only after handleBuySellClicked has built mOrderObj. The side
        // comes from that entry.
        if(mOrderObj == null){
            return;
        }


        notifyAccountChanged(mCurrentAccount, true);
        sendOrder();
    }

    /**
     * Records whether placeOrder succeeded and passes that to the confirm view, which shows the
     * sending state on success. It is also reached from onCertFlowNotify and expects mConfirmView
     * to exist.
     */
    @Override
    protected void sendOrder(){
        mIsSendOrderNew = placeOrder(mOrderObj);
        if(mIsSendOrderNew){
            mConfirmView.showSending();
        }
        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }


    /**
     * 重設欄位
     */
    @Override
    protected void onTradeInfoUpdated(List<TradeFieldId> tradeInfoUpdatedList){
        // Resets each field named in the list, in list order. A null or empty list does nothing.
        if(tradeInfoUpdatedList != null && tradeInfoUpdatedList.size() > 0){
            for(TradeFieldId fieldId : tradeInfoUpdatedList){
                // A symbol name reset drops the cached price and all symbol state, then empties
                // the info and symbol areas and disables the tab.
                if(fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME){
                    if(mSymbolData != null){
                        clearTradePriceFor(mSymbolData.symbolBaseInfo.getSymbolId());
                    }
                    clearSymbolData();
                    mInfoHandler.refresh();
                    mParentView.updateTabState(false,mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
                    mView.setMarketEnabled(false);
                    mSymbolSelectHandler.clearSymbol();


                }
                else if(fieldId == TradeFieldId.FIELD_ID_QTY){
                    if(mSymbolData != null){
                        mQtyHandler.updateQtyUI();
                    }
                    else{
                        mQtyHandler.resetQty();
                    }

                }
                else if(fieldId == TradeFieldId.FIELD_ID_PRICE){
                    // Price updating is turned back on so the next price item can refill the
                    // field.
                    setUpdatePrice(true);
                    mView.setPriceLoading(false);

                    if(mSymbolData != null){
                        mPriceHandler.resetPrice();
                    }
                    else{
                        mPriceHandler.updatePriceLimit();
                    }
                }
                else if(fieldId == TradeFieldId.FIELD_ID_INFO){
                    mInfoHandler.refresh();
                }
                else if(fieldId == TradeFieldId.FIELD_ID_BUTTON_GROUP){
                    mView.setMarketEnabled(false);

                }

            }
        }
    }

    /**
     * Closes the confirm view without refreshing the parent, unlike onQuery.
     */
    @Override
    public void onDismiss() {
        closeConfirmView();
    }

    /**
     * Detaches the view through the same event bus receiver that attached it, then resets its
     * content, so mConfirmView must be non-null.
     */
    private void closeConfirmView(){
        setConfirmViewVisible(false);
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if(receivers.size() == 1){
            ((ViewAttachListener)receivers.get(0)).onDetach2(mConfirmView);
        }

        mConfirmView.reset();
    }

    private void fillPrice(PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry order) {
        // Only unset, None and limit price types carry a numeric price. parseDouble throws on empty or
        // non-numeric text.
        if (priceType == null || priceType == PriceType.None || priceType == PriceType.LIMIT) {
            order.price = Double.parseDouble(mView.getCurrentPrice());

        }
    }

    /**
     * Sets the symbol id and both side fields to the same side, then the trade ids. placeOrder
     * fills the trade ids again just before sending.
     */
    private void fillOrderSymbol(SymbolQuery mSymbolData, OrderSide os, com.garnebex.djcoretrade.data.order2.OrderEntry order) {
        order.symbol = mSymbolData.symbolBaseInfo.getSymbolId();
        order.bs = os;
        order.bs1 = os;

        fillTradeIds(order, mTradeIDResult, mSymbolInfo, null);
    }

    /**
     * 自己包成SymbolSelectionData
     */
    private SymbolSelectionData buildOptionSymbolData(SymbolInfo symbolInfo){
        // Uses the month, nav node and list ids saved by changeOptionData. As a new object it
        // never matches mOptionSymbolData by reference, so changeOptionData applies it.
        SymbolSelectionData data = new SymbolSelectionData();
        data.setMonthid(mMonthID);

        SymbolQuery q = new SymbolQuery();
        q.navNodeID = mNavNodeID;
        q.listID = mListID;
        q.symbolBaseInfo = symbolInfo;

        data.setChangeSymbolData(q);
        return  data;
    }

    /**
     * Replies are ignored while hidden. A reply to the pending quote-id lookup restarts
     * changeOptionData. A reply for the current symbol id stores the info, refreshes the symbol
     * views and quantity limits, clears the dirty flag and forces the price request that was
     * waiting for this info. Other ids are ignored.
     */
    @Override
    public void onSymbolInfoReady(String quoteID, SymbolInfoCallback callbackObject, TradeSymbolInfo symbolInfo) {
        if(!isVisible()){
            return;
        }

        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID) &&
                mSymbolQuoteID.equals(quoteID)){
            // 先重置mSymbolQuoteID後，再去呼叫changeOptionData
            mSymbolQuoteID = "";
            changeOptionData(buildOptionSymbolData(symbolInfo));
        }else if (mSymbolData != null &&
                mSymbolData.symbolBaseInfo.getSymbolId().equals(quoteID)) {
            this.mSymbolInfo = symbolInfo;
            // The selection is updated in place so the title presenter shows the detailed info.
            mOptionSymbolData.getChangeSymbolData().symbolBaseInfo = symbolInfo;
            mView.setSymbolData(mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getSymbolId());
            mSymbolSelectHandler.setSymbolData(mOptionSymbolData.getChangeSymbolData());
            mSymbolSelectHandler.refreshView();
            mPriceHandler.setSuperSymbolInfo(symbolInfo);

            logger.debug("{}, onSymbolInfoReady, id={}, GType={}, orgName={}, month={}, sp={}, dp={}",
                    TAG, mSymbolData.symbolBaseInfo.getSymbolId(), symbolInfo.getGType(), symbolInfo.getOrgName(), symbolInfo.getMonth(), symbolInfo.getSp(), symbolInfo.getDp());

            updateQtyLimit(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, symbolInfo.getDetail());
            // onLotSizeResult runs the same check, so the reply that arrives last, symbol info or
            // lot size, can be the one that sets the flag.
            if(checkOrderQty(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo, mTradeIDResult)){
                mIsLotSizeUpdate = true;
            }
            isSymbolInfoDataDirty = false;
            refreshTradePrice(true);

            updateBuySellButtonState();
        }
    }

    /**
     * Only logs. The dirty flag stays set, so the next refreshSymbolInfo asks again.
     */
    @Override
    public void onSymbolInfoError(String quoteID, String errorCode, String errorMsg) {
        if(!isVisible()){
            return;
        }
        logger.error("{}, onDataError errCode = {}, errorMsg = {}", TAG, errorCode, errorMsg);
    }

    /**
     * Dispatches by issuer identity. A price update for the current symbol id re-reads and applies
     * its item. A quantity-limit update for the option product recomputes limits once symbol info
     * exists. Nothing is done while hidden.
     */
    @Override
    public void onEvent(Object issuer, Object idObject) {
        if(!isVisible()){
            return;
        }

        if(mTradePriceEntry == issuer){
            if(idObject instanceof String){
                String id = (String)idObject;
                if(id.equals(mSymbolData.symbolBaseInfo.getSymbolId())){
                    mTradePriceItem = mTradePriceEntry.getTradePriceItem(id);
                    mPriceHandler.setTradePriceItem(mTradePriceItem);
                    logger.debug("{}, onDataUpdate, mTradePriceItem={}, settle={}", TAG, mTradePriceItem, mTradePriceItem.mSettle);

                    updateTradePriceItemView();
                    updateBuySellButtonState();

                }
            }
        }
        else if(mTradeQtyLimitEntry == issuer){
            QtyItem items = (QtyItem)idObject;
            // Updates whose code maps to any other product type are ignored.
            if(com.garnebex.djcoretrade.data.order.ProductType.fromCode(items.tt) == com.garnebex.djcoretrade.data.order.ProductType.F_OPTION &&
                    mSymbolInfo != null){
                updateQtyLimit(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mSymbolInfo.getDetail());
            }
        }
    }

    /**
     * Errors from the price source are only logged, and other issuers are ignored.
     */
    @Override
    public void onEventWithData(Object issuer, String errorCode, String errorMsg) {
        if(mTradePriceEntry == issuer){
            logger.error("{}, onDataError errCode = {}, errorMsg = {}", TAG, errorCode, errorMsg);
        }
    }


    /**
     * Only a reply whose entry is the current token counts. A null result leaves the cost dirty,
     * so a later refreshCost(false) queries again. Errors are logged, otherwise the value is
     * shown. In both cases the info area is disabled and the cost is marked clean.
     */
    @Override
    public void onStrResult(TradeService service, StrResult result, Object entry) {
        if(!isVisible()){
            return;
        }
        if(entry == mQueryCostEntry){
            if(result == null){
                return;
            }
            if(result.error != null){
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getMessage()+"("+result.error.getCode()+")");
            }
            else{
                mInfoHandler.setBailMoneyValue(result.strResult);
            }
            mInfoHandler.setInfoEnabled(false);
            isCostDirty = false;
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onInfoResult(TradeService service, MarginInfoResult result) {

    }

    @Override
    public void onOverseaResult(TradeService service, OverseaItemMapResult result) {

    }

    /**
     * Accepts a reply only from the service object last stored in mCurrentTsInfoSvc and only for
     * the current symbol id. The result is stored and the dirty flag cleared even when it carries
     * an error, which is just logged.
     */
    @Override
    public void onLotSizeResult(TradeService service, PairLotSizeResult result){
        if(!isVisible()){
            return;
        }
        if(service != mCurrentTsInfoSvc ||
                this.mSymbolData == null ||
                this.mSymbolData.symbolBaseInfo == null){
            return;
        }

        if (result != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(result.symbolID1)) {
            mTradeIDResult = result;
            isTSInfoDirty = false;
            if(checkOrderQty(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo, mTradeIDResult)){
                mIsLotSizeUpdate = true;
            }

            if (result.error != null) {
                logger.error("{}, error={}({})", TAG, result.error.getMessage(), result.error.getCode());
            }
        }
    }

    @Override
    public void onQueryError(Object issuer, NamedItem errorObject){

    }

    /**
     * Gets the price source from getInstance and registers this panel as its listener, once.
     * releaseTradePriceEntry undoes both.
     */
    private void ensureTradePriceEntry() {
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    /**
     * The symbol is unsubscribed before the callback is removed, so mSymbolData must still be set
     * for it to be removed. The next requestTradePrice registers again.
     */
    private void releaseTradePriceEntry(){
        if(mTradePriceEntry != null){
            if(mSymbolData != null){
                mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            }
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    /**
     * Rebuilds the price subscription: it releases the source, drops the cached item and forces a
     * new request with price updating on. Symbol info is asked again only if it is still dirty.
     */
    @Override
    protected void onReconnected(){
        releaseTradePriceEntry();
        mTradePriceItem = null;
        isTradePriceDataDirty = true;
        refreshSymbolInfo(false);
        setUpdatePrice(true);
        refreshTradePrice(true);
    }

    @Override
    protected void onTsIdChanged(String tsID){
        // A new TS id makes the stored service, cost token and order handler stale. Cost and trade
        // id are marked dirty here, so the false arguments below still send requests while
        // visible.
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;
        isTSInfoDirty = true;
        isCostDirty = true;
        refreshCost(false);
        refreshTradeId(false);

        // Quantity limits are recomputed for the new TS id only when symbol info is present.
        if(mSymbolInfo != null){
            updateQtyLimit(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, mSymbolInfo.getDetail());
        }
    }

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult r){

    }

    /**
     * 憑證流程成功後送出委託
     */
    @Override
    public void onCertFlowNotify(ICertProvider c, CertFlowContext flowContext){
        // Statuses other than SUCCESS do nothing here. On success the order sent is mOrderObj,
        // built before the flow started.
        if(flowContext.status == CertFlowContext.FlowStatus.SUCCESS){
            sendOrder();
        }
    }

    @Override
    public void onCertFlowError(CertFlowContext flowContext, ICertOperationResult r){

    }

}
