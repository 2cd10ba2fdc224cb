/*
 * Provides the shared base for order-entry panels, which are Android layouts that hold the
 * selected account, the symbol, the trade date (TDate) and the state of the confirm view, while
 * subclasses supply the field UI through the abstract hooks. Account changes, TDate checks and
 * page navigation are handed to the parent TradeOrderController2 when one is set. The trade ID and
 * lot size are each taken from a symbol record or a pair lot-size result in a fixed priority
 * order, and quantity limits come from defaults, a QtyLimitManager or the lot size. A TDate is
 * built directly by a factory, or it is queried through a TDateRef agent whose records come back
 * through onQueryResult and are matched by cookie and symbol before they set mTDate. Connection
 * status callbacks trigger reloads and set the disconnect flag on the confirm view, and a
 * successful certificate flow can send the order automatically.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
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
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradeapi.TradeOrderFactory;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradequery.QueryResultListener;
import com.garnebex.djcoretrade.tradequery.TradeQuery;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.TradeOrderController2;
import com.garnebex.djmodetrade.order.base.OrderQtyBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbsTradeOrderController extends RelativeLayout implements ICertFlowCallback
                                                                            ,QueryResultListener
                                                                            ,SpotConnectionManager.StatusChangeListener
{

    /**
     * The logger is created for the runtime class, so log entries carry the concrete subclass name
     * rather than this base class.
     */
    private final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(getClass());
    /**
     * This holds the simple name of the runtime subclass and is used as the prefix in the
     * onStatusChange log line.
     */
    private String TAG = this.getClass().getSimpleName();
    protected static final String DEFAULT_LOTSIZE = "1000";
    protected static final long DELAY_REQUEST_COST_TIMMER = 300;   // timmer setting for request cost delay
    protected Context mContext;
    protected OrderSide mTabType;   // 買賣別
    protected OrderEntry mOrderObj;
    protected TradeOrderController2 mParentController;
    protected TradeAccount mActiveAccount;
    protected TradeAccount mCurrentAccount;   // 帳號
    protected UIConfig mUIConfig;
    protected List<TradeAccount> mAccountList;    // 帳號 List
    protected TradeOrder mTDate;
    /**
     * The outer key is a broker TSID and the inner map lists the fields to clear for each event
     * type. The constructor fills it from TradeDefaults, and getOrderActionClearMap reads it.
     */
    private Map<String, Map<EventType, List<TradeFieldId>>> mOrderActionClearFieldMap;
    protected QtyViewPresenter mQtyHandler;   // 股數欄位 handler
    protected PairLotSizeResult mTradeIDResult = null;
    protected QtyLimitManager mTradeQtyLimitEntry;
    protected PriceType mPriceType = null;    // 當前下單 priceType
    // for query TDate
    protected Object mQueryDateRefEntry = new Object();
    protected SymbolQuery mSymbolData = null;
    protected boolean mIsDisconnect = false;
    protected boolean mIsVisible = false;
    // 下單確認 UI
    public TradeOrderConfirmView mConfirmView;
    protected boolean mIsConfirmViewEnable = true;
    protected boolean mIsPriceUpdate = false;
    protected boolean mIsPriceSelectNeedUpdate = false;
    protected boolean mIsConfirmViewVisible = false;
    /**
     * Once updateOrderTradeID sets this flag, later calls leave the order's tradeID alone until
     * something sets the flag back to false.
     */
    protected boolean mIsTradeIDUpdate = false;   // 此旗標用來決定是否須更新下單物件的 tradeID
    /**
     * updateQtyHandlerWithTTAndSymbolInfo reads this flag to decide whether the odd-lot maximum is
     * derived from the lot size.
     */
    protected boolean mIsLotSizeUpdate = false;
    private boolean mIsUpdatePrice = true;
    /**
     * When this flag is true, a successful certificate flow does not trigger sendOrder, even if
     * auto-send is configured.
     */
    protected boolean mIsSendOrderNew = false;

    /**
     * The subclass init() runs inside this super constructor, so it runs before the subclass's own
     * field initializers and before mOrderActionClearFieldMap has been loaded. Code in init() must
     * not depend on either of them.
     */
    public AbsTradeOrderController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
        initOrderActionClearFieldMap();
    }

    public void setParent(TradeOrderController2 parent) {
        this.mParentController = parent;
    }

    /** 設定目前的 Account */
    public void setActiveAccount(TradeAccount account) {
        this.mActiveAccount = account;
    }

    /** 取得目前的 Account */
    public TradeAccount getActiveAccount() {
        return this.mActiveAccount;
    }

    public abstract void reset();

    public abstract AccountType getAccountType();

    public abstract boolean isOrderReady();

    public void setOrderType(int paramType){};

    public void applyTradeParams(TradeAccount account, TradeParams params) {}

    protected abstract void onVisibleChanged(boolean isVisible);

    public void onDataReady(Object data) {}

    /** 初始化 */
    protected abstract void init();

    /**
     * This replaces the whole map with the TradeDefaults result. Because it is public, the map can
     * be reloaded after construction.
     */
    public void initOrderActionClearFieldMap() {
        this.mOrderActionClearFieldMap = TradeDefaults.getClearFieldMap();
    }

    protected abstract void clearFields(List<TradeFieldId> fields);

    /**
     * This sends the button group, quantity, price and info fields through the subclass
     * clearFields in a single call.
     */
    protected void clearDefaultFields() {
        List<TradeFieldId> clearList = new ArrayList<>();
        clearList.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
        clearList.add(TradeFieldId.FIELD_ID_QTY);
        clearList.add(TradeFieldId.FIELD_ID_PRICE);
        clearList.add(TradeFieldId.FIELD_ID_INFO);

        clearFields(clearList);
    }

    /** 取得 actionClearFieldMap, 以目前帳號的 tsid 為主 */
    public Map<EventType, List<TradeFieldId>> getOrderActionClearMap() {
        // The TSID lookup starts from the default broker's TSID and switches to the current
        // account's TSID when an account is set. An invalid TSID becomes the INVALID_BROKER key.
        // With no default broker the result is an empty map. The get call can also return null
        // when the map has no entry for the TSID.
        BrokerList.Broker defaultBroker = TradeDefaults.getDefaultBroker();
        if (defaultBroker != null) {
            String tsid = defaultBroker.tsid;
            if (mCurrentAccount != null) {
                tsid = mCurrentAccount.getTSID();
            }
            if (!TradeDefaults.isBrokerValid(tsid)) {
                tsid = TradeDefaults.INVALID_BROKER;
            }
            return mOrderActionClearFieldMap.get(tsid);
        } else {
            return new HashMap<>();
        }
    }

    public boolean isControllerVisible() {
        return this.mIsVisible;
    }

    /**
     * 是否有 TradeID
     */
    public boolean hasTradeID(PairLotSizeResult pairLotSizeResultForSym1
                    , TradeSymbolInfo tradeSymbolInfoForSym1
                    , TradeSymbolInfo tradeSymbolInfoForSym2) {
        // The result is true if any of the three sources has a non-empty trade ID. The two symbol
        // records count only when isDefaultType holds, meaning their market type is 0.
        return
                (pairLotSizeResultForSym1 != null && !DjHelper.isNullOrEmpty(pairLotSizeResultForSym1.tradeID1))
                        || (isDefaultType(tradeSymbolInfoForSym1)
                        && !DjHelper.isNullOrEmpty(tradeSymbolInfoForSym1.getTradeID()))
                        || (isDefaultType(tradeSymbolInfoForSym2)
                        && !DjHelper.isNullOrEmpty(tradeSymbolInfoForSym2.getTradeID()));
    }

    public void setControllerVisible(boolean isVisible) {
        // onVisibleChanged fires only on a real change, so setting the same value again has no
        // effect.
        if (this.mIsVisible != isVisible) {
            this.mIsVisible = isVisible;
            onVisibleChanged(this.mIsVisible);
        }
    }

    protected boolean isEmpty(String str) {
        return (str == null || str.isEmpty());
    }

    /**
     * 設定目前的 OrderController 下單帳號
     */
    public void setTradeAccount(TradeAccount account) {
        this.mCurrentAccount = account;
    }

    /**
     * 取得目前的 OrderController 下單帳號
     */
    public TradeAccount getTradeAccount() {
        return this.mCurrentAccount;
    }

    public boolean shouldCheckTDate() {
        if (this.mParentController != null) {
            // Without a parent controller, the decision falls back to the AppConfig default.
            return mParentController.isNeedCheckTDate();
        } else {
            return AppConfig.DEFAULT_CHECK_TDATE;
        }
    }

    /**
     * 如果 force=true, 或 account 不同於 mCurrentAccount 時, 才會更新父 controller 的下單帳號
     */
    public void updateTradeAccount(TradeAccount account, boolean force) {
        // The account is compared by reference, so an equal but different TradeAccount object
        // still counts as a change.
        if (force || account != mCurrentAccount) {
            if (this.mParentController != null) {
                mParentController.setTradeOrderActiveAccount(account);
            }
        }
    }

    public void showMsnSymbolState(boolean isLock, String tsID, SettleState settleState
            , String msg, String appendMsg) {
        if (this.mParentController != null) {
            this.mParentController.showMsnSymbolState(isLock, tsID, settleState, msg, appendMsg);
        }
    }

    /**
     * 進入完整版下單
     */
    public void openFullOrder() {
        // When the TDate must be checked, this opens the full-screen host. Otherwise it opens the
        // parent's order page.
        if (shouldCheckTDate()) {
            openFullScreen();
        } else {
            openOrderPage();
        }
    }

    /**
     * 進入完整下單頁
     */
    private void openFullScreen() {
        // The host is looked up by event name and is used only when exactly one receiver is
        // registered. With zero receivers or several, nothing happens.
        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (list.size() == 1) {
            ((TradeScreenHost) list.get(0)).showScreen(2);
        }
    }

    public void openOrderPage() {
        // This dereferences mParentController without a check, so setParent must have been called
        // first.
        mParentController.openOrderPage();
    }

    public void setSymbolData(SymbolQuery symbolData) {
        this.mSymbolData = symbolData;
    }

    public void setConfirmViewEnable(boolean isEnable) {
        this.mIsConfirmViewEnable = isEnable;
    }

    public void setIsUpdatePrice(boolean isUpdatePrice) {
        this.mIsUpdatePrice = isUpdatePrice;
    }

    public boolean getIsUpdatePrice() {
        return this.mIsUpdatePrice;
    }

    protected void updateOrderTradeID(OrderEntry orderEntry, PairLotSizeResult pairLotSizeResult
            , TradeSymbolInfo tradeSymbolInfo) {
        // The first non-empty trade ID found is written to the order. Later calls do nothing while
        // mIsTradeIDUpdate stays true.
        if (!mIsTradeIDUpdate) {
            String tmpTradeID = getTradeID(pairLotSizeResult, tradeSymbolInfo);
            if (!DjHelper.isNullOrEmpty(tmpTradeID)) {
                orderEntry.tradeID = tmpTradeID;
                mIsTradeIDUpdate = true;
            }
        }
    }

    /**
     * 取得 tradeID
     * 1: pairLotSizeResult 的 tradeID1     // 最高優先權
     * 2: 商品主檔的 tradeID                // 其次優先權
     */
    public String getTradeID(PairLotSizeResult pairLotSizeResult, TradeSymbolInfo symbolInfo) {
        // The pair result's tradeID1 has the highest priority, and the symbol record is consulted
        // only when it is null or empty.
        if (pairLotSizeResult != null && !DjHelper.isNullOrEmpty(pairLotSizeResult.tradeID1)) {
            return pairLotSizeResult.tradeID1;
        }
        if (symbolInfo != null && !DjHelper.isNullOrEmpty(symbolInfo.getTradeID())) {
            return symbolInfo.getTradeID();
        }
        // When neither source has an ID, the method returns an empty string, not null.
        return "";
    }

    /**
     * 1: 使用商品主檔的lotSize             // 最高優先權
     * 2: 使用 pairLotSizeResult 的 lotSize1
     */
    public boolean updateLotSize(boolean isBatch, OrderQtyBase orderQtyBase
            , TradeSymbolInfo tradeSymbolInfo, PairLotSizeResult pairLotSizeResult) {
        // In batch mode or without a quantity view, nothing changes and the method returns false.
        if (!isBatch && orderQtyBase != null) {
            String lotSize = null;
            // A numeric lot size on the symbol record blocks the fallback to the pair result, even
            // when that value is not positive. For example, a symbol lot size of "1000" sets
            // "1000" and returns true, while "0" leaves lotSize null and returns false. When the
            // symbol is null or its value is non-numeric, a pair lotSize1 of 50 gives "50".
            if (tradeSymbolInfo != null
                    && TradeUtil.isNumeric(tradeSymbolInfo.getLotSize())) {
                if (TradeUtil.isPositive(Integer.valueOf(tradeSymbolInfo.getLotSize()))) {
                    lotSize = tradeSymbolInfo.getLotSize();
                }
            } else if (pairLotSizeResult != null
                    && TradeUtil.isPositive(pairLotSizeResult.lotSize1)) {
                lotSize = String.valueOf(pairLotSizeResult.lotSize1);
            }
            // lotSize 必須為數字才更新股數欄
            if (TradeUtil.isNumeric(lotSize)) {
                orderQtyBase.setLotSize(lotSize);
                orderQtyBase.setQtyEnabled(false);
                return true;
            }
        }
        return false;
    }

    protected boolean isTradeInfoReady(ProductType tmpProdType
            , com.garnebex.djcoretrade.data.order.ProductType orderProdType
            , PairLotSizeResult pairLotSizeResult, SymbolQuery symData) {
        // Odd-lot stock and EmgStock are not ready when the converter finds no stock-type pair and
        // the pair result is missing, has market type ST_NONE or has a lotSize1 that is not
        // positive. Oversea needs a trade ID. Every other type is ready.
        if ((tmpProdType == ProductType.Stock
                && orderProdType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
                || tmpProdType == ProductType.EmgStock) {
            // symData is dereferenced on this branch, so callers must pass a non-null value for
            // these product types.
            if (OrderDataConverter.toStockTypePair(pairLotSizeResult, symData.symbolBaseInfo) == null
                    && (pairLotSizeResult == null
                        || (pairLotSizeResult.st1 == MarketType.ST_NONE.getValue()
                        || !TradeUtil.isPositive(pairLotSizeResult.lotSize1)))) {
                return false;
            }
        } else if (tmpProdType == ProductType.Oversea) {
            // The Oversea check reads the field mSymbolData, not the symData argument.
            if (DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
                return false;
            }
        }
        return true;
    }

    protected void setIgnoreMatchCount(boolean isIgnoreMatch) {
        // The same single-receiver rule as openFullScreen applies: the flag reaches the host only
        // when exactly one receiver is registered.
        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (list.size() == 1) {
            ((TradeScreenHost) list.get(0)).setIgnoreMatchCount(isIgnoreMatch);
        }
    }

    public TradeAccount getAccountByType(AccountType type) {
        // Without a parent controller, the lookup returns null and checkAccountType returns false.
        return this.mParentController == null ? null : mParentController.findActiveAccount(type);
    }

    public boolean checkAccountType(AccountType type, TradeAccount account) {
        return this.mParentController == null ?
                false : this.mParentController.checkAccount(type, account);
    }

    public boolean hasPriceData(QuoteFields data) {
        // One non-blank value, either the previous close or the current price, is enough to count
        // as price data.
        return (data != null
                && (!QuoteFormatUtil.isBlankValue(data.mPreClose)
                || !QuoteFormatUtil.isBlankValue(data.mPriceValue)));
    }

    public boolean isFullSymbolInfo(SymbolQuery symData) {
        // The result is true only for a non-null symData whose base info is present and is not a
        // SimpleSymbolInfo.
        return symData != null && symData.symbolBaseInfo != null && (symData.symbolBaseInfo == null
                || !(symData.symbolBaseInfo instanceof SimpleSymbolInfo));
    }

    public boolean isDefaultType(SymbolInfo symbolInfo) {
        return (symbolInfo != null && symbolInfo.getMarketType() == 0);
    }

    public void clearFieldsByAction(EventType eventType) {
        // When the TSID has no map entry, clearFieldsByAction does not call clearFields. When the
        // map exists but lacks the event type, clearFields receives null.
        Map<EventType, List<TradeFieldId>> clearFieldMap = getOrderActionClearMap();
        if (clearFieldMap != null) {
            clearFields(clearFieldMap.get(eventType));
        }
    }

    /** 取得TS INFO 用 DataProvider */
    public TradeService getTSInfoSvc(String tsID) {
        // An empty TSID returns null without any lookup. A missing provider logs an error and also
        // returns null.
        if (!DjHelper.isNullOrEmpty(tsID)) {
            DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(tsID);
            if (dataProvider != null) {
                return (TradeService) dataProvider.getService(SubSvcType.InfoQuery);
            } else {
                logger.error("getTSInfoSvc, tradeSpotSvc is null");
            }
        }
        return null;
    }

    protected abstract void reloadXQ();

    /**
     * 更新 qty 的最小值及最大值
     */
    protected void updateQtyHandlerWithTTAndSymbolInfo(com.garnebex.djcoretrade.data.order.ProductType productType, String lotSize) {
        // set default min & max
        String min = "1";
        // The default maximum is "999" for odd-lot and "499" for every other type, with a minimum
        // of "1".
        String max = (productType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
                ? "999" : "499";
        logger.debug("updateQtyHandlerWithTTAndSymbolInfo, 1, tt={}, min={}, max={}", productType, min, max);
        // 若 tt 是零股, 則最大股數上限改為 lotSize-1
        if (productType != com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
            // For non-odd-lot types, a QtyItem from the limit manager replaces both defaults.
            // Without a manager or an item, the defaults stay.
            if (mTradeQtyLimitEntry != null) {
                QtyItem qtyItem = mTradeQtyLimitEntry.getQtyLimit(productType);
                if (qtyItem != null) {
                    min = String.valueOf(qtyItem.min);
                    max = String.valueOf(qtyItem.max);
                    logger.debug("updateQtyHandlerWithTTAndSymbolInfo, 3, tt={}, min={}, max={}", productType, min, max);
                } else {
                    logger.debug("updateQtyHandlerWithTTAndSymbolInfo, 4, tt={}, min={}, max={}", productType, min, max);
                }
            }
        } else if (mIsLotSizeUpdate) {
            // The odd-lot maximum becomes the lot size minus one only when mIsLotSizeUpdate is set
            // and the lot size is a positive number. For example, "1000" gives a maximum of "999",
            // and "abc" keeps the default.
            if (TradeUtil.isNumeric(lotSize)
                    && TradeUtil.isPositive(Integer.valueOf(lotSize))) {
                max = String.valueOf((Integer.parseInt(lotSize) - 1));
            }
            logger.debug("updateQtyHandlerWithTTAndSymbolInfo, 2, tt={}, min={}, max={}"
                    , productType, min, max);
        }

        // mQtyHandler is not null-checked here, so subclasses must create it before calling this
        // method.
        mQtyHandler.setDownlimitQty(min);
        mQtyHandler.setUplimitQty(max);
    }

    public void setConfirmViewVisible(boolean isConfirmViewVisible) {
        this.mIsConfirmViewVisible = isConfirmViewVisible;
    }

    /**
     * 取得 TDate; 啟用 TDateRef 時改為非同步查詢, 結果由 onQueryResult 處理
     */
    public TradeOrder updateTDate(TradeAccount account, String tsID
            , ProductType prodType, com.garnebex.djcoretrade.data.order.ProductType orderProdType
            , String dateRefQueryID) {

        logger.debug("TRACE_TDATE_REF, updateTDate, tsID={}, viewTT={}, id={}"
                , tsID, orderProdType, dateRefQueryID);

        // A null order product type or an unknown TSID returns null before either TDate mode is
        // tried.
        DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(tsID);
        if (orderProdType == null
                || dataProvider == null) {
            return null;
        }
        if (prodType != null
                && prodType == ProductType.EmgStock) {
            // Only EmgStock has its order type remapped through TradeUtil, based on the account.
            orderProdType = TradeUtil.getEffectiveType(account, prodType, orderProdType);
        }
        if (!AppConfig.mEnableTDateRef) {
            // In factory mode the created TradeOrder is returned directly, and it can be null.
            // When the factory itself is missing, the method falls through and returns null.
            TradeOrderFactory orderFactory = (TradeOrderFactory) dataProvider.getService(SubSvcType.TDate);
            if (orderFactory != null) {
                TradeOrder tradeOrder = orderFactory.createOrder(orderProdType, dateRefQueryID);
                logger.debug("updateTDate, tDate={}", tradeOrder);
                if (tradeOrder != null) {
                    logger.debug("updateTDate, tDate.date={}", tradeOrder.getOrderDate());
                }
                return tradeOrder;
            }
        } else if (!DjHelper.isNullOrEmpty(dateRefQueryID)) {
            // In TDateRef mode the method returns null at once. The TDate arrives later, when
            // onQueryResult leads to notifyTDateRefDataReady setting mTDate.
            TradeQuery tdateRefAgent = (TradeQuery) DataAgentFactory.getTradeManager(null)
                    .getTradeSvc(tsID).getService(SubSvcType.TDateRef);
            // The query takes parallel arrays, so each one carries a single entry here.
            com.garnebex.djcoretrade.data.order.ProductType[] orderProdTypes = {orderProdType};
            String[] dateRefQueryIDs = {dateRefQueryID};
            // Removing this controller before registering it again keeps repeated calls from
            // registering it more than once with the same TDateRef agent. The records arrive
            // later through onQueryResult; unregisterTDateRef removes it.
            tdateRefAgent.unregisterCallback(this);
            tdateRefAgent.registerCallback(this);
            // This per-query callback only logs errors for matching keys. The records themselves
            // reach the controller through the registered listener.
            tdateRefAgent.query(orderProdTypes, dateRefQueryIDs
                    , new TradeQuery.QueryCallback() {
                        @Override
                        public void onQueryComplete(TradeQuery tradeQuery, QueryResult queryResult, Object keyEntry) {
                            if (keyEntry == mQueryDateRefEntry) {
                                if (queryResult.error != null) {
                                    logger.error("handleTDateRefResult, result.errCode={}"
                                                    + ", result.errMsg={}, result.bValid={}, result.mTDateRefResult.size()={}"
                                            , queryResult.error.getCode()
                                            , queryResult.error.getName()
                                            , queryResult.bValid, queryResult.mTDateRefResult.size());
                                }
                            }
                        }
                    }, mQueryDateRefEntry);
        }
        // Null is also returned in TDateRef mode when dateRefQueryID is empty, and in that case no
        // query is sent.
        return null;
    }

    /**
     * DateRef Query Result
     */
    @Override
    public void onQueryResult(Object sender, Object queryResult) {
        // Without the current symbol, records cannot be matched, so they are dropped.
        if (mSymbolData == null || mSymbolData.symbolBaseInfo == null) {
            return;
        }
        QueryResult result = (QueryResult) queryResult;
        // Results whose cookie is not this controller's token are ignored, even when they come
        // from the same agent.
        if (result.cookie == mQueryDateRefEntry) {
            handleTDateRefResult(result, mSymbolData.symbolBaseInfo.getSymbolID());
        }
    }

    /**
     * QueryResultListener
     */
    @Override
    public void onQueryError(Object source, NamedItem error) {
        logger.error("onTDateRefDataError, error.errCode={}, error.errMsg={}"
                , error.getCode(), error.getName());
    }

    public void unregisterTDateRef(TradeAccount account) {
        if (account == null
                || DjHelper.isNullOrEmpty(account.getTSID())) {
            return;
        }
        DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(account.getTSID());
        if (dataProvider != null) {
            // Only the agent for this account's TSID drops the listener. Agents registered under
            // other TSIDs keep it.
            TradeQuery tdateRefAgent = (TradeQuery) dataProvider.getService(SubSvcType.TDateRef);
            tdateRefAgent.unregisterCallback(this);
        }
    }

    /**
     * 檢查取得TDATE
     * 1. Tdate
     * 2. 轉換成 mTDate
     */
    public void handleTDateRefResult(QueryResult queryResult, String symbolID) {
        if (queryResult == null
                || DjHelper.isNullOrEmpty(symbolID)) {
            return;
        }
        if (queryResult.error == null) {
            logger.debug("handleTDateRefResult, symbolID={}, result.bValid={}"
                            + ", result.mTDateRefResult.size()={}", symbolID
                    , queryResult.bValid, queryResult.mTDateRefResult.size());
            // Records are read only when the result is valid and not empty.
            if (queryResult.bValid
                    && queryResult.mTDateRefResult.size() > 0) {
                for (TDateRefRecord tDateRefRecord : queryResult.mTDateRefResult) {
                    logger.debug("handleTDateRefResult, symbolID={}, tDateRefRecord={}"
                            , symbolID, tDateRefRecord.toString());
                    // Matching ignores case and accepts either the XQ ID or the trade ID. For
                    // example, symbol "abc" matches a record whose XQ ID is "ABC". The first match
                    // wins and the remaining records are skipped.
                    if (symbolID.compareToIgnoreCase(tDateRefRecord.getXqId()) == 0
                            || symbolID.compareToIgnoreCase(tDateRefRecord.getTradeId()) == 0) {
                        TradeOrder tDate = OrderDataConverter.toOrderRequest(tDateRefRecord);
                        // The XQ ID is passed as the spot symbol, so a record matched only by
                        // trade ID still sets mTDate only if its XQ ID equals the current symbol
                        // ID.
                        notifyTDateRefDataReady(tDateRefRecord.getXqId(), tDateRefRecord.getTradeId(), tDate);
                        return;
                    }
                }
            }
        } else {
            logger.error("handleTDateRefResult, result.errCode={}, result.errMsg={}"
                            + ", result.bValid={}, result.mTDateRefResult.size()={}"
                    , queryResult.error.getCode(), queryResult.error.getName()
                    , queryResult.bValid, queryResult.mTDateRefResult.size());
        }
    }

    protected void notifyTDateRefDataReady(String pairSymIDOfSpot, String id, TradeOrder tDateRecord) {
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null
                && mSymbolData.symbolBaseInfo.getSymbolID()
                .compareToIgnoreCase(pairSymIDOfSpot) == 0) {
            logger.debug("notifyTDateRefDataReady, symbolID={}, tDateRecord={}",
                    pairSymIDOfSpot, tDateRecord);
            // This replaces mTDate without notifying anyone, so subclasses read the field when
            // they need the date.
            mTDate = tDateRecord;
        }
    }

    /**
     * SpotConnectionManager.StatusChangeListener
     */
    @Override
    public void onStatusChange(Object sender, String id
            , SpotConnectionManager.SpotStatus status, ConnectionInfo connInfo) {
        logger.debug("{}, onStatusChange, connStatus={}", TAG, status);
        // Continued FAIL triggers a reload and clears the disconnect flag: the XQ trade system
        // uses reloadXQ and any other ID uses reload(id). Continued OK only clears the flag, and
        // every other status marks the controller as disconnected.
        if (status == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            mIsDisconnect = false;
            if (id.equals(TradeSystem.XQ)) {
                reloadXQ();
            } else {
                reload(id);
            }
        } else if (status == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
            mIsDisconnect = false;
        } else {
            mIsDisconnect = true;
        }
        // The confirm view mirrors the flag only when the view exists, and otherwise the flag
        // stays local.
        if (mConfirmView != null) {
            mConfirmView.setIsDisconnect(mIsDisconnect);
        }
    }

    protected abstract void reload(String tsID);

    /**
     * 憑證流程成功且設定為自動送單時呼叫
     */
    protected abstract void sendOrder();

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult iCertOperationResult) {
    }

    @Override
    public void onCertFlowNotify(ICertProvider iCertProvider, CertFlowContext cert) {
        if (cert.status == CertFlowContext.FlowStatus.SUCCESS) {
            AppContextHolder.getAppBuildInfo();
            // Auto-send happens only on SUCCESS, with the AppConfig switch on and mIsSendOrderNew
            // false. Any other status is ignored.
            if (AppConfig.mIsAutoSendOrderForCAReady
                    && !mIsSendOrderNew) {
                sendOrder();
            }
        }
    }

    @Override
    public void onCertFlowCancel() {
    }

    @Override
    public void onCertFlowError(CertFlowContext cert, ICertOperationResult result) {
    }


}
