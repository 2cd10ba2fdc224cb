/*
 * Builds and runs one native billing page. loadData inflates the layout and wires up the filter
 * view, list controller, account spinner, footer, rotate and exit buttons, symbol search and
 * more-action button; rebuildView later replaces the list controller in place. onStart2 and
 * onPause start and stop orientation listening, so both need loadData to have run first. Filter
 * changes go from the search view and filter controller into queryWithFilters, and back into the
 * query-condition text. onConfigChanged switches the toolbar, buttons and list between portrait
 * and landscape layouts, and isCustomToolbar, reached from the close button and from the mode's
 * back handling, tears the page down.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.billing.BillingController;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.BillingFilterView;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.BillingMoreActionButton;
import com.garnebex.djcoreapp.mode.trade.query.TradeQuerySymbolSearchView;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.view.quote.field.FieldDatasource;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldItem;
import com.garnebex.djcoreview.widget.ScreenOrientationHelper;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;
import com.garnebex.djmodebilling2.controller2.BillingListController;
import com.garnebex.djmodebilling2.controller2.BillingQuoteConfig;
import com.garnebex.djmodebilling2.controller2.BillingQuoteView;
import com.garnebex.djmodebilling2.view.controller.TradeBillingNativeController;
import com.garnebex.djmodebilling2.view.view.BillingListView;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqTradeBillingNativeController extends TradeBillingNativeController {
    private static final Logger logger = LoggerFactory.getLogger(DaqTradeBillingNativeController.class);
    private static final boolean ENABLE_LISTVIEW_COLLAPSING = false;
    protected BillingFilterView mBillingFilterView;
    protected ViewGroup mContainer;
    protected TradeQuerySymbolSearchView mTradeQuerySymbolSearchView;
    protected BillingMoreActionButton mMoreActionBtn;
    /**
     * Created at the end of loadData. The click listeners, onPause and onStart2 all dereference
     * it, so it must exist before any of them runs.
     */
    protected ScreenOrientationHelper mOrientationController;
    protected AppBarLayout mAppBarLayout;
    protected FieldDatasource<QuoteFieldItem> mQuoteFieldDs;
    /**
     * The symbol group last fetched by loadSymbolGroup. Its request result is removed before a new
     * group replaces it.
     */
    protected SymbolTree mSymbolGroup;
    protected DataCategory mGroupCategory = DataCategory.SidebarPortfolio;
    protected TextView mTitleBtn;

    public DaqTradeBillingNativeController(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    public DaqTradeBillingNativeController(Context context) {
        this(context, null);
    }

    @Override
    public void rebuildView() {
        // Pausing first stops orientation listening before the controllers are replaced, and
        // onStart2 at the end starts it again. A fresh BillingListController is registered with
        // the account manager and the more-action button. The query text and account spinner set
        // up in loadData are left unchanged.
        onPause();

        mBillingFilterView = (BillingFilterView) findViewById(AppResources.IdRes.id_billing_native_filter_view);
        mBillingFilterView.initFilter(mModelConfig);
        ((BillingFilterController) mFilterController).setSettingView(mBillingFilterView);

        mBillingListView = (BillingListView) findViewById(AppResources.IdRes.id_billing_native_list_view);

        mTradeBillingViewController = new BillingListController(mBillingListView, new BillingQuoteConfig(mContext, mModelConfig, mBillingListView, this));
        mTradeBillingViewController.setControllers(mFilterController, mFooterController);
        mTradeBillingViewController.onShow3();
        mTradeBillingAccManager.setContentViewControllers(mTradeBillingViewController);

        mMoreActionBtn.init(mModelConfig, mFilterController, mTradeQuerySymbolSearchView, this);

        // The dock is emptied before the footer view is attached, so afterwards it holds only that
        // view.
        if (mFooterDock != null) {
            mFooterDock.removeAllViews();
            ViewUtils.attachView(mFooterDock, mFooterController.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        onStart2();
    }


    @Override
    public void loadData() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot true, so its views become children of this
        // controller and each findViewById below searches them.
        inflater.inflate(AppResources.LayoutRes.layout_daq_billing_native, this, true);

        mAppBarLayout = (AppBarLayout) findViewById(AppResources.IdRes.id_billing_native_appbar);

        mToolbarDock = (ViewGroup) findViewById(AppResources.IdRes.id_billing_native_collasping_toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbarDock.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed instead of collapsing as the list
        // scrolls.
        params.setScrollFlags(0);
        mToolbarDock.setLayoutParams(params);

        mContainer = (ViewGroup) findViewById(AppResources.IdRes.id_billing_native_container);

        mCloseBtn = findViewById(AppResources.IdRes.id_billing_native_close);
        mTitleBtn = (TextView) findViewById(AppResources.IdRes.id_billing_native_title);
        mTitleBtn.setText(mModelConfig.mBillingTitleStr);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button runs the same teardown as back handling. The returned flag is
                // ignored here.
                isCustomToolbar();
            }
        });

        mQueryCondText = (TextView) findViewById(AppResources.IdRes.id_billing_native_query_condition);
        setQueryCond(mFilterController.buildModelQuery(mModelConfig));

        mBillingFilterView = (BillingFilterView) findViewById(AppResources.IdRes.id_billing_native_filter_view);
        // The cast on the next line requires the filter controller to be a
        // BillingFilterController.
        mBillingFilterView.initFilter(mModelConfig);
        ((BillingFilterController) mFilterController).setSettingView(mBillingFilterView);

        //create list view and controller
        mBillingListView = (BillingListView) findViewById(AppResources.IdRes.id_billing_native_list_view);

        mTradeBillingViewController = new BillingListController(mBillingListView, new BillingQuoteConfig(mContext, mModelConfig, mBillingListView, this));
        mTradeBillingViewController.setControllers(mFilterController, mFooterController);
        mTradeBillingViewController.onShow3();
        // This onStart2 belongs to the list controller. The page's own onStart2 runs separately.
        mTradeBillingViewController.onStart2();

        mAccountSpinner = (TradeQueryToolbarView) findViewById(AppResources.IdRes.id_billing_native_account_list_view);
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);

        //hide billing account spinner if query has no attr
        if (mBillingHelper.needsRefresh(mModelConfig.mViewID)) {
            mAccountSpinner.setVisibility(View.VISIBLE);
        } else {
            mAccountSpinner.setVisibility(View.GONE);
        }

        mTradeBillingAccManager.setAccountListView(mAccountSpinner);
        mTradeBillingAccManager.setContentViewControllers(mTradeBillingViewController);

        //set up footer
        mFooterDock = (ViewGroup) findViewById(AppResources.IdRes.id_billing_native_footer_dock);
        mFooterDock.addView(mFooterController.getView());

        //set up rotate btn & landscape exit btn
        mExitLandBtn = findViewById(AppResources.IdRes.id_billing_native_exit_landscape);
        // Both orientation listeners read mOrientationController at click time, so assigning it at
        // the end of this method is enough.
        mExitLandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrientationController.forcePortrait();
            }
        });

        // Without rotate support, the rotate dock and rotate button are not looked up here.
        if (mModelConfig.mIsSupportRotate) {
            mRotateDock = (FrameLayout) findViewById(AppResources.IdRes.id_billing_native_rotate_dock);

            mRotateBtn = (Button) findViewById(AppResources.IdRes.id_billing_native_rotate);
            mRotateDock.setVisibility(View.VISIBLE);
            mRotateDock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOrientationController.forceLandscape();
                }
            });
        }

        mKeyboardLayout = (FrameLayout) findViewById(AppResources.IdRes.id_billing_native_keyboard_holder_layout);
        mAutoSuggestionLayout = (FrameLayout) findViewById(AppResources.IdRes.id_billing_autosuggestion_edittext_holder_layout);
        // The search view must exist before the more-action button is initialised, because init
        // receives it.
        initSymbolSearchView();

        mMoreActionBtn = (BillingMoreActionButton) findViewById(AppResources.IdRes.id_billing_native_more_action_btn);
        mMoreActionBtn.init(mModelConfig, mFilterController, mTradeQuerySymbolSearchView, this);

        mOrientationController = new ScreenOrientationHelper(mContext);
    }

    /**
     * 初始化商品搜尋
     */
    protected void initSymbolSearchView() {
        mTradeQuerySymbolSearchView = new TradeQuerySymbolSearchView(getContext());
        mTradeQuerySymbolSearchView.setSymbolSearchViewListener(new TradeQuerySymbolSearchView.SearchViewListener() {
            @Override
            public void onSymbolSubmitted(String id, String name) {
                // The full-screen popup is ended with flag true before querying. The chosen id is
                // put under "xqId" in the map returned by getFilterTypeConfig, and that same map
                // is passed to queryWithFilters.
                mBillingHelper.getBillingModel().notifyModeWindow(this, ModeAction.EndFullScreenPopupView, null, null, true);

                if (mFilterController != null) {
                    HashMap<String, String> param = mFilterController.getFilterTypeConfig();
                    param.put("xqId", id);
                    String displayName = "";
                    // Future accounts show the name alone, falling back to the normalized id when
                    // the name is null or empty. Other accounts show the name followed by the
                    // normalized id in brackets; for example, name N becomes "N(" + normalized id
                    // + ")".
                    if (mActiveAccount.getAccountType() == AccountType.Future) {
                        displayName = DjHelper.isNullOrEmpty(name) ? SymbolId.normalizeBaseId(id) : name;
                    } else {
                        displayName = String.format("%s(%s)", name, SymbolId.normalizeBaseId(id));
                    }
                    mFilterController.setDisplayValue("xqId", displayName);
                    queryWithFilters(param, true);
                }
            }

            @Override
            public void onFilterCleared() {
                if (mFilterController != null) {
                    HashMap<String, String> param = mFilterController.getFilterTypeConfig();
                    // Only the key is removed. No new query is issued here.
                    param.remove("xqId");
                }
            }

            @Override
            public void onFilterSearch(String keyword) {
            }

            @Override
            public void onCloseRequested() {
                // Ends the popup like a submit does, but with flag false and without any query.
                mBillingHelper.getBillingModel().notifyModeWindow(this, ModeAction.EndFullScreenPopupView, null, null, false);
            }
        });
    }

    public void dismissSymbolSearch() {
        if (mTradeQuerySymbolSearchView != null) {
            mTradeQuerySymbolSearchView.reset();
        }
    }

    /********************************* Trade model controller *********************************/

    @Override
    public void onPause() {
        // Stops orientation events before the base pause. This needs loadData to have created the
        // helper.
        mOrientationController.stopListening();

        super.onPause();
    }

    @Override
    public void onStart2() {
        super.onStart2();

        // The filter view must already have been looked up by loadData or rebuildView.
        mBillingFilterView.refresh();

        if (mFooterController != null) {
            mFooterController.refresh();
        }

        updateMoreActionButton();

        mOrientationController.startListening();

        Configuration config = getContext().getResources().getConfiguration();

        int currOrientation = config.orientation;
        // Only the activity's requested orientation picks the layout; the current configuration is
        // just logged. Any request other than portrait, including an unspecified one, applies the
        // landscape layout through a made-up configuration. When DaqBillingMode.onVisible has just
        // requested portrait, this branch is skipped.
        int currRequestOrientation = FullScreenHelper.getActivity().getRequestedOrientation();
        logger.debug("currOrientation({}), currRequestOrientation({}), ", currOrientation, currRequestOrientation);

        if (currRequestOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            Configuration localConfiguration = new Configuration();
            localConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;
            onConfigChanged(localConfiguration);
        }
    }

    protected void updateMoreActionButton() {
        // Only view id BILLING_1004 gets a symbol group. When loadSymbolGroup skips loading, the
        // group held before, possibly null, is passed again.
        if (mModelConfig.mViewID.equals("BILLING_1004")) {
            loadSymbolGroup();
            mMoreActionBtn.setSymbolGroup(mSymbolGroup);
        }
    }

    private void loadSymbolGroup() {
        // Loads only when a filter controller exists and "xqIds" is missing or empty in its filter
        // config.
        if (mFilterController != null
                && (!mFilterController.getFilterTypeConfig().containsKey("xqIds")
                || DjHelper.isNullOrEmpty(mFilterController.getFilterTypeConfig().get("xqIds")))) {
            if (mSymbolGroup != null) {
                mBillingHelper.getModeHost().SymbolSvc().removeRequestResult(mSymbolGroup);
            }

            mSymbolGroup = mBillingHelper.getModeHost().SymbolSvc().getGroup(mGroupCategory);

            // The featured child is removed from the fetched tree. When the PORTFOLIO child has
            // entries, the group info of its first entry is applied to the button.
            SymbolTree featuredGroup = mSymbolGroup.findChild("KGI_FEATURED_PORTFOLIO_ROOT");
            mSymbolGroup.removeChild((DefaultSymbolGroup) featuredGroup);

            SymbolTree group = mSymbolGroup.findChild("PORTFOLIO");
            if (group.getChildCount() > 0) {
                mMoreActionBtn.applySymbolGroup(group.getChildAt(0).getGroupInfo());
            }
        }
    }

    @Override
    protected void resetFilterViews() {
        // Each step is skipped when its object is null. The filter controller rebuilds its query
        // params after the symbol filter is cleared.
        if (mFilterController != null) {
            if (mSymbolFilterView != null) {
                mSymbolFilterView.clearFilter();
            }

            mFilterController.prepareQueryParams();
        }

        if (mMoreActionBtn != null) {
            mMoreActionBtn.clearSelection();
        }
    }

    @Override
    public void onQueryChanged(String id, String paramsStr) {
        if (mFilterController != null) {
            // Both query handlers pass the event to the filter controller, then rebuild the
            // query-condition text and refresh the filter view. Without a filter controller they
            // do nothing.
            mFilterController.onQueryChanged(id, paramsStr);
            setQueryCond(mFilterController.buildModelQuery(mModelConfig));
            mBillingFilterView.refresh();
        }
    }

    @Override
    public void onDataReceived(HashMap<String, String> paramList) {
        if (mFilterController != null) {
            mFilterController.onDataReceived(paramList);
            setQueryCond(mFilterController.buildModelQuery(mModelConfig));
            mBillingFilterView.refresh();
        }
    }

    @Override
    protected void onConfigChanged(Configuration newConfig) {
        if (mAppBarLayout != null) {
            // Landscape hides the app bar and removes the container's scrolling behavior, so the
            // content is no longer offset by the bar. Portrait shows the bar again with a new
            // ScrollingViewBehavior. requestLayout applies the changed params.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mAppBarLayout.setVisibility(View.GONE);

                CoordinatorLayout.LayoutParams lp =
                        (CoordinatorLayout.LayoutParams) mContainer.getLayoutParams();

                lp.setBehavior(null);
                mContainer.requestLayout();
            } else {
                mAppBarLayout.setVisibility(View.VISIBLE);

                AppBarLayout.ScrollingViewBehavior scrollingViewBehavior =
                        new AppBarLayout.ScrollingViewBehavior();

                CoordinatorLayout.LayoutParams lp =
                        (CoordinatorLayout.LayoutParams) mContainer.getLayoutParams();

                lp.setBehavior(scrollingViewBehavior);
                mContainer.requestLayout();
            }
        }

        if (mAccountSpinner != null) {
            // The spinner is toggled only for views where loadData made it visible. Otherwise it
            // stays hidden in both orientations.
            if (mBillingHelper.needsRefresh(mModelConfig.mViewID)) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mAccountSpinner.setVisibility(View.GONE);
                } else {
                    mAccountSpinner.setVisibility(View.VISIBLE);
                }
            }

        }

        // Only views with extend items or trade opening toggle this button. The casts require the
        // helper to be a BillingController.
        if (mMoreActionBtn != null
                && (((BillingController) mBillingHelper).hasExtendItems(mModelConfig.mViewID, mModelConfig)
                || ((BillingController) mBillingHelper).canOpenTrade(mModelConfig.mViewID, mModelConfig))) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mMoreActionBtn.setVisibility(View.GONE);
            } else {
                mMoreActionBtn.setVisibility(View.VISIBLE);
            }
        }

        if (mExitLandBtn != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mExitLandBtn.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the exit button's space in portrait, unlike the GONE used for
                // the other views.
                mExitLandBtn.setVisibility(View.INVISIBLE);
            }
        }

        if (mRotateDock != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mRotateDock.setVisibility(View.GONE);
            } else {
                mRotateDock.setVisibility(View.VISIBLE);
            }

        }

        // The list is re-laid out only when the orientation actually changes. For example,
        // onStart2's made-up landscape followed by a system landscape change updates the list
        // once. The stored value is updated even when the controller is not a BillingQuoteView.
        if (mLastScreenOrientation != newConfig.orientation) {
            if (mTradeBillingViewController instanceof BillingQuoteView) {
                ((BillingQuoteView) mTradeBillingViewController).applyOrientation(newConfig.orientation);
                ((BillingQuoteView) mTradeBillingViewController).onConfigChanged(newConfig);
            }

            mLastScreenOrientation = newConfig.orientation;
        }
    }

    @Override
    public void onFieldsUpdated(int tableID, int[] fieldIds) {
        BillingDataProvider modelFieldHelper = mBillingHelper.getModelDataProvider(mModelConfig);
        // Reads page-level attributes from the model's data provider. The last modify time is
        // always read, the start and end dates only while filters are set, and commList is read
        // for the search view. The query text and footer are then refreshed.
        String lastUpdateTime = modelFieldHelper.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ATTR, "lastModifyTime", new int[0]);
        setQueryDateTime(lastUpdateTime);
        if (mFilterController != null && mFilterController.hasFilters()) {
            String startDate = modelFieldHelper.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ATTR, "startDate", new int[0]);
            String endDate = modelFieldHelper.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ATTR, "endDate", new int[0]);

            setQueryRange(startDate, endDate);
        }

        String commAttr = modelFieldHelper.getValue(mModelConfig.mViewID, BillingColumnType.GENERAL_ATTR, "commList", new int[0]);
        if (mTradeQuerySymbolSearchView != null) {
            mTradeQuerySymbolSearchView.setCommListAttr(commAttr);
        }

        if (mFilterController != null) {
            setQueryCond(mFilterController.buildModelQuery(mModelConfig));
        }

        if (mFooterController != null) {
            mFooterController.refresh();
        }
    }

    @Override
    public boolean isCustomToolbar() {
        //ensure global billing helper
        BillingModeBase helper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();

        // If billing is disabled for this view id, only a showing billing dialog is dismissed, and
        // false leaves the back press unconsumed. Otherwise the page is torn down: the top dialog
        // is dismissed, billing state is cleared, filters are reset, the model's field factory is
        // released and the page is paused.
        if (!helper.isBillingEnabled(mModelConfig.mViewID)) {
            if (helper.getBillingModel().isBillingViewShowing()) {
                helper.getBillingModel().dismissTopDialog(helper.getModeHost());
            }
            return false;
        } else {
            helper.getBillingModel().dismissTopDialog(helper.getModeHost());
            helper.getBillingModel().clearAllBillingState();

            resetFilterViews();
            helper.releaseModelFieldFactory(mModelConfig);//clear field helper in specific model
            onPause();

            // gotViewBack is true when a list controller exists and does not consume key code 4.
            boolean gotViewBack = mTradeBillingViewController != null
                    && !mTradeBillingViewController.onKeyEvent(4, null);

            // With at most one billing view stacked, the list controller is released. If the key
            // was not consumed, a portrait restore is posted through MainThread rather than run
            // inline, the helper goes back and true is returned; otherwise false is returned. With
            // more views stacked, this view is removed from the helper and true is returned
            // without releasing the list controller.
            boolean saveAndFinish = mBillingHelper.getBillingViewCount() <= 1;
            if (saveAndFinish) {
                mTradeBillingViewController.release();

                if (gotViewBack) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            mOrientationController.ensurePortrait();
                            Configuration localConfiguration = new Configuration();
                            localConfiguration.orientation = Configuration.ORIENTATION_PORTRAIT;
                            onConfigChanged(localConfiguration);
                        }
                    });

                    helper.goBack("");
                    return true;
                }

                return false;
            } else {
                helper.removeView(this);
                return true;
            }
        }

    }
}
