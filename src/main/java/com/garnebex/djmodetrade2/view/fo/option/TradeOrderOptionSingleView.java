/*
 * Backs the entry form for a single option order: it opens a symbol select box, reacts to the
 * chosen option, applies quotes for the current symbol to the price input, and turns the form
 * fields into an order entry and a confirmation entry. launch registers this view as the
 * select-box listener, so a pick comes back through onOptionSymbolSelected. Quotes arrive in
 * onTradePriceUpdate, which stores the item and calls unregisterKeyboardReceivers; that method
 * applies the stored quote to the limits, the stock info and the price field. The flags
 * mIsTradePriceDataDirty, mIsPriceSelectNeedUpdate and mIsPriceUpdate are set by updatePriceState
 * and refreshSymbolViews and cleared once a ready quote has been applied.
 */
package com.garnebex.djmodetrade2.view.fo.option;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.trade.symbolselect.widget.controller.OrderSymbolSelect;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.TradeSelectSymbolOptionOrderBox2;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderOptionSingleView extends BaseTradeOrderOptionPresenterCbView
        implements TradeSelectSymbolOptionOrderBox2.OnOptionSymbolSelectedListener {

    private final static Logger logger = LoggerFactory.getLogger(TradeOrderOptionSingleView.class);

    public TradeOrderOptionSingleView(Context context) {
        this(context, null);
    }

    public TradeOrderOptionSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResIds.LayoutRes.layout_trade_order_option_s_subview;
    }

    @Override
    protected void initView() {
        // The product type is assigned before super.initView() runs, so it is already in place
        // during the base setup.
        mTradeType = ProductType.Option;
        super.initView();
        setBackgroundColor(ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black));
    }

    @Override
    public void launch() {
        // The handler is created on the first launch and reused afterwards; getSelectBoxHandler
        // returns null only while mSelectBoxHandler is still null.
        if (getSelectBoxHandler() == null)
            mSelectBoxHandler = new OrderSymbolSelect(getContext(), mViewHost.getIMostHost()
                    , mISymbolService, mTradeType);

        getSelectBoxHandler().setOnOptionSymbolSelectedListener(this);
        getSelectBoxHandler().openSymbolBox(mSymbolInfo);
    }

    /**
     * The cast assumes the stored handler is an OrderSymbolSelect; any other type would throw
     * ClassCastException here.
     */
    private OrderSymbolSelect getSelectBoxHandler() {
        return mSelectBoxHandler != null ? ((OrderSymbolSelect) mSelectBoxHandler) : null;
    }

    @Override
    protected void onTradePriceUpdate(String symbolId, QuoteFields tradePriceItem) {
        // Quotes for other symbols are ignored, and the ID match is case-insensitive; a null item
        // keeps the previously stored quote.
        if (!DjHelper.isNullOrEmpty(symbolId) && symbolId.equalsIgnoreCase(mSymbolID)) {
            if (tradePriceItem != null) {
                mTradePriceItem = tradePriceItem;
                unregisterKeyboardReceivers();
            }
        }
    }

    /**
     * Returns a price string or null. An F_OFFSET account always gets null. MARKET and MARKETRANGE
     * use the last price, then the previous close, and return null if both are blank. None and
     * LIMIT return the typed price unless it is empty. Every other price type returns null.
     * Example: MARKET with a blank mPriceValue and mPreClose "12.5" returns "12.5".
     */
    @Override
    protected String formatOrderType(AccountType acctType){
        if( acctType != AccountType.F_OFFSET ){
            if( mPriceType != PriceType.None
                    && mPriceType != PriceType.LIMIT){

                if(mTradePriceItem != null
                        && (mPriceType == PriceType.MARKET || mPriceType == PriceType.MARKETRANGE)){
                    // 市價或範圍市價再次送單，優先取dt
                    if(!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPriceValue)){
                        return mTradePriceItem.mPriceValue;
                    } else if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPreClose)){
                        return mTradePriceItem.mPreClose;
                    }
                }
            }else{
                // mCurrentPrice must be non-null, because contentEquals on null throws
                // NullPointerException.
                String tmpPrice = mCurrentPrice;
                if(!tmpPrice.contentEquals("")){
                    return tmpPrice;
                }
            }
        }
        return null;
    }

    @Override
    protected boolean isCostRequestEnabled(){
        return canRequestCost();
    }

    @Override
    protected void clearInputs() {
        // Nothing is reset while no symbol is loaded. The old symbol ID passed to showStockInfo is
        // read from mSymbolData before clearSymbolData runs.
        if( mSymbolData != null ){
            cancelCostTask();
            showStockInfo(false, mSymbolData.symbolBaseInfo.getSymbolId(),
                    null, null, null);
            clearSymbolData();
            mTradePriceItem = null;
            mIsLotSizeUpdate = false;
            mIsTradeIDUpdate = false;
            mTradeIDResult = null;
            mQtyLimitItem = null;
            mOrderObj = null;
            mSymbolInfo = null;
            mTDate = null;
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
            mSymbolQuoteID = "";
            mListID = "";
            mIsSendOrderNew = false;
            mForceNoUpdatePriceUI = false;
        }
    }

    @Override
    protected void requestSymbolInfo(){
        requestSymbolInfo(mSymbolID);
    }

    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery symbolQuery){
        // Only the quote ID, the first member of the key pair, is used. The progress indicator is
        // switched on only when that ID is non-empty.
        Pair2<String,String> symbolQuoteKey = getSymbolQuoteKey(symbolQuery);
        String symbolQuoteID = symbolQuoteKey.first;

        // The bar is driven by the stored option selection rather than by symbolQuery; after a
        // clear, that selection is null.
        setTradeBarSymbolSelectControl(mOptionSymbolData);

        if (DjHelper.isNullOrEmpty(symbolQuoteID))
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, false);
        else
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
    }

    @Override
    protected void onClearButtonClicked() {
        // The validity re-check runs against mSymbolID as it stands before the base clear, and the
        // stored option selection is dropped last.
        refreshCondView();
        super.onClearButtonClicked();
        mOptionSymbolData = null;
    }

    @Override
    protected void onTradeViewClear(ViewStateItemGroup tvState) {
        refreshCondView();
        super.onTradeViewClear(tvState);
        mOptionSymbolData = null;
    }

    /**
     * Re-validates the current symbol and does nothing when no symbol is set.
     */
    private void refreshCondView() {
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            hasValidSymbols(new String[]{mSymbolID});
        }
    }

    @Override
    public void onOptionSymbolSelected(SymbolSelectionData symbolData) {
        // Steps run in this order: close the box, drop the old symbol state, store the new
        // selection, set the side, update the bar, then show the confirm view with the
        // symbol-change data.
        dismissSelectBox();
        clearSymbolState();
        mOptionSymbolData = symbolData;

        // handle buysell first
        setBSType(symbolData.getBSType());

        setTradeBarSymbolSelectControl(symbolData);

        showConfirmView(symbolData.getChangeSymbolData());
    }

    @Override
    protected void changeSymbolData(SymbolQuery symbolData, boolean isRefresh) {
        // preChangeSymbolData can veto the change. When the symbol really changes, the old
        // symbol's validity is re-checked before the base class switches to the new one.
        if (!preChangeSymbolData(symbolData))
            return;

        SymbolQuery oldSymbolData = mSymbolData;
        if (isSymbolChanged(oldSymbolData, symbolData)) {
            hasValidSymbols(new String[] {oldSymbolData.symbolBaseInfo.getSymbolId()});
        }

        super.changeSymbolData(symbolData, isRefresh);
    }

    @Override
    protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide orderSide){

        // Returns null if the view is hidden, no account is chosen, the symbol or quantity is
        // empty, or the price picker is active with price type None and an empty price.
        if (!mIsVisible
                || mSelectAccount == null
                || TextUtils.isEmpty(mSymbolID)
                || TextUtils.isEmpty(mCurrentQty)
                || (mPriceSelectPicker.getActiveMode()
                    && mPriceType == PriceType.None
                    && mCurrentPrice.contentEquals(""))
                ){

            return null;
        }

        com.garnebex.djcoretrade.data.order2.OrderEntry qryEntry = new com.garnebex.djcoretrade.data.order2.OrderEntry();
        qryEntry.aid = mSelectAccount.getAccountId();
        qryEntry.symbol = mSymbolID;
        // Both side fields get the same side.
        qryEntry.bs = qryEntry.bs1 = orderSide;
        updateTradeIds(qryEntry, mTradeIDResult, mSymbolInfo, null);
        qryEntry.pt = mPriceType;
        fillPriceForOrder(mPriceType, qryEntry);

        qryEntry.ot = mOT;
        qryEntry.cond = mCond;
        // The quantity text must parse as an int; anything else throws NumberFormatException.
        qryEntry.qtyOriginal = Integer.parseInt(mCurrentQty);
        qryEntry.tt = mTT;
        // The trade date and session are filled only when a trade date is required and available;
        // otherwise session is an empty string and tdate keeps its default.
        if(isTDateRequired() && mTDate != null){
            qryEntry.tdate = mTDate.getTDate();
            qryEntry.session = mTDate.getSession();
        }else{
            qryEntry.session = "";
        }

        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}"
                ,qryEntry.cond,qryEntry.pt);

        return qryEntry;
    }


    @Override
    protected OrderEntry buildConfirmEntry(OrderSide orderSide){
        OrderEntry qryEntry = new OrderEntry();
        qryEntry.bs = orderSide;
        qryEntry.aid = mSelectAccount.getDisplayAccountId();
        qryEntry.xqId1 = mSymbolID;
        qryEntry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        qryEntry.dispSymbolPair = Pair2.of(mSymbolInfo != null ? mSymbolInfo.getSymbolId() : mSymbolID, "");
        qryEntry.tradeType = mTradeType;
        qryEntry.tt = mTT;
        qryEntry.ot = mOT;
        qryEntry.cond = mCond;
        qryEntry.pt = mPriceType;
        qryEntry.qty = mCurrentQty;
        qryEntry.session = (isTDateRequired() && mTDate != null) ? mTDate.getSession() : "";
        if (PriceType.None == mPriceType
                || PriceType.LIMIT == mPriceType) {
            qryEntry.price = mCurrentPrice;
        }
        return qryEntry;
    }

    @Override
    protected QtyCheckResult checkPrice(boolean scheckFlag){
        if(!scheckFlag){
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.symbolInfo = mSymbolInfo;
            orderInfo.tradeType = mTradeType;
            orderInfo.tt = mTT;
            orderInfo.pt = mPriceType;
            orderInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);

            orderInfo.strPrice = mCurrentPrice;
            orderInfo.limitPair = new Pair2<String,String>(mUplimit, mDownLimit);
            QtyCheckResult result = mPresenter.checkOrderPrice(orderInfo);

            return result;
        }else {
            QtyCheckResult sucResult = new QtyCheckResult();
            sucResult.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return sucResult;
        }
    }

    @Override
    protected void unregisterKeyboardReceivers(){
        if(mTradePriceItem == null ){
            return;
        }

        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}"
                ,mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);

        if( !mTradePriceItem.mIsReady ){
            return;
        }

        if( hasPriceData(mTradePriceItem) ){
            mUplimit = mTradePriceItem.mUpLimit;
            mDownLimit = mTradePriceItem.mDownLimit;
        }

        // mSymbolData must be non-null here, because its symbol ID is read unguarded.
        showStockInfo(true, mSymbolData.symbolBaseInfo.getSymbolId(),
                mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

        if(mIsPriceSelectNeedUpdate || mIsPriceUpdate){
            String priceString = null;
            // A market type of -1 clears the price input instead of filling it from the quote.
            if( mSymbolInfo != null && mSymbolInfo.getMarketType() == -1 ){
                resetPriceInput();
            }else {

                if( hasPriceData(mTradePriceItem) ){

                    priceString = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);

                    // The limit-button override is one-shot: the flag is cleared even when no
                    // default field exists (-1) or the field value is blank. In those cases the
                    // side-based price is kept.
                    if( mIsLimitButtonClicked ){
                        int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
                        if(fieldID != -1){
                            String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
                            logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", fieldID, tmpPrice, priceString);
                            if(!QuoteFormatUtil.isBlankValue(tmpPrice)){
                                priceString = tmpPrice;
                            }
                        }
                        mIsLimitButtonClicked = false;
                    }
                }

                // A price from the quote is written only if it is non-blank and price updating is
                // switched on.
                if(priceString != null && priceString.length() > 0
                        && !QuoteFormatUtil.isBlankValue(priceString)
                        && getIsUpdatePrice()){
                    setCurrentPrice(priceString);
                }
            }

            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
        }

        updatePriceHint(false);
        mIsTradePriceDataDirty = false;
    }

    @Override
    protected boolean updatePriceState(boolean isSymbolChanged, boolean isKeyboardHold) {
        if (isSymbolChanged) {
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }


        if ((mSymbolData != null && !isValidSymbolInfo(mSymbolData.symbolBaseInfo))) {
            resetPriceState();
            return false;
        }

        if (mSymbolInfo == null)
            return false;

        if (mIsVisible && mIsTradePriceDataDirty)
            return refreshWithSymbol(isKeyboardHold);

        return false;
    }

    @Override
    protected void refreshSymbolViews() {
        mIsTradePriceDataDirty = true;
        setIsUpdatePrice(false);
        updatePriceState(false, false);
    }
}
