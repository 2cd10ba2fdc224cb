/*
 * Drives the order box for two-leg option orders (product type OptionM). The user picks two legs,
 * the view asks the symbol service which strategy they form, fetches symbol info and quotes for
 * both legs, and fills the price with the spread between them. A selection flows through
 * onSymbolSelected, buildSymbolQuery and applySymbolQuery. When the first leg carries a quote ID,
 * preChangeSymbolData defers the change until handleSymbolInfoUpdate receives that info and calls
 * onSymbolSelected again. Per-leg state lives in inherited first-leg and second-leg fields, and
 * most steps wait until both legs are filled. A time-in-force tab bar is rebuilt from presenter
 * view-state groups.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.account.TradeAccount;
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
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh.OptionStrategySelectBox;
import com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh.SymbolSelectBox;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoreapp.view.place.symbolselect.OptionMOrderSymbolSelect;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.AbsTradeSelectSymbolOptionMOrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.optionstrategy.OptionStrategyItemView;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djdatasvc.WebService.DataModel.DJOptionStrategyType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqTradeOrderOptionMultiView extends DaqBaseTradeOrderOptionPresenterCbView {

    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderOptionMultiView.class);

    /**
     * The symbol strategy select view.
     * 多口的策略view
     */
    protected OptionStrategyItemView mStrategyView;


    /**
     * The symbol strategy select handler.
     * 多口的策略 handler
     */
    protected OptionStrategySelectBox mStrategySelectBoxHandler;

    /**
     * The symbol bar_tab_cond select.
     */
    protected DJTitleTabBar mCondTabBar;

    /**
     * Strategy currently shown for the two legs. It is taken from a selection's mStrategy or from
     * the asynchronous strategy query, and clearTradeData resets it to null.
     */
    private Strategy mSelectStrategyType;

    /**
     * Per-leg flags read by querySymbolInfoData; markSymbolInfoDirty sets both so the next query
     * asks again for each leg's symbol info.
     */
    private boolean 	isSymbolInfoData1Dirty = true;
    private boolean 	isSymbolInfoData2Dirty = true;

    private String mSymbolQuoteID2;
    /**
     * Symbol infos received for deferred quote-ID requests; handleSymbolInfoUpdate combines the
     * pair into a new selection through buildSymbolSelection.
     */
    private SymbolInfo mRequestSymbolInfo1;
    private SymbolInfo mRequestSymbolInfo2;

    public DaqTradeOrderOptionMultiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public DaqTradeOrderOptionMultiView(Context context) {
        // Delegates with null attributes, so both constructors run the same initialisation.
        this(context, null);

    }

    @Override
    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_daq_trade_order_option_m_subview;
    }

    @Override
    protected void initView() {
        // Set before super.initView so the product type is already OptionM while the base setup
        // runs and when the click handlers below read it.
        mTradeType = ProductType.OptionM;
        super.initView();

        setBackgroundColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.Black));

        //策略或是選商品
        mStrategyView = findViewById(AppResources.IdRes.id_trade_order_option_strategy_view);
        mStrategyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The strategy box is created lazily on first click and reused afterwards; it
                // receives the current strategy and first-leg symbol info each time.
                if(mStrategySelectBoxHandler == null) {
                    mStrategySelectBoxHandler = new OptionStrategySelectBox(getContext(), mViewHost.getIMostHost(), mISymbolService, mTradeType);
                }

                mStrategySelectBoxHandler.selectStrategy(mSelectStrategyType, mSymbolInfo);

                // The listener is installed again on every click and replaces the previous one; a
                // pick from the strategy box goes straight into onSymbolSelected.
                mStrategySelectBoxHandler.setOnOptionSymbolSelectedListener(new AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener() {
                    @Override
                    public void onSymbolSelected(SymbolSelection data) {
                        DaqTradeOrderOptionMultiView.this.onSymbolSelected(data);
                    }
                });


            }
        });

        //預設狀態為沒選商品.
        showStrategy((Strategy) null);

        // Tab tags are TimeInForce version-code strings (see updateCondItem), which both listeners
        // turn back into a TimeInForce with fromString before calling setCond.
        mCondTabBar = findViewById(AppResources.IdRes.id_cond_tabbar);
        mCondTabBar.setTabBarOnClickListener(new DJTabBar.TabClickListener() {
            @Override
            public boolean onPreTabBarItemClick(int index, String tag, View v) {
                return false;
            }

            @Override
            public void onTabBarItemClick(int index, String tag, View v) {
                setCond(TimeInForce.fromString(tag));
            }
        });
        mCondTabBar.setOnTabBarItemSelectedListener(new DJTabBar.TabSelectedListener() {
            @Override 
            public void onTabSelected(int position, String tag, View view) {
                setCond(TimeInForce.fromString(tag));
            }
        });

        // 多口沒有變價功能
        mRequestPriceBtn.setVisibility(GONE);

    }

    @Override
    protected void initSymbolSelectControl() {
        super.initSymbolSelectControl();

        // Gives the symbol selector a background with rounded right corners for this layout.
        ViewUtils.setBackgroundDrawable(getContext(),
                mTradeBarSymbolSelectControl,
                AppResources.DrawableRes.drawable_corner_3dp_right_bg_00);
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        // Two-leg orders use OptionOrderEntry, which setExtraDataToOrderHelper also feeds the
        // price picker.
        return new OptionOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected void onRelease() {
        // Cleared before the base release; updateCondItem, updateCondTabItems and
        // updateCondTabSelection check for null, so callbacks arriving after release do nothing.
        mCondTabBar = null;
        super.onRelease();
    }

    @Override
    protected OrderParams getOrderSetting() {
        // Copies the view's current order state into a new OrderParams. The buy/sell sides come
        // from the two-leg selection and stay null when there is no selection.
        OrderParams result = new OrderParams();

        result.mTDate = mTDate;
        result.mTradeIDResult = mTradeIDResult;
        result.mChangeSymbolData = mSymbolData;
        result.mTradeAccount = mSelectAccount;
        result.mTradeType = mTradeType;

        // When a leg's symbol info has not arrived yet, a TradeSymbolInfo built from just that
        // leg's ID in the current selection is used instead.
        result.mSymbolInfo = (mSymbolInfo != null ? mSymbolInfo : new TradeSymbolInfo(mOptionMSymbolData.mFirstSymbolID));
        result.mSymbolInfo2 = (mSymbolInfo2 != null ? mSymbolInfo2 : new TradeSymbolInfo(mOptionMSymbolData.mSecondSymbolID));

        result.mLotSize = mLotSize;

        result.mBS = mOptionMSymbolData != null ? mOptionMSymbolData.mFirstBS : null;
        result.mBS2 = mOptionMSymbolData != null ? mOptionMSymbolData.mSecondBS : null;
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
    protected void setExtraDataToOrderHelper(BaseOrderPresenter orderHelper){

        if(orderHelper == null) return;

        // Only an OptionOrderEntry takes the price picker; other helper types are left as they
        // are.
        if(orderHelper instanceof OptionOrderEntry)
            ((OptionOrderEntry)orderHelper).setPriceSelectPicker(mPriceSelectPicker);
    }

    @Override
    protected void onTradePriceUpdate(String symbolID, QuoteFields item) {
        // Each quote goes to the slot of the leg whose ID matches, ignoring case. A quote for any
        // other symbol is ignored, and an empty ID or null item changes nothing.
        if(!DjHelper.isNullOrEmpty(symbolID) && item != null){

            if(symbolID.equalsIgnoreCase(mSymbolID)) {
                mTradePriceItem = item;
            } else if(symbolID.equalsIgnoreCase(mSymbolID2)) {
                mTradePriceItem2 = item;
            }


            // onInitialized runs only once both legs have a quote; until the second arrives, a
            // single quote just waits in its slot.
            if(mTradePriceItem != null && mTradePriceItem2 != null)
                onInitialized();
        }
    }

    //商品選擇按鈕
    @Override
    public void openSymbolBox() {

        // The symbol selector is created lazily and kept; getSelectBoxHandler returns null until
        // then.
        if(getSelectBoxHandler() == null){
            mSelectBoxHandler = new SymbolSelectBox(getContext(), mViewHost.getIMostHost(), mISymbolService, mTradeType);
        }

        getSelectBoxHandler().setOnOptionSymbolSelectedListener(new AbsTradeSelectSymbolOptionMOrderBoxBase.OnSymbolSelectedListener() {
            @Override
            public void onSymbolSelected(SymbolSelection data) {

                // query strategy by the selected symbols
                buildTradeOrder(data);

                // Strategy is cleared so onSymbolSelected shows the empty strategy until the
                // lookup above reports the real one.
                data.mStrategy = null;

                DaqTradeOrderOptionMultiView.this.onSymbolSelected(data);
            }
        });

        getSelectBoxHandler().launchSymbolSelect(mSymbolInfo);
    }

    private OptionMOrderSymbolSelect getSelectBoxHandler() {

        if(mSelectBoxHandler != null){
            // The stored handler is cast to OptionMOrderSymbolSelect, so whatever is kept in
            // mSelectBoxHandler must be of that type.
            return (OptionMOrderSymbolSelect) mSelectBoxHandler;
        }

        return null;
    }

    @Override
    protected String getOptionTypeText(AccountType accountType) {

        // 限價或自訂單, return mCurrentPrice
        // 市價, 顯示兩腳商品的價位差
        if(mPriceType == PriceType.None || mPriceType == PriceType.LIMIT){

            String result = mCurrentPrice;

            // mCurrentPrice must be non-null here, since contentEquals is called on it directly.
            if(!result.contentEquals("")){
                return result;
            }
        }else if(mPriceType == PriceType.MARKET) {

            if(mTradePriceItem != null && mTradePriceItem2 != null) {

                if(mOptionMSymbolData != null)
                    return TradeUtil.calcSpread(mTradePriceItem,
                            mOptionMSymbolData.mFirstBS,
                            mTradePriceItem2,
                            mOptionMSymbolData.mSecondBS);
            }
        }

        return null;
    }

    @Override
    protected boolean shouldRefreshCost() {

        // Cost is requested with both legs' IDs, both sides from the selection, the quantity, the
        // price and both quotes. The selection must therefore be set before this runs.
        return requestCostOptionM(mSelectAccount, mSymbolID, mOptionMSymbolData.mFirstBS, mSymbolID2, mOptionMSymbolData.mSecondBS,
                mCurrentQty, mCurrentPrice, mPriceType, mTradePriceItem, mTradePriceItem2);
    }

    @Override
    protected void querySymbolInfoData() {

        // Each leg is requested separately and only if it is flagged dirty and has base info, so a
        // half-filled query asks only for the leg that is present.
        if(isSymbolInfoData1Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo != null){
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo={} " , mSymbolData.symbolBaseInfo);
            requestSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolId());

        }

        if(isSymbolInfoData2Dirty && mSymbolData != null && mSymbolData.symbolBaseInfo2 != null){
            logger.debug("TRACE_TRADE_ORDER_STATE: requestSymbolInfo - for mSymbolData.symbolBaseInfo2={} " , mSymbolData.symbolBaseInfo2);
            requestSymbolInfo(mSymbolData.symbolBaseInfo2.getSymbolId());

        }
    }

    /**
     * Queries the option strategy of the two legs and shows it when it arrives.
     */
    protected void buildTradeOrder(SymbolSelection data){

        // A null selection is ignored. Otherwise the four leg values go to queryOptionStrategy,
        // which itself returns without a callback when any of them is missing.
        if(data == null) return;

        queryOptionStrategy(data.mFirstSymbolID , data.mFirstBS ,
                data.mSecondSymbolID , data.mSecondBS,
                new EventReceiver(){

                    @Override
                    public void onEvent(Object sender, Object obj) {

                        // The event object is taken to be a DJOptionStrategyType. Its numeric
                        // strategy type is mapped with Strategy.fromID and both stored and shown.
                        DJOptionStrategyType data = (DJOptionStrategyType) obj;

                        logger.debug("requestOptionStrategyType, type={}, name={}, strategyType={}"
                                , data.mData.mStrategy.mType
                                , data.mData.mStrategy.mName
                                , Strategy.fromID(data.mData.mStrategy.mType));

                        mSelectStrategyType = Strategy.fromID(data.mData.mStrategy.mType);

                        showStrategy(mSelectStrategyType);
                    }

                    @Override
                    public void onEventWithData(Object sender, String errCode, String errMsg) {

                        // On failure the error is only logged; the strategy view keeps whatever it
                        // showed before.
                        logger.error("requestOptionStrategyType, errCode={}, errMsg={}", errCode, errMsg);
                    }
                });
    }

    protected void queryOptionStrategy(String symbolID, OrderSide BS, String symbolID2, OrderSide BS2, EventReceiver listener) {
        // All four leg values are required. If any ID is empty or any side is null, no request is
        // made and the listener is never called.
        if(DjHelper.isNullOrEmpty(symbolID) || BS == null || DjHelper.isNullOrEmpty(symbolID2) || BS2 == null)
            return;

        mISymbolService.dispatchArgs(symbolID, BS, symbolID2, BS2, listener);
    }

    //show 預選商品.
    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery symbolData) {

        // First the control is filled from the stored two-leg selection, not from symbolData.
        // symbolData only decides the progress indicator: it shows while either leg has a quote ID
        // pending. Example: both IDs null or empty gives hidden, one non-empty gives visible.
        Pair2<String ,String> pair = getSymbolQuoteId(symbolData);

        String symbolID1 = pair.first;
        String symbolID2 = pair.second;

        setTradeBarSymbolSelectControl(mOptionMSymbolData);
        if(DjHelper.isNullOrEmpty(symbolID1)  && DjHelper.isNullOrEmpty(symbolID2)){
            mTradeBarSymbolSelectControl.setProgressVisible(mTradeType, false);
        }else{
            mTradeBarSymbolSelectControl.setProgressVisible(mTradeType, true);
        }
    }

    //切換BS
    @Override
    public void setBSType(OrderSide BS){
        super.setBSType(BS);
        // After the base update the order box is refreshed for the new side, then onBSTypeChanged
        // runs with the same side.
        OrderBoxUtils.refreshOrderBox(getContext(), this, BS);
        onBSTypeChanged(BS);
    }

    @Override
    protected void onClearButtonClicked() {
        // The legs are released before the base clear so mSymbolID and mSymbolID2 still hold the
        // old IDs. The selection is dropped only after the base clear has finished.
        unsubscribeSymbols();
        super.onClearButtonClicked();

        mOptionMSymbolData = null;
    }

    @Override
    public void onTradeParamsChanged(TradeAccount tradeAccount, TradeParams quote) {

        super.onTradeParamsChanged(tradeAccount, quote);

        // A time-in-force in the incoming params is kept as the holding condition and its tab
        // selected. The account-based view state is refreshed whether or not a condition was
        // present.
        if (TimeInForce.isPresent(quote.mCond)) {
            setHoldingToOrderCond(quote.mCond);
            updateCondTabSelection(quote.mCond);
        }

        refreshViewStateByAccount();
    }

    @Override
    protected void onTradeReset(ViewStateItemGroup itemGroup) {
        // Same order as onClearButtonClicked: release both legs while their IDs are still set,
        // reset in the base class, then drop the selection.
        unsubscribeSymbols();
        super.onTradeReset(itemGroup);

        mOptionMSymbolData = null;
    }

    private void unsubscribeSymbols() {

        // Each non-empty leg ID is passed on its own to checkSymbolsCached; an empty ID on either
        // leg is skipped.
        if(!DjHelper.isNullOrEmpty(mSymbolID)){
            checkSymbolsCached(new String[]{mSymbolID});
        }

        if(!DjHelper.isNullOrEmpty(mSymbolID2)){
            checkSymbolsCached(new String[]{mSymbolID2});
        }
    }

    public void onSymbolSelected(SymbolSelection symbolSelection) {

        // Selecting legs starts a new order session. The box is dismissed, view state is cleared
        // (which also empties the strategy view), and the held side, price, quantity and condition
        // are all dropped before the new selection is stored.
        dismissSelectBox();

        // Clear Order Session
        clearState();
        clearHoldingToOrderBS();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderCond();

        symbolSelection = prepareSymbolSelection(symbolSelection);

        mOptionMSymbolData = symbolSelection;
        mSelectStrategyType = symbolSelection.mStrategy;

        // The order side of the view follows the second leg, and the page-view log is chosen from
        // that side too. A side that is neither buy nor sell logs nothing but is still applied by
        // setBSType.
        OrderSide bst = symbolSelection.mSecondBS;
        if(TradeViewHelper.isBuyAction(bst)){

            reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(),
                    null);

        }else if(TradeViewHelper.isSellAction(bst)){

            reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(),
                    null);
        }

        setBSType(bst);

        setTradeBarSymbolSelectControl(symbolSelection);

        // 漲停，跌停行情顯示
        mTradeFivePriceKeyboard.setPriceInfo(symbolSelection.mFirstSymbolID,
                symbolSelection.mFirstBS,
                symbolSelection.mSecondSymbolID,
                symbolSelection.mSecondBS);


        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(),
                true);


        // query SymbolInfo
        SymbolQuery symbolData = buildSymbolQuery(symbolSelection);

        if(symbolData != null) {

            applySymbolQuery(symbolData);

        }
    }

    private SymbolQuery buildSymbolQuery(SymbolSelection symbolSelection) {

        SymbolQuery symbolData = new SymbolQuery();

        // Builds base symbol info for each leg whose ID is non-empty. The normalised base ID is
        // used for both of the next two fields, the three numeric fields are zero, and the
        // exchange type comes from parsing the ID.
        symbolData.listID = symbolSelection.mListID;

        if(!DjHelper.isNullOrEmpty(symbolSelection.mFirstSymbolID)){

            // Defaults to 0 when parseExchange returns null for the ID; otherwise that exchange's
            // ID is used.
            int exchangeType = 0;

            if(SymbolId.parseExchange(symbolSelection.mFirstSymbolID, false) != null){
                exchangeType = SymbolId.parseExchange(symbolSelection.mFirstSymbolID, false).getId();
            }


            symbolData.symbolBaseInfo = new TradeSymbolInfo(
                    symbolSelection.mFirstSymbolID,
                    SymbolId.normalizeBaseId(symbolSelection.mFirstSymbolID),
                    SymbolId.normalizeBaseId(symbolSelection.mFirstSymbolID),
                    0, 0, 0, exchangeType
            );
        }

        if(!DjHelper.isNullOrEmpty(symbolSelection.mSecondSymbolID)){

            int exchangeType = 0;

            if(SymbolId.parseExchange(symbolSelection.mSecondSymbolID, false) != null){
                exchangeType = SymbolId.parseExchange(symbolSelection.mSecondSymbolID, false).getId();
            }

            symbolData.symbolBaseInfo2 = new TradeSymbolInfo(
                    symbolSelection.mSecondSymbolID,
                    SymbolId.normalizeBaseId(symbolSelection.mSecondSymbolID),
                    SymbolId.normalizeBaseId(symbolSelection.mSecondSymbolID),
                    0, 0, 0, exchangeType
            );
        }

        return symbolData;
    }


    //商品資訊異回
    @Override
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo symbolInfo) {

        // A reply to the pending first-leg quote-ID request: the pending ID is cleared so the same
        // reply is not handled twice. The info is stored, and the pair is rebuilt into a selection
        // that goes through onSymbolSelected again.
        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.contentEquals(symbolID)){

            mSymbolQuoteID = "";

            mRequestSymbolInfo1 = symbolInfo;

            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo1={}  " ,
                    symbolID, mSymbolQuoteID, mRequestSymbolInfo1);

            // 只回第一只商品
            onSymbolSelected(buildSymbolSelection(new SymbolInfo[]{mRequestSymbolInfo1, mRequestSymbolInfo2}));
            return;
        }

        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID2={} " ,
                symbolID, mSymbolQuoteID2);

        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.contentEquals(symbolID)){

            mSymbolQuoteID2 = "";

            mRequestSymbolInfo2 = symbolInfo;

            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={},\n mRequestSymbolInfo2={}  " ,
                    symbolID, mSymbolQuoteID, mRequestSymbolInfo2);

            onSymbolSelected(buildSymbolSelection(new SymbolInfo[]{mRequestSymbolInfo1, mRequestSymbolInfo2}));
            return;
        }

        // Ordinary symbol-info replies fill whichever leg's ID matches. A reply can match both
        // legs when the IDs are equal. The rest waits until both legs have info.
        if(mSymbolData == null) return;

        if(mSymbolID.contentEquals(symbolID)) mSymbolInfo = symbolInfo;

        if(mSymbolID2.contentEquals(symbolID)) mSymbolInfo2 = symbolInfo;

        if(mSymbolInfo != null && mSymbolInfo2 != null){

            // The lot size is derived from the reply that completed the pair. Only a positive
            // number is stored, marks lot size as updated and triggers a quantity-limit request
            // for the account and trade type.
            String lotSize = getLotSizeString(mIsLotSizeUpdate, symbolInfo, mTradeIDResult);

            if(TradeUtil.isPositiveNumber(lotSize)){
                mIsLotSizeUpdate = true;
                mLotSize = lotSize;
                requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
            }

            // Normally a forced price refresh is requested and the price is allowed to update from
            // quotes. When price updates are suppressed, refreshSymbolUI re-reads quotes without
            // overwriting the typed price.
            if(!mForceNoUpdatePriceUI){

                setIsUpdatePrice(true);

                requestPriceRefresh(true, true);
            }else{

                refreshSymbolUI();
            }

            // Copies contract and leg details into the stored selection, then queries the strategy
            // for the pair rebuilt from both symbol infos.
            fillSymbolInfo(mOptionMSymbolData, mSymbolInfo, mSymbolInfo2);

            buildTradeOrder(buildSymbolSelection(new SymbolInfo[]{mSymbolInfo, mSymbolInfo2}));
        }
    }

    //更新LotSize.
    @Override
    protected void onTradeIdResult(PairLotSizeResult symbolLotSize) {

        // Both leg IDs must be set. A lot-size result is kept only when its first and second IDs
        // match the current legs in the same order. Example: a result for (A, B) while the legs
        // are (A, C) or (B, A) is dropped.
        if(DjHelper.isNullOrEmpty(mSymbolID) || DjHelper.isNullOrEmpty(mSymbolID2) || symbolLotSize == null) return;

        if(mSymbolID.equals(symbolLotSize.symbolID1) && mSymbolID2.equals(symbolLotSize.symbolID2)){
            this.mTradeIDResult = symbolLotSize;
        }
    }

    @Override
    protected void applySymbolQuery(SymbolQuery symbolData){

        // preChangeSymbolData returns false when a quote-ID request was sent; in that case nothing
        // changes here and the reply later calls onSymbolSelected again.
        if(preChangeSymbolData(symbolData)) {

            SymbolQuery preSymbolData = mSymbolData;

            // Any leg whose ID differs from the previous query is released before the new data is
            // applied, so only the changed leg's old subscription is dropped.
            if(isSymbolChanged(preSymbolData, symbolData)){

                checkSymbolsCached(new String[]{preSymbolData.symbolBaseInfo.getSymbolId()});
            }

            if(isSecondSymbolChanged(preSymbolData, symbolData)){

                checkSymbolsCached(new String[]{preSymbolData.symbolBaseInfo2.getSymbolId()});
            }

            // show strategy in real times
            if(mSelectStrategyType != null){
                showStrategy(mSelectStrategyType);
            }

            changeSymbolData(symbolData, true);
        }
    }

    protected void showStrategy(Strategy strategyType) {

        // show strategy
        if(strategyType != null) {

            // A non-null strategy fills the view with its name, selected state and type; null
            // shows the empty-strategy title and state.
            mStrategyView.setTitle(strategyType.getName());
            mStrategyView.setState(OptionStrategyItemView.State.Selected);
            mStrategyView.setStrategyType(strategyType);

        }else{

            showEmptyStrategy();
        }
    }

    private void showEmptyStrategy() {

        mStrategyView.setTitle(getContext().getResources().getString(AppResources.StringRes.string_option_strategy_empty));
        mStrategyView.setState(OptionStrategyItemView.State.Empty);
    }

    protected boolean isSecondSymbolChanged(SymbolQuery preData, SymbolQuery currentData) {
        // True only when both queries have second-leg info, the previous ID is non-null, and the
        // IDs differ ignoring case. Example: "ab" against "AB" gives false; a missing previous
        // second leg also gives false.
        return (
                preData != null && preData.symbolBaseInfo2 != null && preData.symbolBaseInfo2.getSymbolId() != null &&
                        currentData != null && currentData.symbolBaseInfo2 != null && !preData.symbolBaseInfo2.getSymbolId().equalsIgnoreCase(currentData.symbolBaseInfo2.getSymbolId())
        );
    }

    @Override
    protected void clearState() {
        super.clearState();

        // 清空 strategy
        showStrategy((Strategy) null);
    }

    @Override
    protected void clearTradeData() {

        // Resets only when symbol data exists. The pending cost query is cancelled, stock info
        // hidden and symbol data cleared. Then every per-leg cache is reset: trade ID and lot
        // size, quotes, symbol infos, pending quote IDs and requested infos, price flags, and the
        // strategy.
        if(mSymbolData != null){

            cancelCostQuery();

            showStockInfo(false, null, null, null, null);

            // clear symbol data
            clearSymbolData();

            mIsTradeIDUpdate 			= false;
            mIsLotSizeUpdate			= false;
            mTradeIDResult				= null;

            mQtyLimitItem 				= null;
            mTradePriceItem             = null;
            mTradePriceItem2            = null;

            mSymbolInfo 				= null;
            mSymbolInfo2				= null;
            mTDate 						= null;
            mOrderObj                   = null;

            mIsPriceUpdate				= false;
            mIsPriceSelectNeedUpdate    = false;
            mIsSendOrderNew 			= false;

            mListID                     = "";
            mSymbolQuoteID              = "";
            mSymbolQuoteID2             = "";
            mRequestSymbolInfo1         = null;
            mRequestSymbolInfo2         = null;
            mForceNoUpdatePriceUI       = false;

            mSelectStrategyType         = null;
        }
    }

    @Override
    protected boolean preChangeSymbolData(SymbolQuery symbolData) {

        // The list ID is always taken from the query. The first leg's quote ID is stored as
        // pending; when it is non-empty its symbol info is requested and false tells
        // applySymbolQuery to stop until the reply arrives.
        mListID = symbolData.listID;

        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - symbolData={}, mListID={} " , symbolData, mListID);

        Pair2<String ,String> pair = getSymbolQuoteId(symbolData);
        String symbolID1 = pair.first;

        mSymbolQuoteID = symbolID1;

        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {

            requestSymbolInfo(mSymbolQuoteID);

            return false;
        }

        return true;
    }

    @Override
    protected Pair2<String, String> getSymbolQuoteId(SymbolQuery symbolData){

        // Each leg's quote ID is its detail's exchange string, or the market name when the
        // exchange is empty. It stays null when the detail is missing or both are empty.
        // symbolData and both its base infos must be non-null.
        String firstSymbolID = null;
        String secondSymbolID = null;

        if(symbolData.symbolBaseInfo.getDetail() != null){

            if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getExchange())){
                firstSymbolID = symbolData.symbolBaseInfo.getDetail().getExchange();
            }else if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getMarketName())){
                firstSymbolID = symbolData.symbolBaseInfo.getDetail().getMarketName();
            }
        }


        if(symbolData.symbolBaseInfo2.getDetail() != null){

            if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDetail().getExchange())){
                secondSymbolID = symbolData.symbolBaseInfo2.getDetail().getExchange();
            }else if(!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getDetail().getMarketName())) {
                secondSymbolID = symbolData.symbolBaseInfo2.getDetail().getMarketName();
            }
        }

        return new Pair2<>(firstSymbolID, secondSymbolID);
    }

    /**
     * Copies contract and leg details from the two symbol infos into the selection.
     */
    protected boolean fillSymbolInfo(SymbolSelection symbolSelection, TradeSymbolInfo firstSymbolInfo, TradeSymbolInfo secondSymbolInfo) {

        // Any null input leaves the selection untouched and returns false. The contract ID and
        // name come from the first leg only; every other field is copied per leg.
        if(symbolSelection == null || firstSymbolInfo == null || secondSymbolInfo == null){

            return false;
        }

        symbolSelection.mCtrId = firstSymbolInfo.getOrgId();
        symbolSelection.mCtrName = firstSymbolInfo.getOrgName();

        symbolSelection.mFirstSymbolName = firstSymbolInfo.getSymbolName();
        symbolSelection.mSecondSymbolName = secondSymbolInfo.getSymbolName();

        symbolSelection.mFirstExercise = firstSymbolInfo.getExercise();
        symbolSelection.mSecondExercise = secondSymbolInfo.getExercise();

        symbolSelection.mFirstYear = firstSymbolInfo.getYear();
        symbolSelection.mSecondYear = secondSymbolInfo.getYear();

        symbolSelection.mFirstMonth = firstSymbolInfo.getMonth();
        symbolSelection.mSecondMonth = secondSymbolInfo.getMonth();

        symbolSelection.mFirstCPType = firstSymbolInfo.getOptType();
        symbolSelection.mSecondCPType = secondSymbolInfo.getOptType();

        symbolSelection.mFirstShortPeriod = firstSymbolInfo.getShortPeriod();
        symbolSelection.mSecondShortPeriod = secondSymbolInfo.getShortPeriod();

        symbolSelection.mEndDate1 = firstSymbolInfo.getEndDate();
        symbolSelection.mEndDate2 = secondSymbolInfo.getEndDate();

        return true;
    }

    //產生orderEntry.
    @Override
    protected OrderEntry buildConfirmEntry(OrderSide bs) {

        // Builds the confirmation entry from the current account, both leg IDs, trade IDs resolved
        // per leg and a display text for the pair. The session is empty when no trading date is
        // known.
        OrderEntry result = new OrderEntry();

        result.bs = bs;
        result.aid = mSelectAccount.getAccount();
        result.xqId1 = mSymbolID;
        result.xqId2 = mSymbolID2;
        result.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        result.tradeId2 = resolveTradeId2(mTradeIDResult, mSymbolInfo2);
        result.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType,
                mBSType, mOptionMSymbolData);

        result.tradeType = mTradeType;
        result.tt = mTT;
        result.ot = mOT;
        result.cond = mCond;
        result.pt = mPriceType;
        result.qty = mCurrentQty;
        result.session = mTDate != null ? mTDate.getSession() : "";

        // Only limit or unset price types carry a price; a market entry leaves price at its
        // default.
        if(PriceType.None == mPriceType || PriceType.LIMIT == mPriceType){
            result.price = mCurrentPrice;
        }

        return result;
    }

    @Override
    protected void onInitialized() {

        // Needs a selection and quotes for both legs, and does nothing until both quotes report
        // ready.
        if(mOptionMSymbolData == null) return;

        if(mTradePriceItem == null || mTradePriceItem2 == null) return;

        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
                mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);

        if(mTradePriceItem.mIsReady && mTradePriceItem2.mIsReady ){

            // Upper and lower limits come from the first leg only, and only when its quote is
            // valid. Stock info is likewise shown for the first leg.
            if(hasValidQuote(mTradePriceItem)){
                mUplimit = mTradePriceItem.mUpLimit;
                mDownLimit = mTradePriceItem.mDownLimit;
            }

            showStockInfo(true, mOptionMSymbolData.mFirstSymbolID, mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

            // The price is recalculated only when a refresh was requested. If either leg has
            // trading state -1 the input is reset. Otherwise, with valid quotes and non-blank
            // prices on both legs, the spread is computed from both quotes and sides. It becomes
            // the price only if numeric and price updates are allowed.
            if(mIsPriceSelectNeedUpdate || mIsPriceUpdate){
                if((mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) || (mSymbolInfo2 != null && mSymbolInfo2.getTradingState() == -1)){
                    resetPriceInput();
                }else{
                    if(hasValidQuote(mTradePriceItem) && hasValidQuote(mTradePriceItem2)){

                        String price1 = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
                        String price2 = getTradePriceString(mBSType, mTradePriceItem2, isTradePriceUpdateWithSetting);

                        if(price1 != null && price1.length() > 0 && !QuoteFormatUtil.isBlankValue(price1)
                                && price2 != null && price2.length() > 0 && !QuoteFormatUtil.isBlankValue(price2)){

                            String spread =  TradeUtil.calcSpread(mTradePriceItem, mOptionMSymbolData.mFirstBS,
                                    mTradePriceItem2, mOptionMSymbolData.mSecondBS);

                            if(TradeUtil.isNumeric(spread) && getIsUpdatePrice()){
                                setCurrentPrice(spread);
                            }
                        }
                    }
                }

                // Both request flags are cleared even when no price was written, so later quote
                // ticks do not recalculate until another refresh asks for it.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }

            // The price field is disabled and the quote data marked clean once both legs are
            // ready, whatever the outcome above.
            setCurrentPriceEnable(false);
            mIsTradePriceDataDirty = false;
        }
    }


    //查 SymbolQuote.
    @Override
    protected boolean requestPriceRefresh(boolean isPriceDataDirty, boolean isForceUpdate) {

        // A dirty request marks both the quote data and the price selection for update, so the
        // next ready quotes recalculate the price in onInitialized.
        if(isPriceDataDirty) {
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        if(mOptionMSymbolData != null){
            // If either leg is not tradeable, the price update is finished at once and no quotes
            // are requested.
            if (!TradeUtil.isSymbolTradeable(mOptionMSymbolData.mFirstSymbolID, false)
                    || !TradeUtil.isSymbolTradeable(mOptionMSymbolData.mSecondSymbolID, false)) {

                finishPriceUpdate();

                return false;
            }
        }

        // Quotes are requested only when both legs have symbol info and the data is dirty.
        // Example: right after handleSymbolInfoUpdate fills the second leg with a dirty request,
        // both checks pass and both legs' prices are requested.
        if(mSymbolInfo == null || mSymbolInfo2 == null) return false;

        if(!mIsTradePriceDataDirty) return false;

        return refreshForSymbol(isForceUpdate);
    }

    @Override
    protected boolean refreshForSymbol(boolean forceUpdate) {

        // Both legs are always requested together in one call, first leg then second.
        return requestTradePrice(forceUpdate, new String[]{mSymbolID, mSymbolID2});
    }

    @Override
    protected void refreshSymbolUI() {
        // Marks quotes dirty and blocks price overwrite, then refreshes without setting the
        // price-selection flag, so quotes update but the typed price is kept.
        mIsTradePriceDataDirty = true;
        setIsUpdatePrice(false);
        requestPriceRefresh(false, false);
    }

    @Override
    protected void markSymbolInfoDirty() {
        isSymbolInfoData1Dirty = true;
        isSymbolInfoData2Dirty = true;
    }

    /**
     * Update dynamic order cond view by the cond group item group.
     *
     * @param paramObj  a Pair2 of event type and clear mode, a ChangeType, or null
     * @param itemGroup the cond group view state
     */
    @Override
    protected void updateCondItem(Object paramObj, ViewStateItemGroup itemGroup) {

        // Decides from paramObj whether to rebuild the tab bar. A Pair2 holds an EventType and a
        // ClearMode, where DISABLE disables the bar. DEFAULT on a product change with a held
        // condition, or VISIBLE_CHANGE with a held condition, returns early so the held condition
        // is kept. A null paramObj or any ChangeType forces a rebuild.
        logger.debug("updateCondGroupWithOrderViewStateItemGroup, itemGroup={}" , itemGroup);

        if(itemGroup == null || mCondTabBar == null)
            return;

        boolean defaultAction = false;
        boolean enable = true;
        boolean updateItem = false;

        if(paramObj instanceof Pair2){

            Pair2 second = (Pair2)paramObj;
            EventType eventType = (EventType)second.first;
            ClearMode clearMode = (ClearMode)second.second;
            switch ((clearMode)){
                case DISABLE:
                    enable = false;
                    defaultAction = true;
                    break;
                case DEFAULT:
                    defaultAction = true;
                    if(eventType == EventType.CHANGE_PRODUCT && (getHoldingToOrderCond() != null)){
                        return;
                    }
                    break;
            }

        }else if(paramObj instanceof ChangeType){

            defaultAction = true;
            ChangeType changeType = (ChangeType)paramObj;
            switch ((changeType)){
                case VISIBLE_CHANGE:
                    if(getHoldingToOrderCond() != null)
                        return;
                    break;
            }

        }

        if(paramObj == null){
            defaultAction = true;
        }

        if(itemGroup == null){
            itemGroup = mPresenter.createInfoItem(null);
        }

        // Even without a default action, a group with a default item still rebuilds the tabs.
        if(!updateItem){
            updateItem = (itemGroup.defaultViewItem != null);
        }

        // When the group asks to reset to default, its default item's TimeInForce is selected
        // instead of the current mCond.
        boolean autoSelectFirstItem = itemGroup.resetToDefault;

        if(defaultAction || updateItem){

            mCondTabBar.setEnabled(enable);

            List<Pair2<String, String>> condItemArray = null;

            // CondTimeInForce map
            Set set = itemGroup.viewItemMap.keySet();
            List<Pair2<String , String>> cacheItemArray = new ArrayList<>(set.size());
            for(Object newKey : set){
                if(newKey instanceof TimeInForce){
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(newKey);
                    if(viewItem.value instanceof TimeInForce){
                        TimeInForce timeForce = (TimeInForce)viewItem.value;
                        cacheItemArray.add(new Pair2<>(String.valueOf(timeForce.getVersionCode()), viewItem.dispValue));
                    }
                }
            }

            if(cacheItemArray.size() > 0){

                // Set tab items.
                mCondTabBar.setTabItemList(cacheItemArray);

                condItemArray = cacheItemArray;

                updateCondTabItems(condItemArray);

                TimeInForce defaultValue = mCond;

                if(autoSelectFirstItem){
                    if(itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.value instanceof TimeInForce){

                        defaultValue = (TimeInForce) itemGroup.defaultViewItem.value;
                    }
                }

                updateCondTabSelection(defaultValue);
            }
        }
    }

    protected void updateCondTabItems(List<Pair2<String, String>> itemArray){

        if(mCondTabBar == null) {
            return;
        }

        // Each tab is enabled only if its condition is allowed with the current price type.
        // Nothing changes while the whole bar is disabled, since every item is skipped then.
        for(Pair2<String, String> dispItemObj : itemArray) {

            if(dispItemObj == null
                    || !mCondTabBar.isEnabled())
                continue;

            TimeInForce cond = TimeInForce.fromString(dispItemObj.first);
            View tabItem = findTabView(mCondTabBar.getTab(), cond);
            if(tabItem != null) {
                tabItem.setEnabled(isOrderAllowed(cond, mPriceType));
            }
        }
    }

    protected void selectCondTab(TimeInForce cond){

        if(cond == null) {
            return;
        }

        // The tab is found by the same version-code tag that updateCondItem gave it.
        mCondTabBar.selectTab(String.valueOf(cond.getVersionCode()));
    }

    protected void selectCondTabIndex(int index){

        // A negative index, such as "no enabled tab", is ignored.
        if(index < 0) return;

        mCondTabBar.selectTabAt(index);
    }

    protected void updateCondTabSelection(TimeInForce cond){

        if(mCondTabBar == null) return;

        // If the wanted tab is missing or disabled, the first enabled tab is selected instead, and
        // nothing is selected when none is enabled. An enabled tab already selected is left alone.
        View tabItem = findTabView(mCondTabBar.getTab(), cond);
        boolean itemUnEnabled = (tabItem == null || !tabItem.isEnabled());

        if(itemUnEnabled){
            int selectableItemIndex = OrderBoxUtils.findFirstEnabledTab(mCondTabBar.getTab());
            if(selectableItemIndex >= 0){
                selectCondTabIndex(selectableItemIndex);
            }
        }else if(tabItem != null && !tabItem.isSelected()){

            selectCondTab(cond);
        }
    }

    private void initListeners(){

    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolID) {
        super.refreshAfterSymbolUpdate(symbolID);
        // The strategy is queried again after a symbol update when the stored selection has none.
        // The query result sets the strategy view and field but not the selection's own mStrategy.
        if(mOptionMSymbolData != null && mOptionMSymbolData.mStrategy == null)
            buildTradeOrder(mOptionMSymbolData);
    }
}
