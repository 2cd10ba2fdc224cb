/*
 * Drives a two-leg option order entry screen, from choosing a pair of contracts through building
 * the order. launch opens the pair selector, and onSymbolSelected turns the chosen pair into a
 * SymbolQuery that goes through applySymbolQuery. prepareSymbolData holds the change back while a
 * quote ID still needs symbol info; handleSymbolInfoUpdate receives that info, clears the pending
 * ID and calls applySymbolQuery again. Once mSymbolInfo and mSymbolInfo2 are both filled, quantity
 * limits and quotes are requested. Quotes come back through onTradePriceUpdate, and onInitialized
 * derives the spread price once both legs are ready. buildOrderEntry, buildConfirmEntry and
 * checkPrice read the shared leg fields (mOptionMSymbolData, mSymbolInfo/2, mTradePriceItem/2)
 * that this flow fills.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option.v3;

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
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.OptionOrderEntry;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoreview.trade.symbolselect.widget.controller.MOrderSymbolSelect;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.AbsTradeSelectSymbolOptionMOrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 新版期貨下單-選擇權複式版下單輸入頁
 */
public class DaqTradeOrderOptionMultiViewV3 extends DaqBaseTradeOrderOptionPresenterCbViewV3 implements AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener {

    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderOptionMultiViewV3.class);

    /**
     * Set only when a symbol info reply matches the pending mSymbolQuoteID; it is paired with
     * mRequestSymbolInfo2 through createSymbolData to run applySymbolQuery again. clearTradeData
     * resets it.
     */
    private SymbolInfo mRequestSymbolInfo1;//第一支契約最新的商品檔資料
    /**
     * Besides matching replies for mSymbolQuoteID2, prepareSymbolData overwrites this with the
     * incoming query's symbolBaseInfo2 on every pass.
     */
    private SymbolInfo mRequestSymbolInfo2;//第二支契約最新的商品檔資料

    /**
     * An empty or null value means no symbol info request is pending for the second leg;
     * prepareSymbolData sets it and a matching reply in handleSymbolInfoUpdate clears it to "".
     */
    private String mSymbolQuoteID2;//第二個商品交易報價Id
    /**
     * requestSymbolInfo asks for a leg's symbol info only while that leg's flag is true;
     * markSymbolInfoDirty sets both flags.
     */
    private boolean isSymbolInfoData1Dirty = true;
    private boolean isSymbolInfoData2Dirty = true;

    public DaqTradeOrderOptionMultiViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_daq_trade_order_option_m_subview_v3;
    }

    /**
     * 初始化元件如TextView 、EditText 或 Layout、顏色、背景和文字
     */
    @Override
    protected void initView() {
        // Assigned before super.initView() so the multi-leg option type is already set if the base
        // setup reads it.
        mTradeType = ProductType.OptionM;
        super.initView();
        setBackgroundColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.Black));
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        return new OptionOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected OrderParams getOrderSetting() {
        // Snapshots the current screen state into a fresh OrderParams; each field copies the
        // matching member as it is now.
        OrderParams orderSetting = new OrderParams();
        orderSetting.mTDate = mTDate;
        orderSetting.mTradeIDResult = mTradeIDResult;
        orderSetting.mChangeSymbolData = mSymbolData;
        orderSetting.mTradeAccount = mSelectAccount;
        orderSetting.mTradeType = mTradeType;
        // When the symbol info for a leg has not arrived yet, a bare TradeSymbolInfo is built from
        // the selector's contract ID for that leg.
        orderSetting.mSymbolInfo = (mSymbolInfo != null) ? mSymbolInfo : new TradeSymbolInfo(mOptionMSymbolData.mFirstSymbolID);
        orderSetting.mSymbolInfo2 = (mSymbolInfo2 != null) ? mSymbolInfo2 : new TradeSymbolInfo(mOptionMSymbolData.mSecondSymbolID);
        orderSetting.mLotSize = mLotSize;
        // The two buy/sell directions come from the selected pair and are null when nothing is
        // selected.
        orderSetting.mBS = (mOptionMSymbolData != null) ? mOptionMSymbolData.mFirstBS : null;
        orderSetting.mBS2 = (mOptionMSymbolData != null) ? mOptionMSymbolData.mSecondBS : null;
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
        // Creates the selector only once; later calls reuse the stored instance.
        if (getSelectBoxHandler() == null) {
            mSelectBoxHandler = new MOrderSymbolSelect(getContext(),
                    mViewHost.getIMostHost(), mISymbolService, mTradeType);
        }
        // Registers the listener again on every launch, then opens the box with the current
        // first-leg info as its starting point.
        getSelectBoxHandler().setOnOptionSymbolSelectedListener(this);
        getSelectBoxHandler().openSymbolBox(mSymbolInfo);
    }

    /**
     * Casts the shared base-class handler to the multi-leg selector type and returns null when
     * none has been created yet.
     */
    private MOrderSymbolSelect getSelectBoxHandler() {
        if (mSelectBoxHandler != null) {
            return (MOrderSymbolSelect) mSelectBoxHandler;
        }
        return null;
    }

    /**
     * 有報價更新時，會呼叫此方法，兩支商品報價都到齊時更新報價頁面
     */
    @Override
    protected void onTradePriceUpdate(String symbolID, QuoteFields item) {
        // Blank IDs and null items are ignored. The ID match is case-insensitive, and an item for
        // any other ID is not stored.
        if (!DjHelper.isNullOrEmpty(symbolID) && item != null) {
            if (symbolID.equalsIgnoreCase(mSymbolID)) {
                this.mTradePriceItem = item;
            } else if (symbolID.equalsIgnoreCase(mSymbolID2)) {
                this.mTradePriceItem2 = item;
            }

            // The first quote for leg one only stores the item; once leg two's quote has also
            // arrived, this call and each later update for either leg calls onInitialized.
            if (this.mTradePriceItem != null && this.mTradePriceItem2 != null) {
                onInitialized();
            }
        }
    }

    /**
     * 取得訂單價的類型，如
     * PriceType.None 的顯示價格，PriceType.MARKET 的兩支商品價差
     *
     * @param currentBS 目前的買賣方向
     */
    @Override
    protected String getOptionTypeText(AccountType currentBS) {
        // Returns the typed price for None or LIMIT, with null when nothing was typed. For MARKET
        // it returns the spread of the two legs' quotes, and null when either quote or the
        // selection is missing. Any other price type returns null.
        String price = null;
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
            if (!mCurrentPrice.contentEquals("")) {
                price = mCurrentPrice;
            }
        } else if (mPriceType == PriceType.MARKET) {
            if (mTradePriceItem != null && mTradePriceItem2 != null && mOptionMSymbolData != null) {
                price = TradeUtil.calcSpread(mTradePriceItem, mOptionMSymbolData.mFirstBS, mTradePriceItem2, mOptionMSymbolData.mSecondBS);
            }
        }
        return price;
    }

    @Override
    protected boolean shouldRefreshCost() {
        // Passes both legs, with their directions and quote items, to requestCostOptionM and
        // returns its result.
        return requestCostOptionM(
                mSelectAccount,
                mSymbolID,
                mOptionMSymbolData.mFirstBS,
                mSymbolID2,
                mOptionMSymbolData.mSecondBS,
                mCurrentQty,
                mCurrentPrice,
                mPriceType,
                mTradePriceItem,
                mTradePriceItem2
        );
    }

    @Override
    protected void requestSymbolInfo() {
        // Each leg is requested separately, and only when its dirty flag is set and the current
        // query holds that leg.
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
    protected void setTradeBarSymbolSelectControl(SymbolQuery data) {
        // Only the quote IDs come from the given query; the selector display itself is taken from
        // mOptionMSymbolData.
        Pair2<String, String> quoteIDPair = resolveSymbolQuoteId(data);

        String symbolQuoteID = quoteIDPair.first;
        String symbolQuoteID2 = quoteIDPair.second;
        //設置成商品選擇器顯示的商品
        setTradeBarSymbolSelectControl(mOptionMSymbolData);
        //依報價Id決定商品選擇是否啟用
        if (DjHelper.isNullOrEmpty(symbolQuoteID) && DjHelper.isNullOrEmpty(symbolQuoteID2)) {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, false);
        } else {
            mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
        }

    }

    /**
     * 清除商品報價及買賣設定，並重置商品選擇元件
     */
    @Override
    protected void onClearButtonClicked() {
        // Runs first so it uses the current mSymbolID and mSymbolID2 before the base clear runs.
        updateCondSelection();
        //重置買賣遮罩
        setBSType(null);
        // The selection is cleared only after the base handler has finished.
        super.onClearButtonClicked();
        //更新商品選擇元件
        mOptionMSymbolData = null;
    }

    /**
     * 重置新下單頁面
     */
    @Override
    protected void onTradeReset(ViewStateItemGroup data) {
        updateCondSelection();
        super.onTradeReset(data);
        //更新商品選擇元件
        mOptionMSymbolData = null;
    }

    /**
     * 處理兩支商品的報價請求
     */
    private void updateCondSelection() {
        // Sends one single-element request per leg and skips a leg whose ID is blank.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            requestSymbolsForQuote(new String[]{mSymbolID});
        }

        if (!DjHelper.isNullOrEmpty(mSymbolID2)) {
            requestSymbolsForQuote(new String[]{mSymbolID2});
        }
    }

    /**
     * 商品選擇器選擇商品確認後，用轉過來的商品組 去更新 下單頁面UI 和商品檔及報價物件的刷新
     *
     * @param symbolSelectData 從商品選擇器回傳過來的商品組，先更新選擇器的UI
     */
    @Override
    public void onSymbolSelected(SymbolSelection symbolSelectData) {
        //隱藏商品選擇UI
        dismissSelectBox();
        //重置找商品狀態
        resetSymbolState();
        // 紀錄商品組
        mOptionMSymbolData = symbolSelectData;
        // 設置買賣方向
        OrderSide side = symbolSelectData.mSecondBS;
        // The direction shown and logged is taken from the second leg's buy/sell setting.
        if (TradeViewHelper.isBuyAction(side)) {
            reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), null);
        } else if (TradeViewHelper.isSellAction(side)) {
            reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), null);
        }
        //設置買賣顯示
        setBSType(side);

        // 設置選擇商品的顯示
        setTradeBarSymbolSelectControl(symbolSelectData);
        //選單變動的紀錄
        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), Boolean.TRUE);

        // 建立商品組，供外部商品列使用
        SymbolQuery newSymbolData = buildSymbolQuery(symbolSelectData);
        // Passing the pair to applySymbolQuery starts the symbol info request chain described for
        // prepareSymbolData.
        if (newSymbolData != null) {
            applySymbolQuery(newSymbolData);
        }
    }

    /**
     * 把選擇器中選擇的商品轉成商品組
     */
    private SymbolQuery buildSymbolQuery(SymbolSelection symbolSelectData) {

        // Builds a query holding only IDs, with the base ID, zeroed numeric fields and the
        // exchange ID; the full symbol info is fetched later.
        SymbolQuery symbolData = new SymbolQuery();//商品組

        symbolData.listID = symbolSelectData.mListID;

        // A leg whose ID is blank is left null in the query.
        if (!DjHelper.isNullOrEmpty(symbolSelectData.mFirstSymbolID)) {
            // The exchange ID becomes 0 when parseExchange cannot resolve one for this ID.
            int exchangeID = SymbolId.parseExchange(symbolSelectData.mFirstSymbolID, false) != null
                    ? SymbolId.parseExchange(symbolSelectData.mFirstSymbolID, false).getId() : 0;
            symbolData.symbolBaseInfo = new TradeSymbolInfo(
                    symbolSelectData.mFirstSymbolID
                    , SymbolId.normalizeBaseId(symbolSelectData.mFirstSymbolID)
                    , SymbolId.normalizeBaseId(symbolSelectData.mFirstSymbolID)
                    , 0, 0, 0, exchangeID
            );
        }

        // Same conversion as the first leg, filling symbolBaseInfo2.
        if (!DjHelper.isNullOrEmpty(symbolSelectData.mSecondSymbolID)) {
            int exchangeID = SymbolId.parseExchange(symbolSelectData.mSecondSymbolID, false) != null
                    ? SymbolId.parseExchange(symbolSelectData.mSecondSymbolID, false).getId() : 0;
            symbolData.symbolBaseInfo2 = new TradeSymbolInfo(
                    symbolSelectData.mSecondSymbolID
                    , SymbolId.normalizeBaseId(symbolSelectData.mSecondSymbolID)
                    , SymbolId.normalizeBaseId(symbolSelectData.mSecondSymbolID)
                    , 0, 0, 0, exchangeID
            );
        }

        return symbolData;
    }

    /**
     * 商品資料有更新的時候，會被呼叫此方法，來更新商品資料並進行交易按鈕控制功能
     */
    @Override
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo newSymbolInfo) {
        //根據商品Id，判斷是否為第一支商品，
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.contentEquals(symbolID)) {
            //接收第一支商品
            mSymbolQuoteID = "";
            // Clearing mSymbolQuoteID first means a repeated reply for the same ID falls through
            // to the other cases.
            mRequestSymbolInfo1 = newSymbolInfo;

            // Calling applySymbolQuery again lets prepareSymbolData check the rebuilt pair. If a
            // quote ID is still pending, it sends another request and this method is entered
            // again; otherwise the pair is applied.
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo1={}  ", symbolID, mSymbolQuoteID, mRequestSymbolInfo1);
            //存回商品組資料
            applySymbolQuery(createSymbolData(mRequestSymbolInfo1, mRequestSymbolInfo2));

        } else {
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID2={} ", symbolID, mSymbolQuoteID2);
            // Only reached when the first pending ID is empty or did not match this reply.
            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.contentEquals(symbolID)) {
                mSymbolQuoteID2 = "";
                mRequestSymbolInfo2 = newSymbolInfo;
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo2={}  ", symbolID, mSymbolQuoteID, mRequestSymbolInfo2);
                //存回商品組資料
                applySymbolQuery(createSymbolData(mRequestSymbolInfo1, mRequestSymbolInfo2));
            } else {
                // Ordinary updates are dropped when no query is active.
                if (mSymbolData == null) {
                    return;
                }
                // Unlike onTradePriceUpdate, these matches are case-sensitive, and one reply can
                // fill both fields if the two IDs are equal.
                if (mSymbolID.contentEquals(symbolID)) {
                    mSymbolInfo = newSymbolInfo;
                }
                if (mSymbolID2.contentEquals(symbolID)) {
                    mSymbolInfo2 = newSymbolInfo;
                }

                //兩支商品的商品檔都取回後才繼續
                if (mSymbolInfo != null && mSymbolInfo2 != null) {
                    //更新帳號資訊
                    requestQtyLimitForSymbol(mSelectAccount, newSymbolInfo, mTT);

                    //需要做報價的更新
                    if (!this.mForceNoUpdatePriceUI) {
                        // Normal path: marks prices as updatable and forces a price request, which
                        // clears the picker.
                        setIsUpdatePrice(true);
                        requestPriceRefresh(true, true);
                    } else {
                        // Forced no-update path: refreshSymbolView still requests quotes but with
                        // the price-update flag off.
                        refreshSymbolView();
                    }

                    //填充商品名稱
                    fillSymbolSelectData(mOptionMSymbolData, mSymbolInfo, mSymbolInfo2);
                    //保存結果
                    applySymbolQuery(createSymbolData(mSymbolInfo, mSymbolInfo2));
                }
            }
        }

    }

    /**
     * 用來刷新前，顯示商品Header上的商品資訊
     */
    @Override
    protected void applySymbolQuery(SymbolQuery newSymbolData) {
        //1. 商品資料處理轉換
        if (prepareSymbolData(newSymbolData)) {
            // The old query is captured before changeSymbolData replaces mSymbolData, so the old
            // IDs can still be read below.
            SymbolQuery oldSymbolData = this.mSymbolData;
            //第一支商品有變動時，以舊商品代號處理報價
            if (isSymbolChanged(oldSymbolData, newSymbolData)) {
                // isSymbolChanged is expected to return true only when the old query has a first
                // leg, because its ID is read here without a check.
                String symbolID = oldSymbolData.symbolBaseInfo.getSymbolId();
                requestSymbolsForQuote(new String[]{symbolID});
            }
            //第二支商品有變動時，以舊商品代號處理報價
            if (isSecondSymbolChanged(oldSymbolData, newSymbolData)) {
                // isSecondSymbolChanged guarantees that the old second leg and its ID are present
                // here.
                String symbolID2 = oldSymbolData.symbolBaseInfo2.getSymbolId();
                requestSymbolsForQuote(new String[]{symbolID2});
            }
            //呼叫父類別修改基本信息
            super.changeSymbolData(newSymbolData, true);
        }
    }

    /**
     * True only when both queries have a second leg, the old ID is non-null and the IDs differ
     * ignoring case. For example, "A" against "a" gives false, and a null new ID gives true.
     */
    protected boolean isSecondSymbolChanged(SymbolQuery oldObj, SymbolQuery newObj) {
        return oldObj != null
                && oldObj.symbolBaseInfo2 != null
                && oldObj.symbolBaseInfo2.getSymbolId() != null
                && newObj != null
                && newObj.symbolBaseInfo2 != null
                && !oldObj.symbolBaseInfo2.getSymbolId().equalsIgnoreCase(newObj.symbolBaseInfo2.getSymbolId());
    }

    /**
     * 清除商品資料及相關狀態
     */
    @Override
    protected void clearTradeData() {
        // Nothing is reset when no query is active.
        if (mSymbolData != null) {
            //停止及清除倒數計時
            cancelCostTask();
            //重置交易狀態
            showStockInfo(false, null, null, null, null);
            // The fields after clearSymbolData are reset here explicitly.
            clearSymbolData();
            //部分欄位再次清除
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
            // Empty quote IDs mean no symbol info request is pending, so handleSymbolInfoUpdate
            // treats later replies as ordinary updates.
            mSymbolQuoteID = "";
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo1 = null;
            mRequestSymbolInfo2 = null;

            mForceNoUpdatePriceUI = false;
        }
    }


    /**
     * 1. 商品資料處理轉換
     * 預處理選擇商品確認後的商品組資訊
     */
    @Override
    protected boolean prepareSymbolData(SymbolQuery newSymbolData) {
        // newSymbolData and its symbolBaseInfo must be non-null, since the debug call below reads
        // symbolBaseInfo.getDetail().
        mListID = newSymbolData.listID;
        this.mRequestSymbolInfo2 = newSymbolData.symbolBaseInfo2;

        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - mSymbolData={}, mListID={}, mRequestSymbolInfo2={},\n NID={}, QuoteID={} "
                    , mSymbolData, mListID, mRequestSymbolInfo2
                    , newSymbolData.symbolBaseInfo.getDetail() != null ? newSymbolData.symbolBaseInfo.getDetail().getExchange() : null
                    , newSymbolData.symbolBaseInfo.getDetail() != null ? newSymbolData.symbolBaseInfo.getDetail().getQuoteId() : null);

        Pair2<String, String> quoteIDPair = resolveSymbolQuoteId(newSymbolData);
        mSymbolQuoteID = quoteIDPair.first;
        mSymbolQuoteID2 = quoteIDPair.second;
        // The first leg takes priority, and only one request is sent per pass. Returning false
        // stops applySymbolQuery until handleSymbolInfoUpdate answers and calls it again. True,
        // meaning the pair can be applied, is returned only when neither quote ID is pending.
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            //執行商品檔資料請求
            requestSymbolInfo(mSymbolQuoteID);
            return false;
        } else if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {
            //執行商品檔資料請求
            requestSymbolInfo(mSymbolQuoteID2);
            return false;
        }
        return true;
    }

    /**
     * 把商品名的全稱帶進來，商品組資料也會被塞進來，第一支，第二支
     */
    protected boolean fillSymbolSelectData(SymbolSelection symbolSelectData, TradeSymbolInfo symbolInfo, TradeSymbolInfo symbolInfo2) {
        // Returns false and leaves the selection untouched if it or either info is missing.
        if (symbolSelectData == null || symbolInfo == null || symbolInfo2 == null) {
            return false;
        }

        // The contract ID and name come from the first leg only.
        symbolSelectData.mCtrId = symbolInfo.getOrgId();
        symbolSelectData.mCtrName = symbolInfo.getOrgName();
        symbolSelectData.mFirstSymbolName = symbolInfo.getSymbolName();
        symbolSelectData.mSecondSymbolName = symbolInfo2.getSymbolName();
        symbolSelectData.mFirstExercise = symbolInfo.getExercise();
        symbolSelectData.mSecondExercise = symbolInfo2.getExercise();
        symbolSelectData.mFirstYear = symbolInfo.getYear();
        symbolSelectData.mSecondYear = symbolInfo2.getYear();
        symbolSelectData.mFirstMonth = symbolInfo.getMonth();
        symbolSelectData.mSecondMonth = symbolInfo2.getMonth();
        symbolSelectData.mFirstCPType = symbolInfo.getOptType();
        symbolSelectData.mSecondCPType = symbolInfo2.getOptType();
        symbolSelectData.mFirstShortPeriod = symbolInfo.getShortPeriod();
        symbolSelectData.mSecondShortPeriod = symbolInfo2.getShortPeriod();
        symbolSelectData.mEndDate1 = symbolInfo.getEndDate();
        symbolSelectData.mEndDate2 = symbolInfo2.getEndDate();
        // Computed last so the lookup sees the fields filled above.
        symbolSelectData.mStrategy = new MultiOptionSelector().getStrategyFromInfo(symbolSelectData); // 從現有資料查詢出目前對應的策略名稱
        return true;
    }

    /**
     * 依目前的輸入建立下單查詢物件
     */
    @Override
    protected OrderEntry buildOrderEntry(OrderSide bs) {

        // Returns null unless the view is visible, an account and first-leg ID exist and a
        // quantity is entered. It also returns null when the price picker is active with
        // PriceType.None and an empty price, the case where a price is required but missing.
        if (mIsVisible && mSelectAccount != null
                && !TextUtils.isEmpty(mSymbolID)
                && !TextUtils.isEmpty(mCurrentQty)
                && !(mPriceSelectPicker.getActiveMode() && mPriceType == PriceType.None && mCurrentPrice.contentEquals(""))
        ) {
            OrderEntry orderObj = new OrderEntry();
            orderObj.aid = mSelectAccount.getAccountId();
            orderObj.bs = bs;
            // Leg IDs and directions come from the selector's pair, so mOptionMSymbolData must be
            // non-null once the checks above pass.
            orderObj.symbol = mOptionMSymbolData.mFirstSymbolID;
            orderObj.symbol2 = mOptionMSymbolData.mSecondSymbolID;
            orderObj.bs1 = mOptionMSymbolData.mFirstBS;
            orderObj.bs2 = mOptionMSymbolData.mSecondBS;

            updateTradeIds(orderObj, mTradeIDResult, mSymbolInfo, mSymbolInfo2);

            orderObj.pt = mPriceType;
            fillOrderPrice(mPriceType, orderObj);

            orderObj.ot = mOT;
            orderObj.cond = mCond;
            // mCurrentQty must hold an integer string, otherwise Integer.parseInt throws
            // NumberFormatException.
            orderObj.qtyOriginal = Integer.parseInt(mCurrentQty);
            orderObj.tt = mTT;
            // tdate is set only when a trade date is required and known; otherwise the session is
            // blank and tdate is left unset.
            if (isTDateRequired() && mTDate != null) {
                orderObj.tdate = mTDate.getTDate();
                orderObj.session = mTDate.getSession();
            } else {
                orderObj.session = "";
            }

            logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}", orderObj.cond, orderObj.pt);

            return orderObj;
        }
        return null;
    }

    @Override
    protected com.garnebex.djmodetrade2.view.model.OrderEntry buildConfirmEntry(OrderSide buySell) {
        // Uses the account number here, where buildOrderEntry uses the account ID.
        com.garnebex.djmodetrade2.view.model.OrderEntry orderEntry = new com.garnebex.djmodetrade2.view.model.OrderEntry();
        orderEntry.bs = buySell;
        orderEntry.aid = mSelectAccount.getAccountNo();
        orderEntry.xqId1 = mSymbolID;
        orderEntry.xqId2 = mSymbolID2;
        orderEntry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        orderEntry.tradeId2 = resolveTradeId2(mTradeIDResult, mSymbolInfo2);
        orderEntry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mOptionMSymbolData);
        orderEntry.tradeType = mTradeType;
        orderEntry.tt = mTT;
        orderEntry.ot = mOT;
        orderEntry.cond = mCond;
        orderEntry.pt = mPriceType;
        orderEntry.qty = mCurrentQty;
        orderEntry.session = (mTDate != null) ? mTDate.getSession() : "";
        // Only None and LIMIT carry a price; for MARKET the price stays unset.
        if (PriceType.None == mPriceType || PriceType.LIMIT == mPriceType) {
            orderEntry.price = mCurrentPrice;
        }
        return orderEntry;
    }

    @Override
    protected QtyCheckResult checkPrice(boolean validate) {
        QtyCheckResult checkResult;

        // With validate set, the check is skipped and the price is reported valid; otherwise the
        // presenter checks the order price for both legs.
        if (!validate) {
            OrderInfo order = new OrderInfo();
            order.symbolInfo = this.mSymbolInfo;
            order.symbolInfo2 = this.mSymbolInfo2;
            order.bs = this.mOptionMSymbolData.mFirstBS;
            order.bs2 = this.mOptionMSymbolData.mSecondBS;
            order.tradeType = mTradeType;
            order.tt = this.mTT;
            order.pt = this.mPriceType;
            order.isPreOrder = isPreOrderOrNotTDate(this.mTDate);
            order.strPrice = this.mCurrentPrice;
            // Both limit pairs hold the same values, which onInitialized takes from the first
            // leg's quote.
            order.limitPair = new Pair2<>(this.mUplimit, this.mDownLimit);
            order.limitPair2 = new Pair2<>(this.mUplimit, this.mDownLimit);
            checkResult = mPresenter.checkOrderPrice(order);
        } else {
            checkResult = new QtyCheckResult();
            checkResult.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        }
        return checkResult;
    }

    /**
     * 兩支商品的報價都已就緒時，更新交易狀態，
     * 並在需要時以兩支商品的價差刷新目前價格
     */
    @Override
    protected void onInitialized() {
        // Without a selected pair there are no directions to compute a spread with, so nothing is
        // updated.
        if (mOptionMSymbolData == null) {
            return;
        }
        if (mTradePriceItem != null && mTradePriceItem2 != null) {
            logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}"
                    , mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
            // Everything below waits until both quote items report ready.
            if (mTradePriceItem.mIsReady && mTradePriceItem2.mIsReady) {
                //更新漲跌停價
                if (hasValidQuote(mTradePriceItem)) {
                    this.mUplimit = mTradePriceItem.mUpLimit;
                    this.mDownLimit = mTradePriceItem.mDownLimit;
                }

                showStockInfo(true,
                        mOptionMSymbolData.mFirstSymbolID,
                        mTradePriceItem.mSettle,
                        mTradePriceItem.mState,
                        mTradePriceItem.mSymbolStatus
                );
                logger.debug("updateTradePriceItemView 1 = " + mCurrentPrice.length());
                if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                    // A trading state of -1 on either leg clears the price input instead of
                    // filling in a spread.
                    if ((mSymbolInfo != null && mSymbolInfo.getTradingState() == -1)
                            || (mSymbolInfo2 != null && mSymbolInfo2.getTradingState() == -1)
                            ) {
                        //清除報價相關資料
                        resetPriceInput();
                    } else if (hasValidQuote(mTradePriceItem)
                            && hasValidQuote(mTradePriceItem2)) {
                        //Obtain prices for two trading instruments.
                        String s1 = getEffectivePrice(mTradePriceItem);
                        String s2 = getEffectivePrice(mTradePriceItem2);
                        //calculate spread of prices of two trading instruments.
                        if (s1 != null && s1.length() > 0 && !QuoteFormatUtil.isBlankValue(s1)
                                && s2 != null && s2.length() > 0 && !QuoteFormatUtil.isBlankValue(s2)) {
                            String twoOptionPriceByOrderType = TradeUtil.calcSpread(mTradePriceItem, mOptionMSymbolData.mFirstBS, mTradePriceItem2, mOptionMSymbolData.mSecondBS);
                            // A non-numeric spread result is ignored, and the price is replaced
                            // only while automatic price updates are on.
                            if (TradeUtil.isNumeric(twoOptionPriceByOrderType)) {
                                if (getIsUpdatePrice()) {
                                    setCurrentPrice(twoOptionPriceByOrderType);
                                }
                            }
                        }

                    }
                    //更新報價處理
                    mIsPriceUpdate = false;
                    mIsPriceSelectNeedUpdate = false;
                }
                // Runs on every pass where both quotes are ready, locking the price field and
                // marking the quote data as consumed.
                this.setCurrentPriceEnable(false);
                mIsTradePriceDataDirty = false;
            }
        }
    }


    // 成交價為空值時改用昨收價
    private String getEffectivePrice(QuoteFields item) {
        // Falls back to the previous close when the last traded price is blank.
        String price = item.mPriceValue;
        if (QuoteFormatUtil.isBlankValue(price)) {
            price = item.mPreClose;
        }
        return price;
    }

    /**
     * 價格整合控制，此方法會進入停止或繼續自動更新
     */
    @Override
    boolean requestPriceRefresh(boolean priceSelectPickerResetRequired, boolean isUpdatePrice) {
        // A picker reset marks the quote data dirty so a request is sent below.
        if (priceSelectPickerResetRequired) {
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        //兩檔中有一檔不能交易就停止報價更新
        if (mOptionMSymbolData != null
                && (!TradeUtil.isSymbolTradeable(mOptionMSymbolData.mFirstSymbolID, false)
                || !TradeUtil.isSymbolTradeable(mOptionMSymbolData.mSecondSymbolID, false)) ) {
            resetPriceState();
            return false;//不在進行自動更新
        }

        // Quotes are requested only when both legs' symbol info is present and the data is dirty;
        // otherwise false is returned.
        if (mSymbolInfo != null && mSymbolInfo2 != null) {

            if (mIsTradePriceDataDirty) {
                return requestForSymbol(isUpdatePrice);
            }
        }
        return false;
    }

    /**
     * 對兩支商品請求報價更新
     *
     * @param isUpdate 是否為自動刷新動作
     */
    @Override
    protected boolean requestForSymbol(boolean isUpdate) {
        // Requests both legs in a single call.
        return requestSymbols(isUpdate, new String[]{mSymbolID, mSymbolID2});
    }

    @Override
    protected void refreshSymbolView() {
        // Marking the data dirty makes the following requestPriceRefresh(false, false) reach
        // requestForSymbol(false) when both infos exist and both legs can be traded.
        mIsTradePriceDataDirty = true;
        setIsUpdatePrice(false);
        requestPriceRefresh(false, false);
    }

    @Override
    protected void markSymbolInfoDirty() {
        // The next requestSymbolInfo call asks again for both legs.
        isSymbolInfoData1Dirty = true;
        isSymbolInfoData2Dirty = true;
    }
}
