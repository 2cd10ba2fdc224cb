/*
 * Builds the symbol info sub page: it inflates one layout, links the tab bar with a view pager of
 * mode tabs, and hosts a chart mode with buttons to expand it and to switch its display range. The
 * page registers itself with the chart as its setting-change, display-range-visibility and lookup
 * callback, so the chart calls back to show or hide the range button, redraw its icon, move the
 * function buttons, or hide them during a lookup. Expanding sets the chart container and the chart
 * itself to a height computed once from the screen, the tab bar position and the navigation bar,
 * then cached. Visibility changes always reach the pager, but reach the chart only while the
 * chart's tab is the active one.
 */
package com.garnebex.djcoreapp.controller.symbol.subpage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.symbol.chart.DaqSymbolChartMode;
import com.garnebex.djcoreapp.mode.symbol.today.DaqSymbolToadyPriceMode;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;
import com.garnebex.djcoreview.mode.layout.viewpager.DJViewPagerModeContainer;
import com.garnebex.djcoreview.widget.tab.DJSlidingTabBar;
import com.garnebex.dalnoro.DJSymbolChartMode;
import com.garnebex.djmodechart2.chart.SymbolChartWrapper.DisplayRange;
import com.garnebex.djmodechart2.chart.SymbolChartWrapper.DisplayRangeResult;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;
import com.garnebex.mode.DJSymbolQuoteSummaryMode;

import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;

/**
 * <pre>
 * 商品資訊頁
 * </pre>
 */
public class DaqSymbolInfoSubPage extends DJFrameLayoutModeContainer implements
        DJSymbolChartMode.IChartSettingChangeCallback, DJSymbolChartMode.IDisplayRangeVisibilityChangeCallback,
        LookupListener {

    /**
     * 切換到資料商品頁發出的action id
     */
    public static String ACTION_SWITCH_TO_DATA_MODE = "ACTION_SWITCH_TO_DATA_MODE";

    /**
     * Holds the same string as ACTION_SWITCH_TO_DATA_MODE at class load; both fields are
     * non-final, so reassigning one later does not change the other.
     */
    public static String CONTAINERID = ACTION_SWITCH_TO_DATA_MODE;


    protected ModeHost mModeHost = null;
    /**
     * UI元件：用來承載DJSymbolToadayPriceMode及趨勢圖元件
     */
    protected DJFrameLayoutModeContainer mChartModeLayoutContainer = null;

    /**
     * Found by id in initViews; it is handed this page as its display-range, setting-change and
     * lookup callback.
     */
    protected DaqSymbolChartMode mDaqSymbolChartMode = null;
    /* 圖表功能按鈕的容器 */
    protected View mChartModeFunctionContainer;
    /**
     * UI元件：用來承載商品資訊Tab標籤
     */
    protected DJSlidingTabBar mModeTabBar;
    /**
     * UI元件：頁籤內容的ViewPager
     */
    protected DJViewPagerModeContainer mViewPager;
    /**
     * UI元件：切換K線圖展開/縮小的按鈕
     */
    protected Button mTrendChartChangeSizeButton = null;

    /**
     * Its global visible rect is read when the expanded chart height is first computed.
     */
    protected FrameLayout mSubPageInfoTabBarContainer = null;//頁籤scrollview 的 container.

    protected DJSymbolQuoteSummaryMode mQuoteSummaryMode = null;

    /**
     * Scrolled back to the origin by resetToDefault.
     */
    protected DaqSymbolToadyPriceMode mKgiSymbolToadyPriceMode = null;
    /**
     * 內部變數：表示K線圖目前的展開狀態
     */
    protected boolean mTrendChartUIExpand = false;
    /**
     * 內部變數：表示K線圖展開高度
     */
    protected int mExpandChartModeHeight = 0;

    /**
     * Clicking it posts ACTION_SWITCH_TO_DATA_MODE to the mode host; see initViews.
     */
    protected Button mButtonSwitchToTaMode;
    /**
     * 用來切換K線圖盤中盤後/夜盤按鈕
     */
    protected Button mSwitchTrendChartDisplayRangeBtn = null;
    /**
     * The click handler and the icon update read the range from the switch button's tag, not from
     * this field.
     */
    protected DisplayRange mDisplayRange = DisplayRange.DISPLAY_RANGE_FULL;


    /**
     * Views are inflated and wired during construction, so every findViewById field is set before
     * init or start runs.
     */
    public DaqSymbolInfoSubPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Passes defStyle 0 to the three-argument constructor.
     */
    public DaqSymbolInfoSubPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化UI元件
     */
    protected void initViews() {
        // Attaching to this view as root makes the inflated children children of this page, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_daq_symbol_sub_page_info, this, true);

        mButtonSwitchToTaMode = (Button) findViewById(AppResources.IdRes.id_symbol_sub_page_info_switch_to_ta_mode);
        mButtonSwitchToTaMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a container or host there is nowhere to send the action, so the click is
                // ignored.
                if (mModeContainer == null || mModeContainer.getModeHost() == null) {
                    return;
                }
                // The sender passed is the anonymous listener, not the page, because this here
                // refers to the OnClickListener.
                mModeContainer.getModeHost().onModeWindowNotify(this, ModeAction.AppDefined, null, DaqSymbolInfoSubPage.ACTION_SWITCH_TO_DATA_MODE);
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_SWITCH_TO_TA_BUTTON.getValue());   // UserLog
            }
        });

        mModeTabBar = (DJSlidingTabBar) findViewById(AppResources.IdRes.id_symbol_sub_page_info_mode_tab_bar);
        mViewPager = (DJViewPagerModeContainer) findViewById(AppResources.IdRes.id_symbol_sub_page_info_view_pager);
        // The pager and the tab bar are linked in both directions, so a swipe moves the tab and a
        // tab click moves the pager.
        mViewPager.setViewPagerModeTabBar(mModeTabBar.getTabBar());
        mModeTabBar.setViewPager(mViewPager);

        // 初始化圖表元件
        mChartModeLayoutContainer = (DJFrameLayoutModeContainer) findViewById(AppResources.IdRes.id_symbol_subpage_chartmode_container);
        mDaqSymbolChartMode = (DaqSymbolChartMode) findViewById(AppResources.IdRes.id_symbol_subpage_chartmode);

        // K線圖展開按鈕設定
        mTrendChartChangeSizeButton = (Button) findViewById(AppResources.IdRes.id_symbol_subpage_chartmode_adjust_size_btn);
        mTrendChartChangeSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before toggleTrendChartExpand, which reads it to choose
                // between the expanded and the normal height.
                mTrendChartUIExpand = !mTrendChartUIExpand;
                toggleTrendChartExpand();
            }
        });

        mSubPageInfoTabBarContainer = (FrameLayout)findViewById(AppResources.IdRes.id_symbol_sub_page_info_tab_bar_container);
        mQuoteSummaryMode = (DJSymbolQuoteSummaryMode)findViewById(AppResources.IdRes.id_symbol_sub_page_info_quote_summary_mode);

        // Starts in full range, matching the FULL tag set on the switch button below.
        mDaqSymbolChartMode.setDisplayRange(DisplayRange.DISPLAY_RANGE_FULL);
        mDaqSymbolChartMode.setDisplayRangeButtonVisibilityChangeCallback(this);
        mDaqSymbolChartMode.setChartSettingParamChangeCallback(this);

        mSwitchTrendChartDisplayRangeBtn = (Button)findViewById(AppResources.IdRes.id_symbol_subpage_chartmode_display_switch_btn);
        // The button's tag holds the current display range; the click handler reads it and writes
        // back the new one.
        mSwitchTrendChartDisplayRangeBtn.setTag(DisplayRange.DISPLAY_RANGE_FULL);

        // Kept GONE until the chart calls showDisplayRange(true).
        showDisplayRange(false);
        mSwitchTrendChartDisplayRangeBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // FULL switches to CURRENT with icon icon_ot_10 and log tag "1"; CURRENT switches
                // back to FULL, takes its icon from updateTrendChartRangeIcon, and logs "2". Any
                // other tag changes nothing and logs an empty tag.
                DisplayRange displayRange = (DisplayRange)mSwitchTrendChartDisplayRangeBtn.getTag();
                String log = "";
                if(displayRange == DisplayRange.DISPLAY_RANGE_FULL){
                    mDaqSymbolChartMode.setDisplayRange(DisplayRange.DISPLAY_RANGE_CURRENT);
                    mSwitchTrendChartDisplayRangeBtn.setTag(DisplayRange.DISPLAY_RANGE_CURRENT);
                    mSwitchTrendChartDisplayRangeBtn.setBackgroundResource(AppResources.DrawableRes.icon_ot_10);
                    log = "1";
                }else if(displayRange == DisplayRange.DISPLAY_RANGE_CURRENT){
                    mDaqSymbolChartMode.setDisplayRange(DisplayRange.DISPLAY_RANGE_FULL);
                    mSwitchTrendChartDisplayRangeBtn.setTag(DisplayRange.DISPLAY_RANGE_FULL);
                    updateTrendChartRangeIcon();
                    log = "2";
                }
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_CHART_SWITCH_DISPLAY_RANGE.getValue(), log);
                // Runs after either branch, so the chart redraws for the new trading-time range.
                mDaqSymbolChartMode.refreshAfterTradingTimeChange();
                mDaqSymbolChartMode.setConverterReConvert();
            }
        });

        mKgiSymbolToadyPriceMode = (DaqSymbolToadyPriceMode) findViewById(AppResources.IdRes.id_symbol_subpage_symbol_today_price_mode);
        mChartModeFunctionContainer = findViewById(AppResources.IdRes.id_symbol_subpage_chartmode_function_container);

        // Lets the chart report lookup start and end, which hide and show the function buttons.
        mDaqSymbolChartMode.setLookupWindowCallback(this);

    }

    /**
     * Picks the range button background: any tag other than FULL gives icon_ot_10; with FULL the
     * chart is asked which session it shows, DAY giving icon_ot_11, NIGHT icon_ot_12, and anything
     * else clearing the background.
     */
    private void updateTrendChartRangeIcon(){
        DisplayRange displayRange = (DisplayRange)mSwitchTrendChartDisplayRangeBtn.getTag();
        if(displayRange != DisplayRange.DISPLAY_RANGE_FULL){
            mSwitchTrendChartDisplayRangeBtn.setBackgroundResource(AppResources.DrawableRes.icon_ot_10);
            return;
        }
        DisplayRangeResult currentOrDayTimeDisplayIconType = mDaqSymbolChartMode.getCurrentTimeDisplayIconType();
        if (currentOrDayTimeDisplayIconType == DisplayRangeResult.DISPLAY_RANGE_DAY) {
            mSwitchTrendChartDisplayRangeBtn.setBackgroundResource(AppResources.DrawableRes.icon_ot_11);
        } else if(currentOrDayTimeDisplayIconType == DisplayRangeResult.DISPLAY_RANGE_NIGHT) {
            mSwitchTrendChartDisplayRangeBtn.setBackgroundResource(AppResources.DrawableRes.icon_ot_12);
        } else{
            mSwitchTrendChartDisplayRangeBtn.setBackground(null);
        }
    }

    @Override
    public void init(ModeHost modeHost) {
        super.init(modeHost);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void setModeViewVisible(boolean visible) {
        super.setModeViewVisible(visible);
        // The tab pager activates its page's mode only while it knows itself visible.
        mViewPager.setModeViewVisible(visible);

        if (mDaqSymbolChartMode != null) {
            // The check below compares mode ids, so it does nothing while the pager has no active
            // mode.
            DalnoRo activeMode = mViewPager.getActiveMode();

            // 注意 - 如果現在非K線圖tab,不會更新K線圖開啟狀態
            if (activeMode != null && mChartModeLayoutContainer.getModeID().equals(activeMode.getModeID())) {
                mDaqSymbolChartMode.setChartViewVisible(visible);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 切換圖表展開/縮小
     */
    private void toggleTrendChartExpand() {
        // Collapsing closes the chart's permission notify views and uses the normal-height
        // dimension with log "2"; expanding uses the computed expanded height with log "1". Both
        // then resize the same views.
        int newHeight = 0;
        String log = "";
        if (!mTrendChartUIExpand) {
            mDaqSymbolChartMode.closeAllPermissionNotifyView();
            mTrendChartChangeSizeButton.setBackgroundResource(AppResources.DrawableRes.icon_ot_14);
            newHeight = getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_trendchart_normal_height);
            mDaqSymbolChartMode.setExpandMode(false);
            log = "2";
        } else {
            mTrendChartChangeSizeButton.setBackgroundResource(AppResources.DrawableRes.icon_ot_13);
            newHeight = getExpandTrendChartHeight();
            mDaqSymbolChartMode.setExpandMode(true);
            log = "1";
        }
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_CHART_EXPAND.getValue(), log);   // UserLog
        // The container and the chart both get the new height, and the function button margin is
        // then recomputed for it.
        ViewGroup.LayoutParams t_i_LayoutParams = mChartModeLayoutContainer.getLayoutParams();
        t_i_LayoutParams.height = newHeight;
        mChartModeLayoutContainer.setLayoutParams(t_i_LayoutParams);
        // the chart takes the container's height (the layout's 160dp left the expanded price area flat under an indicator's title)
        ViewGroup.LayoutParams chartLayoutParams = mDaqSymbolChartMode.getLayoutParams();
        chartLayoutParams.height = newHeight;
        mDaqSymbolChartMode.setLayoutParams(chartLayoutParams);
        adjustChartFunctionMargin(newHeight);

    }

    // 監聽圖表參數變化
    @Override
    public void chartParamChanged(SubChartDataSet subChartDataSet) {
        // Picks the same height toggleTrendChartExpand would use for the current state, so the
        // buttons move when the chart's sub-chart count changes.
        int trendChartHeight =
                mTrendChartUIExpand ? getExpandTrendChartHeight() : getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_trendchart_normal_height);

        adjustChartFunctionMargin(trendChartHeight);
    }

    // 根據副圖個數, 調整圖表功能按鈕下邊距
    private void adjustChartFunctionMargin(int trendChartHeight) {
        // The bottom margin starts at the function container's own height. When expanded with at
        // least one sub-chart, 2/5 of the chart height is added: a 100px container over a 1000px
        // chart gives 100 + 400 = 500. A collapsed chart gets just the container height, which is
        // 0 before layout.
        int changeSizeBtnMargin = mChartModeFunctionContainer.getHeight();
        if(mTrendChartUIExpand ) {
            if(mDaqSymbolChartMode.getActiveSubChartCount() > 0) {
                changeSizeBtnMargin += trendChartHeight * 2 / 5;
            }
        }

        FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams)mChartModeFunctionContainer.getLayoutParams();
        if(layoutParams != null) {
            // Left and top margins are forced to 0 and the existing right margin is kept; the cast
            // needs the container's params to be FrameLayout.LayoutParams.
            layoutParams.setMargins(0,0,layoutParams.rightMargin,changeSizeBtnMargin);
            mChartModeFunctionContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * 取得K線圖展開的高度
     */
    private int getExpandTrendChartHeight() {
        if(mExpandChartModeHeight > 0){
            return mExpandChartModeHeight;
        }

        // 取得頁籤的Tab Bar位置
        Rect rect_tabBnd = new Rect(0, 0, 0, 0);
        mSubPageInfoTabBarContainer.getGlobalVisibleRect(rect_tabBnd);
        // 取得商品狀態顯示UI的位置
        Rect rect_quoteSummaryMode = new Rect(0, 0, 0, 0);
        if (null != mQuoteSummaryMode) {
            mQuoteSummaryMode.getDrawingRect(rect_quoteSummaryMode);
        }
        int trendChartPaddingBottom = getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_trendchart_bottom_margin);

        Rect bottomRect = new Rect(0, 0, 0, 0);
        mModeTabBar.getGlobalVisibleRect(bottomRect);

        // Example: a 2400px screen, a tab bar ending at 400px and a 126px navigation bar give 2400
        // - 400 - 126 = 1874px, cached for later calls.
        mExpandChartModeHeight = getScreenHeight() - bottomRect.bottom - getNavigationBarHeight();
        return mExpandChartModeHeight;
    }

    /**
     * 取得螢幕高度
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17 the real metrics include the system bars; earlier versions use getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        } else {
            ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 when the resource is
     * not found.
     */
    private int getStatusBarHeight() {
        Resources res = getContext().getResources();
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return res.getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * 檢查作業系統是否支援虛擬介面按鈕(Back, Home, Menu)
     */
    public boolean hasOnScreenNavigationBar() {
        // Reports an on-screen navigation bar whenever the device has no permanent menu key; that
        // is the only input to the result.
        boolean hasMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
        KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        return !hasMenuKey;
    }

    /**
     * 取得底部虛擬按鈕TabBar高度
     */
    private int getNavigationBarHeight() {
        // Returns 0 when no on-screen bar is assumed or the platform's navigation_bar_height
        // dimension is missing.
        if (!hasOnScreenNavigationBar()) {
            return 0;
        }

        Resources res = getContext().getResources();
        int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resId > 0) {
            return res.getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * 切換不同的頁籤
     */
    @Override
    public void setActiveModeByID(String modeID) {
        // Tab selection is delegated to the pager, which does the mode switching.
        mViewPager.setActiveModeID(modeID);
    }

    @Override
    public void showDisplayRange(boolean isShow) {
        if(isShow){
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            mSwitchTrendChartDisplayRangeBtn.setVisibility(View.VISIBLE);
        }else{
            mSwitchTrendChartDisplayRangeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateDisplayRangeIcon() {
        updateTrendChartRangeIcon();
    }

    /**
     * 頁面重設
     */
    public void resetToDefault() {
        // Scrolls the today price mode back to its top, then sends ResetUIToDefault through this
        // container's own action handling.
        mKgiSymbolToadyPriceMode.scrollTo(0, 0);
        action(ModeEvent.ResetUIToDefault, this, null, null);
    }

    @Override
    public void startLookup() {
        // The hide is posted through MainThread rather than done inline, while hideLookupWindow
        // shows the container directly.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mChartModeFunctionContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void hideLookupWindow() {
        mChartModeFunctionContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateLookupData(ArrayList<Pair2<String, DefaultTextStyle>> lookupData, int direction, Rect popupWndRect) {

    }
}
