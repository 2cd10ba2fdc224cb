/*
 * Runs a single-leg futures order screen on a presenter-backed base view, with the trade type
 * fixed to Future. It registers itself on the symbol bar control for search closing, search-box
 * launching and buy/sell changes. A symbol picked in the search box reaches onSymbolSelected,
 * which updates the bar and passes the new data through changeSymbolData to the base class. The
 * inherited field state (account, symbol, quantity, price type, price, trade date) is turned into
 * two entries: a display entry for the confirm view and a query entry for the order data center.
 * clearState resets the per-symbol fields when the current symbol is dropped.
 */
package com.garnebex.djmodetrade2.view.fo.future;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.symbol2.BsTypeChangeInfo;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.OnSymbolSelectedListener;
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

import pkt.field.values.Omits;

/**
 * 期貨下單主畫面
 */
public class TradeOrderFutureSingleViewV2 extends BaseTradeOrderPresenterCbView implements
         TradeRefreshListener,
        OnSymbolSelectedListener,
        TradeOrderFOSelectSymbolControl.BsChangeListener,
        TradeOrderFOSelectSymbolControl.SymbolBoxLauncher {

    private static final Logger logger = LoggerFactory.getLogger(TradeOrderFutureSingleViewV2.class);


    public TradeOrderFutureSingleViewV2(Context context) {
        this(context, null);
    }

    public TradeOrderFutureSingleViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResIds.LayoutRes.layout_trade_order_future_single;
    }

    @Override
    protected void initView() {
        // Set before super.initView() so the field already holds Future while the base class
        // initializes.
        mTradeType = ProductType.Future;
        super.initView();
        // The bar control must exist once super.initView() returns, since it is used straight away
        // here.
        this.mTradeBarSymbolSelectControl.setCloseSymbolSearchListener(this);
        this.mTradeBarSymbolSelectControl.setTradeSymbolBoxLauncher(this);
        this.mTradeBarSymbolSelectControl.addBsListener(this);
        this.mTradeFivePriceKeyboard.setTradeInfo(mTradeType);
    }


    @Override
    protected void changeSymbolData(SymbolQuery symbolData, boolean isClearData) {
        // When preChangeSymbolData returns false, neither the quote check nor the base symbol
        // change runs.
        if (preChangeSymbolData(symbolData)) {
            SymbolQuery oldSymbolData = this.mSymbolData;
            if( isSymbolChanged(oldSymbolData, symbolData)) {
                // Uses the old symbol's id while mSymbolData still holds it, because the base call
                // below replaces that data.
                hasValidQuotes(new String[]{oldSymbolData.symbolBaseInfo.getSymbolId()});
            }
            super.changeSymbolData(symbolData, isClearData);
        }
    }

    @Override
    public void onSymbolSelected(BsTypeChangeInfo bsTypeChangeInfo) {
        // The search box is closed and keyboard receivers are unregistered before the new side and
        // symbol are applied; the change then runs with isClearData set to true.
        this.dismissSearchCallback();
        unregisterKeyboardReceivers();
        resetSymbolSelect();
        setBSType(bsTypeChangeInfo.bsType);
        mTradeBarSymbolSelectControl.setSymbolData(bsTypeChangeInfo);
        this.changeSymbolData(bsTypeChangeInfo.changeSymbolData, true);
    }

    public void onSymbolSearchClosed() {
        dismissSearchCallback();
    }

    @Override
    protected void onClearButtonClicked() {
        this.updateCondIcon();
        super.onClearButtonClicked();
    }

    @Override
    protected void onViewStateChanged(ViewStateItemGroup newState) {
        this.updateCondIcon();
        super.onViewStateChanged(newState);
    }

    /**
     * Rechecks quote validity for the current symbol id and does nothing when the id is null or
     * empty; it runs before the base class handles a clear or a view state change.
     */
    private void updateCondIcon() {
        if (!DjHelper.isNullOrEmpty(this.mSymbolID)) {
            this.hasValidQuotes(new String[]{mSymbolID});
        }
    }

    @Override
    public void onBsChanged(OrderSide newState) {
        // Passes the new side to setBsAction with the flag set to true.
        setBsAction(newState, true);
    }

    @Override
    public void launch() {
        // Any box left from an earlier launch is hidden and dropped before a new one is made.
        releaseSearchBox();
        mSearchBox = new TradeSelectSymbolFutureComboOrderBox(getContext());

        if (mFOSearchCallback == null) {
            // The callback is looked up once and cached; it is taken only when exactly one
            // receiver is registered under this key, so zero or several receivers leave it null.
            LinkedList<Object> list = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");

            if (list.size() == 1) {
                mFOSearchCallback = (TradeDataCallback) list.get(0);
            }
        }
        mSearchBox.setParams();
        // Without a callback, the box that was just made is released and no search is shown.
        if (mFOSearchCallback == null) {
            releaseSearchBox();
            return;
        }
        // This view is passed as all three listener arguments, together with the trade type, the
        // list id, TradeSide.Sell, a null value and the new box.
        mFOSearchCallback.notifyResultWithWidget(this,
                mTradeType,
                this,
                this,
                getSelectSymbolListID(),
                TradeSide.Sell,
                null,
                mSearchBox);
    }

    @Override
    protected void refreshTradeSettings() {
        super.refreshTradeSettings();
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide side) {
        // The confirm view is created once and kept, even when this call then returns null for a
        // missing account or symbol.
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmViewV2(this.getContext());
            mConfirmView.setOnConfirmViewActionListener(this);
        }

        if (mSelectAccount == null) {
            return null;
        }

        if (this.mSymbolData == null) {
            return null;
        }

        OrderEntry entry = new OrderEntry();
        entry.bs = side;
        entry.aid = mSelectAccount.getDisplayAID();
        entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();

        // The trade id comes from mTradeIDResult when it is non-empty, otherwise from mSymbolInfo,
        // otherwise it is an empty string; a null result with a non-empty symbol-info id gives the
        // symbol-info id.
        if (mTradeIDResult != null && !DjHelper.isNullOrEmpty(mTradeIDResult.tradeID1)) {
            entry.tradeId1 = mTradeIDResult.tradeID1;
        } else if (mSymbolInfo != null && !DjHelper.isNullOrEmpty(mSymbolInfo.getTradeID())) {
            entry.tradeId1 = mSymbolInfo.getTradeID();
        } else {
            entry.tradeId1 = "";
        }

        entry.dispSymbolPair = Pair2.of(mSymbolData.symbolBaseInfo.getSymbolName(), "");
        entry.tradeType = ProductType.Future;
        entry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        entry.ot = mOT;
        entry.cond = mCond;
        entry.pt = mPriceType;
        entry.qty = mCurrentQty;
        entry.session = mTDate != null ? mTDate.getSession() : "";

        // Only price types None and LIMIT copy the typed price; any other type leaves entry.price
        // at its default.
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
            entry.price = mCurrentPrice;
        }
        return entry;
    }

    @Override
    protected QtyCheckResult checkPrice(boolean isClearOnlyData) {
        QtyCheckResult qtyCheckResult = null;
        // With isClearOnlyData set, the presenter is skipped and a result already marked
        // RESULT_PRICE_VALID is returned; otherwise the presenter checks the price against the up
        // and down limits.
        if (!isClearOnlyData) {
            OrderInfo orderObjExtra = new OrderInfo();
            orderObjExtra.symbolInfo = mSymbolInfo;
            orderObjExtra.tradeType = mTradeType;
            orderObjExtra.tt = mTT;
            orderObjExtra.pt = mPriceType;
            orderObjExtra.isPreOrder = isPreOrderOrNotTDate(mTDate);
            orderObjExtra.strPrice = mCurrentPrice;
            orderObjExtra.limitPair = new Pair2<>(mUplimit, mDownLimit);
            qtyCheckResult = mPresenter.checkOrderPrice(orderObjExtra);
        } else {
            qtyCheckResult = new QtyCheckResult();
            qtyCheckResult.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        }
        return qtyCheckResult;
    }


    @Override
    protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide objBs) { // Buy Sell

        com.garnebex.djcoretrade.data.order2.OrderEntry orderForQuery = null;

        // Returns null when the view is hidden, or when the account, symbol id, quantity or price
        // type is missing.
        if (!mIsVisible) {
            return null;
        }

        if (this.mSelectAccount == null) {
            return null;
        }

        if (TextUtils.isEmpty(this.mSymbolID)) {
            return null;
        }

        if (TextUtils.isEmpty(this.mCurrentQty)) {
            return null;
        }

        if (this.mPriceType == null) {
            return null;
        }

        // An empty price with price type None is rejected, whether or not the price picker is
        // active.
        if (this.mPriceType == PriceType.None && TextUtils.isEmpty(this.mCurrentPrice)) {
            return null;
        }

        orderForQuery = new com.garnebex.djcoretrade.data.order2.OrderEntry();
        // The query entry uses the account id, while the confirm entry uses the display AID.
        orderForQuery.aid = mSelectAccount.getAccountId();
        orderForQuery.symbol = this.mSymbolID;
        orderForQuery.bs = objBs;
        orderForQuery.bs1 = objBs;
        this.updateTradeIds(orderForQuery, this.mTradeIDResult, this.mSymbolInfo, null);

        orderForQuery.pt = this.mPriceType;

        if (this.mPriceType == PriceType.None) {
            // The check above ensures the text is non-empty for None, but non-numeric text would
            // throw NumberFormatException.
            orderForQuery.price = Double.parseDouble(this.mCurrentPrice);
        }
        orderForQuery.ot = this.mOT;
        orderForQuery.cond = this.mCond;
        // A non-numeric quantity string throws NumberFormatException here.
        orderForQuery.qtyOriginal = Integer.parseInt(this.mCurrentQty);
        orderForQuery.tt = this.mTT;

        // The trade date and session are copied only when a date is required and present;
        // otherwise the session is empty and tdate is not set.
        if (this.isTDateRequired() && this.mTDate != null) {
            orderForQuery.tdate = mTDate.getTDate();
            orderForQuery.session = mTDate.getSession();
        } else {
            orderForQuery.session = "";
        }

        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}",
                orderForQuery.cond,
                orderForQuery.pt);
        return orderForQuery;
    }

    @Override
    protected void clearState() {
        // Does nothing when no symbol is loaded; the old symbol id is read for showStockInfo
        // before clearSymbolData runs.
        if (this.mSymbolData != null) {
            this.refreshOrderState();
            this.showStockInfo(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            this.clearSymbolData();
            mTradePriceItem = null;
            mIsLotSizeUpdate = false;
            mIsTradeIDUpdate = false;
            mTradeIDResult = null;
            this.mQtyLimitItem = null;
            this.mOrderObj = null;
            this.mTDate = null;
            this.mIsPriceUpdate = false;
            this.mIsPriceSelectNeedUpdate = false;
            this.mExchID = Omits.OmitInt;
            this.mUplimit = null;
            this.mDownLimit = null;
            this.mQtyLimitItem = null;
            this.mSymbolQuoteID = "";
            this.mListID = "";
            this.mIsSendOrderNew = false;
            this.mIsTradeIDUpdate = false;
            this.mIsPriceUpdate = false;
            this.isCostDirty = true;
            this.mIsLotSizeUpdate = false;
            mForceNoUpdatePriceUI = false;
            this.markSymbolInfoDirty();
        }
    }

    @Override
    protected void releaseResources() {
        // The control is reset and then set to null, so methods that use it, such as
        // setTradeBarSymbolSelectControl, cannot run afterwards.
        this.mTradeBarSymbolSelectControl.reset();
        mTradeBarSymbolSelectControl = null;
        mFOSearchCallback = null;
    }

    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery symbolData) {
        // The progress flag is true exactly when the first element of the quote id pair is
        // non-empty.
        String strTradeSymbolID = getQuoteIds(symbolData).first;
        this.mTradeBarSymbolSelectControl.applySingleSymbol(symbolData, mBSType);
        if (DjHelper.isNullOrEmpty(strTradeSymbolID)) {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, false);
        } else {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
        }
    }

    /**
     * Notifies the search callback before hiding the box; both a symbol selection and closing the
     * search come through here.
     */
    private void dismissSearchCallback() {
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

    @Override
    protected void clearTradeInfo() {
        // Clearing trade info here means asking for symbol info for the current id again, not
        // resetting fields.
        this.requestSymbolInfo(mSymbolID);
    }
}
