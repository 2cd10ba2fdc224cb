/*
 * Hosts a technical-analysis chart mode (DaqSymbolTaMode) under two copies of a period tab bar,
 * one for portrait and one for landscape, and keeps their titles, selection and dropdown icons
 * identical. Tab taps become period codes passed to the chart mode. A repeated tap on the day,
 * week or month tab toggles its adjusted variant when the symbol's market allows it. The minute
 * tab either reapplies the last minute period or places the minute toolbar under the tab, and two
 * listener objects let the chart mode push minute choices and title resets back into the bars.
 * Orientation is driven by the rotate and close buttons and by the system sensor, with a lock
 * flag, an OrientationEventListener and an observer on the auto-rotate setting deciding which
 * source wins, while lifecycle calls switch these hooks on and off and tell the mode host whether
 * the chart mode is entered.
 */
package com.garnebex.djcoreapp.controller.symbol.subpage;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalnoro.DJSymbolTaMode;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.symbol.ta.DaqSymbolTaMode;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;
import com.garnebex.djcoreview.ta.PeriodType;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tabs are identified by their localized title strings (the ID_TAB_BTN_* fields), so every lookup
 * by name in the tab bars uses those strings, and both bars are expected to hold the same tabs in
 * the same order.
 */
public class DaqSymbolTaSubPage extends DJFrameLayoutModeContainer
    implements DJSymbolTaMode.LookupStatusCallback, KeyEventListener, DJTabBar.TabClickListener
{
    /**
     * Receives title updates from the chart mode; each method writes the same titles into both tab
     * bars and sets the mb*Adjust flags that onTabBarItemClick later reads.
     */
    private class TabNameChangeListener implements DJSymbolTaMode.AdjTabNameListener
    {
        public TabNameChangeListener()
        {
        }

        /**
         * 恢復Tab名稱為原始設定
         */
        @Override
        public void resetTabName()
        {
            // Delegates to the outer resetTabState, which besides the titles also resets the chart
            // period to plain day and clears the remembered minute period.
            resetTabState();
        }

        @Override
        public void refreshMenuIcon()
        {
            // Re-evaluates the dropdown icons of the day, week and month tabs from the current
            // symbol's market support.
            updateTabMenuIcons();
        }

        /**
         * Only titles and the mb*Adjust flags change here; the chart period itself is left alone,
         * unlike onTabBarItemClick, which also calls setFreq.
         */
        @Override
        public void onTabNameChanged(int symbolID, int freq)
        {
            // 若為分線則不變更
            if (PeriodType.isMinutePeriod(freq)) return;
            // Null when no symbol ID is set or the host's data manager cannot build a key for it;
            // see getSymbolInfo.
            StockDetail symbol = getSymbolInfo();
            // Names are adjusted only when both hasMarketType() and isValid() return true. In every
            // other case, including no symbol, this logs and leaves the tabs as they are.
            if (symbol == null || symbol.hasMarketType() == false || symbol.isValid() == false) {
                if (symbol != null) {
                    logger.info("<TA>onAdjTabNameChange::Do not adjust TabName. symbolID({}), isReady({}), isValid({})",
                            symbol.getCode(),
                            symbol.hasMarketType(),
                            symbol.isValid());
                } else {
                    logger.info("<TA>onAdjTabNameChange::Do not adjust TabName.");
                }
                return;
            }
            // When no UIConfig was found, adjustment is treated as supported, so the titles then
            // follow only the user's stored choices.
            boolean isTaAdjSupported = true;
            if (mUIConfig != null) {
                isTaAdjSupported = mUIConfig.isTaAdjFreq(symbol.getMarketType().getVersionCode(), symbol.getMarket().getKey());
            }
            if (isTaAdjSupported) {
                // 1.公告還原顯示, 以使用者選擇為主
                boolean isAdjDay = mTaMode.getUserAdjDayMode();
                boolean isAdjWeek = mTaMode.getUserAdjWeekMode();
                boolean isAdjMonth = mTaMode.getUserAdjMonthMode();
                // 若有公告還原, 就顯示為公告還原
                if (isAdjDay) {
                    mTabBar.updateTabTitle(ID_TAB_BTN_DAY, getContext().getResources().getString(ID_STRING_ADJ_DAY));
                    mTabBarLandscape.updateTabTitle(ID_TAB_BTN_DAY, getContext().getResources().getString(ID_STRING_ADJ_DAY));
                    mbIsDayAdjust = true;
                } else {
                    mTabBar.updateTabTitle(ID_TAB_BTN_DAY, getContext().getResources().getString(ID_STRING_DAY));
                    mTabBarLandscape.updateTabTitle(ID_TAB_BTN_DAY, getContext().getResources().getString(ID_STRING_DAY));
                    mbIsDayAdjust = false;
                }
                if (isAdjWeek) {
                    mTabBar.updateTabTitle(ID_TAB_BTN_WEEK, getContext().getResources().getString(ID_STRING_ADJ_WEEK));
                    mTabBarLandscape.updateTabTitle(ID_TAB_BTN_WEEK, getContext().getResources().getString(ID_STRING_ADJ_WEEK));
                    mbIsWeekAdjust = true;
                } else {
                    mTabBar.updateTabTitle(ID_TAB_BTN_WEEK, getContext().getResources().getString(ID_STRING_WEEK));
                    mTabBarLandscape.updateTabTitle(ID_TAB_BTN_WEEK, getContext().getResources().getString(ID_STRING_WEEK));
                    mbIsWeekAdjust = false;
                }
                if (isAdjMonth) {
                    mTabBar.updateTabTitle(ID_TAB_BTN_MONTH, getContext().getResources().getString(ID_STRING_ADJ_MONTH));
                    mTabBarLandscape.updateTabTitle(ID_TAB_BTN_MONTH, getContext().getResources().getString(ID_STRING_ADJ_MONTH));
                    mbIsMonthAdjust = true;
                } else {
                    mTabBar.updateTabTitle(ID_TAB_BTN_MONTH, getContext().getResources().getString(ID_STRING_MONTH));
                    mTabBarLandscape.updateTabTitle(ID_TAB_BTN_MONTH, getContext().getResources().getString(ID_STRING_MONTH));
                    mbIsMonthAdjust = false;
                }
            } else {
                // Without market support every tab falls back to its plain title and all three
                // flags are cleared, even if the chart mode still holds stored adjusted choices.
                mTabBar.updateTabTitle(ID_TAB_BTN_DAY, getContext().getResources().getString(ID_STRING_DAY));
                mTabBar.updateTabTitle(ID_TAB_BTN_WEEK, getContext().getResources().getString(ID_STRING_WEEK));
                mTabBar.updateTabTitle(ID_TAB_BTN_MONTH, getContext().getResources().getString(ID_STRING_MONTH));

                mTabBarLandscape.updateTabTitle(ID_TAB_BTN_DAY, getContext().getResources().getString(ID_STRING_DAY));
                mTabBarLandscape.updateTabTitle(ID_TAB_BTN_WEEK, getContext().getResources().getString(ID_STRING_WEEK));
                mTabBarLandscape.updateTabTitle(ID_TAB_BTN_MONTH, getContext().getResources().getString(ID_STRING_MONTH));
                mbIsDayAdjust = false;
                mbIsWeekAdjust = false;
                mbIsMonthAdjust = false;
            }
        }
    }

    /**
     * Called by the chart mode when a minute period is chosen; it records the choice so a later
     * tap on the minute tab can reapply it.
     */
    private class MinFreqSelectedListener implements DJSymbolTaMode.MinFreqListener
    {
        public MinFreqSelectedListener()
        {
        }

        /**
         * 選擇分K線時更新Tab名稱
         */
        @Override
        public void onMinFreqSelected(int freq)
        {
            // Non-minute periods are ignored, so the day, week and month tabs are never renamed
            // here.
            if (!PeriodType.isMinutePeriod(freq)) return;

            // mFreqMin is what onTabBarItemClick sends for the minute tab, mLastSelectFreq is what
            // onPreTabBarItemClick reapplies, and setting mLastCharModeID makes the minute tab
            // count as the active one.
            mFreqMin = freq;
            mbInSelectMinState = true;
            mLastSelectFreq = mFreqMin;
            mLastCharModeID = ID_TAB_BTN_MIN;
            // The tab title is the number of minutes followed by the minute label. Both portrait and
            // landscape bars are kept identical.
            String tabName = String.format("%s %s", FreqType.getMinutes(PeriodType.toPeriod(freq)),getContext().getResources().getString(AppResources.StringRes.string_UIT_Min_K));
            mTabBar.updateTabTitle(ID_TAB_BTN_MIN, tabName);
            mTabBarLandscape.updateTabTitle(ID_TAB_BTN_MIN, tabName);
            // The index is looked up in each bar separately before selecting, so the highlighted
            // tab stays in step in both orientations.
            int index = mTabBarLandscape.indexOfTab(ID_TAB_BTN_MIN);
            mTabBarLandscape.selectTabAt(index);
            index = mTabBar.indexOfTab(ID_TAB_BTN_MIN);
            mTabBar.selectTabAt(index);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(DaqSymbolTaSubPage.class);
    /**
     * Action string passed to the mode host when the switch-to-info button is tapped.
     */
    public static String ACTION_SWITCH_TO_INFO_MODE = "ACTION_SWITCH_TO_INFO_MODE";
    protected ModeHost mModeHost = null;
    protected DaqSymbolTaMode mTaMode;
    protected DJTabBar mTabBar;
    protected DJTabBar mTabBarLandscape;
    protected Button mButtonSwitchToInfoMode = null;
    protected Button mTabBarLandscapeCloseBtn = null;
    /**
     * Positioned vertically in onLayout and hidden in landscape and while the lookup window is
     * open.
     */
    protected Button mRotateBtn = null;
    protected View mTabBarContainer = null;
    protected View mTabBarContainer_Landscape = null;
    /**
     * Name of the last tab handled by onTabBarItemClick or chosen through the minute toolbar; an
     * equal name on the next tap makes that tap a toggle of the adjusted period instead of a
     * switch.
     */
    protected String mLastCharModeID = "";
    /**
     * Empty until initTabNames fills these with the localized day, week, month and minute strings,
     * which double as the tab names used for lookup.
     */
    private String ID_TAB_BTN_DAY = "";
    private String ID_TAB_BTN_WEEK = "";
    private String ID_TAB_BTN_MONTH = "";
    private String ID_TAB_BTN_MIN = "";
    /**
     * String resources for tab titles; the ADJ variants are shown while a period's adjusted mode
     * is on.
     */
    private int ID_STRING_DAY = AppResources.StringRes.string_UIT_Day_K;
    private int ID_STRING_WEEK = AppResources.StringRes.string_UIT_Week_K;
    private int ID_STRING_MONTH = AppResources.StringRes.string_UIT_Month_K;
    private int ID_STRING_MIN = AppResources.StringRes.string_UIT_Min_K;
    private int ID_STRING_ADJ_DAY = AppResources.StringRes.string_UIT_AdjDay_K;
    private int ID_STRING_ADJ_WEEK = AppResources.StringRes.string_UIT_AdjWeek_K;
    private int ID_STRING_ADJ_MONTH = AppResources.StringRes.string_UIT_AdjMonth_K;
    protected DJSymbolTaMode.LookupStatusCallback mEmptyILookupWindowStatusCallback = null;
    protected UIConfig mUIConfig = null;
    /**
     * The minute tab's view, recorded only on the toolbar path of onPreTabBarItemClick.
     */
    protected View mTabMinView = null;
    /**
     * True while the matching tab shows its adjusted title; onTabBarItemClick picks the period
     * code from these (day 10 instead of 7, week 11 instead of 8, month 12 instead of 9).
     */
    protected boolean mbIsDayAdjust = false;
    protected boolean mbIsWeekAdjust = false;
    protected boolean mbIsMonthAdjust = false;
    /**
     * This is the default minute period, which resetTabState restores.
     */
    protected int mFreqMin = PeriodType.Min_60;
    /**
     * When true, tapping the minute tab outside the minute-selection state reapplies
     * mLastSelectFreq instead of opening the toolbar, and the minute tab keeps its minute-count
     * title after switching away.
     */
    protected boolean KEEP_LAST_MIN_FREQ_STATE_BEHAVIOR = true;
    /**
     * Set when a minute period is chosen or reapplied; cleared by any symbol-backed tap in
     * onTabBarItemClick and by resetTabState. While set, a minute-tab tap takes the toolbar path.
     */
    protected boolean mbInSelectMinState = false;
    /**
     * -1 means no minute period has been chosen since the last reset, which makes
     * onPreTabBarItemClick skip the reapply branch.
     */
    protected int mLastSelectFreq = -1;

    /**
     * Symbol whose details decide adjustment support; empty means no symbol, and getSymbolInfo
     * then returns null.
     */
    protected String mSymbolID = "";
    /**
     * Mirrors this view's visibility from onVisibilityChanged; the delayed runnables after a
     * rotation back to portrait read it.
     */
    protected boolean mbIsVisible = false;

    /**
     * Read only through isAutoRotateEnabled and not reassigned in this class, so the sensor and
     * observer code paths are active.
     */
    private boolean ENABLE_AUTO_ROTATE= true;
    /**
     * Set after toggleOrientation requests a fixed orientation; while set, onConfigurationChanged
     * ignores configuration changes, and the sensor listener clears it once the device is
     * physically turned to match.
     */
    private boolean mbOrientationLock = false;


    /**
     * Delegates with a default style attribute of 0.
     */
    public DaqSymbolTaSubPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqSymbolTaSubPage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Runs after super(...) returns, so all field initializers, including mRotationObserver,
        // have already run when initView registers it.
        initView();
    }

    /**
     * Must be set before a non-empty symbol ID is used and before pause, resume or destroy, since
     * getSymbolInfo and those methods call the host without a null check.
     */
    public void setModeHost(ModeHost modeHost)
    {
        mModeHost = modeHost;
    }

    protected void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this frame layout itself (attachToRoot true), so the findViewById calls
        // below search the inflated children.
        inflater.inflate(AppResources.LayoutRes.layout_daq_symbol_sub_page_ta, this, true);

        mButtonSwitchToInfoMode = (Button) findViewById(AppResources.IdRes.id_symbol_sub_page_info_switch_to_data_mode);
        mButtonSwitchToInfoMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is forwarded only when a container with a mode host exists;
                // otherwise the tap does nothing and no usage event is logged.
                if (mModeContainer != null && mModeContainer.getModeHost() != null) {
                    mModeContainer.getModeHost().onModeWindowNotify(this, ModeAction.AppDefined, null, ACTION_SWITCH_TO_INFO_MODE);
                    UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_SWITCH_TO_CHART_BUTTON.getValue());
                }
            }
        });

        mTabBarContainer = findViewById(AppResources.IdRes.id_symbol_sub_page_ta_mode_tab_bar_container);
        mTabBarContainer_Landscape = findViewById(AppResources.IdRes.id_symbol_sub_page_ta_mode_tab_bar_container_landscape);

        mTabBar = (DJTabBar) findViewById(AppResources.IdRes.id_symbol_sub_page_ta_mode_tab_bar);
        // Both bars report clicks to this page, so onPreTabBarItemClick and onTabBarItemClick
        // handle portrait and landscape taps alike.
        mTabBar.addTabClickListener(this);

        mTabBarLandscape = (DJTabBar) findViewById(AppResources.IdRes.id_symbol_sub_page_ta_mode_tab_bar_landscape);
        mTabBarLandscape.addTabClickListener(this);

        mTabBarLandscapeCloseBtn = (Button) findViewById(AppResources.IdRes.id_symbol_sub_page_ta_mode_tab_bar_close);
        // The close button of the landscape bar rotates back; onKeyUp also reuses it for the back
        // key.
        mTabBarLandscapeCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleOrientation();
            }
        });

        // Must run after both bars are found, since setTabTitle and the initial selection write
        // into both.
        initTabNames();

        mTaMode = (DaqSymbolTaMode) findViewById(AppResources.IdRes.id_symbol_sub_page_ta_mode);
        // This page receives lookup-window open and close events so it can hide and show the
        // rotate button.
        mTaMode.setLookupWindowStatusCallback(this);

        mRotateBtn = (Button) findViewById(AppResources.IdRes.id_symbol_sub_page_ta_mode_orientation_button);
        mRotateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_TA_ROTATE.getValue());
                toggleOrientation();
            }
        });

        // Wired after the tab bars and names exist, because both listeners write titles and
        // selections into the bars by the ID_TAB_BTN_* names.
        mTaMode.setMinFreqSelectedListener(new MinFreqSelectedListener());
        mTaMode.setTabNameChangeListener(new TabNameChangeListener());

        // The null checks before each isTaAdjFreq call treat a missing config as adjustment
        // supported.
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

        if (isAutoRotateEnabled()) {
            // The listener is created only on this path; pause, resume and destroy use it only
            // when the same check passes.
            mOrientationListener = createOrientationListener();
            mOrientationListener.enable();

            //認領rotation observer, 監聽
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                    mRotationObserver);
            if (AppDebug.isLogEnabled()) {
                logger.debug("<TA> registerContentObserver initView");
            }
        }
    }

    /**
     * 依Tab設定定義, 透過Context取得已定義好的字串開始名稱
     * @param nameStringID Tab設定的字串資料
     */
    protected void setTabTitle(int nameStringID)
    {
        // Returns before touching either bar when the portrait bar is missing.
        if (mTabBar == null) return;
        String defString = getContext().getResources().getString(nameStringID);
        // The same string is given as both arguments, so a tab's name and its shown title start
        // out equal.
        mTabBar.setTabName(defString, defString);
        mTabBarLandscape.setTabName(defString, defString);
    }

    /**
     * Tab按鈕被點選前
     * 若為分線中再按下分線時
     * 彈出分線選單
     */
    @Override
    public boolean onPreTabBarItemClick(int pos, String mode, View tabView)
    {
        // Any other tab returns false at once and gets no special handling here.
        if (mode.equals(ID_TAB_BTN_MIN))
        {
            if (KEEP_LAST_MIN_FREQ_STATE_BEHAVIOR) {
                // Reapply path: the minute tab is not in its selection state and a minute period
                // was chosen before, so that period is forced back into the chart mode and the
                // state is set, making the next tap take the toolbar path.
                if (mbInSelectMinState == false && -1 != mLastSelectFreq) {
                    mTaMode.setFreqForceUpdate(true);
                    mTaMode.setFreq(mLastSelectFreq);
                    mTaMode.setMinButtonActive(mLastSelectFreq - 1);
                    mbInSelectMinState = true;
                    return true;
                }
            }
            // Toolbar path: the tab's on-screen rectangle decides where the chart mode shows the
            // minute toolbar.
            this.mTabMinView = tabView;
            Rect rect = new Rect();
            this.mTabMinView.getGlobalVisibleRect(rect);
            int offset = rect.left;
            // Example: a tab rect with bottom 300 and a 60-pixel status bar gives 300 - 60 + 4 =
            // 244.
            int offsetYPortrait = rect.bottom - getStatusBarHeight() + 4; // (4) 為視覺上需對齊兩個字
            //當前為橫向直接彈出補正statusbar高度
            int offsetYLandscape;
            // In landscape the status-bar height is not subtracted, so the same rect gives 304; in
            // portrait 244 is passed.
            if (getContext() != null && Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation) {
                offsetYLandscape = rect.bottom + 4;
            }
            else {
                offsetYLandscape = offsetYPortrait;
            }
            // The horizontal offset is the tab's left edge and the width is the tab's width, so
            // the toolbar lines up with the tab.
            mTaMode.setToolbarRange(offset, offsetYLandscape, rect.width());
            return true;
        }
        return false;
    }

    /**
     * Tab按鈕被點選後
     * 取消選單傳遞參數以更新ReportTA
     */
    @Override
    public void onTabBarItemClick(int pos, String name, View tabView)
    {
        // Closes the chart's lookup window before any period change.
        mTaMode.hideLookupWindow();
        int timePeriodID =0;
        StockDetail symbol = getSymbolInfo();
        // Without a symbol, the period, titles and adjustment flags are left alone; only the
        // selection and mLastCharModeID at the end are updated.
        if (symbol != null) {

            boolean isTaAdjSupported = true;
            if (mUIConfig != null) {
                isTaAdjSupported = mUIConfig.isTaAdjFreq(symbol.getMarketType().getVersionCode(), symbol.getMarket().getKey());
            }

            // Period codes chosen here: day 7 or 10, week 8 or 11, month 9 or 12, taking the
            // second when the tab's adjust flag is set; the minute tab uses mFreqMin, which starts
            // as PeriodType.Min_60.
            if (name.equals(ID_TAB_BTN_DAY)){
                timePeriodID = mbIsDayAdjust?10:7;
            }
            else if (name.equals(ID_TAB_BTN_WEEK)) {
                timePeriodID = mbIsWeekAdjust?11:8;
            }
            else if (name.equals(ID_TAB_BTN_MONTH)) {
                timePeriodID = mbIsMonthAdjust?12:9;
            }
            else if (name.equals(ID_TAB_BTN_MIN))
            {
                timePeriodID = mFreqMin;
            }


            // Any symbol-backed tap leaves the minute-selection state, so the next minute-tab tap
            // can take the reapply path in onPreTabBarItemClick again.
            mbInSelectMinState = false;

            // A tab different from the last one switches straight to its current period code
            // without toggling anything.
            if (!mLastCharModeID.equals(name)) //使用者選擇不同的週期, 直接切換至該週期
            {
                mTaMode.setFreq(timePeriodID);
                mTaMode.refreshToolbar();
            }
            else if (name.equals(ID_TAB_BTN_DAY)) // 日線模式
            {
                // Same tab tapped again. Example: flag false becomes true; with support the choice
                // is stored, the title becomes the adjusted day string and period 10 is set.
                // Without support the flag is put back to false and the method returns before the
                // title, period, logging and selection steps.
                mTaMode.refreshToolbar();
                mbIsDayAdjust = mbIsDayAdjust?false:true;

                //有權限才可設定
                if (isTaAdjSupported){
                    // Stored in the chart mode only with support, so onTabNameChanged later reads
                    // the user's actual choice.
                    mTaMode.setUserAdjDayMode(mbIsDayAdjust);
                }

                if (!isTaAdjSupported && mbIsDayAdjust){
                    mbIsDayAdjust = false;
                    return;
                }

                String title = getContext().getString(ID_STRING_DAY);
                if (mbIsDayAdjust){
                    title = getContext().getString(ID_STRING_ADJ_DAY);
                    timePeriodID = 10;
                } else {
                    timePeriodID = 7;
                }

                mTabBar.updateTabTitle(name, title);
                mTabBarLandscape.updateTabTitle(name, title);
                mTaMode.setFreq(timePeriodID);
            }
            else if (name.equals(ID_TAB_BTN_WEEK)) { // 週線模式
                // Same toggle as the day tab, with week codes 8 and 11 and the week strings.
                mTaMode.refreshToolbar();
                mbIsWeekAdjust = mbIsWeekAdjust?false:true;

                //有權限才可設定
                if (isTaAdjSupported) {
                    mTaMode.setUserAdjWeekMode(mbIsWeekAdjust);
                }

                if (!isTaAdjSupported && mbIsWeekAdjust){
                    mbIsWeekAdjust = false;
                    return;
                }

                String title = getContext().getString(ID_STRING_WEEK);
                if (mbIsWeekAdjust){
                    title = getContext().getString(ID_STRING_ADJ_WEEK);
                    timePeriodID = 11;
                } else {
                    timePeriodID = 8;
                }
                mTabBar.updateTabTitle(name, title);
                mTabBarLandscape.updateTabTitle(name, title);
                mTaMode.setFreq(timePeriodID);
            }
            else if (name.equals(ID_TAB_BTN_MONTH)) { // 月線模式
                // Same toggle as the day tab, with month codes 9 and 12 and the month strings.
                mTaMode.refreshToolbar();
                mbIsMonthAdjust = mbIsMonthAdjust?false:true;

                //有權限才可設定
                if (isTaAdjSupported) {
                    mTaMode.setUserAdjMonthMode(mbIsMonthAdjust);
                }

                if (!isTaAdjSupported && mbIsMonthAdjust){
                    mbIsMonthAdjust = false;
                    return;
                }

                String title = getContext().getString(ID_STRING_MONTH);
                if (mbIsMonthAdjust){
                    title = getContext().getString(ID_STRING_ADJ_MONTH);
                    timePeriodID = 12;
                } else {
                    timePeriodID = 9;
                }
                mTabBar.updateTabTitle(name, title);
                mTabBarLandscape.updateTabTitle(name, title);
                mTaMode.setFreq(timePeriodID);
            }
            else if (!name.equals(ID_TAB_BTN_MIN)) { // 分線模式不更改，已經由上層設置完
                // Reached only for a repeated tap on a name matching none of the four tabs; its
                // title is cleared and period 0 is sent, since timePeriodID kept its initial
                // value.
                mTaMode.refreshToolbar();
                mTabBar.updateTabTitle(name, "");
                mTabBarLandscape.updateTabTitle(name, "");
                mTaMode.setFreq(timePeriodID);
            }

            // Logged for every symbol-backed tap that did not return early, including a repeated
            // minute-tab tap, which changes nothing else.
            mTaMode.logUserFreqChange(timePeriodID, mSymbolID);
        }

        // With the keep behaviour off, the minute tab drops any minute-count title on every tab
        // tap.
        if (!KEEP_LAST_MIN_FREQ_STATE_BEHAVIOR) {
            String title = getContext().getResources().getString(AppResources.StringRes.string_UIT_Min_K);
            mTabBar.updateTabTitle(ID_TAB_BTN_MIN, title);
            mTabBarLandscape.updateTabTitle(ID_TAB_BTN_MIN, title);
        }

        // Selection and mLastCharModeID are updated even when no symbol is available.
        int index = mTabBarLandscape.indexOfTab(name);
        mTabBarLandscape.selectTabAt(index);
        index = mTabBar.indexOfTab(name);
        mTabBar.selectTabAt(index);

        mLastCharModeID = name;
    }


    /**
     * 進行第一次的Tab設定
     */
    private void initTabNames()
    {
        //Day Tab
        setTabTitle(ID_STRING_DAY);
        //Week Tab
        setTabTitle(ID_STRING_WEEK);
        //Month Tab
        setTabTitle(ID_STRING_MONTH);
        //Min Tab
        setTabTitle(ID_STRING_MIN);

        // These names equal the titles just set by setTabTitle from the same resources, which is
        // why they can identify the tabs in both bars.
        ID_TAB_BTN_DAY = this.getContext().getResources().getString(AppResources.StringRes.string_UIT_Day_K);
        ID_TAB_BTN_WEEK = this.getContext().getResources().getString(AppResources.StringRes.string_UIT_Week_K);
        ID_TAB_BTN_MONTH = this.getContext().getResources().getString(AppResources.StringRes.string_UIT_Month_K);
        ID_TAB_BTN_MIN = this.getContext().getResources().getString(AppResources.StringRes.string_UIT_Min_K);

        // The day tab starts selected, but mLastCharModeID stays empty, so the first tap on any
        // tab, day included, takes the switch path.
        mTabBar.selectTabByName(ID_TAB_BTN_DAY);
        mTabBarLandscape.selectTabByName(ID_TAB_BTN_DAY);
    }

    /**
     * 恢復Tab狀態
     */
    public void resetTabState()
    {
        //Day Tab
        mTabBar.updateTabTitle(ID_TAB_BTN_DAY, this.getContext().getResources().getString(ID_STRING_DAY));
        mTabBarLandscape.updateTabTitle(ID_TAB_BTN_DAY, this.getContext().getResources().getString(ID_STRING_DAY));
        //Week Tab
        mTabBar.updateTabTitle(ID_TAB_BTN_WEEK, this.getContext().getResources().getString(ID_STRING_WEEK));
        mTabBarLandscape.updateTabTitle(ID_TAB_BTN_WEEK, this.getContext().getResources().getString(ID_STRING_WEEK));
        //Month Tab
        mTabBar.updateTabTitle(ID_TAB_BTN_MONTH, this.getContext().getResources().getString(ID_STRING_MONTH));
        mTabBarLandscape.updateTabTitle(ID_TAB_BTN_MONTH, this.getContext().getResources().getString(ID_STRING_MONTH));
        //Min Tab
        mTabBar.updateTabTitle(ID_TAB_BTN_MIN, this.getContext().getResources().getString(ID_STRING_MIN));
        mTabBarLandscape.updateTabTitle(ID_TAB_BTN_MIN, this.getContext().getResources().getString(ID_STRING_MIN));

        // Titles are restored in both bars before the toolbar refresh, and the day tab is then
        // selected in each bar by its own index.
        mTaMode.refreshToolbar();

        int index = mTabBar.indexOfTab(ID_TAB_BTN_DAY);
        mTabBar.selectTabAt(index);

        index = mTabBarLandscape.indexOfTab(ID_TAB_BTN_DAY);
        mTabBarLandscape.selectTabAt(index);

        // The flags, the chart mode's stored choices and the period go back to plain day (7), and
        // the minute state returns to its starting values, so the next minute-tab tap opens the
        // toolbar.
        mbIsDayAdjust = false;
        mbIsWeekAdjust = false;
        mbIsMonthAdjust = false;

        mTaMode.setUserAdjDayMode(false);
        mTaMode.setUserAdjWeekMode(false);
        mTaMode.setUserAdjMonthMode(false);

        mTaMode.setFreq(7);
        mFreqMin = PeriodType.Min_60;
        mLastCharModeID = ID_TAB_BTN_DAY;

        mbInSelectMinState = false;
        mLastSelectFreq = -1;

        // Icons are updated last, from the current symbol's market support.
        updateTabMenuIcons();
    }

    /**
     * Returns null for an empty symbol ID, a null data manager or a null key; otherwise the detail
     * comes from a key built for mSymbolID.
     */
    private StockDetail getSymbolInfo() {
        if (mSymbolID.isEmpty()) {
            return null;
        }

        DataManager dm = mModeHost.SymbolSvc();
        if (dm == null) {
            return null;
        }

        SymbolKey accInfo = dm.createSymbolKey(mSymbolID);
        if (accInfo == null) {
            return null;
        }

        return accInfo.getStockDetail();
    }

    /**
     * 查價視窗開啟時隱藏旋轉按鈕
     */
    @Override
    public void onLookupStatusChanged(boolean inLookup, Rect rectOfWindow, Rect rectOfContainer)
    {
        if (inLookup)
        {
            // INVISIBLE keeps the button's space, so surrounding layout does not shift while the
            // lookup window is open.
            mRotateBtn.setVisibility(INVISIBLE);
        }
        else
        {
            mRotateBtn.setVisibility(VISIBLE);
        }
    }

    public void setSymbolID(String symbolID)
    {
        mSymbolID = symbolID;
    }


    public int getStatusBarHeight()
    {
        int result = 0;
        // getIdentifier returns 0 when the platform dimension is not found, and the result then
        // stays 0.
        int resourceID = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceID > 0)
            result = getContext().getResources().getDimensionPixelSize(resourceID);
        return result;
    }

    protected void toggleOrientation()
    {
        // The current configuration decides the direction: portrait goes to landscape and
        // landscape to portrait; any other value only clears the lock.
        int currOrientation = getContext().getResources().getConfiguration().orientation;

        Configuration config = new Configuration();

        // sensor 與 user 操作要解開
        mbOrientationLock = false;

        switch (currOrientation) {
            case Configuration.ORIENTATION_PORTRAIT: {

                // Swaps to the landscape tab bar and hides the rotate button before requesting a
                // fixed landscape orientation.
                mRotateBtn.setVisibility(View.INVISIBLE);
                mTabBarContainer.setVisibility(View.GONE);
                mTabBarContainer_Landscape.setVisibility(View.VISIBLE);
                FullScreenHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                //**** 避免被sensor改值
                mbOrientationLock = true;

                // The display-type change is posted 150 ms later and applied only if the chart
                // mode is active at that time.
                mTaMode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTaMode.isModeActive()) {
                            mTaMode.setDisplayType(2);
                        }
                    }
                }, 150);

                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                mRotateBtn.setVisibility(View.VISIBLE);
                mTabBarContainer.setVisibility(View.VISIBLE);
                mTabBarContainer_Landscape.setVisibility(View.GONE);
                FullScreenHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Locked again so onConfigurationChanged does not act on the configuration change
                // this request causes.
                mbOrientationLock = true;

                mTaMode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the page is hidden, type 1 is applied even if the chart mode is
                        // inactive, and the lock is released so later configuration changes are
                        // handled again.
                        if (mTaMode.isModeActive() || !mbIsVisible) {
                            mTaMode.setDisplayType(1);
                        }
                        if (!mbIsVisible) {
                            mbOrientationLock = false;
                        }
                    }
                }, 150);
                break;
            }
        }
    }

    /**
     * Created in initView and enabled or disabled in step with the rotation observer by resume,
     * pause and destroy.
     */
    private OrientationEventListener mOrientationListener = null;
    /**
     * The Handler is created on the thread that constructs this view, so onChange runs on that
     * thread's looper.
     */
    private ContentObserver mRotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            try {
                if (getContext() != null) {
                    int autoRotationSetting = Settings.System.getInt(getContext().getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION);

                    int currOrientation = getContext().getResources().getConfiguration().orientation;

                    // Auto-rotate turned off while in landscape: the page returns to portrait
                    // through toggleOrientation, then the lock that call set is cleared at once.
                    if (autoRotationSetting == 0 && Configuration.ORIENTATION_LANDSCAPE == currOrientation) {
                        exitLandscapeIfNeeded();
                        mbOrientationLock = false;
                    }

                    // Auto-rotate turned on: any lock is dropped so the sensor-driven path can
                    // act.
                    if (autoRotationSetting != 0) {
                        mbOrientationLock = false;
                    }
                }
            } catch (Settings.SettingNotFoundException e) {
                // A missing setting is only logged; the lock stays as it was.
                e.printStackTrace();
                logger.error(e.getMessage());
            }
        }
    };

    /**
     * Called from onConfigurationChanged with the new orientation; it swaps the tab-bar layout to
     * match and hands control to the sensor with SCREEN_ORIENTATION_SENSOR instead of forcing a
     * fixed orientation.
     */
    protected void handleOrientationChange(int orientationTo) {
        try {
            if (Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 0) {
                // manual rotate mode
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            // When the setting cannot be read, the exception is logged and the method goes on as
            // if auto-rotate were on.
            e.printStackTrace();
            logger.error(e.getMessage());
        }

        if (!isAutoRotateEnabled()) {
            return;
        }

        // The starting value 1 equals Configuration.ORIENTATION_PORTRAIT. Example: orientationTo
        // LANDSCAPE leaves it at portrait, so the landscape layout is applied; orientationTo
        // PORTRAIT sets it to landscape, so the portrait layout is applied.
        int orientationFrom = 1;

        if (orientationTo == Configuration.ORIENTATION_PORTRAIT) {
            orientationFrom = Configuration.ORIENTATION_LANDSCAPE;
        }

        Configuration config = new Configuration();
        config.orientation = orientationTo;

        logger.debug("sensorOrientationChange: orientationFrom({}), orientationTo({})", orientationFrom, orientationTo);

        switch (orientationFrom) {
            case Configuration.ORIENTATION_PORTRAIT: {

                mRotateBtn.setVisibility(View.INVISIBLE);
                mTabBarContainer.setVisibility(View.GONE);
                mTabBarContainer_Landscape.setVisibility(View.VISIBLE);
                FullScreenHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // Same delayed type-2 change as in toggleOrientation, applied only if the chart
                // mode is active.
                mTaMode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTaMode.isModeActive()) {
                            mTaMode.setDisplayType(2);
                        }
                    }
                }, 150);

                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                mRotateBtn.setVisibility(View.VISIBLE);
                mTabBarContainer.setVisibility(View.VISIBLE);
                mTabBarContainer_Landscape.setVisibility(View.GONE);
                FullScreenHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // Same delayed display-type and lock handling as the landscape branch of
                // toggleOrientation.
                mTaMode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTaMode.isModeActive() || !mbIsVisible) {
                            mTaMode.setDisplayType(1);
                        }
                        if (!mbIsVisible) {
                            mbOrientationLock = false;
                        }
                    }
                }, 150);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down events are not consumed.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back in landscape is consumed and turned into a close-button click, which rotates to
        // portrait; otherwise false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getContext() != null && Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation) {
                mTabBarLandscapeCloseBtn.performClick();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Key events from the event bus are received only while the page is visible, and hiding it
        // also leaves landscape.
        if (visibility == VISIBLE) {
            mbIsVisible = true;
            EventBus.register("CALLBACK_KEYEVENT", this);
        } else {
            mbIsVisible = false;
            EventBus.unregister("CALLBACK_KEYEVENT", this);
            exitLandscapeIfNeeded();
        }
    }

    private void exitLandscapeIfNeeded() {
        // Acts only in landscape, where toggleOrientation goes back to portrait.
        if (getContext() != null && Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation) {
            toggleOrientation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);


        // Example: chart mode top 100 and height 400 give a centre of 300; if the 12sp dimension
        // is 36 pixels, the rotate button's y becomes 264.
        if (mTaMode != null) {
            int toolHeight = mTaMode.getHeight();
            int toolTop = mTaMode.getTop();
            int top = toolTop + toolHeight / 2 - ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_size_12sp);
            mRotateBtn.setY(top);
        }
    }

    @Override
    public void pause() {
        super.pause();

        // Releases the lock, sets display type 1, stops the sensor listener, tells the host the
        // chart mode is left and unregisters the setting observer; resume reverses these except
        // the display type.
        if (isAutoRotateEnabled()) {
            mbOrientationLock = false;
            mTaMode.setDisplayType(1);
            mOrientationListener.disable();
            mModeHost.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, false);
            //解除登記
            getContext().getContentResolver().unregisterContentObserver(mRotationObserver);
            if (AppDebug.isLogEnabled()) {
                logger.debug("<TA> unregisterContentObserver pause");
            }
        }
    }

    @Override
    public void resume() {
        super.resume();

        // Re-enables the sensor listener and the setting observer and tells the host the chart
        // mode is entered.
        if (isAutoRotateEnabled()) {
            mOrientationListener.enable();
            mModeHost.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, true);
            //認領 rotation observer, 監控轉向
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                    mRotationObserver);
            if (AppDebug.isLogEnabled()) {
                logger.debug("<TA> registerContentObserver resume");
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Same teardown as pause, without touching the lock or the display type.
        if (isAutoRotateEnabled()) {
            mOrientationListener.disable();
            mModeHost.onModeWindowNotify(this, ModeAction.NotifyEnterTAChartMode, null, false);

            //解除登記
            getContext().getContentResolver().unregisterContentObserver(mRotationObserver);
            if (AppDebug.isLogEnabled()) {
                logger.debug("<TA> unregisterContentObserver destroy");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Changes are ignored when auto-rotate is disabled for this page or when the lock shows
        // this page requested the orientation.
        if (!isAutoRotateEnabled()) {
            // disable rotation
            return;
        }

        if (mbOrientationLock) {
            // user decision
            return;
        }

        handleOrientationChange(newConfig.orientation);
    }

    private OrientationEventListener createOrientationListener()
    {
        // Bound to the activity from FullScreenHelper, the same activity whose requested
        // orientation is read and changed below.
        OrientationEventListener temp = new OrientationEventListener(FullScreenHelper.getActivity())
        {
            /**
             *
             * @param rotation      0 物理方向
             *                      90 左轉
             *                      180 顛倒
             *                      270 右轉
             */
            @Override
            public void onOrientationChanged(int rotation)
            {
                try {
                    if (Settings.System.getInt(getContext().getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION) == 0) {
                        // manual rotate mode
                        return;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    logger.error(e.getMessage());
                }

                // currOrientation is the shown configuration and currOrientation2 the activity's
                // requested orientation; the listener acts only when a fixed orientation was
                // requested and the lock is set.
                int currOrientation = getContext().getResources().getConfiguration().orientation;
                int currOrientation2 = FullScreenHelper.getActivity().getRequestedOrientation();

                if (AppDebug.isDebuggable()) {
                    logger.debug("OriListener:lock({}), currOrientation({}), currRequestOrientation({}), rotation({})", mbOrientationLock, currOrientation, currOrientation2, rotation);
                }

                // Sensor mode is already requested, so there is nothing to release.
                if (ActivityInfo.SCREEN_ORIENTATION_SENSOR == currOrientation2) {
                    return;
                }

                if (!mbOrientationLock) {
                    return;
                }

                // Portrait requested and shown: the lock is released once the reported rotation is
                // within 30 degrees of upright (0 to 30 or 330 and up), and control returns to the
                // sensor.
                if (currOrientation == Configuration.ORIENTATION_PORTRAIT &&
                        currOrientation2 == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if ((rotation >= 0 && rotation <= 30) || rotation >= 330) {
                        // rotate complete
                        mbOrientationLock = false;
                        FullScreenHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                } else if (currOrientation == Configuration.ORIENTATION_LANDSCAPE &&
                        currOrientation2 == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // ignore UP/DOWN rotate
                    if ((rotation >= 240 && rotation <= 300) || (rotation >= 60 && rotation <= 120)) {
                        // rotate complete
                        mbOrientationLock = false;
                        // Landscape requested and shown: reached only for readings within 30
                        // degrees of either side (60 to 120 or 240 to 300), so readings near 0 or
                        // 180 do not release the lock.
                        FullScreenHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }
        };
        return temp;
    }

    /**
     * Returns ENABLE_AUTO_ROTATE, which nothing in this class changes.
     */
    public boolean isAutoRotateEnabled() {
        return ENABLE_AUTO_ROTATE;
    }

    /**
     * 依技分Adj權限，更新日線、週線、月線Tab的Menu Icon
     *
     * 無技分Adj權限：Menu Icon隱藏
     * 有技分Adj權限：Menu Icon顯示
     */
    public void updateTabMenuIcons() {
        // Same readiness check as onTabNameChanged: no symbol, no market type or an invalid symbol
        // leaves the icons as they are.
        StockDetail symbol = getSymbolInfo();
        // Icons are changed only when both hasMarketType() and isValid() return true. In every
        // other case this logs and returns.
        if (symbol == null || symbol.hasMarketType() == false || symbol.isValid() == false) {
            if (symbol != null) {
                logger.info("<TA>adjustTabMenuIconVisibility::Do not adjust MenuIcon. symbolID({}), isReady({}), isValid({})",
                        symbol.getCode(),
                        symbol.hasMarketType(),
                        symbol.isValid());
            } else {
                logger.info("<TA>adjustTabMenuIconVisibility::Do not adjust MenuIcon.");
            }
            return;
        }

        // A missing UIConfig counts as support, so the icons are shown.
        boolean isTaAdjSupported = true;
        if (mUIConfig != null) {
            isTaAdjSupported = mUIConfig.isTaAdjFreq(symbol.getMarketType().getVersionCode(), symbol.getMarket().getKey());
        }

        if (isTaAdjSupported) {
            setTabDropdownIconVisible(ID_TAB_BTN_DAY, true);
            setTabDropdownIconVisible(ID_TAB_BTN_WEEK, true);
            setTabDropdownIconVisible(ID_TAB_BTN_MONTH, true);
        } else {
            setTabDropdownIconVisible(ID_TAB_BTN_DAY, false);
            setTabDropdownIconVisible(ID_TAB_BTN_WEEK, false);
            setTabDropdownIconVisible(ID_TAB_BTN_MONTH, false);
        }
    }

    /**
     * Set Tab Icon visibility
     *
     * @param tabName  Tab Name
     * @param isVisible True:Show, False:Hide
     */
    public void setTabDropdownIconVisible(String tabName, boolean isVisible) {
        // The index found in the portrait bar is reused for the landscape bar, which relies on
        // both bars holding the tabs in the same order.
        int index = mTabBar.indexOfTab(tabName);
        ViewGroup tabView = (ViewGroup)mTabBar.getTabView(index);
        View tabDropdownView = tabView.findViewById(AppResources.IdRes.id_tab_dropdown_menu_icon);
        if (isVisible) {
            tabDropdownView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the tab does not change width when the icon is
            // hidden.
            tabDropdownView.setVisibility(View.INVISIBLE);
        }
        ViewGroup tabViewLandscape = (ViewGroup)mTabBarLandscape.getTabView(index);
        View tabDropdownViewLandscape = tabViewLandscape.findViewById(AppResources.IdRes.id_tab_dropdown_menu_icon);
        if (isVisible) {
            tabDropdownViewLandscape.setVisibility(View.VISIBLE);
        } else {
            tabDropdownViewLandscape.setVisibility(View.INVISIBLE);
        }
    }
}
