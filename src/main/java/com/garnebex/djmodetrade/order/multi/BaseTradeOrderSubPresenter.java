/*
 * Base presenter for one market's order sub view. It holds shared order state flags, the quantity,
 * price and info helpers, and the current symbol and account, and it passes most checks and
 * lookups to the parent AbsTradeOrderController. The constructor stores its collaborators and then
 * calls init. init loads the UI config and creates a main-thread Handler, calls the subclass hook
 * onSymbolReady, clears the parent's field map and registers for connection status callbacks;
 * unregisterListener removes that registration. Connection changes drive the reconnect hooks and
 * the confirm view's disconnect flag. A CostTask runs updateCostProgress, which calls the
 * subclass's requestCost only while the presenter is visible.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.OptionKey;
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
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradequery.QueryResultListener;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderQtyBase;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 對應各市場個自的 Presenter
 */
public abstract class BaseTradeOrderSubPresenter implements ICertFlowCallback, QueryResultListener,
        SpotConnectionManager.StatusChangeListener, AbsTradeOrderView.TabTypeChangeListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    /**
     * 試算請求的延遲時間
     */
    protected final static long DELAY_REQUEST_COST_TIMMER = 300;

    /**
     * 目前斷線狀態，預設為非斷線
     */
    protected boolean mIsDisconnect = false;
    /**
     * Presenter 目前是否可視
     */
    protected boolean mIsVisible = false;

    /**
     * 價格類別
     */
    protected PriceType mPriceType = null;
    /**
     * 委託類別
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType = com.garnebex.djcoretrade.data.order.AccountType.F_AUTO;
    /**
     * 委託條件
     */
    protected TimeInForce mCondType;
    /**
     * 價格上下限是否更新了
     */
    protected boolean mIsPriceUpdate = false;
    /*
     * 價格按鈕需刷新
     */
    protected boolean mIsPriceSelectNeedUpdate = false;
    /**
     * 確認畫面是否顯示
     */
    private boolean mIsConfirmViewVisible = false;

    /**
     * 股数讓位是否已更新
     */
    protected boolean mIsLotSizeUpdate = false;

    /**
     * Parent 是否在Price update中
     */
    private boolean mIsUpdatePrice = true;

    protected boolean isTSInfoDirty = true;

    /**
     * TradeID 查詢結果
     */
    protected PairLotSizeResult mTradeIDResult = null;

    /**
     * 是否已設定好TradeID
     */
    protected boolean mIsTradeIDUpdate = false;

    /**
     * 由Parent專屬來的View
     */
    protected AbsTradeOrderMultiSubView mView;

    /**
     * 是否啟用確認畫面
     */
    protected boolean mIsConfirmViewEnable = true;

    /**
     * 確認畫面
     */
    protected TradeOrderConfirmView mConfirmView;

    /**
     * 下單資料
     */
    protected OrderEntry mOrderObj;


    /**
     * 報價資料是否需重新取得
     */
    protected boolean isTradePriceDataDirty = true;

    /**
     * 試算資料是否需重新查詢
     */
    protected boolean isCostDirty = true;

    /**
     * When true, a successful certificate flow does not send the order automatically.
     */
    protected boolean mIsSendOrderNew = false;

    /**
     * 數量的Handler
     */
    protected BaseQtyHandler mQtyHandler;

    /**
     * 資訊的Handler
     */
    protected TradeInfoController mInfoHandler;

    /**
     * 價格的Handler
     */
    protected AbsTradeOrderMultiPriceHelper mPriceHandler;


    /**
     * 商品Handler
     */
    protected SymbolInfoWrapper mSymbolInfoWrapper;

    /**
     * Replaced through setTDate, and only when the given symbol matches the current one.
     */
    protected TradeOrder mTDate;

    /**
     * 目前商品
     */
    protected SymbolQuery mSymbolData;

    /**
     * 目前帳號
     */
    protected TradeAccount mCurrentAccount;

    /**
     * Parent來的Controller
     */
    protected AbsTradeOrderController mParentController;

    /**
     * 從Parent專屬來的Context
     */
    protected Context mContext;

    /**
     * 從Parent來的View
     */
    protected AbsTradeOrderMultiView mParentView;

    /**
     * 目前交易系統的 Service
     */
    protected TradeService mCurrentTsInfoSvc;

    /**
     * 報價/試算
     */
    protected QuoteFields mTradePriceItem;

    protected Object mQueryCostEntry;

    /**
     * 報價試算電文
     */
    protected TradePriceQuery mTradePriceEntry;

    /**
     * 數量上下限查詢
     */
    protected QtyLimitManager mTradeQtyLimitEntry;

    /**
     * UIConfig
     */
    protected UIConfig mUiConfig;

    /**
     * 主執行緒的Handler
     */
    protected Handler mHandler;

    /** 延遲更新送出按鈕狀態的工作 */
    protected CostTask mCostTsk;

    /**
     * Class constructor
     *
     * @param activityContext 從上層來的Context
     * @param parentView      從上層來的View
     * @param subView         各市場個別的View
     * @param orderController 從上層來的Controller
     */
    public BaseTradeOrderSubPresenter(Context activityContext, AbsTradeOrderMultiView parentView,
                                      AbsTradeOrderMultiSubView subView,
                                      AbsTradeOrderController orderController) {
        // These fields must be assigned before init(), because init calls onDismiss, which uses
        // mParentController.
        mContext = activityContext;
        mParentView = parentView;
        mView = subView;
        mParentController = orderController;

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Reads the shared UI configuration from AppObjectStore and casts it to UIConfig.
        mUiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

        // 類似 runOnUiThread()
        mHandler = new Handler(Looper.getMainLooper());

        // The shared quantity-limit source that updateQtyLimit reads.
        mTradeQtyLimitEntry = QtyLimitManager.getInstance();

        // onSymbolReady is abstract and runs inside this base constructor, so a subclass's own
        // field initializers and constructor body have not run yet when it is called.
        onSymbolReady();
        // Clears the parent controller's order-action field map.
        onDismiss();

        // 註冊連線狀態的 event
        TradeServiceHost.addStatusCallback(this);
    }

    private void onDismiss() {
        mParentController.initOrderActionClearFieldMap();
    }

    @Override
    public void onStatusChange(Object sender, String tsId,
                               SpotConnectionManager.SpotStatus connStatus, ConnectionInfo connInfo) {
        logger.debug("{}, onStatusChange, connStatus={}, tsID={}", TAG, connStatus, tsId);
        // Only Connected_Continued_FAIL calls the reconnect or trade-system hooks. The XQ trade
        // system gets onReconnected and any other tsId gets onTsIdChanged, so tsId must be
        // non-null for this status.
        if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            mIsDisconnect = false;
            if (tsId.equals(TradeSystem.XQ)) {
                onReconnected();
            } else {
                onTsIdChanged(tsId);
            }
        } else if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
            // Connected_Continued_OK only clears the flag. Every other status marks the presenter
            // as disconnected.
            mIsDisconnect = false;
        } else {
            mIsDisconnect = true;
        }

        // Passes the connection state to an open confirm view.
        if (mConfirmView != null) {
            mConfirmView.setIsDisconnect(mIsDisconnect);
        }
    }

    protected abstract void onTsIdChanged(String tsId);

    protected abstract void onReconnected();

    /**
     * 是否已備妥下單資料
     */
    public abstract boolean isOrderReady();


    /**
     * 委託用
     */
    public TimeInForce getCondType2() {
        return mCondType;
    }


    /**
     * 取消事件註冊
     */
    public void unregisterListener() {
        // Removes the status callback that init registered.
        TradeServiceHost.removeStatusCallback(this);
    }

    /**
     * 通知帳號是否變更
     *
     * @param account       帳號
     * @param hasAccountSet 是否存在
     */
    public void notifyAccountChanged(TradeAccount account, boolean hasAccountSet) {
        // Null-guarded; with no parent controller the notification is dropped. notifyTradeResult
        // below follows the same rule.
        if (mParentController != null) {
            mParentController.updateTradeAccount(account, hasAccountSet);
        }
    }

    /**
     * 通知交易是否成功
     *
     * @param orderResult   交易結果
     * @param message       信息
     * @param messageType   訊息型態
     * @param confirmButton 要顯示的按鈕名稱
     */
    public void notifyTradeResult(boolean orderResult, String message,
                                  SettleState messageType, String logMessage, String confirmButton) {
        if (mParentController != null) {
            mParentController.showMsnSymbolState(orderResult, message, messageType, logMessage, confirmButton);
        }
    }


    /**
     * 回復至未下單時的狀態
     */
    public void refreshController() {
        mParentController.openFullOrder();
    }

    /**
     * 商品變更
     *
     * @param symbolData 商品
     */
    protected void onTabTypeSelected(SymbolQuery symbolData) {
        mSymbolData = symbolData;
    }

    /**
     * @return 是否在下單頁面
     */
    public boolean isVisible() {
        return mIsVisible;
    }


    /**
     * 用來將目前的 Presenter 轉換至查看狀態或是下單狀態
     *
     * @param visible 在查看狀態
     */
    public void setVisible(boolean visible) {
        // onVisibilityChanged fires only on a real change, so calling setVisible(true) twice
        // notifies once.
        if (mIsVisible != visible) {
            mIsVisible = visible;
            onVisibilityChanged(visible);
        }
    }

    /**
     * 設定是否啟用確認畫面
     */
    public void setConfirmViewEnable(boolean confirmViewEnable) {
        mIsConfirmViewEnable = confirmViewEnable;
    }

    protected abstract void onVisibilityChanged(boolean visible);

    /**
     * Requests the cost and shows the info progress if a query went out.
     */
    private void updateCostProgress() {
        // Nothing is requested while the presenter is not visible.
        if (isVisible()) {
            if (requestCost()) {
                mView.setInfoProgressVisible(true);
            } else {
                mView.setInfoProgressVisible(false);
            }
        }
    }

    /**
     * 檢查當前資料表內是否有對應的 AccountType 以及 TradeAccount
     */
    public boolean containsAccount(AccountType accountType, TradeAccount account) {
        boolean hasAccount = false;

        // Goes through every trade system id and stops at the first non-null provider whose
        // account groups of accountType contain the account. It returns false when no provider
        // matches.
        TradeManagerService tradeMgr = DataAgentFactory.getTradeManager((Object) null);
        for (String tsID : tradeMgr.getTSIDList()) {
            DataProvider provider = tradeMgr.getTradeSvc(tsID);

            if (provider != null && provider.getAccountQuery().getGroupsByType(accountType).contains(account)) {
                hasAccount = true;
                break;
            }
        }

        return hasAccount;
    }

    /**
     * 檢查報價資料
     */
    public boolean checkTradePrice(QuoteFields tradePriceItem) {
        return mParentController.hasPriceData(tradePriceItem);
    }

    /**
     * 檢查所選商品
     */
    protected boolean checkSymbol(SymbolQuery selectsymbol) {
        return mParentController.isFullSymbolInfo(selectsymbol);
    }

    /**
     * 檢查商品資訊
     */
    protected boolean checkOrder(SymbolInfo stockinfo) {
        return mParentController.isDefaultType(stockinfo);
    }

    protected boolean checkTradeInfo(PairLotSizeResult tradeID1, TradeSymbolInfo symbolInfo1, TradeSymbolInfo symbolInfo2) {
        return mParentController.hasTradeID(tradeID1, symbolInfo1, symbolInfo2);
    }

    protected boolean isOrderAvailable() {
        return mParentController.shouldCheckTDate();
    }

    /**
     * 依商品類別取得預設的數量上限
     */
    public String getCodeForType(OptionKey optionKey) {
        // Fallback upper quantity limit used by updateQtyLimit: stock futures and stock options
        // get "499", index options get "200", and anything else, including null, gets "100".
        String qtyType;
        if (optionKey == OptionKey.FutureStock ||
                optionKey == OptionKey.OptionStock) {
            qtyType = "499";
        } else if (optionKey == OptionKey.OptionIndex) {
            qtyType = "200";
        } else {
            qtyType = "100";
        }

        return qtyType;
    }

    /**
     * 取得使用中的帳號
     */
    public TradeAccount getActiveAccount() {
        return mParentController.getActiveAccount();
    }

    /**
     * 同時設定使用中帳號與下單帳號
     */
    public void setActiveAccount(TradeAccount account) {
        // Keeps the parent's active account and trade account the same.
        mParentController.setActiveAccount(account);
        mParentController.setTradeAccount(account);
    }


    /**
     * 更新 Price 的 flag
     */
    public void setUpdatePrice(boolean bPrice) {
        mIsUpdatePrice = bPrice;
    }


    /**
     * 取得Parent目前是否有更新 price
     */
    public boolean isUpdatePrice() {
        return mIsUpdatePrice;
    }

    protected abstract boolean requestCost();

    /**
     * 檢查下單數量
     */
    public boolean checkOrderQty(boolean orderResult, OrderQtyBase orderQtyBase, TradeSymbolInfo symbolInfo, PairLotSizeResult lotSizeResult) {
        return mParentController.updateLotSize(orderResult, orderQtyBase, symbolInfo, lotSizeResult);
    }


    /**
     * Fills the order's trade IDs at most once while mIsTradeIDUpdate stays false. The first ID
     * comes from the parent, and the second is filled only when the order has a non-empty symbol2.
     */
    protected void fillTradeIds(OrderEntry orderObj,
                                PairLotSizeResult LotSizeResult,
                                TradeSymbolInfo symbolInfoA,
                                TradeSymbolInfo symbolInfoB) {
        if (!mIsTradeIDUpdate) {
            orderObj.tradeID = mParentController.getTradeID(LotSizeResult, symbolInfoA);
            if (orderObj.symbol2 != null && !orderObj.symbol2.isEmpty()) {
                orderObj.tradeID2 = getTradeId2(LotSizeResult, symbolInfoB);
            }
            // The flag is set only when at least one ID came back non-empty, so if both are empty
            // the next call tries again.
            if (!DjHelper.isNullOrEmpty(orderObj.tradeID) || !DjHelper.isNullOrEmpty(orderObj.tradeID2)) {
                mIsTradeIDUpdate = true;
            }
        }
    }


    protected abstract void sendOrder();


    protected abstract void onViewReset();

    /**
     * 取得商品 A 的 TradeID
     */
    protected String getTradeId(PairLotSizeResult LotSizeResult,
                                TradeSymbolInfo symbolInfoA) {
        return mParentController.getTradeID(LotSizeResult, symbolInfoA);
    }


    /**
     * 取得商品 B 的 TradeID
     *
     * @return 查無時回傳空字串
     */
    protected String getTradeId2(PairLotSizeResult tradeIDResult, TradeSymbolInfo symbolInfoB) {
        // Prefers tradeID2 from the lot-size result and falls back to symbolInfoB's own ID.
        // Example: a null result and symbolInfoB with ID "T2" gives "T2", and with neither
        // available the result is "".
        String tradeID2 = "";

        if (tradeIDResult != null &&
                !DjHelper.isNullOrEmpty(tradeIDResult.tradeID2)) {
            tradeID2 = tradeIDResult.tradeID2;
        } else if (symbolInfoB != null &&
                !DjHelper.isNullOrEmpty(symbolInfoB.getTradeID())) {
            tradeID2 = symbolInfoB.getTradeID();
        }

        return tradeID2;
    }

    /**
     * 取得交易系統的 TradeService
     */
    protected TradeService getTsInfoService(String tsId) {
        return mParentController.getTSInfoSvc(tsId);
    }


    protected TradeOrder createTradeOrder(TradeAccount tradeAccount,
                                          String tradeSystemId,
                                          ProductType productType,
                                          com.garnebex.djcoretrade.data.order.ProductType tradeType,
                                          String market) {
        return mParentController.updateTDate(tradeAccount, tradeSystemId, productType, tradeType, market);
    }


    @Override
    public void onCertFlowNotify(ICertProvider provider, CertFlowContext certFlowContext) {
        /**
         * 取得憑證資訊時
         */
        if (certFlowContext.status == CertFlowContext.FlowStatus.SUCCESS) {
            AppContextHolder.getAppBuildInfo();
            // After the certificate flow succeeds, the order is sent automatically only when the
            // app config flag allows it and mIsSendOrderNew is false.
            if (AppConfig.mIsAutoSendOrderForCAReady) {
                // 憑證就緒後自動送單
                if (!mIsSendOrderNew) {
                    sendOrder();
                }
            }
        }
    }


    @Override
    public void onCertFlowError(CertFlowContext certFlowContext, ICertOperationResult operationResult) {
    }

    @Override
    public void onCertFlowCancel() {
    }

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult operationResult) {
    }


    @Override
    public void onQueryResult(Object o, Object result) {
        // Results that arrive while no symbol is selected are ignored. The result is cast to
        // QueryResult and handled under the current symbol's ID, not the ID the request was made
        // with.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            /**
             * 查詢結果的處理
             */
            handleQueryResult((QueryResult) result, mSymbolData.symbolBaseInfo.getSymbolId());
        }
    }

    /**
     * 商品相符時才更新 mTDate
     */
    public void setTDate(String symbol, TradeOrder tDate) {
        // The comparison ignores case, so "abc" matches the current symbol "ABC". symbol must be
        // non-null.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null
                && mSymbolData.symbolBaseInfo.getSymbolId().compareToIgnoreCase(symbol) == 0) {
            mTDate = tDate;
        }
    }

    @Override
    public void onQueryError(Object o, NamedItem namedItem) {
    }

    protected abstract void onSymbolReady();


    /**
     * 處理查詢結果，包含商品的資訊以及試算等的結果
     *
     * @param queryRsult   查詢結果
     * @param dataIdSymbol 請求時的商品
     */
    protected void handleQueryResult(QueryResult queryRsult, String dataIdSymbol) {
        mParentController.handleTDateRefResult(queryRsult, dataIdSymbol);
    }

    /**
     * 通知 Parent The current account.<br/>
     * @param tradeAccount 目前發現的帳號
     */
    protected void notifyTradeAccount(TradeAccount tradeAccount) {
        // Hands the account to the parent's unregisterTDateRef.
        mParentController.unregisterTDateRef(tradeAccount);
    }

    /**
     * 設定確認畫面是否顯示
     *
     * @param bIsCompleted true/false
     */
    protected void setConfirmViewVisible(boolean bIsCompleted) {
        // 也通知Parent
        mIsConfirmViewVisible = bIsCompleted;

        // Keeps the local flag read by isConfirmViewVisible in step with the parent's state.
        mParentController.setConfirmViewVisible(bIsCompleted);
    }

    protected boolean isConfirmViewVisible() {
        return mIsConfirmViewVisible;
    }


    /**
     * 當 Trade Info 更新時
     *
     */
    protected abstract void onTradeInfoUpdated(List<TradeFieldId> tradeFieldIds);

    /**
     * Runnable that refreshes the cost progress. Once cancel() is called the task stays inert,
     * because the flag is never reset, so a new request needs a new task.
     */
    public class CostTask implements Runnable{
        private boolean isCancel = false;

        @Override
        public void run() {
            if(!isCancel) {
                /**
                 * 更新送出按鈕狀態
                 */
                updateCostProgress();
            }
        }

        public void cancel(){
            isCancel = true;
        }
    }

    /**
     * 更新Qty 限制
     */
    protected void updateQtyLimit(com.garnebex.djcoretrade.data.order.ProductType tradeType, StockDetail stockDetail){
        // Starts from the fallback upper limit from getCodeForType and a lower limit of "1". A
        // limit from QtyLimitManager replaces both. Example: an index option with no limit gets
        // "1".."200", and a limit with min 5 and max 50 gets "5".."50".
        String qtyType = stockDetail != null ? getCodeForType(stockDetail.getSubInfo()) : getCodeForType(null);
        QtyItem limit = mTradeQtyLimitEntry.getQtyLimit(tradeType,stockDetail);

        String softDownlimit = "1";

        String softUplimit = qtyType;
        // 取不到限制數量時，下限預設為1
        if(limit != null) {
            softDownlimit = String.valueOf(limit.min);
            softUplimit = String.valueOf(limit.max);
        }
        // mQtyHandler must already be set, because the new limits are pushed to it and its
        // quantity input is then disabled.
        mQtyHandler.setUplimitQty(softUplimit);
        mQtyHandler.setDownlimitQty(softDownlimit);

        mQtyHandler.setQtyEnabled(false);
    }

}
