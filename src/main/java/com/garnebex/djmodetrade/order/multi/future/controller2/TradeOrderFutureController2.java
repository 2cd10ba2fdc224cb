/*
 * Drives a futures order screen that owns two sub-controllers, one for single orders and one for
 * multi orders, and a view that holds a tab content for each. mSMType records which mode is
 * showing; button clicks, tab changes, field clear/default/keep lists and holding-to-order data
 * are routed only to that mode's controller. Connection status, matching query results, query
 * errors and date-reference data go to both controllers. initData must run after initViews,
 * because it builds the controllers from the view's tab contents, resets them and only then
 * attaches listeners and adds the view. Visibility and mode changes decide which controller's
 * confirm view is enabled.
 */
package com.garnebex.djmodetrade.order.multi.future.controller2;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderSubPresenter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the listener for every view callback it registers, so each user action arrives here
 * before it is routed to a sub-controller.
 */
public class TradeOrderFutureController2 extends AbsTradeOrderController2
        implements AbsTradeOrderMultiView2.FunctionClickListener,
        AbsTradeOrderMultiView2.TabTypeChangeListener, TradeOrderFutureView2.OnCondTypeChangeListener,
        TradeOrderFutureView2.OnOrderTypeChangeListener, TradeOrderFutureView2.OnSMTypeChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(TradeOrderFutureController2.class);

    private final static String TAG = TradeOrderFutureController2.class.getSimpleName();

    /**
     * Declared as FutureOrderController but may hold a FutureTradeOrderController22, depending on
     * TradeUtil.isFeatureEnabled(); the instance is bound to the view's single tab content.
     */
    protected FutureOrderController mSingleController;

    /**
     * Bound to the view's multi tab content; it is also the target of every routed call while
     * mSMType is MULTI.
     */
    protected FutureMultiOrderController mMultiController;

    protected AbsTradeOrderMultiView2.OrderMode mSMType = AbsTradeOrderMultiView2.OrderMode.SINGLE; //預設顯示單筆謝單

    protected TradeOrderFutureView2 mView;

    /**
     * Starts as null, so the first onOrderTypeChanged with a non-null type always passes the
     * reference check and is forwarded.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;

    public TradeOrderFutureController2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean checkInputValid() {
        // Picks the controller of the current mode; if mSMType is neither SINGLE nor MULTI, none
        // is chosen and the input is reported invalid.
        AbsTradeOrderSubPresenter controller = null;

        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            controller = mSingleController;
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            controller = mMultiController;
        }

        if (controller != null) {
            return controller.isOrderAllowed();
        } else {
            return false;
        }
    }


    @Override
    protected void initViews() {
        // Every later step reads mView, so initViews has to run before initData.
        mView = new TradeOrderFutureView2(mContext);
    }

    @Override
    protected void initData() {
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

        // The order matters: controllers need the view's tab contents, reset needs the
        // controllers, and listeners are bound last so no callback reaches a controller that does
        // not exist yet.
        createControllers();
        setupView();
        resetControllers();
        bindViewListeners();
    }

    protected void setupView() {
        mView.resetTabContents();
    }

    public void resetControllers() {
        // There are no null checks here, so this must not be called before createControllers has
        // run.
        mSingleController.onReset();
        mMultiController.onReset();
    }

    /**
     * Also reached through initHandlers; like resetControllers it needs both controllers to exist
     * already.
     */
    public void refreshControllers() {
        mSingleController.onRefresh();
        mMultiController.onRefresh();
    }


    @Override
    public AccountType getAccountType() {
        return mView.getAccountType();
    }

    @Override
    public void resetFieldsForAction(EventType eventType) {
        super.resetFieldsForAction(eventType);

        // Both modes take the same action after the base class has handled the event.
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            clearAllFields();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            clearAllFields();
        }
    }

    @Override
    protected void clearFields(List<TradeFieldId> clearList) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onTradeInfoList(clearList);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onTradeInfoList(clearList);
        }
    }

    @Override
    protected void setFieldsDefault(List<TradeFieldId> defaultList) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onBuyList(defaultList);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onBuyList(defaultList);
        }
    }

    @Override
    protected void keepFields(List<TradeFieldId> keepList) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onPositionList(keepList);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onPositionList(keepList);
        }
    }

    @Override
    public void onStatusChange(Object sender, String sType, SpotConnectionManager.SpotStatus state,
                               ConnectionInfo messageEvent) {

        // Unlike the routed calls, status reaches both controllers whatever the mode; the null
        // checks let this run before createControllers has set the fields.
        if (mSingleController != null)
            mSingleController.onStatusChange(sender, sType, state, messageEvent);


        if (mMultiController != null)
            mMultiController.onStatusChange(sender, sType, state, messageEvent);
    }

    @Override
    public void onQueryResult(Object sender, Object result) {

        // Compares by reference: only a result whose cookie is the same object as
        // mQueryDateRefEntry is forwarded, and results of any other request are dropped here.
        // result is cast to QueryResult without a check.
        if (((QueryResult) result).cookie == this.mQueryDateRefEntry) {

            if (mSingleController != null)
                mSingleController.onQueryResult(sender, result);

            if (mMultiController != null)
                mMultiController.onQueryResult(sender, result);
        }
    }

    @Override
    public void onQueryError(Object sender, NamedItem errorInfo) {
        // The base class handles the error first; then each existing controller gets it, whatever
        // the current mode.
        super.onQueryError(sender, errorInfo);

        if (mSingleController != null)
            mSingleController.onQueryError(sender, errorInfo);

        if (mMultiController != null)
            mMultiController.onQueryError(sender, errorInfo);
    }

    @Override
    protected void notifyTDateRefDataReady(String key, String value, TradeOrder state) {
        // Only key and state are forwarded to updateTDate; value is not passed on.
        if (mSingleController != null) {
            mSingleController.updateTDate(key, state);
        }

        if (mMultiController != null) {
            mMultiController.updateTDate(key, state);
        }
    }

    private void createControllers() {
        // Both branches pass the same arguments, so only the implementation classes differ; both
        // are assigned to the declared field types.
        if (TradeUtil.isFeatureEnabled()) {
            mSingleController = new FutureTradeOrderController22(mContext, mView, mView.getSingleTabContent(), this);
            mMultiController = new FutureTradeOrderController2(mContext, mView, mView.getMultiTabContent(), this);
        } else {
            mSingleController = new FutureOrderController(mContext, mView, mView.getSingleTabContent(), this);
            mMultiController = new FutureMultiOrderController(mContext, mView, mView.getMultiTabContent(), this);
        }
    }

    /**
     * The initial tab of each mode is taken from that tab's own trade account, with Future for
     * single and FutureM for multi. initState runs after both are set, and the view is added
     * to the layout last.
     */
    private void bindViewListeners() {
        mView.setOnTabTypeChangeListener(this);
        mView.setOnSMTypeChangeListener(this);
        mView.setOnOrderChangeListener(this);
        mView.setOnCondTypeChangeListener(this);
        mView.setFunctionButtonClickListener(this);

        mView.initSingleTabType(TradeDefaults.getInitTabType(mView.getSingleTabContent().getTradeAccount(), ProductType.Future));

        mView.initMultiTabType(TradeDefaults.getInitTabType(mView.getMultiTabContent().getTradeAccount(), ProductType.FutureM));

        mView.initState();

        this.addView(mView);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // Becoming visible enables only the current mode's confirm view; going hidden disables
        // both and, when enabled, unregisters the date reference for the current account.
        if (visible) {
            clearPendingState();
            setControllerEnabled(mSMType, false); //開放謝單
        } else {
            unregisterTDateRefIfEnabled();
            setControllerEnabled(mSMType, true); //關閉謝單
        }
    }

    private void setControllerEnabled(AbsTradeOrderMultiView2.OrderMode smType, boolean forceDisable) {

        // With forceDisable false exactly one confirm view is on: for MULTI, single gets false and
        // multi gets true. With forceDisable true both are turned off, whatever smType is.
        if (!forceDisable) {

            if (smType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
                mSingleController.setConfirmViewEnable(true);
                mMultiController.setConfirmViewEnable(false);
            } else if (smType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
                mSingleController.setConfirmViewEnable(false);
                mMultiController.setConfirmViewEnable(true);
            }
        } else {
            mSingleController.setConfirmViewEnable(false);
            mMultiController.setConfirmViewEnable(false);
        }
    }

    private void clearPendingState() {
    }

    private void unregisterTDateRefIfEnabled() {
        // Skipped when AppConfig.mEnableTDateRef is false, so no unregister call is made for
        // mCurrentAccount.
        if (AppConfig.mEnableTDateRef) {
            unregisterTDateRef(mCurrentAccount);
        }
    }

    @Override
    public void onPageChanged(int type) {
        // The base class handles the page change before the view updates whether the single/multi
        // switch is visible for this page type.
        super.onPageChanged(type);
        mView.updateSingleMultiVisibility(type);
    }

    public void reloadView() {
        mView.resetSingleMultiType();
    }

    @Override
    public void setConfirmViewEnable(boolean enable) {
        // Unlike setControllerEnabled, this sets both sub-controllers to the same value whatever
        // the current mode.
        super.setConfirmViewEnable(enable);
        mSingleController.setConfirmViewEnable(enable);
        mMultiController.setConfirmViewEnable(enable);
    }

    @Override
    public void onAccountMissing() {

    }

    @Override
    public void onAccountReady() {

    }

    @Override
    protected void initHandlers() {
        refreshControllers();
    }

    @Override
    protected void onReconnect() {

    }

    @Override
    protected void onConnectionFail(String groupPath) {

    }

    @Override
    protected void sendOrderAfterCert() {

    }

    /**
     * mOrderType is one value shared by both modes. A change is forwarded only when it differs
     * from the last value, so selecting the same type again in the other mode reaches neither
     * controller. The second parameter is an com.garnebex.djcoretrade.data.order.AccountType despite its name.
     */
    @Override
    public void onOrderTypeChanged(AbsTradeOrderMultiView2.OrderMode smType, com.garnebex.djcoretrade.data.order.AccountType accountType) {

        // Compares references, so passing the same enum constant a second time is ignored.
        if (mOrderType != accountType) {
            mOrderType = accountType;

            if (smType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
                mSingleController.onOrderTypeChanged(accountType);
            } else if (smType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
                mMultiController.onOrderTypeChanged(accountType);
            }
        }
    }

    @Override
    public void onCondTypeChanged(AbsTradeOrderMultiView2.OrderMode smType, TimeInForce timeInForce) {
        // Routes by the mode reported by the view, not by mSMType; the TimeInForce is given to the
        // controller's onSymbolSelected.
        if (smType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onSymbolSelected(timeInForce);
        } else if (smType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onSymbolSelected(timeInForce);
        }
    }

    @Override
    public void onTabTypeChanged(OrderSide orderSide) {
        // Routes by mSMType, since the tab callback carries only the order side.
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onTabTypeSelected(orderSide);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onTabTypeSelected(orderSide);
        }
    }

    /**
     * Clear: the view drops its symbol data before the controller clears. Buy and sell have no
     * such step.
     */
    @Override
    public void onThirdButtonClick() {
        // Runs first in every mode, even when mSMType matches neither branch.
        mView.clearSymbolData();
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onClearOrder();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onClearOrder();
        }
    }

    @Override
    public void onSecondButtonClick() {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onSellOrder();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onSellOrder();
        }
    }

    @Override
    public void onFirstButtonClick() {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onBuyOrder();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onBuyOrder();
        }
    }

    @Override
    public void onSMTypeChanged(AbsTradeOrderMultiView2.OrderMode smType) {
        logger.debug("{}, onSMTypeChanged, smType={}", TAG, smType);
        // The mode must be stored before confirm views are switched, and every later routed call
        // reads this field.
        this.mSMType = smType;
        setControllerEnabled(this.mSMType, false);
    }

    @Override
    public void onPageReset() {
        // Both controllers are unregistered, not just the one for the current mode.
        mSingleController.unregister();
        mMultiController.unregister();
    }

    @Override
    public void onAccountChanged(TradeAccount acount, TradeParams tradeHoldingToOrder) {

        // The quote is shown and the quantity formatted before the mode branch, so these steps run
        // in both modes.
        mView.showQuote(tradeHoldingToOrder);
        logger.debug("QTY issue, onHoldingToOrder, tradeHoldingToOrder.mQty={}", tradeHoldingToOrder.mQty);

        // An empty or null quantity is left as is and still written to the view on the next line.
        if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mQty)) {
            tradeHoldingToOrder.mQty = formatQty(tradeHoldingToOrder.mQty);
        }

        mView.setHoldingToOrderQty(tradeHoldingToOrder.mQty);
        boolean priceEmpty = false;

        logger.debug("{}, onHoldingToOrder, smType={}, BS={}, mPrice={}", TAG, mSMType, tradeHoldingToOrder.mBS, tradeHoldingToOrder.mPrice);

        // Example in single mode: mQty "3" and mPrice blank give setResetToDefault(false) and
        // setUpdatePrice(true); priceEmpty becomes true, so the view's price text is not written.
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {

            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mQty)) {
                mSingleController.setResetToDefault(false);
            } else {
                mSingleController.setResetToDefault(true);
            }

            if (!isBlank(tradeHoldingToOrder.mPrice)) {
                mSingleController.setUpdatePrice(false);
            } else {
                priceEmpty = true;
                mSingleController.setUpdatePrice(true);
            }

            // The list ID is copied into the symbol data only when both are present, before the
            // data is handed to the controller.
            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mListID) && tradeHoldingToOrder.mSymbolData != null) {
                tradeHoldingToOrder.mSymbolData.listID = tradeHoldingToOrder.mListID;
            }

            mSingleController.onResult(tradeHoldingToOrder.mSymbolData);

            // The price is written to the view only after the symbol data has been handed over,
            // and only when a price was supplied.
            if (!priceEmpty) {
                mView.setPriceText(tradeHoldingToOrder.mPrice);
            }

            // Fields are cleared last, after quantity, price and symbol have been applied.
            clearAllFields();

        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {

            // Multi mode uses updateQtyHandler where single mode uses setResetToDefault: true when
            // no quantity came with the holding.
            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mQty)) {
                mMultiController.updateQtyHandler(false);

            } else {
                mMultiController.updateQtyHandler(true);
            }

            if (!isBlank(tradeHoldingToOrder.mPrice)) {
                mMultiController.setUpdatePrice(false);
            } else {
                priceEmpty = true;
                mMultiController.setUpdatePrice(true);
            }

            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mListID) && tradeHoldingToOrder.mSymbolData != null) {
                tradeHoldingToOrder.mSymbolData.listID = tradeHoldingToOrder.mListID;
            }

            logger.debug("TRACE_HOLDING_BUG, onHoldingToOrder, before, tradeHoldingToOrder.mSymbolData={}", tradeHoldingToOrder.mSymbolData);
            // Multi mode takes the symbol through setSymbolData rather than onResult.
            mMultiController.setSymbolData(tradeHoldingToOrder.mSymbolData);
            logger.debug("TRACE_HOLDING_BUG, onHoldingToOrder, after, tradeHoldingToOrder.mSymbolData={}", tradeHoldingToOrder.mSymbolData);

            if (!priceEmpty) {
                mView.setPriceText(tradeHoldingToOrder.mPrice);
            }

            clearAllFields();
        }
    }

    @Override
    public void onDataUpdated(Object event) {


    }

    private String formatQty(String qty) {
        // If mSMType is neither SINGLE nor MULTI, the quantity is returned unchanged.
        String validQty = qty;

        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            validQty = mSingleController.formatQty(qty);

        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            validQty = mMultiController.formatQty(qty);
        }

        return validQty;
    }
}
