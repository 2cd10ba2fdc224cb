/*
 * Base presenter for one sub-order panel in a multi-order trade screen. It holds the panel's view,
 * the parent view and an AbsTradeOrderController2, and passes nearly every check, trade-id lookup,
 * field clear and account change on to that controller. Construction runs refresh3, which fills
 * the shared handles, calls the subclass hook onInit, clears the controller's field map and
 * registers this object for trade-service status callbacks, so unregister must be called to drop
 * that registration. Connection status, cert-flow success and query results arrive through the
 * implemented listener interfaces and go either to abstract hooks or to the controller. Subclasses
 * supply the hooks for visibility, cost requests, account state, reconnect and the field lists.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradequery.QueryResultListener;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderRuleBase;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTradeOrderSubPresenter implements ICertFlowCallback, QueryResultListener, SpotConnectionManager.StatusChangeListener, AbsTradeOrderView2.TabTypeChangeListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private String TAG = getClass().getSimpleName();

    protected Context mContext;

    /**
     * Runs from the constructor after mParentController is set, which onDismiss needs. mHandler
     * and mTradeQtyLimitEntry are filled before onInit so the subclass hook can use them. Because
     * onInit runs inside this constructor, a subclass's own field initializers and constructor
     * body have not run yet when it executes.
     */
    private void refresh3() {
        mUiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

        // Bound to the main looper, so runnables posted through mHandler run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());

        mTradeQtyLimitEntry = QtyLimitManager.getInstance();

        onInit();

        onDismiss();

        TradeServiceHost.addStatusCallback(this);
    }

    protected AbsTradeOrderMultiView2 mParentView;

    protected AbsTradeOrderMultiSubView2 mView;

    protected SymbolQuery mSymbolData;

    protected Handler mHandler;

    protected CostTask mCostTsk;

    protected TradeInfoController2 mInfoHandler;

    protected AbsTradeOrderMultiPriceHelper2 mPriceHandler;

    protected ViewQtyHandler mQtyHandler;

    protected boolean mIsDisconnect = false;

    protected boolean mIsVisible = false;

    protected TradeService mCurrentTsInfoSvc;

    protected PriceType mPriceType = null;
    protected AccountType mOrderType = AccountType.F_AUTO;
    protected TimeInForce mCondType;
    protected boolean mIsConfirmViewEnable = true;

    protected boolean mIsPriceUpdate = false;

    protected boolean mIsPriceSelectNeedUpdate = false;

    protected QtyLimitManager mTradeQtyLimitEntry;

    private boolean mIsConfirmViewVisible = false;

    protected boolean mIsLotSizeUpdate = false;

    private boolean mIsUpdatePrice = true;

    protected boolean isTSInfoDirty = true;

    protected PairLotSizeResult mTradeIDResult = null;

    protected boolean mIsTradeIDUpdate = false;

    protected boolean isTradePriceUpdateWithSetting = true;

    protected TradePriceQuery mTradePriceEntry;
    protected QuoteFields mTradePriceItem;
    protected boolean isTradePriceDataDirty = true;

    protected boolean isCostDirty = true;

    protected boolean mIsSendOrderNew = false;

    protected String mPreQty = "";
    protected String mPrePrice = "";

    protected TradeAccount mCurrentAccount;
    protected OrderEntry mOrderObj;
    protected UIConfig mUiConfig;
    protected SymbolInfoWrapper mSymbolInfoWrapper;
    protected TradeOrder mTDate;

    protected Object mQueryCostEntry;
    protected static final long DELAY_REQUEST_COST_TIMMER = 300;

    protected AbsTradeOrderController2 mParentController;

    public AbsTradeOrderSubPresenter(Context context, AbsTradeOrderMultiView2 parentView, AbsTradeOrderMultiSubView2 view, AbsTradeOrderController2 controller) {
        mContext = context;
        mParentView = parentView;
        mView = view;
        mParentController = controller;

        refresh3();
    }

    private void onDismiss() {
        mParentController.initClearFieldMap();
    }

    /**
     * Must be called when the panel is torn down, since the constructor registers this object with
     * TradeServiceHost and nothing else in this class removes it.
     */
    public void unregister() {
        TradeServiceHost.removeStatusCallback(this);
    }

    public void notifyAccountChanged(TradeAccount account, boolean isOrderEnabled) {
        // Tolerates a null controller, unlike most other delegating methods here, which
        // dereference mParentController directly.
        if (mParentController != null)
            mParentController.notifyActiveAccount(account, isOrderEnabled);
    }

    public void forwardStatusUpdate(boolean success, String id, SettleState record1, String ref, String ts) {
        if (mParentController != null)
            mParentController.forwardOrderAction(success, id, record1, ref, ts);
    }

    public void resetOrderState() {
        mParentController.openTradeOrder();
    }

    protected void setSymbolData(SymbolQuery data) {
        mSymbolData = data;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Fires onVisibilityChanged only on a real change: calling setVisible(true) twice calls the
     * hook once.
     */
    public void setVisible(boolean visible) {
        if (mIsVisible != visible) {
            mIsVisible = visible;
            onVisibilityChanged(mIsVisible);
        }
    }

    protected abstract void onVisibilityChanged(boolean visible);

    public void setConfirmViewEnable(boolean enable) {
        mIsConfirmViewEnable = enable;
    }

    /**
     * Run by CostTask; only while the panel is visible, it requests the cost and shows the info
     * progress if a query went out.
     */
    private void updateCostProgress() {
        if (isVisible()) {
            if (requestCost()) {
                mView.setInfoProgressVisible(true);
            } else {
                mView.setInfoProgressVisible(false);
            }
        }
    }

    protected abstract boolean requestCost();

    /**
     * Cancellation is one-way and is checked only when run starts. Once cancel is called, every
     * later run does nothing, so a new CostTask is needed to resume cost updates, and a run
     * already in progress is not stopped.
     */
    public class CostTask implements Runnable {
        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            if (!isCancel) {
                updateCostProgress();
            }
        }
    }

    /**
     * Walks every trade-service ID from the trade manager and returns true at the first provider
     * whose account groups of the given type contain the account. Null providers are skipped, and
     * an empty ID list or no match gives false. The type parameter is the djcore AccountType, not
     * the imported order AccountType used for mOrderType.
     */
    public boolean containsAccountSymbol(com.garnebex.djcore.data.account.AccountType type, TradeAccount account) {
        TradeManagerService tradeService = DataAgentFactory.getTradeManager(null);
        for (String svcID : tradeService.getTSIDList()) {
            DataProvider provider = tradeService.getTradeSvc(svcID);
            if (provider != null) {
                if (provider.getAccountQuery().getGroupsByType(type).contains(account)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * onResult5 and the check methods below it hold no logic of their own; each result comes
     * straight from mParentController.
     */
    public boolean onResult5(QuoteFields data) {
        return mParentController.hasQuotePrice(data);
    }

    protected boolean checkSymbolRule(SymbolQuery data) {
        return mParentController.isSymbolInfoReady(data);
    }

    protected boolean checkPriceLimit(SymbolInfo info) {
        return mParentController.isResultOk(info);
    }

    protected boolean checkTradeId(PairLotSizeResult tradeIDResult, TradeSymbolInfo tradeSymbolInfo, TradeSymbolInfo tradeSymbolInfo2) {
        return mParentController.hasTradeId(tradeIDResult, tradeSymbolInfo, tradeSymbolInfo2);
    }

    protected boolean isControllerReady() {
        return mParentController.isCheckTDate();
    }

    protected boolean checkCondition(SymbolInfo info) {
        return mParentController.isResultValueTrue(info);
    }

    protected abstract void onReconnect();

    public boolean isOrderEnabled() {

        return mParentController.isTradeEnabled();
    }

    /**
     * Does nothing while ordering is disabled. It branches on the local mCurrentAccount field, not
     * on getCurrentAccount, which asks the controller, and setCurrentAccount does not write that
     * field.
     */
    public void refreshAccountState() {
        if (isOrderEnabled()) {
            if (mCurrentAccount == null) {
                onAccountEmpty();
            } else {
                onAccountSelected();
            }
        }
    }

    protected abstract void onAccountEmpty();

    protected abstract void onAccountSelected();

    public TradeAccount getCurrentAccount() {
        return mParentController.getActiveAccount();
    }

    /**
     * Pushes the account to the controller as both its active and its trade account;
     * mCurrentAccount here is left as it was.
     */
    public void setCurrentAccount(TradeAccount account) {
        mParentController.setActiveAccount(account);
        mParentController.setTradeAccount(account);
    }

    protected abstract void onInit();

    protected abstract void onReset();

    protected abstract void onRefresh();

    /**
     * mQtyHandler is not assigned in this class, so a subclass must set it before formatQty or
     * updateQtyHandler use it.
     */
    public String formatQty(String quantity) {
        return mQtyHandler.formatQty(quantity);
    }

    public void setUpdatePrice(boolean updatePrice) {
        mIsUpdatePrice = updatePrice;
    }

    public boolean isUpdatePrice() {
        return mIsUpdatePrice;
    }

    /**
     * Acts as a one-shot latch: once either trade id comes out non-empty, mIsTradeIDUpdate is set
     * and later calls change nothing, and nothing in this class clears the flag. If both come out
     * empty, for example tradeID resolves to "" and symbol2 is null, the flag stays false and the
     * next call tries again. tradeID2 is filled only when the order has a non-empty second symbol.
     */
    protected void updateTradeId(OrderEntry orderEntry, PairLotSizeResult tradeIDResult, TradeSymbolInfo currentTsAccountTradeSymbolInfo,
                                 TradeSymbolInfo currentTsAccountTradeSymbol2Info) {
        if (!mIsTradeIDUpdate) {
            orderEntry.tradeID = mParentController.resolveTradeId(tradeIDResult, currentTsAccountTradeSymbolInfo);
            if (orderEntry.symbol2 != null && !orderEntry.symbol2.isEmpty()) {
                orderEntry.tradeID2 = getTradeId2(tradeIDResult, currentTsAccountTradeSymbol2Info);
            }
            if (!DjHelper.isNullOrEmpty(orderEntry.tradeID) || !DjHelper.isNullOrEmpty(orderEntry.tradeID2)) {
                mIsTradeIDUpdate = true;
            }
        }
    }

    protected String getTradeId(PairLotSizeResult tradeIDResult, TradeSymbolInfo currentTsAccountTradeSymbolInfo) {
        return mParentController.resolveTradeId(tradeIDResult, currentTsAccountTradeSymbolInfo);
    }

    protected String getTradeId2(PairLotSizeResult tradeIDResult, TradeSymbolInfo currentTsAccountTradeSymbol2Info) {
        //get from lot size first.
        if (tradeIDResult != null && !DjHelper.isNullOrEmpty(tradeIDResult.tradeID2)) {
            return tradeIDResult.tradeID2;
        }
        //get from symbol trade info second.
        if (currentTsAccountTradeSymbol2Info != null && !DjHelper.isNullOrEmpty(currentTsAccountTradeSymbol2Info.getTradeID())) {
            return currentTsAccountTradeSymbol2Info.getTradeID();
        }

        // Neither source had a value; callers get an empty string rather than null.
        return "";
    }

    protected TradeService getTsInfoService(String tsID) {
        return mParentController.getTradeInfoService(tsID);
    }

    protected String formatPrice(OrderSide type, QuoteFields data, boolean isMarketPrice) {
        return mParentController.getTradePriceString(type, data, isMarketPrice);
    }

    /**
     * mTDate keeps its previous value when the controller's getTDate returns null after
     * updateTDate.
     */
    protected void prepareOrder(TradeAccount account, String psID, ProductType type, com.garnebex.djcoretrade.data.order.ProductType tradeType, String symbol) {
        mParentController.updateTDate(account, psID, type, tradeType, symbol);
        if (mParentController.getTDate() != null) {
            mTDate = mParentController.getTDate();
        }
    }

    protected void handleEvent(QueryResult result, String symbol) {
        mParentController.handleTDateRefResult(result, symbol);
    }

    protected void onAccountLoaded(TradeAccount account) {
        mParentController.unregisterTDateRef(account);
    }

    /**
     * Each of these three methods clears a field through the controller: resetInput clears the
     * info field, refreshPrice the quantity field and refreshLotSize the price field.
     */
    protected void resetInput() {
        mParentController.clearInfoField();
    }

    protected void refreshPrice() {
        mParentController.clearQtyField();
    }

    public abstract boolean isOrderAllowed();

    protected void refreshLotSize() {
        mParentController.clearPriceField();
    }

    /**
     * Keeps a local copy of the flag so isConfirmViewVisible can answer without asking the
     * controller.
     */
    protected void setConfirmViewVisible(boolean show) {
        mIsConfirmViewVisible = show;
        mParentController.setConfirmViewVisible(show);
    }

    /**
     * Leaves the current limit on mQtyHandler in place when there is no limit manager or the
     * manager returns no item for this product type and symbol.
     */
    protected void updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType tt, StockDetail symbolCode) {
        if (mTradeQtyLimitEntry != null) {
            QtyItem item = mTradeQtyLimitEntry.getQtyLimit(tt, symbolCode);
            if (item != null) {
                logger.debug("TRACE_TT_ODD, updateQtyHandlerWithTTAndLotSize, tt={}, qtyItem={}", tt, item.toString());
                mQtyHandler.setQtyLimitItem(item);
            }
        }
    }

    public boolean checkOrderCondition(boolean checkQty, OrderRuleBase order, TradeSymbolInfo tradeSymbolInfo, PairLotSizeResult lotSizeResult) {
        return mParentController.applyLotSize(checkQty, order, tradeSymbolInfo, lotSizeResult);
    }

    protected boolean isConfirmViewVisible() {
        return mIsConfirmViewVisible;
    }

    /**
     * Only the two Connected_Continued statuses clear mIsDisconnect; every other status sets it.
     * On Connected_Continued_FAIL, the XQ trade system goes to onReconnect and any other tsID to
     * onConnectionStatus, so tsID must be non-null there. The resulting flag is copied to
     * mConfirmView when one is attached.
     */
    @Override
    public void onStatusChange(Object s, String tsID, SpotConnectionManager.SpotStatus connStatus, ConnectionInfo info) {
        logger.debug("{}, onStatusChange, connStatus={}, tsID={}", TAG, connStatus, tsID);
        if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            mIsDisconnect = false;
            if (tsID.equals(TradeSystem.XQ)) {
                onReconnect();
            } else {
                onConnectionStatus(tsID);
            }
        } else if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
            mIsDisconnect = false;
        } else {
            mIsDisconnect = true;
        }
        if (mConfirmView != null) {
            mConfirmView.setIsDisconnect(mIsDisconnect);
        }
    }

    protected abstract void onConnectionStatus(String tsID);

    /**
     * Only a SUCCESS status can trigger onCertReady, and only when
     * AppConfig.mIsAutoSendOrderForCAReady is on and mIsSendOrderNew is false. The error, cancel
     * and automation callbacks below do nothing.
     */
    @Override
    public void onCertFlowNotify(ICertProvider certProvider, CertFlowContext certContext) {
        if (certContext.status == CertFlowContext.FlowStatus.SUCCESS) {
            AppContextHolder.getAppBuildInfo();
            if (AppConfig.mIsAutoSendOrderForCAReady && !mIsSendOrderNew) {
                onCertReady();
            }
        }
    }

    protected abstract void onCertReady();

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult result) {
    }

    @Override
    public void onCertFlowError(CertFlowContext originContext, ICertOperationResult errorReason) {
    }

    @Override
    public void onCertFlowCancel() {
    }

    /**
     * Ignored until symbol data with base info is set. The data is cast to QueryResult, so any
     * other type throws ClassCastException, and the result goes to the controller with the current
     * symbol's id.
     */
    @Override
    public void onQueryResult(Object s, Object data) {
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            QueryResult result = (QueryResult) data;
            handleEvent(result, mSymbolData.symbolBaseInfo.getSymbolId());
        }
    }

    @Override
    public void onQueryError(Object s, NamedItem item) {

    }

    /**
     * Accepts the order only for the current symbol, compared ignoring case, so "abc" matches
     * "ABC". With no symbol set the order is dropped, and a null symbol throws
     * NullPointerException once symbol data is present.
     */
    public void updateTDate(String symbol, TradeOrder date) {
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            if (mSymbolData.symbolBaseInfo.getSymbolId().compareToIgnoreCase(symbol) == 0) {
                mTDate = date;
            }
        }
    }

    protected TradeOrderConfirmView mConfirmView;

    protected abstract void onBuyList(List<TradeFieldId> data);

    protected abstract void onTradeInfoList(List<TradeFieldId> data);

    protected abstract void onPositionList(List<TradeFieldId> data);
}
