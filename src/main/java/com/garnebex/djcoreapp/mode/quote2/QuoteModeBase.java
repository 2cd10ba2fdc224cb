/*
 * Quote screen built on DJQuoteModeBase with its own layout, toolbar presenter and group
 * navigation sidebar. When a group changes, it updates the toolbar and chart support and falls
 * back from style "21" to "0" outside TWSTOCK groups. It also shows or hides a description strip
 * for SL lists and shifts the list container's top margin to match. Incoming mode events go to
 * local handlers, and anything not handled goes to the base class. Side-bar notifications to the
 * host are dropped, and a one-time colour setting hint is shown the first time the mode becomes
 * visible.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.DJQuoteModeBase;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarView;
import com.garnebex.djcoreapp.mode.quote.toolbar.QuoteToolbarContract;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.GroupNavigationView4;
import com.garnebex.djcoreapp.mode.quote2.toolbar.Quote2ToolbarContract;
import com.garnebex.djcoreapp.mode.quote2.toolbar.QuoteSettingToolbar;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoreview.widget.toast.ActionToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuoteModeBase extends DJQuoteModeBase {

    /**
     * The toolbar created by the base class, cast to this module's toolbar interface in
     * onCreateView.
     */
    protected Quote2ToolbarContract.IQuoteToolbarView mKgiQuoteToolBar;
    /**
     * AppDefined event parameter, compared without regard to case, that opens the group navigation
     * sidebar as a full-screen popup.
     */
    public static final String OPEN_GROUP_NAVIGATION_VIEW = "open_group_navigation_view";
    protected HorizontalScrollView mSlSymbolDescContainer;
    protected TextView mSlSymbolDescTv;
    /**
     * Top margins in pixels for the list container with and without the SL description strip: 50sp
     * and 86sp, so the strip takes 36sp.
     */
    protected int mQuoteListViewTopMarginWithoutSlDesc;
    protected int mQuoteListViewTopMarginWithSlDesc;

    public QuoteModeBase(Context context) { super(context); }
    public QuoteModeBase(Context context, AttributeSet attrs) { super(context, attrs); }
    public QuoteModeBase(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected View inflateQuoteLayout(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(AppResources.LayoutRes.layout_quote_mode2, parent, false);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        mQuoteListViewTopMarginWithSlDesc = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_size_86sp);
        mQuoteListViewTopMarginWithoutSlDesc = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_size_50sp);
        mSlSymbolDescContainer = (HorizontalScrollView) view.findViewById(AppResources.IdRes.id_quote_sl_symbol_desc_container);
        mSlSymbolDescTv = (TextView) view.findViewById(AppResources.IdRes.id_quote_sl_symbol_desc);
        // mQTableToolbar must already implement Quote2ToolbarContract.IQuoteToolbarView here, or
        // this cast throws.
        mKgiQuoteToolBar = (Quote2ToolbarContract.IQuoteToolbarView) mQTableToolbar;
        return view;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        showColorSettingHint();
    }

    private void showColorSettingHint() {
        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        EncryptedPreference preference = AppContextHolder.getAppSetting();
        // The flag defaults to true and is written false right after the check, whether or not the
        // toast was shown, so the hint appears once until the preference is reset.
        if (preference.getBoolean(appPreferences.getKey(PreferenceKey.SHOW_COLOR_SETTING_HINT), true)) {
            ActionToast actionToast = new ActionToast(mContext);
            actionToast.setMessageRes(AppResources.StringRes.string_color_setting_hint);
            actionToast.setActionTextRes(AppResources.StringRes.string_color_setting_hint_action);
            actionToast.setActionClickListener(new ActionToast.ActionClickListener() {
                @Override
                public void onActionClick(ActionToast actionToast, TextView actionButton) {
                    // Open the color setting page
                    if (mHost != null) {
                        mHost.onModeWindowNotify(this, ModeAction.OpenColorSetting, null, null);
                    }
                }
            });
            actionToast.showAtBottom(getRootView());
        }
        preference.putBoolean4(appPreferences.getKey(PreferenceKey.SHOW_COLOR_SETTING_HINT), false);
    }

    @Override
    protected void setupQuoteListView(View view) {
        super.setupQuoteListView(view);
    }

    @Override
    protected void notifyModeWindow(Object sender, ModeAction action, List<?> data, Object info) {
        // Side-bar change notifications never reach the host from this mode; all other actions
        // pass through.
        if (action != ModeAction.ChangeSideBar && action != ModeAction.SideBar) {
            super.notifyModeWindow(sender, action, data, info);
        }
    }

    @Override
    public void onSymbolGroupChanged(SymbolNode node, boolean forced) {
        // Chart support depends on the style key before the group change is applied.
        mActiveQuoteViewController.setChartSupport("21".equalsIgnoreCase(mStyleKey));
        // The description text is cleared only when the new node is a different group, so
        // re-selecting the same group keeps it.
        if(!isSameQuoteGroup(mQuoteGroup, node)){
            mSlSymbolDescTv.setText("");
        }
        // The toolbar is given the new node before the base class handles the change.
        mKgiQuoteToolBar.setQuoteData(node);
        super.onSymbolGroupChanged(node, forced);
        // The "21" style is kept only for groups listed under TWSTOCK.
        if (mActiveQuoteViewController == mQuoteListViewController) {
            // After falling back to style "0", the list controller reloads with the new key as a
            // view-mode change within the same group.
            if ("21".equalsIgnoreCase(mStyleKey) && !isTwStockGroup()) {
                setStyleKey("0");
                setChangeViewModeInSameGroup(true);
                mQuoteListViewController.changeStyleKey(mStyleKey);
            }
        }
        updateSlSymbolDescVisibility();
    }

    @Override
    public boolean isTwStockGroup() {
        // Portfolio groups always count as TWSTOCK groups. Otherwise the result is false without a
        // host or current group, and true only when the current group's symbol is a direct child
        // of the TWSTOCK node in the sidebar's symbol tree.
        if (mQuoteType == GroupType.Portfolio) {
            return true;
        }
        boolean isValid = false;
        if (mHost != null) {
            if (mCurrentGroupRowData != null) {
                SymbolTree symbolTree = mHost.SymbolSvc().getSymbolTree(getSidebarType(mQuoteType));
                if (symbolTree != null) {
                    SymbolTree parent = symbolTree.findChild("TWSTOCK");
                    if (parent != null) {
                        isValid = parent.findChild(mCurrentGroupRowData.getSymbol()) != null;
                    }
                    // Both the TWSTOCK node and the tree are released once the lookup ends.
                    mHost.SymbolSvc().releaseGroup(parent);
                }
                mHost.SymbolSvc().releaseGroup(symbolTree);
            }
        }
        return isValid;
    }

    /**
     * Does nothing until a current group exists. The strip is shown for the SL, SL_TW, SL_HK and
     * SL_CN list types, but never while the warrant controller is active.
     */
    protected void updateSlSymbolDescVisibility() {
        if (mCurrentGroupRowData == null) {
            return;
        }
        boolean shouldShowSidebarDesc = false;
        ListType listId = mCurrentGroupRowData.getListType();
        if (listId != null){
            switch (mCurrentGroupRowData.getListType()) {
                case SL:
                case SL_TW:
                case SL_HK:
                case SL_CN:
                    shouldShowSidebarDesc = true;
                    break;
            }
        }
        shouldShowSidebarDesc = mActiveQuoteViewController == mWarrantQuoteViewController ? false : shouldShowSidebarDesc;
        if (shouldShowSidebarDesc) {
            // Layout parameters change only when visibility actually changes, which avoids a
            // relayout on every group change.
            if (mSlSymbolDescContainer.getVisibility() != View.VISIBLE) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mQuoteListViewContainer.getLayoutParams();
                mSlSymbolDescContainer.setVisibility(View.VISIBLE);
                layoutParams.topMargin = mQuoteListViewTopMarginWithSlDesc;
                mQuoteListViewContainer.setLayoutParams(layoutParams);
            }
        } else {
            if (mSlSymbolDescContainer.getVisibility() != View.GONE) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mQuoteListViewContainer.getLayoutParams();
                mSlSymbolDescContainer.setVisibility(View.GONE);
                layoutParams.topMargin = mQuoteListViewTopMarginWithoutSlDesc;
                mQuoteListViewContainer.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void closeGroupSidebar() {
        mGroupSidebar.setSidebarVisible(false);
        mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        // The popup's end is the sidebar's closing, which the lists wait for before they redraw.
        onSidebarStateChange(Collections.singletonList(Boolean.FALSE));
    }

    @Override
    protected void updateToolbarTitle(SymbolNode node) {
        if (mQTableToolbar == null) {
            return;
        }
        String symbolId = node.getCode();
        // Under the TREASURYSTOCK parent, the code is split at its last dash onto two lines with
        // the dash kept. For example, "2330-01" becomes "2330" and "-01"; a code without a dash is
        // shown unchanged.
        if ((node.getParent() != null) && ("TREASURYSTOCK".equalsIgnoreCase(node.getParent().getSymbol()))) {
            int stockSeqIndex = symbolId.lastIndexOf("-");
            if (stockSeqIndex != -1) {
                // StockID & Sequence
                symbolId = String.format("%s\n%s", symbolId.substring(0, stockSeqIndex), symbolId.substring(stockSeqIndex));
            }
        }
        mQTableToolbar.setGroupListName(symbolId);
    }

    @Override
    protected Object onAction(ModeEvent event, Object sender, List<?> data, Object param) {
        // Handled events return null, and KeyEvent returns the key handler's result. AppDefined
        // breaks out of the switch, so it always reaches the base class as well, even after
        // opening the sidebar.
        switch (event) {
            case SidebarStateChange:
                onSidebarStateChange(data);
                return null;
            case ChangeListID:
                onChangeListID(data);
                return null;
            case ShowSymbolStatusChanged:
                onShowSymbolStatusChanged(data);
                return null;
            case WarrantSearchCondition:
                onWarrantSearchCondition(data);
                return null;
            case ActivateClick:
                onActivateClick();
                return null;
            case KeyEvent:
                return handleKeyEvent((KeyEvent) param);
            case AppDefined:
                if (param != null && param instanceof String) {
                    if (OPEN_GROUP_NAVIGATION_VIEW.equalsIgnoreCase((String) param)) {
                        if (mGroupSidebar == null) {
                            return null;
                        }
                        List<Integer> modeActionParamList = new ArrayList<>();
                        // Parameter 3 is passed to the host with the full-screen popup request.
                        modeActionParamList.add(3);
                        // A view can have only one parent, so the sidebar is detached from
                        // wherever it was before it is passed to the host as the popup content.
                        if (((View) mGroupSidebar).getParent() != null) {
                            ((ViewGroup) ((View) mGroupSidebar).getParent()).removeView((View) mGroupSidebar);
                        }
                        mGroupSidebar.setSidebarVisible(true);
                        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, modeActionParamList, mGroupSidebar);
                    }
                }
                break;
            case SimTradeDatePolicyChange:
                onSimTradeDatePolicyChange(data);
                return null;
            case ColorSettingChanged:
                onColorSettingChanged(data);
                return null;
        }
        return super.onAction(event, sender, data, param);
    }

    @Override
    protected QuoteToolbarContract.ToolbarPresenter createToolbarPresenter() {
        return new QuoteSettingToolbar(mContext, this, mHost);
    }

    @Override
    protected SidebarView createGroupSidebar() {
        return new GroupNavigationView4(mContext);
    }

    protected void onColorSettingChanged(List<?> data) {
        // Empty or null data is ignored. Otherwise the active controller's list is redrawn so the
        // new colours show.
        if ((data == null) || (data.size() == 0)) {
            return;
        }
        Boolean isCustomColor = (Boolean) data.get(0);
        if (mActiveQuoteViewController != null) {
            mActiveQuoteViewController.refreshListView();
        }
    }
}
