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
import com.garnebex.djcoretrade.connection.status.ConnectionStatus;
import com.garnebex.djcoretrade.connection.status.message.StatusMessage;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeHoldingToOrder;
import com.garnebex.djcoretrade.defaults.TradeOrderField;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.query.tdate.TDateRefState;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderSubPresenter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts a single-order and a multi-order future controller over one view, and routes each user or
 * data event to the controller matching the current order mode in mSMType.
 */
public class TradeOrderFutureController2 extends AbsTradeOrderController2
        implements AbsTradeOrderMultiView2.FunctionClickListener,
        AbsTradeOrderMultiView2.TabTypeChangeListener, TradeOrderFutureView2.OnCondTypeChangeListener,
        TradeOrderFutureView2.OnOrderTypeChangeListener, TradeOrderFutureView2.OnSMTypeChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(TradeOrderFutureController2.class);

    private final static String TAG = TradeOrderFutureController2.class.getSimpleName();

    protected FutureOrderController mSingleController;

    protected FutureMultiOrderController mMultiController;

    protected AbsTradeOrderMultiView2.OrderMode mSMType = AbsTradeOrderMultiView2.OrderMode.SINGLE; //預設顯示單筆謝單

    protected TradeOrderFutureView2 mView;

    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;

    public TradeOrderFutureController2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the controller for the current mode decides. Any mode other than SINGLE or MULTI
     * reports the input as invalid.
     */
    @Override
    public boolean checkInputValid() {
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
        mView = new TradeOrderFutureView2(mContext);
    }

    /**
     * Order matters: the controllers need mView's tab contents, the view content is built before
     * the controllers reset, and listeners are bound last so no callback reaches a controller that
     * has not been reset.
     */
    @Override
    protected void initData() {
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

        createControllers();
        setupView();
        resetControllers();
        bindViewListeners();
    }

    protected void setupView() {
        mView.initContent();
    }

    public void resetControllers() {
        mSingleController.reset();
        mMultiController.reset();
    }

    public void refreshControllers() {
        mSingleController.refresh();
        mMultiController.refresh();
    }


    @Override
    public AccountType getAccountType() {
        return mView.getAccountType();
    }

    /**
     * After the base handling, only the controller of the current mode has its fields cleared; the
     * other mode keeps its inputs.
     */
    @Override
    public void onEventType(EventType eventType) {
        super.onEventType(eventType);

        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.clearAllFields();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.clearAllFields();
        }
    }

    @Override
    protected void clearFields(List<TradeOrderField> clearList) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.clearFields(clearList);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.clearFields(clearList);
        }
    }

    @Override
    protected void setFieldsDefault(List<TradeOrderField> defaultList) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.setFieldsDefault(defaultList);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.setFieldsDefault(defaultList);
        }
    }

    @Override
    protected void keepFields(List<TradeOrderField> keepList) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.keepFields(keepList);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.keepFields(keepList);
        }
    }

    /**
     * Connection status goes to both controllers regardless of mode, so the hidden mode stays in
     * sync too. The null checks cover callbacks that arrive before createControllers has run.
     */
    @Override
    public void onStatusChange(Object sender, String sType, ConnectionStatus.State state,
                               StatusMessage messageEvent) {

        if (mSingleController != null)
            mSingleController.onStatusChange(sender, sType, state, messageEvent);


        if (mMultiController != null)
            mMultiController.onStatusChange(sender, sType, state, messageEvent);
    }

    /**
     * result must be a QueryResult, or the cast throws. Only results whose cookie is the same
     * object as mQueryDateRefEntry are forwarded; all other query results are dropped here.
     */
    @Override
    public void onQueryResult(Object sender, Object result) {

        if (((QueryResult) result).cookie == this.mQueryDateRefEntry) {

            if (mSingleController != null)
                mSingleController.onQueryResult(sender, result);

            if (mMultiController != null)
                mMultiController.onQueryResult(sender, result);
        }
    }

    /**
     * Errors are passed to the base class first, then to both controllers whatever the current
     * mode.
     */
    @Override
    public void onQueryError(Object sender, NamedItem errorInfo) {
        super.onQueryError(sender, errorInfo);

        if (mSingleController != null)
            mSingleController.onQueryError(sender, errorInfo);

        if (mMultiController != null)
            mMultiController.onQueryError(sender, errorInfo);
    }

    /**
     * The value argument is not forwarded; controllers receive only the key and state.
     */
    @Override
    protected void notifyTDateRefDataReady(String key, String value, TDateRefState state) {
        if (mSingleController != null) {
            mSingleController.updateTDate(key, state);
        }

        if (mMultiController != null) {
            mMultiController.updateTDate(key, state);
        }
    }

    /**
     * The feature flag picks which controller classes are used. Both branches keep the declared
     * field types, so the rest of this class works the same either way.
     */
    private void createControllers() {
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
     * single and FutureM for multi. refreshTabType runs after both are set, and the view is added
     * to the layout last.
     */
    private void bindViewListeners() {
        mView.setOnTabTypeChangeListener(this);
        mView.setOnSMTypeChangeListener(this);
        mView.setOnOrderChangeListener(this);
        mView.setOnCondTypeChangeListener(this);
        mView.setFunctionButtonClickListener(this);

        mView.setSingleInitTabType(TradeDefaults.getInitTabType(mView.getSingleTabContent().getTradeAccount(), ProductType.Future));

        mView.setMultiInitTabType(TradeDefaults.getInitTabType(mView.getMultiTabContent().getTradeAccount(), ProductType.FutureM));

        mView.refreshTabType();

        this.addView(mView);
    }

    /**
     * forceDisable is the second argument. Showing the page enables the confirm view of the
     * current mode only; hiding it disables both, and releases the trade date reference when that
     * feature is on.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            clearPendingState();
            setControllerEnabled(mSMType, false); //開放謝單
        } else {
            unregisterTDateRefIfEnabled();
            setControllerEnabled(mSMType, true); //關閉謝單
        }
    }

    /**
     * When not forced, exactly one controller has its confirm view enabled, the one matching
     * smType. A mode other than SINGLE or MULTI changes nothing unless forced.
     */
    private void setControllerEnabled(AbsTradeOrderMultiView2.OrderMode smType, boolean forceDisable) {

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
        if (AppConfig.mEnableTDateRef) {
            unregisterTDateRef(mCurrentAccount);
        }
    }

    @Override
    public void onIndexChanged(int type) {
        super.onIndexChanged(type);
        mView.setIndex(type);
    }

    public void clearView() {
        mView.clearView();
    }

    /**
     * The base state changes first, then both controllers are told, whatever the current mode.
     */
    @Override
    public void setConfirmViewEnable(boolean enable) {
        super.setConfirmViewEnable(enable);
        mSingleController.onConfirmViewEnableChanged(enable);
        mMultiController.onConfirmViewEnableChanged(enable);
    }

    @Override
    public void onAccountMissing() {

    }

    @Override
    public void onAccountReady() {

    }

    /**
     * Handlers are set up by refreshing both controllers, not only the visible one.
     */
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

        if (mOrderType != accountType) {
            mOrderType = accountType;

            if (smType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
                mSingleController.onOrderTypeChanged(accountType);
            } else if (smType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
                mMultiController.onOrderTypeChanged(accountType);
            }
        }
    }

    /**
     * Routed by the smType passed in, not by the stored mSMType.
     */
    @Override
    public void onTimeInForceChanged(AbsTradeOrderMultiView2.OrderMode smType, TimeInForce timeInForce) {
        if (smType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onTimeInForceChanged(timeInForce);
        } else if (smType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onTimeInForceChanged(timeInForce);
        }
    }

    @Override
    public void onOrderSideChanged(OrderSide orderSide) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onOrderSideChanged(orderSide);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onOrderSideChanged(orderSide);
        }
    }

    /**
     * The view is prepared before the buy is passed to the controller. Selling has no such step.
     */
    @Override
    public void onBuyOrder() {
        mView.prepareBuyOrder();
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onBuyOrder();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onBuyOrder();
        }
    }

    @Override
    public void onSellOrder() {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onSellOrder();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onSellOrder();
        }
    }

    @Override
    public void onClearOrder() {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onClearOrder();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onClearOrder();
        }
    }

    /**
     * Storing the mode first matters: every later event is routed by mSMType. The new mode's
     * confirm view is enabled and the other one disabled.
     */
    @Override
    public void onSMTypeChanged(AbsTradeOrderMultiView2.OrderMode smType) {
        logger.debug("{}, onSMTypeChanged, smType={}", TAG, smType);
        this.mSMType = smType;
        setControllerEnabled(this.mSMType, false);
    }

    /**
     * Both controllers unregister whatever the current mode.
     */
    @Override
    public void onPageReset() {
        mSingleController.unregister();
        mMultiController.unregister();
    }

    /**
     * The quantity is normalized by the current mode's controller before it reaches the view; an
     * empty or null quantity is passed through as it is.
     */
    @Override
    public void onHoldingToOrder(TradeAccount acount, TradeHoldingToOrder tradeHoldingToOrder) {

        mView.applyHoldingToOrder(tradeHoldingToOrder);
        logger.debug("QTY issue, onHoldingToOrder, tradeHoldingToOrder.mQty={}", tradeHoldingToOrder.mQty);

        if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mQty)) {
            tradeHoldingToOrder.mQty = formatQty(tradeHoldingToOrder.mQty);
        }

        mView.setHoldingToOrderQty(tradeHoldingToOrder.mQty);
        boolean priceEmpty = false;

        logger.debug("{}, onHoldingToOrder, smType={}, BS={}, mPrice={}", TAG, mSMType, tradeHoldingToOrder.mBS, tradeHoldingToOrder.mPrice);

        // The flag passed to the qty handler is true only when no quantity came from the holding.
        // Match count is ignored only when the price is blank.
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {

            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mQty)) {
                mSingleController.refreshQtyHandler(false);
            } else {
                mSingleController.refreshQtyHandler(true);
            }

            if (!isBlank(tradeHoldingToOrder.mPrice)) {
                mSingleController.applyIgnoreMatchCount(false);
            } else {
                priceEmpty = true;
                mSingleController.applyIgnoreMatchCount(true);
            }

            // The list ID is copied into the symbol data before setSymbolData, so the controller
            // receives it already set. With no symbol data this step is skipped.
            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mListID) && tradeHoldingToOrder.mSymbolData != null) {
                tradeHoldingToOrder.mSymbolData.listID = tradeHoldingToOrder.mListID;
            }

            mSingleController.setSymbolData(tradeHoldingToOrder.mSymbolData);

            // The price is set after the symbol data, and only when the holding carried one;
            // clearAllFields runs last.
            if (!priceEmpty) {
                mView.setPrice(tradeHoldingToOrder.mPrice);
            }

            mSingleController.clearAllFields();

        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {

            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mQty)) {
                mMultiController.updateQtyHandler(false);

            } else {
                mMultiController.updateQtyHandler(true);
            }

            if (!isBlank(tradeHoldingToOrder.mPrice)) {
                mMultiController.applyIgnoreMatchCount(false);
            } else {
                priceEmpty = true;
                mMultiController.applyIgnoreMatchCount(true);
            }

            if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mListID) && tradeHoldingToOrder.mSymbolData != null) {
                tradeHoldingToOrder.mSymbolData.listID = tradeHoldingToOrder.mListID;
            }

            logger.debug("TRACE_HOLDING_BUG, onHoldingToOrder, before, tradeHoldingToOrder.mSymbolData={}", tradeHoldingToOrder.mSymbolData);
            mMultiController.setSymbolData(tradeHoldingToOrder.mSymbolData);
            logger.debug("TRACE_HOLDING_BUG, onHoldingToOrder, after, tradeHoldingToOrder.mSymbolData={}", tradeHoldingToOrder.mSymbolData);

            if (!priceEmpty) {
                mView.setPrice(tradeHoldingToOrder.mPrice);
            }

            mMultiController.clearAllFields();
        }
    }

    @Override
    public void onDataUpdated(Object event) {


    }

    /**
     * Falls back to the unchanged input when the mode is neither SINGLE nor MULTI.
     */
    private String formatQty(String qty) {
        String validQty = qty;

        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            validQty = mSingleController.formatQty(qty);

        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            validQty = mMultiController.formatQty(qty);
        }

        return validQty;
    }
}
