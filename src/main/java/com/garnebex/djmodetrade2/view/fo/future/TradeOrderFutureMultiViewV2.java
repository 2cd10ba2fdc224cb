/*
 * Drives an Android order-entry view for a two-leg future spread, taking the quotes, prices and
 * limits from a single combined symbol built from the two legs. Selecting a symbol goes through
 * onOptionSymbolSelected and changeSymbolData; preChangeSymbolData may hold the change back until
 * symbol info for the exchange or market ids arrives in handleSymbolInfoUpdate. clearTradeInfo
 * requests the combined symbol and each leg's info while the dirty flags are set, and
 * handleSymbolInfoUpdate clears those flags as each answer arrives. Price quotes are accepted only
 * for the combined symbol once it is known. buildOrderEntry and buildConfirmEntry then turn the
 * shared fields into an order with opposite sides on the two legs.
 */
package com.garnebex.djmodetrade2.view.fo.future;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.symbol2.SymbolChangeInfo;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.OnOptionSymbolSelectedListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureComboOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderFOSelectSymbolControl;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays three roles besides being the order view: it refreshes on trade events, receives option
 * symbol picks, and launches the combo symbol search box for the symbol bar control.
 */
public class TradeOrderFutureMultiViewV2 extends BaseTradeOrderPresenterCbView implements TradeRefreshListener, OnOptionSymbolSelectedListener, TradeOrderFOSelectSymbolControl.SymbolBoxLauncher {
    private static final Logger logger = LoggerFactory.getLogger(TradeOrderFutureMultiViewV2.class);

    public TradeOrderFutureMultiViewV2(Context context) {
        this(context, (AttributeSet) null);
    }

    public TradeOrderFutureMultiViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResIds.LayoutRes.layout_trade_order_future_multi;
    }

    /**
     * Each dirty flag starts true so the first clearTradeInfo requests every symbol info.
     * markSymbolInfoDirty sets them all again, and handleSymbolInfoUpdate clears each one when its
     * data arrives.
     */
    protected boolean isFutureSymbolInfoDataDirty = true;
    protected boolean isSymbolInfoData1Dirty = true;
    protected boolean isSymbolInfoData2Dirty = true;
    /**
     * Symbol info of the combined spread symbol. It stays null until a symbol info answer matches
     * the first result id of mCurrentFutureMakeSplitResult. Price handling, getSymbolID and
     * checkTradeEnabled all depend on it.
     */
    protected TradeSymbolInfo mFutureSymbolInfo;
    /**
     * Leg infos from the latest preChangeSymbolData. They are replaced one at a time as the
     * pending quote-id lookups answer, and then combined again through createSymbolData.
     */
    protected SymbolInfo mRequestSymbolInfo1;
    protected SymbolInfo mRequestSymbolInfo2;
    /**
     * Exchange or market id of leg 2 whose symbol info lookup is still pending. It is set to ""
     * once the answer has been consumed.
     */
    protected String mSymbolQuoteID2;

    @Override
    protected void initView() {
        // The product type is assigned before super.initView(), so it is already FutureM while the
        // base setup runs, and the five-price keyboard below gets the same type.
        mTradeType = ProductType.FutureM;
        super.initView();
        // The symbol bar reports closed searches back here, and it uses launch() to open the combo
        // search box.
        mTradeBarSymbolSelectControl.setCloseSymbolSearchListener(this);
        mTradeBarSymbolSelectControl.setTradeSymbolBoxLauncher(this);
        mTradeFivePriceKeyboard.setTradeInfo(mTradeType);
    }

    /**
     * Closes any open search and tells the search callback that data is ready; it does nothing
     * else.
     */
    public void refresh3() {
        dismissSearchCallback();
    }

    @Override
    protected void onClearButtonClicked() {
        updateCondIcon();
        super.onClearButtonClicked();
        // The combined-symbol result is dropped only after the base clear has run. The next
        // clearTradeInfo therefore has no split result and must build the combined symbol again.
        mCurrentFutureMakeSplitResult = null;
    }

    @Override
    protected void onViewStateChanged(ViewStateItemGroup entry) {
        updateCondIcon();
        super.onViewStateChanged(entry);
    }

    /**
     * Rechecks quote validity for every symbol this view may show: the first combined result, both
     * current leg ids, and the legs in mSymbolData when mSymbolID matches neither of them. The
     * boolean results are not used here.
     */
    private void updateCondIcon() {
        SymbolConversion result = mCurrentFutureMakeSplitResult;
        if (result != null && result.mResultSymbolID.size() > 0) {
            hasValidQuotes(result.mResultSymbolID.get(0));
        }
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            hasValidQuotes(mSymbolID);
        }
        if(!DjHelper.isNullOrEmpty(mSymbolID2)) {
            hasValidQuotes(mSymbolID2);
        }
        if (mSymbolData == null || mSymbolData.symbolBaseInfo == null) {
            return;
        }
        String name1 = mSymbolData.symbolBaseInfo.getSymbolId();
        String name2 = mSymbolData.symbolBaseInfo2.getSymbolId();
        // Example: if mSymbolID is "A" but mSymbolData now holds legs "B" and "C", both B and C
        // are checked together.
        if(mSymbolID != null && !mSymbolID.equals(name1) && !mSymbolID.equals(name2)) {
            hasValidQuotes(name1, name2);
        }
    }

    @Override
    public void launch() {
        dismissSearchBox();
        mSearchBox = new TradeSelectSymbolFutureComboOrderBox(getContext());
        // The search callback is looked up once and cached. It is taken only when exactly one
        // receiver is registered for "TRADE_FO_OPEN_SEARCH"; with zero or several receivers it
        // stays null and the box is never handed over.
        if (mFOSearchCallback == null) {
            LinkedList<Object> callbacks = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
            if (callbacks.size() == 1) {
                mFOSearchCallback = (TradeDataCallback) callbacks.get(0);
            }
        }
        mSearchBox.setParams();
        if (mFOSearchCallback == null) return;
        // Passes this view in three listener roles, with the current list id, a Buy default side
        // and the new box.
        mFOSearchCallback.notifyResultWithWidget(this, mTradeType, this, this, getSelectSymbolListID(), TradeSide.Buy, null, mSearchBox);
    }

    @Override
    public void onOptionSymbolSelected(SymbolChangeInfo symbolChangeInfo) {
        dismissSearchCallback();
        unregisterKeyboardReceivers();
        resetSymbolSelect();
        setBSType(symbolChangeInfo.bsTypePair.second);
        mTradeBarSymbolSelectControl.setSymbolDataM(symbolChangeInfo);
        changeSymbolData(symbolChangeInfo.changeSymbolData, true);
    }

    @Override
    public void onTradeParamsChanged(TradeAccount account, TradeParams params) {
        // Only a real buy or sell action from the params changes the spread side; any other value
        // keeps the current side.
        if(isBuyOrSellAction(params.mBS)) setBSType(params.mBS);
        super.onTradeParamsChanged(account, params);
    }

    @Override
    public void refreshAfterSymbolUpdate(String nID) {
        super.refreshAfterSymbolUpdate(nID);
        // After the base refresh the combined symbol is built again from both current leg ids.
        requestMakeFutureSymbol(mSymbolID, mSymbolID2);
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide buysell) {
        if(mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmViewV2(getContext());
            mConfirmView.setOnConfirmViewActionListener(this);
        }
        if(mSelectAccount == null || mSymbolData == null) return null;
        OrderEntry entry = new OrderEntry();
        entry.bs = buysell;
        entry.aid = mSelectAccount.getDisplayAID();
        entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
        entry.xqId2 = mSymbolData.symbolBaseInfo2.getSymbolId();
        // Each trade id falls back in order: the pair lot-size result, then the leg's own symbol
        // info, then "". An empty string at any step counts as missing.
        if (mTradeIDResult != null && !DjHelper.isNullOrEmpty(mTradeIDResult.tradeID1)) {
            entry.tradeId1 = mTradeIDResult.tradeID1;
        } else if (mSymbolInfo != null && !DjHelper.isNullOrEmpty(mSymbolInfo.getTradeID())) {
            entry.tradeId1 = mSymbolInfo.getTradeID();
        } else {
            entry.tradeId1 = "";
        }
        if (mTradeIDResult != null && !DjHelper.isNullOrEmpty(mTradeIDResult.tradeID2)) {
            entry.tradeId2 = mTradeIDResult.tradeID2;
        } else if (mSymbolInfo2 != null && !DjHelper.isNullOrEmpty(mSymbolInfo2.getTradeID())) {
            entry.tradeId2 = mSymbolInfo2.getTradeID();
        } else {
            entry.tradeId2 = "";
        }
        entry.dispSymbolPair = Pair2.of(buildDisplaySymbolPair(), "");
        entry.tradeType = ProductType.FutureM;
        entry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        entry.ot = mOT;
        entry.cond = mCond;
        entry.pt = mPriceType;
        entry.qty = mCurrentQty;
        entry.session = mTDate != null ? mTDate.getSession() : "";
        // A price is copied only for the None and LIMIT price types; other types leave entry.price
        // unset.
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
            entry.price = mCurrentPrice;
        }
        return entry;
    }

    @Override
    protected QtyCheckResult checkPrice(boolean isValid) {
        if(!isValid) {
            OrderInfo info = new OrderInfo();
            info.symbolInfo = mFutureSymbolInfo;
            info.tradeType = mTradeType;
            info.tt = mTT;
            info.pt = mPriceType;
            info.isPreOrder = isPreOrderOrNotTDate(mTDate);
            info.strPrice = mCurrentPrice;
            // The pair is ordered (up limit, down limit), taken from the last accepted price
            // quote.
            info.limitPair = new Pair2<>(mUplimit, mDownLimit);
            return mPresenter.checkOrderPrice(info);
        }
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        return result;
    }

    @Override
    protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide buySell) {
        // Returns null instead of an entry when the view is hidden or any required field is
        // missing. An empty price blocks the order whenever the price type is PriceType.None.
        if (!mIsVisible ||
                mSelectAccount == null ||
                TextUtils.isEmpty(mSymbolID) ||
                TextUtils.isEmpty(mCurrentQty) ||
                mPriceType == null ||
                ((mPriceType == PriceType.None) && TextUtils.isEmpty(mCurrentPrice)
                )) {
            return null;
        }

        com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry = new com.garnebex.djcoretrade.data.order2.OrderEntry();
        orderEntry.aid = mSelectAccount.getAID();
        // Sets both leg symbols, the trade ids and the three sides from the requested spread side.
        fillOrderSymbols(mSymbolData,buySell,orderEntry);
        orderEntry.pt = mPriceType;
        fillPrice(mPriceType,orderEntry);
        orderEntry.ot = mOT;
        orderEntry.cond = mCond;
        // mCurrentQty must hold integer text; Integer.parseInt throws NumberFormatException
        // otherwise.
        orderEntry.qtyOriginal = Integer.parseInt(mCurrentQty);
        orderEntry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        // The trade date and session are copied only when a trade date is required; otherwise the
        // session is "" and tdate is left unset.
        if(isTDateRequired()) {
            orderEntry.tdate = mTDate.getTDate();
            orderEntry.session = mTDate.getSession();
        } else {
            orderEntry.session = "";
        }
        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}",orderEntry.cond,orderEntry.pt);
        return orderEntry;
    }

    @Override
    protected void changeSymbolData(SymbolQuery symbolData, boolean changeForPriceUICallback) {
        if(preChangeSymbolData(symbolData)) {
            SymbolQuery oldSymbolData = mSymbolData;
            if(isSymbolChanged(oldSymbolData, symbolData)) {
                hasValidQuotes(oldSymbolData.symbolBaseInfo.getSymbolId());
            }
            if(isSymbol2Changed(oldSymbolData, symbolData)) {
                hasValidQuotes(oldSymbolData.symbolBaseInfo2.getSymbolId());
            }
            super.changeSymbolData(symbolData, changeForPriceUICallback);
        }
    }

    /**
     * Compares leg-2 ids case-insensitively. It returns false when either side, its leg 2 or the
     * old id is null, so a missing leg never counts as a change.
     */
    protected boolean isSymbol2Changed(SymbolQuery preSymbolData, SymbolQuery currSymbolData) {
        return preSymbolData != null && preSymbolData.symbolBaseInfo2 != null && preSymbolData.symbolBaseInfo2.getSymbolId() != null && currSymbolData != null && currSymbolData.symbolBaseInfo2 != null && !preSymbolData.symbolBaseInfo2.getSymbolId().equalsIgnoreCase(currSymbolData.symbolBaseInfo2.getSymbolId());
    }

    @Override
    public String getSymbolID() {
        return mFutureSymbolInfo != null ?
                mFutureSymbolInfo.getSymbolId() :
                super.getSymbolID();
    }

    @Override
    protected boolean preChangeSymbolData(SymbolQuery symbolData) {
        mListID = symbolData.listID;
        mRequestSymbolInfo1 = symbolData.symbolBaseInfo;
        mRequestSymbolInfo2 = symbolData.symbolBaseInfo2;
        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - mSymbolData={}, mListID={}, " +
                        "mRequestSymbolInfo2={},\n NID={}, QuoteID={} ",
                mSymbolData, mListID, mRequestSymbolInfo2,
                (symbolData.symbolBaseInfo.getDetail() != null ? symbolData.symbolBaseInfo.getDetail().getExchange() : null),
                (symbolData.symbolBaseInfo.getDetail() != null ? symbolData.symbolBaseInfo.getDetail().getMarketName() : null)
        );
        Pair2<String, String> dataID = getQuoteIds(symbolData);
        mSymbolQuoteID = dataID.first;
        mSymbolQuoteID2 = dataID.second;
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            requestSymbolInfo(mSymbolQuoteID);
            return false;
        } else if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {
            requestSymbolInfo(mSymbolQuoteID2);
            return false;
        }
        return true;
    }

    @Override
    protected Pair2<String, String> getQuoteIds(SymbolQuery symbolData) {
        String nid1 = null;
        if(symbolData.symbolBaseInfo.getDetail() != null) {
            if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getExchange())) {
                nid1 = symbolData.symbolBaseInfo.getDetail().getExchange();
            } else if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getMarketName())) {
                nid1 = symbolData.symbolBaseInfo.getDetail().getMarketName();
            }
        }
        String nid2 = null;
        if(symbolData.symbolBaseInfo2.getDetail() != null) {
            if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDetail().getExchange())) {
                nid2 = symbolData.symbolBaseInfo2.getDetail().getExchange();
            } else if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDetail().getMarketName())) {
                nid2 = symbolData.symbolBaseInfo2.getDetail().getMarketName();
            }
        }
        return new Pair2<>(nid1, nid2);
    }

    @Override
    protected void markSymbolInfoDirty() {
        // All four flags are set, so clearTradeInfo requests the combined symbol and both legs
        // again.
        isFutureSymbolInfoDataDirty = true;
        isSymbolInfoDataDirty = true;
        isSymbolInfoData1Dirty = true;
        isSymbolInfoData2Dirty = true;
    }

    @Override
    protected boolean isSymbolBaseValid() {
        return isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo) &&
                isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo2);
    }

    @Override
    protected void updateTradePriceItemView() {
        if(!mIsVisible || mTradePriceItem == null) return;
        logger.debug("TRACE_FUTURE_PRICE, updateTradePriceItemView, mTradePriceItem.mIsReady={}", mTradePriceItem.mIsReady);
        if (!mTradePriceItem.mIsReady) return;
        logger.debug(
                "TRACE_FUTURE_PRICE:  updateTradePriceItemView " +
                        "- mIsPriceSelectNeedUpdate={}, mIsPriceUpdate={}, settle={}",
                mIsPriceSelectNeedUpdate,
                mIsPriceUpdate,
                mTradePriceItem.mSettle
        );
        if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
            // A status of -1 clears the price input instead of filling in a default price.
            if(mFutureSymbolInfo != null && mFutureSymbolInfo.getMarketType() == -1) {
                resetPriceInput();
            } else {
                if (hasValidPrice(mTradePriceItem)) {
                    String uplimitString = mTradePriceItem.mUpLimit;
                    String downlimitString = mTradePriceItem.mDownLimit;
                    logger.debug(
                            "TRACE_FUTURE_PRICE: updateTradePriceItemView" +
                                    " - FutureM, symbolID={}, uplimitString={}, downlimitString={}",
                            mCurrentFutureMakeSplitResult != null ?
                                    mCurrentFutureMakeSplitResult.mResultSymbolID.get(0) :
                                    null,
                            uplimitString,
                            downlimitString
                    );
                    // The limits are stored even when the later checks keep the price input
                    // unchanged, so checkPrice uses the latest limits.
                    mUplimit = mTradePriceItem.mUpLimit;
                    mDownLimit = mTradePriceItem.mDownLimit;
                    String priceString = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
                    // After the limit button is pressed, the account's default LIMIT price field
                    // wins over the side-based price, as long as a field id exists (not -1) and
                    // its value is not blank. The flag is consumed so this happens only once.
                    if (mIsLimitButtonClicked) {
                        int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
                        if (fieldID != -1) {
                            String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
                            logger.debug(
                                    "updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}",
                                    fieldID,
                                    tmpPrice,
                                    priceString
                            );
                            if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
                                priceString = tmpPrice;
                            }
                        }
                        mIsLimitButtonClicked = false;
                    }
                    // The price is written only when it is non-blank, updating is allowed and the
                    // user has not marked the price field with FieldFlag.PRICE.
                    if (priceString != null && priceString.length() > 0 &&
                            !QuoteFormatUtil.isBlankValue(priceString) &&
                            getIsUpdatePrice() &&
                            !isFieldFlagSet(BaseTradeOrderFutureView.FieldFlag.PRICE)
                    ) {
                        setPrice(priceString);
                    }
                }
            }
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
        }
        // The price hint is refreshed on every ready quote, whether or not a price was written.
        updatePriceHint(false);
    }

    /**
     * Expects both legs to be set in symbolData. Example: buying the spread gives bs=B, bs1=S,
     * bs2=B; selling gives S, B, S. Any other side leaves the three sides unset.
     */
    private void fillOrderSymbols(SymbolQuery symbolData, OrderSide buysell, com.garnebex.djcoretrade.data.order2.OrderEntry result) {
        result.symbol = symbolData.symbolBaseInfo.getSymbolId();
        result.symbol2 = symbolData.symbolBaseInfo2.getSymbolId();
        updateTradeIds(result, mTradeIDResult, mSymbolInfo, mSymbolInfo2);
        // the first leg takes the side opposite to the spread, the second leg the same side
        if(buysell == OrderSide.B) {
            result.bs = OrderSide.B;
            result.bs1 = OrderSide.S;
            result.bs2 = OrderSide.B;
        } else if(buysell == OrderSide.S) {
            result.bs = OrderSide.S;
            result.bs1 = OrderSide.B;
            result.bs2 = OrderSide.S;
        }
    }

    private void fillPrice(PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry result) {
        // mCurrentPrice must be numeric text here, as Double.parseDouble throws
        // NumberFormatException otherwise. Other price types leave result.price unset.
        if(priceType == null || priceType == PriceType.None) {
            result.price = Double.parseDouble(mCurrentPrice);
        }
    }

    @Override
    protected void clearState() {
        if(mSymbolData != null) {
            refreshOrderState();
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
        // Also drops the combined symbol info and its split result, which disables trading and
        // price handling until they are rebuilt.
        super.clearSymbolData();
        mFutureSymbolInfo = null;
        mCurrentFutureMakeSplitResult = null;
    }

    @Override
    protected void releaseResources() {
        // The control is reset before its reference is dropped; nothing here may use it
        // afterwards.
        mTradeBarSymbolSelectControl.reset();
        mTradeBarSymbolSelectControl = null;
        mFOSearchCallback = null;
    }

    @Override
    protected void updateFivePriceSymbol() {
        // The keyboard follows the combined spread symbol, not either leg, and is skipped until
        // that symbol is known.
        if(mFutureSymbolInfo == null) return;
        mTradeFivePriceKeyboard.setLastPrice(mFutureSymbolInfo.getSymbolId());
        logger.debug("TRACE_TRADE_ORDER_STATE: setTradeFivePriceSymbolID - check out make split result info " +
                        "mFutureSymbolInfo.symbolID={}, make-symbol-id={}, result-symbol-id={},\n result={}",
                mFutureSymbolInfo.getSymbolId(),
                (mCurrentFutureMakeSplitResult != null ?
                        mCurrentFutureMakeSplitResult.getFirstSourceSymbol() :
                        "[mCurrentFutureMakeSplitResult is null]"
                ),
                (mCurrentFutureMakeSplitResult != null ?
                        mCurrentFutureMakeSplitResult.mResultSymbolID.get(0) :
                        "[mCurrentFutureMakeSplitResult is null]"
                ),
                mCurrentFutureMakeSplitResult
        );
    }

    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery symbolData) {
        // The leg sides passed to the symbol bar are opposite for leg 1: a B spread gives S then
        // B, and any other side gives B then that side.
        Pair2<String, String> nidQid = getQuoteIds(symbolData);
        String nid1 = nidQid.first;
        String nid2 = nidQid.second;
        mTradeBarSymbolSelectControl.applyDualSymbols(symbolData, mBSType == OrderSide.B ? OrderSide.S :  OrderSide.B, mBSType);
        // false is passed for the progress state only when neither leg has a quote id and the
        // combined info is already known; every other case passes true.
        if((DjHelper.isNullOrEmpty(nid1) && DjHelper.isNullOrEmpty(nid2))) {
            if(mFutureSymbolInfo != null) {
                mTradeBarSymbolSelectControl.setProgressByType(mTradeType, false);
            } else {
                mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
            }
        } else {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
        }
    }

    private void dismissSearchCallback() {
        // The search callback is told data is ready before the box is hidden and released.
        if(mFOSearchCallback != null) {
            mFOSearchCallback.onDataReady();
        }
        dismissSearchBox();
    }

    private void dismissSearchBox() {
        if (mSearchBox != null) {
            mSearchBox.hide();
            mSearchBox = null;
        }
    }

    @Override
    protected void clearTradeInfo() {
        if (isFutureSymbolInfoDataDirty) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - requestMakeFutureSymbol({}, {}) ", mSymbolID, mSymbolID2);
            if (!requestMakeFutureSymbol(mSymbolID, mSymbolID2)) {
                logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - failure to requestMakeFutureSymbol({}, {}) ", mSymbolID, mSymbolID2);
            }
        }
        if(isFutureSymbolInfoDataDirty && mCurrentFutureMakeSplitResult != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for FutureMakeSplitResult.mResultSymbolID={} ", mCurrentFutureMakeSplitResult.mResultSymbolID);
            requestSymbolInfo(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
        }
        if (isSymbolInfoData1Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo={} ", mSymbolData.symbolBaseInfo);
            requestSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        if (isSymbolInfoData2Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo2 != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo2={} ", mSymbolData.symbolBaseInfo2);
            requestSymbolInfo(mSymbolData.symbolBaseInfo2.getSymbolId());
        }
    }

    @Override
    protected boolean checkTradeEnabled(boolean isValid) {
        // Trading stays disabled until the combined info has arrived and its dirty flag is
        // cleared. After that the price check runs against the combined symbol id.
        return mFutureSymbolInfo != null && !isFutureSymbolInfoDataDirty ? updatePriceInfo(isValid, mFutureSymbolInfo.getSymbolId()) : false;
    }

    @Override
    protected boolean hasValidQuotes(String... symbolIDs) {
        if(symbolIDs == null || symbolIDs.length == 0) {
            if(mFutureSymbolInfo != null) {
                super.hasValidQuotes(mFutureSymbolInfo.getSymbolId());
            }
            if(mSymbolID != null) {
                return super.hasValidQuotes(mSymbolID, mSymbolID2);
            }
            return true;
        }
        return super.hasValidQuotes(symbolIDs);
    }

    @Override
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo symbolInfo) {
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, symbolInfo={}, mSymbolData={} ", symbolID, symbolInfo, mSymbolData);
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={} ", symbolID, mSymbolQuoteID);
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolID)) {
            // The pending id is cleared before setSymbolData, so a repeated answer for the same id
            // falls through to the later branches.
            mSymbolQuoteID = "";
            mRequestSymbolInfo1 = symbolInfo;
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo1={}  ", symbolID, mSymbolQuoteID, mRequestSymbolInfo1);
            setSymbolData(createSymbolData(new SymbolInfo[]{mRequestSymbolInfo1, mRequestSymbolInfo2}));
        } else {
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID2={} ", symbolID, mSymbolQuoteID2);
            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.equals(symbolID)) {
                mSymbolQuoteID2 = "";
                mRequestSymbolInfo2 = symbolInfo;
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo2={}  ", symbolID, mSymbolQuoteID, mRequestSymbolInfo2);
                setSymbolData(createSymbolData(new SymbolInfo[]{mRequestSymbolInfo1, mRequestSymbolInfo2}));
            } else {
                // Answers arriving before any symbol data are dropped.
                if(mSymbolData == null) return;
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mCurrentFutureMakeSplitResult={} ", symbolID, mCurrentFutureMakeSplitResult);
                if (mCurrentFutureMakeSplitResult != null && mCurrentFutureMakeSplitResult.mResultSymbolID.get(0).equals(symbolID)) {
                    // Once the combined info arrives both combined dirty flags are cleared. Trade
                    // enabling and price quotes depend on this.
                    mFutureSymbolInfo = symbolInfo;
                    logger.debug("TRACE_SYMBOL_ID: handleSymbolInfoUpdate - mSymbolID={}, " +
                                    "mSymbolData={}, mFutureSymbolInfo={} ",
                            mSymbolID,
                            mSymbolData,
                            mFutureSymbolInfo.getSymbolId()
                    );
                    updateFivePriceSymbol();
                    setTradeBarSymbolSelectControl(mSymbolData);
                    isFutureSymbolInfoDataDirty = false;
                    isSymbolInfoDataDirty = false;
                    logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mFutureSymbolInfo.getSymbolID={} ", symbolID, mFutureSymbolInfo.getSymbolId());
                    updateSymbolInfo();
                    String lotSize = getLotSizeString(mIsLotSizeUpdate, symbolInfo, mTradeIDResult);
                    // The qty limit is requested only for a positive lot size, such as "1". "0" or
                    // text that is not a number leaves mLotSize and the update flag unchanged.
                    if (TradeUtil.isPositiveNumber(lotSize)) {
                        mIsLotSizeUpdate = true;
                        mLotSize = lotSize;
                        requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
                        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, lotSize={},\n mIsLotSizeUpdate={},\n mTradeIDResult={} ", symbolID, lotSize, mIsLotSizeUpdate, mTradeIDResult);
                    }
                } else if (mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {
                    // The leg info is stored in three places at once: mSymbolInfo, mSymbolID and
                    // mSymbolData.
                    mSymbolID = (mSymbolInfo = symbolInfo).getSymbolId();
                    mSymbolData.symbolBaseInfo = symbolInfo;
                    isSymbolInfoData1Dirty = false;
                    logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolData.symbolBaseInfo={} ", symbolID, mSymbolData.symbolBaseInfo);
                } else if (mSymbolData.symbolBaseInfo2 != null && mSymbolData.symbolBaseInfo2.getSymbolId().equals(symbolID)) {
                    mSymbolID2 = (mSymbolInfo2 = symbolInfo).getSymbolId();
                    mSymbolData.symbolBaseInfo2 = symbolInfo;
                    isSymbolInfoData2Dirty = false;
                    logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolData.symbolBaseInfo2={} ", symbolID, mSymbolData.symbolBaseInfo2);
                }
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, isSymbolInfoData1Dirty={}, isSymbolInfoData2Dirty={} , " +
                                "mForceNoUpdatePriceUI={}",
                        symbolID, isSymbolInfoData1Dirty, isSymbolInfoData2Dirty, mForceNoUpdatePriceUI
                );
                // Price updating and price-select mode are switched on only when both legs have
                // arrived and price UI updates are not forced off.
                if (!isSymbolInfoData1Dirty && !isSymbolInfoData2Dirty && !mForceNoUpdatePriceUI) {
                    setIsUpdatePrice(true);
                    mIsTradePriceDataDirty = true;
                    setPriceSelectMode(true, true);
                }
            }
        }
    }

    @Override
    protected void handleTradePriceUpdate(String symbolID, QuoteFields tradePriceItem) {
        // Only quotes for the combined symbol are taken, matched case-insensitively.
        // mFutureSymbolInfo is non-null whenever its dirty flag is false, because both are set
        // together in handleSymbolInfoUpdate.
        if (!isSymbolReady()) return;
        logger.debug("TRACE_TRADE_ORDER_STATE: handleTradePriceUpdate - symbolID={}, tradePriceItem={}, isCostDirty={} ", symbolID, tradePriceItem, isCostDirty);
        if (!DjHelper.isNullOrEmpty(symbolID) && !isFutureSymbolInfoDataDirty && symbolID.equalsIgnoreCase(mFutureSymbolInfo.getSymbolId()) && tradePriceItem != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: handleTradePriceUpdate - symbolID={}, tradePriceItem={}, mFutureSymbolInfo={} ", symbolID, tradePriceItem, mFutureSymbolInfo);
            mTradePriceItem = tradePriceItem;
            updateTradePriceItemView();
            // A stale cost causes one more trade info request after the quote is applied.
            if (isCostDirty) {
                requestTradeInfo(false);
            }
        }
    }

    @Override
    protected void handleTradeIdUpdate(PairLotSizeResult tradeIDResult) {
        if(mSymbolData != null && tradeIDResult != null) {
            SymbolInfo symbolInfo1 = mSymbolData.symbolBaseInfo;
            SymbolInfo symbolInfo2 = mSymbolData.symbolBaseInfo2;
            if(symbolInfo1.getSymbolId().equals(tradeIDResult.symbolID1) &&
                    symbolInfo2.getSymbolId().equals(tradeIDResult.symbolID2)) {
                mTradeIDResult = tradeIDResult;
            }
        }
    }

    /**
     * Returns two lines, one per leg, in the order leg 1 then leg 2. Example: a B spread gives the
     * sell label with the leg-1 name, then a new line with the buy label and the leg-2 name. "" is
     * returned when a leg is missing or the side is neither B nor S.
     */
    private String buildDisplaySymbolPair() {
        if(mSymbolData.symbolBaseInfo == null || mSymbolData.symbolBaseInfo2 == null) return "";
        String orderBuyString = getFormattedString(AppResIds.StringIds.string_trade_buy);
        String orderSellString = getFormattedString(AppResIds.StringIds.string_trade_sell);
        if(mBSType == OrderSide.B) {
            return orderSellString +
                    " " +
                    mSymbolData.symbolBaseInfo.getSymbolName() +
                    "\n" +
                    orderBuyString +
                    " " +
                    mSymbolData.symbolBaseInfo2.getSymbolName();
        } else if(mBSType == OrderSide.S) {
            return orderBuyString +
                    " " +
                    mSymbolData.symbolBaseInfo.getSymbolName() +
                    "\n" +
                    orderSellString +
                    " " +
                    mSymbolData.symbolBaseInfo2.getSymbolName();
        }
        return "";
    }

}
