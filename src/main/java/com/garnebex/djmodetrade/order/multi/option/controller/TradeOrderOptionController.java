/*
 * Hosts the option order screen, made of one single-leg panel and one multi-leg controller built
 * on the same TradeOrderOptionView. mSMType picks which of the two is active. Tab, condition,
 * order type, button clicks, field clearing and incoming trade params are routed only to the
 * active one. Connection status, matching query results, query errors and date-reference data go
 * to both. The base constructor runs init, which builds the view, creates both controllers, resets
 * them and then wires the listeners. The visibility callbacks show the active panel or hide both.
 */
package com.garnebex.djmodetrade.order.multi.option.controller;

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
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView;
import com.garnebex.djmodetrade.order.multi.BaseTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.m.option.TradeOrderOptionView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderOptionController extends AbsTradeOrderController implements AbsTradeOrderMultiView.FunctionClickListener,
        AbsTradeOrderMultiView.TabTypeChangeListener,
        TradeOrderOptionView.CondTypeChangeListener,
        TradeOrderOptionView.OrderTypeChangeListener,
        TradeOrderOptionView.SMTypeChangeListener {

    /**
     * Assigned in init rather than at declaration, because init runs from the base constructor.
     */
    private Logger logger;
    private String TAG = this.getClass().getSimpleName();
    protected TradeOrderOptionView mView;
    protected OptionTradeOrderPanel mSingleController;
    protected OptionMultiOrderController mMultiController;
    /**
     * Last order type forwarded. It starts null and is compared by reference in onOrderTypeChanged
     * to skip repeated notifications.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;
    /**
     * Current single/multi mode. Every routing method checks it, and a value other than SINGLE or
     * MULTI makes them do nothing.
     */
    protected AbsTradeOrderMultiView.TradeMode mSMType;

    public TradeOrderOptionController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base constructor runs init, which creates mView through createView first.
    }

    @Override
    protected void init() {
        // Set here, not by field initialisers: the base constructor runs init before them.
        logger = LoggerFactory.getLogger(this.getClass());
        mSMType = AbsTradeOrderMultiView.TradeMode.SINGLE;
        // The order matters here. The view must exist before createControllers reads its tab
        // contents. The controllers must exist before refreshControllers resets them. setupView
        // reads the single controller's condition type, so it runs last.
        createView();
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        createControllers();
        reloadView();
        refreshControllers();
        setupView();
    }

    protected void reloadView() {
        mView.resetTabContent();
    }

    private void onShowPage() {

    }

    /**
     * 刷新下頁面
     */
    public void refreshControllers() {
        // Both controllers are reset whatever the current mode is.
        mSingleController.onViewReset();
        mMultiController.onViewReset();
    }

    @Override
    public AccountType getAccountType() {
        return mView.getAccountType();
    }

    @Override
    protected void clearFields(List<TradeFieldId> fields) {
        // Only the active controller receives the changed field list.
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onTradeInfoUpdated(fields);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onTradeInfoUpdated(fields);
        }

    }

    @Override
    protected void reloadXQ() {
    }

    @Override
    protected void sendOrder() {
    }

    @Override
    public void onStatusChange(Object param, String status, SpotConnectionManager.SpotStatus updateType, ConnectionInfo timeStamp) {
        // Status updates go to both controllers regardless of mode. Each call is skipped while
        // that controller is still null.
        if (mSingleController != null)
            mSingleController.onStatusChange(param, status, updateType, timeStamp);
        if (mMultiController != null)
            mMultiController.onStatusChange(param, status, updateType, timeStamp);
    }


    @Override
    public void onQueryResult(Object sender, Object data) {
        // The data is cast to QueryResult without a check. It is forwarded only when its cookie is
        // the same object as mQueryDateRefEntry, and other results are ignored.
        QueryResult queryResult = (QueryResult) data;
        if (queryResult.cookie == mQueryDateRefEntry) {
            if (mSingleController != null)
                mSingleController.onQueryResult(sender, data);

            if (mMultiController != null)
                mMultiController.onQueryResult(sender, data);

        }
    }

    @Override
    public void onDataReady(Object sender) {
    }

    @Override
    public void onQueryError(Object sender, NamedItem error) {
        // The base class handles the error first, then each non-null controller gets it.
        super.onQueryError(sender, error);
        if (mSingleController != null)
            mSingleController.onQueryError(sender, error);
        if (mMultiController != null)
            mMultiController.onQueryError(sender, error);
    }

    @Override
    protected void reload(String message) {
    }

    @Override
    protected void notifyTDateRefDataReady(String first, String second, TradeOrder order) {

        // Only the first date string and the order are passed on; the second string goes to
        // neither controller.
        if (mSingleController != null)
            mSingleController.setTDate(first, order);

        if (mMultiController != null)
            mMultiController.setTDate(first, order);
    }

    /**
     * create Controllers
     */
    private void createControllers() {
        // Each controller gets the shared view, its own tab content and this controller as owner.
        mSingleController = new OptionTradeOrderPanel(mContext, mView, mView.getSingleTabContent(), this);
        mMultiController = new OptionMultiOrderController(mContext, mView, mView.getMultiTabContent(), this);
    }

    protected void createView() {
        mView = new TradeOrderOptionView(mContext);
    }

    private void setupView() {
        mView.setOnTabTypeChangeListener(this);
        mView.setOnSMTypeChangeListener(this);
        mView.setOnOrderChangeListener(this);
        mView.setOnCondTypeChangeListener(this);
        mView.setFunctionButtonClickListener(this);

        // The initial tab type comes from each tab's trade account: Option for the single tab,
        // OptionM for the multi tab.
        mView.setTabType(TradeDefaults.getInitTabType(mView.getSingleTabContent().getTradeAccount(), ProductType.Option));
        mView.setInitialMultiTabType(TradeDefaults.getInitTabType(mView.getMultiTabContent().getTradeAccount(), ProductType.OptionM));

        // Since init sets SINGLE just before this runs, the single controller's condition type is
        // the one that seeds the view here.
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mView.setCondType(mSingleController.getCondType2());

        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mView.setCondType(mMultiController.getCondType2());
        }

        // initialize runs after the listeners and initial values are set. The view is added as a
        // child last.
        mView.initialize();
        addView(mView);
    }

    @Override
    public boolean isOrderReady() {
        // Returns false when the mode matches neither controller.
        BaseTradeOrderSubPresenter controller = null;
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            controller = mSingleController;
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            controller = mMultiController;
        }
        if (controller != null){
            return controller.isOrderReady();
        }
        return false;
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // Showing re-applies the current mode. Hiding first releases the date-reference
        // registration when enabled, then hides both panels.
        logger.debug("{}, onVisible, isVisible={}", TAG, isVisible);
        if (isVisible) {
            onShowPage();
            applySMType(mSMType, false);
        } else {
            //刷新日期参考
            refreshDateRef();
            applySMType(mSMType, true);
        }
    }

    /**
     * With isInvisible true, both panels are hidden whatever the mode. Otherwise exactly one is
     * shown for SINGLE or MULTI, and neither changes for any other value.
     */
    private void applySMType(AbsTradeOrderMultiView.TradeMode smType, boolean isInvisible) {
        if (!isInvisible) {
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

    private void refreshDateRef() {
        // Unregisters only when the date-reference feature is enabled in AppConfig, using the base
        // class's current account.
        if (AppConfig.mEnableTDateRef) {
            unregisterTDateRef(mCurrentAccount);
        }
    }

    /**
     * 重設Tab
     *
     * @param pos
     */
    @Override
    public void setOrderType(int pos) {
        super.setOrderType(pos);
        // The same position also controls whether the single/multi switch group is visible.
        mView.setSingleMultiGroupVisible(pos);
    }

    public void resetOrderView() {
        mView.restoreSingleTab();
    }

    @Override
    public void setConfirmViewEnable(boolean isEnable) {
        super.setConfirmViewEnable(isEnable);
        mSingleController.setConfirmViewEnable(isEnable);
        mMultiController.setConfirmViewEnable(isEnable);
    }

    @Override
    public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        // A repeat of the same type, compared by reference, is ignored. Otherwise the stored type
        // changes even when neither controller is active.
        if (mOrderType == orderType) return;
        mOrderType = orderType;
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onOrderTypeChanged(mOrderType);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onOrderTypeChanged(mOrderType);
        }
    }

    @Override
    public void onCondTypeChanged(TimeInForce ordCondType) {
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            // A condition type change reaches the active controller through its onSymbolSelected
            // method.
            mSingleController.onSymbolSelected(ordCondType);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onSymbolSelected(ordCondType);
        }
    }

    @Override
    public void onTabTypeChanged(OrderSide side) {
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onTabTypeSelected(side);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onTabTypeSelected(side);
        }
    }

    @Override
    public void onPrimaryClick() {
        // The view's symbol is cleared before the active controller cancels its order.
        mView.clearSymbol();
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
        // The mode is stored before applySMType, so every later routed event goes to the new
        // controller. Picking the same mode again simply re-applies it.
        mSMType = smType;
        applySMType(smType, false);
    }

    @Override
    public void reset() {

        // Both controllers drop their listeners, not just the active one.
        mSingleController.unregisterListener();
        mMultiController.unregisterListener();
    }

    @Override
    public void applyTradeParams(TradeAccount currAccount, TradeParams params) {
        // The command and the quantity are pushed to the view first, whatever the mode.
        mView.handleCommand(params);

        mView.setHoldingToOrderQty(params.mQty);

        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.updateQtyHandler(false);

            boolean priceSuccess = true;
            SymbolSelectionData symbolData = new SymbolSelectionData();
            // The list ID is copied onto the symbol data only when it is non-empty and symbol data
            // is present.
            if (!DjHelper.isNullOrEmpty(params.mListID) && params.mSymbolData != null) {
                params.mSymbolData.listID = params.mListID;
            }
            symbolData.setChangeSymbolData(params.mSymbolData);
            if (!isEmpty(params.mPrice)) {
                priceSuccess = false;
                mSingleController.setUpdatePrice(false);
            } else {
                mSingleController.setUpdatePrice(true);
            }
            mSingleController.changeOptionData(symbolData);
            //回填報價
            if (!priceSuccess) {
                mView.setSymbolCode(params.mPrice);
            }

        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.setQtyEnabled(false);
            boolean priceSuccess = true;
            // Builds a selection holding only both legs' buy/sell sides and symbol IDs. This
            // expects params.mSymbolData and both of its symbol base infos to be present.
            SymbolSelection mMultiSymbolData = new SymbolSelection();
            mMultiSymbolData.mFirstBS = params.mBS1;
            mMultiSymbolData.mSecondBS = params.mBS2;

            mMultiSymbolData.mFirstSymbolID = params.mSymbolData.symbolBaseInfo.getSymbolId();
            mMultiSymbolData.mSecondSymbolID = params.mSymbolData.symbolBaseInfo2.getSymbolId();

            if (!isEmpty(params.mPrice)) {
                priceSuccess = false;
                mMultiController.setUpdatePrice(false);
            } else {
                mMultiController.setUpdatePrice(true);
            }
            // The filter runs before any price from params is written, so the passed price is the
            // last value set on the view.
            mMultiController.onSymbolFilter(mMultiSymbolData);
            if (!priceSuccess) {
                mView.setSymbolCode(params.mPrice);
            }
        }
    }
}
