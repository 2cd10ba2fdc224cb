/*
 * Drives a two-leg futures combo order form. The user picks a leg pair through a search box, the
 * legs' symbol info is resolved, and a combined futures symbol derived from the pair supplies
 * quotes, price limits and buying-power lookups. A selection flows through onOptionSymbolSelected,
 * applySymbolData and hasFlag, which may hold the change back until handleSymbolInfoUpdate
 * receives resolved info for a leg's quote ID. Dirty flags track which symbol info is stale:
 * markSymbolInfoDirty sets them, updateTradeInfoView requests info for each dirty one, and
 * handleSymbolInfoUpdate clears them as replies match. Once both legs are clean a price refresh is
 * requested, and buildOrderEntry turns the form state into an order with opposite sides on the two
 * legs.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future.v3;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.FutureMOrderEntry;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.symbol2.SymbolChangeInfo;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.OnOptionSymbolSelectedListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureComboOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderFOSelectSymbolControl;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 期貨複式下單頁面
 *
 */

public class DaqTradeOrderFutureMultiViewV3 extends DaqBaseTradeOrderPresenterCbViewV3
        implements
            TradeRefreshListener,
            OnOptionSymbolSelectedListener, TradeOrderFOSelectSymbolControl.SymbolBoxLauncher {

    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderFutureMultiViewV3.class);

    /**
     * Symbol info of the combined symbol named by the first result ID of
     * mCurrentFutureMakeSplitResult; it is set only in handleSymbolInfoUpdate and dropped by
     * clearSymbolData. While non-null it is the target for getSymbolID, flash placement, buying
     * power, price checks and the five-price keyboard.
     */
    protected TradeSymbolInfo mFutureSymbolInfo;
    /**
     * Leg base info captured by hasFlag from the latest selection; handleSymbolInfoUpdate replaces
     * a leg with the info resolved for its quote ID and rebuilds the combo symbol data from this
     * pair.
     */
    protected SymbolInfo mRequestSymbolInfo1;
    protected SymbolInfo mRequestSymbolInfo2;
    /**
     * Quote ID still waiting to be resolved for leg 2, taken from the leg's exchange or market
     * name; it is emptied when its info arrives, so a later reply with the same ID is not taken as
     * a leg-2 resolution again.
     */
    protected String mSymbolQuoteID2;
    /**
     * All three start dirty so the first updateTradeInfoView requests every symbol info;
     * isFutureSymbolInfoDataDirty also blocks quote handling and buying-power requests until the
     * combined symbol is resolved.
     */
    protected boolean isFutureSymbolInfoDataDirty = true;
    protected boolean isSymbolInfoData1Dirty = true;
    protected boolean isSymbolInfoData2Dirty = true;

    public DaqTradeOrderFutureMultiViewV3(Context context) {
        this(context, null);
    }

    public DaqTradeOrderFutureMultiViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_daq_trade_order_future_multi_v3;
    }

    /**
     * Returns the combined symbol's ID, or null while it is unresolved, so flash placement has no
     * target before the combined info arrives.
     */
    @Override
    String getFlashPlaceSymbolID() {
        if (mFutureSymbolInfo != null){
            return mFutureSymbolInfo.getSymbolID();
        }
        return null;
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        return new FutureMOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    /**
     * Snapshot of the form state handed to the order helper; a leg whose TradeSymbolInfo is not
     * resolved yet is passed as a new TradeSymbolInfo built from only its ID, so neither symbol
     * field is null.
     */
    @Override
    protected OrderParams getOrderSetting() {
        OrderParams result = new OrderParams();
        result.mTDate = mTDate;
        result.mTradeIDResult = mTradeIDResult;
        result.mChangeSymbolData = mSymbolData;
        result.mTradeAccount = mSelectAccount;
        result.mTradeType = mTradeType;
        result.mSymbolInfo = mSymbolInfo != null ? mSymbolInfo : new TradeSymbolInfo(mSymbolID);
        result.mSymbolInfo2 = mSymbolInfo2 != null ? mSymbolInfo2 : new TradeSymbolInfo(mSymbolID2);
        result.mLotSize = mLotSize;
        result.mBS = mBSType;
        result.mTT = mTT;
        result.mOT = mOT;
        result.mCond = mCond;
        result.mQty = mCurrentQty;
        result.mPT = mPriceType;
        result.mUpLimit = mUplimit;
        result.mDownLimit = mDownLimit;
        result.mPrice = mCurrentPrice;
        return result;
    }

    @Override
    protected void initView() {
        // The trade type is set before the base initialization runs, so that setup and the
        // keyboard's setTradeInfo both see FutureM.
        mTradeType = ProductType.FutureM;
        super.initView();
        mTradeBarSymbolSelectControl.setCloseSymbolSearchListener(this);
        mTradeBarSymbolSelectControl.setTradeSymbolBoxLauncher(this);
        mTradeFivePriceKeyboard.setTradeInfo(mTradeType);
    }

    @Override
    protected void onRelease() {
        // The open search is closed and its callback told that data is ready before the base
        // release runs.
        endSymbolSearch();
        super.onRelease();
    }

    /**
     * Only ends an open symbol search; it requests no data of its own.
     */
    public void refresh3() {
        endSymbolSearch();
    }

    @Override
    protected void onClearButtonClicked() {
        // Field requests are issued first, while the split result and leg IDs still hold the
        // current pair; the side is cleared before the base clear, and the split result is dropped
        // only after it.
        collectSymbolIds();
        setBSType(null);
        super.onClearButtonClicked();
        mCurrentFutureMakeSplitResult = null;
    }

    @Override
    protected void onViewStateGroupChanged(ViewStateItemGroup params) {
        // Same pre-step as on clear: field requests for the current symbols go out before the base
        // class handles the new view state.
        collectSymbolIds();
        super.onViewStateGroupChanged(params);
    }

    /**
     * Calls requestFieldsOnly for the combined result symbol, each non-empty leg ID and, when
     * mSymbolID matches neither leg of mSymbolData, both legs of mSymbolData together. Example:
     * mSymbolID "A" with data legs "B" and "C" adds a request for ("B", "C"); if mSymbolID equals
     * "B" or "C", no extra request is made.
     */
    private void collectSymbolIds() {
        SymbolConversion result = mCurrentFutureMakeSplitResult;
        if (result != null){
            if (result.mResultSymbolID.size() > 0){
                requestFieldsOnly(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
            }
        }
        if(!DjHelper.isNullOrEmpty(mSymbolID)) {
            requestFieldsOnly(mSymbolID);
        }
        if(!DjHelper.isNullOrEmpty(mSymbolID2)) {
            requestFieldsOnly(mSymbolID2);
        }
        if (mSymbolData  != null && mSymbolData.symbolBaseInfo != null){
            String symbolId = mSymbolData.symbolBaseInfo.getSymbolID();
            String symbolId2 = mSymbolData.symbolBaseInfo2.getSymbolID();
            if (mSymbolID != null && !mSymbolID.equals(symbolId)
            && !mSymbolID.equals(symbolId2)) {
                requestFieldsOnly(symbolId, symbolId2);
            }
        }
    }

    /**
     * Opens the combo symbol search. Any previous box is hidden first, and the callback is looked
     * up among the EventBus receivers for TRADE_FO_OPEN_SEARCH only when exactly one receiver is
     * registered; with none or several, and no cached callback, the new box is discarded and
     * nothing opens. The callback stays cached in mFOSearchCallback until releaseSubViews.
     */
    @Override
    public void launch() {
        releaseSearchBox();
        mSearchBox = new TradeSelectSymbolFutureComboOrderBox(getContext());
        if (mFOSearchCallback == null) {
            LinkedList<Object> list = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
            if (list.size() == 1) {
                mFOSearchCallback = (TradeDataCallback) list.get(0);
            }
        }
        if (mFOSearchCallback == null) {
            releaseSearchBox();
            return;
        }
        mSearchBox.setParams();

        // A callback was resolved, so mFOSearchCallback is non-null at this call.
        mFOSearchCallback.notifyResultWithWidget(
                this,
                mTradeType,
                this,
                this,
                getSelectSymbolListID(),
                TradeSide.Buy,
                null,
                mSearchBox
        );
    }

    /**
     * 更新下單表單標的內容
     *
     * @param changeInfo 選取的標的資料
     */
    @Override
    public void onOptionSymbolSelected(SymbolChangeInfo changeInfo) {
        // The search box is closed and field flags and the symbol view are reset before the new
        // pair is applied, so the previous pair's state does not carry over.
        endSymbolSearch();
        resetFieldFlags();
        resetSymbolView();
        // The second element of bsTypePair becomes the form's side; only buy or sell sides are
        // logged as a buy or sell click, while the change-symbol event is logged for every
        // selection.
        final OrderSide nextSide = changeInfo.bsTypePair.second;
        if (TradeViewHelper.isBuyAction(nextSide)) {
            reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), null);
        } else if (TradeViewHelper.isSellAction(nextSide)) {
            reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), null);
        }
        setBSType(nextSide);
        mTradeBarSymbolSelectControl.setSymbolDataM(changeInfo);
        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);
        // Called with fromSelect true; applySymbolData may hold the change back until the legs'
        // quote IDs are resolved.
        applySymbolData(changeInfo.changeSymbolData, true);
    }

    @Override
    public void onTradeParamsChanged(TradeAccount account, TradeParams params) {
        // Only an explicit buy or sell in the new params overrides the current side; any other
        // value keeps the side the user chose.
        if (isBuyOrSellAction(params.mBS)) {
            setBSType(params.mBS);
        }
        super.onTradeParamsChanged(account, params);
    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolID) {
        // After the base refresh, the combined symbol is requested again for the current leg pair,
        // so the split result follows the updated symbol.
        super.refreshAfterSymbolUpdate(symbolID);
        requestMakeFutureSymbol(mSymbolID, mSymbolID2);
    }

    /**
     * 建立下單顯示資料
     *
     * @param bs specify the buy-sell type
     */
    @Override
    protected com.garnebex.djmodetrade2.view.model.OrderEntry buildConfirmEntry(OrderSide bs) {
        // Without an account or symbol data there is nothing to confirm, and null is returned.
        if (mSelectAccount == null || mSymbolData == null) return null;

        com.garnebex.djmodetrade2.view.model.OrderEntry result = new com.garnebex.djmodetrade2.view.model.OrderEntry();
        result.bs = bs;
        result.aid = mSelectAccount.getDisplayAID();
        result.xqId1 = mSymbolData.symbolBaseInfo.getSymbolID();
        result.xqId2 = mSymbolData.symbolBaseInfo2.getSymbolID();
        // Each trade ID prefers the pair lot-size result, then the leg's symbol info, then an
        // empty string; for example, with mTradeIDResult null and leg 1's info holding trade ID
        // "T1", tradeId1 becomes "T1".
        if (mTradeIDResult != null
                && !DjHelper.isNullOrEmpty(mTradeIDResult.tradeID1)) {
            result.tradeId1 = mTradeIDResult.tradeID1;
        } else if (mSymbolInfo != null
                && !DjHelper.isNullOrEmpty(mSymbolInfo.getTradeID())) {
            result.tradeId1 = mSymbolInfo.getTradeID();
        } else {
            result.tradeId1 = "";
        }
        if (mTradeIDResult != null
                && !DjHelper.isNullOrEmpty(mTradeIDResult.tradeID2)) {
            result.tradeId2 = mTradeIDResult.tradeID2;
        } else if (mSymbolInfo2 != null
                && !DjHelper.isNullOrEmpty(mSymbolInfo2.getTradeID())) {
            result.tradeId2 = mSymbolInfo2.getTradeID();
        } else {
            result.tradeId2 = "";
        }
        result.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType,
                mBSType, mSymbolData);

        result.tradeType = ProductType.FutureM;

        result.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        result.ot = mOT;
        result.cond = mCond;
        result.pt = mPriceType;
        result.qty = mCurrentQty;
        result.session = mTDate != null ? mTDate.getSession() : "";
        // The price is filled only for None or LIMIT; any other price type leaves it unset in the
        // confirm entry.
        if ((mPriceType == PriceType.None) || (mPriceType == PriceType.LIMIT)) {
            result.price = mCurrentPrice;
        }

        return result;
    }

    @Override
    protected QtyCheckResult checkPrice(boolean priceOnly) {
        // With priceOnly the check is skipped and the price reported valid; otherwise it runs
        // against the combined symbol info, not the legs, with the current limits passed as an
        // (up, down) pair.
        if (priceOnly){
            QtyCheckResult result = new QtyCheckResult();
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return result;
        }
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mFutureSymbolInfo;
        orderInfo.tradeType = mTradeType;
        orderInfo.tt = mTT;
        orderInfo.pt = mPriceType;
        orderInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);
        return mPresenter.checkOrderPrice(orderInfo);
    }

    /**
     * 建立委託單
     *
     * @param bs specify the buy-sell type
     */
    @Override
    protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide bs) {
        // No order is built when the view is hidden, there is no account, leg 1's ID or the
        // quantity is empty, or no price type is set, nor when the price picker is active with
        // type None and an empty price.
        if (!mIsVisible) return null;
        if (mSelectAccount == null) {
            return null;
        }
        if (TextUtils.isEmpty(mSymbolID)) return null;
        if (TextUtils.isEmpty(mCurrentQty)) return null;
        if (mPriceType == null) return null;
        if (mPriceSelectPicker.getActiveMode() && (mPriceType == PriceType.None && "".equals(mCurrentPrice))) {
            return null;
        }

        com.garnebex.djcoretrade.data.order2.OrderEntry orderObj = new com.garnebex.djcoretrade.data.order2.OrderEntry();
        orderObj.aid = mSelectAccount.getAID();
        fillOrderSymbols(mSymbolData, bs, orderObj);
        orderObj.pt = mPriceType;
        fillOrderPrice(mPriceType, orderObj);
        orderObj.ot = mOT;
        orderObj.cond = mCond;
        // The quantity is parsed as a whole number; the guard above has only rejected an empty
        // string.
        orderObj.qtyOriginal = Integer.parseInt(mCurrentQty);
        orderObj.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        // Trade date and session are sent only when isTDateRequired holds; otherwise the session
        // is sent empty and tdate stays unset.
        if (isTDateRequired()) {
            orderObj.tdate = mTDate.getTDate();
            orderObj.session = mTDate.getSession();
        } else {
            orderObj.session = "";
        }
        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}", orderObj.cond, orderObj.pt);
        return orderObj;
    }

    @Override
    protected void applySymbolData(SymbolQuery newData, boolean fromSelect) {
        // A false return from hasFlag means the change waits on quote ID resolution, and nothing
        // is applied now.
        if (!hasFlag(newData)) {
            return;
        }

        SymbolQuery oldData = mSymbolData;
        // For each leg whose ID changed, fields are requested for the old leg ID before the base
        // class applies the new data.
        if (isSymbolChanged(oldData, newData)) {
            requestFieldsOnly(new String[]{ oldData.symbolBaseInfo.getSymbolID() });
        }
        if (isSymbol2Changed(oldData, newData)) {
            requestFieldsOnly(new String[]{ oldData.symbolBaseInfo2.getSymbolID() });
        }

        super.applySymbolData(newData, fromSelect);
    }

    /**
     * Will check symbol2 of the two symbol query
     *
     * @param oldData oldData
     * @param newData newData
     * @return true if symbol2 differs
     */
    protected boolean isSymbol2Changed(SymbolQuery oldData, SymbolQuery newData) {
        // False whenever either query, its leg-2 info or the old leg-2 ID is null; the comparison
        // ignores case, so "abc" and "ABC" count as unchanged.
        return oldData != null && oldData.symbolBaseInfo2 != null && oldData.symbolBaseInfo2.getSymbolID() != null &&
                newData != null && newData.symbolBaseInfo2 != null && !((oldData.symbolBaseInfo2.getSymbolID()).equalsIgnoreCase(newData.symbolBaseInfo2.getSymbolID()));
    }

    @Override
    public String getSymbolID() {
        // Falls back to the base class's symbol ID until the combined symbol is resolved.
        return mFutureSymbolInfo != null ?
                mFutureSymbolInfo.getSymbolID() : super.getSymbolID();
    }

    /**
     * This has side effects even though it looks like a query. It stores the list ID, both
     * legs' base info and both quote IDs. It returns false when a quote ID still needs resolving,
     * and the symbol is applied later from handleSymbolInfoUpdate.
     */
    @Override
    protected boolean hasFlag(SymbolQuery newData) {
        // Leg 1's quote ID is requested first and the method returns at once, so leg 2's is
        // requested only when leg 1 has none; true comes back only when neither leg has a quote
        // ID. Example: leg 1's detail exchange "X" and no detail on leg 2 gives a request for "X"
        // and false.
        mListID = newData.listID;
        mRequestSymbolInfo1 = newData.symbolBaseInfo;
        mRequestSymbolInfo2 = newData.symbolBaseInfo2;
        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - mSymbolData={}, mListID={}, mRequestSymbolInfo2={},\n NID={}, QuoteID={} ",
                mSymbolData, mListID, mRequestSymbolInfo2,
                newData.symbolBaseInfo.getDetail() != null ? newData.symbolBaseInfo.getDetail().getExchange() : null,
                newData.symbolBaseInfo.getDetail() != null ? newData.symbolBaseInfo.getDetail().getMarketName() : null);

        Pair2<String, String> pair = resolveQuoteIds(newData);
        mSymbolQuoteID = pair.first;
        mSymbolQuoteID2 = pair.second;
        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            requestSymbolInfo(mSymbolQuoteID);
            return false;
        }

        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {
            requestSymbolInfo(mSymbolQuoteID2);
            return false;
        }

        return true;
    }

    @Override
    protected Pair2<String, String> resolveQuoteIds(SymbolQuery newData) {
        // For each leg the detail's exchange wins when non-empty, else its market name; a leg
        // without detail, or with both values empty, yields null. Example: exchange "" and market
        // name "M" give "M".
        String quoteID1 = null;
        String quoteID2 = null;
        if (newData.symbolBaseInfo.getDetail() != null) {
            if (!DjHelper.isNullOrEmpty(newData.symbolBaseInfo.getDetail().getExchange())){
                quoteID1 = newData.symbolBaseInfo.getDetail().getExchange();
            } else if (!DjHelper.isNullOrEmpty(newData.symbolBaseInfo.getDetail().getMarketName())){
                quoteID1 = newData.symbolBaseInfo.getDetail().getMarketName();
            }
        }
        if (newData.symbolBaseInfo2.getDetail() != null) {
            if (!DjHelper.isNullOrEmpty(newData.symbolBaseInfo2.getDetail().getExchange())){
                quoteID2 = newData.symbolBaseInfo2.getDetail().getExchange();
            } else if (!DjHelper.isNullOrEmpty(newData.symbolBaseInfo2.getDetail().getMarketName())){
                quoteID2 = newData.symbolBaseInfo2.getDetail().getMarketName();
            }
        }
        return new Pair2<>(quoteID1, quoteID2);
    }

    @Override
    protected void markSymbolInfoDirty(){
        // Sets every dirty flag, including the base isSymbolInfoDataDirty, so the next
        // updateTradeInfoView re-requests the combined symbol and both legs.
        isFutureSymbolInfoDataDirty = true;
        isSymbolInfoDataDirty = true;
        isSymbolInfoData1Dirty = true;
        isSymbolInfoData2Dirty = true;
    }

    @Override
    protected boolean isSymbolInfoValid(){
        // Needs mSymbolData to be non-null; valid only when both legs pass isValidSymbolBase.
        return isValidSymbolBase(mSymbolData.symbolBaseInfo)
                && isValidSymbolBase(mSymbolData.symbolBaseInfo2);
    }

    /**
     * 依據最新的報價資料更新價格欄位
     */
    @Override
    protected void updateTradePriceItemView() {
        // These early returns leave the update flags set, so a later ready quote still applies
        // them; setPricePickerActive(false) is skipped on these paths too.
        if (!mIsVisible || mTradePriceItem == null) {
            return;
        }
        logger.debug("TRACE_FUTURE_PRICE, updateTradePriceItemView, mTradePriceItem.mIsReady={}", mTradePriceItem.mIsReady);
        if (!mTradePriceItem.mIsReady) {
            return;
        }

        logger.debug("TRACE_FUTURE_PRICE:  updateTradePriceItemView - mIsPriceSelectNeedUpdate={}, mIsPriceUpdate={}, settle={}", mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mSettle);
        // Work happens only when a price update is pending; both flags are cleared afterwards
        // whatever the outcome, so one pending update fills the price at most once.
        if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
            // A trading state of -1 on the combined symbol resets the price UI instead of filling
            // it from the quote.
            if (mFutureSymbolInfo != null && mFutureSymbolInfo.getTradingState() == -1) {
                resetPriceUi();
            } else {
                if (hasValidQuote(mTradePriceItem)) {
                    // This symbol ID and the limit strings below are read only for logging; the
                    // limits are stored from the quote itself.
                    String symbolID = mCurrentFutureMakeSplitResult != null? mCurrentFutureMakeSplitResult.mResultSymbolID.get(0) : null;
                    String uplimitString = mTradePriceItem.mUpLimit;
                    String downlimitString = mTradePriceItem.mDownLimit;
                    logger.debug("TRACE_FUTURE_PRICE: updateTradePriceItemView - FutureM, symbolID={}, uplimitString={}, downlimitString={}"
                            , symbolID, uplimitString, downlimitString);
                    mUplimit = mTradePriceItem.mUpLimit;
                    mDownLimit = mTradePriceItem.mDownLimit;

                    // The default price comes from the side and quote via getTradePriceString; a
                    // pending limit-button click replaces it with the account's limit price text
                    // unless that is blank, and the click flag is consumed either way.
                    String price = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
                    if (mIsLimitButtonClicked) {
                        String p = TradeUtil.getLimitPriceText(mSelectAccount, mTradePriceItem);
                        if (!QuoteFormatUtil.isBlankValue(p)) {
                            price = p;
                        }
                        mIsLimitButtonClicked = false;
                    }

                    // The price is written only when non-blank, price updates are allowed and the
                    // PRICE field flag is not set.
                    if (price != null && price.length() > 0 && !QuoteFormatUtil.isBlankValue(price)
                            && getIsUpdatePrice() && !hasFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.PRICE)) {
                        setPrice(price);
                    }
                }
            }
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
        }


        // Reached for every visible, ready quote, whether or not an update was pending.
        setPricePickerActive(false);
    }

    /**
     * 複式委託單
     */
    private void fillOrderSymbols(SymbolQuery symbolQuery, OrderSide side, com.garnebex.djcoretrade.data.order2.OrderEntry entry) {
        // The combo side is mirrored onto the legs: B gives leg 1 S and leg 2 B, S gives leg 1 B
        // and leg 2 S, matching the sides shown by setTradeBarSymbolSelectControl; any other side
        // leaves the bs fields unset.
        entry.symbol = symbolQuery.symbolBaseInfo.getSymbolID();
        entry.symbol2 = symbolQuery.symbolBaseInfo2.getSymbolID();
        updateTradeIds(entry, mTradeIDResult, mSymbolInfo, mSymbolInfo2);
        if (side == OrderSide.B) {
            entry.bs = OrderSide.B;
            entry.bs1 = OrderSide.S;
            entry.bs2 = OrderSide.B;
        } else if (side == OrderSide.S) {
            entry.bs = OrderSide.S;
            entry.bs1 = OrderSide.B;
            entry.bs2 = OrderSide.S;
        }
    }

    /**
     * 複式委託單
     */
    private void fillOrderPrice(PriceType pt, com.garnebex.djcoretrade.data.order2.OrderEntry entry) {
        // A null, None or LIMIT price type is a limit price and parsed from mCurrentPrice. Any
        // other type sends no price.
        if (pt == null || pt == PriceType.None || pt == PriceType.LIMIT) {
            // mCurrentPrice must hold a decimal number here; Double.parseDouble throws
            // NumberFormatException otherwise.
            entry.price = Double.parseDouble(mCurrentPrice);
        }
    }

    @Override
    protected void resetTradeState(){
        // Nothing is reset while no symbol data is loaded. The cost view is updated before
        // clearSymbolData runs; quote IDs become empty strings, which the isNullOrEmpty checks
        // treat like null; markSymbolInfoDirty at the end makes the next updateTradeInfoView
        // request every symbol again.
        if (mSymbolData != null) {
            updateCostView();
            clearSymbolData();
            mIsTradeIDUpdate = false;
            mIsLotSizeUpdate = false;
            mTradeIDResult = null;
            mTradePriceItem = null;
            mQtyLimitItem = null;
            mTDate = null;
            mOrderObj = null;
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
            mUplimit = null;
            mDownLimit = null;
            mQtyLimitItem = null;
            mIsSendOrderNew = false;
            mListID = "";
            mSymbolQuoteID = "";
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo1 = null;
            mRequestSymbolInfo2 = null;
            mForceNoUpdatePriceUI = false;
            markSymbolInfoDirty();
        }
    }

    @Override
    protected void clearSymbolData() {
        // Besides the base data, the combined symbol info and split result are dropped, so
        // getSymbolID falls back to the base ID and no combined quote target remains.
        super.clearSymbolData();
        mFutureSymbolInfo = null;
        mCurrentFutureMakeSplitResult = null;
    }

    @Override
    protected void releaseSubViews() {
        // Afterwards the symbol-select control and cached search callback are gone; launch would
        // look the callback up on the EventBus again.
        mTradeBarSymbolSelectControl.reset();
        mTradeBarSymbolSelectControl = null;
        mFOSearchCallback = null;
    }

    @Override
    protected void updateFivePriceSymbol(){
        // The keyboard is pointed at the combined symbol; until that symbol is resolved nothing
        // happens.
        if (mFutureSymbolInfo != null) {
            mTradeFivePriceKeyboard.setLastPrice(mFutureSymbolInfo.getSymbolID());
            logger.debug("TRACE_TRADE_ORDER_STATE: setTradeFivePriceSymbolID - check out make split result info mFutureSymbolInfo.symbolID={}, make-symbol-id={}, result-symbol-id={},\n result={}"
                    , mFutureSymbolInfo.getSymbolID()
                    , mCurrentFutureMakeSplitResult != null ? mCurrentFutureMakeSplitResult.getFirstSourceSymbol() : "[mCurrentFutureMakeSplitResult is null]"
                    , mCurrentFutureMakeSplitResult != null ? mCurrentFutureMakeSplitResult.mResultSymbolID.get(0) : "[mCurrentFutureMakeSplitResult is null]"
                    , mCurrentFutureMakeSplitResult
            );
        }
    }

    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery newData) {
        // Legs are shown with the same sides as fillOrderSymbols: leg 1 opposite mBSType (S when
        // it is B, otherwise B, null included) and leg 2 with mBSType.
        Pair2<String, String> pair = resolveQuoteIds(newData);
        String quoteID1 = pair.first;
        String quoteID2 = pair.second;
        mTradeBarSymbolSelectControl.applyDualSymbols(newData, mBSType == OrderSide.B ? OrderSide.S : OrderSide.B,
                mBSType);
        // setProgressByType gets false only when neither leg has a quote ID left to resolve and
        // the combined info is present; in every other case it gets true.
        if (DjHelper.isNullOrEmpty(quoteID1) && DjHelper.isNullOrEmpty(quoteID2) ){
            if (mFutureSymbolInfo != null) {
                mTradeBarSymbolSelectControl.setProgressByType(mTradeType, false);
            } else {
                mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
            }
        } else {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
        }
    }

    //region SelectSymbol Callback
    private void endSymbolSearch(){
        // The callback hears onDataReady before the box is hidden and dropped; with no callback
        // and no box the call has no effect.
        if (mFOSearchCallback != null) {
            mFOSearchCallback.onDataReady();
        }
        releaseSearchBox();
    }

    private void releaseSearchBox() {
        if (mSearchBox != null) {
            mSearchBox.hide();
            mSearchBox = null;
        }
    }
    //endregion

    @Override
    protected void updateTradeInfoView() {
        // The combined symbol for the current leg pair is asked for first, and a false return is
        // only logged; when a split result is already set, its first result ID is requested next.
        if(isFutureSymbolInfoDataDirty) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - requestMakeFutureSymbol({}, {}) ", mSymbolID, mSymbolID2);
            if (!requestMakeFutureSymbol(mSymbolID, mSymbolID2)) {
                logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - failure to requestMakeFutureSymbol({}, {}) ", mSymbolID, mSymbolID2);
            }
        }

        if(isFutureSymbolInfoDataDirty && mCurrentFutureMakeSplitResult != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for FutureMakeSplitResult.mResultSymbolID={} ", mCurrentFutureMakeSplitResult.mResultSymbolID);
            requestSymbolInfo(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
        }

        // Each leg is re-requested by its current ID while its flag is dirty;
        // handleSymbolInfoUpdate clears the flag once a reply matches that ID.
        if(isSymbolInfoData1Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo={} ", mSymbolData.symbolBaseInfo);
            requestSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolID());
        }

        if(isSymbolInfoData2Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo2 != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo2={} ", mSymbolData.symbolBaseInfo2);
            requestSymbolInfo(mSymbolData.symbolBaseInfo2.getSymbolID());
        }
    }

    @Override
    protected boolean requestBuyingPower(boolean isFlashRequest) {
        // Buying power is requested against the combined symbol only, and only once its info is
        // resolved; otherwise false is returned without any request.
        if (mFutureSymbolInfo != null && !isFutureSymbolInfoDataDirty) {
            return requestFieldsRefresh(isFlashRequest, mFutureSymbolInfo.getSymbolID());
        }
        return false;
    }

    @Override
    protected boolean requestFieldsOnly(String ...symbolIDs ) {
        // With no IDs, fields are requested for the combined symbol, whose result is ignored, and
        // then for the leg pair, whose result is returned; when mSymbolID is null, true is
        // returned. Explicit IDs go straight to the base class.
        if (symbolIDs == null || symbolIDs.length == 0) {
            if (mFutureSymbolInfo != null) {
                super.requestFieldsOnly(mFutureSymbolInfo.getSymbolID());
            }
            if(mSymbolID != null) {
                return super.requestFieldsOnly(mSymbolID, mSymbolID2);
            }
            return true;
        }
        return super.requestFieldsOnly(symbolIDs);
    }

    @Override
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo symbolInfo) {
        // Replies are matched in order: pending leg-1 quote ID, pending leg-2 quote ID, then, with
        // symbol data loaded, the combined result ID, leg 1's ID and leg 2's ID. The first match
        // wins, so an ID equal to several of these updates only the first.
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, symbolInfo={}, mSymbolData={} ", symbolID, symbolInfo, mSymbolData);
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={} ", symbolID, mSymbolQuoteID);
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolID)) { // leg 1
            mSymbolQuoteID = "";
            mRequestSymbolInfo1 = symbolInfo;
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo1={}  ", symbolID, mSymbolQuoteID, mRequestSymbolInfo1);
            // The combo symbol data is rebuilt from both requested legs. Leg 2 may still hold the
            // unresolved base info that hasFlag stored.
            setSymbolData(buildSymbolData(mRequestSymbolInfo1, mRequestSymbolInfo2));
            return;
        }
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID2={} ", symbolID, mSymbolQuoteID2);
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.equals(symbolID)) { // leg 2
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo2 = symbolInfo;
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo2={}  ", symbolID, mSymbolQuoteID, mRequestSymbolInfo2);
            setSymbolData(buildSymbolData(mRequestSymbolInfo1, mRequestSymbolInfo2));
        } else if(mSymbolData != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mCurrentFutureMakeSplitResult={} ", symbolID, mCurrentFutureMakeSplitResult);
            if (mCurrentFutureMakeSplitResult != null && mCurrentFutureMakeSplitResult.mResultSymbolID.get(0).equals(symbolID)) {
                // When the combined symbol arrives, the keyboard and trade bar are refreshed, the
                // combined and base dirty flags cleared, onSymbolChanged fires, and quantity
                // limits are requested for it with the current account and mTT.
                mFutureSymbolInfo = symbolInfo;
                logger.debug("TRACE_SYMBOL_ID: handleSymbolInfoUpdate - mSymbolID={}, mSymbolData={}, mFutureSymbolInfo={} ", mSymbolID, mSymbolData, mFutureSymbolInfo.getSymbolID());
                // 更新鍵盤的標的代碼
                updateFivePriceSymbol();
                setTradeBarSymbolSelectControl(mSymbolData);
                isFutureSymbolInfoDataDirty = false;
                isSymbolInfoDataDirty = false;
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mFutureSymbolInfo.getSymbolID={} ", symbolID, mFutureSymbolInfo.getSymbolID());

                onSymbolChanged();
                requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
            } else if (mSymbolData.symbolBaseInfo.getSymbolID().equals(symbolID)) {
                // A leg reply replaces that leg's info in mSymbolData and adopts the reply's ID as
                // the leg ID.
                mSymbolInfo = symbolInfo;
                mSymbolID = symbolInfo.getSymbolID();
                mSymbolData.symbolBaseInfo = symbolInfo;
                isSymbolInfoData1Dirty = false;
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolData.symbolBaseInfo={} ", symbolID, mSymbolData.symbolBaseInfo);
            } else if (mSymbolData.symbolBaseInfo2 != null && mSymbolData.symbolBaseInfo2.getSymbolID().equals(symbolID)) {
                mSymbolInfo2 = symbolInfo;
                mSymbolID2 = symbolInfo.getSymbolID();
                mSymbolData.symbolBaseInfo2 = symbolInfo;
                isSymbolInfoData2Dirty = false;
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolData.symbolBaseInfo2={} ", symbolID, mSymbolData.symbolBaseInfo2);
            }

            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, isSymbolInfoData1Dirty={}, isSymbolInfoData2Dirty={} , mForceNoUpdatePriceUI={}", symbolID, isSymbolInfoData1Dirty, isSymbolInfoData2Dirty, mForceNoUpdatePriceUI);
            // Checked after every reply that reaches this branch, so each later reply while both
            // legs are clean requests another price refresh unless mForceNoUpdatePriceUI is set.
            if (!isSymbolInfoData1Dirty && !isSymbolInfoData2Dirty && !mForceNoUpdatePriceUI) {
                setIsUpdatePrice(true);
                mIsTradePriceDataDirty = true;
                requestRefresh(true, true);
            }
        }

    }

    @Override
    protected void handleTradePriceUpdate(String symbolID, QuoteFields tradePriceItem) {
        // Quotes count only when the symbol type is supported, the combined info is resolved and
        // the ID matches the combined symbol case-insensitively; leg quotes are ignored here, and
        // cost is requested after the price view when isCostDirty is set.
        if (!isSymbolTypeSupported()) {
            return;
        }
        logger.debug("TRACE_TRADE_ORDER_STATE: handleTradePriceUpdate - symbolID={}, tradePriceItem={}, isCostDirty={} ", symbolID, tradePriceItem, isCostDirty);
        if (!DjHelper.isNullOrEmpty(symbolID)
                && !isFutureSymbolInfoDataDirty
                && symbolID.equalsIgnoreCase(mFutureSymbolInfo.getSymbolID())
                && tradePriceItem != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: handleTradePriceUpdate - symbolID={}, tradePriceItem={}, mFutureSymbolInfo={} ", symbolID, tradePriceItem, mFutureSymbolInfo);

            mTradePriceItem = tradePriceItem;

            updateTradePriceItemView();

            if (isCostDirty) {
                requestCost(false);
            }
        }
    }

    @Override
    protected void handleTradeIdResult(PairLotSizeResult tradeIdResult) {
        // The result is accepted only when its symbolID1 and symbolID2 equal leg 1's and leg 2's
        // IDs exactly and in that order; a swapped pair is ignored.
        if (mSymbolData == null || tradeIdResult == null) {
            return;
        }
        SymbolInfo symbolInfo = mSymbolData.symbolBaseInfo;
        SymbolInfo symbolInfo2 = mSymbolData.symbolBaseInfo2;
        if (symbolInfo.getSymbolID().equals(tradeIdResult.symbolID1) && symbolInfo2.getSymbolID().equals(tradeIdResult.symbolID2)) {
            mTradeIDResult = tradeIdResult;
            // The lot size is adopted only when it is a positive number; for example "0" or an
            // empty string leaves mLotSize and mIsLotSizeUpdate unchanged.
            String lotSize = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, tradeIdResult);
            if (TradeUtil.isPositiveNumber(lotSize)) {
                mIsLotSizeUpdate = true;
                mLotSize = lotSize;
            }
        }
    }

}
