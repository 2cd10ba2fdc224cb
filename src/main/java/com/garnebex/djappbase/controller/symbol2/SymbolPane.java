/*
 * Hosts the pages for one symbol, such as summary, chart, HTML analysis and news, behind a bar of
 * radio buttons, and keeps one shared title-view mode above them. createPaneBar inflates the bar
 * once and shows only the buttons whose class appears in mModes. createContentView then attaches
 * the title view to that bar and registers a connection listener. A click on a new tab activates
 * that mode, and a click on the current tab opens that mode's option menu instead.
 * mCurrentTabChild holds the selected mode's class string and is shared by the click, resume, back
 * and check logic. Mode events pass through dispatchAction and onModeWindowNotify, which forward
 * them to the title view and the child modes. addTitleView reads mPaneBar, so the bar must exist
 * before the content view is built.
 */
package com.garnebex.djappbase.controller.symbol2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoro.DJSymbolTaMode;
import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djappbase.widget.SymbolSettingGridView;
import com.garnebex.djchartmode.ta.param.ChartTabConfig;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.buttongridview.ButtonGridView;
import com.garnebex.djcoreview.widget.chekablebutton.DJCheckedImageRadioButton;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.dalnoro.DJSymbolHTMLMode;
import com.garnebex.dalnoro.DJTickMode;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;
import com.garnebex.djmodesymbolhtml.view.type.view.widget.SAPopupMenuViewV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the click listener for the four tab buttons and receives orientation changes through
 * ConfigurationCallbacks.
 */
public class SymbolPane extends DJPaneBase implements View.OnClickListener, ConfigurationCallbacks.ConfigurationListener {

    private static final Logger logger = LoggerFactory.getLogger(SymbolPane.class);

    /**
     * These mode class strings are compared with EMode.Class and stored in mCurrentTabChild and
     * the button tags.
     */
    private static final String PROFILE_CURRENT_TAB_TA = "DJChartMode";
    private static final String PROFILE_CURRENT_TAB_SA = "DJSymbolHTMLMode";
    private static final String PROFILE_CURRENT_TAB_NEWS = "DJNewsMode2";
    private static final String PROFILE_CURRENT_TAB_SYMBOL_SUMMARY = "DJTickMode";
    /*
     * pane 工具列
     */
    protected View mPaneBar = null;
    /**
     * The pane starts on the summary tab, and goBack resets it to that tab.
     */
    protected String mCurrentTabChild = PROFILE_CURRENT_TAB_SYMBOL_SUMMARY;
    /*
     * SymbolPaneMode
     */
    protected SymbolPaneMode mDJSymbolTitleViewMode = null;
    /**
     * Updated by dispatchAction from ChangeSymbolID (param index 1) or ChangeListID (param index
     * 0).
     */
    protected String mCurrentListID = "";
    /**
     * Keeps addTitleView from creating and attaching a second title view when the content view is
     * rebuilt.
     */
    private boolean mTitleViewAdded = false;
    protected XIconButton mSearchButton;
    protected Drawable mBackButtonDrawable = null;
    protected DJRadioGroup mSymbolRadioGroup;
    protected DJCheckedImageRadioButton mSsButton;
    protected DJCheckedImageRadioButton mTaButton;
    protected DJCheckedImageRadioButton mSaButton;
    protected DJCheckedImageRadioButton mNewsButton;
    protected View mBackButton;

    /**
     * Set from the active mode's Name in setActiveMode.
     */
    private String mCurrentTabChildName;

    /**
     * Registered in createContentView and removed by unregisterIDSStatusListener; holding the
     * reference is what allows it to be removed.
     */
    private SpotConnectionManager.StatusChangeListener mIDSConnectionStatusCallback;
    /**
     * Set to true when a click switched tabs and to false when the click hit the tab that was
     * already selected.
     */
    private boolean mIsTabChanged = false;
    /**
     * Lets the analysis menu open by itself once after each createPage; onClick clears it the
     * first time it does so.
     */
    private boolean mForceShowHtmlPopOver = true;
    /**
     * The last configuration received, kept so reapplyConfiguration can replay it later.
     */
    private Configuration mConfig;

    public SymbolPane(Context context) {
        super(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait change the bar; any other orientation value leaves its
        // visibility as it was. Both mPaneBar and the title view must already exist, because
        // neither is null-checked here.
        this.mConfig = newConfig;
        if (mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPaneBar.setVisibility(View.GONE);
        } else if (mConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPaneBar.setVisibility(View.VISIBLE);
        }
        mDJSymbolTitleViewMode.onConfigurationChanged(newConfig);

    }

    /**
     * Does nothing until the first configuration callback has stored a value in mConfig.
     */
    private void reapplyConfiguration() {
        if (mConfig != null) {
            onConfigurationChanged(mConfig);
        }
    }

    @Override
    public void setPaneData(EPane p) {
        super.setPaneData(p);
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container) {
        // The rest of this method calls the parent builder first, then adds the title view, then
        // swaps the connection listener.
        logger.debug("onCreateView {}", mPaneData.ID);

        View v = super.createContentView(inflater, container);
        refreshBackButton();

        // Add Symbol Header
        addTitleView();

        // Removing the old listener before creating a new one keeps repeated content-view builds
        // from leaving several listeners registered.
        unregisterIDSStatusListener();
        mIDSConnectionStatusCallback = createIDSStatusListener();
        TradeServiceHost.addStatusCallback(mIDSConnectionStatusCallback);

        return v;
    }

    /**
     * The order matters here. The host is set and Initialize runs before the mode is added to the
     * holder in the bar, and createView and start run after that. The flag makes later calls do
     * nothing.
     */
    private void addTitleView() {
        if (!mTitleViewAdded) {
            mDJSymbolTitleViewMode = new SymbolPaneMode(mContext);
            mDJSymbolTitleViewMode.setIModeHost(this);
            mDJSymbolTitleViewMode.Initialize();
            ViewGroup menuListView = (ViewGroup) mPaneBar.findViewById(AppResources.AppId.id_symbol_pane_title_view_holder);
            menuListView.addView(mDJSymbolTitleViewMode);
            mDJSymbolTitleViewMode.createView();
            mDJSymbolTitleViewMode.start();
            mDJSymbolTitleViewMode.setModeViewVisible(true);
            mTitleViewAdded = true;
        }
    }

    @Override
    protected void createPage() {
        // The title view is restarted on every page creation, and the stored orientation is
        // replayed so the bar matches the current orientation.
        super.createPage();

        mDJSymbolTitleViewMode.start();
        reapplyConfiguration();

        mForceShowHtmlPopOver = true;
    }

    @Override
    protected void getPageTag() {
        super.getPageTag();
        // Stops the title view after the parent's page-tag step.
        mDJSymbolTitleViewMode.stop();
    }

    @Override
    protected void pauseActiveMode() {
        // Pausing also tells the host the pane has left the chart mode, so a paused pane never
        // reports itself as the chart view.
        super.pauseActiveMode();
        mDJSymbolTitleViewMode.pause();
        mIPaneHost.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, false);
    }

    @Override
    protected void resumeActiveMode() {
        super.resumeActiveMode();
        mDJSymbolTitleViewMode.resume();

        // On resume, the chart tab has the title view rebound to the chart mode and reports true
        // to the host; every other tab reports false.
        if (mCurrentTabChild.contentEquals(SymbolPane.PROFILE_CURRENT_TAB_TA)) {
            bindTitleViewToTAMode();
            mIPaneHost.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, true);
        } else {
            mIPaneHost.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, false);
        }
    }

    /*
     * 設定上下頁的按鈕
     */
    @Override
    public void createPaneBar(final LayoutInflater inflater, final ViewGroup container) {

        // The bar is inflated and wired only once. Later calls skip this block and only update
        // button visibility and tags from mModes.
        if (mPaneBar == null) {
            mPaneBar = inflater.inflate(AppResources.AppLayout.layout_symbol_pane_bar, null);
            mBackButton = mPaneBar.findViewById(AppResources.AppId.id_symbol_pane_button_back);
            mSymbolRadioGroup = (DJRadioGroup) mPaneBar.findViewById(AppResources.AppId.id_symbol_pane_radioGroup);
            mSsButton = (DJCheckedImageRadioButton) mPaneBar.findViewById(AppResources.AppId.id_symbol_pane_button_ss);
            mTaButton = (DJCheckedImageRadioButton) mPaneBar.findViewById(AppResources.AppId.id_symbol_pane_button_ta);
            mSaButton = (DJCheckedImageRadioButton) mPaneBar.findViewById(AppResources.AppId.id_symbol_pane_button_sa);
            mNewsButton = (DJCheckedImageRadioButton) mPaneBar.findViewById(AppResources.AppId.id_symbol_pane_button_news);

            // define on on click listener
            mSearchButton = (XIconButton) mPaneBar.findViewById(AppResources.AppId.id_symbol_pane_button_search);
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Search requests go to the host with mode id "1" and no product type filter.
                    SearchParams params = new SearchParams();
                    params.mModeID = "1";
                    params.mTradeType = ProductType.None;
                    mIPaneHost.onModeWindowNotify(this, ModeAction.SymbolSearch, null, params);
                }
            });

            // All tab buttons start hidden, and the loop below shows only those that have a
            // configured mode.
            mSsButton.setVisibility(View.GONE);
            mTaButton.setVisibility(View.GONE);
            mSaButton.setVisibility(View.GONE);
            mNewsButton.setVisibility(View.GONE);

            mBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            mSsButton.setOnClickListener(this);
            mTaButton.setOnClickListener(this);
            mSaButton.setOnClickListener(this);
            mNewsButton.setOnClickListener(this);

            // If no container is given, the bar is built but not added to any parent here.
            if (container != null)
                container.addView(mPaneBar);

            // Registered together with the one-time inflation, so the pane is registered once per
            // bar.
            ConfigurationCallbacks.register(this);
        }

        // 將延伸的mode放到工具列
        for (EMode mode : mModes) {
            // Matching ignores case. The tag keeps the mode's own spelling, and onClick later
            // passes that tag to setActiveModeByModeClass. For example, Class "djchartmode" shows
            // the chart button and tags it "djchartmode".
            if (mode.Class.equalsIgnoreCase(PROFILE_CURRENT_TAB_SYMBOL_SUMMARY)) {
                mSsButton.setVisibility(View.VISIBLE);
                mSsButton.setTag(mode.Class);
            } else if (mode.Class.equalsIgnoreCase(PROFILE_CURRENT_TAB_TA)) {
                mTaButton.setVisibility(View.VISIBLE);
                mTaButton.setTag(mode.Class);
            } else if (mode.Class.equalsIgnoreCase(PROFILE_CURRENT_TAB_SA)) {
                mSaButton.setVisibility(View.VISIBLE);
                mSaButton.setTag(mode.Class);
            } else if (mode.Class.equalsIgnoreCase(PROFILE_CURRENT_TAB_NEWS)) {
                mNewsButton.setVisibility(View.VISIBLE);
                mNewsButton.setTag(mode.Class);
            }
        }

        // Checks the button for the remembered tab, which is the summary tab on the first call.
        setButtonCheck(mCurrentTabChild);
    }

    private void goBack() {

        // Resetting the tab first means the summary button is checked the next time the bar is
        // filled.
        mCurrentTabChild = PROFILE_CURRENT_TAB_SYMBOL_SUMMARY;
        /**
         * 組合回第一頁sys page command
         *
         */
        mIPaneHost.sendCommand(new UrlCommand(CommandId.NAV_BACK));
    }

    /**
     * Unlike the bar setup, this comparison is case-sensitive. Buttons that are still null are
     * skipped. The mode string is always stored as the current tab, even when it matches no
     * button; for example, "DJNewsMode2" checks the news button and becomes mCurrentTabChild.
     */
    protected void setButtonCheck(String mode) {

        if (mode.equals(PROFILE_CURRENT_TAB_SYMBOL_SUMMARY)) {
            if (mSsButton != null) {
                mSsButton.setChecked(true);
            }
        } else if (mode.equals(PROFILE_CURRENT_TAB_TA)) {
            if (mTaButton != null) {
                mTaButton.setChecked(true);
            }
        } else if (mode.equals(PROFILE_CURRENT_TAB_SA)) {
            if (mSaButton != null) {
                mSaButton.setChecked(true);
            }
        } else if (mode.equals(PROFILE_CURRENT_TAB_NEWS)) {
            if (mNewsButton != null) {
                mNewsButton.setChecked(true);
            }
        }

        mCurrentTabChild = mode;

    }

    @Override
    public void onClick(View view) {
        // The button id chooses the tab class. The view tag carries the configured mode class that
        // is used to activate the mode.
        int id = view.getId();
        String newTab;
        String tag = (String) view.getTag();
        if (id == AppResources.AppId.id_symbol_pane_button_ss) {
            newTab = PROFILE_CURRENT_TAB_SYMBOL_SUMMARY;
        } else if (id == AppResources.AppId.id_symbol_pane_button_ta) {
            newTab = PROFILE_CURRENT_TAB_TA;
        } else if (id == AppResources.AppId.id_symbol_pane_button_sa) {
            newTab = PROFILE_CURRENT_TAB_SA;
        } else if (id == AppResources.AppId.id_symbol_pane_button_news) {
            newTab = PROFILE_CURRENT_TAB_NEWS;
        } else {
            newTab = PROFILE_CURRENT_TAB_SYMBOL_SUMMARY;
        }

        // The analysis check below reads mCurrentTabChild after setActiveModeByModeClass has run.
        // The menu opens only if the value equals the analysis class at that point, and only while
        // the once-per-page flag is set.
        if (!mCurrentTabChild.equals(newTab)) {
            setActiveModeByModeClass(tag);
            mIsTabChanged = true;
            if (mCurrentTabChild.equals(SymbolPane.PROFILE_CURRENT_TAB_SA)) {
                if (mForceShowHtmlPopOver) {
                    showSAMenu(view);
                    mForceShowHtmlPopOver = false;
                }
            }
        } else {
            // A click on the tab that is already selected opens that mode's option menu. The news
            // tab has no menu.
            if (mCurrentTabChild.equals(PROFILE_CURRENT_TAB_SYMBOL_SUMMARY)) {
                showTickSubModeMenu(view);
            } else if (mCurrentTabChild.equals(SymbolPane.PROFILE_CURRENT_TAB_SA)) {
                showSAMenu(view);
            } else if (mCurrentTabChild.equals(SymbolPane.PROFILE_CURRENT_TAB_TA)) {
                showTAMenu(view);
            }
            mIsTabChanged = false;
        }
        // The clicked tab is stored no matter which branch ran.
        mCurrentTabChild = newTab;

        // Entering the chart tab binds the title view to the chart mode, tells the host, and
        // replays the orientation so the bar visibility matches. Every other tab reports false.
        if (newTab.contentEquals(SymbolPane.PROFILE_CURRENT_TAB_TA)) {
            bindTitleViewToTAMode();
            mIPaneHost.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, true);
            reapplyConfiguration();
        } else {
            mIPaneHost.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, false);
        }
    }

    @Override
    protected void setActiveMode(EMode activeMode) {
        // After the parent switches modes, the matching button is checked, mCurrentTabChild is
        // updated, and the mode's name is kept.
        super.setActiveMode(activeMode);
        setButtonCheck(activeMode.Class);
        mCurrentTabChildName = activeMode.Name;
    }

    /**
     * Looks for the first configured mode whose class is exactly the chart class. It passes the
     * title view as the bundle of a SetISymbolTitleView event, so the chart mode can drive the
     * shared header.
     */
    private void bindTitleViewToTAMode() {
        EMode findMode = null;
        for (EMode m : mModes) {
            mActiveModeIndex++;
            if (m.Class.equals(PROFILE_CURRENT_TAB_TA)) {
                findMode = m;
                break;
            }
        }
        findMode(findMode).action(ModeEvent.SetISymbolTitleView, this, null, mDJSymbolTitleViewMode);
    }

    /**
     * Builds the summary sub-mode grid. The first and last entries of the tick mode's sub-mode
     * list are left out, so grid position p stands for list index p+1. For example, a list of 5
     * shows list indices 1 to 3 as 3 grid items.
     */
    private void showTickSubModeMenu(View view) {

        EMode findMode = null;
        String tag = (String) view.getTag();

        for (EMode m : mModes) {
            mActiveModeIndex++;
            if (m.Class.equals(tag)) {
                findMode = m;
                break;
            }
        }
        final DJTickMode djTickMode = (DJTickMode) findMode(findMode);

        // The symbol details may be null. isDerivativeSymbol returns false for null, and the
        // related-list buttons are skipped when they are null.
        StockDetail stockDetail = djTickMode.mSymbolTickModeController.getSymbolInfo();
        final DJTickMode.IOptionMenuView optionMenuView = (DJTickMode.IOptionMenuView) djTickMode.action(ModeEvent.GetOptionMenuView, this, null, null);

        Context aContext = getContext().getApplicationContext();
        final List<ViewType> tickSubModeList = optionMenuView.getSubModeList();
        List<String> array = new ArrayList<String>();

        if (tickSubModeList != null) {
            int index = 0;
            for (ViewType d : tickSubModeList) {
                // 不需顯示選單的模板
                if (index == 0 ) {
                    index++;
                    continue;
                } else if (index == tickSubModeList.size() - 1) {
                    index++;
                    continue;
                }

                // 加入其他的tick mode
                if (d.id == ViewType.Quote && isDerivativeSymbol(stockDetail)) {
                    array.add(aContext.getString(AppResources.AppResources2.index_quote_name));
                } else {
                    array.add(d.name);
                }

                index++;
            }
        }

        SymbolSettingGridView symbolSettingGridView = new SymbolSettingGridView(getContext());
        symbolSettingGridView.setTitle(aContext.getResources().getString(AppResources.AppResources2.symbol_submode_pop));

        // Related-list buttons need the global flag and symbol details. Each group id that is not
        // empty gets a listener that goes back, opens the list page for that group with
        // forceChange, and dismisses the grid.
        if (AppContextHolder.getInstance().mShowRelateButton) {
            if (stockDetail != null) {
                final String stockFutureGroupID = stockDetail.getStockFutureGroupId();
                final String optionGroupID = stockDetail.getOptionGroupId();
                final String warrantGroupID = stockDetail.getWarrantGroupId();

                View.OnClickListener cl_stock_future = null;
                View.OnClickListener cl_option = null;
                View.OnClickListener cl_warrant = null;

                // An empty group id leaves that listener null.
                if (!stockFutureGroupID.isEmpty()) {
                    cl_stock_future = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            goBack();
                            /**
                             * 組合回第一頁sys page command
                             *
                             */
                            String url = "syspage://A05?ListID=" + stockFutureGroupID + "&forceChange=true";
                            mIPaneHost.sendCommand(UrlParser.parseUrl(url));
                            symbolSettingGridView.dismiss();
                        }
                    };
                }
                if (!optionGroupID.isEmpty()) {
                    cl_option = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                            /**
                             * 組合回第一頁sys page command
                             *
                             */
                            String optionUrl = "syspage://A05?ListID=" + optionGroupID + "&forceChange=true";
                            mIPaneHost.sendCommand(UrlParser.parseUrl(optionUrl));
                            symbolSettingGridView.dismiss();
                        }
                    };
                }
                if (!warrantGroupID.isEmpty()) {
                    cl_warrant = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                            /**
                             * 組合回第一頁sys page command
                             *
                             */
                            String warrantUrl = "syspage://A05?ListID=" + warrantGroupID + "&forceChange=true";
                            mIPaneHost.sendCommand(UrlParser.parseUrl(warrantUrl));
                            symbolSettingGridView.dismiss();
                        }
                    };
                }
                // The listeners are set only if at least one group id was present.
                if (cl_stock_future != null || cl_option != null || cl_warrant != null) {
                    symbolSettingGridView.setRelateButtonListeners(cl_stock_future, cl_option, cl_warrant);
                }
            }
        }

        // indexOfSubMode returns a list index from 1 to size-2, or -1. The result is shifted down
        // by one to match the grid: with a list of 5, a current sub-mode at index 3 selects grid
        // item 2. For -1 the result is -2, so nothing is selected.
        String current_submode = optionMenuView.getCurrentSubMode();
        int selected_index = indexOfSubMode(tickSubModeList, current_submode);
        // 選單不含第一項，索引需減一
        if (selected_index == 0) {
            selected_index = tickSubModeList.size() - 2;
        } else {
            selected_index -= 1;
        }
        symbolSettingGridView.setItems(array);
        // 選中
        if (selected_index >= 0) {
            symbolSettingGridView.setSelectedIndex(selected_index);
        }

        symbolSettingGridView.show(view, false, new ButtonGridView.OnButtonClickListener() {
            @Override
            public void onButtonClick(int pos) {

                // Converts the grid position back to a list index; grid item 0 becomes list index
                // 1. The id is sent as a decimal string to changeSubMode.
                int i = pos + 1;

                if (i >= 0 && i <= tickSubModeList.size() - 1) {

                    ViewType type = tickSubModeList.get(i);
                    optionMenuView.changeSubMode("" + type.id);
                }
            }
        });
    }

    /**
     * Finds the analysis mode by the clicked button's tag and asks it for its option-menu
     * interface.
     */
    private void showSAMenu(View view) {

        EMode findMode = null;
        String tag = (String) view.getTag();
        for (EMode m : mModes) {
            if (m.Class.equals(tag)) {
                findMode = m;
                break;
            }
        }

        final DJSymbolHTMLMode.ISAOptionMenuView optionMenuView = (DJSymbolHTMLMode.ISAOptionMenuView) findMode(findMode).action(ModeEvent.GetOptionMenuView, this, null, null);

        showSAOptionMenu(view, optionMenuView);
    }

    private void showSAOptionMenu(View anchor, DJSymbolHTMLMode.ISAOptionMenuView optionMenuView) {
        // A global config flag chooses between the grouped popup menu and the flat grid list.
        if (AppConfig.mEnableNewSymbolPageHTMLMenu) {
            showSAPopupMenu(anchor, optionMenuView);
        } else {
            showSAModeList(anchor, optionMenuView);
        }
    }

    private void showSAModeList(View anchor, final DJSymbolHTMLMode.ISAOptionMenuView optionMenuView) {
        final Context context = getContext().getApplicationContext();
        final String currentMode = optionMenuView.getCurrentMode();

        // The grid is shown only when the group mapping map and the mode list are both non-empty.
        if (optionMenuView.getItemGroupMapMappingMap().size() > 0) {
            final List<UiModeConfig.Mode> modeList = optionMenuView.getModeList();
            if (modeList.size() == 0) {
                return;
            }

            ArrayList<String> popup_array = new ArrayList<String>();
            for (UiModeConfig.Mode mode : modeList) {
                popup_array.add(mode.text);
            }

            final SymbolSettingGridView symbolSettingGridView = new SymbolSettingGridView(getContext());
            // 標題
            symbolSettingGridView.setTitle(context.getResources().getString(AppResources.AppResources2.symbol_submode_analysis));
            // 資料來源
            symbolSettingGridView.setItems(popup_array);

            int selected_index = indexOfHtmlMode(modeList, currentMode);
            // If the current mode is not in the list, the first item is selected.
            symbolSettingGridView.setSelectedIndex((selected_index < 0) ? 0 : selected_index);

            symbolSettingGridView.show(anchor, false, new ButtonGridView.OnButtonClickListener() {
                @Override
                public void onButtonClick(int pos) {
                    // Grid positions match modeList indices because popup_array was filled in the
                    // same order.
                    UiModeConfig.Mode mode = modeList.get(pos);
                    optionMenuView.changeHtmlMode(mode.id);
                }
            });
        }
    }

    private void showSAPopupMenu(View anchor, final DJSymbolHTMLMode.ISAOptionMenuView optionMenuView) {
        final Context context = getContext().getApplicationContext();
        final String currentMode = optionMenuView.getCurrentMode();
        final Map<String, UiModeConfig.ModeMapping> modeMappingList = optionMenuView.getModeMappingList();
        // With no mode mappings there is nothing to show, so no popup is created.
        if (modeMappingList.size() == 0) {
            return;
        }
        SAPopupMenuViewV2 popupMenuView = new SAPopupMenuViewV2(context);
        popupMenuView.setMenuItemClickListener(new SAPopupMenuViewV2.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String groupId, UiModeConfig.Mode mode) {
                // A click with a null mode is ignored. Otherwise both the group id and the mode id
                // are passed to changeHtmlMode.
                if (mode != null) {
                    logger.debug("onMenuItemClick, mode.id={}, mode.text={}", mode.id, mode.text);
                    optionMenuView.changeHtmlMode(groupId, mode.id);
                }
            }
        });
        popupMenuView.setCurrentMode(currentMode);
        popupMenuView.setSAItemGroupMapMappMap(modeMappingList);
        popupMenuView.showPopup(anchor, false);
    }

    private SpotConnectionManager.StatusChangeListener createIDSStatusListener() {
        return new SpotConnectionManager.StatusChangeListener() {
            @Override
            public void onStatusChange(Object sender, String id, SpotConnectionManager.SpotStatus status, ConnectionInfo connInfo) {
                // Disconnect and connecting statuses are ignored; only connected states refresh
                // the analysis mode.
                if (!SpotConnectionManager.SpotStatus.isConnectedState(status)) {
                    return;
                }
                refreshSAMode();
            }
        };
    }

    /**
     * Finds the chart mode by the clicked button's tag; the loop also advances mActiveModeIndex
     * once per mode it checks.
     */
    private void showTAMenu(View view) {
        EMode findMode = null;
        String tag = (String) view.getTag();
        for (EMode m : mModes) {
            mActiveModeIndex++;
            if (m.Class.equals(tag)) {
                findMode = m;
                break;
            }
        }

        // The chart tab's mode is cast to DJSymbolTaMode and opens its settings at the main chart tab.
        DJSymbolTaMode djsaTickMode = (DJSymbolTaMode) findMode(findMode);
        djsaTickMode.onIndicatorButtonClick(ChartTabConfig.MAIN_CHART);
    }

    @Override
    public void destroy() {
        // Unregisters the connection listener and the configuration callback after the parent is
        // torn down, and releases the bar's button views.
        super.destroy();

        unregisterIDSStatusListener();

        ViewUtils.releaseView(mSearchButton);
        ViewUtils.releaseView(mSsButton);
        ViewUtils.releaseView(mTaButton);
        ViewUtils.releaseView(mSaButton);
        ViewUtils.releaseView(mNewsButton);

        ViewUtils.releaseView(mBackButton);
        ViewUtils.releaseView(mNewsButton);
        ConfigurationCallbacks.unregister(this);
    }

    @Override
    public Object dispatchAction(ModeEvent event, Object fromMode, List<?> param, Object bundle) {
        // ChangeSymbolID takes the list id from param index 1, and ChangeListID takes it from
        // index 0; both then fall through to forwarding.
        switch (event) {
            case ChangeSymbolID:
                mCurrentListID = (String) param.get(1);
                break;

            case ChangeListID:
                mCurrentListID = (String) param.get(0);
                break;

            // This event is handled here and returns null, so it reaches neither the title view
            // nor the parent.
            case SetISymbolTitleView:
                bindTitleViewToTAMode();
                reapplyConfiguration();
                return null;

            default:
                break;
        }

        // Every other event goes to the title view, if it still exists, and then to the parent,
        // whose result is returned.
        if (mDJSymbolTitleViewMode != null)
            mDJSymbolTitleViewMode.action(event, fromMode, param, bundle);

        return super.dispatchAction(event, fromMode, param, bundle);
    }

    /**
     * Returns true only when the market type is 1 and the market type's version code is 2. Null
     * details give false.
     */
    private boolean isDerivativeSymbol(StockDetail sd) {
        boolean result = false;

        if (sd == null) {
            return result;
        }

        int type = sd.getMarket().getType();
        int versionCode = sd.getMarketType().getVersionCode();
        result = (type == 1 && versionCode == 2);

        return result;
    }

    /**
     * Searches only indices 1 to size-2, the same range the grid shows, and compares each id as a
     * decimal string. For example, with ids [0,3,5,7,9] and subMode "5" it returns 2. A null list
     * or no match gives -1.
     */
    private int indexOfSubMode(List<ViewType> subModeList, String subMode) {
        if (subModeList != null) {
            for (int i = 1; i < subModeList.size() - 1; i++) {
                String str_id = "" + subModeList.get(i).id;
                String str_find = new String(str_id);
                if (str_find.equals(subMode)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first mode whose id equals currentMode, or -1; modeList must not be
     * null.
     */
    private int indexOfHtmlMode(List<UiModeConfig.Mode> modeList, String currentMode) {
        int pos = -1;
        for (int i = 0; i < modeList.size(); i++) {
            if (modeList.get(i).id.equals(currentMode)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public void deactivate() {
        super.deactivate();

        // The title view is deactivated along with the pane. It is skipped once releaseResources
        // has cleared it.
        if (mDJSymbolTitleViewMode != null) {
            activateMode(mDJSymbolTitleViewMode, false, false);
        }
    }

    @Override
    public void activate() {
        super.activate();

        // Reactivates the title view when the pane is activated, using the same null guard as
        // deactivate.
        if (mDJSymbolTitleViewMode != null) {
            activateMode(mDJSymbolTitleViewMode, true, true);
        }
    }

    @Override
    public void onModeWindowNotify(Object from, ModeAction action, List<?> param, Object bundle) {
        switch (action) {
            case ChangeSymbolID:
                // The record check runs before the empty list id is replaced. For param ["A1",
                // ""], deleteRecord("A1") runs and index 1 then becomes "RECENTSYMBOL", so param
                // must be a mutable list.
                if (param.size() >= 2) {
                    String symbolID = (String) param.get(0);

                    String listID = (String) param.get(1);

                    if ("RECENTSYMBOL".equals(listID)) {

                    } else {
                        SymbolSvc().deleteRecord(symbolID);
                    }

                    if (DjHelper.isNullOrEmpty(listID)) {
                        ((List) param).set(1, "RECENTSYMBOL");
                    }
                }

                // The possibly rewritten param is sent to the title view and to every non-null
                // mode in mDalnoRoMap.
                mDJSymbolTitleViewMode.action(ModeEvent.ChangeSymbolID, this, param, bundle);

                for (DalnoRoBase modeBase : mDalnoRoMap.values()) {
                    if (modeBase != null) {
                        modeBase.action(ModeEvent.ChangeSymbolID, this, param, bundle);
                    }
                }
                break;

            case clickSymbolSUMMARY:
                // Acts like a user tap on the summary button, so it goes through the same onClick
                // path.
                mSsButton.callOnClick();
                break;

            default:
                // Any other action is passed up to the pane host unchanged.
                mIPaneHost.onModeWindowNotify(from, action, param, bundle);
                break;
        }
    }

    @Override
    public void releaseResources() {

        // The host is told the chart view is gone before the parent releases its modes.
        mIPaneHost.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, false);

        super.releaseResources();

        // The title view is destroyed and terminated, then cleared, so the null checks elsewhere
        // skip it afterward.
        if (mDJSymbolTitleViewMode != null) {
            mDJSymbolTitleViewMode.destroy();
            mDJSymbolTitleViewMode.Terminate();
            mDJSymbolTitleViewMode = null;
        }

        ConfigurationCallbacks.unregister(this);
    }

    @Override
    public String getBackButtonResource() {

        String modeClass;
        // With no active mode the result is "", the same as for an unknown class.
        if (mCurrentActiveMode == null) {
            return "";
        }

        // Maps the active mode's class to a back-button resource name, one for each of the four
        // tab classes.
        modeClass = mCurrentActiveMode.mModeData.Class;

        if (modeClass.equals("DJTickMode")) {
            return "navi_symbol_summary_back_btn";
        } else if (modeClass.equals("DJChartMode")) {
            return "navi_symbol_ta_back_btn";
        } else if (modeClass.equals("DJSymbolHTMLMode")) {
            return "navi_symbol_sa_back_btn";
        } else if (modeClass.equals("DJNewsMode2")) {
            return "navi_symbol_news_back_btn";
        }
        return "";
    }

    @Override
    public void setBackButtonDrawable(Drawable drawable) {
        // The new drawable is stored before the refresh so the refresh can read it.
        mBackButtonDrawable = drawable;
        refreshBackButton();
    }

    private void refreshBackButton() {
    }

    private void refreshSAMode() {
        // Points the analysis API at the current market server's web server, then sends Refresh to
        // the first analysis mode in mModes. A null mModes skips the refresh.
        SaApi.setServerName(ServerManager.getCurrentMarketServer().mWebServer);
        if (mModes != null) {
            for (EMode mode : mModes) {
                if (mode.Class.equals(SymbolPane.PROFILE_CURRENT_TAB_SA)) {
                    findMode(mode).action(ModeEvent.Refresh, this, null, null);
                    break;
                }
            }
        }
    }

    private void unregisterIDSStatusListener() {
        // Clearing the field makes a second call do nothing, which matters because both
        // createContentView and destroy call this method.
        if (mIDSConnectionStatusCallback != null) {
            TradeServiceHost.removeStatusCallback(mIDSConnectionStatusCallback);
            mIDSConnectionStatusCallback = null;
        }
    }
}
