/*
 * Runs a futures order screen built from one TradeOrderFutureView and two sub-controllers, one for
 * single mode and one for multi mode. mSMType decides which sub-controller receives tab,
 * order-type, condition and button events and holding-to-order parameters. Connection status,
 * date-reference query results, query errors and T-date data go to both sub-controllers. init
 * fixes the setup order: view, UI config, sub-controllers built on the view's tab contents,
 * resets, then listener wiring and attaching the view. Visibility changes show the sub-controller
 * for the current mode, or hide both when the screen goes inactive.
 */
package com.garnebex.djmodetrade.order.multi.future.controller;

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
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView;
import com.garnebex.djmodetrade.order.multi.BaseTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderFutureController extends AbsTradeOrderController implements AbsTradeOrderMultiView.FunctionClickListener, AbsTradeOrderMultiView.TabTypeChangeListener, TradeOrderFutureView.CondTypeChangeListener, TradeOrderFutureView.OrderTypeChangeListener, TradeOrderFutureView.SMTypeChangeListener {
    private Logger logger;
    protected TradeOrderFutureView mView;
    /**
     * Selects the sub-controller that user events go to. It is set to SINGLE in init and
     * afterwards only changed by onSMTypeChanged.
     */
    protected AbsTradeOrderMultiView.TradeMode mSMType;
    protected TradeOrderFutureSingleController mSingleController;
    protected TradeOrderFutureMultiController mMultiController;
    /**
     * Last order type passed on by onOrderTypeChanged. It starts null, so the first non-null type
     * is always compared as different.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;

    private String TAG = this.getClass().getSimpleName();
    public TradeOrderFutureController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base constructor runs init, which creates mView through createView first.
    }

    /**
     * Order matters here: createView must run before createControllers, because the
     * sub-controllers take mView and its tab contents. refreshView clears the tab contents before
     * the sub-controllers reset. setupView runs last because it reads getCondType2 from a
     * sub-controller.
     */
    @Override
    protected void init() {
        logger = LoggerFactory.getLogger(getClass());
        // The mode is set before setupView, which uses it to pick which sub-controller supplies
        // the initial condition type.
        mSMType = AbsTradeOrderMultiView.TradeMode.SINGLE;
        createView();
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        createControllers();
        refreshView();
        refreshControllers();
        setupView();
    }

    /**
     * Asks the sub-controller for the current mode. It returns false when that controller is null
     * or the mode matches neither SINGLE nor MULTI.
     */
    @Override
    public boolean isOrderReady() {
        BaseTradeOrderSubPresenter controller = null;
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            controller = mSingleController;
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            controller = mMultiController;
        }
        return controller != null ? controller.isOrderReady() : false;
    }

    protected void refreshView() {
        mView.resetTabContents();
    }

    public void refreshControllers() {
        mSingleController.onViewReset();
        mMultiController.onViewReset();
    }

    @Override
    public AccountType getAccountType() {
        return mView.getAccountType();
    }

    /**
     * Despite the name, this passes the updated field ids to the active sub-controller's
     * onTradeInfoUpdated. In an unmatched mode it does nothing.
     */
    @Override
    protected void clearFields(List<TradeFieldId> updates) {
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onTradeInfoUpdated(updates);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onTradeInfoUpdated(updates);
        }
    }

    /**
     * The null checks skip a sub-controller that has not been created yet, and the update still
     * reaches the other one.
     */
    @Override
    public void onStatusChange(Object sender, String cookie, SpotConnectionManager.SpotStatus status, ConnectionInfo hostConnectionInfo) {
        if (mSingleController != null) mSingleController.onStatusChange(sender, cookie, status, hostConnectionInfo);
        if (mMultiController != null) mMultiController.onStatusChange(sender, cookie, status, hostConnectionInfo);
    }

    @Override
    public void onQueryResult(Object sender, Object result) {
        // The cast assumes the result is a QueryResult, so any other type throws
        // ClassCastException.
        QueryResult q = (QueryResult) result;
        // The cookie is compared by reference with mQueryDateRefEntry. Results of any other query
        // stop here and never reach the sub-controllers.
        if (q.cookie == mQueryDateRefEntry) {
            if (mSingleController != null) mSingleController.onQueryResult(sender, result);
            if (mMultiController != null) mMultiController.onQueryResult(sender, result);
        }
    }

    @Override
    public void onQueryError(Object sender, NamedItem errItem) {
        // The base class handles the error first, then each existing sub-controller is told.
        super.onQueryError(sender, errItem);
        if (mSingleController != null) mSingleController.onQueryError(sender, errItem);
        if (mMultiController != null) mMultiController.onQueryError(sender, errItem);
    }

    @Override
    protected void notifyTDateRefDataReady(String preDate, String currDate, TradeOrder order) {
        if (mSingleController != null) mSingleController.setTDate(preDate, order);
        if (mMultiController != null) mMultiController.setTDate(preDate, order);
    }

    private void createControllers() {
        // Each sub-controller shares the same view but owns its own tab content, and gets this
        // controller as its parent.
        mSingleController = new TradeOrderFutureSingleController(mContext, mView, mView.getSingleTabContent(), this);
        mMultiController = new TradeOrderFutureMultiController(mContext, mView, mView.getMultiTabContent(), this);
    }

    private void setupView() {
        mView.setOnTabTypeChangeListener(this);
        mView.setOnSMTypeChangeListener(this);
        mView.setOnOrderChangeListener(this);
        mView.setOnCondTypeChangeListener(this);
        mView.setFunctionButtonClickListener(this);
        // Each tab's initial type comes from TradeDefaults for that tab's trade account. The
        // single tab uses ProductType.Future and the multi tab uses FutureM.
        mView.setTabType(TradeDefaults.getInitTabType(mView.getSingleTabContent().getTradeAccount(), ProductType.Future));
        mView.setInitialMultiTabType(TradeDefaults.getInitTabType(mView.getMultiTabContent().getTradeAccount(), ProductType.FutureM));
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mView.setCondType(mSingleController.getCondType2());
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mView.setCondType(mMultiController.getCondType2());
        }
        // The view is initialized only after all listeners and initial tab and condition values
        // are set, and only then attached with addView.
        mView.initialize();
        addView(mView);
    }

    @Override
    protected void reloadXQ() {

    }

    @Override
    protected void reload(String cond) {

    }

    /**
     * When the screen becomes visible, the sub-controller matching mSMType is shown and the other
     * hidden. When it becomes hidden, the T-date reference is released first, then both
     * sub-controllers are hidden through force.
     */
    @Override
    protected void onVisibleChanged(boolean active) {
        if (active) {
            prepareSwitch();
            setActiveType(mSMType, false);
        } else {
            refreshAccount();
            setActiveType(mSMType, true);
        }
    }

    @Override
    protected void sendOrder() {

    }

    private void prepareSwitch() {

    }

    private void refreshAccount() {
        // The date reference is unregistered for mCurrentAccount only when
        // AppConfig.mEnableTDateRef is on.
        if(AppConfig.mEnableTDateRef) {
            unregisterTDateRef(mCurrentAccount);
        }
    }

    @Override
    public void setOrderType(int pos) {
        // The base class applies the order type first, then the view updates the single/multi
        // group visibility for the same position.
        super.setOrderType(pos);
        mView.updateSingleMultiGroupVisibility(pos);
    }

    public void reloadView() {
        mView.resetSMType();
    }

    @Override
    public void setConfirmViewEnable(boolean enabled) {
        super.setConfirmViewEnable(enabled);
        // Both sub-controllers get the same flag whatever the mode, so the inactive one stays in
        // step.
        mSingleController.setConfirmViewEnable(enabled);
        mMultiController.setConfirmViewEnable(enabled);
    }

    @Override
    public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        // Repeating the same order type is ignored. mOrderType is updated even when the mode
        // matches neither branch, so the change is then not forwarded later.
        if (mOrderType != orderType) {
            mOrderType = orderType;

            if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
                mSingleController.onOrderTypeChanged(orderType);
            } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
                mMultiController.onOrderTypeChanged(orderType);
            }
        }
    }

    @Override
    public void onSymbolSelected(TimeInForce symbolCondType) {
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onSymbolSelected(symbolCondType);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onSymbolSelected(symbolCondType);
        }
    }

    @Override
    public void onTabTypeChanged(OrderSide os) {
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onTabTypeSelected(os);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onTabTypeSelected(os);
        }
    }

    @Override
    public void onPrimaryClick() {
        // The view's symbol data is cleared before the active sub-controller cancels, and it is
        // cleared even if the mode matches neither branch.
        mView.clearSymbolData();
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onCancelOrder();
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onCancelOrder();
        }
    }

    @Override
    public void onSecondaryClick() {
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onResetOrder();
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onResetOrder();
        }
    }

    @Override
    public void onTertiaryClick() {
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onQuickOrder();
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onQuickOrder();
        }
    }

    @Override
    public void onSMTypeChanged(AbsTradeOrderMultiView.TradeMode smType) {
        logger.debug("{}, onSMTypeChanged, smType={}", TAG, smType);
        // The mode is stored before visibility changes, so every later event goes to the newly
        // shown sub-controller.
        mSMType = smType;
        setActiveType(smType, false);
    }

    @Override
    public void reset() {
        // Both sub-controllers drop their listeners, not just the active one.
        mSingleController.unregisterListener();
        mMultiController.unregisterListener();
    }

    /**
     * Fills the active tab from holding parameters. The view gets the command and quantity first.
     * Then the active sub-controller's quantity handling and price-update flag are set before the
     * symbol is selected. With mPrice "100", setUpdatePrice(false) runs and the tab price is set
     * to "100" in the branch and again at the end. With mPrice "", setUpdatePrice(true) runs and
     * the input is reset at the end.
     */
    @Override
    public void applyTradeParams(TradeAccount account, TradeParams tradeHoldingToOrder) {
        mView.handleCommand(tradeHoldingToOrder);
        logger.debug("QTY issue, onHoldingToOrder, tradeHoldingToOrder.mQty={}", tradeHoldingToOrder.mQty);
        mView.setHoldingToOrderQty(tradeHoldingToOrder.mQty);

        logger.debug("{}, onHoldingToOrder, smType={}, BS={}, mPrice={}", TAG, mSMType, tradeHoldingToOrder.mBS, tradeHoldingToOrder.mPrice);
        boolean isPriceUpdated = false;
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            // The quantity-handling call comes before onTabTypeSelected; the multi branch does the
            // same with setQtyResetToDefault(false).
            mSingleController.refreshQtyHandler(false);
            if (!isEmpty(tradeHoldingToOrder.mPrice)) {
                mSingleController.setUpdatePrice(false);
            } else {
                mSingleController.setUpdatePrice(true);
                isPriceUpdated = true;
            }

            // mListID is copied into the symbol data only when it is non-empty and symbol data
            // exists, before the symbol data is handed to the sub-controller.
            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mListID) && tradeHoldingToOrder.mSymbolData != null) {
                tradeHoldingToOrder.mSymbolData.listID = tradeHoldingToOrder.mListID;
            }
            mSingleController.onTabTypeSelected(tradeHoldingToOrder.mSymbolData);
            if (!isPriceUpdated) {
                mView.setTabPrice(tradeHoldingToOrder.mPrice);
            }
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.setQtyResetToDefault(false);
            if (!isEmpty(tradeHoldingToOrder.mPrice)) {
                mMultiController.setUpdatePrice(false);
            } else {
                mMultiController.setUpdatePrice(true);
                isPriceUpdated = true;
            }

            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mListID) && tradeHoldingToOrder.mSymbolData != null) {
                tradeHoldingToOrder.mSymbolData.listID = tradeHoldingToOrder.mListID;
            }
            logger.debug("TRACE_HOLDING_BUG, onHoldingToOrder, before, tradeHoldingToOrder.mSymbolData={}", tradeHoldingToOrder.mSymbolData);
            mMultiController.onTabTypeSelected(tradeHoldingToOrder.mSymbolData);
            logger.debug("TRACE_HOLDING_BUG, onHoldingToOrder, after, tradeHoldingToOrder.mSymbolData={}", tradeHoldingToOrder.mSymbolData);

            if (!isPriceUpdated) {
                mView.setTabPrice(tradeHoldingToOrder.mPrice);
            }
        }

        // This runs for every mode after the branch. A null or empty price resets the view's
        // input, and any other price is written to the tab again.
        if (tradeHoldingToOrder.mPrice == null || tradeHoldingToOrder.mPrice.isEmpty()) {
            mView.resetInput();
        } else {
            mView.setTabPrice(tradeHoldingToOrder.mPrice);
        }
    }

    // With force set, both sub-controllers are hidden regardless of the mode
    private void setActiveType(AbsTradeOrderMultiView.TradeMode smType, boolean force) {
        // Without force, exactly one sub-controller is visible for SINGLE or MULTI. Any other mode
        // leaves visibility unchanged.
        if (!force) {
            if (smType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
                mSingleController.setVisible(true);
                mMultiController.setVisible(false);
            } else if (smType == AbsTradeOrderMultiView.TradeMode.MULTI) {
                mSingleController.setVisible(false);
                mMultiController.setVisible(true);
            }
        } else {
            mSingleController.setVisible(false);
            mMultiController.setVisible(false);
        }
    }

    /**
     * Called from init before createControllers. Being protected, it can be overridden to supply a
     * different TradeOrderFutureView.
     */
    protected void createView() {
        mView = new TradeOrderFutureView(mContext);
    }

    @Override
    public void onDataReady(Object sender) {

    }
}
