/*
 * Hosts the odd-lot symbol sub-page: it inflates a sliding tab bar bound to a view pager, a chart
 * mode in its own container, a quote summary, a today-price mode and two chart buttons. It
 * registers itself with the chart mode for display-range, chart-setting and lookup callbacks, so
 * chart events come back here to show or re-icon the range button, hide the function container, or
 * move it. The resize button flips mTrendChartUIExpand and then sets the chart container height,
 * using either the normal dimension or an expanded height that is cached once it comes out
 * positive. After each resize or chart setting change the function container's bottom margin is
 * recomputed. The range button's tag holds its current display range, and clicks and icon updates
 * read that tag.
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
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.symbol.chart.DaqOddSymbolChartMode;
import com.garnebex.djcoreapp.mode.symbol.today.DaqSymbolToadyPriceMode;
import com.garnebex.djcoreview.mode.layout.framelayout.DJFrameLayoutModeContainer;
import com.garnebex.djcoreview.mode.layout.viewpager.DJViewPagerModeContainer;
import com.garnebex.djcoreview.widget.tab.DJSlidingTabBar;
import com.garnebex.dalnoro.DJOddSymbolChartMode;
import com.garnebex.djmodechart2.chart.SymbolChartWrapperOdd;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;
import com.garnebex.mode.DJSymbolQuoteSummaryMode;
import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;

/**
 * 商品首頁內嵌子頁面，圖頁容器
 */
public class DaqOddSymbolInfoSubPage extends DJFrameLayoutModeContainer
        implements DJOddSymbolChartMode.IChartSettingChangeCallback,
        DJOddSymbolChartMode.IDisplayRangeVisibilityChangeCallback, LookupListener {

    /**
     * CONTAINERID is set to the same string as ACTION_SWITCH_TO_DATA_MODE.
     */
    public static String ACTION_SWITCH_TO_DATA_MODE = "ACTION_SWITCH_TO_DATA_MODE";
    public static String CONTAINERID = ACTION_SWITCH_TO_DATA_MODE;

    protected View mChartModeFunctionContainer;
    protected DJViewPagerModeContainer mViewPager;
    protected ModeHost mModeHost = null;
    protected DJFrameLayoutModeContainer mChartModeLayoutContainer = null;
    protected DaqOddSymbolChartMode mDaqSymbolChartMode = null;

    protected Button mTrendChartChangeSizeButton = null;
    protected FrameLayout mSubPageInfoTabBarContainer = null;
    protected DJSymbolQuoteSummaryMode mQuoteSummaryMode = null;
    protected DJSlidingTabBar mModeTabBar;
    protected DaqSymbolToadyPriceMode mKgiSymbolToadyPriceMode = null;

    /**
     * True while the chart is expanded; the resize click flips it before toggleTrendChartExpand
     * reads it.
     */
    protected boolean mTrendChartUIExpand = false;
    /**
     * Cached expanded chart height in pixels; zero or less means not yet computed, so
     * getExpandTrendChartHeight computes it again.
     */
    protected int mExpandChartModeHeight = 0;

    protected Button mSwitchTrendChartDisplayRangeBtn = null;
    protected SymbolChartWrapperOdd.DisplayRange mDisplayRange = SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_FULL;

    public DaqOddSymbolInfoSubPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All view fields are looked up here in the constructor, so they exist before any
        // lifecycle or chart callback uses them.
        this.initViews();
    }

    public DaqOddSymbolInfoSubPage(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so both constructors end in initViews.
        this(context, attrs, 0);
    }

    protected void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        // Inflating with attachToRoot true makes the layout's views children of this container,
        // which is what lets the findViewById calls below find them.
        layoutInflater.inflate(AppResources.layout.layout_daq_symbol_sub_page_info_odd, this, true);

        mModeTabBar = (DJSlidingTabBar) this.findViewById(AppResources.id.id_symbol_sub_page_info_mode_tab_bar);
        mViewPager = (DJViewPagerModeContainer) this.findViewById(AppResources.id.id_symbol_sub_page_info_view_pager);
        // Tab bar and pager are linked in both directions so tab taps and page swipes stay in
        // step.
        mViewPager.setViewPagerModeTabBar(mModeTabBar.getTabBar());
        mModeTabBar.setViewPager(mViewPager);

        mChartModeLayoutContainer = (DJFrameLayoutModeContainer) this.findViewById(AppResources.id.id_symbol_subpage_chartmode_container);
        mDaqSymbolChartMode = (DaqOddSymbolChartMode) this.findViewById(AppResources.id.id_symbol_subpage_chartmode);
        mTrendChartChangeSizeButton = (Button) this.findViewById(AppResources.id.id_symbol_subpage_chartmode_adjust_size_btn);

        mTrendChartChangeSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first because toggleTrendChartExpand picks the collapsed or
                // expanded branch from its new value.
                mTrendChartUIExpand = mTrendChartUIExpand ? false : true;
                toggleTrendChartExpand();
            }
        });

        mSubPageInfoTabBarContainer = (FrameLayout)this.findViewById(AppResources.id.id_symbol_sub_page_info_tab_bar_container);
        mQuoteSummaryMode = (DJSymbolQuoteSummaryMode) this.findViewById(AppResources.id.id_symbol_sub_page_info_quote_summary_mode);

        // The chart starts at the full range, which matches the FULL tag set on the range button
        // below; keep the two in step.
        mDaqSymbolChartMode.setDisplayRange(SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_FULL);
        mDaqSymbolChartMode.setDisplayRangeButtonVisibilityChangeCallback(this);
        mDaqSymbolChartMode.setChartSettingParamChangeCallback(this);

        mSwitchTrendChartDisplayRangeBtn = (Button) this.findViewById(AppResources.id.id_symbol_subpage_chartmode_display_switch_btn);
        mSwitchTrendChartDisplayRangeBtn.setTag(SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_FULL);
        // The range button starts hidden and only appears once the chart mode calls
        // showDisplayRange(true).
        showDisplayRange(false);
        mSwitchTrendChartDisplayRangeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the range in effect, so a FULL tag switches to CURRENT and a CURRENT
                // tag switches back. With any other tag nothing switches, yet the event is still
                // logged with an empty id and the chart is still refreshed.
                SymbolChartWrapperOdd.DisplayRange displayRange = (SymbolChartWrapperOdd.DisplayRange) mSwitchTrendChartDisplayRangeBtn.getTag();
                String logId = "";
                if (displayRange == SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_FULL) {
                    mDaqSymbolChartMode.setDisplayRange(SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_CURRENT);
                    mSwitchTrendChartDisplayRangeBtn.setTag(SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_CURRENT);
                    mSwitchTrendChartDisplayRangeBtn.setBackgroundResource(AppResources.drawable.icon_ot_10);
                    logId = "1";
                }
                else if (displayRange == SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_CURRENT) {
                    mDaqSymbolChartMode.setDisplayRange(SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_FULL);
                    mSwitchTrendChartDisplayRangeBtn.setTag(SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_FULL);
                    // Going back to FULL needs the day or night icon from the chart, while CURRENT
                    // always uses the same icon set directly above.
                    updateDisplayRangeButtonIcon();
                    logId = "2";
                }
                UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_CHART_SWITCH_DISPLAY_RANGE.getValue(), logId);
                // After the range is switched, the chart is refreshed and its data converter
                // re-runs so the new range is drawn.
                mDaqSymbolChartMode.refreshAfterTradingTimeChange();
                mDaqSymbolChartMode.setConverterReConvert();
            }
        });

        mKgiSymbolToadyPriceMode = (DaqSymbolToadyPriceMode) this.findViewById(AppResources.id.id_symbol_subpage_symbol_today_price_mode);
        mChartModeFunctionContainer = this.findViewById(AppResources.id.id_symbol_subpage_chartmode_function_container);
        mDaqSymbolChartMode.setLookupWindowCallback(this);
    }

    /**
     * With the tag at FULL, the icon follows the chart's current trading session: the day icon,
     * the night icon, or no background for any other result. With any other tag it shows the
     * CURRENT-range icon.
     */
    private void updateDisplayRangeButtonIcon() {
        SymbolChartWrapperOdd.DisplayRange displayRange = (SymbolChartWrapperOdd.DisplayRange) mSwitchTrendChartDisplayRangeBtn.getTag();
        if (displayRange == SymbolChartWrapperOdd.DisplayRange.DISPLAY_RANGE_FULL) {
            SymbolChartWrapperOdd.DisplayRangeResult result = mDaqSymbolChartMode.getCurrentTimeDisplayIconType();
            if (result == SymbolChartWrapperOdd.DisplayRangeResult.DISPLAY_RANGE_DAY) {
                mSwitchTrendChartDisplayRangeBtn.setBackgroundResource(AppResources.drawable.icon_ot_11);
            }
            else if (result == SymbolChartWrapperOdd.DisplayRangeResult.DISPLAY_RANGE_NIGHT) {
                mSwitchTrendChartDisplayRangeBtn.setBackgroundResource(AppResources.drawable.icon_ot_12);
            }
            else {
                mSwitchTrendChartDisplayRangeBtn.setBackground(null);
            }
        }
        else {
            mSwitchTrendChartDisplayRangeBtn.setBackgroundResource(AppResources.drawable.icon_ot_10);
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
    public void setModeViewVisible(boolean isVisible) {
        // The container's own visibility is updated before it is passed on to the pager.
        super.setModeViewVisible(isVisible);
        // The tab pager activates its page's mode only while it knows itself visible.
        this.mViewPager.setModeViewVisible(isVisible);
        // Chart visibility is passed on only when the pager's active mode has the same mode ID as
        // the chart container, so visibility changes made while another mode is active leave the
        // chart view alone. The chart container's getModeID must not return null, since equals is
        // called on it.
        if(this.mDaqSymbolChartMode != null) {
            DalnoRo mode = this.mViewPager.getActiveMode();
            if(mode != null) {
                String desID = mChartModeLayoutContainer.getModeID();
                String srcID = mode.getModeID();
                if(desID.equals(srcID)) {
                    this.mDaqSymbolChartMode.setChartViewVisible(isVisible);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The collapsed branch closes the chart's permission notices and uses the fixed normal-height
     * dimension. The expanded branch uses the computed height. Either way the event is logged, the
     * chart container gets the new height and the function container's margin follows it.
     */
    private void toggleTrendChartExpand() {
        String logId = "";
        int trendChartHeight = 0;
        if (mTrendChartUIExpand == false) {
            mDaqSymbolChartMode.closeAllPermissionNotifyView();
            mTrendChartChangeSizeButton.setBackgroundResource(AppResources.drawable.icon_ot_14);
            Context moduleContext = this.getContext();
            Resources resource = moduleContext.getResources();
            trendChartHeight = resource.getDimensionPixelSize(AppResources.dimen.dimen_trendchart_normal_height);
            mDaqSymbolChartMode.setExpandMode(false);
            logId = "2";
        }
        else {
            mTrendChartChangeSizeButton.setBackgroundResource(AppResources.drawable.icon_ot_13);
            trendChartHeight = getExpandTrendChartHeight();
            mDaqSymbolChartMode.setExpandMode(true);
            logId = "1";
        }
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_CHART_EXPAND.getValue(), logId);
        // The same LayoutParams object is edited and then set again so the container lays itself
        // out at the new height.
        ViewGroup.LayoutParams layoutParams = mChartModeLayoutContainer.getLayoutParams();
        layoutParams.height = trendChartHeight;
        mChartModeLayoutContainer.setLayoutParams(layoutParams);

        updateFunctionContainerMargin(trendChartHeight);
    }

    /**
     * The bottom margin starts from the function container's current measured height, which is
     * zero before layout. When expanded with at least one active sub chart, two fifths of the
     * chart height is added in integer math. For example, height 120 and chart 1000 give 120 + 400
     * = 520. Left and top margins become zero and the right margin is kept.
     */
    private void updateFunctionContainerMargin(int trendChartHeight) {
        int tmpHeight = mChartModeFunctionContainer.getHeight();
        if (mTrendChartUIExpand == true && mDaqSymbolChartMode.getActiveSubChartCount() > 0) {
            tmpHeight += ((trendChartHeight * 2) / 5);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mChartModeFunctionContainer.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMargins(0, 0, layoutParams.rightMargin, tmpHeight);
            mChartModeFunctionContainer.setLayoutParams(layoutParams);
        }
    }

    private int getExpandTrendChartHeight() {
        // Once a positive height has been cached it is returned as is, so screen or tab bar
        // changes after that are not picked up.
        if (mExpandChartModeHeight > 0) {
            return mExpandChartModeHeight;
        }
        Rect rect = new Rect(0, 0, 0, 0);
        mSubPageInfoTabBarContainer.getGlobalVisibleRect(rect);
        Rect rectQuoteSummary = new Rect(0, 0, 0, 0);
        if (mQuoteSummaryMode != null) {
            mQuoteSummaryMode.getDrawingRect(rectQuoteSummary);
        }
        int bottomMargin = getContext().getResources().getDimensionPixelSize(AppResources.dimen.dimen_trendchart_bottom_margin);
        Rect tabbarRect = new Rect(0, 0, 0, 0);
        mModeTabBar.getGlobalVisibleRect(tabbarRect);
        int screenHeight = getScreenHeight();
        // Expanded height is the screen height minus the tab bar's bottom edge in screen
        // coordinates minus the navigation bar. For example, 2400 - 900 - 126 = 1374 pixels.
        mExpandChartModeHeight = screenHeight - tabbarRect.bottom - getNavigationBarHeight();
        return mExpandChartModeHeight;
    }

    /** 获取屏幕的高度 */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        // On API 17 and above getRealMetrics gives the full display size. Older devices fall back
        // to getMetrics, which can report a smaller usable area.
        if (Build.VERSION.SDK_INT >= 17) {
            //新方法(4.2增加)
            ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRealMetrics(dm);
        } else {
            //旧方法
            ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;// includes window decorations (statusbar bar/menu bar)
    }

    /**
     * Reads the platform status_bar_height dimension by name and returns 0 when the resource id is
     * not found.
     */
    private int getStatusBarHeight() {
        Resources resources = this.getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Treats the device as having a soft navigation bar exactly when ViewConfiguration reports no
     * permanent menu key.
     */
    public boolean hasSoftNavigationBar() {
        //通过判断设备是否有实体菜单键来确定是否有navigation bar
        ViewConfiguration config = ViewConfiguration.get(getContext());
        boolean hasPermanentMenuKey = config.hasPermanentMenuKey();
        KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasPermanentMenuKey;
    }

    /**
     * Returns 0 when no soft navigation bar is assumed or when the platform navigation_bar_height
     * dimension is not found; otherwise returns that dimension in pixels.
     */
    private int getNavigationBarHeight() {
        if (hasSoftNavigationBar() == false) {
            return 0;
        }
        Resources resources = this.getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public void setActiveModeByID(String modeID) {
        // Mode activation by ID is passed on to the tab pager instead of this container.
        this.mViewPager.setActiveModeID(modeID);
    }

    @Override
    public void showDisplayRange(boolean showDisplayRange) {
        if (showDisplayRange) {
            mSwitchTrendChartDisplayRangeBtn.setVisibility(View.VISIBLE);
        }
        else {
            mSwitchTrendChartDisplayRangeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateDisplayRangeIcon() {
        updateDisplayRangeButtonIcon();
    }

    /**
     * Scrolls the today-price mode back to its top, then sends ResetUIToDefault with this
     * container as the source.
     */
    public void resetToDefault() {
        mKgiSymbolToadyPriceMode.scrollTo(0, 0);
        action(ModeEvent.ResetUIToDefault, this, null, null);
    }

    @Override
    public void startLookup() {
        // The hide is posted to the main thread because Android views may only be changed on the
        // UI thread, whatever thread the lookup starts from.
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
    public void updateLookupData(ArrayList<Pair2<String, DefaultTextStyle>> arrayList, int lookupColumn, Rect rect) {
        // no-op
    }

    @Override
    public void chartParamChanged(SubChartDataSet subChartDataSet) {
        updateFunctionContainerMargin(!mTrendChartUIExpand ? getContext().getResources().getDimensionPixelSize(AppResources.dimen.dimen_trendchart_normal_height) : getExpandTrendChartHeight());
    }
}
