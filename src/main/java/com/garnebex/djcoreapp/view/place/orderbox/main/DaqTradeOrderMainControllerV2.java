/*
 * Concrete order screen that puts each product type's container into a sub-view dock and the
 * current container's optional extra view into a second dock. Selecting a type through
 * setTradeType inflates and caches that type's container on first use, assigns a default account,
 * and replays order parameters that arrived before the container existed. It also serves as view
 * host for the containers, forwarding symbol status, flash-order requests and page refreshes to
 * the mode host as ModeAction notifications. It registers itself on the event bus as a supplier of
 * the bottom button dock.
 */
package com.garnebex.djcoreapp.view.place.orderbox.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxFactory;
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeModeState;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderContainer;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.view.TradeOrderViewHost;
import com.garnebex.djmodetrade2.view.ViewEventListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqTradeOrderMainControllerV2 extends DaqAbsTradeOrderMainControllerBaseV2 implements OrderBoxFactory, TradeOrderViewHost {

    private final Logger logger = LoggerFactory.getLogger(DaqTradeOrderMainControllerV2.class);

    protected ViewGroup mSubViewDock;
    protected ViewGroup mExtraViewDock;

    /**
     * Order parameters held back by setOpenTradePageOption because their container was not built
     * yet; addTradeContainer replays them and doHoldingToOrder clears them.
     */
    protected TradeParams mUnHandledHoldingToOrderData;

    /**
     * Last status text sent to the host; showStockInfo uses it to skip repeats, and an empty value
     * lets the next non-empty text through.
     */
    private String mLastMsnSymbolStateString = "";

    /**
     * Returned by isReady; no code here changes it after construction.
     */
    private boolean mNeedCheckTDate = AppConfig.DEFAULT_CHECK_TDATE;

    public DaqTradeOrderMainControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        mSubViewDock = (ViewGroup) findViewById(AppResources.id.id_trade_order_sub_viewdock);
        mExtraViewDock = (ViewGroup) findViewById(AppResources.id.id_trade_order_main_content_extra_view_dock);

        // Registers this screen as a bottom button dock supplier; getBottomButtonsDock looks up
        // receivers under the same key.
        EventBus.register("BOTTOM_BUTTON_GROUP_HOLDER", this);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initViews so the bus no longer lists this screen as a dock
        // supplier.
        EventBus.unregister("BOTTOM_BUTTON_GROUP_HOLDER", this);

        super.onDestroy();
    }

    public void setTradeType(ProductType tradeType) {
        // Null is ignored, so the current type stays selected.
        if (tradeType == null) return;

        onTradeTypeChanged(tradeType);
    }

    /**
     * Always empties the dock first, then re-adds the current container's extra view if it has
     * one; otherwise the dock is hidden.
     */
    private void updateExtraView() {
        mExtraViewDock.removeAllViews();
        AbsBaseTradeOrderContainer controller = getCurrentContainer();
        if (controller != null) {
            View view = controller.getExtraView();
            if (view != null) {
                // A View can have only one parent and addView throws if it is still attached
                // elsewhere, so it is detached first.
                if (view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }

                setExtraViewDockVisible(true);
                mExtraViewDock.addView(view);
            } else {
                setExtraViewDockVisible(false);
            }
        } else {
            setExtraViewDockVisible(false);
        }
    }

    /**
     * Hiding uses INVISIBLE, so the dock keeps its layout space; visibility is set only when it
     * actually changes.
     */
    private void setExtraViewDockVisible(boolean bEnable) {
        if (bEnable) {
            if (mExtraViewDock.getVisibility() != VISIBLE) {
                mExtraViewDock.setVisibility(VISIBLE);
            }
        } else {
            if (mExtraViewDock.getVisibility() == VISIBLE) {
                mExtraViewDock.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void updateTradeViews() {
         // Fills in an account only when none is active yet, then refreshes the extra view for the
         // current container.
         applyDefaultAccount(getCurrentContainer());

        updateExtraView();

        // The keyboard services are wired only when the new trade keyboard is off.
        if (!AppConfig.mEnableNewTradeKeyboard) {
            TradeKeyboardController.setSymbolSvc(mModeHost.SymbolSvc());
            TradeKeyboardController.setQuoteSvc(mModeHost.QuoteSvc());
        }
    }

    /**
     * Adopts the container's own trade account as the screen's account the first time; once
     * mActiveAccount is set, later containers do not override it.
     */
    private void applyDefaultAccount(AbsBaseTradeOrderContainer controller) {
        if (controller != null && mActiveAccount == null) {
            setTradeOrderActiveAccount(controller.getTradeAccount());
        }
    }

    protected void onTradeTypeChanged(ProductType tradeType) {
        logger.debug("onTradebarTypeChanged, TradeType={}, mCurrentTradeType={}", tradeType, mCurrentTradeType);

        // Reselecting the current type does nothing, so containers are not added or shown again.
        if (mCurrentTradeType == tradeType) return;

        showSubView(tradeType);

    }

    @Override
    protected void addTradeContainer(ProductType tradeType) {
        AbsBaseTradeOrderContainer container = mMapOrderController2.get(tradeType);
        if (container == null) {
            int id = this.getButtonResId(tradeType, true);
            // A -1 id means there is no layout for this type, so nothing is added.
            if (id == -1) return;


            // Inflated without a parent; it is attached to the dock below.
            container = (AbsBaseTradeOrderContainer) mInflater.inflate(id, null);
            container.setParent(this);

            container.setTradeEventCallback(TradeModeState.getInstance());

            container.setQuoteService(mModeHost.QuoteSvc());
            container.setSymbolService(mModeHost.SymbolSvc());
            container.setViewHost(this);
            container.setIPresenterHelper(this);
            container.setInitTradeType(tradeType);

            container.initContainer();

            mSubViewDock.addView(container);
            container.requestLayout();

            mMapOrderController2.put(tradeType, container);
        }
        applyDefaultAccount(container);
        // Example: params for Future arrive before the Future container exists, so
        // setOpenTradePageOption stores them; once the Future container is added here, they are
        // replayed and applied to it.
        if (mUnHandledHoldingToOrderData != null) {
            setOpenTradePageOption(mUnHandledHoldingToOrderData);
        }
    }

    @Override
    public TradeMode create(ProductType tradeType, boolean by) {
        // Delegates to TradeOrderContainerFactory, passing the flag as its condition argument.
        return TradeOrderContainerFactory.createOrderContainer(getContext(), tradeType, by);
    }

    /**
     * Always returns two slots, left then right; both stay null when no dock is found. The buttons
     * are looked up once and cached, and each call restyles them, enabling them and clearing their
     * text and click listener.
     */
    @Override
    public TextView[] getBottomButtons() {
        final ViewGroup bottomDock = getBottomButtonsDock();
        final TextView[] result = new TextView[2];
        if (bottomDock != null) {
            if (mBottomLeftBtn == null) {
                mBottomLeftBtn = (TextView) bottomDock.findViewById(AppResIds.id.id_trade_order_bottom_btn_left);
            }
            result[0] = mBottomLeftBtn;
            if (mBottomRightBtn == null) {
                mBottomRightBtn = (TextView) bottomDock.findViewById(AppResIds.id.id_trade_order_bottom_btn_right);
            }
            result[1] = mBottomRightBtn;

            for (int i = 0; i < result.length; i++) {
                styleBottomButton(result[i]);
            }
        }
        return result;
    }
    private TextView mBottomLeftBtn;
    private TextView mBottomRightBtn;

    // The first registered holder that supplies a dock wins
    public ViewGroup getBottomButtonsDock() {
        // Receivers under the key are cast to OrderBoxFactory and asked in order, and this screen
        // answers with its own bottom dock. Returns null when there are no receivers or none
        // supplies a dock.
        LinkedList<Object> listeners = EventBus.getReceivers("BOTTOM_BUTTON_GROUP_HOLDER");
        if (listeners.size() > 0) {
            ViewGroup dock = null;
            for (Object listener : listeners) {
                OrderBoxFactory holder = (OrderBoxFactory) listener;
                if (holder != null) {
                    dock = holder.createContainer(mCurrentTradeType);
                    if (dock !=null) {
                        break;
                    }
                }
            }
            return dock;
        }
        return null;
    }

    private void styleBottomButton(TextView button) {
        button.setEnabled(true);
        button.setText("");
        button.setTextColor(ContextCompat.getColorStateList(mContext, AppResIds.color.text_selector_trade_order_button));
        button.setOnClickListener(null);
        button.setBackgroundResource(android.R.color.black);
    }

    @Override
    public ViewGroup createContainer(ProductType tradeType) {
        // The trade type is ignored; the dock is looked up among this screen's own views.
        return (ViewGroup) findViewById(AppResIds.id.id_trade_order_bottom_dock);
    }

    /**
     * With bContainer true the container layout is returned. Otherwise it returns the trade bar
     * button id for the four base types, and -1 for any other type such as FutureM or None.
     */
    protected int getButtonResId(ProductType type, boolean bContainer) {
        if (bContainer) {
            return getContainerLayoutResId(type);
        } else {
            switch (type) {
                case Stock:
                    return AppResIds.id.id_tradebar_stock_button;
                case Future:
                    return AppResIds.id.id_tradebar_future_button;
                case Option:
                    return AppResIds.id.id_tradebar_option_button;
                case Oversea:
                    return AppResIds.id.id_tradebar_oversea_button;
            }
        }
        return -1;
    }

    @Override
    public void setOpenTradePageOption(TradeParams params) {
        // Disabled trade types are dropped without touching any pending params.
        if (!TradeUtil.isTradeTypeEnabled(params.mTradeType)) return;

        // Earlier pending params are discarded; the new ones either apply now or become the
        // pending ones.
        mUnHandledHoldingToOrderData = null;

        logger.debug("onHoldingToOrder, TradeType={}", params.mTradeType);

        ProductType tradeType = params.mTradeType;
        // The button id is only logged below.
        int resId = getButtonResId(tradeType, false);

        // None and EmgStock are routed to the Stock container when Stock trading is enabled, while
        // the params keep their own mTradeType. If Stock is disabled, None stops at the check
        // below and EmgStock looks up its own container.
        if (params.mTradeType == ProductType.None || params.mTradeType == ProductType.EmgStock) {
            if (TradeUtil.isTradeTypeEnabled(ProductType.Stock)) {
                tradeType = ProductType.Stock;
                resId = getButtonResId(tradeType, false);
            }
        }

        logger.debug("TRACE_TRADEBAR_INIT, setOpenTradePageOption, button.getId()={}", resId);

        if (tradeType != ProductType.None) {
            final AbsBaseTradeOrderContainer controller = mMapOrderController2.get(tradeType);
            if (controller != null) {
                doHoldingToOrder(tradeType, params);
            } else {
                mUnHandledHoldingToOrderData = params;
            }
        }
    }

    private void doHoldingToOrder(ProductType tradeType, TradeParams params) {
        AbsBaseTradeOrderContainer controller = mMapOrderController2.get(tradeType);
        logger.debug("onHoldingToOrder, doSubControllerOnHoldingToOrder, tradeType={}, controller={}", tradeType, controller);

        if (controller != null) {
            // Applies the params to the container with the screen's current active account, then
            // clears the pending slot.
            controller.handleSymbolChange(mActiveAccount, params);
            mUnHandledHoldingToOrderData = null;
        }
    }

    @Override
    public void refreshView() {

        // Asks the host to open the trade page in Order mode.
        TradeParams params = new TradeParams();
        params.mTradeMode = TradeParams.TradeMode.Order;
        mModeHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, params);

    }

    @Override
    public void updateOrderInfo(TradeAccount account, boolean forceUpdate) {
        logger.debug("TRACE_ACCOUNT_SYNC, setTradeOrderActiveAccount, account={}, forceUpdate={}, mActiveAccount={}",
                account, forceUpdate, mActiveAccount);
        // Accounts are compared by reference; forceUpdate reapplies even the same account.
        if (forceUpdate || account != mActiveAccount) {
            setTradeOrderActiveAccount(account);
        }
    }

    @Override
    public void showStockInfo(boolean show, String symbolId, SettleState settle, String state, String status) {
        // An empty symbol sends nothing and leaves the last status text unchanged.
        if (DjHelper.isNullOrEmpty(symbolId)) return;

        List<Object> params = new ArrayList<>();

        if (show) {
            // The builder must return at least two entries: the status text first, the time text
            // second.
            List<String> result = TradeStatusText.buildStatusTexts(getContext(), symbolId, settle, state, status);
            String severityState = result.get(0);
            String timeInfo = result.get(1);

            logger.debug("showMsnSymbolState, show={}, symbolID={}, settle={}, state={}, symbolStatus={}, statusBarText={}, statusBarTime={}, mLastMsnSymbolStateString={}",
                    show, symbolId, settle, state, status, severityState, timeInfo, mLastMsnSymbolStateString);

            if (!DjHelper.isNullOrEmpty(severityState)) {
                // If the new text equals the last one sent, nothing is sent. A different text is
                // stored and sent as true, symbolId, text, time. Either way the method returns
                // here.
                if (DjHelper.isNullOrEmpty(mLastMsnSymbolStateString) || !mLastMsnSymbolStateString.equals(severityState)) {
                    logger.debug("showMsnSymbolState, mLastMsnStateString diff!!, mLastMsnSymbolStateString={}, statusBarText={}", mLastMsnSymbolStateString, result);

                    mLastMsnSymbolStateString = severityState;

                    params.add(true);
                    params.add(symbolId);
                    params.add(severityState);
                    params.add(timeInfo);

                    mModeHost.onModeWindowNotify(this, ModeAction.MsnShowSymbolState, params, null);
                }
                return;
            }
        }

        // Reached when show is false or the status text is empty: the stored text is cleared so
        // the next status is sent, and the host is told to hide with false and symbolId.
        resetMsnSymbolState();

        logger.debug("showMsnSymbolState, show=false, symbolID={}, settle={}, state={}, symbolStatus={}, mLastMsnSymbolStateString={}",
                symbolId, settle, state, status, mLastMsnSymbolStateString);

        params.add(false);
        params.add(symbolId);

        mModeHost.onModeWindowNotify(this, ModeAction.MsnShowSymbolState, params, null);
    }

    @Override
    public boolean isReady() {
        return mNeedCheckTDate;
    }

    @Override
    public TradeAccount getOrderInfo(AccountType type) {
        // The type is only checked for null; the same active account is returned whatever type is
        // asked for.
        if (mActiveAccount == null || type == null) return null;

        logger.debug("TRACE_ACTIVE_ACCOUNT, getActiveAccount, mActiveAccount)={}, accountType={}", mActiveAccount, type);

        return mActiveAccount;
    }

    @Override
    public void submitOrder(AccountType accountType, ProductType productType, String symbol) {
        // Requests with a null account type or symbol, or an invalid product type, are dropped
        // without notice.
        if (accountType == null || !ProductType.isValid(productType) || symbol == null) return;

        // The host receives the list in this order: account type, product type, symbol.
        List<Object> data = new ArrayList<Object>();
        data.add(accountType);
        data.add(productType);
        data.add(symbol);

        mModeHost.onModeWindowNotify(this, ModeAction.OpenFlashPlace, data, null);
    }

    @Override
    public void submitOrderWithListener(AccountType accountType, ProductType productType, String symbol, ViewEventListener viewEventListener) {
        if (accountType == null || !ProductType.isValid(productType) || symbol == null) return;

        List<Object> data = new ArrayList<Object>();
        data.add(accountType);
        data.add(productType);
        data.add(symbol);

        // The listener is added as a fourth item only when present, so the host gets three or four
        // items.
        if (viewEventListener != null) {
            data.add(viewEventListener);
        }

        mModeHost.onModeWindowNotify(this, ModeAction.OpenFlashPlace, data, null);
    }

    @Override
    public void setOrderSide(OrderSide side) {
        // Delegates to OrderBoxUtils with this screen and the chosen side.
        OrderBoxUtils.refreshOrderBox(getContext(), this, side);
    }

    @Override
    public ModeHost getIMostHost() {
        return mModeHost;
    }


    public void resetMsnSymbolState() {
        logger.debug("resetLastMsnSymbolStateString");
        mLastMsnSymbolStateString = "";
    }

    @Override
    public void reset() {
        // After the base reset, each built container resumes its controllers.
        super.reset();
        refreshContainers();
    }

    /**
     * Nothing to release here, though onStop still calls it.
     */
    @Override
    protected void releaseTradeViews() {
    }

}
