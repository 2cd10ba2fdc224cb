/*
 * Drives the order-entry view for a two-leg futures combination order, where two leg contracts are
 * resolved into one combined contract whose quotes price the order. A symbol picked from the
 * search box goes through applySymbolData and preChangeSymbolData, which request symbol info by
 * quote ID. handleSymbolInfoUpdate collects the replies, rebuilds the leg pair, and stores the
 * combined contract's info once the first make/split result ID replies. Four dirty flags,
 * mCurrentFutureMakeSplitResult and mFutureSymbolInfo are the shared state: onSetupComplete sends
 * requests while flags are dirty, and price requests and quotes are accepted only after the
 * combined info has arrived. Quotes then fill limits and price through updateTradePriceItemView,
 * while a time-in-force tab bar rebuilt in updateCondItem feeds setCond.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.FutureMOrderEntry;
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DaqTradeOrderFOSelectSymbolControl;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.symbol2.SymbolChangeInfo;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.OnOptionSymbolSelectedListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureComboOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 期貨 - 複式單模式
 */
public class DaqTradeOrderFutureMultiViewV2 extends DaqBaseTradeOrderPresenterCbView
        implements DaqTradeOrderFOSelectSymbolControl.SymbolBoxLauncher, TradeRefreshListener, OnOptionSymbolSelectedListener
{
    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderFutureMultiViewV2.class);

    public DaqTradeOrderFutureMultiViewV2(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Delegates with null attributes, for creating the view in code rather than from a layout.
     */
    public DaqTradeOrderFutureMultiViewV2(final Context context) { this(context, null);}

    /**
     * Returns the layout resource ID for complex future orders.
     *
     * @return the layout resource ID for complex future order view
     */
    @Override
    protected int getLayoutRes()
    {
        return AppResources.LayoutRes.layout_daq_trade_order_future_multi;
    }

    /**
     * Returns the symbol ID of the combined futures contract, or null if it is not known yet.
     */
    @Override
    String getFlashPlaceSymbolID()
    {
        return mFutureSymbolInfo != null ? mFutureSymbolInfo.getSymbolID() : null;
    }

    /*
     * Future_M returns its own FutureMOrderEntry
     */
    @Override
    protected BaseOrderPresenter createOrderHelper()
    {
        // Produces the two-leg entry helper; the price picker and combined-contract info are not
        // constructor arguments and are handed over later in setExtraDataToOrderHelper.
        return new FutureMOrderEntry(getContext(), this, mPresenter, this,
                isSupportedOrderMode());
    }

    /**
     * Snapshots the current view state into a fresh OrderParams on each call. A leg whose symbol
     * info has not arrived is replaced by a TradeSymbolInfo built only from the stored leg ID, so
     * both symbol-info slots are always non-null.
     */
    @Override
    protected OrderParams getOrderSetting()
    {
        OrderParams orderParams = new OrderParams();
        orderParams.mTDate = mTDate;
        orderParams.mTradeIDResult = mTradeIDResult;
        orderParams.mChangeSymbolData = mSymbolData;
        orderParams.mTradeAccount = mSelectAccount;
        orderParams.mTradeType = mTradeType;
        orderParams.mSymbolInfo = mSymbolInfo != null ? mSymbolInfo : new TradeSymbolInfo(mSymbolID);
        orderParams.mSymbolInfo2 = mSymbolInfo2 != null ? mSymbolInfo2 : new TradeSymbolInfo(mSymbolID2);
        orderParams.mLotSize = mLotSize;
        orderParams.mBS = mBSType;
        orderParams.mTT = mTT;
        orderParams.mOT = mOT;
        orderParams.mCond = mCond;
        orderParams.mQty = mCurrentQty;
        orderParams.mPT = mPriceType;
        orderParams.mUpLimit = mUplimit;
        orderParams.mDownLimit = mDownLimit;
        orderParams.mPrice = mCurrentPrice;
        return orderParams;
    }

    /**
     * Only a FutureMOrderEntry receives the price picker and combined-contract info; null or any
     * other helper type is left untouched. mFutureSymbolInfo may still be null here if the
     * combined contract's reply has not arrived.
     */
    @Override
    protected void setExtraDataToOrderHelper(BaseOrderPresenter orderEntry)
    {
        if(orderEntry == null){return;}

        if(orderEntry instanceof FutureMOrderEntry)
        {
            FutureMOrderEntry orderHelper = (FutureMOrderEntry) orderEntry;
            orderHelper.setPriceSelectPicker(mPriceSelectPicker);
            orderHelper.setFutureSymbolInfo(mFutureSymbolInfo);
        }
    }

    /**
     * Time-in-force tab bar; each tab's name is a TimeInForce version code as a string (see
     * findCondTab and updateCondItem), and both clicks and selections feed setCond.
     */
    protected DJTitleTabBar mCondTabBar;

    /*
     *  m 模式的兩種商品資料
     */
    protected SymbolInfo mRequestSymbolInfo1;
    /**
     * Pending leg infos set from the chosen symbol data in preChangeSymbolData and replaced by
     * replies in handleSymbolInfoUpdate; whenever one leg's reply arrives both are passed together
     * to buildSymbolData, and onResetView nulls them.
     */
    protected SymbolInfo mRequestSymbolInfo2;
    protected String mSymbolQuoteID2; // for future symbol id 2
    /**
     * Assigned only when the reply for the first make/split result ID arrives in
     * handleSymbolInfoUpdate; while non-null it overrides getSymbolID and is the only symbol whose
     * quotes handleTradePriceUpdate accepts.
     */
    protected TradeSymbolInfo mFutureSymbolInfo; // for future symbol id

    /**
     * All start dirty so the first onSetupComplete requests everything; handleSymbolInfoUpdate
     * clears each as its reply arrives and markSymbolInfoDirty sets them all back. Price requests
     * in requestOrderData and handleTradePriceUpdate wait for the future flag to clear.
     */
    protected boolean isFutureSymbolInfoDataDirty = true;
    protected boolean isSymbolInfoData1Dirty = true;
    protected boolean isSymbolInfoData2Dirty = true;

    /**
     * mTradeType is assigned before super.initView() runs, so whatever the base setup reads from
     * it already sees FutureM; the five-price keyboard is then given the same type.
     */
    @Override
    protected void initView()
    {
        mTradeType = ProductType.FutureM;

        super.initView();

        // This view receives the search-close notification and also serves as the launcher, so a
        // tap on the symbol bar ends in openSymbolBox.
        mTradeBarSymbolSelectControl.setCloseSymbolSearchListener(this);
        /**
         * 交易頁面的 symbol bar 進入click, 關閉其它已顯示的元件
         */
        mTradeBarSymbolSelectControl.setTradeSymbolBoxLauncher(this);
        mTradeFivePriceKeyboard.setTradeInfo(mTradeType);

        mCondTabBar = (DJTitleTabBar) findViewById(AppResources.IdRes.id_cond_tabbar);
        // A click and a programmatic selection both turn the tab name back into a TimeInForce; the
        // names are the version-code strings set in updateCondItem.
        mCondTabBar.setTabBarOnClickListener(new DJTabBar.TabClickListener()
        {
            @Override
            public void onTabBarItemClick(int tabIndex, String name, View w)
            {
                setCond(TimeInForce.fromString(name));
            }

            @Override
            public boolean onPreTabBarItemClick(int i, String s, View view) { return false; }
        });
        mCondTabBar.setOnTabBarItemSelectedListener(new DJTabBar.TabSelectedListener()
        {
            @Override
            public void onTabSelected(int index, String name, View w)
            {
                setCond(TimeInForce.fromString(name));
            }
        });
    }

    /**
     * Only closes any open search mask and symbol box; no data is refreshed.
     */
    public void refresh3(){
        closeSearchAndBox();
    }

    /**
     * Quotes for the combined contract and both legs are requested before the base clear runs, and
     * the make/split result is nulled only afterwards because requestPendingSymbolInfo reads it;
     * nulling it first would skip the combined-contract quote.
     */
    @Override
    protected void onClearButtonClicked()
    {
        // 在選擇欄位時就把兩個合約設定起來
        requestPendingSymbolInfo();
        super.onClearButtonClicked();
        mCurrentFutureMakeSplitResult = null; // set null at here.(注意!!順序性)
    }

    /**
     * 套用ViewStateItemGroup
     * @param itemGroup
     */
    @Override
    protected void onDefaultApplied(ViewStateItemGroup itemGroup)
    {
        // 在選擇欄位時就把兩個合約設定起來.
        requestPendingSymbolInfo();
        // Runs the same quote pre-request as the clear path, before the base applies the default
        // view state.
        super.onDefaultApplied(itemGroup);
    }


    /**
     * Requests quotes in order for the combined contract (first make/split result ID), leg 1 and
     * leg 2, skipping each one that is absent. If mSymbolID matches neither leg of the loaded
     * symbol data, those two data legs are quoted together as well. Example: mSymbolID "A",
     * mSymbolID2 "D", data legs "B" and "C" gives quotes for A, then D, then B and C in one call.
     */
    private void requestPendingSymbolInfo()
    {
        // 在選擇欄位時就把兩個合約設定起來.
        if(mCurrentFutureMakeSplitResult != null && mCurrentFutureMakeSplitResult.mResultSymbolID.size() > 0)
        {
            requestQuote(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
        }

        if(!DjHelper.isNullOrEmpty(mSymbolID))
        {
            requestQuote(mSymbolID);
        }

        if(!DjHelper.isNullOrEmpty(mSymbolID2))
        {
            requestQuote(mSymbolID2);
        }

        if(mSymbolData != null && mSymbolData.symbolBaseInfo != null)
        {
            String firstSymbolId = mSymbolData.symbolBaseInfo.getSymbolID();
            String secondSymbolId = mSymbolData.symbolBaseInfo2.getSymbolID();
            // Reached only when the stored leg ID and the loaded symbol data disagree, so the
            // data's own legs also get quotes.
            if (mSymbolID != null && !mSymbolID.equals(firstSymbolId) && !mSymbolID.equals(secondSymbolId))
            {
                requestQuote(firstSymbolId, secondSymbolId);
            }
        }
    }
    /*
     * 開啟選的馬箱 (from click on symbol Bar)
     */
    @Override
    public void openSymbolBox()
    {
        // Any previous box is released first so only one exists. The search callback is looked up
        // on the event bus once and cached; it is taken only when exactly one receiver is
        // registered, and with zero or several the new box is released and nothing opens.
        releaseSearchBox();

        mSearchBox = new TradeSelectSymbolFutureComboOrderBox(getContext());

        if(mFOSearchCallback == null)
        {
            // 找開關選擇權搜尋的 receiver.
            LinkedList<Object> receiverList = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
            if(receiverList.size() == 1)
            {
                mFOSearchCallback = (TradeDataCallback)receiverList.get(0);
            }
        }
        if(mFOSearchCallback == null)
        {
            releaseSearchBox();
            return;
        }
        // The box is configured before being handed to the callback together with this view in
        // three listener positions, the trade type, the selected list ID and a Buy side.
        mSearchBox.setParams();
        mFOSearchCallback.notifyResultWithWidget(this, mTradeType, this, this, getSelectSymbolListID(),
                TradeSide.Buy, null, mSearchBox);
    }

    /**
     * Steps run in a fixed order: the search UI closes, the old symbol UI, field flags and all
     * four held-for-order values (side, price, quantity, condition) are cleared, then the symbol
     * bar and five-price keyboard are updated before applySymbolData starts the new request chain.
     * Clearing the held values first keeps a previous contract's side or price from carrying over
     * to the new one.
     */
    @Override
    public void onOptionSymbolSelected(SymbolChangeInfo symbolChangeInfo)
    {
        closeSearchAndBox();
        clearSymbolUI();
        resetFieldFlags(); // when switch symbol, clear field flags.

        clearHoldingToOrderBS(); // 清除待下單bs
        clearHoldingToOrderPrice(); // 清除待下單price
        clearHoldingToOrderQty(); // 清除待下單qty
        clearHoldingToOrderCond(); // 清除待下單cond

        mTradeBarSymbolSelectControl.setSymbolDataM(symbolChangeInfo);
        setFivePriceSymbol();
        // Records a page view for the symbol change through the user logger.
        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);
        applySymbolData(symbolChangeInfo.changeSymbolData, true);
    }

    /**
     * The side is applied before the base handles the params and the condition after it. A present
     * condition is held for the order, selected on the tab bar and marked with the COND field
     * flag; while it is held, updateCondItem skips its product-change and visibility-change
     * rebuilds.
     */
    @Override
    public void onTradeParamsChanged(TradeAccount tradeAccount, TradeParams params)
    {
        if (isBuyOrSellAction(params.mBS)) //設定bs
        {
            setBSType(params.mBS);
        }

        super.onTradeParamsChanged(tradeAccount, params);

        if (TimeInForce.isPresent(params.mCond)) //設定的有效條件
        {
            setHoldingToOrderCond(params.mCond);
            selectCondTabItem(params.mCond);
            setFieldFlag(DaqBaseTradeOrderFutureView.FieldFlag.COND);
        }
    }

    /**
     * After the base refresh, asks again for the combined contract built from the two current leg
     * IDs.
     */
    @Override
    public void refreshAfterSymbolUpdate(String symbolID)
    {
        super.refreshAfterSymbolUpdate(symbolID);
        requestMakeFutureSymbol(mSymbolID, mSymbolID2);
    }

    /**
     * Builds the confirmation entry for side bs, or null when no account or symbol data is set.
     * Each leg's trade ID comes from the host trade-ID result when non-empty, else from that leg's
     * symbol info, else the empty string. Price is filled only for None or LIMIT price types;
     * other types leave it unset.
     */
    @Override
    protected com.garnebex.djmodetrade2.view.model.OrderEntry buildConfirmEntry(OrderSide bs)
    {
        if (mSelectAccount == null || mSymbolData == null) //檢查設定的account
        {
            return null;
        }
        com.garnebex.djmodetrade2.view.model.OrderEntry order = new com.garnebex.djmodetrade2.view.model.OrderEntry();
        order.bs = bs;
        order.aid = mSelectAccount.getDisplayAID();
        order.xqId1 = mSymbolData.symbolBaseInfo.getSymbolID();
        order.xqId2 = mSymbolData.symbolBaseInfo2.getSymbolID();

        if(mTradeIDResult != null && !DjHelper.isNullOrEmpty(mTradeIDResult.tradeID1)){
            order.tradeId1 = mTradeIDResult.tradeID1;
        } else {
            order.tradeId1 = mSymbolInfo != null && !DjHelper.isNullOrEmpty(mSymbolInfo.getTradeID()) ? mSymbolInfo.getTradeID() : "";
        }

        if(mTradeIDResult != null && !DjHelper.isNullOrEmpty(mTradeIDResult.tradeID2)){
            order.tradeId2 = mTradeIDResult.tradeID2;
        } else {
            order.tradeId2 = mSymbolInfo2 != null && !DjHelper.isNullOrEmpty(mSymbolInfo2.getTradeID()) ? mSymbolInfo2.getTradeID() : "";
        }

        order.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        order.tradeType = ProductType.FutureM;
        // tt is the single-future product type from the trade data package, separate from the
        // FutureM trade type set just above.
        order.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        order.ot = mOT;
        order.cond = mCond;
        order.pt = mPriceType;
        order.qty = mCurrentQty;
        // Session is the empty string when no trade date is known.
        order.session = mTDate != null ? mTDate.getSession() : "";
        if(mPriceType == PriceType.None || mPriceType == PriceType.LIMIT)
        {
            order.price = mCurrentPrice;
        }

        return order;
    }

    /*
     * 當收到 Two symbol info 後, 會打這支api來切換商品.
     */
    @Override
    protected void applySymbolData(SymbolQuery symbolData, boolean isRecentHistory)
    {
        // 在請求報價價格
        boolean isSymbolIDEmpty = preChangeSymbolData(symbolData);
        // preChangeSymbolData returns true only when neither leg has a quote ID to look up;
        // otherwise it has already sent a symbol-info request and this call ends, and the switch
        // continues when handleSymbolInfoUpdate gets the reply and calls setSymbolData.
        if (isSymbolIDEmpty)
        {
            SymbolQuery previousSymbolData = mSymbolData;
            // Old and new legs are compared one by one; a changed leg has its old ID passed to
            // requestQuote before the base applies the new data.
            boolean symbolInfo1Changed = isSymbolChanged(previousSymbolData, symbolData);
            if (symbolInfo1Changed) //symbol 切換時, 立即清除演出
            {
                requestQuote(previousSymbolData.symbolBaseInfo.getSymbolID());
            }

            boolean symbolInfo2Changed = isSymbolInfo2Changed(previousSymbolData, symbolData);
            if (symbolInfo2Changed)
            {
                requestQuote(previousSymbolData.symbolBaseInfo2.getSymbolID());
            }

            super.applySymbolData(symbolData, isRecentHistory);
        }
    }

    /**
     * True only when both old and new second legs exist, the old ID is non-null and the two IDs
     * differ ignoring case; any missing piece gives false. Example: old "ab" and new "AB" gives
     * false.
     */
    protected boolean isSymbolInfo2Changed(SymbolQuery previousSymbolData, SymbolQuery symbolData)
    {
        return previousSymbolData != null && previousSymbolData.symbolBaseInfo2 != null
                && previousSymbolData.symbolBaseInfo2.getSymbolID() != null
                && symbolData != null && symbolData.symbolBaseInfo2 != null
                && !previousSymbolData.symbolBaseInfo2.getSymbolID().equalsIgnoreCase(symbolData.symbolBaseInfo2.getSymbolID());
    }

    /**
     * Once the combined contract is known its ID is reported instead of a leg ID; before that the
     * base value is returned.
     */
    @Override
    public String getSymbolID()
    {
        return mFutureSymbolInfo != null ? mFutureSymbolInfo.getSymbolID() : super.getSymbolID();
    }

    @Override
    protected boolean preChangeSymbolData(SymbolQuery symbolData)
    {
        // Stores both request infos before any reply arrives, so that whichever leg is
        // requested, handleSymbolInfoUpdate can pair the reply with the other leg in buildSymbolData.
        mListID = symbolData.listID;
        mRequestSymbolInfo1 = symbolData.symbolBaseInfo;
        mRequestSymbolInfo2 = symbolData.symbolBaseInfo2;
        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - mSymbolData={}, mListID={}, mRequestSymbolInfo2={},\n NID={}, QuoteID={} ",
                mSymbolData, mListID, mRequestSymbolInfo2,
                symbolData.symbolBaseInfo.getDetail() != null ? symbolData.symbolBaseInfo.getDetail().getExchange() : null,
                symbolData.symbolBaseInfo.getDetail() != null ? symbolData.symbolBaseInfo.getDetail().getMarketName() : null
        );
        // Only the first non-empty quote ID is requested: leg 1's if present, else leg 2's.
        // Example: pair ("X", null) requests X and returns false; pair (null, null) requests
        // nothing and returns true so applySymbolData proceeds at once. symbolData and its first
        // leg must be non-null, as both are dereferenced above.
        Pair2<String, String> quoteIDPair = getQuoteIdPair(symbolData);
        mSymbolQuoteID = quoteIDPair.first;
        mSymbolQuoteID2 = quoteIDPair.second;

        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID))
        {
            requestSymbolInfo(mSymbolQuoteID);
            return false;
        }
        else if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2))
        {
            requestSymbolInfo(mSymbolQuoteID2);
            return false;
        }
        return true;
    }

    /**
     * 從symbolData取出NID，若NID為空，則取市場名稱；若兩者均為空，則該值為null
     */
    @Override
    protected Pair2<String, String> getQuoteIdPair(SymbolQuery symbolData)
    {
        // Each leg is resolved on its own, exchange first and market name second, and both legs'
        // base info must be non-null. Example: leg 1 with empty exchange and market name "M" gives
        // first "M"; leg 2 without detail gives second null.
        String quoteID1 = null;
        String quoteID2 = null;
        if(symbolData.symbolBaseInfo.getDetail() != null)
        {
            if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getExchange()))
            {
                quoteID1 = symbolData.symbolBaseInfo.getDetail().getExchange();
            }
            else if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getMarketName()))
            {
                quoteID1 = symbolData.symbolBaseInfo.getDetail().getMarketName();
            }
        }
        if (symbolData.symbolBaseInfo2.getDetail() != null)
        {
            if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDetail().getExchange()))
            {
                quoteID2 = symbolData.symbolBaseInfo2.getDetail().getExchange();
            }
            else if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDetail().getMarketName()))
            {
                quoteID2 = symbolData.symbolBaseInfo2.getDetail().getMarketName();
            }
        }
        return new Pair2<>(quoteID1, quoteID2);
    }


    /**
     * Also sets the base class's dirty flag, so the next onSetupComplete re-requests the combined
     * contract and both legs.
     */
    @Override
    protected void markSymbolInfoDirty()
    {
        isFutureSymbolInfoDataDirty = true;
        isSymbolInfoDataDirty = true;
        isSymbolInfoData1Dirty = true;
        isSymbolInfoData2Dirty = true;
    }

    /**
     * Requires both legs to be valid; mSymbolData must be non-null when this is called.
     */
    @Override
    protected boolean isSymbolDataValid()
    {
        return isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo) && isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo2);
    }

    /**
     * Refreshes the stock info line and the price from the latest combined-contract quote. The
     * stock info gets settle, state and status only when a make/split result exists. Price work
     * happens only when a price refresh was requested; a combined contract with market type -1
     * resets the price input instead of filling it.
     */
    @Override
    protected void updateTradePriceItemView()
    {
        if (!mIsVisible || mTradePriceItem == null) // 若頁面未顯示或交易播物件為null, 這不更新 view
        {
            return;
        }

        logger.debug("TRACE_FUTURE_PRICE, updateTradePriceItemView, mTradePriceItem.mIsReady={}", mTradePriceItem.mIsReady);
        if (!mTradePriceItem.mIsReady)
        {
            // 到此表示尚未收到報價資料
            return;
        }

        // 傳遞 mSettle, mState, mSymbolStatus 三個欄位
        if (mCurrentFutureMakeSplitResult != null && mCurrentFutureMakeSplitResult.mResultSymbolID != null && mCurrentFutureMakeSplitResult.mResultSymbolID.size() > 0)
        {
            String symbolId = mCurrentFutureMakeSplitResult.mResultSymbolID.get(0);

            showStockInfo(true, symbolId,
                    mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
        }
        else
        {
            showStockInfo(false, null, null, null, null);
        }

        logger.debug("TRACE_FUTURE_PRICE:  updateTradePriceItemView - mIsPriceSelectNeedUpdate={}, mIsPriceUpdate={}, settle={}",
                mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mSettle);

        // Both flags are cleared after one pass whichever branch ran, so one refresh request leads
        // to at most one price fill until something sets them again.
        if ((mIsPriceSelectNeedUpdate || mIsPriceUpdate))
        {
            if(mFutureSymbolInfo != null && mFutureSymbolInfo.getMarketType() == -1)
            {
                resetPriceInput();
            }
            else
            {
                if(hasQuotePrice(mTradePriceItem)) //確認報價正確
                {
                    String uplimitString = mTradePriceItem.mUpLimit;
                    String downlimitString = mTradePriceItem.mDownLimit;

                    String symbolId = mCurrentFutureMakeSplitResult != null ? mCurrentFutureMakeSplitResult.mResultSymbolID.get(0) : null;
                    logger.debug("TRACE_FUTURE_PRICE: updateTradePriceItemView - FutureM, symbolID={}, uplimitString={}, downlimitString={}",
                            symbolId, uplimitString, downlimitString);

                    // The up and down limits are stored from the quote before the price is chosen,
                    // whether or not a price is written below.
                    mUplimit = mTradePriceItem.mUpLimit;
                    mDownLimit = mTradePriceItem.mDownLimit;

                    // Example of the limit path below: if the limit button was clicked and the
                    // account's default LIMIT field holds a non-blank value, that value replaces
                    // priceString; the click flag is reset even when the field ID is -1 or the
                    // value is blank.
                    String priceString = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);

                    // 若點了漲停, 則直接帶入當前pt的價格
                    if(mIsLimitButtonClicked)
                    {
                        int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
                        if (fieldID != -1)
                        {
                            String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
                            logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", fieldID, tmpPrice, priceString);
                            if(!QuoteFormatUtil.isBlankValue(tmpPrice))
                            {
                                priceString = tmpPrice;
                            }
                        }
                        mIsLimitButtonClicked = false;
                    }

                    // The price is written only when it is non-blank, price updates are allowed,
                    // and the PRICE field flag is not set.
                    if (priceString != null && priceString.length() > 0 &&
                            !QuoteFormatUtil.isBlankValue(priceString) &&
                            getIsUpdatePrice() && !hasFieldFlag(DaqBaseTradeOrderFutureView.FieldFlag.PRICE))
                    {
                        setPrice(priceString); //根據txbuy/Sell, 設定價錢
                    }
                }
            }
            mIsPriceUpdate = false; //每一次報價更新該flag狀態
            mIsPriceSelectNeedUpdate = false;
        }

        // Runs for every visible, ready quote, even when no price was filled.
        updatePriceInput(false); //刷新價錢按鈕
    }

    /**
     * Fills trade IDs only until one is stored: mIsTradeIDUpdate becomes true once either leg gets
     * a non-empty ID, and later calls leave the entry unchanged. Leg 2 is filled only when the
     * entry has a non-empty second symbol.
     */
    @Override
    protected void updateTradeIds(OrderEntry orderEntry, PairLotSizeResult tradeIdResult,
                                TradeSymbolInfo symbolInfo1, TradeSymbolInfo symbolInfo2)
    {
        // 避免蓋到主機回覆的 Trade ID
        if(mIsTradeIDUpdate == false)
        {
            // Leg 1 uses resolveTradeId1 and leg 2 uses resolveTradeId2 with symbolInfo2; each
            // call keeps its current argument.
            orderEntry.tradeID = resolveTradeId1(tradeIdResult, symbolInfo1);
            if(orderEntry.symbol2 != null && !orderEntry.symbol2.isEmpty())
            {
                orderEntry.tradeID2 = resolveTradeId2(tradeIdResult, symbolInfo2);
            }
            mIsTradeIDUpdate = !DjHelper.isNullOrEmpty(orderEntry.tradeID) || !DjHelper.isNullOrEmpty(orderEntry.tradeID2);
        }
    }

    /**
     * The host result's second ID wins when non-empty, then leg 2's symbol info, then the empty
     * string; the result is never null.
     */
    @Override
    protected String resolveTradeId2(PairLotSizeResult tradeIdResult, TradeSymbolInfo tradeSymbolInfo2)
    {
        if (tradeIdResult != null && !DjHelper.isNullOrEmpty(tradeIdResult.tradeID2))
        {
            return tradeIdResult.tradeID2;
        }
        else
        {
            // 若取出來是 empty字串, 需判斷 symbolInfo 的內的 值
            return tradeSymbolInfo2 != null && !DjHelper.isNullOrEmpty(tradeSymbolInfo2.getTradeID()) ? tradeSymbolInfo2.getTradeID() : "";
        }
    }

    /**
     * Does nothing unless symbol data is loaded. Otherwise it refreshes the UI, calls
     * updatePriceData with null values for the combined contract, drops symbol infos and the
     * make/split result, clears per-symbol request state (trade IDs, lot size, quote, limits,
     * quote IDs, pending legs), and marks every info dirty so the next onSetupComplete restarts
     * the request chain.
     */
    @Override
    protected void onResetView()
    {
        if (mSymbolData != null)
        {
            onUpdateUI();

            if( mCurrentFutureMakeSplitResult != null && mCurrentFutureMakeSplitResult.mResultSymbolID != null && mCurrentFutureMakeSplitResult.mResultSymbolID.size() > 0)
            {
                String symbolId = mCurrentFutureMakeSplitResult.mResultSymbolID.get(0);

                updatePriceData(false, symbolId, null, null, null);
            }
            else
            {
                updatePriceData(false, null, null, null, null);
            }

            // clearSymbolData nulls the make/split result, so the combined ID used above has to be
            // read before this call.
            clearSymbolData(); //清除symbolinfo

            mIsTradeIDUpdate = false;  //是否已經取得補票成功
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
            // Quote IDs become empty strings, which handleSymbolInfoUpdate treats as no pending
            // leg lookup.
            mListID = "";
            mSymbolQuoteID = "";
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo1 = null;
            mRequestSymbolInfo2 = null;
            mForceNoUpdatePriceUI = false;

            markSymbolInfoDirty();
        }
    }

    /**
     * Beyond the base clear, forgets the combined contract info and the make/split result, so
     * getSymbolID falls back to the base value.
     */
    @Override
    protected void clearSymbolData()
    {
        super.clearSymbolData();
        mFutureSymbolInfo = null;
        mCurrentFutureMakeSplitResult = null;
    }

    /**
     * The selection is cleared before the control reference is dropped; after this the symbol bar
     * control and the cached search callback are not available to later calls.
     */
    @Override
    protected void onReleaseView()
    {
        mTradeBarSymbolSelectControl.clearSelection();	// 清除 mTradeBarSymbolSelectControl 資料

        mTradeBarSymbolSelectControl = null;
        mFOSearchCallback = null;
    }

    /**
     * Drops the cond tab bar before the base release; updateCondItem, updateCondTabEnabled and
     * selectCondTabItem return early once it is null.
     */
    @Override
    protected void releaseViews()
    {
        mCondTabBar = null;
        super.releaseViews();
    }

    /**
     * Points the five-price keyboard at the combined contract and does nothing until its info is
     * known; leg IDs are never used here.
     */
    @Override
    protected void setFivePriceSymbol()
    {
        if (mFutureSymbolInfo != null)
        {
            mTradeFivePriceKeyboard.setLastPrice(mFutureSymbolInfo.getSymbolID());
            logger.debug("TRACE_TRADE_ORDER_STATE: setTradeFivePriceSymbolID - check out make split result info mFutureSymbolInfo.symbolID={}, make-symbol-id={}, result-symbol-id={},\n result={}",
                    mFutureSymbolInfo.getSymbolID(),
                    mCurrentFutureMakeSplitResult != null ? mCurrentFutureMakeSplitResult.getFirstSourceSymbol() : "[mCurrentFutureMakeSplitResult is null]",
                    mCurrentFutureMakeSplitResult != null ? mCurrentFutureMakeSplitResult.mResultSymbolID.get(0) : "[mCurrentFutureMakeSplitResult is null]",
                    mCurrentFutureMakeSplitResult
            );
        }
    }

    @Override
    protected void setTradeBarSymbolSelectControl(final SymbolQuery symbolData)
    {
        Pair2<String, String> quoteIDPair = getQuoteIdPair(symbolData);
        String firstQuoteID = quoteIDPair.first;
        String secondQuoteID = quoteIDPair.second;

        // Rows get the opposite side first and the current side second: B gives (S, B), S gives
        // (B, S). Progress is hidden only when neither leg has a quote ID and the combined info is
        // known; otherwise it stays visible.
        mTradeBarSymbolSelectControl.applySymbolDataRows(symbolData, mBSType == OrderSide.B ? OrderSide.S : OrderSide.B, mBSType);
        if (DjHelper.isNullOrEmpty(firstQuoteID) && DjHelper.isNullOrEmpty(secondQuoteID))
        {
            if (mFutureSymbolInfo != null)
            {
                mTradeBarSymbolSelectControl.setProgressVisible(mTradeType, false);
            }
            else
            {
                mTradeBarSymbolSelectControl.setProgressVisible(mTradeType, true);
            }
        }
        else
        {
            mTradeBarSymbolSelectControl.setProgressVisible(mTradeType, true);
        }
    }

    /*
     * 關閉選單及masksearch的view
     */
    private void closeSearchAndBox()
    {
        // Each part is skipped when absent, so this can be called when nothing is open.
        if(mFOSearchCallback != null)
        {
            mFOSearchCallback.onDataReady(); // 讓mask search close
        }
        releaseSearchBox();
    }

    /*
     * 移掉馬箱
     */
    private void releaseSearchBox()
    {
        // Hides the box, then forgets it; a second call does nothing.
        if(mSearchBox != null)
        {
            mSearchBox.hide();
            mSearchBox = null;
        }
    }

    /**
     * Requests go out in order: the combined contract built from the two leg IDs, then its symbol
     * info if a make/split result exists, then each leg's info while its flag is dirty. The
     * combined-contract steps run only while their dirty flag is set, which handleSymbolInfoUpdate
     * clears on that reply. A failed make request is only logged and the leg requests still go
     * out.
     */
    @Override
    protected void onSetupComplete()
    {
        if(isFutureSymbolInfoDataDirty)
        {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - requestMakeFutureSymbol({}, {}) ",
                    mSymbolID, mSymbolID2);
            boolean isRequestSuccess = requestMakeFutureSymbol(mSymbolID, mSymbolID2);
            if(!isRequestSuccess)
            {
                logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - failure to requestMakeFutureSymbol({}, {}) ",
                        mSymbolID, mSymbolID2);
            }
        }

        //若能取得2個symbol id, 就送出symbol info 資訊
        if(isFutureSymbolInfoDataDirty && mCurrentFutureMakeSplitResult != null)
        {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for FutureMakeSplitResult.mResultSymbolID={} ",
                    mCurrentFutureMakeSplitResult.mResultSymbolID);
            // Only the first result ID is used as the combined contract; handleSymbolInfoUpdate
            // matches replies against the same index.
            requestSymbolInfo(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
        }
        if (isSymbolInfoData1Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo != null) // 若沒資料或不是最新, 則要求新資料
        {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo={} ", mSymbolData.symbolBaseInfo);
            requestSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolID());
        }
        if (isSymbolInfoData2Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo2 != null) // 若沒資料或不是最新, 則要求新資料
        {
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo2={} ", mSymbolData.symbolBaseInfo2);
            requestSymbolInfo(mSymbolData.symbolBaseInfo2.getSymbolID());
        }
    }

    /**
     * Price data is requested only for the combined contract and only after its info has arrived;
     * otherwise this returns false without a request.
     */
    @Override
    protected boolean requestOrderData(boolean reqAllData)
    {
        boolean isUpdate = false;
        if (mFutureSymbolInfo != null && !isFutureSymbolInfoDataDirty)
        {
            isUpdate = updatePriceData(reqAllData, mFutureSymbolInfo.getSymbolID());
        }
        return isUpdate;
    }

    /**
     * With no IDs, falls back to the combined contract plus both legs, and the result reflects
     * only the leg request, or true when no leg ID is set. Example: no IDs, combined "F" known,
     * legs "A" and "B": requests F, then A and B together, and returns that second result.
     */
    @Override
    protected boolean requestQuote(String... symbolIDs)
    {
        if (symbolIDs == null || symbolIDs.length == 0)
        {
            if (mFutureSymbolInfo != null)
            {
                super.requestQuote(mFutureSymbolInfo.getSymbolID());
            }
            if (mSymbolID != null)
            {
                return super.requestQuote(mSymbolID, mSymbolID2);
            }
            else
            {
                return true;
            }
        }
        return super.requestQuote(symbolIDs);
    }

    /**
     * 處理symbol info 更新
     */
    @Override
    protected void handleSymbolInfoUpdate(String updatedSymbolID, final TradeSymbolInfo updatedSymbolInfo)
    {
        // Matches each reply in a fixed order: leg 1 quote ID, leg 2 quote ID, the combined
        // contract, then each loaded leg by symbol ID; the first match wins. Quote ID matches
        // rebuild the leg pair and return at once. Price updates are requested only once both legs
        // are clean and price UI updates are not blocked.
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, symbolInfo={}, mSymbolData={} ",
                updatedSymbolID, updatedSymbolInfo, mSymbolData);

        // 更新symbolInfo1
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={} ",
                updatedSymbolID, mSymbolQuoteID);
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(updatedSymbolID))
        {
            // Emptying the quote ID stops a later reply with the same ID from matching here again;
            // the pair is rebuilt with whatever leg 2 info is current, pending or not.
            mSymbolQuoteID = "";
            mRequestSymbolInfo1 = updatedSymbolInfo;

            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo1={}  ",
                    updatedSymbolID, mSymbolQuoteID, mRequestSymbolInfo1);
            setSymbolData(buildSymbolData(mRequestSymbolInfo1, mRequestSymbolInfo2));
            return;
        }

        // 更新symbolInfo2
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID2={} ", updatedSymbolID, mSymbolQuoteID2);
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.equals(updatedSymbolID))
        {
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo2 = updatedSymbolInfo;

            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo2={}  ",
                    updatedSymbolID, mSymbolQuoteID, mRequestSymbolInfo2);
            setSymbolData(buildSymbolData(mRequestSymbolInfo1, mRequestSymbolInfo2));
            return;
        }

        // With no loaded symbol data, a reply that matched no quote ID is dropped.
        if (mSymbolData == null) //這邊算是error的處理
        {
            return;
        }

        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mCurrentFutureMakeSplitResult={} ",
                updatedSymbolID, mCurrentFutureMakeSplitResult);
        // The combined contract is recognized by the first make/split result ID.
        if (mCurrentFutureMakeSplitResult != null && mCurrentFutureMakeSplitResult.mResultSymbolID.get(0).equals(updatedSymbolID))
        {
            mFutureSymbolInfo = updatedSymbolInfo;
            logger.debug("TRACE_SYMBOL_ID: handleSymbolInfoUpdate - mSymbolID={}, mSymbolData={}, mFutureSymbolInfo={} ",
                    mSymbolID, mSymbolData, mFutureSymbolInfo.getSymbolID());

            setFivePriceSymbol();  //symbol變了就要更新這邊
            setTradeBarSymbolSelectControl(mSymbolData);
            // Clearing this flag is what lets handleTradePriceUpdate and requestOrderData act on
            // the combined contract.
            isFutureSymbolInfoDataDirty = false;
            isSymbolInfoDataDirty = false;  // 接到兩個, 所以此時可整體拔除 dirty 旗標

            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mFutureSymbolInfo.getSymbolID={} ",
                    updatedSymbolID, mFutureSymbolInfo.getSymbolID());
            onSymbolChanged();

            // 處理lot 相關
            String lotSize = getLotSizeString(mIsLotSizeUpdate, updatedSymbolInfo, mTradeIDResult);
            if(TradeUtil.isPositiveNumber(lotSize) == true)
            {
                mIsLotSizeUpdate = true;
                mLotSize = lotSize; // 張數

                requestQtyLimitForSymbol(mSelectAccount, updatedSymbolInfo, mTT);

                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, lotSize={},\n mIsLotSizeUpdate={},\n mTradeIDResult={} ",
                        updatedSymbolID, lotSize, mIsLotSizeUpdate, mTradeIDResult);
            }
        }
        else if (mSymbolData.symbolBaseInfo.getSymbolID().equals(updatedSymbolID))
        {
            mSymbolInfo = updatedSymbolInfo;
            mSymbolID = updatedSymbolInfo.getSymbolID();
            mSymbolData.symbolBaseInfo = updatedSymbolInfo;
            isSymbolInfoData1Dirty = false;
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolData.symbolBaseInfo={} ", updatedSymbolID, mSymbolData.symbolBaseInfo);
        }
        else if (mSymbolData.symbolBaseInfo2 != null && mSymbolData.symbolBaseInfo2.getSymbolID().equals(updatedSymbolID))
        {
            mSymbolInfo2 = updatedSymbolInfo;
            mSymbolID2 = updatedSymbolInfo.getSymbolID();
            mSymbolData.symbolBaseInfo2 = updatedSymbolInfo;
            isSymbolInfoData2Dirty = false;
            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolData.symbolBaseInfo2={} ", updatedSymbolID, mSymbolData.symbolBaseInfo2);
        }

        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, isSymbolInfoData1Dirty={}, isSymbolInfoData2Dirty={} , mForceNoUpdatePriceUI={}",
                updatedSymbolID, isSymbolInfoData1Dirty, isSymbolInfoData2Dirty, mForceNoUpdatePriceUI);
        // Example: when leg 1 arrives while leg 2 is still dirty nothing is requested; when leg 2
        // arrives later both flags are clear and a full price update is requested.
        if (!isSymbolInfoData1Dirty && !isSymbolInfoData2Dirty && !mForceNoUpdatePriceUI)
        {
            setIsUpdatePrice(true);
            mIsTradePriceDataDirty = true;
            requestPriceUpdate(true, true); // 只要 symbol 更新, 之後價格資料皆更新.
        }
    }

    /**
     * Drops quotes while checkCurrentSymbol fails, before the combined info has arrived, or for
     * any symbol other than the combined contract, so leg quotes never reach the price view here.
     * Cost is re-requested afterwards only when marked dirty.
     */
    @Override
    protected void handleTradePriceUpdate(String updatedSymbolID, QuoteFields updatedTradePriceItem)
    {
        if(!checkCurrentSymbol()){
            return;
        }
        logger.debug("TRACE_TRADE_ORDER_STATE: handleTradePriceUpdate - symbolID={}, tradePriceItem={}, isCostDirty={} ",
                updatedSymbolID, updatedTradePriceItem, isCostDirty);
        if (!DjHelper.isNullOrEmpty(updatedSymbolID)
                && !isFutureSymbolInfoDataDirty // make split symbol 完整後
                && updatedSymbolID.equalsIgnoreCase(mFutureSymbolInfo.getSymbolID())
                && updatedTradePriceItem != null)
        {
            logger.debug("TRACE_TRADE_ORDER_STATE: handleTradePriceUpdate - symbolID={}, tradePriceItem={}, mFutureSymbolInfo={} ", updatedSymbolID, updatedTradePriceItem, mFutureSymbolInfo);
            mTradePriceItem = updatedTradePriceItem;
            updateTradePriceItemView();

            if (isCostDirty)
            {
                requestCost(false);
            }
        }
    }

    /**
     * Stores the host trade-ID pair only when its two symbol IDs match the loaded legs in the same
     * order. Example: legs A and B with a reply for B and A is ignored.
     */
    @Override
    public void setTradeIDResult(PairLotSizeResult pairResultData){
        if(mSymbolData == null || pairResultData == null){ return; }
        //補票且有取得成功才save tradeID
        SymbolInfo symbolInfo1 = mSymbolData.symbolBaseInfo;
        SymbolInfo symbolInfo2 = mSymbolData.symbolBaseInfo2;
        // 確保是同商品的回覆
        if(symbolInfo1.getSymbolID().equals(pairResultData.symbolID1) && symbolInfo2.getSymbolID().equals(pairResultData.symbolID2)){
            mTradeIDResult = pairResultData;
        }
    }

    /**
     * Rebuilds the time-in-force tabs from itemGroup. A (EventType, ClearMode) source disables the
     * bar on DISABLE or re-enables it on DEFAULT; on a product change a held condition skips the
     * rebuild, otherwise the COND field flag is cleared. A ChangeType source forces an update
     * unless it is VISIBLE_CHANGE with a held condition, and a null source or a default item
     * forces one too.
     */
    @Override
    protected void updateCondItem(Object source, ViewStateItemGroup itemGroup)
    {
        logger.debug("updateCondGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);
        if(itemGroup == null || mCondTabBar == null){ return; }


        boolean isTabBarEnabled = true;
        boolean isNeedToUpdate = false;
        boolean isDefaultEnabled = false;

        if (source instanceof Pair2<?, ?>) {
            Pair2<EventType, ClearMode> source2 = (Pair2<EventType, ClearMode>) source;
            EventType type = source2.first;
            ClearMode filterType = source2.second;
            switch (filterType) {
                case DISABLE: {
                    isTabBarEnabled = false;
                    isNeedToUpdate = true;
                    break;
                }
                case DEFAULT: {
                    if (type == EventType.CHANGE_PRODUCT) { // 若切換商品
                        if (getHoldingToOrderCond() != null) {
                            return;
                        }
                        clearFieldFlag(DaqBaseTradeOrderFutureView.FieldFlag.COND);
                    }
                    isTabBarEnabled = true;
                    isNeedToUpdate = true;
                    break;
                }
            }
        }
        else if (source instanceof ChangeType)
        {
            ChangeType type = (ChangeType) source;
            switch (type){
                case VISIBLE_CHANGE: {
                    if (getHoldingToOrderCond() != null) {
                        return;
                    }
                    break;
                }
            }
            isNeedToUpdate = true;
        }

        boolean isDefaultChange = source == null;
        if(itemGroup == null) {
            itemGroup = mPresenter.createInfoItem(null);
        }

        if(itemGroup.defaultViewItem != null)
        {
            isNeedToUpdate = true;
            isDefaultEnabled = true;
        }

        if(isDefaultChange || isNeedToUpdate)
        {
            mCondTabBar.setEnabled(isTabBarEnabled);
            // Only entries whose key and value are both TimeInForce become tabs; each stores the
            // version code as its name and the item's display text as its label, and the tab
            // listeners pass that name to TimeInForce.fromString.
            Set<Object> objKeySet = itemGroup.viewItemMap.keySet();
            List<Pair2<String, String>> pairList = new ArrayList<Pair2<String, String>>(objKeySet.size());
            for(Object objKey : objKeySet)
            {
                if(objKey instanceof TimeInForce)
                {
                    ViewStateItem item = itemGroup.viewItemMap.get(objKey);
                    if(item.value instanceof TimeInForce)
                    {
                        // tabBar 需要 value與displayName都在, 存於first, second
                        TimeInForce tif = (TimeInForce)item.value;
                        pairList.add(new Pair2<String, String>(String.valueOf(tif.getVersionCode()), item.dispValue));
                    }
                }
            }
            // With no matching entries the existing tabs and selection stay as they are.
            if(pairList.size() > 0)
            {
                mCondTabBar.setTabItemList(pairList);               // 新增tab
                updateCondTabEnabled(pairList);
                // The tab chosen is the default item's value when a default item exists and holds
                // a TimeInForce, else the current mCond; selectCondTabItem falls back further when
                // that tab is missing or disabled.
                TimeInForce oldCond = mCond;  // 若有可選清單, 則抓取舊的tt來判別是否切換tt
                selectCondTabItem(!isDefaultEnabled || itemGroup.defaultViewItem == null
                        ? oldCond : itemGroup.defaultViewItem.value instanceof TimeInForce ? (TimeInForce) itemGroup.defaultViewItem.value : oldCond);
            }
        }
    }

    /**
     * Skips every tab while the bar itself is disabled; otherwise each tab's enabled state comes
     * from isMarketRodAllowed for its condition and the current price type.
     */
    protected void updateCondTabEnabled(List<Pair2<String, String>> pairList)
    {
        if(mCondTabBar == null){ return; }
        for(Pair2<String, String> item : pairList) // update status
        {
            if(item != null && mCondTabBar.isEnabled())
            {
                TimeInForce tt = TimeInForce.fromString(item.first);
                View view = findCondTab(mCondTabBar.getTab(), tt);
                if(view != null)
                {
                    view.setEnabled(isMarketRodAllowed(tt, mPriceType));
                }
            }
        }
    }

    /**
     * If the wanted tab is missing or disabled, the index from OrderBoxUtils.findFirstEnabledTab
     * is selected when it is non-negative, and nothing changes otherwise. A tab that is already
     * selected is left alone.
     */
    protected void selectCondTabItem(TimeInForce tif)
    {
        if(mCondTabBar == null){ return; }
        View view = findCondTab(mCondTabBar.getTab(), tif);
        boolean isNeedChangeTabSelect = view == null || !view.isEnabled();
        if(isNeedChangeTabSelect)
        {
            int index = OrderBoxUtils.findFirstEnabledTab(mCondTabBar.getTab());
            if(index >= 0)
            {
                selectCondTabIndex(index); // 若要選的沒有, 則選第1個開啟的
            }
        }
        else if(view != null && !view.isSelected())
        {
            activateCondTab(tif);      // 直接更新
        }
    }

    /**
     * Looks up a tab by the version-code string, the same key updateCondItem uses; returns null
     * for a null bar or condition.
     */
    protected View findCondTab(DJTabBar tabBar, TimeInForce tif)
    {
        return tabBar != null && tif != null ? tabBar.getTabViewByName(String.valueOf(tif.getVersionCode())) : null;
    }

    /**
     * Selects by the same version-code name; a null condition does nothing, and mCondTabBar must
     * be non-null.
     */
    protected void activateCondTab(TimeInForce tif)
    {
        if(tif != null)
        {
            mCondTabBar.selectTab(String.valueOf(tif.getVersionCode()));      // 直接更新
        }
    }

    /**
     * Negative indexes are ignored; mCondTabBar must be non-null.
     */
    protected void selectCondTabIndex(int index)
    {
        if(index >= 0)
        {
            mCondTabBar.selectTabAt(index);
        }
    }
}
