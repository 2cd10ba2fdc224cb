/*
 * Hosts a native billing page as an Android view: it inflates the billing layout and wires a list
 * controller, a filter controller and a footer controller, then keeps the query-condition text in
 * step with them. loadData expects mModelConfig and mFilterController to be set already, as
 * setParams does. onShow2 rebuilds the controllers from the account's current QueryConfig and
 * calls rebuildView. onStart2 and onPause pair up registrations on the EventBus, TradeServiceHost
 * and MatchReportCallbacks, and the mVisible flag they set decides how a failing connection is
 * handled. Changes from the symbol filter box, the select-symbol presenter or incoming data end in
 * queryWithFilters or onDataReceived. isCustomToolbar performs the close logic.
 */
package com.garnebex.djmodebilling2.view.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.TradeTitleTableManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController2;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.view.quote.FilterSymbolResultView;
import com.garnebex.djcoreview.view.quote.SymbolFilterList;
import com.garnebex.djcoreview.view.quote.SymbolFilterView;
import com.garnebex.djcoreview.widget.button.PressHighlight;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;
import com.garnebex.djmodebilling2.controller2.BillingListController;
import com.garnebex.djmodebilling2.controller2.BillingQuoteConfig;
import com.garnebex.djmodebilling2.controller2.BillingQuoteView;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;
import com.garnebex.djmodebilling2.view.BillingAccountListener;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;
import com.garnebex.djmodebilling2.view.view.BillingListView;
import com.garnebex.djmodebilling2.view.view.TradeBillingSelectSymbolControl;
import com.garnebex.djmodebilling2.view.view.TradeBillingSelectSymbolPresenter;
import com.garnebex.djmodebilling2.widget.BillingAutoSuggestionEditTextController;

import java.util.HashMap;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeBillingNativeController
        extends TradeBillingViewControllerBase
        implements EventBus.EventListener,
                   MatchReportCallbacks.MatchReportListener,
                   SpotConnectionManager.StatusChangeListener,
                   BillingPageView,
                   TradeBillingSelectSymbolPresenter.InfoReadyListener {


    private static final Logger logger = LoggerFactory.getLogger(TradeBillingNativeController.class);
    
    /**
     * Button that loadData marks as selected; the state-list background built there is applied to
     * mTitleBtn, not to this button.
     */
    protected Button               mTitleBackground;

    protected AutoFitTextView mTitleBtn;
    protected View      mCloseBtn;
    protected ViewGroup mFooterDock;

    protected FrameLayout mKeyboardLayout;
    protected FrameLayout mAutoSuggestionLayout;
    
    /**
     * List controller that shows the rows; the same instance is handed to mTradeBillingAccManager,
     * and a new one replaces it on each loadData or rebuildView.
     */
    protected BillingViewListener mTradeBillingViewController;
    protected BillingListView     mBillingListView;

    protected TradeBillingFooterController mFooterController;
    protected BillingFilterControllerBase  mFilterController;
    /**
     * Filter controllers cached by account TSID, so that setParams reuses the controller already
     * built for an account instead of the holder's new one.
     */
    protected HashMap<String, BillingFilterControllerBase> mFilterControllerMap = new HashMap<String, BillingFilterControllerBase>();
    
    protected BillingAccountListener       mTradeBillingAccManager;
    protected TradeBillingSelectSymbolControl  mSelectSymbolControl;
    protected TradeBillingSelectSymbolPresenter mSelectSymbolHelper;

    //商品過濾欄位
    protected SymbolFilterView          mSymbolFilterView;
    /**
     * Created only in bindSymbolFilter, when the model's first filter carries the {FilterSymbol}
     * tag; onFieldsUpdated fills it from the commList attribute.
     */
    protected SymbolFilterList          mSymbolFilterDataProvider;
    protected FilterSymbolResultView    mFilterSymbolResultView;


    /**
     * Taken from the BillingConfigManager singleton in initModelConfig, so setParams must run
     * before any method that reads it.
     */
    protected BillingModeBase mBillingHelper;

    /**
     * Compared with each new configuration in onConfigChanged, so orientation work runs only when
     * the orientation really changes.
     */
    protected int mLastScreenOrientation = Configuration.ORIENTATION_PORTRAIT;

    public TradeBillingNativeController(Context context) {
        this(context, null);
    }
    /**
     * Stores the context and creates the account listener; the layout is not inflated until
     * loadData runs.
     */
    public TradeBillingNativeController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTradeBillingAccManager = new BillingAccountListener();
    }
    
    protected void initModelConfig(TradeBillingControllerHolder aHolder) {
        mModelConfig = aHolder.mConfig;
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
    }
    /**
     * Picks the cached filter controller for the current account's TSID when one exists, otherwise
     * the holder's. For example, the first call for TSID A caches the holder's controller, and a
     * later call for A reuses it and ignores the holder's. When nothing is cached the holder must
     * supply a non-null filter controller, since setOperController is called on it
     * unconditionally. With no current account, nothing is cached and the title and schema
     * managers keep their TSID.
     */
    public void setParams(TradeBillingControllerHolder aHolder) {
        initModelConfig(aHolder);
        TradeAccount tradeAccount = mBillingHelper.getCurrentAccount();
        BillingFilterControllerBase filterController = null;
        if (tradeAccount != null && mFilterControllerMap.get(tradeAccount.getTSID()) != null) {
            filterController = mFilterControllerMap.get(tradeAccount.getTSID());
        }
        else {
            filterController = aHolder.getFilterController();
        }
        mFilterController = filterController;
        mFooterController = aHolder.getFooterController();
        mFilterController.setOperController(this);
        if (tradeAccount != null) {
            TradeTitleTableManager.getInstance().setTSID(tradeAccount.getTSID());
            TradeFieldSchemaManager.getInstance().setTSID(tradeAccount.getTSID());
            mFilterControllerMap.put(tradeAccount.getTSID(), mFilterController);
        }
    }

    /**
     * Re-reads the QueryConfig for the current model name. The old filter controller is detached
     * first so it no longer calls back into this view. When no config is found, mModelConfig is
     * left null and the view is not rebuilt.
     */
    @Override
    public void onShow2() {
        //重建Controller
        QueryConfig config = mBillingHelper.getAccountConfig(mModelConfig.mModelName);
        mModelConfig = config;
        if (mFilterController != null) {
            mFilterController.setOperController(null);
            mFilterController = null;
        }
        if (config != null) {
            TradeBillingControllerHolder holder = new TradeBillingControllerHolder(mContext, config);
            holder.setHostController(this);
            holder.initControllers(mBillingHelper.getCurrentAccount(), mModelConfig.mViewID, config, null);
            // setParams may still choose the cached controller for this account's TSID over the
            // one the holder just built.
            setParams(holder);
            rebuildView();
        }
    }
    
    /**
     * onPause runs first so the old list controller is stopped and every listener is unregistered
     * before a new BillingListController takes over the same list view. onStart2 then registers
     * everything again and starts the new controller.
     */
    public void rebuildView() {
    	onPause();
    	
    	mBillingListView = (BillingListView) findViewById(BillingResources.id.id_billing_native_list_view);
        mTradeBillingViewController = new BillingListController(mBillingListView, new BillingQuoteConfig(mContext, mModelConfig, mBillingListView, this));
        mTradeBillingViewController.setControllers(mFilterController, mFooterController);
        mTradeBillingViewController.onShow3();
        
        mTradeBillingAccManager.setContentViewControllers(mTradeBillingViewController);
        onStart2();
    }

    @Override
    public void loadData() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout directly to this view, so the findViewById
        // calls below search inside it.
        inflater.inflate(BillingResources.layout.layout_billing_native, this, true);
        mToolbarDock = (ViewGroup) findViewById(BillingResources.id.id_billing_native_toolbar);
        mCloseBtn = findViewById(BillingResources.id.id_billing_native_close);
         
        mTitleBtn = (AutoFitTextView) findViewById(BillingResources.id.id_billing_native_title);
        // Needs mModelConfig from setParams; the title text comes from the config, not from the
        // layout.
        mTitleBtn.setText(mModelConfig.mBillingTitleStr);
        mTitleBackground = (Button) findViewById(BillingResources.id.id_billing_native_title_background);
        mTitleBackground.setSelected(true);
        PaintDrawable phd = PressHighlight.createHighlightDrawable();
        Drawable phda = getContext().getResources().getDrawable(BillingResources.drawable.arrow_down_empty);
        StateListDrawable drawable = new StateListDrawable();
        LayerDrawable phLayer = new LayerDrawable(new Drawable[]{phda, phd});
        // StateListDrawable uses the first state set that matches, so pressed-and-selected must
        // come first. It shows the arrow with the press highlight on top; pressed alone shows only
        // the highlight, and selected alone shows only the arrow.
        drawable.addState(PRESSED_SELECTED_STATE_SET, phLayer);
        drawable.addState(PRESSED_ENABLED_STATE_SET, phd);
        drawable.addState(ENABLED_SELECTED_STATE_SET, phda);
        ViewUtils.setBackground(mTitleBtn, drawable);
        
        // Hands the clicked title view to the filter controller's attachView; the click does
        // nothing once the filter controller has been cleared.
        mTitleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilterController != null) {
					mFilterController.attachView(v);
				}
			}
        });
        
        // Runs the full close logic of isCustomToolbar; the boolean result is ignored here.
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCustomToolbar();
            }
        });
        mQueryCondText = (TextView) findViewById(BillingResources.id.id_billing_native_query_condition);
        // Calls buildModelQuery without a null check, so mFilterController must already be set.
        setQueryCond(mFilterController.buildModelQuery(mModelConfig));
        mQueryDateText = (TextView) findViewById(BillingResources.id.id_billing_native_query_date);
        mQueryRange = (TextView) findViewById(BillingResources.id.id_billing_native_query_range);
        
        mBillingListView = (BillingListView) findViewById(BillingResources.id.id_billing_native_list_view);
        // Unlike rebuildView, this path starts the list controller directly with onStart2 rather
        // than through this view's onStart2.
        mTradeBillingViewController = new BillingListController(mBillingListView, new BillingQuoteConfig(mContext, mModelConfig, mBillingListView, this));
        mTradeBillingViewController.setControllers(mFilterController, mFooterController);
        mTradeBillingViewController.onShow3();
        mTradeBillingViewController.onStart2();

        mAccountSpinner = (TradeQueryToolbarView) findViewById(BillingResources.id.id_billing_native_account_list_view);
        mTradeBillingAccManager.setAccountListView(mAccountSpinner);
        mTradeBillingAccManager.setContentViewControllers(mTradeBillingViewController);
        
        mFooterDock = (ViewGroup) findViewById(BillingResources.id.id_billing_native_footer_dock);
        // onFieldsUpdated later clears this dock and adds the footer view again with match-parent
        // layout parameters.
        mFooterDock.addView(mFooterController.getView());

        //商品過濾輸入框
        mSymbolFilterView = (SymbolFilterView) findViewById(BillingResources.id.id_billing_filter_symbol_filter_view);
        mFilterSymbolResultView = (FilterSymbolResultView) findViewById(BillingResources.id.id_billing_filter_symbol_result);
        // Search and clear both write into the filter controller's filter-type map under its
        // symbol key, then query with reqOrder true. Clearing stores an empty string instead of
        // removing the key.
        mSymbolFilterView.setSymbolFilterViewListener(new SymbolFilterView.SymbolFilterListener() {
            @Override
            public void onFilterSearch(String filterStr) {
                if (mFilterController != null) {
                    HashMap<String, String> billingFilter = mFilterController.getFilterTypeConfig();
                    String symbolKey = mFilterController.getFilterSymbolKey();
                    billingFilter.put(symbolKey, filterStr);
                    queryWithFilters(billingFilter, true);
                }
            }

            @Override
            public void onFilterCleared() {
                if (mFilterController != null) {
                    HashMap<String, String> billingFilter = mFilterController.getFilterTypeConfig();
                    String symbolKey = mFilterController.getFilterSymbolKey();
                    billingFilter.put(symbolKey, "");
                    queryWithFilters(billingFilter, true);
                }
            }
        });
        //商品過濾器綁定
        bindSymbolFilter(mModelConfig.mModelName, mSymbolFilterView, mFilterSymbolResultView);

        // The select-symbol toolbar is shown only when the model config asks for it; the presenter
        // reports chosen symbols to onInfoReady.
        if (mModelConfig.mHasSymbolQueryToolbar) {
            //-- 共用模組控制集
            mSelectSymbolControl = (TradeBillingSelectSymbolControl) findViewById(BillingResources.id.id_billing_select_symbol_control);
            mSelectSymbolControl.setVisibility(View.VISIBLE);
            mSelectSymbolHelper = new TradeBillingSelectSymbolPresenter();
            mSelectSymbolHelper.attach(getContext(), mSelectSymbolControl);
            mSelectSymbolHelper.setInfoReadyListener(this);
        }

        // The two holders are registered on the EventBus by onStart2, under the keyboard and
        // auto-suggestion names.
        mKeyboardLayout = (FrameLayout) findViewById(BillingResources.id.id_billing_native_keyboard_holder_layout);
        mAutoSuggestionLayout = (FrameLayout) findViewById(BillingResources.id.id_billing_autosuggestion_edittext_holder_layout);
    }

    /**
     * 商品過濾器綁定
     * @param modeName
     * @param filterView
     * @param filterListView
     */
    protected void bindSymbolFilter(String modeName, SymbolFilterView filterView, FilterSymbolResultView filterListView) {
        //取得查詢條件設定
        String TSID = mActiveAccount.getTSID();
        // Reads mActiveAccount from the base class, so an active account must be set. The config
        // map is keyed by TSID and then by model name.
        QueryConfig modeConfig = BillingConfigManager.getInstance().getConfigMap(TSID).get(modeName);
        if (modeConfig != null) {
            filterView.setFilterSymbolResultView(filterListView);
            // Only the first filter's custom tag is checked; an empty filter list hides the box.
            if (modeConfig.mFiltersList.size() > 0 && modeConfig.mFiltersList.get(0).hasCustomTag("{FilterSymbol}")) {
                //有商品過濾器
                filterView.setVisibility(View.VISIBLE);
                mSymbolFilterDataProvider = new SymbolFilterList();
                // Uses the first view registered under this name, if any, as the mask container;
                // onStart2 registers this view's mAutoSuggestionLayout under the same name.
                LinkedList<Object> result = EventBus.getReceivers("AutoSuggestionControllerFrameLayout");
                if (result.size() > 0) {
                    filterView.setMaskContainer((ViewGroup) result.get(0));
                }
                filterView.setSymbolFilterDataProvider(mSymbolFilterDataProvider);
            }
            else {
                //沒商品過濾器
                filterView.setVisibility(View.GONE);
            }
        }
        else {
            //沒商品過濾器
            filterView.setVisibility(View.GONE);
        }
    }

    @Override
    public BillingViewListener getContentViewController() {
        return mTradeBillingViewController;
    }
    
    /**
     * Only the status callback is removed here; EventBus and match-report registrations are
     * dropped by onPause.
     */
    @Override
    public void onDestroy2() {
        TradeServiceHost.removeStatusCallback(this);
        mTradeBillingViewController.onDestroy2();
    }
    
    @Override
    public void onStart2() {
        // mVisible decides in onStatusChange whether a failing connection triggers an immediate
        // refresh or a deferred restart.
        mVisible = true;
        TradeServiceHost.addStatusCallback(this);
        EventBus.register("KeyboardControllerFrameLayout", mKeyboardLayout);
        EventBus.register("KeyboardControllerReceiver", this);
        EventBus.register("AutoSuggestionControllerFrameLayout", mAutoSuggestionLayout);
        EventBus.register("BillingSelectSymbolControlReceiver", this);
        MatchReportCallbacks.addListener(this);
        if (mTradeBillingViewController != null) {
            mTradeBillingViewController.onStart2();
            if (mFilterController != null) {
                // The condition text is rebuilt only when a list controller exists, because
                // filters applied while hidden may have changed it.
                setQueryCond(mFilterController.buildModelQuery(mModelConfig));
            }
        }
        
        if (mTradeBillingAccManager != null) {
            // The first character of the model name is parsed as an account type number, falling
            // back to 0 when it is not a digit. For example, a name beginning "3" gives
            // AccountType.fromValue(3), and one beginning "A" gives fromValue(0). substring(0, 1)
            // throws on an empty model name.
            AccountType accountTypeInModeName = AccountType.fromValue(DjHelper.parseIntOr(mModelConfig.mModelName.substring(0, 1), 0));
            TradeAccount currentAccount = mBillingHelper.getCurrentAccount();
            // Switches the helper's account only when there is none or its type differs from the
            // type in the model name, so an account of the right type is kept.
            if (currentAccount == null || currentAccount.getAccType() != accountTypeInModeName) {
                mBillingHelper.onAccountChanged(mBillingHelper.findAccountByType(accountTypeInModeName));
            }
            mTradeBillingAccManager.show();
        }
    }
    
    @Override
    public void onPause() {
        // Mirrors onStart2: the same four EventBus names and both listener registrations are
        // removed, so a page that has been paused no longer receives keyboard, suggestion, status
        // or match-report events.
        mVisible = false;
        TradeServiceHost.removeStatusCallback(this);
        EventBus.unregister("KeyboardControllerFrameLayout", mKeyboardLayout);
        EventBus.unregister("KeyboardControllerReceiver", this);
        EventBus.unregister("AutoSuggestionControllerFrameLayout", mAutoSuggestionLayout);
        EventBus.unregister("BillingSelectSymbolControlReceiver", this);
        MatchReportCallbacks.removeListener(this);
        if (mTradeBillingViewController != null) {
            // The list controller is stopped before it is paused, the reverse of onShow3 followed
            // by onStart2.
            mTradeBillingViewController.onStop2();
            mTradeBillingViewController.onPause();
        }
        if (mFooterController != null) {
            mFooterController.onPause();
        }
        if (mTradeBillingAccManager != null) {
            mTradeBillingAccManager.hide();
        }

    }
    
    @Override
    public void onRefresh2() {
        refreshData();
    }
    @Override
    public void applyFilter(HashMap<String, String> cnds, boolean reqOrder) {
        queryWithFilters(cnds, reqOrder);
    }
    @Override
    public void showLoading(boolean show) {
        if (mTradeBillingViewController != null) {
            mTradeBillingViewController.showLoading(show);
        }
    }

    /**
     * Stores the chosen symbol's trading state under the "kind" key, or -1 when the symbol query
     * is null, then queries again with reqOrder true.
     */
    @Override
    public void onInfoReady(Object source, SymbolQuery symbolQuery) {
        //更新滴查詢條件
        if (mFilterController != null) {
            HashMap<String, String> billingFilter = mFilterController.getFilterTypeConfig();
            if (symbolQuery != null) {
                billingFilter.put("kind", String.valueOf(symbolQuery.symbolBaseInfo.getTradingState()));
            }
            else {
                billingFilter.put("kind", String.valueOf(-1));
            }
            queryWithFilters(billingFilter, true);
        }
    }
    
    /**
     * Non-empty filters in the trade parameters go through onDataReceived, as if a query model had
     * returned them; null or empty filters change nothing.
     */
    @Override
    public void setOpenTradePageOption(TradeParams tradeParams) {
        super.setOpenTradePageOption(tradeParams);
        //模擬在查詢Model
        HashMap<String, String> filterData = tradeParams.mFilters;
        if (filterData != null && !filterData.isEmpty()) {
            onDataReceived(filterData);
        }
    }
    
    protected void refreshData() {
        // Clearing the flag first makes the no-data state show as a normal empty result rather
        // than a network failure.
        mIsNetworkFail = false;
        if (mTradeBillingViewController != null) {
            mTradeBillingViewController.onRefresh2();
            mTradeBillingViewController.showNoDataState(mIsNetworkFail, true);
        }
    }
    @Override
    public void onQueryChanged(String queryKey, String newQueryValue) {
        // The filter controller sees the change after the base class, and the condition text is
        // rebuilt from its updated state.
        super.onQueryChanged(queryKey, newQueryValue);
        if (mFilterController != null) {
            mFilterController.onQueryChanged(queryKey, newQueryValue);
            setQueryCond(mFilterController.buildModelQuery(mModelConfig));
        }
    }
    @Override
    public void onDataReceived(HashMap<String, String> result) {
        super.onDataReceived(result);
        if (mFilterController != null) {
            mFilterController.onDataReceived(result);
            setQueryCond(mFilterController.buildModelQuery(mModelConfig));
        }
    }
    /**
     * reqOrder is passed straight through to the list controller. Afterwards the no-data state is
     * shown with the failure flag cleared, the condition text is rebuilt, and the filters are
     * saved as preferences. mFilterController is used without a null check inside the block.
     */
    protected void queryWithFilters(HashMap<String, String> filters, boolean reqOrder) {
        mIsNetworkFail = false;
        if (mTradeBillingViewController != null) {
            if (reqOrder) {
                mTradeBillingViewController.applyFilter(filters, true);
            }
            else {
                mTradeBillingViewController.applyFilter(filters, false);
            }
            mTradeBillingViewController.showNoDataState(mIsNetworkFail, true);
            setQueryCond(mFilterController.buildModelQuery(mModelConfig));
            mFilterController.saveFilterPrefs();
        }
    }
    
    @Override
    public boolean onMatchReportShowLeaveDialog() {
        // The leave dialog is allowed only when trading is enabled for this page's view ID.
        return (mBillingHelper.isTradeEnabled(mModelConfig.mViewID));
    }
    @Override
    public void onStatusChange(Object source, String status, SpotConnectionManager.SpotStatus spotStatus, ConnectionInfo connInfo) {
        // Any state that isConnectedState rejects counts as a network failure for the no-data
        // display.
        mIsNetworkFail = SpotConnectionManager.SpotStatus.isConnectedState(spotStatus) ? false : true;
        mTradeBillingViewController.showNoDataState(mIsNetworkFail, true);
        
        // On continued failure, a visible page resets its query and refreshes at once; a hidden
        // page only marks the list controller to restart the service later. Continued OK simply
        // refreshes.
        if (spotStatus == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            if (mVisible) {
                if (mTradeBillingViewController != null) {
                    mTradeBillingViewController.resetQuery();
                    refreshData();
                }
            }
            else {
                mTradeBillingViewController.setNeedRestartService(true);
            }
        }
        else if (spotStatus == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
            refreshData();
        }
    }
    
    @Override
    public void onFieldsUpdated(int viewId, int[] fields) {
        // Every value below is a general attribute of this view ID, read with an empty index
        // array.
        BillingDataProvider dataProvider = mBillingHelper.getModelDataProvider(mModelConfig);
        String displayDateTime = dataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ATTR, "lastModifyTime", new int[]{});
        setQueryDateTime(displayDateTime);
        // The date range is shown only when the filter controller reports filters.
        if (mFilterController != null && mFilterController.hasFilters()) {
            String startDate = dataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ATTR, "startDate", new int[]{});
            String endDate = dataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ATTR, "endDate", new int[]{});
            setQueryRange(startDate, endDate);
        }

        //將商品清單塞入資料源
        String commList = dataProvider.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ATTR, "commList", new int[]{});
        // A null commList leaves the symbol data provider's existing list unchanged.
        if (mSymbolFilterDataProvider != null && commList != null) {
            mSymbolFilterDataProvider.setCommListAttr(commList);
        }

        if (mFilterController != null) {
            setQueryCond(mFilterController.buildModelQuery(mModelConfig));
        }
        
        if (mFooterController != null) {
            mFooterController.updateFooterState();
            if (mFooterDock != null) {
                // The dock is emptied before the footer view is added back, so after
                // updateFooterState the footer appears only once, filling the dock.
                mFooterDock.removeAllViews();
                ViewUtils.addView(mFooterDock, mFooterController.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }
    
    @Override
    public void onEvent(String target, String eventTag, Object param) {
        // param is cast without a check, so each target must be sent the type it expects: a
        // KeyboardConfig for the keyboard receiver and an AutoSuggestionParameter for the
        // select-symbol receiver.
        if (target.equals("KeyboardControllerReceiver")) {
            TradeKeyboardConstants.KeyboardConfig config = (TradeKeyboardConstants.KeyboardConfig) param;
            if (eventTag.equals("KeyboardControllerOpen")) {
                // Only the older keyboard needs a view to move up: the list controller's view when
                // there is one, otherwise this page.
                if (AppConfig.mEnableNewTradeKeyboard) {
                    TradeKeyboardController2.openKeyboard(mContext, config);
                } else {
                    if (mTradeBillingViewController != null) {
                        config.mViewToMoveUp = mTradeBillingViewController.getView();
                    } else {
                        config.mViewToMoveUp = this;
                    }
                    TradeKeyboardController.openKeyboard(mContext, config);
                }
            }
            else if (eventTag.equals("KeyboardControllerClose")) {
                if (AppConfig.mEnableNewTradeKeyboard) {
                    TradeKeyboardController2.closeKeyboard();
                } else {
                    TradeKeyboardController.closeKeyboard();
                }
            }
        }
        else if (target.equals("BillingSelectSymbolControlReceiver")) {
            BillingAutoSuggestionEditTextController.AutoSuggestionParameter autoSuggestionParameter = (BillingAutoSuggestionEditTextController.AutoSuggestionParameter) param;
            if (eventTag.equals("AutoSuggestionControllerShowSuggestionList")) {
                // This page is always the view moved up while the suggestion list is shown.
                autoSuggestionParameter.mViewToMoveUp = this;
                BillingAutoSuggestionEditTextController.showSuggestionList(getContext(), autoSuggestionParameter);
            }
            else if (eventTag.equals("AutoSuggestionControllerHideSuggestionList")) {
                BillingAutoSuggestionEditTextController.hideSuggestionList();
            }
        }
    }
    @Override
    public View getNativeRootView() {
        return this;
    }
    @Override
    public void onMatchReportNotificationClick(PushMsgType pushMsg) {
    }
    
    @Override
    public void reload() {
        // Reload runs the same close logic as the close button and discards the result.
        isCustomToolbar();
    }
    
    @Override
    public boolean isCustomToolbar() {
        // When billing is disabled for this view ID, any showing billing dialog is dismissed and
        // false is returned without closing anything.
        BillingModeBase bs = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        if (!bs.isBillingEnabled(mModelConfig.mViewID)) {
            if (bs.getBillingModel().isBillingViewShowing()) {
                bs.getBillingModel().dismissTopDialog(bs.getModeHost());
            }
            return false;
        }
        bs.getBillingModel().dismissTopDialog(bs.getModeHost());
        bs.getBillingModel().clearAllBillingState();
        resetFilterViews();
        //阻擋資料庫回應
        BillingDataProvider dataProvider = bs.getModelDataProvider(mModelConfig);
        // Unsubscribing before onPause stops data responses from reaching a page that is being
        // torn down.
        dataProvider.unsubscribe();
        onPause();
        boolean closeKeyboard = false;
        if (mTradeBillingViewController != null) {
            // The list controller gets a BACK key first; its result decides whether the last
            // remaining page goes back.
            closeKeyboard = mTradeBillingViewController.onKeyEvent(KeyEvent.KEYCODE_BACK, null);
        }
        // only one billing view left: release it instead of removing it
        boolean canRemove = (mBillingHelper.getBillingViewCount() > 1);
        if (!canRemove) {
            mTradeBillingViewController.release();
            if (closeKeyboard == false) {
                bs.goBack("");
            }
            else {
                return false;
            }
        }
        else {
            bs.removeView(this);
        }
        return true;
    }
    
    /**
     * Does nothing without a filter controller. Otherwise it clears the symbol filter text,
     * refreshes the select-symbol edit control only when that toolbar exists, and has the filter
     * controller prepare its query parameters.
     */
    protected void resetFilterViews() {
        if (mFilterController != null) {
            if (mSymbolFilterView != null) {
                mSymbolFilterView.clearFilter();
            }
            if (mModelConfig.mHasSymbolQueryToolbar) {
                mSelectSymbolControl.refreshEditControl();
            }
            mFilterController.prepareQueryParams();
        }
    }
    
    @Override
    protected void onConfigChanged(Configuration newConfig) {
        super.onConfigChanged(newConfig);

        // For example, portrait to landscape is applied once; a later landscape configuration
        // matches the stored value and is skipped. Only a list controller that is a
        // BillingQuoteView gets the new orientation, followed by the configuration.
        if (mLastScreenOrientation != newConfig.orientation) {
            if (mTradeBillingViewController instanceof BillingQuoteView) {
                ((BillingQuoteView)mTradeBillingViewController).applyOrientation(newConfig.orientation);
                ((BillingQuoteView)mTradeBillingViewController).onConfigChanged(newConfig);
            }
            mLastScreenOrientation = newConfig.orientation;
        }

    }
}
