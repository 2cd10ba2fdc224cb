/*
 * Backs a stock order-entry view: it turns buy/sell tab clicks, symbol selection, trade-type and
 * account changes into presenter value maps and pushes them back through onChange. The usual chain
 * is to update a field, call mPresenter.buildViewItemMap for a ChangeType, append info parameters
 * such as cost, then call onChange. Price, margin, symbol-info and cost requests are gated by
 * shared dirty flags and mIsVisible, so a request marked while hidden can be sent on a later call.
 * Cost requests are delayed by 300 ms on a main-looper Handler through CostQueryTask, and each new
 * schedule cancels the pending one, so initTradeOrderSettings must run before any cost query.
 * Concrete widgets, text setters and the cost request parameters come from subclasses through the
 * abstract methods.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.DaqAbsTradeOrderViewV2;
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.view.stockemg.AbsBaseTradeOrderStockEmgViewV2;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives symbol query results as a ResultReceiver and exposes order parameters. Subclasses
 * supply the concrete buy/sell, price, quantity and cost widgets, plus the quantity, account type
 * and trade type used for cost requests.
 */
public abstract class DaqAbsBaseTradeOrderStockEmgViewV2 extends DaqAbsTradeOrderViewV2 implements ResultReceiver, OrderParams {

    /** log tag */
    protected final static Logger logger = LoggerFactory.getLogger(DaqAbsBaseTradeOrderStockEmgViewV2.class);

    /*********************** Field define ***********************/

    protected AbsBaseTradeOrderStockEmgViewV2.FunctionClickListener mFuntionClickListener;

    protected ResultReceiver mSelectStockListener;

    protected AbsBaseTradeOrderStockEmgViewV2.QtyChangeListener  mQtyChangeListener;

    protected AbsBaseTradeOrderStockEmgViewV2.PriceChangeListener mPriceChangeListener;

    /**
     * Set by a forced queryTradePrice and by invalidatePrice. While it is true and the view is
     * visible, queryTradePrice sends a price request. resetPriceFlags clears it.
     */
    protected boolean mIsTradePriceDataDirty = false;

    /**
     * Created in initTradeOrderSettings. scheduleCostQuery and cancelCostTask dereference it, so
     * they need that initialisation first.
     */
    protected Handler mHandler;

    /**
     * Cleared by resetPriceFlags.
     */
    protected boolean mIsPriceUpdate = false;
    /**
     * Raised by refreshPrice and by a forced queryTradePrice, and cleared again in
     * resetPriceFlags.
     */
    protected boolean mIsPriceSelectNeedUpdate = false;
    /**
     * Holds the withSetting argument of the last refreshPrice call.
     */
    protected boolean isTradePriceUpdateWithSetting = true;

    /**
     * Starts true and is raised again by queryCost(true).
     */
    protected boolean isCostDirty = true;

    /**
     * Shared by queryTSInfo and updateSymbolInfo. Starting true lets the first visible call of
     * either send its request.
     */
    protected boolean isTSInfoDirty = true;

    protected boolean mIsLotSizeUpdate = false;

    /**
     * Starting true means the first visible querySymbolInfo call requests data even without force.
     */
    protected boolean isSymbolInfoDataDirty = true;


    protected ResultReceiver mSymbolControlSelectStockListener;

    /** Tab bar type change listener */
    protected AbsBaseTradeOrderStockEmgViewV2.TabTypeChangeListener mTabTypeChangeListener;
    
    /**
     * At most one cost task is pending. scheduleCostQuery replaces it and cancelCostTask nulls it.
     */
    protected DaqAbsBaseTradeOrderStockEmgViewV2.CostQueryTask mCostTsk;

    protected Vector<ViewStateItem> mTTDatas;

    /**
     * Resource ids of the buy/sell radio buttons, used in both directions by getTabIdForType and
     * getTypeForTabId.
     */
    protected int ID_BUY_TAB = AppResIds.IdRes.id_action_type_buy;
    protected int ID_SELL_TAB = AppResIds.IdRes.id_action_type_sell;
    protected int ID_OT_CASH_BTN = AppResIds.IdRes.id_tradebar_stock_btn_ot_cash;
    protected int ID_OT_MARGIN_LONG_BTN = AppResIds.IdRes.id_tradebar_stock_btn_ot_margin_long;
    protected int ID_OT_MARGIN_SHORT_BTN = AppResIds.IdRes.id_tradebar_stock_btn_ot_margin_short;

    protected String INVALID_SYMBOL_NAME = "- - - - -";

    protected boolean FORCE_DISABLE_PRICE_UNIT = true;
    protected boolean FORCE_DISABLE_QTY_UNIT = true;

    /**
     * Set true by updateLotSizeState or updateStockHint when the lot size is non-standard. It is
     * reset to false by initTradeOrderSettings and by the standard-lot branch of
     * updateLotSizeState.
     */
    protected boolean mIsNonLotSize;

    /*********************** Init ***********************/

    public DaqAbsBaseTradeOrderStockEmgViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initTradeOrderSettings() {
        // The main looper makes the delayed CostQueryTask run on the UI thread, where it touches
        // widgets.
        mHandler = new Handler(Looper.getMainLooper());
        mIsNonLotSize = false;
    }

    /*********************** release and recycle resources ***********************/

    @Override
    protected void onRelease() {

        mSymbolControlSelectStockListener = null;
        super.onRelease();

    }

    /*********************** Implement ResultReceiver interface ***********************/

    @Override
    public void onResultReceived(SymbolQuery symbolQuery) {
        // A clearing query with an empty symbol id clears the symbol. With an id, fields are
        // cleared only when trade settings are disabled. Any other result, including null, is
        // forwarded to mEventListener unchanged.
        if(symbolQuery != null && symbolQuery.needClearData){

            // When needClearData is set, symbolBaseInfo is dereferenced without a null check.
            if(DjHelper.isNullOrEmpty(symbolQuery.symbolBaseInfo.getSymbolId())){
                onSymbolCleared();
            } else {
                if(TradeUtil.isTradeSettingEnabled()){
                }else{
                    clearFieldValues();
                }
            }

        } else {
            if ( mEventListener != null ) {
                mEventListener.onSymbolDataUpdate(symbolQuery);
            }
        }
    }

    /*********************** Concrete methods ***********************/


    @Override
    public void setBSType(OrderSide orderSide) {

        super.setBSType(orderSide);

        // The base class handles the side first, then the subclass redraws its buy/sell widgets
        // for the same side.
        updateBSTypeView(orderSide);
    }

    protected int getTabIdForType(OrderSide orderSide) {
        // Sides that are neither buy nor sell, such as OrderSide.None, yield -1.
        int resType = -1;
        if (TradeViewHelper.isBuyAction(orderSide)) {
            resType = ID_BUY_TAB;
        } else if (TradeViewHelper.isSellAction(orderSide)) {
            resType = ID_SELL_TAB;
        }
        return resType;
    }

    protected OrderSide getTypeForTabId(int tabID) {
        // Unknown ids yield null, which onTabChanged turns into OrderSide.None.
        OrderSide resType = null;
        if (tabID == ID_BUY_TAB) {
            resType = OrderSide.B;
        } else if (tabID == ID_SELL_TAB) {
            resType = OrderSide.S;
        }
        return resType;
    }


    protected View findTabView(DJRadioGroup radioGroup, OrderSide orderSide) {
        View view = null;
        if (radioGroup != null && orderSide != null) {
            int utTabId = getTabIdForType(orderSide);
            view = radioGroup.findViewById(utTabId);
        }
        return view;
    }


    protected void updateTabEnabled(AccountType ot, OrderSide orderSide, DJRadioGroup radioGroup) {
        // Only a buy side combined with a short-sell account triggers this. For example, side B
        // with STK_SELL_SHORT disables the buy tab and, if the sell tab is enabled, shows sell.
        // Only the view is switched here; setBSType is not called.
        boolean needForceUpdateOrderSideTab = false;
        if (TradeViewHelper.isBuyAction(orderSide) && ot == AccountType.STK_SELL_SHORT) {
            needForceUpdateOrderSideTab = true;
        }
        if ( needForceUpdateOrderSideTab ) {
            View bTabView = findTabView(radioGroup, OrderSide.B);
            if ( bTabView != null ) {
                bTabView.setEnabled(false);
            }
            View sTabView = findTabView(radioGroup, OrderSide.S);
            if ( sTabView != null && sTabView.isEnabled() ) {
                updateBSTypeView(OrderSide.S);
            }
        }
    }


    public void onTabChanged(int tabId) {
        // mBSType is compared before setBSType, so the click page view is logged only when the
        // side really changes. For example, a sell tab tapped while mBSType is B logs the sell
        // click, then sets S, runs the subclass handler and rebuilds presenter values.
        OrderSide orderSide = getTypeForTabId(tabId);
        if (orderSide == null) { orderSide = OrderSide.None; }
        if (mBSType != orderSide) {
            if (TradeViewHelper.isBuyAction(orderSide)) {
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), null);
            } else if (TradeViewHelper.isSellAction(orderSide)) {
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), null);
            }
        }
        // set orderSide
        setBSType(orderSide);
        logger.debug("onTabChanged, mBSType={}", mBSType);
        handleBuySellClicked(orderSide);
        notifyOrderSide(orderSide);
    }


    @Override
    protected void notifyOrderSide(OrderSide orderSide) {

        // The base notification runs before the presenter rebuilds its BS_CHANGE values. Cost info
        // is appended so the cost field is recomputed for the new side.
        super.notifyOrderSide(orderSide);

        // domain logic
        Map<TradeFieldId, Vector<Object>> valueMap = mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);

        // udpate field ui
        addInfoParams(valueMap, true, TradeInfoType.TRADE_INFO_COST);

        // update field presenter value
        onChange(ChangeType.BS_CHANGE, valueMap);
    }

    protected void onPriceSelected(AccountType ot ) {
        // An unchanged account type returns early, so the presenter values are not rebuilt and no
        // OT_CHANGE is sent.
        if ( mOT == ot ) {
            return;
        }
        mOT = ot;

        // update ui
        updateOrderTypeView(mOT);

        // domain logic
        Map<TradeFieldId, Vector<Object>> valueMap = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);

        // udpate field ui
        addInfoParams(valueMap, true, TradeInfoType.TRADE_INFO_COST);

        // update field presenter value
        onChange(ChangeType.OT_CHANGE, valueMap);
    }

    public void updateOrderTypeView(AccountType orderType) {

        // A null type is ignored; otherwise the call only writes a trace log.
        if ( orderType == null ) {
            return;
        }
        logger.debug("TRACE_ORDER_TYPE, updateOrderTypeGroupView, orderType={}",orderType);

    }

    protected void setTradeType2(ProductType tt) {

        // For stock symbols the quantity gets its unit appended when switching into or out of odd
        // lot, or when the current quantity is not numeric. This compares against the old mTT, so
        // it must run before the assignment below. For example, STK_NORMAL to STK_ODD gives true.
        boolean needAppendUnit = false;
        if (isStockSymbol(mSymbolData) && tt == ProductType.STK_ODD && mTT != ProductType.STK_ODD) {
            needAppendUnit = true;
        } else if (isStockSymbol(mSymbolData) && tt != ProductType.STK_ODD && mTT == ProductType.STK_ODD) {
            needAppendUnit = true;
        } else if (isStockSymbol(mSymbolData) && !TradeUtil.isNumeric(mCurrentQty)){
            needAppendUnit = true;
        }

        mTT = tt;

        // The hook runs after mTT is updated and before the presenter rebuilds TT_CHANGE values,
        // so overrides see the new type.
        onTradeTypeChanged(mTT);

        // cal domain logic
        Map<TradeFieldId, Vector<Object>> valueMap = mPresenter.buildViewItemMap(ChangeType.TT_CHANGE);

        // udpate field ui
        addInfoParams(valueMap, true, TradeInfoType.TRADE_INFO_COST);
        // Besides cost, the unit info is rebuilt, the price parameter is reset to null, and the
        // quantity parameter carries the unit-append flag.
        addInfoParams(valueMap, true, TradeInfoType.TRADE_INFO_UNIT);
        addPriceParam(valueMap, (Object) null);
        addQtyParam(valueMap, needAppendUnit);

        // update field presenter value
        onChange(ChangeType.TT_CHANGE, valueMap);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onTradeTypeChanged(ProductType tt) { }

    @Override
    public void onAccountChanged(boolean isForceExe, TradeAccount account) {

        super.onAccountChanged(isForceExe, account);

        // Compares by reference. Requests are sent only when a symbol is selected: margin info for
        // the Stock trade type, then a forced cost query.
        if ( account != mSelectAccount ) {
            if ( !DjHelper.isNullOrEmpty(mSymbolID) ) {

                if(mTradeType == com.garnebex.djcore.data.trade.ProductType.Stock){
                    queryTSInfo(true);
                }
                queryCost(true);
            }
        }
    }

    @Override
    public void onSymbolSelected(SymbolQuery symbolQuery) {

        // The clearing branch matches onResultReceived.
        if(symbolQuery != null && symbolQuery.needClearData){

            if(DjHelper.isNullOrEmpty(symbolQuery.symbolBaseInfo.getSymbolId())){
                onSymbolCleared();
            } else {
                if(TradeUtil.isTradeSettingEnabled()){
                }else{
                    clearFieldValues();
                }
            }

        } else {

            // Pending holding-to-order values are cleared before the new symbol is applied, so
            // they are not carried over to another symbol.
            clearHoldingToOrderBS();
            clearHoldingToOrderQty();
            clearHoldingToOrderPrice();
            clearHoldingToOrderOT();
            clearHoldingToOrderCond();

            setSymbolData( symbolQuery );
        }
    }

    @Override
    protected void setSymbolData(SymbolQuery symbolQuery) {

        // Only full symbol info (not SimpleSymbolInfo) sets the symbol ids before the base class
        // applies the query.
        if (isStockSymbol(symbolQuery)) {
            setSymbolIds( symbolQuery.symbolBaseInfo.getSymbolId(), null );
        }
        super.setSymbolData(symbolQuery);
    }

    protected void clearFieldValues() {
        // Clears the buy/sell buttons, quantity, price and info fields together.
        List<TradeFieldId> list = new ArrayList<TradeFieldId>();
        list.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
        list.add(TradeFieldId.FIELD_ID_QTY);
        list.add(TradeFieldId.FIELD_ID_PRICE);
        list.add(TradeFieldId.FIELD_ID_INFO);
        clearFields(list);
    }

    protected abstract void onViewReset();

    protected abstract void onSymbolCleared();

    protected void refreshPrice(boolean withSetting) {
        // After-hours trading keeps its price, so nothing is refreshed.
        if (mTT == ProductType.STK_AFTER) {
            return;
        }
        // The hint is cleared only for stock symbols while the price picker is not being edited.
        if ( ! isPricePickerEdit() && isStockSymbol(mSymbolData) ) {
            setHintText((String) null);
        }
        resetPriceInput();
        mIsPriceSelectNeedUpdate = true;
        isTradePriceUpdateWithSetting = withSetting;
        // Marks the price input for reset, so a later resetPriceFlags clears it.
        setIsUpdatePrice(true);
        queryTradePrice(true);
    }

    protected boolean queryTradePrice(boolean isForce) {

        // Forcing marks both price flags. Without force, a request goes out only if something else
        // already marked the data dirty.
        if (isForce) {
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }


        // A non-stock symbol resets the flags and sends nothing. A null mSymbolData passes this
        // check.
        if ( mSymbolData != null && !isStockSymbol(mSymbolData) ) {
            resetPriceFlags();
            return false;
        }

        boolean r = false;
        // While hidden nothing is sent, but the dirty flag stays set so a later visible call can
        // send the request.
        if (mIsVisible) {

            if ( mIsTradePriceDataDirty ) {
                Vector<String> tidVec = new Vector<String>();
                tidVec.add(mSymbolID);
                r = requestTradePrice(tidVec);
            }
        }
        return r;
    }

    protected abstract boolean canQueryCost();

    protected void invalidatePrice() {
        // Unlike refreshPrice, this clears the update-price flag, so resetPriceFlags will not
        // reset the input afterwards.
        mIsTradePriceDataDirty = true;
        setIsUpdatePrice( false );
        queryTradePrice(false);
    }

    protected void resetPriceFlags() {
        // The input is reset only when a price update was requested through refreshPrice.
        if ( getIsUpdatePrice() ) {
            resetPriceInput();
        }
        mIsTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;
        setUnitVisible(false);
    }


    /**
     * Returns the first item whose value is the same ProductType instance, or null when the vector
     * is null or has no match.
     */
    protected ViewStateItem findItemByType(Vector<ViewStateItem> stateItemVec, ProductType tt) {
        ViewStateItem item = null;
        if ( stateItemVec != null ) {
            for (ViewStateItem _item:stateItemVec) {
                if (_item != null && _item.value == tt) {
                    item = _item;
                    break;
                }
            }
        }
        return item;
    }

    @Override
    protected String getRequestTDateID() {
        return mSymbolID;
    }

    @Override
    protected void updatePriceFields(PriceType priceType, String price) {
        // After-hours trading ignores incoming price updates. Other types reset the input before
        // the base class fills it.
        if (mTT == ProductType.STK_AFTER) {
            return;
        }
        resetPriceInput();
        super.updatePriceFields(priceType, price);
    }

    /**
     * Wraps the single id in a vector and returns the result of requestCancelPrice.
     */
    protected boolean requestSymbolPrice(String symbolId) {
        Vector<String> tidVec = new Vector<>();
        tidVec.add(symbolId);
        return requestCancelPrice(tidVec);
    }

    protected void onTradeTypeSelected(ProductType tt) {
        // The view is reset before the hint, so the hint reflects the new type.
        onViewReset();
        // to set price hint
        updatePriceHint(tt);
    }

    private void updatePriceHint(ProductType tt) {
        // The after-hours hint is used only when a symbol is set and the type is STK_AFTER; every
        // other case gets the select-price hint.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            if (tt == ProductType.STK_AFTER) {
                setHintText(getContext().getResources().getString(AppResIds.StringIds.string_after_price));
            } else {
                setHintText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_price));
            }
        } else {
            setHintText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_price));
        }
    }

    protected void clearQty() {
        setCurrentQty("");
    }

    protected void updateUnitText() {

        // The presenter request is a vector holding the list of info types and a boolean.
        // updateLotSizeText passes false, while this method and updateCostText pass true.
        TradeInfoType costInfoType = TradeInfoType.TRADE_INFO_UNIT;
        Vector paramVec = new Vector();
        paramVec.add(costInfoType);
        Vector<Object> valueVector = new Vector<Object>();
        valueVector.add(paramVec);
        valueVector.add(true);
        ViewStateItemGroup stateItemGroupMap = mPresenter.createViewItem(valueVector);

        if ( stateItemGroupMap != null ) {
            if (stateItemGroupMap.viewItemMap.containsKey(costInfoType)) {
                ViewStateItem item = stateItemGroupMap.viewItemMap.get(costInfoType);
                // Only String values are shown. The unit text comes from the stock key, which
                // stays null when no symbol is set.
                if (item != null && item.value instanceof String) {
                    Pair2<Integer,Integer> requestKey = null;
                    if ( mSymbolData != null ) {
                        requestKey = TradeHelper.getStockKey(mTradeIDResult,mSymbolData.symbolBaseInfo);
                    }
                    String unitText = formatQtyText((String) item.value, requestKey);
                    setPriceText((String) item.value, unitText);
                }
            }
        }
    }

    protected void updateLotSizeText() {

        Pair2<Integer,Integer> requestKey = null;
        if ( mSymbolData != null ) {
            requestKey = TradeHelper.getStockKey(mTradeIDResult, mSymbolData.symbolBaseInfo);
        }

        if ( !DjHelper.isNullOrEmpty(mLotSize) ) {
            String unitText = formatQtyText(mLotSize, requestKey);
            setPriceText(mLotSize, unitText);
        } else {

            TradeInfoType costInfoType = TradeInfoType.TRADE_INFO_UNIT;
            Vector paramVec = new Vector();
            paramVec.add(costInfoType);
            Vector<Object> valueVector = new Vector<Object>();
            valueVector.add(paramVec);
            valueVector.add(false);
            ViewStateItemGroup stateItemGroupMap = mPresenter.createViewItem(valueVector);

            if ( stateItemGroupMap != null ) {
                if (stateItemGroupMap.viewItemMap.containsKey(costInfoType)) {
                    ViewStateItem item = stateItemGroupMap.viewItemMap.get(costInfoType);
                    if (item != null && item.value instanceof String) {
                        String unitText = formatQtyText((String) item.value, requestKey);
                        setPriceText((String) item.value, unitText);
                    }
                }
            }
        }
    }

    protected void updateCostText() {

        // Same presenter request shape as updateUnitText, but for cost info.
        TradeInfoType costInfoType = TradeInfoType.TRADE_INFO_COST;
        Vector paramVec = new Vector();
        paramVec.add(costInfoType);
        Vector<Object> valueVector = new Vector<Object>();
        valueVector.add(paramVec);
        valueVector.add(true);
        ViewStateItemGroup stateItemGroupMap = mPresenter.createViewItem(valueVector);
        
        if ( stateItemGroupMap != null ) {
            if (stateItemGroupMap.viewItemMap.containsKey(costInfoType)) {
                ViewStateItem item = stateItemGroupMap.viewItemMap.get(costInfoType);
                if (item != null && item.value instanceof String) {
                    setCostText((String) item.value);
                }
            }
        }
    }
    
    protected void queryCost(boolean forceQuery) {

        // Forcing marks cost dirty. A query is scheduled only while visible and when the subclass
        // allows it, after any outstanding cost request is cancelled.
        if ( forceQuery ) {
            isCostDirty = true;
        }
        logger.debug("costTrace, queryCost, isForce={}", forceQuery);
        if (mIsVisible && canQueryCost() ) {
            cancelCost();
            scheduleCostQuery(forceQuery);
        }
    }

    /**
     * Queries the cost after a short delay, replacing any pending cost query.
     */
    protected void scheduleCostQuery(boolean forceQuery) {

        // Cancelling first keeps a single pending task. Rapid calls, such as repeated quantity
        // edits, collapse into one request once 300 ms pass without another call.
        cancelCostTask();

        logger.debug("costTrace, requestWithTimmer, canRequestCost={}", canQueryCost());

        mCostTsk = new CostQueryTask();

        mHandler.postDelayed(mCostTsk, 300);
    }

    /**
     * Combines the subclass-supplied quantity, trade type and account type with the current
     * account, symbol, side, price type and price. Returns whether a request was actually sent.
     */
    protected boolean doCostRequest() {
        ProductType reqTT = getRequestCostTT();
        AccountType reqOT = getRequestCostOT();
        String reqP = getRequestCostQty();
        boolean result = requestCostStock(mSelectAccount, mSymbolID,
                mBSType, reqTT, reqOT, mPriceType,
                reqP, mCurrentPrice,
                mTradePriceItem);
        return result;
    }

    private void cancelCostTask() {
        // The cancel flag stops the task even if it has already left the queue. Removing the
        // callbacks drops it if it has not. The requesting state is cleared only when a task
        // existed.
        if ( mCostTsk != null ) {
            mCostTsk.cancel();

            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            setCostRequesting(false);
        }
    }

    protected abstract void setCostText(String cost);

    protected abstract String getRequestCostQty();

    protected abstract AccountType getRequestCostOT();

    protected abstract ProductType getRequestCostTT();

    protected abstract void setCostRequesting(boolean isCostRequesting);

    /**
     * Runs on the main looper. canQueryCost is checked again at run time because conditions may
     * change during the delay.
     */
    private class CostQueryTask implements Runnable {
        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            logger.debug("costTrace, run, isCancel={}", isCancel);
            if ( isCancel ) {
                return;
            }

            if ( canQueryCost() ) {
                runQuery();
            }
        }

        private void runQuery() {
            if ( mIsVisible ) {
                boolean isRealRequest = doCostRequest();
                // Cost text is refreshed, and the requesting state set, from whether a real
                // request went out.
                if ( isRealRequest ) {
                    DaqAbsBaseTradeOrderStockEmgViewV2.this.updateCostText();
                }
                logger.debug("costTrace, runQueryTask, isRealRequest={}", isRealRequest);
                setCostRequesting(isRealRequest);
            }
        }
    }


    protected boolean queryTSInfo(boolean isForce) {
        // Requests margin info for the selected account and symbol, returning false when hidden or
        // not dirty.
        if ( isForce ) {
            isTSInfoDirty = true;
        }
        boolean r = false;
        if (mIsVisible && isTSInfoDirty) {
            r = requestStockMarginInfo(mSelectAccount,mSymbolID);
        }
        return r;
    }

    protected void querySymbolInfo(boolean isForce) {
        // Like the other queries: force marks dirty, and the request goes out only while visible
        // and dirty.
        logger.debug("querySymbolInfo = "+isForce);
        if ( isForce ) {
            isSymbolInfoDataDirty = true;
        }
        if (mIsVisible && isSymbolInfoDataDirty ) {
            requestSymbolInfo(mSymbolID);
        }
    }

    @Override
    protected void updateSymbolInfo(boolean isForce) {
        // Shares isTSInfoDirty with queryTSInfo, so forcing either marks both.
        if ( isForce ) {
            isTSInfoDirty = true;
        }
        if ( mIsVisible  && isTSInfoDirty) {
            super.updateSymbolInfo(isForce);
        }
    }

    protected abstract void onFunctionClick();

    /** Update hint text and qty enabled/disabled state */
    protected void updateQtyHint() {

        // With a symbol, lot-based types and overseas trading reset the quantity and apply the
        // lot-size rules. Odd lot enables quantity entry and switches to the share-count hint.
        // Without a symbol, the hint follows the trade type and quantity is disabled.
        if (mSymbolData != null) {
            if (mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea || mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_AFTER || mTT == ProductType.STK_EMG) {
                resetQtyToDefault();
                setQtyHintText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_qty));
                updateLotSizeState();
            } else if (mTT == ProductType.STK_ODD) {
                setQtyEnabled(true);
                resetQtyToDefault();

                // With no quantity, the buttons are shown and setViewState gets qtyVisible false.
                // The view state is changed only while it is NORMAL.
                if (DjHelper.isNullOrEmpty(mCurrentQty) ) {
                    setButtonState(true, false);
                    if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                        setViewState(true, false);
                    }
                } else if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                    setViewState(true, true);
                }

                setQtyHintText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_stk));
                setUnitText(getContext().getResources().getString(AppResIds.StringIds.odd_unit));
            }
        } else {
            updateHintsForType(mTradeType, mTT);
        }
    }

    protected void updateHintsForType(com.garnebex.djcore.data.trade.ProductType trdType, ProductType tt) {
        // Odd-lot or overseas trading shows the share-count hint; every case disables quantity
        // entry.
        if ((tt != null && tt == ProductType.STK_ODD) || trdType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
            setQtyHintText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_stk));
        } else {
            setQtyHintText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_qty));
        }
        setQtyEnabled(false);
        setViewState(false, true);
    }

    protected void updateStockHint() {
        // For lot-based types, quantity entry is enabled only for an odd quantity lot, per
        // TradeUtil.isOddQtyLot. mIsNonLotSize is raised but never lowered here.
        if (mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_AFTER || mTT == ProductType.STK_EMG) {
            setQtyHintText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_qty));

            if ( TradeUtil.isOddQtyLot(mLotSize) ) {
                mIsNonLotSize = true;
                setQtyEnabled(true);
            } else {
                setQtyEnabled(false);
            }
        } else if (mTT == ProductType.STK_ODD || mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
            setQtyHintText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_stk));
            setQtyEnabled(true);
        }
    }

    protected void updateLotSizeState() {

        // Overseas trading leaves the lot state untouched.
        if ( mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea ) {
            // do nothing
        } else {

            int lotSize = getLotSize();
            // -1 means no lot size. For example, 500 gives 500 % 1000 = 500, a non-standard lot
            // with unit text and quantity enabled if a quantity exists. 1000 or 2000 give 0, a
            // standard lot with quantity disabled. mSymbolData is dereferenced here, as
            // updateQtyHint guarantees.
            if (lotSize != -1 && lotSize % 1000 != 0) {

                mIsNonLotSize = true;

                Pair2<Integer,Integer> requestKey = TradeHelper.getStockKey(mTradeIDResult, mSymbolData.symbolBaseInfo);
                if ( requestKey != null ) {
                    setUnitText(TradeUtil.getUnitText(getContext(),
                            mTradeType, requestKey.first, requestKey.second));
                } else {
                    setUnitText("");
                }

                if (!DjHelper.isNullOrEmpty(mCurrentQty)) {
                    setQtyEnabled(true);
                } else {
                    setQtyEnabled(false);
                }

                if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                    setViewState(true, true);
                }
            } else {
                mIsNonLotSize = false;
                setQtyEnabled(false);

                if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                    setViewState(true, true);
                }
            }
        }
    }

    protected void handleQtyLimit(QtyItem qtyLimitItem) {
        // Ignored while hidden or for null input. The limit is kept only when its trade-type code
        // matches the current mTT.
        if (mIsVisible && qtyLimitItem != null) {
            logger.debug("TRACE_QTY_LIMIT, handleQtyLimitUpdate, qtyLimitItem={}, qtyLimitItem.tt={}, mTT={}",
                    qtyLimitItem, qtyLimitItem.tt, mTT);

            if (mTT == ProductType.fromCode(qtyLimitItem.tt)) {
                mQtyLimitItem = qtyLimitItem;
            }

            mPresenter.destroy();
        }

    }


    protected boolean isOddLotAllowed(TradeAccount ta, PairLotSizeResult pairLotSize, SymbolQuery query) {
        // Starts true. When a stock key is found for the symbol, the value becomes true only if
        // UIConfig does not support emerging odd lots for that key pair. The account rule in
        // resolveQtyLimitFlag is applied last.
        boolean tradeOddLot = true;
        Pair2<Integer, Integer> requestKey;
        if ( query != null && (requestKey = TradeHelper.getStockKey(pairLotSize, query.symbolBaseInfo)) != null) {
            // Assumes the object store holds a UIConfig under this table type.
            UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            tradeOddLot = !uiConfig.isSupportEmergeOdd(String.valueOf(requestKey.first), String.valueOf(requestKey.second));

        }
        tradeOddLot = resolveQtyLimitFlag(ta, tradeOddLot, ProductType.STK_ODD);
        return tradeOddLot;
    }

    protected boolean resolveQtyLimitFlag(TradeAccount ta, boolean limitFlag, ProductType tt) {

        boolean tmpLimitFlag = limitFlag;

        // Only odd-lot or after-hours types with a non-empty TSID identified as system trade or
        // system campus are forced to false. Every other input is returned unchanged, for example
        // STK_NORMAL with any account.
        if ((tt == ProductType.STK_ODD || tt == ProductType.STK_AFTER) && ta != null && !DjHelper.isNullOrEmpty(ta.getTSID()) ) {
            if (DjHelper.isSysTrade(ta.getTSID()) || DjHelper.isSysCampus(ta.getTSID())) {
                tmpLimitFlag = false;
            }
        }
        return tmpLimitFlag;
    }

    protected abstract void initView();

    public abstract void onStop();

    // Releases the current symbol and resets the order fields and the symbol control.
    public abstract void onStart();

    protected void onPriceTypeChanged(PriceType priceType) {}


    protected abstract void handleBuySellClicked(OrderSide orderSide);


    protected abstract void updateBSTypeView(OrderSide oTypeTemp);

    public abstract void setLoading(boolean isLoading);

    public abstract void setHintText(String hint);

    /** Set qty view hint */
    public abstract void setQtyHintText(String hint);

    public abstract void setUnitText(String unitText);

    public abstract void setButtonState(boolean visible, boolean changeFlag);
    public abstract void setViewState(boolean visible, boolean qtyVisible);

    public abstract boolean isHintVisible(String hint);

    public abstract String getCurrentPrice();
    public abstract String getCurrentQty();

    public abstract void setPriceEnabled(boolean isEnabled);
    public abstract void setQtyEnabled(boolean isEnabled);

    public abstract void setCurrentPrice(String price);
    public abstract void setCurrentQty(String qty);

    public abstract void setUnitVisible(boolean visible);

    /** Whether the current trade type is not odd lot */
    protected boolean isNonOddLot() {
        return mTT != ProductType.STK_ODD;
    }

    protected boolean isValidSymbol(String symbolName) {
        // && binds tighter than ||, so odd lot is always valid. Otherwise the text must be
        // non-empty and not "-", compared case-insensitively.
        return mTT == ProductType.STK_ODD || !DjHelper.isNullOrEmpty(symbolName) && !symbolName.equalsIgnoreCase("-");
    }

    protected String formatQtyText(String qty, Pair2<Integer,Integer> requestKey) {
        // The result is only the unit text for the key; the quantity string decides whether it is
        // shown at all.
        return isValidSymbol(qty) ? OrderBoxUtils.getUnitText(getContext(), requestKey) : "";
    }

    protected abstract void setPriceText(String mLotSize, String unitText);
    public abstract void resetPriceInput();

    public abstract void onPriceUpdate(String defPrice, String hintPrice, SettleState settleState);

    /** Interface for trade tab change */
    public void setOnTabTypeChangeListener(AbsBaseTradeOrderStockEmgViewV2.TabTypeChangeListener l) {
        // Only stored here.
        this.mTabTypeChangeListener = l;
    }

    public void setFunctionButtonClickListener(AbsBaseTradeOrderStockEmgViewV2.FunctionClickListener l) {
        this.mFuntionClickListener = l;
    }

    /*********************** Accessor method define ***********************/
    
    public boolean getAccountHasStockCredit(){
        // An account with no selection has no stock credit.
        if ( mSelectAccount == null ) {
            return false;
        }
        return mSelectAccount.isStockCredit();
    }

    public boolean isPricePickerEdit() {
        return mIsPricePickerEdit;
    }

    /*********************** Utility method define ***********************/

    public boolean hasPriceData(QuoteFields priceData) {
        // Data counts as present when either the previous close or the current price is non-blank.
        if ( priceData == null ) { return false; }
        if ( ! QuoteFormatUtil.isBlankValue(priceData.mPreClose) ) { return true; }
        if ( ! QuoteFormatUtil.isBlankValue(priceData.mPriceValue) ) { return true; }
        return false;
    }

    public boolean isStockSymbol(SymbolQuery symbolQuery) {
        // Null-safe. Base info of the SimpleSymbolInfo type does not count as a full stock symbol.
        return symbolQuery != null && symbolQuery.symbolBaseInfo != null && !(symbolQuery.symbolBaseInfo instanceof SimpleSymbolInfo);
    }

    protected boolean hasSymbolInfo() {
        return ( mSymbolData != null && mSymbolData.symbolBaseInfo != null  );
    }

    public abstract void onSizeChanged(int width, int height);

    protected View findTabViewByType(DJTabBar tbTradeType, ProductType type) {
        View v = null;
        if (tbTradeType != null && type != null) {
            // Tabs are named by the decimal version code, so a type with code 3 maps to the tab
            // named "3". Returns null for null inputs.
            v = tbTradeType.getTabViewByName(String.valueOf(type.getVersionCode()));
        }
        return v;
    }


    protected View findTabViewByOrderType(DJTabBar tab, AccountType orderType) {
        View tabView = null;
        if (tab != null && orderType != null) {
            // Same naming rule as findTabViewByType, applied to account types.
            String topOTStr = String.valueOf(orderType.getVersionCode());
            tabView = tab.getTabViewByName(topOTStr);
        }
        return tabView;
    }

    protected void styleSymbolControl(TradeOrderSelectSymbolControlV2 symbolControlView) {
        if (symbolControlView != null) {
            // The background and the search button use the same colour resource.
            symbolControlView.setBackgroundColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.color_default_00));
            symbolControlView.setSearchButtonBackgroundColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.color_default_00));
        }
    }

    protected void bindClickListener(View view){
        if (view != null) {
            // Each click forwards to the subclass onFunctionClick; a null view is ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFunctionClick();
                }
            });
        }
    }
}
