/*
 * Drives a single option order form. Symbol picking goes through the OrderSymbolSelect box opened
 * by launch, and its callback onOptionSymbolSelected sets the side and applies the chosen query.
 * Quote updates for the current symbol arrive in onTradePriceUpdate, which stores them in
 * mTradePriceItem and runs onInitialized to refresh price limits and the displayed price.
 * requestPriceRefresh asks for a new quote only while the view is visible and the price data is
 * marked dirty. buildOrderEntry, buildConfirmEntry and checkPrice all read the same inherited form
 * state: account, symbol ID, side, price type, quantity, price and trading date.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option.v3;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants.PageId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.OptionOrderEntry2;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult.QtyCheckStatus;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.TradeSelectSymbolOptionOrderBox2;
import com.garnebex.djcoreview.trade.symbolselect.widget.controller.OrderSymbolSelect;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the option-symbol listener on the select box, so picking a symbol comes back
 * through onOptionSymbolSelected.
 */
public class DaqTradeOrderOptionSingleViewV3 extends DaqBaseTradeOrderOptionPresenterCbViewV3
        implements TradeSelectSymbolOptionOrderBox2.OnOptionSymbolSelectedListener {
    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderOptionSingleViewV3.class);

    public DaqTradeOrderOptionSingleViewV3(Context context) {
        this(context, null);
    }

    public DaqTradeOrderOptionSingleViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_daq_trade_order_option_s_subview_v3;
    }

    @Override
    protected void initView() {
        // Assigned before super.initView() so anything the base initialization reads from
        // mTradeType already sees Option.
        mTradeType = ProductType.Option;

        super.initView();

        setBackgroundColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.Black));
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        return new OptionOrderEntry2(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected OrderParams getOrderSetting() {

        OrderParams orderSetting = new OrderParams();

        orderSetting.mTDate = mTDate;
        orderSetting.mTradeIDResult = mTradeIDResult;
        orderSetting.mChangeSymbolData = mSymbolData;
        orderSetting.mTradeAccount = mSelectAccount;
        orderSetting.mTradeType = mTradeType;
        // Falls back to a TradeSymbolInfo built from the bare symbol ID while no symbol info is
        // loaded, so the params never carry a null symbol info.
        orderSetting.mSymbolInfo = (mSymbolInfo != null) ? mSymbolInfo : new TradeSymbolInfo(mSymbolID);
        orderSetting.mLotSize = mLotSize;
        orderSetting.mBS = mBSType;
        orderSetting.mTT = mTT;
        orderSetting.mOT = mOT;
        orderSetting.mCond = mCond;
        orderSetting.mQty = mCurrentQty;
        orderSetting.mPT = mPriceType;
        orderSetting.mUpLimit = mUplimit;
        orderSetting.mDownLimit = mDownLimit;
        orderSetting.mPrice = mCurrentPrice;

        return orderSetting;
    }

    @Override
    public void launch() {
        // The select box handler is created once and then reused; each launch re-registers this
        // listener and opens the box at the current mSymbolInfo.
        if (getSelectBoxHandler() == null) {
            mSelectBoxHandler = new OrderSymbolSelect(getContext(), mViewHost.getIMostHost(), mISymbolService, mTradeType);
        }
        getSelectBoxHandler().setOnOptionSymbolSelectedListener(this);
        getSelectBoxHandler().openSymbolBox(mSymbolInfo);
    }

    /**
     * The cast throws ClassCastException if mSelectBoxHandler holds anything other than an
     * OrderSymbolSelect.
     */
    private OrderSymbolSelect getSelectBoxHandler() {
        if (mSelectBoxHandler != null) {
            return (OrderSymbolSelect) mSelectBoxHandler;
        }
        return null;
    }

    @Override
    protected void onTradePriceUpdate(String tag, QuoteFields data) {
        // Accepts only a non-null quote whose tag matches the current symbol ID, ignoring case.
        // For example, tag "abc" is accepted for mSymbolID "ABC", while a quote still arriving for
        // a previously selected symbol is dropped.
        if (!DjHelper.isNullOrEmpty(tag) && tag.equalsIgnoreCase(mSymbolID) && data != null) {
            mTradePriceItem = data;
            onInitialized();
        }
    }

    @Override
    protected String getOptionTypeText(AccountType userAccountType) {
        // F_OFFSET accounts get no text at all.
        if (userAccountType == AccountType.F_OFFSET) {
            return null;
        }

        // Limit and unset price types show the typed price, but only when it is non-empty.
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
            String result = mCurrentPrice;
            if (!result.contentEquals("")) {
                return result;
            }

        } else if (mTradePriceItem != null && (mPriceType == PriceType.MARKET || mPriceType == PriceType.MARKETRANGE)) {
            String result = null;
            if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPriceValue)) {
                result = mTradePriceItem.mPriceValue;
            } else if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPreClose)) {
                result = mTradePriceItem.mPreClose;
            }
            return result;
        }
        return null;
    }

    @Override
    protected boolean shouldRefreshCost() {
        // Whether cost must be refreshed is decided by requestCostOption from the current account,
        // symbol, side, order type, price type, quantity, price and quote.
        return requestCostOption(mSelectAccount, mSymbolID, mBSType,
                mOT, mPriceType, mCurrentQty, mCurrentPrice, mTradePriceItem);
    }

    @Override
    protected void clearTradeData() {
        // Clearing runs only when a symbol was loaded. showStockInfo reads the symbol ID from
        // mSymbolData, so it is called before clearSymbolData, and the pending cost task is
        // cancelled first.
        if (mSymbolData != null) {
            cancelCostTask();
            showStockInfo(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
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
    protected void requestSymbolInfo() {
        requestSymbolInfo(mSymbolID);
    }

    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery symbolData) {
        // The quote ID is resolved from the incoming symbolData, while the bar itself is filled
        // from mOptionSymbolData. Progress is shown only when that quote ID is non-empty.
        String quoteId = resolveSymbolQuoteId(symbolData).first;
        setTradeBarSymbolSelectControl(mOptionSymbolData);
        if (DjHelper.isNullOrEmpty(quoteId)) {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, false);
        } else {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
        }
    }

    @Override
    protected void onClearButtonClicked() {
        // The quote request is issued before the base clear, while mSymbolID still holds the
        // current symbol; the stored option selection is dropped afterwards.
        updateCondSelection();

        super.onClearButtonClicked();

        mOptionSymbolData = null;
    }

    @Override
    protected void onTradeReset(final ViewStateItemGroup vsig) {
        // Same order as the clear button: request the quote for the current symbol, run the base
        // reset, then drop the stored option selection.
        updateCondSelection();

        super.onTradeReset(vsig);

        mOptionSymbolData = null;
    }

    /**
     * Does nothing when no symbol is set.
     */
    private void updateCondSelection() {
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            requestSymbolsForQuote(new String[]{mSymbolID});
        }
    }

    @Override
    public void onOptionSymbolSelected(SymbolSelectionData item) {
        // The box is dismissed and the old symbol state reset before the new selection is stored.
        dismissSelectBox();
        resetSymbolState();
        mOptionSymbolData = item;
        OrderSide bsType = item.getBSType();
        // A buy or sell click is logged only when the selected side differs from the current one,
        // so re-picking on the same side logs only the symbol change.
        if (bsType != mBSType) {
            if (TradeViewHelper.isBuyAction(bsType)) {
                reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), null);
            } else if (TradeViewHelper.isSellAction(bsType)) {
                reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), null);
            }
        }

        setBSType(bsType);
        setTradeBarSymbolSelectControl(item);
        reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), Boolean.valueOf(true));
        applySymbolQuery(item.getChangeSymbolData());
    }

    @Override
    protected void changeSymbolData(SymbolQuery symbolData, boolean btnClear) {
        // Nothing happens unless prepareSymbolData accepts the new data. The previous SymbolQuery
        // is captured before super.changeSymbolData replaces it, so the quote request on a change
        // targets the old symbol's ID.
        if (prepareSymbolData(symbolData)) {
            SymbolQuery oldSymbolData = mSymbolData;
            if (isSymbolChanged(mSymbolData, symbolData)) {
                requestSymbolsForQuote(new String[]{oldSymbolData.symbolBaseInfo.getSymbolId()});
            }
            super.changeSymbolData(symbolData, btnClear);
        }
    }

    @Override
    protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide mbsType) {
        // Returns null, so no order is built, when the view is hidden, there is no account, symbol
        // or quantity, or the active price picker has no price type and an empty price.
        if (!mIsVisible || mSelectAccount == null || TextUtils.isEmpty(mSymbolID) ||
                TextUtils.isEmpty(mCurrentQty) ||
                (mPriceSelectPicker.getActiveMode() && mPriceType == PriceType.None &&
                        mCurrentPrice.contentEquals(""))) {
            return null;
        }

        com.garnebex.djcoretrade.data.order2.OrderEntry orderObj = new com.garnebex.djcoretrade.data.order2.OrderEntry();
        orderObj.aid = mSelectAccount.getAID();
        orderObj.symbol = mSymbolID;
        orderObj.bs = mbsType;
        orderObj.bs1 = mbsType;

        // Trade IDs come from the trade-ID result and symbol info.
        updateTradeIds(orderObj, mTradeIDResult, mSymbolInfo, null);

        orderObj.pt = mPriceType;
        fillOrderPrice(mPriceType, orderObj);
        orderObj.ot = mOT;
        orderObj.cond = mCond;
        // Integer.parseInt throws NumberFormatException for a non-integer quantity such as "1.5".
        orderObj.qtyOriginal = Integer.parseInt(mCurrentQty);
        orderObj.tt = mTT;

        // The trading date and session are copied only when a date is required and present;
        // otherwise session is set to an empty string and tdate is left unset.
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
    protected OrderEntry buildConfirmEntry(OrderSide bsType) {
        // Fills the human-readable confirmation entry from the same form state as buildOrderEntry,
        // with the symbol shown through OrderPlaceText.
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.bs = bsType;

        // Uses the display AID for the confirmation, unlike buildOrderEntry, which sends getAID.
        orderEntry.aid = mSelectAccount.getDisplayAID();
        orderEntry.xqId1 = mSymbolID;
        orderEntry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        orderEntry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        orderEntry.tradeType = mTradeType;
        orderEntry.tt = mTT;
        orderEntry.ot = mOT;
        orderEntry.cond = mCond;
        orderEntry.pt = mPriceType;
        orderEntry.qty = mCurrentQty;
        // The session falls back to an empty string when no trading date is loaded.
        orderEntry.session = mTDate != null ? mTDate.getSession() : "";
        // Price is included only for unset or limit price types; market orders confirm without
        // one.
        if (PriceType.None == mPriceType || PriceType.LIMIT == mPriceType) {
            orderEntry.price = mCurrentPrice;
        }
        return orderEntry;
    }

    @Override
    protected QtyCheckResult checkPrice(boolean isMasspDeal) {
        // Single orders are checked against the current up and down limits by the presenter. A
        // mass deal skips the check and is reported as a valid price.
        if (!isMasspDeal) {
            OrderInfo orderObj = new OrderInfo();
            orderObj.symbolInfo = mSymbolInfo;
            orderObj.tradeType = mTradeType;

            orderObj.tt = mTT;
            orderObj.pt = mPriceType;
            orderObj.isPreOrder = isPreOrderOrNotTDate(mTDate);
            orderObj.strPrice = mCurrentPrice;
            orderObj.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

            return mPresenter.checkOrderPrice(orderObj);

        } else {
            QtyCheckResult msg = new QtyCheckResult();
            msg.result = QtyCheckStatus.RESULT_PRICE_VALID;
            return msg;
        }
    }

    @Override
    protected void onInitialized() {
        // Nothing is done until a quote has arrived and is flagged ready.
        if (mTradePriceItem != null) {
            logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
                    mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
            if (!mTradePriceItem.mIsReady) {
                return;
            }

            // Price limits are taken only from a valid quote, so an invalid quote leaves the
            // previous limits in place.
            if (hasValidQuote(mTradePriceItem)) {
                mUplimit = mTradePriceItem.mUpLimit;
                mDownLimit = mTradePriceItem.mDownLimit;
            }

            showStockInfo(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle,
                    mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

            // The price input is touched only when a refresh was requested, either by a dirty
            // refresh or a price update.
            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                // A trading state of -1 clears the price input instead of filling it.
                if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                    resetPriceInput();
                } else if (hasValidQuote(mTradePriceItem)) {
                    String tradePriceText = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
                    // After the limit button is pressed, the account-specific limit price text
                    // replaces the quote price if it is not blank. The flag is consumed here, so
                    // only the next applicable update uses it.
                    if (mIsLimitButtonClicked) {
                        String tmpPrice = TradeUtil.getLimitPriceText(mSelectAccount, mTradePriceItem);
                        if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
                            tradePriceText = tmpPrice;
                        }
                        mIsLimitButtonClicked = false;
                    }
                    if (tradePriceText != null && tradePriceText.length() > 0 &&
                            !QuoteFormatUtil.isBlankValue(tradePriceText)
                            && getIsUpdatePrice()) {
                        setCurrentPrice(tradePriceText);
                    }
                }

                // Both request flags are cleared even when no price was written, so a later quote
                // will not overwrite the price unless a new refresh asks for it.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }

            setCurrentPriceEnable(false);
            // Marks the quote as consumed; requestPriceRefresh will not fetch again until
            // something sets this flag.
            mIsTradePriceDataDirty = false;
        }
    }

    @Override
    protected boolean requestPriceRefresh(boolean isDirty, boolean forceUpdateQtyLimit) {
        // force quote again
        if (isDirty) {
            // A dirty refresh also sets mIsPriceSelectNeedUpdate, so the quote it brings will
            // rewrite the price in onInitialized.
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        // An untradeable symbol resets the price state and stops before any request.
        if (mSymbolData != null && !checkSymbolTradeable(mSymbolData.symbolBaseInfo)) {
            resetPriceState();
            return false;
        }

        if (mSymbolInfo == null) {
            return false;
        }

        // A hidden view returns false but keeps the dirty flag, so the request happens on a later
        // call once the view is visible.
        if (mIsVisible && mIsTradePriceDataDirty) {
            return requestForSymbol(forceUpdateQtyLimit);
        }

        return false;
    }

    @Override
    protected void refreshSymbolView() {
        // Marks the quote dirty and turns off price updating before refreshing. With isDirty
        // false, mIsPriceSelectNeedUpdate is not raised, so the new quote updates the displayed
        // info without necessarily replacing the entered price.
        mIsTradePriceDataDirty = true;

        setIsUpdatePrice(false);
        requestPriceRefresh(false, false);
    }
}
