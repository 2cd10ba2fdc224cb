/*
 * Base for the trade order screen that keeps one order container per product type, shows the
 * selected one and ties them to the screen's lifecycle. onCreate fetches an inflater, resets the
 * shared TradeModeState and binds it to the host, creates the empty container map, then calls the
 * subclass's initViews. showSubView records the chosen type, lets the subclass add its container
 * and updates visibility. onStart and onStop toggle isOnStart, which decides whether containers
 * are told they are visible. onDestroy walks the containers, releases the quantity rules and drops
 * the map and the current type.
 */
package com.garnebex.djcoreapp.view.place.orderbox.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeModeState;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderContainer;
import com.garnebex.djmodetrade2.presenter.TradeModeCreator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DaqAbsTradeOrderMainControllerBaseV2 extends TradeScreenController implements EventBus.EventListener, TradeModeCreator {

    private static final Logger logger = LoggerFactory.getLogger(DaqAbsTradeOrderMainControllerBaseV2.class);
    protected static ThemeManager mUITheme = ThemeManager.getInstance();

    protected int mSupportTypes = 0;
    /**
     * Containers keyed by product type, filled lazily by addTradeContainer. It is null after
     * clearContainers, and the methods that iterate it do not check for null, so they must run
     * between onCreate and onDestroy.
     */
    protected Map<ProductType, AbsBaseTradeOrderContainer> mMapOrderController2;
    /**
     * True between onStart and onStop. changeVisibleLifeCycle does nothing while it is false, and
     * hideAllContainers acts only while it is false.
     */
    protected boolean isOnStart = false;
    protected ProductType mCurrentTradeType;
    protected LayoutInflater mInflater;

    public DaqAbsTradeOrderMainControllerBaseV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        initialize();
    }

    abstract protected void initViews();
    abstract protected void addTradeContainer(ProductType mCurrentTradeType);
    private void initialize() {
        // Fetched first because the subclass inflates its containers with it.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // State is set up before initViews so the map exists before any subclass code adds
        // containers.
        initState();

        initViews();

    }

    private void initState() {
        //for symbolsearch
        AutoSuggestionEditTextController.setSymbolSvc(mModeHost.SymbolSvc());

        mMapOrderController2 = new HashMap<>();

        mSupportTypes = TradeDefaults.getSupportedTradeTypes();

        // TradeModeState is a singleton shared by the process; resetting it clears what an earlier
        // screen left before this screen's host is bound.
        TradeModeState.getInstance().reset();

        TradeModeState.getInstance().setModeHost(mModeHost);
    }

    @Override
    protected void onDestroy() {
        // Containers are walked before clearContainers nulls the map; the reverse order would find
        // nothing to walk.
        destroyContainers();
        clearContainers();
        super.onDestroy();
    }

    protected void destroyContainers() {
        if (mMapOrderController2 != null) {
            for (AbsBaseTradeOrderContainer container : mMapOrderController2.values()) {
                container.refreshControllers();
            }
        }
    }

    protected void clearContainers() {
        QtyRuleCenter.release();

        if (mMapOrderController2 != null) {
            mMapOrderController2.clear();
            mMapOrderController2 = null;
        }

        // With the type cleared, getCurrentContainer returns null, so isCustomToolbar reports
        // false.
        mCurrentTradeType = null;
    }

    @Override
    public boolean isCustomToolbar() {
        AbsBaseTradeOrderContainer orderContainer = getCurrentContainer();
        // False when no type is selected or its container is not built yet; otherwise the
        // container's readiness decides.
        return orderContainer == null ? false : orderContainer.checkControllerReady();
    }

    @Override
    protected void onStart() {
        super.onStart();

        setPendingDisplayRTMsg(true);

        updateTradeViews();

        // Set before changeVisibleLifeCycle, which returns early while the flag is false; swapping
        // the two lines would skip the visibility pass on start.
        isOnStart = true;
        changeVisibleLifeCycle(mCurrentTradeType);
    }

    @Override
    protected void onStop() {
        // Cleared first because hideAllContainers returns at once while isOnStart is true.
        isOnStart = false;
        hideAllContainers();

        releaseTradeViews();

        setPendingDisplayRTMsg(false);

        super.onStop();
    }

    /**
     * For each container, when this screen has an active account and the container declares an
     * account type, the container takes the active account registered for that type. Containers of
     * other types are marked not visible, then the container for tradeType, if built, is marked
     * visible. A tradeType with no container leaves all of them hidden.
     */
    protected void changeVisibleLifeCycle(ProductType tradeType) {
        logger.debug("TRACE_ANIMATION, changeVisibleLifeCycle, tradeType={}, isOnStart={}", tradeType, isOnStart);
        if (!isOnStart) return;

        Set<ProductType> keySet = mMapOrderController2.keySet();
        for (ProductType key : keySet) {
            final AbsBaseTradeOrderContainer container = mMapOrderController2.get(key);
            if (container == null) continue;

            if (mActiveAccount != null && container.getAccountType() != null) {
                TradeAccount account = ActiveAccountManager.getActiveAccountFor(container.getAccountType());
                if (account != null) {
                    container.setActiveAccount(account);
                }
            }

            if (key != tradeType) {
                container.setContainerVisible(false);
            }
        }

        AbsBaseTradeOrderContainer controller = mMapOrderController2.get(tradeType);
        if (controller != null) {
            controller.setContainerVisible(true);
        }
    }

    protected void hideAllContainers() {
        if (isOnStart) {
            return;
        }
        Set<ProductType> keySet = mMapOrderController2.keySet();
        for (ProductType key : keySet) {
            final AbsBaseTradeOrderContainer controller = mMapOrderController2.get(key);
            if (controller == null) continue;
            controller.setContainerVisible(false);
        }
    }

    protected AbsBaseTradeOrderContainer getCurrentContainer() {
        if (mCurrentTradeType != null) {
            return mMapOrderController2.get(mCurrentTradeType);
        } else {
            return null;
        }
    }

    /**
     * Futures and options variants share one layout each. For example OptionM normalizes to Option
     * and gets the option layout, while EmgStock or None match no key and fall back to the stock
     * emg layout. The map is rebuilt on each call, so the stock entry reflects the feature flag at
     * call time.
     */
    protected int getContainerLayoutResId(ProductType type) {
        type = normalizeTradeType(type);

        final Map<ProductType, Integer> map = new HashMap<ProductType, Integer>() {
            {
                put(ProductType.Stock, getStockEmgContainerResourceID());
                put(ProductType.Future, AppResources.layout.layout_trade_order_container_future);
                put(ProductType.Option, AppResources.layout.layout_trade_order_container_option);
                put(ProductType.Oversea, AppResources.layout.layout_trade_order_container_oversea);
            }
        };
        if (map.containsKey(type)) {
            return map.get(type);
        }

        return AppResIds.layout.layout_trade_order_container_stock_emg;
    }

    private int getStockEmgContainerResourceID() {
        if (TradeUtil.isFeatureEnabled()) {
            return AppResources.layout.layout_trade_order_container_stock_emg_quote_odd;
        } else {
            return AppResources.layout.layout_trade_order_container_stock_emg;
        }
    }

    // Folds the M variants of futures and options into their base type
    protected ProductType normalizeTradeType(ProductType type) {
        if (type == ProductType.Future || type == ProductType.FutureM) {
            return ProductType.Future;
        }
        if (type == ProductType.Option || type == ProductType.OptionM) {
            return ProductType.Option;
        }
        return type;
    }

    protected void showSubView(ProductType tradeType) {
        logger.debug("TRACE_ANIMATION, showSubView2, tradeType={}", tradeType);
        // Recorded before the container is added so getCurrentContainer and the bottom dock lookup
        // see the new type.
        mCurrentTradeType = tradeType;

        addTradeContainer(tradeType);

        // Sets view visibility, VISIBLE or GONE, on each container; changeVisibleLifeCycle then
        // sets each container's own visible state, but only while started.
        updateContainerVisibility(tradeType);

        changeVisibleLifeCycle(tradeType);
    }

    private void updateContainerVisibility(ProductType tradeType) {
        Set<ProductType> keySet = mMapOrderController2.keySet();
        for (ProductType key : keySet) {
            final AbsBaseTradeOrderContainer container = mMapOrderController2.get(key);
            if (container == null) continue;
            container.setVisibility((key == tradeType) ? VISIBLE : GONE);
        }
    }

    protected void refreshContainers() {
        Set<ProductType> keySet = mMapOrderController2.keySet();
        for (ProductType key : keySet) {
            final AbsBaseTradeOrderContainer container = mMapOrderController2.get(key);
            if (container == null) continue;

            // Resumes the controllers of each built container; the subclass's reset relies on
            // this.
            container.resumeControllers();
        }

    }

    private void setPendingDisplayRTMsg(boolean bEnable) {
        // Sends the PendingDisplayRTMsg action to the host with the flag as the extra argument:
        // true from onStart and false from onStop.
        mModeHost.onModeWindowNotify(this, ModeAction.PendingDisplayRTMsg, null, bEnable);
    }

    abstract protected void updateTradeViews();
    abstract protected void releaseTradeViews();

    @Override
    public void onEvent(String name, String alias, Object param) {

    }
}
