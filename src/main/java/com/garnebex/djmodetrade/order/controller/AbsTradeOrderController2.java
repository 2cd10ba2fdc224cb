/*
 * Provides the abstract base for an Android order-entry panel: the constructor runs the subclass
 * hooks, and subclasses supply how fields are cleared, defaulted and kept, how account presence is
 * shown, and how connection loss is handled. Shared helpers turn quote, symbol and lot-size data
 * into a trade ID, a lot size and an initial price string. The trading-date order in mTDate is
 * loaded in one of two ways: created directly from the TDate service, or queried through TDateRef,
 * with the result arriving in onQueryResult and matched by the mQueryDateRefEntry cookie.
 * Connection-status and certificate-flow callbacks update the disconnect flag on the confirm view
 * and can send the order once certification succeeds. The parent controller, set through
 * setParent, handles account lookup and opening the order page.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradeapi.TradeOrderFactory;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradequery.QueryResultListener;
import com.garnebex.djcoretrade.tradequery.TradeQuery;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.TradeOrderController2;
import com.garnebex.djmodetrade.order.base.OrderRuleBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTradeOrderController2 extends RelativeLayout implements ICertFlowCallback, QueryResultListener,
        SpotConnectionManager.StatusChangeListener {

    /**
     * The logger is created from the runtime class, so each subclass logs under its own name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected static final String DEFAULT_LOTSIZE = "1000";
    private String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected List<TradeAccount> mAccountList;
    protected StockQtyPresenter mQtyHandler;//數量控制
    public TradeOrderConfirmView mConfirmView; //下單確認
    /**
     * Keyed first by broker TSID (or TradeDefaults.INVALID_BROKER), then by event type, giving the
     * fields to clear. It is filled by initClearFieldMap during construction and read by
     * getOrderActionClearMap.
     */
    private Map<String, Map<EventType, List<TradeFieldId>>> mOrderActionClearFieldMap;
    private Map<String, Map<EventType, Map<TradeFieldId, ClearMode>>> mOrderActionResetActionMap;
    protected TradeOrder mTDate;
    protected static final long DELAY_REQUEST_COST_TIMMER = 300;
    protected PairLotSizeResult mTradeIDResult = null;

    protected OrderEntry mOrderObj;
    protected TradeOrderController2 mParentController;

    protected OrderSide mTabType;
    protected QtyLimitManager mTradeQtyLimitEntry;
    protected UIConfig mUIConfig;


    protected PriceType mPriceType = null;
    /**
     * Serves only as an identity cookie for TDateRef queries. Both onQueryResult and the per-query
     * callback compare cookies with ==, so only results from this instance's own queries are
     * handled.
     */
    protected Object mQueryDateRefEntry = new Object();
    protected SymbolQuery mSymbolData = null;
    protected String mPreQty = "";
    protected String mPrePrice = "";

    /**
     * Written by onStatusChange and copied to the confirm view after every status change.
     */
    protected boolean mIsDisconnect = false;
    protected boolean mIsVisible = false;
    protected boolean mIsConfirmViewEnable = true;
    protected boolean mIsPriceUpdate = false;
    protected boolean mIsPriceSelectNeedUpdate = false;
    protected boolean mIsConfirmViewVisible = false;
    protected boolean mIsTradeIDUpdate = false;//取完TradeID之後就不再跑一次
    protected boolean mIsLotSizeUpdate = false;

    /**
     * Only read and written through setIsUpdatePrice and getIsUpdatePrice.
     */
    private boolean mIsUpdatePrice = true;
    protected boolean isTradePriceUpdateWithSetting = true;

    /**
     * The four hooks run inside the superclass constructor, before any subclass field
     * initializers. A subclass field given a value in its declaration is still unset when
     * initViews, initData and initHandlers run. The clear-field map is loaded after initViews but
     * before initData.
     */
    public AbsTradeOrderController2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
        initClearFieldMap();
        initData();
        initHandlers();
    }

    public void setParent(TradeOrderController2 controller2) {
        mParentController = controller2;
    }

    protected TradeAccount mCurrentAccount;
    protected TradeAccount mActiveAccount;

    public void setActiveAccount(TradeAccount account){
        mActiveAccount = account;
    }

    public TradeAccount getActiveAccount(){return mActiveAccount;}

    protected boolean mIsSendOrderNew = false;

    /**
     * 初始化不同種類的order page的clear 欄位定義
     */
    public void initClearFieldMap(){
        mOrderActionClearFieldMap = TradeDefaults.getClearFieldMap();
    }

    /**
     * Clears the button group, quantity, price and info fields in one call to the subclass's
     * clearFields.
     */
    protected void clearAllFields(){
        List<TradeFieldId> clearFields = new ArrayList<>();
        clearFields.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
        clearFields.add(TradeFieldId.FIELD_ID_QTY);
        clearFields.add(TradeFieldId.FIELD_ID_PRICE);
        clearFields.add(TradeFieldId.FIELD_ID_INFO);

        clearFields(clearFields);
    }

    public void clearInfoField(){
        List<TradeFieldId> clearFields = new ArrayList<>();
        clearFields.add(TradeFieldId.FIELD_ID_INFO);
        clearFields(clearFields);
    }

    public void clearQtyField(){
        List<TradeFieldId> clearFields = new ArrayList<>();
        clearFields.add(TradeFieldId.FIELD_ID_QTY);
        clearFields(clearFields);
    }

    public void clearPriceField(){
        List<TradeFieldId> clearFields = new ArrayList<>();
        clearFields.add(TradeFieldId.FIELD_ID_PRICE);
        clearFields(clearFields);
    }

    protected abstract void clearFields(List<TradeFieldId> clearFields);

    /**
     * Picks the broker key in this order: the default broker's tsid, then the current account's
     * TSID if an account is set, then INVALID_BROKER if that key fails
     * TradeDefaults.isBrokerValid. For example, an account with a TSID that is not valid falls
     * back to the shared INVALID_BROKER entry. With no default broker the result is an empty map.
     * A key missing from the loaded map yields null, which resetFieldsForAction checks for.
     */
    public Map<EventType, List<TradeFieldId>> getOrderActionClearMap(){
        BrokerList.Broker broker = TradeDefaults.getDefaultBroker();
        Map<EventType, List<TradeFieldId>>foundMap = new HashMap<>();
        if (broker != null) {
            String brokerKey = broker.tsid;
            if (mCurrentAccount != null){
                brokerKey = mCurrentAccount.getTSID();
            }
            if (!TradeDefaults.isBrokerValid(brokerKey)){
                brokerKey = TradeDefaults.INVALID_BROKER;
            }

            foundMap = mOrderActionClearFieldMap.get(brokerKey);
        }
        return foundMap;
    }

    /**
     * Returns the flag kept by setVisibleState.
     */
    public boolean isVisible2(){
        return mIsVisible;
    }

    /*****************
     * abstracts
     *****************/
    public abstract boolean checkInputValid();

    protected abstract void initViews();
    protected abstract void initData();
    protected abstract void initHandlers();



    protected abstract void onConnectionFail(String brokerName);

    protected abstract void keepFields(List<TradeFieldId> keepFields);

    protected abstract void onReconnect();

    protected abstract void onVisibilityChanged(boolean bVisible);

    protected abstract void setFieldsDefault(List<TradeFieldId> defaultFields);
    protected abstract void sendOrderAfterCert();

    /**
     * True when any of three sources holds a non-empty trade ID: the lot-size result's tradeID1,
     * or either symbol info. A symbol info counts only when isResultOk accepts it.
     */
    public boolean hasTradeId(PairLotSizeResult lotSizeResult, TradeSymbolInfo oddSymbolInfo, TradeSymbolInfo emgSymbolInfo) {
        return (lotSizeResult != null && !DjHelper.isNullOrEmpty(lotSizeResult.tradeID1))
                || (isResultOk(oddSymbolInfo) && !DjHelper.isNullOrEmpty(oddSymbolInfo.getTradeID()))
                || (isResultOk(emgSymbolInfo) && !DjHelper.isNullOrEmpty(emgSymbolInfo.getTradeID()));
    }
    /**
     * The result gates refreshAccountState; when false, neither account callback fires.
     */
    public boolean isTradeEnabled(){
        return SymbolTradeHelper.isForceClearNoAccountHint();
    }

    public abstract void onAccountMissing();

    public abstract void onAccountReady();

    /**
     * Dispatches on mCurrentAccount alone. A null account calls onAccountMissing; any other value
     * calls onAccountReady.
     */
    public void refreshAccountState(){
        if (isTradeEnabled()){
            if (mCurrentAccount == null){
                onAccountMissing();
            }else{
                onAccountReady();
            }
        }
    }

    /**
     * The hook fires only on a real change, so repeating the same visibility does not call
     * onVisibilityChanged again.
     */
    public void setVisibleState(boolean bVisible) {
        if (mIsVisible != bVisible) {
            mIsVisible = bVisible;
            onVisibilityChanged(bVisible);
        }
    }


    protected boolean isBlank(String value){
        return value == null || value.isEmpty();
    }

    public void setTradeAccount(TradeAccount account) {
        mCurrentAccount = account;
    }

    public TradeAccount getTradeAccount() {
        return mCurrentAccount;
    }

    public abstract AccountType getAccountType();

    /**
     * Without a parent, the application-wide default decides.
     */
    public boolean isCheckTDate(){
        if (mParentController != null){
            return mParentController.isNeedCheckTDate();
        }else{
            return AppConfig.DEFAULT_CHECK_TDATE;
        }

    }

    public abstract void onPageReset();

    /**
     * Forwards to the parent only when force is set or the account differs by reference from
     * mCurrentAccount. It does not itself change mCurrentAccount.
     */
    public void notifyActiveAccount(TradeAccount account, boolean force){
        if (force || account != mCurrentAccount){
            if (mParentController != null){
                mParentController.setTradeOrderActiveAccount(account);
            }
        }

    }

    public void onAccountChanged(TradeAccount account, TradeParams params){
    }

    public void onPageChanged(int index) {
    }

    public void forwardOrderAction(boolean b, String symbolName, SettleState settleInfo, String accountInfo, String errorCode) {
        if (mParentController != null){
            mParentController.showMsnSymbolState(b, symbolName, settleInfo, accountInfo, errorCode);
        }
    }

    /**
     * When the trading date must be checked, asks the full-screen host to open a screen; otherwise
     * asks the parent to open the order page.
     */
    public void openTradeOrder(){
        if (isCheckTDate()) {
            openFullScreenOrder();
        }else{
            notifyParentRefresh();
        }
    }

    /**
     * Acts only when exactly one receiver is registered under TRADE_OPEN_FULLSCREEN; with zero or
     * several receivers, nothing happens.
     */
    private void openFullScreenOrder() {
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            TradeScreenHost fullScreenTrade = ((TradeScreenHost) receivers.get(0));
            fullScreenTrade.showScreen(2);
        }
    }

    public void notifyParentRefresh(){
        // Requires setParent to have been called, because mParentController is used without a null
        // check.
        mParentController.openOrderPage();
    }

    public void setSymbolData(SymbolQuery symbolData) {
        this.mSymbolData = symbolData;
    }

    public void setConfirmViewEnable(boolean bEnable){
        mIsConfirmViewEnable = bEnable;
    }

    public void onDataUpdated(Object sender) {
    }

    @Override
    public void onQueryResult(Object sender, Object data) {
        logger.debug("TRACE_TDATE_REF_UPDATE, onTDateRefDataUpdate, mSymbolData={}", mSymbolData);
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null){
            QueryResult result = (QueryResult) data;
            if (result.cookie == mQueryDateRefEntry) {
                handleTDateRefResult(result, mSymbolData.symbolBaseInfo.getSymbolId());
            }
        }
    }

    @Override
    public void onQueryError(Object sender, NamedItem error){
        logger.error("onTDateRefDataError, error.errCode={}, error.errMsg={}", error.getCode(), error.getName());
    }

    public void setIsUpdatePrice(boolean bUpdate){
        mIsUpdatePrice = bUpdate;
    }

    public boolean getIsUpdatePrice(){
        return mIsUpdatePrice;
    }

    /**
     * 設定TradeID
     */
    protected void applyTradeId(OrderEntry orderObj, PairLotSizeResult perpareObj, TradeSymbolInfo tradePrepareInfo) {
        if (!mIsTradeIDUpdate) {
            String tradeId = resolveTradeId(perpareObj, tradePrepareInfo);
            if (!DjHelper.isNullOrEmpty(tradeId)) {
                orderObj.tradeID = tradeId;
                mIsTradeIDUpdate = true;
            }

        }
    }

    /**
     * tradeID1 from the lot-size result takes priority over the symbol info's trade ID; the result
     * is "" when neither is set. Unlike hasTradeId, the symbol info is not filtered through
     * isResultOk here.
     */
    public String resolveTradeId(PairLotSizeResult lotSizeResult, TradeSymbolInfo tradeInfo) {
        if (lotSizeResult != null && !DjHelper.isNullOrEmpty(lotSizeResult.tradeID1)) {
            return lotSizeResult.tradeID1;
        } else if (tradeInfo != null && !DjHelper.isNullOrEmpty(tradeInfo.getTradeID())) {
            return tradeInfo.getTradeID();
        }
        return "";
    }

    public TradeOrder getTDate() {
        return mTDate;
    }

    /**
     * Undoes the registerCallback made in updateTDate for the account's trade service, so this
     * view stops receiving TDateRef results.
     */
    public void unregisterTDateRef(TradeAccount account) {
        if (account != null && !DjHelper.isNullOrEmpty(account.getTSID())) {
            DataProvider tradeHandler = DataAgentFactory.getTradeManager(null).getTradeSvc(account.getTSID());
            if (tradeHandler != null) {
                TradeQuery tDateRefHandler = (TradeQuery) tradeHandler.getService(SubSvcType.TDateRef);
                tDateRefHandler.unregisterCallback(this);
            }
        }
    }

    /**
     * Returns false when off-market or when there is no rule base. The symbol info's lot size wins
     * if it is numeric. priceInfo.lotSize1 is consulted only when stockInfo is null or its lot
     * size is not numeric. A numeric but non-positive lot size such as "0" leaves validLotSize
     * null, with no fallback. On success, the lot size is applied and the rule base's
     * quantity-enabled flag is set to false.
     */
    public boolean applyLotSize(boolean bOffMarket, OrderRuleBase tradeRuleBase, TradeSymbolInfo stockInfo, PairLotSizeResult priceInfo) {
        if (!bOffMarket && tradeRuleBase != null) {
            String validLotSize = null;
            if (stockInfo != null && TradeUtil.isNumeric(stockInfo.getLotSize())) {
                if (TradeUtil.isPositive(Integer.valueOf(stockInfo.getLotSize()))) {
                    validLotSize = stockInfo.getLotSize();
                }
            } else if (priceInfo != null && TradeUtil.isPositive(priceInfo.lotSize1)) {
                validLotSize = String.valueOf(priceInfo.lotSize1);
            }

            if (TradeUtil.isNumeric(validLotSize)) {
                tradeRuleBase.setLotSize(validLotSize);
                tradeRuleBase.setQtyEnabled(false);
                return true;
            }
        }

        return false;
    }

    /**
     * Because && binds tighter than ||, the first branch covers odd-lot stock or any EmgStock.
     * That branch fails only when the stock-type conversion returns null and priceInfo is null,
     * has st1 equal to ST_NONE's code, or has a non-positive lotSize1; symbolData must be non-null
     * there. The Oversea branch checks the field mSymbolData, not the symbolData argument.
     */
    protected boolean isOrderTypeValid(ProductType productType, com.garnebex.djcoretrade.data.order.ProductType tt, PairLotSizeResult priceInfo, SymbolQuery symbolData) {
        if (productType == ProductType.Stock && tt == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD || productType == ProductType.EmgStock) {
            if (OrderDataConverter.toStockTypePair(priceInfo, symbolData.symbolBaseInfo) == null) {
                if (priceInfo == null || priceInfo.st1 == MarketType.ST_NONE.getVersionCode() || !TradeUtil.isPositive(priceInfo.lotSize1)) {
                    return false;
                }
            }
        } else if (productType == ProductType.Oversea) {
            if (DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With the setting applied, the configured quote field for the side is tried first, then the
     * last price, then the previous close. For example, a buy side set to Bid with a blank bid
     * returns mPriceValue, or mPreClose if that is also blank. A null quote item returns "".
     */
    public String getTradePriceString(OrderSide side, QuoteFields tradePriceItem, boolean isTradePriceUpdateWithSetting) {
        String priceString = "";
        if (tradePriceItem != null) {
            boolean isPriceFromSetting = false;
            if (isTradePriceUpdateWithSetting && TradeUtil.isTradeSettingEnabled()) {
                QuoteField tradePriceType = null;
                if (side == OrderSide.B) {
                    tradePriceType = (QuoteField) TradeSettingHelper.getInstance().getSetting(TradeSettingKey.TRADE_PRICE_TYPE_B);
                } else if (side == OrderSide.S) {
                    tradePriceType = (QuoteField) TradeSettingHelper.getInstance().getSetting(TradeSettingKey.TRADE_PRICE_TYPE_S);
                }

                if (tradePriceType != null) {
                    // 設定為清除時價格保持空白
                    if (tradePriceType != QuoteField.Clear) {
                        if (tradePriceType == QuoteField.Price) {
                            priceString = tradePriceItem.mPriceValue;
                        } else if (tradePriceType == QuoteField.Bid) {
                            priceString = tradePriceItem.mBidValue;
                        } else if (tradePriceType == QuoteField.Ask) {
                            priceString = tradePriceItem.mAskValue;
                        }

                        if (QuoteFormatUtil.isBlankValue(priceString)) {
                            priceString = tradePriceItem.mPriceValue;
                        }

                        if (QuoteFormatUtil.isBlankValue(priceString)) {
                            priceString = tradePriceItem.mPreClose;
                        }
                    }
                    // A Clear setting still marks the price as coming from the setting, so the
                    // fallback below is skipped and the result stays "".
                    isPriceFromSetting = true;
                }

                logger.debug("getTradePriceString, tradeSetting, isTradePriceUpdateWithSetting={}, bs={}, tradePriceType={}, priceString={}, mTradePriceItem={}",
                        isTradePriceUpdateWithSetting, side, tradePriceType, tradePriceType != null ? priceString : tradePriceItem.mPriceValue, tradePriceItem);
            }

            // Reached when settings are off, the caller disabled them, or the side has no
            // configured type (a side other than B or S also lands here).
            if (!isPriceFromSetting) {
                logger.debug("getTradePriceString, isTradePriceUpdateWithSetting={}, priceString={}, mTradePriceItem={}", isTradePriceUpdateWithSetting,
                        isTradePriceUpdateWithSetting ? tradePriceItem.mPriceValue : "", tradePriceItem);
                priceString = tradePriceItem.mPriceValue;
                if (QuoteFormatUtil.isBlankValue(priceString)) {
                    priceString = tradePriceItem.mPreClose;
                }
            }
        }

        return priceString;
    }

    /**
     * Stops at the first record whose XqId or TradeId equals symbolID, ignoring case. Later
     * matching records are not used. Invalid or empty results change nothing.
     */
    public void handleTDateRefResult(QueryResult result, String symbolID) {
        if (result != null && !DjHelper.isNullOrEmpty(symbolID)) {
            if (result.error != null) {
                logger.error("handleTDateRefResult, result.errCode={}, result.errMsg={}, result.bValid={}, result.mTDateRefResult.size()={}", result.error.getCode(), result.error.getName(), result.bValid, result.mTDateRefResult.size());
            } else {
                logger.debug("TRACE_TDATE_REF_UPDATE, handleTDateRefResult, symbolID={}, result.bValid={}, result.mTDateRefResult.size()={}", symbolID, result.bValid, result.mTDateRefResult.size());
                if (result.bValid && result.mTDateRefResult.size() > 0) {
                    for (TDateRefRecord tDateRefRecord : result.mTDateRefResult) {
                        logger.debug("TRACE_TDATE_REF_UPDATE, handleTDateRefResult, symbolID={}, tDateRefRecord={}", symbolID, tDateRefRecord.toString());
                        if (symbolID.compareToIgnoreCase(tDateRefRecord.getXqId()) == 0 || symbolID.compareToIgnoreCase(tDateRefRecord.getTradeId()) == 0) {
                            this.notifyTDateRefDataReady(tDateRefRecord.getXqId(), tDateRefRecord.getTradeId(), OrderDataConverter.toOrderRequest(tDateRefRecord));
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * The record is stored only if it matches the symbol currently shown, so a result that arrives
     * after the symbol has changed is dropped.
     */
    protected void notifyTDateRefDataReady(String symbolID, String tradeID, TradeOrder tDateRecord) {
        logger.debug("TRACE_TDATE_REF_UPDATE, notifyTDateRefDataReady, mSymbolData={}, symbolID={}, tradeID={}, tDateRecord={}", mSymbolData, symbolID, tradeID, tDateRecord);
        if (this.mSymbolData != null && this.mSymbolData.symbolBaseInfo != null) {
            if (this.mSymbolData.symbolBaseInfo.getSymbolId().compareToIgnoreCase(symbolID) == 0) {
                logger.debug("TRACE_TDATE_REF_UPDATE, notifyTDateRefDataReady, symbolID={}, tDateRecord={}", symbolID, tDateRecord);
                this.mTDate = tDateRecord;
            }
        }
    }

    /**
     * Uses the same single-receiver rule as openFullScreenOrder; with no unique host, the option
     * is not passed on.
     */
    protected void applyIgnoreMatchCount(boolean isIgnoreMatchCount){
        // 交易選項：當沖/融券搶賣...等，將訊息傳至全螢幕保持狀態。
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            TradeScreenHost mFullScreenTrade = ((TradeScreenHost) receivers.get(0));
            mFullScreenTrade.setIgnoreMatchCount(isIgnoreMatchCount);
        }
    }

    /**
     * Returns null when no parent is set.
     */
    public TradeAccount getAccountByType(AccountType accountType) {
        if (mParentController == null) {
            return null;
        }
        return mParentController.findActiveAccount(accountType);
    }

    /**
     * Returns false when no parent is set.
     */
    public boolean isAccountMatchType(AccountType accountType, TradeAccount account) {
        if (mParentController != null) {
            return mParentController.checkAccount(accountType, account);
        }
        return false;
    }

    public boolean hasQuotePrice(QuoteFields tradePriceItem) {
        return tradePriceItem != null && (!QuoteFormatUtil.isBlankValue(tradePriceItem.mPreClose)
                || !QuoteFormatUtil.isBlankValue(tradePriceItem.mPriceValue));
    }

    public boolean isSymbolInfoReady(SymbolQuery symbolData) {
        return symbolData != null && symbolData.symbolBaseInfo != null
                && !(symbolData.symbolBaseInfo instanceof SimpleSymbolInfo);
    }

    /**
     * Accepts a result only when its market type equals 0.
     */
    public boolean isResultOk(SymbolInfo result) {
        return result != null && result.getMarketType() == 0;
    }

    /**
     * Interprets the symbol ID string as a boolean, defaulting to false; a null result gives
     * false.
     */
    public boolean isResultValueTrue(SymbolInfo result) {
        if (result != null) {
            return TradeUtil.toBoolean(result.getSymbolID(), false);
        }
        return false;
    }

    // 交易設定有重置規則時依規則處理各欄位，否則使用預設的清除欄位
    @SuppressWarnings("unchecked")
    public void resetFieldsForAction(EventType action) {
        boolean isUseClearMap = true;
        if (TradeUtil.isTradeSettingEnabled()) {
            Object resetActionMap = TradeSettingHelper.getInstance().getSetting(TradeSettingKey.ORDER_ACTION_RESET_ACTION_MAP);
            if (resetActionMap instanceof Map) {
                Map<TradeFieldId, ClearMode> actionMap = (Map<TradeFieldId, ClearMode>) ((Map) resetActionMap).get(action);
                List<TradeFieldId> clearList = new ArrayList<>();
                List<TradeFieldId> defaultList = new ArrayList<>();
                List<TradeFieldId> keepList = new ArrayList<>();
                for (TradeFieldId fieldId : actionMap.keySet()) {
                    ClearMode clearMode = actionMap.get(fieldId);
                    if (clearMode == ClearMode.CLEAR) {
                        clearList.add(fieldId);
                    } else if (clearMode == ClearMode.DEFAULT) {
                        defaultList.add(fieldId);
                    } else if (clearMode == ClearMode.KEEP) {
                        keepList.add(fieldId);
                    }
                }
                // Fields are cleared first, then defaulted, then marked to keep, each through the
                // subclass hooks.
                clearFields(clearList);
                setFieldsDefault(defaultList);
                keepFields(keepList);
                isUseClearMap = false;
            }
        }
        if (isUseClearMap) {
            Map<EventType, List<TradeFieldId>> orderActionClearMap = getOrderActionClearMap();
            if (orderActionClearMap != null) {
                clearFields(orderActionClearMap.get(action));
            }
        }
        refreshAccountState();
    }

    @Override
    public void onStatusChange(Object sender, String brokerId, SpotConnectionManager.SpotStatus status, ConnectionInfo connInfo) {
        logger.debug("{}, onStatusChange, connStatus={}", this.TAG, status);
        if (status == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            this.mIsDisconnect = false;
            if (brokerId.equals(TradeSystem.XQ)) {
                this.onReconnect();
            } else {
                this.onConnectionFail(brokerId);
            }
        } else if (status == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
            this.mIsDisconnect = false;
        } else {
            this.mIsDisconnect = true;
        }

        if (this.mConfirmView != null) {
            this.mConfirmView.setIsDisconnect(this.mIsDisconnect);
        }

    }

    /**
     * Returns null for an empty TSID or when the trade manager has no service for it; only the
     * missing service is logged.
     */
    public TradeService getTradeInfoService(String tsID) {
        if (!DjHelper.isNullOrEmpty(tsID)) {
            DataProvider tradeSpotSvc = DataAgentFactory.getTradeManager(null).getTradeSvc(tsID);
            if (tradeSpotSvc != null) {
                return (TradeService) tradeSpotSvc.getService(SubSvcType.InfoQuery);
            } else {
                logger.error("getTSInfoSvc, tradeSpotSvc is null");
            }
        }
        return null;
    }

    /**
     * An EmgStock product gets its order type from TradeUtil.getEffectiveType; every other product
     * uses viewTT unchanged. Nothing happens when viewTT is null or the TSID has no trade service.
     */
    public void updateTDate(TradeAccount account, String tsID, ProductType tt, com.garnebex.djcoretrade.data.order.ProductType viewTT, String symbolID) {
        DataProvider tradeSpotSvc = DataAgentFactory.getTradeManager(null).getTradeSvc(tsID);
        if (viewTT != null && tradeSpotSvc != null) {
            com.garnebex.djcoretrade.data.order.ProductType ttParam;
            if (tt != null && tt == ProductType.EmgStock) {
                ttParam = TradeUtil.getEffectiveType(account, tt, viewTT);
            } else {
                ttParam = viewTT;
            }
            logger.debug("TRACE_TDATE_REF, updateTDate, tsID={}, viewTT={}, ttParam={}, id={}", tsID, viewTT, ttParam, symbolID);

            // With TDateRef disabled, the order is created on the spot and stored in mTDate
            // directly. Otherwise the lookup is asynchronous and needs a non-empty symbol ID.
            if (!AppConfig.mEnableTDateRef) {
                TradeOrderFactory tDateSvc = (TradeOrderFactory) tradeSpotSvc.getService(SubSvcType.TDate);
                if (tDateSvc != null) {
                    TradeOrder tDate = tDateSvc.createOrder(ttParam, symbolID);
                    logger.debug("updateTDate, tDate={}", tDate);
                    if (tDate != null) {
                        logger.debug("updateTDate, tDate.date={}", tDate.getOrderDate());
                        this.mTDate = tDate;
                    }
                }
            } else if (!DjHelper.isNullOrEmpty(symbolID)) {
                TradeQuery tDateRefSvc = (TradeQuery) DataAgentFactory.getTradeManager(null).getTradeSvc(tsID).getService(SubSvcType.TDateRef);
                com.garnebex.djcoretrade.data.order.ProductType[] ttParams = new com.garnebex.djcoretrade.data.order.ProductType[]{ttParam};
                String[] symbolIDs = new String[]{symbolID};
                // The result is delivered through onQueryResult, so this view registers before
                // querying. The per-query callback only logs errors that carry this instance's
                // cookie.
                tDateRefSvc.registerCallback(this);
                tDateRefSvc.query(ttParams, symbolIDs, new TradeQuery.QueryCallback() {
                    @Override
                    public void onQueryComplete(TradeQuery sender, QueryResult result, Object cookie) {
                        if (cookie == mQueryDateRefEntry && result.error != null) {
                            logger.error("handleTDateRefResult, result.errCode={}, result.errMsg={}, result.bValid={}, result.mTDateRefResult.size()={}", result.error.getCode(), result.error.getName(), result.bValid, result.mTDateRefResult.size());
                        }
                    }
                }, this.mQueryDateRefEntry);
            }
        }

    }

    public void setConfirmViewVisible(boolean bVisible) {
        mIsConfirmViewVisible = bVisible;
    }

    /**
     * Looks up the quantity limit for the order type and hands it to mQtyHandler, which must then
     * be non-null. Nothing changes when there is no limit entry or no limit for that type.
     */
    protected void updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType tt, String lotSize) {
        if (this.mTradeQtyLimitEntry != null) {
            QtyItem qtyHandler = this.mTradeQtyLimitEntry.getQtyLimit(tt);
            if (qtyHandler != null) {
                logger.debug("TRACE_TT_ODD, updateQtyHandlerWithTTAndLotSize, tt={}, qtyItem={}", tt, qtyHandler.toString());
                this.mQtyHandler.setQtyLimitItem(qtyHandler);
            }
        }
    }

    @Override
    public void onCertFlowNotify(ICertProvider sender, CertFlowContext flowContext) {
        if(flowContext.status == CertFlowContext.FlowStatus.SUCCESS){
            AppContextHolder.getAppBuildInfo();
            if (AppConfig.mIsAutoSendOrderForCAReady && !mIsSendOrderNew) {
                sendOrderAfterCert();
            }
        }
    }

    @Override
    public void onCertFlowError(CertFlowContext flowContext, ICertOperationResult result) {
    }

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult result) {
    }

    @Override
    public void onCertFlowCancel() {
    }
}
