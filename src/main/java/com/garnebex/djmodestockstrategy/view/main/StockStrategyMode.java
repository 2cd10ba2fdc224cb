/*
 * Builds the stock strategy screen: a title bar holding a settings button and tag-keyed action
 * items, a progress bar hidden by default, and a list of the user's own packages (the MY group).
 * onCreate sets up the static mode host and the toggle presenter; onCreateView relies on that host
 * when it registers the settings button, and onDestroy clears it again. InitData values become the
 * package and condition limits and the static URLs that other classes read through the getters.
 * Becoming active starts the toggle presenter, showOn refreshes the list presenter, and packages
 * passed to showConditions fill the list.
 */
package com.garnebex.djmodestockstrategy.view.main;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djmodestockstrategy.R;
import com.garnebex.djmodestockstrategy.adapter.StrategyListPresenter;
import com.garnebex.djmodestockstrategy.common.StrategyConstants;
import com.garnebex.djmodestockstrategy.common.StrategyPresenter;
import com.garnebex.djmodestockstrategy.manager.StrategyInfoManager;
import com.garnebex.djmodestockstrategy.manager.StrategyPkgManager;
import com.garnebex.djmodestockstrategy.mvp.contract.ReportContract;
import com.garnebex.djmodestockstrategy.mvp.contract.Toggle;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stock strategy screen. Its presenter wraps the host it runs in and is the mode-wide host the
 * views of this module reach through getModeHost(); the screen lists the user's own packages.
 * InitData carries the package limit, the condition limit, the back-test URL and the
 * inspect-script URL, in the order of StrategyConstants.INIT_DATA_PARA_*.
 */
public class StockStrategyMode extends DalnoRoBase implements ReportContract.ReportCallback, Toggle.ToggleView {

    /**
     * Shared by every view of this module through getModeHost(); it is null before onCreate and
     * after onDestroy, so callers must cope with null outside that window.
     */
    private static StrategyPresenter sModeHost;
    /**
     * Both URLs stay empty until an InitData list long enough to reach their index arrives;
     * onDestroy does not reset them, so their values carry over to the next instance.
     */
    private static String sBackTestUrl = "";
    private static String sInspectScriptUrl = "";

    private LinearLayout mTitleBar;
    /**
     * Maps each tag to its title-bar view, so one tag owns at most one view; the LinkedHashMap
     * keeps the views in the order they were added.
     */
    private final Map<String, View> mActionItems = new LinkedHashMap<>();
    private ProgressBar mLoadingView;
    private StockStrategyListView mListView;
    private StrategyListPresenter mPresenter;
    /** Loads the strategy index (names and groups of the packages' strategies) before the list. */
    private Toggle.TogglePresenter mToggle;

    public StockStrategyMode(Context context) {
        super(context);
    }

    public StockStrategyMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static StrategyPresenter getModeHost() {
        return sModeHost;
    }

    public static String getBackTestUrl() {
        return sBackTestUrl;
    }

    public static String getInspectScriptUrl() {
        return sInspectScriptUrl;
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        // onCreateView dereferences sModeHost, so this step must run before the view is built.
        sModeHost = new StrategyPresenter(mHost);
        // The fully qualified name is required because the imported StrategyPresenter is a
        // different class with the same simple name.
        mToggle = new com.garnebex.djmodestockstrategy.manager.StrategyPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mListView stays null when no view was ever created, so the adapter is released only if
        // the list exists.
        if (mListView != null) {
            mListView.releaseAdapter();
        }
        // Clearing the static reference stops getModeHost() from returning a host that belongs to
        // a destroyed screen.
        sModeHost = null;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        mTitleBar = new LinearLayout(context);
        mTitleBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView settings = new TextView(context);
        settings.setText(R.string.string_CHART_Setting);
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled flag is read when the button is clicked, not when it is created, so
                // later changes to the title button state take effect.
                sModeHost.goStrategySettings(sModeHost.isTitleButtonEnabled());
            }
        });
        mTitleBar.addView(settings);
        // Hands the settings button to the mode host so the host can manage it as the title
        // button.
        sModeHost.setTitleButton(settings);

        mLoadingView = new ProgressBar(context);
        // The spinner takes no space until showLoading makes it visible.
        mLoadingView.setVisibility(View.GONE);
        root.addView(mLoadingView);

        mListView = new StockStrategyListView(context, StrategyGroupType.MY);
        // A height of 0 with weight 1 gives the list all the vertical space left under the title
        // bar and the spinner.
        root.addView(mListView.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The presenter is created only after the list view exists, because the report callbacks
        // write into mListView.
        mPresenter = new StrategyListPresenter(this);
        return root;
    }

    @Override
    protected Object onAction(ModeEvent actID, Object sender, List<?> params, Object userObj) {
        // Only InitData with a non-null list is read here; every action, InitData included, still
        // goes on to the base class.
        if (actID == ModeEvent.InitData && params != null) {
            applyInitData(params);
        }
        return super.onAction(actID, sender, params, userObj);
    }

    private void applyInitData(List<?> params) {
        // Each setting is applied only when the list reaches its index, so a short list updates
        // the leading settings and leaves the others at their current values.
        if (params.size() > StrategyConstants.INIT_DATA_PARA_STRATEGY_PKG_COUNT_INDEX) {
            StrategyPkgManager.getInstance().setMyStrategyPkgUpperLimit(
                    toInt(params.get(StrategyConstants.INIT_DATA_PARA_STRATEGY_PKG_COUNT_INDEX)));
        }
        if (params.size() > StrategyConstants.INIT_DATA_PARA_STRATEGY_COND_COUNT_INDEX) {
            StrategyInfoManager.getInstance().setCondUpperLimit(
                    toInt(params.get(StrategyConstants.INIT_DATA_PARA_STRATEGY_COND_COUNT_INDEX)));
        }
        if (params.size() > StrategyConstants.INIT_DATA_PARA_STRATEGY_BT_URL_INDEX) {
            sBackTestUrl = String.valueOf(params.get(StrategyConstants.INIT_DATA_PARA_STRATEGY_BT_URL_INDEX));
        }
        if (params.size() > StrategyConstants.INIT_DATA_PARA_STRATEGY_INSPECT_SCRIPT_INDEX) {
            sInspectScriptUrl = String.valueOf(params.get(StrategyConstants.INIT_DATA_PARA_STRATEGY_INSPECT_SCRIPT_INDEX));
        }
    }

    /**
     * A Number is truncated by intValue, so 5.9 becomes 5; anything else is converted to text,
     * trimmed and parsed, so " 12 " becomes 12. Text that is not an integer throws
     * NumberFormatException, and that exception escapes from onAction.
     */
    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value).trim());
    }

    @Override
    protected void onActive(boolean active, boolean activeInForeground) {
        super.onActive(active, activeInForeground);
        // A non-null mPresenter shows that the view has been built; the toggle presenter restarts
        // each time the mode becomes active and is not stopped when the mode goes inactive.
        if (active && mPresenter != null) {
            mToggle.start();
        }
    }

    @Override
    public void showOn() {
        // This needs onCreateView to have run already, because mPresenter is used without a null
        // check.
        mPresenter.refresh();
    }

    @Override
    public void showOff() {
    }

    //================================================================================
    // ReportContract.ReportCallback
    //================================================================================
    @Override
    public void showConditions(List<StockPackage> packageList) {
        mListView.setStockStrategyPkgs(packageList);
    }

    @Override
    public void onItemSelected(String tag) {
        // Scrolls to the first package whose name equals the tag and uses its index in the
        // manager's list as the list position. Packages without a name are skipped, and when
        // nothing matches the list does not move.
        List<StockPackage> pkgs = StrategyPkgManager.getInstance().getMyStockStrategyPkgList();
        for (int i = 0; i < pkgs.size(); i++) {
            if (pkgs.get(i).getName() != null && pkgs.get(i).getName().equals(tag)) {
                mListView.scrollTo(i);
                return;
            }
        }
    }

    @Override
    public void show() {
        mTitleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void addItem(String tag, CharSequence title, View.OnClickListener listener) {
        // Removing any view with the same tag first means re-adding a tag replaces its view; the
        // new view always goes to the end of the title bar.
        removeItem(tag);
        TextView item = new TextView(getContext());
        item.setText(title);
        item.setOnClickListener(listener);
        mActionItems.put(tag, item);
        mTitleBar.addView(item);
    }

    @Override
    public void clear() {
        // Only views tracked in mActionItems are removed, so the settings button, which was never
        // added to the map, stays in place.
        for (View item : mActionItems.values()) {
            mTitleBar.removeView(item);
        }
        mActionItems.clear();
    }

    @Override
    public void removeItem(String tag) {
        // An unknown tag gives a null view, so nothing happens.
        View item = mActionItems.remove(tag);
        if (item != null) {
            mTitleBar.removeView(item);
        }
    }

    @Override
    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorMessage(String message) {
        // The spinner is hidden before the toast appears so the error is not shown while loading
        // still looks active.
        hideLoading();
        ToastHelper.showWarning(getContext(), message);
    }

    @Override
    public void showRetryDialog(String message, String title, final View.OnClickListener retry) {
        hideLoading();
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ThemeManager.getInstance().getUIText(R.string.ids_startup_mbox_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A dialog button is not a View, so the title bar is passed as the
                                // clicked view. The Close button has no listener and only
                                // dismisses the dialog.
                                retry.onClick(mTitleBar);
                            }
                        })
                .setNegativeButton(ThemeManager.getInstance().getUIText(R.string.string_GEN_Close), null)
                .show();
    }
}
