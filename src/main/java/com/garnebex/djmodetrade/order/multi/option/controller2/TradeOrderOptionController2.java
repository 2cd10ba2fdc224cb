/*
 * Coordinates an option order-entry panel that holds one view with single and multi tabs and two
 * sub-controllers, one per tab. Button clicks, tab, condition and order-type changes, field
 * resets, quantity formatting and incoming account parameters go only to the sub-controller
 * matching the current mode (mSMType). Connection status, trade-date query results and errors,
 * trade-date updates and resets go to both. initData builds the sub-controllers from the view made
 * in initViews, so initViews must run first. Listeners are bound last, after both sub-controllers
 * exist.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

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
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2.OrderMode;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderSubPresenter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderOptionController2 extends AbsTradeOrderController2
        implements AbsTradeOrderMultiView2.FunctionClickListener,
        AbsTradeOrderMultiView2.TabTypeChangeListener,
        TradeOrderOptionView2.CondTypeChangeListener,
        TradeOrderOptionView2.OrderTypeChangeListener,
        TradeOrderOptionView2.SMTypeChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(TradeOrderOptionController2.class);
    private static final String TAG = TradeOrderOptionController2.class.getSimpleName();
    /**
     * Declared as OptionTradeController2 but may hold an OptionOrderController (see
     * createControllers), which the assignment shows is a subtype.
     */
    protected OptionTradeController2 mSingleController;
    protected OptionMBaseController mMultiController;
    protected TradeOrderOptionView2 mView;
    /**
     * Chooses which sub-controller receives mode-specific calls; starts at SINGLE and is changed
     * only by onSMTypeChanged.
     */
    protected AbsTradeOrderMultiView2.OrderMode mSMType = AbsTradeOrderMultiView2.OrderMode.SINGLE;
    /**
     * Last order type forwarded by onOrderTypeChanged; null at first, so the first type received
     * is always forwarded. One field serves both modes, so a type already recorded from one mode
     * is not forwarded again when picked in the other.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;

    public TradeOrderOptionController2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initData() {
        // Loaded from the shared object store before the sub-controllers are created.
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        // Reads mView and its tab contents, so the view from initViews must already exist.
        createControllers();
        // Tab contents are reset before the sub-controllers reset.
        resetView();
        refreshControllers();
        // Runs last so the initial tab types and view initialization happen with both
        // sub-controllers in place.
        bindViewListeners();
    }

    protected void resetView() {
        mView.resetTabContents();
    }

    /**
     * Resets both sub-controllers regardless of the current mode.
     */
    public void refreshControllers() {
        mSingleController.onReset();
        mMultiController.onReset();
    }

    @Override
    public AccountType getAccountType() {
        return mView.getAccountType();
    }

    @Override
    public void resetFieldsForAction(EventType eventType) {
        super.resetFieldsForAction(eventType);
        // Both modes clear every field here; any other mode gets only the base-class reset.
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            clearAllFields();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            clearAllFields();
        }
    }

    /**
     * This hook and the two below forward only to the active mode's sub-controller: clear maps to
     * onTradeInfoList, default to onBuyList, keep to onPositionList. With a mode that is neither
     * SINGLE nor MULTI the list is dropped.
     */
    @Override
    protected void clearFields(List<TradeFieldId> fields) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onTradeInfoList(fields);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onTradeInfoList(fields);
        }
    }

    @Override
    protected void setFieldsDefault(List<TradeFieldId> fields) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onBuyList(fields);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onBuyList(fields);
        }
    }

    @Override
    protected void keepFields(List<TradeFieldId> fields) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onPositionList(fields);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onPositionList(fields);
        }
    }

    @Override
    public void onStatusChange(Object sender, String name, SpotConnectionManager.SpotStatus status, ConnectionInfo connectionInfo) {
        if (this.mSingleController != null) {
            this.mSingleController.onStatusChange(sender, name, status, connectionInfo);
        }

        if (this.mMultiController != null) {
            this.mMultiController.onStatusChange(sender, name, status, connectionInfo);
        }
    }

    @Override
    public void onDataUpdated(Object data) {

    }

    @Override
    public void onQueryResult(Object sender, Object result) {
        // Assumes every result is a QueryResult; any other type throws ClassCastException here.
        QueryResult eventGetTDateResult = (QueryResult) result;
        // only results of the trade-date reference query are forwarded
        if (eventGetTDateResult.cookie == mQueryDateRefEntry) {
            if (this.mSingleController != null) {
                this.mSingleController.onQueryResult(sender, result);
            }

            if (this.mMultiController != null) {
                this.mMultiController.onQueryResult(sender, result);
            }
        }
    }

    @Override
    public void onQueryError(Object sender, NamedItem namedItem) {
        // Base handling runs first, then each existing sub-controller is notified.
        super.onQueryError(sender, namedItem);
        if (this.mSingleController != null) {
            this.mSingleController.onQueryError(sender, namedItem);
        }
        if (this.mMultiController != null) {
            this.mMultiController.onQueryError(sender, namedItem);
        }
    }

    @Override
    public void onAccountMissing() {

    }

    @Override
    public void onAccountReady() {

    }

    @Override
    protected void notifyTDateRefDataReady(String strAccount, String strTDateRef, TradeOrder tradeOrder) {
        if (mSingleController != null) {
            mSingleController.updateTDate(strAccount, tradeOrder);
        }
        if (mMultiController != null) {
            mMultiController.updateTDate(strAccount, tradeOrder);
        }
    }

    private void onShow() {

    }

    private void createControllers() {
        // The controller pair is fixed at creation from this setting; a later change to it does
        // not swap them.
        if (TradeUtil.isTradeSettingEnabled()) {
            mSingleController = new OptionOrderController(mContext, mView, mView.getSingleTabContent(), this);
            mMultiController = new OptionMOrderController(mContext, mView, mView.getMultiTabContent(), this);
        } else {
            mSingleController = new OptionTradeController2(mContext, mView, mView.getSingleTabContent(), this);
            mMultiController = new OptionMBaseController(mContext, mView, mView.getMultiTabContent(), this);
        }
    }

    @Override
    protected void initViews() {
        // The only place mView is assigned; createControllers and bindViewListeners depend on it.
        mView = new TradeOrderOptionView2(mContext);
    }

    /**
     * The initial tab types are resolved per mode from each tab's own trade account, so single and
     * multi can start on different tabs. initialize must run after both are set.
     */
    private void bindViewListeners() {
        this.mView.setOnTabTypeChangeListener(this);
        this.mView.setOnSMTypeChangeListener(this);
        this.mView.setOnOrderChangeListener(this);
        this.mView.setOnCondTypeChangeListener(this);
        this.mView.setFunctionButtonClickListener(this);

        // The single tab resolves its start tab for ProductType.Option, the multi tab for
        // ProductType.OptionM.
        this.mView.initSingleTabType(TradeDefaults.getInitTabType(mView.getSingleTabContent().getTradeAccount(), ProductType.Option));
        this.mView.initMultiTabType(TradeDefaults.getInitTabType(mView.getMultiTabContent().getTradeAccount(), ProductType.OptionM));
        this.mView.initialize();

        // The view is attached to this layout only after it is fully initialized.
        addView(mView);
    }

    @Override
    public boolean checkInputValid() {
        // Stays null for a mode other than SINGLE or MULTI, which makes the check return false.
        AbsTradeOrderSubPresenter targetOrderController = null;
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            targetOrderController = mSingleController;
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            targetOrderController = mMultiController;
        }

        if (targetOrderController != null) {
            return targetOrderController.isOrderAllowed();
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        // Showing enables the confirm view of the active mode only; hiding unregisters the
        // trade-date reference and disables both confirm views.
        logger.debug("{}, onVisible, isVisible={}", TAG, isVisible);
        if (isVisible) {
            onShow();
            setControllerActive(mSMType, false);
        } else {
            refreshDateRef();
            setControllerActive(mSMType, true);
        }
    }

    /**
     * With isResetState false only the active mode's confirm view is enabled, e.g. SINGLE gives
     * single true and multi false. With isResetState true both are disabled whatever smType is.
     */
    private void setControllerActive(OrderMode smType, boolean isResetState) {
        if (!isResetState) {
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

    private void refreshDateRef() {
        // Unregisters mCurrentAccount only when the trade-date reference feature is switched on in
        // AppConfig.
        if (AppConfig.mEnableTDateRef) {
            unregisterTDateRef(mCurrentAccount);
        }
    }

    @Override
    public void onPageChanged(int index) {
        super.onPageChanged(index);
        // The view decides from the page index whether the single/multi switch group is shown.
        mView.updateSingleMultiGroupVisibility(index);
    }

    public void refreshOrderView() {
        mView.resetSingleMultiGroup();
    }

    @Override
    public void setConfirmViewEnable(boolean enabled) {
        // Sets both sub-controllers to the same value, overriding the per-mode choice made by
        // setControllerActive.
        super.setConfirmViewEnable(enabled);
        mSingleController.setConfirmViewEnable(enabled);
        mMultiController.setConfirmViewEnable(enabled);
    }

    @Override
    protected void onConnectionFail(String message) {

    }

    @Override
    protected void onReconnect() {

    }

    @Override
    protected void sendOrderAfterCert() {

    }

    @Override
    protected void initHandlers() {
        // Dereferences both sub-controllers, so it needs createControllers to have run already.
        resetControllers();
    }

    public void resetControllers() {
        mSingleController.onRefresh();
        mMultiController.onRefresh();
    }

    @Override
    public void onOrderTypeChanged(OrderMode smType, com.garnebex.djcoretrade.data.order.AccountType orderType) {
        // A type equal to the last one recorded is ignored; the target is chosen from the smType
        // argument, not from mSMType.
        if (mOrderType != orderType) {
            mOrderType = orderType;
            if (smType == OrderMode.SINGLE) {
                mSingleController.onOrderTypeChanged(orderType);
            } else if (smType == OrderMode.MULTI) {
                mMultiController.onOrderTypeChanged(orderType);
            }
        }
    }

    @Override
    public void onCondTypeChanged(OrderMode smType, TimeInForce timeInForce) {
        // The TimeInForce is passed through the sub-controllers' onSymbolSelected overload, routed
        // by the smType argument.
        if (smType == OrderMode.SINGLE) {
            mSingleController.onSymbolSelected(timeInForce);
        } else if (smType == OrderMode.MULTI) {
            mMultiController.onSymbolSelected(timeInForce);
        }
    }

    @Override
    public void onTabTypeChanged(OrderSide orderSide) {
        // Unlike the two callbacks above, routing here uses the stored mSMType.
        if (mSMType == OrderMode.SINGLE) {
            mSingleController.onTabTypeSelected(orderSide);
        } else if (mSMType == OrderMode.MULTI) {
            mMultiController.onTabTypeSelected(orderSide);
        }
    }

    @Override
    public void onThirdButtonClick() {
        // Symbol data in the view is cleared first, then the active sub-controller clears its
        // order.
        mView.clearSymbolData();

        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            mSingleController.onClearOrder();
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            mMultiController.onClearOrder();
        }
    }

    @Override
    public void onSecondButtonClick() {
        // The second function button places a sell and the first a buy, each on the active mode's
        // sub-controller.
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
        // The mode is stored before the confirm views are switched, so setControllerActive and
        // later routing see the new mode.
        this.mSMType = smType;
        setControllerActive(mSMType, false);
    }

    @Override
    public void onPageReset() {
        // Both sub-controllers unregister regardless of mode.
        mSingleController.unregister();
        mMultiController.unregister();
    }

    @Override
    public void onAccountChanged(TradeAccount account, TradeParams tradeParams) {
        // The quote is shown before any quantity or symbol handling.
        mView.showQuote(tradeParams);

        // A non-empty quantity is reformatted by the active sub-controller; a null or empty one is
        // passed to the view unchanged.
        if (!DjHelper.isNullOrEmpty(tradeParams.mQty)) {
            tradeParams.mQty = adjustQty(tradeParams.mQty);
        }
        mView.setHoldingToOrderQty(tradeParams.mQty);

        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            // A supplied quantity passes false so it is kept; an empty one passes true.
            if (!DjHelper.isNullOrEmpty(tradeParams.mQty)) {
                mSingleController.applyQtyResetToDefault(false);
            } else {
                mSingleController.applyQtyResetToDefault(true);
            }

            SymbolSelectionData symbolSelectionData = new SymbolSelectionData();
            // The list ID is copied onto the symbol data only when both are present.
            if (!DjHelper.isNullOrEmpty(tradeParams.mListID) && tradeParams.mSymbolData != null) {
                tradeParams.mSymbolData.listID = tradeParams.mListID;
            }

            symbolSelectionData.setChangeSymbolData(tradeParams.mSymbolData);
            // the given price is only applied when it is not blank
            boolean isPriceEmpty = true;
            // The update-price flag is set before onSymbolSelected; a non-blank price is written
            // to the view after the selection, so it is applied last.
            if (!isBlank(tradeParams.mPrice)) {
                mSingleController.setUpdatePrice(false);
                isPriceEmpty = false;
            } else {
                mSingleController.setUpdatePrice(true);
            }
            mSingleController.onSymbolSelected(symbolSelectionData);
            if (!isPriceEmpty) {
                mView.setOrderPrice(tradeParams.mPrice);
            }
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            // In multi mode a supplied quantity disables the quantity handler; an empty one
            // enables it.
            if (!DjHelper.isNullOrEmpty(tradeParams.mQty)) {
                mMultiController.setQtyHandlerEnabled(false);
            } else {
                mMultiController.setQtyHandlerEnabled(true);
            }

            SymbolSelection symbolSelection = new SymbolSelection();
            symbolSelection.mFirstBS = tradeParams.mBS1;
            symbolSelection.mSecondBS = tradeParams.mBS2;
            // Without symbol data, the symbol IDs keep the defaults of a new SymbolSelection; with
            // it, the first and second IDs come from symbolBaseInfo and symbolBaseInfo2.
            if (tradeParams.mSymbolData != null) {
                symbolSelection.mFirstSymbolID = tradeParams.mSymbolData.symbolBaseInfo.getSymbolID();
                symbolSelection.mSecondSymbolID = tradeParams.mSymbolData.symbolBaseInfo2.getSymbolID();
            }

            boolean isPriceEmpty = true;
            if (!isBlank(tradeParams.mPrice)) {
                mMultiController.setUpdatePrice(false);
                isPriceEmpty = false;
            } else {
                mMultiController.setUpdatePrice(true);
            }
            // As in single mode, the price flag is set before filtering and a non-blank price is
            // written afterwards.
            mMultiController.onSymbolFilter(symbolSelection);
            if (!isPriceEmpty) {
                mView.setOrderPrice(tradeParams.mPrice);
            }
        }
    }

    /**
     * Formats using the active mode's sub-controller; with a mode that is neither SINGLE nor MULTI
     * the input is returned unchanged.
     */
    private String adjustQty(String qty) {
        if (mSMType == AbsTradeOrderMultiView2.OrderMode.SINGLE) {
            qty = mSingleController.formatQty(qty);
        } else if (mSMType == AbsTradeOrderMultiView2.OrderMode.MULTI) {
            qty = mMultiController.formatQty(qty);
        }

        return qty;
    }

}
