/*
 * Base for the trade-order main screen, which keeps one container per product type in
 * mMapOrderController2 and shows one at a time. onCreate sets up the inflater, resets the shared
 * TradeModeState, reads the supported trade types and then calls the subclass initControllers.
 * showSubView has the subclass prepare a container, sets each container's view visibility, records
 * mCurrentTradeType and runs changeVisibleLifeCycle, which acts only between onStart and onStop
 * and passes the active account to containers of matching account type. onDestroy lets containers
 * refresh their controllers, then releases the quantity rules and drops the map. Keyboard and
 * symbol-suggestion events are also routed here.
 */
package com.garnebex.djmodetrade2.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController2;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djcoreview.widget.controls.DropDownSettings;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeModeState;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderContainer;
import com.garnebex.djmodetrade2.presenter.TradeModeCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTradeOrderMainControllerBase extends TradeScreenController implements EventBus.EventListener, TradeModeCreator {

    // ===========================================
    // Fields
    // ===========================================

    private static final Logger logger = LoggerFactory.getLogger(AbsTradeOrderMainControllerBase.class);

    protected static ThemeManager mUITheme = ThemeManager.getInstance();

    protected LayoutInflater mInflater;
    protected ProductType mCurrentTradeType;
    /**
     * Filled from TradeDefaults.getSupportedTradeTypes in setupModules; stays 0 until onCreate.
     */
    protected int mSupportTypes = 0;
    /**
     * Created in setupModules and set to null by clearContainers; the visibility, refresh and
     * lookup methods iterate or read it without a null check, so they need to run after onCreate
     * and before onDestroy.
     */
    protected Map<ProductType, AbsBaseTradeOrderContainer> mMapOrderController2;
    protected List<ProductType> mSupportTradeTypeList = new ArrayList<ProductType>();
    /**
     * True between onStart and onStop; changeVisibleLifeCycle does nothing while it is false and
     * hideAllContainers does nothing while it is true.
     */
    protected boolean isOnStart = false;

    // ===========================================
    // Constructor
    // ===========================================

    public AbsTradeOrderMainControllerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ===========================================
    // Lifecycle
    // ===========================================

    @Override
    protected void onCreate() {
        super.onCreate();

        setupBase();
    }

    protected abstract void onStartLifeCycle();

    protected abstract void onStopLifeCycle();

    private void setupBase() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Modules are set up before initControllers, so the map and supported types exist when the
        // subclass builds its containers.
        setupModules();

        initControllers();
    }

    private void setupModules() {
        AutoSuggestionEditTextController.setSymbolSvc(mModeHost.SymbolSvc());
        mMapOrderController2 = new HashMap<ProductType, AbsBaseTradeOrderContainer>();
        mSupportTypes = TradeDefaults.getSupportedTradeTypes();
        // The shared TradeModeState is reset and then given this screen's mode host.
        TradeModeState.getInstance().reset();
        TradeModeState.getInstance().setModeHost(mModeHost);
    }

    @Override
    protected void onDestroy() {
        // Containers are refreshed while the map still exists; clearContainers then nulls it, so
        // the two calls cannot be swapped.
        releaseContainers();
        clearContainers();
        super.onDestroy();
    }

    protected void releaseContainers() {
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
        // With the type cleared, getCurrentContainer returns null from now on.
        mCurrentTradeType = null;
    }

    // ===========================================
    // Toolbar
    // ===========================================

    @Override
    public boolean isCustomToolbar() {
        // The custom toolbar is used only when a current container exists and reports its
        // controller ready; otherwise false.
        AbsBaseTradeOrderContainer container = getCurrentContainer();
        if (null != container) {
            return container.checkControllerReady();
        }
        return false;
    }

    // ===========================================
    // Visibility lifecycle
    // ===========================================

    @Override
    protected void onStart() {
        super.onStart();
        // The subclass hook runs before isOnStart is set, and changeVisibleLifeCycle only after,
        // because it returns early while the flag is false.
        onStartLifeCycle();
        isOnStart = true;
        changeVisibleLifeCycle(mCurrentTradeType);
    }

    @Override
    protected void onStop() {
        // The flag is cleared first because hideAllContainers returns early while it is true.
        isOnStart = false;
        hideAllContainers();
        onStopLifeCycle();
        super.onStop();
    }

    protected void changeVisibleLifeCycle(ProductType currentTradeType) {
        logger.debug("TRACE_ANIMATION, changeVisibleLifeCycle, tradeType={}, isOnStart={}", currentTradeType, isOnStart);
        if (!isOnStart) {
            return;
        }
        AbsBaseTradeOrderContainer tempContainer = null;
        ProductType tempTradeType = null;

        // Every container except the current one is hidden; with Stock and Future containers and
        // Stock current, only Future gets setContainerVisible(false).
        for (ProductType key : mMapOrderController2.keySet()) {
            tempContainer = mMapOrderController2.get(key);
            if (null == tempContainer) {
                continue;
            }
            if (null != mActiveAccount) {
                // The active account goes only to containers whose account type equals the
                // account's type; a container with a null account type never receives it.
                if (tempContainer.getAccountType() != null && tempContainer.getAccountType() == mActiveAccount.getAccType()) {
                    tempContainer.setActiveAccount(mActiveAccount);
                }
            }
            tempTradeType = key;

            if (tempTradeType != currentTradeType) {
                tempContainer.setContainerVisible(false);
            }
        }
        // The current container is shown after the loop; if none exists for the type, nothing is
        // shown.
        AbsBaseTradeOrderContainer container = mMapOrderController2.get(currentTradeType);
        if (null != container) {
            container.setContainerVisible(true);
        }
    }

    protected void hideAllContainers() {
        if (isOnStart) {
            return;
        }

        AbsBaseTradeOrderContainer tempController = null;

        for (ProductType key : mMapOrderController2.keySet()) {
            tempController = mMapOrderController2.get(key);
            if (null == tempController) {
                continue;
            }

            tempController.setContainerVisible(false);
        }
    }

    protected AbsBaseTradeOrderContainer getCurrentContainer() {
        if (null != mCurrentTradeType) {
            return mMapOrderController2.get(mCurrentTradeType);
        }
        return null;
    }

    // ===========================================
    // Sub view containers
    // ===========================================

    protected abstract void initControllers();

    protected int getContainerLayoutId(ProductType tradeType) {
        ProductType layoutTradeType = normalizeTradeType(tradeType);
        @SuppressWarnings("serial") Map<ProductType, Integer> mappingContainer = new HashMap<ProductType, Integer>() {
            {
                put(ProductType.Stock, AppResIds.LayoutRes.layout_trade_order_container_stock_emg);
                put(ProductType.Future, AppResIds.LayoutRes.layout_trade_order_container_future);
                put(ProductType.Option, AppResIds.LayoutRes.layout_trade_order_container_option);
                put(ProductType.EmgStock, AppResIds.LayoutRes.layout_trade_order_container_stock_emg);
                put(ProductType.Oversea, AppResIds.LayoutRes.layout_trade_order_container_oversea);
            }
        };
        if (mappingContainer.containsKey(layoutTradeType)) {
            return mappingContainer.get(layoutTradeType);
        }
        // Any other type falls back to the same container layout that Stock and EmgStock use.
        return AppResIds.LayoutRes.layout_trade_order_container_stock_emg;
    }

    /**
     * FutureM/OptionM 與 Future/Option 共用同一個 container layout。
     */
    private ProductType normalizeTradeType(ProductType tradeType) {
        // FutureM fails this test and returns Future; OptionM passes it, fails the next and
        // returns Option; Stock passes both and comes back unchanged.
        if (tradeType != ProductType.Future && tradeType != ProductType.FutureM) {
            if (tradeType != ProductType.Option && tradeType != ProductType.OptionM) {
                return tradeType;
            }
            return ProductType.Option;
        }
        return ProductType.Future;
    }

    protected void showSubView(ProductType tradeType) {
        logger.debug("TRACE_ANIMATION, showSubView2, tradeType={}", tradeType);

        // Step 1: Inflate container if not already created
        prepareContainer(tradeType);

        // Step 2: Show target container, hide all others
        setContainerVisibility(tradeType);

        // Step 3: Update current trade type
        mCurrentTradeType = tradeType;
        // Runs after the field update and is given the new type; while stopped it returns at once,
        // leaving only the view visibility set above.
        changeVisibleLifeCycle(mCurrentTradeType);
    }

    protected abstract void prepareContainer(ProductType tradeType);

    /**
     * 將所有 container 的可見性切換為 tradeType 對齊版本。
     */
    private void setContainerVisibility(ProductType tradeType) {
        for (ProductType key : mMapOrderController2.keySet()) {
            AbsBaseTradeOrderContainer container = mMapOrderController2.get(key);
            if (null == container) {
                continue;
            }
            // Sets Android view visibility, GONE for the others, separately from the
            // container-level setContainerVisible calls in changeVisibleLifeCycle.
            container.setVisibility(key == tradeType ? View.VISIBLE : View.GONE);
        }
    }

    protected void refreshContainers() {
        AbsBaseTradeOrderContainer tempController = null;

        for (ProductType key : mMapOrderController2.keySet()) {
            tempController = mMapOrderController2.get(key);
            if (null == tempController) {
                continue;
            }
            // Each container resumes its controllers; null entries are skipped.
            tempController.resumeControllers();
        }
    }

    /**
     * <p>
     * EventListener implements
     * </p>
     */
    @Override
    public void onEvent(String classTag, String action, Object data) {
        // Events are matched on the exact tag and action strings; any other tag or action is
        // ignored.
        if (classTag.equals("KeyboardControllerReceiver")) {

            // The data is cast based on the tag alone, so a KeyboardControllerReceiver event must
            // carry a KeyboardConfig or the cast throws ClassCastException.
            TradeKeyboardConstants.KeyboardConfig config = (TradeKeyboardConstants.KeyboardConfig) data;

            if (action.equals("KeyboardControllerOpen")) {
                // The AppConfig flag picks the keyboard implementation; only the older one is told
                // to move this view up through mViewToMoveUp.
                if (AppConfig.mEnableNewTradeKeyboard) {
                    TradeKeyboardController2.openKeyboard(getContext(), config);
                } else {
                    config.mViewToMoveUp = this;
                    TradeKeyboardController.openKeyboard(getContext(), config);
                }
            } else if (action.equals("KeyboardControllerClose")) {
                if (AppConfig.mEnableNewTradeKeyboard) {
                    TradeKeyboardController2.closeKeyboard();
                } else {
                    TradeKeyboardController.closeKeyboard();
                }
            }

        } else if (classTag.equals("SelectSymbolControlReceiver")) {

            // Likewise a SelectSymbolControlReceiver event must carry DropDownSettings; this view
            // is set as the one to move up when the suggestion list shows.
            DropDownSettings settings = (DropDownSettings) data;

            if (action.equals("AutoSuggestionControllerShowSuggestionList")) {
                settings.setMoveUpView(this);
                AutoSuggestionEditTextController.showSuggestionList(getContext(), settings);
            } else if (action.equals("AutoSuggestionControllerHideSuggestionList")) {
                AutoSuggestionEditTextController.hideSuggestionList();
            }
        }
    }
}
