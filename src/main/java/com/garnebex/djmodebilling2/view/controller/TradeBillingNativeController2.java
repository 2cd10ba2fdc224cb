/*
 * Hosts a billing page as a native view that hands most of its work to a content view controller.
 * onShow2 builds a TradeBillingControllerHolder from the account config, and setParams takes the
 * billing helper and the content, filter and footer controllers from it. loadData then inflates
 * the layout, docks the content controller's view and finds the keyboard holder. onStart and
 * onStop register and unregister status, event-bus and match-report listeners in matching pairs.
 * So onShow2 must run before loadData, and loadData before onStart, or the controller and keyboard
 * layout they use are still unset.
 */
package com.garnebex.djmodebilling2.view.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.TradeTitleTableManager;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController2;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;
import com.garnebex.djmodebilling2.view.BillingAccountListener;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.HashMap;

public class TradeBillingNativeController2 extends TradeBillingViewControllerBase
        implements EventBus.EventListener,
        MatchReportCallbacks.MatchReportListener,
        SpotConnectionManager.StatusChangeListener,
        MessageBox.ResultCallback, BillingPageView{

    /**
     * Shared billing helper from BillingConfigManager, set in setParams; it supplies the current
     * account and the per-model account configs.
     */
    protected BillingModeBase mBillingHelper;

    protected TradeBillingFooterController mFooterController;
    /**
     * Content view controller taken from the holder in setParams; lifecycle, loading, refresh and
     * connection callbacks are forwarded to it.
     */
    protected BillingViewListener mTradeBillingViewController;
    protected BillingFilterControllerBase mFilterController;
    /**
     * Created in the constructor, unlike the other controllers, so it exists before setParams; it
     * is shown in onStart, hidden in onStop and given the content controller in loadData.
     */
    protected BillingAccountListener mTradeBillingAccManager;

    /**
     * Found in loadData and registered with the event bus in onStart under
     * "KeyboardControllerFrameLayout".
     */
    protected FrameLayout mKeyboardLayout;

    public TradeBillingNativeController2(Context context) {
        this(context, null);
    }

    public TradeBillingNativeController2(Context context,
                                         AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        mTradeBillingAccManager = new BillingAccountListener();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Fetches the helper first because the account lookup at the end needs it, then copies the
     * config and the three controllers out of the holder.
     */
    public void setParams(TradeBillingControllerHolder holder) {
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        mModelConfig = holder.mConfig;
        mTradeBillingViewController = holder.getTradeBillingViewController();
        mFilterController = holder.getFilterController();
        mFooterController = holder.getFooterController();

        // Wires the filter and footer controllers into the content controller so it can drive
        // them.
        mTradeBillingViewController.setControllers(mFilterController, mFooterController);

        // The current account's TSID is pushed to both the title-table and field-schema managers
        // so their schemas match that account; with no account both keep their previous TSID.
        TradeAccount currentAccount = mBillingHelper.getCurrentAccount();
        if(currentAccount != null) {
            TradeTitleTableManager.getInstance().setTSID(currentAccount.getTSID());
            TradeFieldSchemaManager.getInstance().setTSID(currentAccount.getTSID());
        }
    }

    @Override
    public View getNativeRootView() {
        return this;
    }

    @Override
    public void onShow2() {
        // Looks up the account config by model name; when it is null nothing is built and the
        // controllers stay unset.
        QueryConfig config = mBillingHelper.getAccountConfig(mModelConfig.mModelName);
        if(config != null) {
            TradeBillingControllerHolder holder = new TradeBillingControllerHolder(mContext, config);
            holder.setHostController(this);
            holder.initControllers(this.mBillingHelper.getCurrentAccount(), mModelConfig.mViewID, config, null);

            setParams(holder);

            // Only a content controller that is also a TradeBillingViewControllerBase gets onShow2
            // forwarded.
            if (mTradeBillingViewController instanceof TradeBillingViewControllerBase) {
                ((TradeBillingViewControllerBase) mTradeBillingViewController).onShow2();
            }
        }
    }

    @Override
    public void onFieldsUpdated(int fetchOption, int[] indexTable) {
        // Ignores fetchOption and indexTable; it only refreshes the footer state, and only once
        // setParams has supplied a content controller.
        if (mTradeBillingViewController == null ) return;

        if(mFooterController != null) {
            mFooterController.updateFooterState();
        }
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return false;
    }

    @Override
    public void showLoading(boolean bLoading) {
        if (mTradeBillingViewController != null) {
            mTradeBillingViewController.showLoading(bLoading);
        }
    }

    @Override
    public void applyFilter(HashMap<String, String> tory, boolean fUserActive) {
    }

    @Override
    public void loadData() {
        // Inflates with attachToRoot true, so the layout's children are added to this view and the
        // findViewById calls below search it.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(BillingResources.layout.layout_billing_native_2, this, true);

        //Footer
        LinearLayout footerDock = (LinearLayout) findViewById(BillingResources.id.id_billing_native_2_footer_dock);
        ViewGroup viewControllerDock = (ViewGroup) findViewById(BillingResources.id.id_billing_native_2_viewcontroller_dock);

        // The content controller is prepared with onShow3 and handed to the account manager before
        // its view is added to the dock.
        mTradeBillingViewController.onShow3();
        mTradeBillingAccManager.setContentViewControllers(mTradeBillingViewController);
        viewControllerDock.addView(mTradeBillingViewController.getView());

        mKeyboardLayout = (FrameLayout) findViewById(BillingResources.id.id_billing_native_keyboard_holder_layout);
    }

    @Override
    public void reload() {
        // Reloading is done by isCustomToolbar; its boolean result is dropped.
        isCustomToolbar();
    }

    @Override
    public void onDestroy() {
        // Stops status callbacks before destroying the content controller; onDestroy2 is an alias
        // for this.
        TradeServiceHost.removeStatusCallback(this);
        mTradeBillingViewController.onDestroy2();
    }

    @Override
    public void onDestroy2() {
        onDestroy();
    }

    @Override
    public void onStart() {
        // onStatusChange reads mVisible to choose between resetting the query now and flagging a
        // restart for later.
        mVisible = true;

        TradeServiceHost.addStatusCallback(this);

        // onStop unregisters these three keys with the same objects, so the two lists must stay
        // matched.
        EventBus.register("CALLBACK_KEYEVENT", this);
        EventBus.register("KeyboardControllerFrameLayout", mKeyboardLayout);
        EventBus.register("KeyboardControllerReceiver", this);

        MatchReportCallbacks.addListener(this);

        if (mTradeBillingViewController != null) {
            mTradeBillingViewController.onStart2();
        }

        if (mTradeBillingAccManager != null) {
            mTradeBillingAccManager.show();
        }
    }

    /**
     * Alias of onStart, as onStop2-style callers expect; onPause likewise maps to onStop.
     */
    @Override
    public void onStart2() {
        onStart();
    }

    @Override
    public void onStop() {
        // Mirrors onStart step by step; the content controller then gets both onStop2 and onPause.
        mVisible = false;

        TradeServiceHost.removeStatusCallback(this);

        EventBus.unregister("CALLBACK_KEYEVENT", this);
        EventBus.unregister("KeyboardControllerFrameLayout", mKeyboardLayout);
        EventBus.unregister("KeyboardControllerReceiver", this);

        MatchReportCallbacks.removeListener(this);

        if (mTradeBillingViewController != null) {
            mTradeBillingViewController.onStop2();
            mTradeBillingViewController.onPause();
        }

        if (mTradeBillingAccManager != null) {
            mTradeBillingAccManager.hide();
        }
    }

    @Override
    public void onStatusChange(Object caller, String connType,
                               SpotConnectionManager.SpotStatus status, ConnectionInfo info) {
        // The network-fail flag is recomputed from isConnectedState on every status change and
        // passed straight to showNoDataState.
        mIsNetworkFail = !SpotConnectionManager.SpotStatus.isConnectedState(status);
        mTradeBillingViewController.showNoDataState(mIsNetworkFail, true);

        // A continued failure while visible resets the query and refreshes at once; while hidden
        // it only marks that a restart is needed. A continued OK just refreshes, and any other
        // status only updates the no-data state.
        if (status == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            if(mVisible) {
                if (mTradeBillingViewController != null) {
                    mTradeBillingViewController.resetQuery();
                    onRefresh2();
                }
            }else{
                mTradeBillingViewController.setNeedRestartService(true);
            }
        } else if (status == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
            onRefresh2();
        }
    }

    @Override
    public void onPause() {
        // Pausing is the same as stopping here, so every listener added in onStart is removed.
        onStop();
    }

    @Override
    public void onRefresh2() {
        if (mTradeBillingViewController != null) {
            mTradeBillingViewController.onRefresh2();
        }
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
        // Tapping a match-report notification pauses this page, which also unregisters it from
        // match-report callbacks.
        onPause();
    }

    @Override
    public void onEvent(String eventName, String event, Object eventObj) {
        // Only "KeyboardControllerReceiver" events are handled; eventObj is cast to KeyboardConfig
        // before the event is checked, so any object sent under this name must be a KeyboardConfig
        // or null.
        if (eventName.equals("KeyboardControllerReceiver")) {
            TradeKeyboardConstants.KeyboardConfig config = (TradeKeyboardConstants.KeyboardConfig)eventObj;
            if (event.equals("KeyboardControllerOpen")) {
                // AppConfig.mEnableNewTradeKeyboard selects the keyboard controller; only the
                // older one needs mViewToMoveUp, which is the content controller's view or,
                // without one, this view.
                if(AppConfig.mEnableNewTradeKeyboard) {
                    TradeKeyboardController2.openKeyboard(mContext, config);
                }else{
                    if (mTradeBillingViewController != null) {
                        config.mViewToMoveUp = mTradeBillingViewController.getView();
                    } else {
                        config.mViewToMoveUp = this;
                    }

                    TradeKeyboardController.openKeyboard(mContext, config);
                }
            } else if (event.equals("KeyboardControllerClose")) {
                // Closing uses the same flag, so a keyboard is closed by the same controller that
                // opened it.
                if(AppConfig.mEnableNewTradeKeyboard) {
                    TradeKeyboardController2.closeKeyboard();
                }else{
                    TradeKeyboardController.closeKeyboard();
                }
            }
        }
    }

    @Override
    public BillingViewListener getContentViewController() {
        return mTradeBillingViewController;
    }

    @Override
    public boolean isCustomToolbar() {
        BillingModeBase helper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        // The default trade page is opened first; the full-screen popup is ended only on the
        // non-attribute branch below.
        helper.getBillingModel().openDefaultTradePage(helper.getModeHost());

        // When billing is enabled for this view ID, the page pauses, releases the content
        // controller and has the data provider load the view again.
        if (helper.isBillingEnabled(mModelConfig.mViewID)) {
            onPause();
            mTradeBillingViewController.release();

            BillingDataProvider dataProvider = helper.getModelDataProvider(mModelConfig);
            final String viewID = mModelConfig.mViewID;
            // For example, "Orders" loads the normal view and ends any full-screen popup, while
            // "Orders_Attribute" loads the attribute view and leaves the popup open.
            if (!viewID.endsWith("_Attribute")) {
                dataProvider.loadView(viewID);
                helper.getBillingModel().endFullScreenPopupIfOpen(helper.getModeHost());
            } else {
                dataProvider.loadAttributeView(viewID);
            }
        }
        // Returns true on every path, whether or not billing was enabled.
        return true;
    }

    @Override
    public void onResult(MessageBox.DialogResult result, Object args) {

    }
}
