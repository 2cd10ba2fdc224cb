/*
 * Drives the order form for a two-leg option order. The user picks a pair of option symbols in a
 * selection box. The view then looks up symbol info for each leg, waits for quotes on both, and
 * turns them into one spread price and one combined order. onSymbolSelected builds a SymbolQuery
 * and passes it to showConfirmView, which asks through preChangeSymbolData for one pending leg
 * lookup at a time. handleSymbolInfoUpdate feeds each result back into showConfirmView until no
 * lookup is pending. The chosen legs, their sides and their details live in mOptionMSymbolData,
 * which the order, confirm and price-check builders all read.
 */
package com.garnebex.djmodetrade2.view.fo.option;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.base.BaseSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.controller.MOrderSymbolSelect;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.AbsTradeSelectSymbolOptionMOrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself with the select box handler as its option listener, so a pick in the box
 * arrives at onSymbolSelected.
 */
public class TradeOrderOptionMultiView extends BaseTradeOrderOptionPresenterCbView implements AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener {
    private static final Logger logger = LoggerFactory.getLogger(TradeOrderOptionMultiView.class);
    /**
     * Both flags start true, so the first requestSymbolInfo queries each leg that exists;
     * markSymbolInfoDirty sets them again.
     */
    private boolean isSymbolInfoData1Dirty = true;
    private boolean isSymbolInfoData2Dirty = true;
    /**
     * Quote key of the second leg while its symbol-info lookup is pending. It is emptied when its
     * result arrives and by clearInputs. The first leg uses the inherited mSymbolQuoteID.
     */
    private String mSymbolQuoteID2;
    /**
     * Per-leg lookup results, kept between callbacks so that a later callback can rebuild the
     * symbol data with both legs.
     */
    private SymbolInfo mRequestSymbolInfo1, mRequestSymbolInfo2;

    public TradeOrderOptionMultiView(Context context) {
        this(context, null);
    }

    public TradeOrderOptionMultiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResIds.LayoutRes.layout_trade_order_option_m_subview;
    }

    @Override
    protected void initView() {
        // Assigned before super.initView() so the option-multi type is already in place when the
        // base setup runs.
        mTradeType = ProductType.OptionM;
        super.initView();
        setBackgroundColor(ViewUtils.getColor(getContext(), AppResIds.Colors.Black));
    }

    @Override
    public void launch() {
        // The handler is created only once; later launches reuse it and only re-register the
        // listener and reopen the box with the current symbol info.
        if (getSelectBoxHandler() == null) {
            mSelectBoxHandler = new MOrderSymbolSelect(getContext(),
                    mViewHost.getIMostHost(), mISymbolService, mTradeType);
        }
        getSelectBoxHandler().setOnOptionSymbolSelectedListener(this);
        getSelectBoxHandler().openSymbolBox(mSymbolInfo);
    }

    private MOrderSymbolSelect getSelectBoxHandler() {
        if (mSelectBoxHandler != null) {
            return (MOrderSymbolSelect) mSelectBoxHandler;
        }
        return null;
    }

    @Override
    protected void onTradePriceUpdate(String symbolID, QuoteFields tradePriceItem) {
        if (DjHelper.isNullOrEmpty(symbolID) || null == tradePriceItem) {
            return;
        }
        // Quotes are matched to a leg ignoring case; a quote for any other symbol is dropped.
        if (symbolID.equalsIgnoreCase(mSymbolID)) {
            mTradePriceItem = tradePriceItem;
        } else if (symbolID.equalsIgnoreCase(mSymbolID2)) {
            mTradePriceItem2 = tradePriceItem;
        }
        // The price fields are refreshed only once both legs have a quote, because the spread
        // needs both.
        if (null != mTradePriceItem && null != mTradePriceItem2) {
            unregisterKeyboardReceivers();
        }
    }

    @Override
    protected String formatOrderType(AccountType accountType) {
        String price = null;
        // None and LIMIT both use the typed price; an empty entry yields null, as does any price
        // type other than these and MARKET.
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
            //---------Use user input price
            String uiPrice = mCurrentPrice;
            if (uiPrice.contentEquals("") == false) {
                price = uiPrice;
            }
        } else if (mPriceType == PriceType.MARKET) {
            // Market orders show the spread of the two legs' quotes, combined with each leg's buy
            // or sell side; it stays null until both quotes and the selection exist.
            if (null != mTradePriceItem && null != mTradePriceItem2 && null != mOptionMSymbolData) {
                price = TradeUtil.calcSpread(mTradePriceItem, mOptionMSymbolData.mFirstBS, mTradePriceItem2, mOptionMSymbolData.mSecondBS);
            }
        }

        return price;
    }

    @Override
    protected boolean isCostRequestEnabled() {
        return canRequestCost();
    }

    @Override
    protected void requestSymbolInfo() {
        // Each leg is queried only if its dirty flag is set and that leg exists in the current
        // symbol data.
        if (isSymbolInfoData1Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo={} ",
                    mSymbolData.symbolBaseInfo);
            requestSymbolQuery(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        if (isSymbolInfoData2Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo2 != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo2={} ",
                    mSymbolData.symbolBaseInfo2);
            requestSymbolQuery(mSymbolData.symbolBaseInfo2.getSymbolId());
        }
    }

    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery symbolData) {
        // The quote keys tell whether a leg still needs a lookup; the bar's own content comes from
        // the SymbolSelection overload.
        Pair2<String,String> symbolPair = getSymbolQuoteKey(symbolData);
        String symbolData1Key = symbolPair.first, symbolData2Key = symbolPair.second;
        setTradeBarSymbolSelectControl(mOptionMSymbolData);
        // Progress shows while at least one key is non-empty, meaning a lookup is still pending;
        // with both keys empty it is hidden.
        if (DjHelper.isNullOrEmpty(symbolData1Key) && DjHelper.isNullOrEmpty(symbolData2Key)) {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, false);
        } else {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
        }
    }

    @Override
    protected void onClearButtonClicked() {
        // Reads the current leg IDs before the base clear runs, and the selection is dropped only
        // after the base clear.
        refreshCondView();
        super.onClearButtonClicked();
        mOptionMSymbolData = null;
    }

    @Override
    protected void onTradeViewClear(ViewStateItemGroup viewStateGroup) {
        refreshCondView();
        super.onTradeViewClear(viewStateGroup);
        mOptionMSymbolData = null;
    }

    private void refreshCondView() {
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            // Each leg is checked on its own and only when its ID is set, so a form with just one
            // leg loaded still works.
            hasValidSymbols(new String[]{mSymbolID});
        }
        if (!DjHelper.isNullOrEmpty(mSymbolID2)) {
            hasValidSymbols(new String[]{mSymbolID2});
        }
    }

    @Override
    protected void showConfirmView(SymbolQuery symbolData) {
        // A false result means a leg lookup was just requested; the change is finished later, from
        // handleSymbolInfoUpdate.
        if (preChangeSymbolData(symbolData)) {
            SymbolQuery oldSymbolData = mSymbolData;
            if (isSymbolChanged(oldSymbolData, symbolData)) {
                // The old leg IDs are re-checked only when they are being replaced.
                String symbolID = oldSymbolData.symbolBaseInfo.getSymbolId();
                hasValidSymbols(new String[]{symbolID});
            }

            if (isSymbol2Changed(oldSymbolData, symbolData)) {
                String symbolID2 = oldSymbolData.symbolBaseInfo2.getSymbolId();
                hasValidSymbols(new String[]{symbolID2});
            }

            super.changeSymbolData(symbolData, true);
        }
    }

    /**
     * Returns true only when both old and new data have a second leg and their IDs differ ignoring
     * case. For example, old "abc" and new "ABC" gives false, and a new query without a second leg
     * also gives false.
     */
    protected boolean isSymbol2Changed(SymbolQuery oldSymbolData, SymbolQuery newSymbolData) {
        if (null != oldSymbolData && null != oldSymbolData.symbolBaseInfo2 && null != oldSymbolData.symbolBaseInfo2.getSymbolId() &&
                null != newSymbolData && null != newSymbolData.symbolBaseInfo2 &&
                oldSymbolData.symbolBaseInfo2.getSymbolId().equalsIgnoreCase(newSymbolData.symbolBaseInfo2.getSymbolId()) == false) {
            return true;
        }
        return false;
    }

    @Override
    public void onSymbolSelected(SymbolSelection data) {
        // 避免不特定因素，當校驗過程中作第二次symbol選取，造成狀況錯亂，於此對狀態重置
        dismissSelectBox();
        clearSymbolState();

        mOptionMSymbolData = data;
        // The form's buy/sell type follows the second leg's side.
        setBSType(mOptionMSymbolData.mSecondBS);
        setTradeBarSymbolSelectControl(mOptionMSymbolData);
        SymbolQuery reqData = buildSymbolQuery(data);
        if (null != reqData) {
            showConfirmView(reqData);
        }
    }

    /**
     * Turns each non-empty leg ID into a BaseSymbolInfo with its normalised base ID and exchange
     * category; a leg with an empty ID stays null. The numeric fields start at 0.
     */
    private SymbolQuery buildSymbolQuery(SymbolSelection data) {
        SymbolQuery symbolData = new SymbolQuery();
        symbolData.listID = data.mListID;
        if (!DjHelper.isNullOrEmpty(data.mFirstSymbolID)) {
            // The exchange category is 0 when parseExchange cannot resolve one.
            int xCategory = null != SymbolId.parseExchange(data.mFirstSymbolID, false) ?
                    SymbolId.parseExchange(data.mFirstSymbolID, false).getValue() : 0;
            symbolData.symbolBaseInfo = new BaseSymbolInfo(data.mFirstSymbolID,
                    SymbolId.normalizeBaseId(data.mFirstSymbolID),
                    SymbolId.normalizeBaseId(data.mFirstSymbolID), 0, 0, 0, xCategory);
        }
        if (!DjHelper.isNullOrEmpty(data.mSecondSymbolID)) {
            int xCategory = null != SymbolId.parseExchange(data.mSecondSymbolID, false) ?
                    SymbolId.parseExchange(data.mSecondSymbolID, false).getValue() : 0;
            symbolData.symbolBaseInfo2 = new BaseSymbolInfo(data.mSecondSymbolID,
                    SymbolId.normalizeBaseId(data.mSecondSymbolID),
                    SymbolId.normalizeBaseId(data.mSecondSymbolID), 0, 0, 0, xCategory);
        }
        return symbolData;
    }

    @Override
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo symbolInfo) {
        // Handles the first leg's pending lookup. The key is emptied first, so a repeat callback
        // for the same ID falls through to the later branches.
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.contentEquals(symbolID)) {
            mSymbolQuoteID = "";
            mRequestSymbolInfo1 = symbolInfo;  // 當發生查詢第二次symbol，會有多次handler symbolInfo,先來的會被後來的覆蓋掉，於此記錄先來的symbolInfo
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo1={}  ",
                    symbolID, mSymbolQuoteID, mRequestSymbolInfo1);
            // Re-entering showConfirmView makes preChangeSymbolData request any key that is still
            // pending, or apply the symbol change once none is left.
            showConfirmView(buildSymbolData(new SymbolInfo[]{mRequestSymbolInfo1, mRequestSymbolInfo2}));
        } else {
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID2={} ",
                    symbolID, mSymbolQuoteID2);
            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.contentEquals(symbolID)) {
                mSymbolQuoteID2 = "";
                mRequestSymbolInfo2 = symbolInfo;  //當發生查詢第二次symbol，會有多次handler symbolInfo,先來的會被後來的覆蓋掉，於此記錄先來的symbolInfo
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo2={}  ",
                        symbolID, mSymbolQuoteID, mRequestSymbolInfo2);
                showConfirmView(buildSymbolData(new SymbolInfo[]{mRequestSymbolInfo1, mRequestSymbolInfo2}));
            } else {
                if (null == mSymbolData) {
                    return;
                }

                // Neither pending key matched, so this is a refresh for legs already loaded; only
                // a case-sensitive ID match updates a leg.
                if (mSymbolID.contentEquals(symbolID)) {
                    mSymbolInfo = symbolInfo;
                }
                if (mSymbolID2.contentEquals(symbolID)) {
                    mSymbolInfo2 = symbolInfo;
                }

                if (null != mSymbolInfo && null != mSymbolInfo2) {
                    // The lot size is checked against the info that just arrived. Only a positive
                    // value is stored, and that also triggers the quantity-limit request.
                    String checkedLotSize = getLotSizeString(mIsLotSizeUpdate, symbolInfo, mTradeIDResult);
                    if(TradeUtil.isPositiveNumber(checkedLotSize)){
                        mIsLotSizeUpdate = true;
                        mLotSize = checkedLotSize;
                        requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
                    }
                    // With mForceNoUpdatePriceUI set, refreshSymbolViews refreshes the quotes
                    // without letting them overwrite the typed price.
                    if(mForceNoUpdatePriceUI == false) {
                        setIsUpdatePrice(true);
                        updatePriceState(true, true);
                    } else {
                        refreshSymbolViews();
                    }
                    // The selection is filled from both infos before it is shown again, so the
                    // displayed strategy and leg text match the latest data.
                    fillSymbolDetails(mOptionMSymbolData, mSymbolInfo, mSymbolInfo2);
                    showConfirmView(buildSymbolData(new SymbolInfo[]{mSymbolInfo, mSymbolInfo2}));
                }
            }
        }
    }

    @Override
    protected void clearInputs() {
        // Runs only while symbol data is loaded, and resets every per-order field for both legs.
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
            // With both pending keys empty, a later symbol-info callback cannot match the lookup
            // branches of handleSymbolInfoUpdate.
            mSymbolQuoteID = "";
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo1 = null;
            mRequestSymbolInfo2 = null;
            mForceNoUpdatePriceUI = false;
        }
    }

    @Override
    protected boolean preChangeSymbolData(SymbolQuery symbolData) {
        mListID = symbolData.listID;
        // Expects symbolBaseInfo to be non-null, since the debug call below reads it.
        mRequestSymbolInfo2 = symbolData.symbolBaseInfo2;  // 紀錄symbol2，因為symbolInfo callback時，第二次symbolData1,symbolData2分別返回，所以需記錄之
        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - mSymbolData={}, mListID={}, mRequestSymbolInfo2={},\n NID={}, QuoteID={} ",
                mSymbolData, mListID, mRequestSymbolInfo2,
                symbolData.symbolBaseInfo.getDetail() !=null ? symbolData.symbolBaseInfo.getDetail().getCode() : null,
                symbolData.symbolBaseInfo.getDetail() !=null ? symbolData.symbolBaseInfo.getDetail().getQuoteId() : null);

        // Only one lookup is requested per call, and the first leg goes first. With both keys
        // non-empty the first is requested and false is returned; the second is requested on the
        // next pass, after the first result comes back.
        Pair2<String,String> symbolPair = getSymbolQuoteKey(symbolData);
        mSymbolQuoteID = symbolPair.first;
        mSymbolQuoteID2 = symbolPair.second;
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            requestSymbolQuery(mSymbolQuoteID);
            return false;
        } else if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {
            requestSymbolQuery(mSymbolQuoteID2);
            return false;
        }
        return true;
    }

    protected boolean fillSymbolDetails(SymbolSelection orderOptionMData,
                                        TradeSymbolInfo symbolInfo1,
                                        TradeSymbolInfo symbolInfo2) {
        // Leaves the selection untouched and returns false unless both infos and the selection are
        // present.
        if(null == orderOptionMData || null == symbolInfo1 || null == symbolInfo2) {
            return false;
        }
        orderOptionMData.mCtrId = symbolInfo1.getOrgId();
        orderOptionMData.mCtrName = symbolInfo1.getOrgName();
        orderOptionMData.mFirstSymbolName = symbolInfo1.getSymbolId();
        orderOptionMData.mSecondSymbolName = symbolInfo2.getSymbolId();
        orderOptionMData.mFirstExercise = symbolInfo1.getExercise();
        orderOptionMData.mSecondExercise = symbolInfo2.getExercise();
        orderOptionMData.mFirstYear = symbolInfo1.getYear();
        orderOptionMData.mSecondYear = symbolInfo2.getYear();
        orderOptionMData.mFirstMonth = symbolInfo1.getMonth();
        orderOptionMData.mSecondMonth = symbolInfo2.getMonth();
        orderOptionMData.mFirstCPType = symbolInfo1.getOptType();
        orderOptionMData.mSecondCPType = symbolInfo2.getOptType();
        orderOptionMData.mFirstShortPeriod = symbolInfo1.getShortPeriod();
        orderOptionMData.mSecondShortPeriod = symbolInfo2.getShortPeriod();
        orderOptionMData.mEndDate1 = symbolInfo1.getEndDate();
        orderOptionMData.mEndDate2 = symbolInfo2.getEndDate();
        // Must run after all the fields above are copied, because the strategy is derived from the
        // filled selection.
        orderOptionMData.mStrategy = new MultiOptionSelector().getStrategyFromInfo(orderOptionMData);

        return true;
    }

    @Override
    protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide side) {
        // No order is built without visibility, an account, a first-leg ID and a quantity, or when
        // the active price picker is on None with an empty price.
        if (mIsVisible && mSelectAccount != null && !TextUtils.isEmpty(mSymbolID) && !TextUtils.isEmpty(mCurrentQty)) {
            if (mPriceSelectPicker.getActiveMode() && mPriceType == PriceType.None && mCurrentPrice.contentEquals("")) {
                return null;
            }
        } else {
            return null;
        }
        com.garnebex.djcoretrade.data.order2.OrderEntry orderObj = new com.garnebex.djcoretrade.data.order2.OrderEntry();

        orderObj.aid = mSelectAccount.getAccountId();
        orderObj.bs = side;
        orderObj.symbol = mOptionMSymbolData.mFirstSymbolID;
        orderObj.symbol2 = mOptionMSymbolData.mSecondSymbolID;
        orderObj.bs1 = mOptionMSymbolData.mFirstBS;
        orderObj.bs2 = mOptionMSymbolData.mSecondBS;
        updateTradeIds(orderObj, mTradeIDResult, mSymbolInfo, mSymbolInfo2);
        orderObj.pt = mPriceType;
        fillPriceForOrder(mPriceType, orderObj);
        orderObj.ot = mOT;
        orderObj.cond = mCond;
        // A non-numeric quantity makes parseInt throw NumberFormatException.
        orderObj.qtyOriginal = Integer.parseInt(mCurrentQty);
        orderObj.tt = mTT;
        // A trading date and session are set only when one is required and already loaded;
        // otherwise the session is sent empty.
        if (isTDateRequired() && mTDate != null) {
            orderObj.tdate = mTDate.getTDate();
            orderObj.session = mTDate.getSession();
        } else {
            orderObj.session = "";
        }
        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}",
                orderObj.cond, orderObj.pt);
        return orderObj;
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide side) {
        OrderEntry entry = new OrderEntry();
        entry.bs = side;
        entry.aid = mSelectAccount.getDisplayAID();
        entry.xqId1 = mSymbolID;
        entry.xqId2 = mSymbolID2;

        // Each leg's trade ID is resolved separately from the trade-ID result and that leg's
        // symbol info.
        entry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        entry.tradeId2 = resolveTradeId2(mTradeIDResult, mSymbolInfo2);

        entry.dispSymbolPair = Pair2.of(formatSymbolPair(mOptionMSymbolData), "");
        entry.tradeType = mTradeType;
        entry.tt = mTT;
        entry.ot = mOT;
        entry.cond = mCond;
        entry.pt = mPriceType;
        entry.qty = mCurrentQty;
        // As in buildOrderEntry, the session is sent empty when no trading date is loaded.
        entry.session = mTDate != null ? mTDate.getSession() : "";
        // Only None and LIMIT carry a price in the confirm entry; a market order leaves it unset.
        if (PriceType.None == mPriceType || PriceType.LIMIT == mPriceType) {
            entry.price = mCurrentPrice;
        }
        return entry;
    }
    @Override
    protected QtyCheckResult checkPrice(boolean isCancelCheckPrice) {
        QtyCheckResult errCode = null;
        // When the check is cancelled, a price-valid result is returned without asking the
        // presenter.
        if (isCancelCheckPrice == true) {
            errCode = new QtyCheckResult();
            errCode.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        } else{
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
            // Both limit pairs carry the limits taken from the first leg's quote in
            // unregisterKeyboardReceivers.
            orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);
            orderInfo.limitPair2 = new Pair2<>(mUplimit, mDownLimit);
            errCode = mPresenter.checkOrderPrice(orderInfo);
        }
        return errCode;
    }

    /**
     * Produces text of the form "name [strategy]", a line break, then for each leg its side, year,
     * two-digit month, optional short period, exercise price and call/put text, with the legs
     * joined by " - ". The strategy name is added only when mIsShowStrategy is set.
     */
    public String formatSymbolPair(SymbolSelection orderOptionMData) {
        if (null == orderOptionMData) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
               stringBuilder.append(orderOptionMData.mCtrName)
                .append(" ");
        if(orderOptionMData.mIsShowStrategy== true){
            stringBuilder.append(orderOptionMData.mStrategy.getName());
        }
                // A month whose length is not 2 gets a leading zero, so "3" becomes "03" and "11"
                // stays; each month must be non-null.
                stringBuilder.append("\n")
               .append(orderOptionMData.mFirstBS)
                .append(" ")
               .append(orderOptionMData.mFirstYear)
                .append((orderOptionMData.mFirstMonth.length() == 2) ? orderOptionMData.mFirstMonth : ("0" + orderOptionMData.mFirstMonth));
        if (!DjHelper.isNullOrEmpty(orderOptionMData.mFirstShortPeriod)){
            stringBuilder.append(orderOptionMData.mFirstShortPeriod);
        }
        stringBuilder.append(" ")
               .append(orderOptionMData.mFirstExercise)
                .append(" ")
               .append(getOptionTypeText(orderOptionMData.mFirstCPType))
                .append(" ")
               .append("- ")
               .append(orderOptionMData.mSecondBS)
                .append(" ")
               .append(orderOptionMData.mSecondYear)
               .append((orderOptionMData.mSecondMonth.length() == 2) ? orderOptionMData.mSecondMonth : ("0" + orderOptionMData.mSecondMonth));
        if (!DjHelper.isNullOrEmpty(orderOptionMData.mSecondShortPeriod)){
            stringBuilder.append(orderOptionMData.mSecondShortPeriod);
        }
        stringBuilder.append(" ")
               .append(orderOptionMData.mSecondExercise)
                .append(" ")
               .append(getOptionTypeText(orderOptionMData.mSecondCPType))
                .append(" ");
        return stringBuilder.toString();
    }

    private String getOptionTypeText(String optType) {
        String result = "";
        if (!DjHelper.isNullOrEmpty(optType)) {
            // "C" maps to the call text and any other non-empty value to the put text; null or
            // empty gives "".
            if (optType.contentEquals("C")) {
                result = getContext().getResources().getString(AppResIds.StringIds.string_optType_c);
            } else {
                result = getContext().getResources().getString(AppResIds.StringIds.string_optType_p);
            }
        }
        return result;
    }

    @Override
    protected void unregisterKeyboardReceivers() {
        if(null == mOptionMSymbolData) {
            return;
        }
        if (null == mTradePriceItem || null == mTradePriceItem2) {
            return;
        }

        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
                mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
        // Both quotes must report ready before the limits or price are touched.
        if(!mTradePriceItem.mIsReady || !mTradePriceItem2.mIsReady){
            return;
        }

        // The price limits come from the first leg's quote only.
        if (hasPriceData(mTradePriceItem)) {
            mUplimit = mTradePriceItem.mUpLimit;
            mDownLimit = mTradePriceItem.mDownLimit;
        }

        showStockInfo(true,
                mOptionMSymbolData.mFirstSymbolID, mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

        String userInput;
        String ui = mCurrentPrice;
        logger.debug("updateTradePriceItemView 1 = " + ui.length());
        // A typed price is replaced only after a symbol change or a price update flagged it. Both
        // flags are cleared afterwards, so later quotes do not overwrite the user's entry.
        if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
            // A trading state of -1 on either leg clears the price input instead of filling a
            // spread.
            if((null != mSymbolInfo && mSymbolInfo.getTradingState()==-1) ||
                    (null != mSymbolInfo2 && mSymbolInfo2.getTradingState()==-1)) {
                resetPriceInput();
            } else if(hasPriceData(mTradePriceItem) && hasPriceData(mTradePriceItem2)) {
                // Each leg uses its last price, or its previous close when the last price is
                // blank; both must be non-blank to form a spread.
                final String strUpdate1 = getEffectivePrice(mTradePriceItem);
                final String strUpdate2 = getEffectivePrice(mTradePriceItem2);
                if (null != strUpdate1 && strUpdate1.length() > 0 && !QuoteFormatUtil.isBlankValue(strUpdate1) &&
                    null != strUpdate2 && strUpdate2.length() > 0 && !QuoteFormatUtil.isBlankValue(strUpdate2)) {
                    // The spread is written into the field only if it is numeric and price
                    // updating is enabled.
                    final String mergePrice = TradeUtil.calcSpread(mTradePriceItem, mOptionMSymbolData.mFirstBS, mTradePriceItem2, mOptionMSymbolData.mSecondBS);
                    userInput = mergePrice;
                    if (TradeUtil.isNumeric(userInput)&&  getIsUpdatePrice()) {
                        setCurrentPrice(userInput);
                    }
                }
            }
            mIsPriceUpdate = mIsPriceSelectNeedUpdate = false;
        }

        updatePriceHint(false);
        mIsTradePriceDataDirty = false;
    }

    private String getEffectivePrice(final QuoteFields quote) {
        // Falls back to the previous close when no current price is available.
        return QuoteFormatUtil.isBlankValue(quote.mPriceValue) ?
                quote.mPreClose : quote.mPriceValue;
    }

    @Override
    boolean updatePriceState(boolean isSymbolChanged, boolean orderUTC) {
        // A symbol change forces the quotes to be queried again and the price field to be
        // refilled.
        if(isSymbolChanged) {
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        // If either leg cannot be traded, the price state is reset and nothing is queried.
        if(null != mOptionMSymbolData && (!TradeUtil.isSymbolTradeable(mOptionMSymbolData.mFirstSymbolID, false) || !TradeUtil.isSymbolTradeable(mOptionMSymbolData.mSecondSymbolID, false))) {
            resetPriceState();
            return false;
        } else if(null != mSymbolInfo && null != mSymbolInfo2 && mIsTradePriceDataDirty) {
            // Quotes are queried only once both legs' infos are loaded and the price data is
            // dirty; orderUTC is forwarded as isCancelCheckPrice.
            return refreshWithSymbol(orderUTC);
        } else {
            return false;
        }
    }

    @Override
    protected boolean refreshWithSymbol(boolean isCancelCheckPrice) {
        // Both legs are queried and refreshed together.
        String[] symbolIDs = new String[]{mSymbolID, mSymbolID2};
        return queryAndRefresh(isCancelCheckPrice,
                symbolIDs);
    }
    @Override
    protected void refreshSymbolViews() {
        mIsTradePriceDataDirty = true;
        // Turns off price overwriting before refreshing, so the quotes update while the typed
        // price is kept.
        setIsUpdatePrice(false);
        updatePriceState(false, false);
    }

    @Override
    protected void markSymbolInfoDirty() {
        // Makes the next requestSymbolInfo query both legs again.
        isSymbolInfoData1Dirty = true;
        isSymbolInfoData2Dirty = true;
    }
}
