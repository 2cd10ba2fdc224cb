package com.garnebex.djmodetrade.order.multi.option.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.info.AccountType;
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
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderSubPanel;
import com.garnebex.djmodetrade.order.m.option.TradeOrderOptionView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Option order screen that owns a single-leg panel and a multi-leg (spread) panel and routes every
 * event to the one matching mSMType. Only one panel is active at a time, and neither is active
 * while the page is hidden.
 */
public class TradeOrderOptionController extends AbsTradeOrderController implements AbsTradeOrderMultiView.FunctionClickListener,
        AbsTradeOrderMultiView.TabTypeChangeListener,
        TradeOrderOptionView.CondTypeChangeListener,
        TradeOrderOptionView.OrderTypeChangeListener,
        TradeOrderOptionView.SMTypeChangeListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();
    protected TradeOrderOptionView mView;
    protected OptionTradeOrderPanel mSingleController;
    protected OptionMultiOrderController mMultiController;
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;
    protected AbsTradeOrderMultiView.TradeMode mSMType = AbsTradeOrderMultiView.TradeMode.SINGLE;

    public TradeOrderOptionController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: mView is built in createView (presumably by the superclass constructor), the
     * panels need mView's tab contents, and setupView reads the panels' tab types, so listeners
     * and tabs are wired last.
     */
    private void init() {
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        createControllers();
        reloadView();
        refreshControllers();
        setupView();
    }

    protected void reloadView() {
        mView.reload();
    }

    private void onShowPage() {

    }

    /**
     * 刷新下頁面
     */
    public void refreshControllers() {
        mSingleController.onViewReset();
        mMultiController.onViewReset();
    }

    @Override
    public AccountType getAccountType() {
        return mView.getAccountType();
    }

    @Override
    protected void clearFields(List<TradeFieldId> fields) {
        // Field updates reach only the panel for the current mode; any other mode value is
        // ignored.
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.clearFields(fields);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.clearFields(fields);
        }

    }

    @Override
    protected void onPageEnter() {
    }

    @Override
    protected void onPageLeave() {
    }

    @Override
    public void onStatusChange(Object param, String status, SpotConnectionManager.SpotStatus updateType, ConnectionInfo timeStamp) {
        // Connection status goes to both panels, so the inactive one is current when the user
        // switches modes.
        if (mSingleController != null)
            mSingleController.onStatusChange(param, status, updateType, timeStamp);
        if (mMultiController != null)
            mMultiController.onStatusChange(param, status, updateType, timeStamp);
    }


    @Override
    public void onQueryResult(Object sender, Object data) {
        QueryResult queryResult = (QueryResult) data;
        // Only results tagged with the trade-date reference query cookie are forwarded; other
        // query results are dropped here.
        if (queryResult.cookie == mQueryDateRefEntry) {
            if (mSingleController != null)
                mSingleController.onQueryResult(sender, data);

            if (mMultiController != null)
                mMultiController.onQueryResult(sender, data);

        }
    }

    @Override
    public void onQueryStart(Object sender) {
    }

    @Override
    public void onQueryError(Object sender, NamedItem error) {
        super.onQueryError(sender, error);
        if (mSingleController != null)
            mSingleController.onQueryError(sender, error);
        if (mMultiController != null)
            mMultiController.onQueryError(sender, error);
    }

    @Override
    protected void handleMessage(String message) {
    }

    @Override
    protected void onOrderReply(String first, String second, TradeOrder order) {

        // Order replies go to both panels, so a reply for an order placed in one mode still
        // reaches that panel after a switch. The second reply string is not passed on.
        if (mSingleController != null)
            mSingleController.onOrderReply(first, order);

        if (mMultiController != null)
            mMultiController.onOrderReply(first, order);
    }

    /**
     * create Controllers
     */
    private void createControllers() {
        mSingleController = new OptionTradeOrderPanel(mContext, mView, mView.getSingleTabContent(), this);
        mMultiController = new OptionMultiOrderController(mContext, mView, mView.getMultiTabContent(), this);
    }

    @Override
    protected void createView() {
        mView = new TradeOrderOptionView(mContext);
    }

    private void setupView() {
        mView.setOnTabTypeChangeListener(this);
        mView.setOnSMTypeChangeListener(this);
        mView.setOnOrderChangeListener(this);
        mView.setOnCondTypeChangeListener(this);
        mView.setFunctionButtonClickListener(this);

        // Each tab content gets its own initial tab from its account, Option for single and
        // OptionM for multi. The call below then overrides the current tab with the active panel's
        // own tab type.
        mView.setTabType(TradeDefaults.getInitTabType(mView.getSingleTabContent().getTradeAccount(), ProductType.Option));
        mView.setCurrentTabType(TradeDefaults.getInitTabType(mView.getMultiTabContent().getTradeAccount(), ProductType.OptionM));

        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mView.setCurrentTabType(mSingleController.getTabType());

        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mView.setCurrentTabType(mMultiController.getTabType());
        }

        mView.initDisplay();
        addView(mView);
    }

    @Override
    public boolean isTradeReady() {
        // Stays false when mSMType matches neither mode, so no order is taken as ready.
        AbsTradeOrderSubPanel controller = null;
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            controller = mSingleController;
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            controller = mMultiController;
        }
        if (controller != null){
            return controller.isTradeReady();
        }
        return false;
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        logger.debug("{}, onVisible, isVisible={}", TAG, isVisible);
        if (isVisible) {
            onShowPage();
            // When the page becomes visible, the panel for the current mode is reactivated. When
            // it is hidden, the date reference is queried again and both panels are deactivated.
            applySMType(mSMType, false);
        } else {
            //刷新日期参考
            refreshDateRef();
            applySMType(mSMType, true);
        }
    }

    /**
     * isInvisible=true deactivates both panels whatever smType is. Otherwise only the panel for
     * smType becomes active; an unknown smType leaves both panels unchanged.
     */
    private void applySMType(AbsTradeOrderMultiView.TradeMode smType, boolean isInvisible) {
        if (!isInvisible) {
            if (smType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
                mSingleController.setActive(true);
                mMultiController.setActive(false);
            } else if (smType == AbsTradeOrderMultiView.TradeMode.MULTI) {
                mSingleController.setActive(false);
                mMultiController.setActive(true);
            }
        } else {
            mSingleController.setActive(false);
            mMultiController.setActive(false);
        }
    }

    private void refreshDateRef() {
        // The trade-date reference is queried only when AppConfig enables it.
        if (AppConfig.mEnableTDateRef) {
            queryTradeDateRef(mCurrentAccount);
        }
    }

    /**
     * 重設Tab
     *
     * @param pos
     */
    @Override
    public void resetTab(int pos) {
        super.resetTab(pos);
        mView.setTabType(pos);
    }

    public void resetOrderView() {
        mView.resetOrderView();
    }

    @Override
    public void setTradeEnabled(boolean isEnable) {
        super.setTradeEnabled(isEnable);
        mSingleController.setTradeEnabled(isEnable);
        mMultiController.setTradeEnabled(isEnable);
    }

    @Override
    public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        // A repeated order type is ignored, so panels only see real changes. The last value is
        // shared between both modes, so after a mode switch the same type is not forwarded again.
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
            mSingleController.onCondTypeChanged(ordCondType);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onCondTypeChanged(ordCondType);
        }
    }

    @Override
    public void onSideChanged(OrderSide side) {
        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.onSideChanged(side);
        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.onSideChanged(side);
        }
    }

    @Override
    public void onPrimaryClick() {
        // The primary button first updates the view, then cancels the order on the active panel.
        mView.onPrimaryClick();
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
        // Store the mode before activating panels, because every later event routes on mSMType.
        mSMType = smType;
        applySMType(smType, false);
    }

    @Override
    public void unregisterListener() {

        mSingleController.unregisterListener();
        mMultiController.unregisterListener();
    }

    @Override
    public void handleCommand(TradeAccount currAccount, TradeParams params) {
        // The view takes the params first. The symbol and price are then pushed only into the
        // panel for the current mode.
        mView.handleCommand(params);

        mView.setHoldingToOrderQty(params.mQty);

        if (mSMType == AbsTradeOrderMultiView.TradeMode.SINGLE) {
            mSingleController.updateQtyHandler(false);

            boolean priceSuccess = true;
            SymbolSelectionData symbolData = new SymbolSelectionData();
            // A list ID is copied onto the symbol data only when both are present, so a null
            // mSymbolData is never written to.
            if (!DjHelper.isNullOrEmpty(params.mListID) && params.mSymbolData != null) {
                params.mSymbolData.listID = params.mListID;
            }
            symbolData.setSymbol(params.mSymbolData);
            // If the price from params can't be applied, auto pricing is turned off and the raw
            // price is written back after the symbol change. Otherwise the symbol change would
            // refresh the price field.
            if (!applyPrice(params.mPrice)) {
                priceSuccess = false;
                mSingleController.setAutoPrice(false);
            } else {
                mSingleController.setAutoPrice(true);
            }
            mSingleController.changeOptionData(symbolData);
            //回填報價
            if (!priceSuccess) {
                mView.setPrice(params.mPrice);
            }

        } else if (mSMType == AbsTradeOrderMultiView.TradeMode.MULTI) {
            mMultiController.setQtyEnabled(false);
            boolean priceSuccess = true;
            SymbolSelection mMultiSymbolData = new SymbolSelection();
            mMultiSymbolData.mFirstBS = params.mBS1;
            mMultiSymbolData.mSecondBS = params.mBS2;

            // Multi mode expects both symbolBaseInfo and symbolBaseInfo2 on mSymbolData. Unlike
            // single mode, there is no null check here.
            mMultiSymbolData.mFirstSymbolID = params.mSymbolData.symbolBaseInfo.getSymbolId();
            mMultiSymbolData.mSecondSymbolID = params.mSymbolData.symbolBaseInfo2.getSymbolId();

            if (!applyPrice(params.mPrice)) {
                priceSuccess = false;
                mMultiController.setAutoPrice(false);
            } else {
                mMultiController.setAutoPrice(true);
            }
            mMultiController.changeMultiOptionData(mMultiSymbolData);
            if (!priceSuccess) {
                mView.setPrice(params.mPrice);
            }
        }
    }
}
