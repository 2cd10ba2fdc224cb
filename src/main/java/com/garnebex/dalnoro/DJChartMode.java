/*
 * Drives a technical-analysis chart screen. It builds the chart view and toolbar, keeps the drawn
 * chart state (symbol, frequency, main and sub indicators with their parameters) in
 * mCurrentTAChartParam, and asks a data wrapper for price bars and indicator series. Host
 * lifecycle calls (setIModeHost, onCreate, onCreateView, onActive, onSymbolIDChange) and user
 * actions (frequency taps, the settings popup, double taps, display-type changes) each replace the
 * state with a fresh copy and mark it dirty. symbolInfoReadyRequestTAData then pushes a dirty
 * state to the view and registers indicator requests. Results return through onDataUpdate, which
 * sets per-chart updated flags that showSpinCursor reads to hide progress spinners; setIModeHost
 * must run before onCreate, onInitialize and onCreateView, because they use the host or the
 * wrapper it creates.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnebex.resource.AppResources;
import com.garnebex.djchartmode.dataagent.TADataAgentApi;
import com.garnebex.djchartmode.dataagent.TADataAgentWrapper;
import com.garnebex.djchartmode.dataagent.data.ChartSetting;
import com.garnebex.djchartmode.dataagent.data.TADataAgentListener;
import com.garnebex.djchartmode.ta.chart.TAChartDrawer;
import com.garnebex.djchartmode.ta.indicator.BaseIndicator;
import com.garnebex.djchartmode.ta.param.ChartTabConfig;
import com.garnebex.djchartmode.ta.param.ChartVisibility;
import com.garnebex.djchartmode.ta.param.FavIndicatorManager2;
import com.garnebex.djchartmode.ta.param.TAParamDs;
import com.garnebex.djchartmode.ta.param.TAParamManager;
import com.garnebex.djchartmode.ta.param.TAParamView;
import com.garnebex.djchartmode.ta.param.TAParamViewListener;
import com.garnebex.djchartmode.ta.period.TAPeriodHelper;
import com.garnebex.djchartmode.ta.view.DJTAView;
import com.garnebex.djchartmode.ta.view.TAToolbar;
import com.garnebex.djchartmode.ta.view.TAView;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.symbol.SymbolNameToucher;
import com.garnebex.djcoreview.symbol.SymbolTitleListener;
import com.garnebex.djcoreview.svc.symbol.state.SymbolTAState;
import com.garnebex.djcoreview.svc.symbol.state.TAUpdateHolder;
import com.garnebex.djcoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djcoreview.ta.LookupDataUpdater;
import com.garnebex.djcoreview.ta.LookupWindowManager;
import com.garnebex.djcoreview.ta.PeriodType;
import com.garnebex.djcoreview.ta.param.FrequencyLabels;
import com.garnebex.djcoreview.ta.param.TAParam;
import com.garnebex.djcoreview.widget.button.XIconButton;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import app.chart.data.ChartInfo;
import app.chart.style.ChartTheme2;
import app.chart.style.api.DefaultTextStyle;
import app.chart2.IndicatorType;
import price.step.GridPriceCalculator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The interfaces route view callbacks (page requests, range changes, indicator clicks, double
 * taps), data-agent results, key events and lookup-window updates into this one object, so the
 * wrapper, the TAView and the event bus all share the same state fields below.
 */
public class DJChartMode extends DalnoRoBase implements TADataAgentApi.DataCallback, DJTAView.TADataProvider, TAView.IndicatorClickListener, TAView.TAChartDoubleTapListener, KeyEventListener, LookupDataUpdater
{
    /**
     * The logger name comes from this object's toString, so each instance logs under its own name.
     */
    private final Logger logger = LoggerFactory.getLogger("" + this);
    protected UIConfig mUIConfig;

    public DJChartMode(Context context) {
        super(context);
        logger.debug("DJChartMode()");
        // UIConfig has to be fetched before initData, because initData reads the show-count
        // settings from it.
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        initData();
    }

    /**
     * Values for mDisplayType and changeDisplayType: normal clears every sub chart, expand
     * restores the saved full state, and landscape keeps at most one sub chart, moved into slot 0.
     */
    public static final int DISPLAY_TYPE_EXPAND = 1;
    public static final int DISPLAY_TYPE_LANDSCAPE = 2;
    public static final int DISPLAY_TYPE_NORMAL = 0;

    private static FreqType DEFAULT_FREQ = FreqType.D;
    /**
     * These counts are static and filled from UIConfig by initData, so every instance shares the
     * values last loaded; the bar request size is always DEFAULT_COUNT times DEFAULT_REQUEST_PAGE,
     * for example 100 × 3 = 300 bars.
     */
    private static int CHART_SHOW_COUNT_DEFAULT;
    private static int CHART_REQUEST_PAGE_DEFUALT;
    private static int CHART_SHOW_COUNT_MAX;
    private static int CHART_SHOW_COUNT_MIN;

    private Context mContext;
    private StockDetail mSymbolInfo;
    /**
     * The update flags start false. onDataUpdate sets them when the price history, the main
     * indicator or sub chart i reports a history range, and clearUpdateStatus resets them.
     * showSpinCursor keeps a chart's spinner on while its flag is still false.
     */
    private boolean mHistoryUpdated = false;
    private boolean mMainUpdated = false;
    private boolean[] mArraySubUpdated;
    /**
     * True between onActive(true, true) and onActive(false, false); it decides whether a symbol
     * change or a new symbol info is applied at once or left for onVisible.
     */
    private boolean mIsVisible = false;
    private Configuration mConfig = null;
    /**
     * Static, so the selected frequency is shared by every instance and survives a new instance
     * being built; mLastFreq holds the value it had before the last change.
     */
    private static int mCurrentFreq = PeriodType.Day;
    private static int mLastFreq = PeriodType.Day;
    protected XIconButton mBtnToChart;
    protected ViewGroup mTAViewGroup;
    protected ViewGroup mTABarHolder;
    protected ViewGroup mSymbolTitleViewHolder;
    protected ViewGroup mSymbolHeaderView;
    private TAView mTAView;
    private TADataAgentApi mDataWrapper;
    /**
     * Shared singleton that owns the favourite-indicator list and the active settings popup;
     * onCreate gives it its context, favourites source and chart config.
     */
    private TAParamManager mTAIndicatorMgr = TAParamManager.getInstance();
    /**
     * Blocks openTASettingView from opening a second popup; it is cleared only by onTAParamClosed
     * with isChanged true and by onTerminate.
     */
    private boolean mbParamSettingViewShown = false;
    /**
     * When favourites are not loaded as the popup opens, onFavIndicatorReady runs either after
     * this delay (FAVORITE_INDICATOR_READY_TIMEOUT) or on the FavIndicator event, whichever comes
     * first; removeFavIndicatorReadyRunnable clears mbSettingViewShownDuringTimeout and cancels
     * the runnable, so the later one does nothing.
     */
    private FavIndicatorReadyTimeoutRunnable mFavIndicatorReadyTimeoutRunnable = null;
    private int FAVORITE_INDICATOR_READY_TIMEOUT = 500;  // ms
    private boolean mbSettingViewShownDuringTimeout = false;

    private SymbolNameToucher mSymbolTitleNameToucher;
    private SymbolTitleListener mSymbolTitleView;
    protected FieldTextView mTitleView;
    private TAToolbar mToolbar;

    /**
     * Mode parameter read in changeDisplayType: the value "NO", in any case, turns off indicator
     * switching in expand mode; a missing value leaves it on.
     */
    private String KEY_ENABLE_CHANGE_INDICATOR = "EnableChangeIndicator";

    /**
     * mOriginalTAChartParam keeps the full expand-mode state while normal or landscape mode draws
     * a reduced one. mCurrentTAChartParam is what is drawn and requested; each change first
     * replaces it with copy2() and edits that, and callers keep the previous reference as oldParam
     * to compare against.
     */
    private SymbolTAState mOriginalTAChartParam;
    private SymbolTAState mCurrentTAChartParam;
    /**
     * symbolInfoReadyRequestTAData does work only while this is true and sets it back to false
     * afterwards.
     */
    private boolean mIsTAParamDirty;
    /**
     * Symbol code set by onSymbolIDChange; doSymbolChange binds it to the wrapper once the mode is
     * visible and then clears it.
     */
    private String mPendingChangeSymbolID;
    /**
     * Field initializers run before the constructor body, so initData and clearUpdateStatus
     * already see this count when the constructor calls them; every per-sub-chart array and loop
     * is sized by it.
     */
    private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();

    /**
     * updateLookupData and hideLookupWindow return at once while this is null.
     */
    protected LookupWindowManager mLookupWindow = null;
    /**
     * Last lookup-window position; -1, -1 means none, and updateLookupData reuses a stored
     * position when the touch is in the middle part of the graph.
     */
    private int mLastDisplayX = -1;
    private int mLastDisplayY = -1;
    private int mDisplayType = DISPLAY_TYPE_EXPAND;
    private static boolean mLastSymbolSupportAdj = true;
    private static boolean mIsLastSymbolSupportAdjSet = false;
    /**
     * Static flags: mIsLandscape is written by onConfigurationChanged and read by onKeyUp;
     * mIsFreqChange is set by setFreq, cleared by symbolInfoReadyRequestTAData and read by
     * onVisible.
     */
    private static boolean mIsLandscape = false;
    private static boolean mIsFreqChange = false;

    private boolean mbForceUpdateFreq = false;

    public interface IChartModeMinFreqSelectedListener {
        void onFreqSelected(int freq);
    }

    /**
     * Called on the main thread with the shown flag, the lookup window rectangle and the chart
     * group's global visible rectangle; on hide both rectangles are null.
     */
    public interface ILookupWindowStatusCallback {
        void updateLookupWindowStatus(boolean shown, Rect lookupRect, Rect graphRect);
    }

    private IChartModeMinFreqSelectedListener mChartModeMinFreqSelectedListener = null;
    private ILookupWindowStatusCallback mLookupWindowStatusCallback = null;

    public void setMinFreqSelectedListener(IChartModeMinFreqSelectedListener l) {
        mChartModeMinFreqSelectedListener = l;
    }

    public void setLookupWindowStatusCallback(ILookupWindowStatusCallback callback) {
        mLookupWindowStatusCallback = callback;
    }

    public void setFreqForceUpdate(boolean forceUpdateFreq) {
        mbForceUpdateFreq = forceUpdateFreq;
    }

    public void showMinFreqListView(int freq, int OffsetTop, int EndLine) {
    }

    /**
     * Builds the starting chart state from TAParamPrefence for the current static frequency: the
     * main and sub indicators with their stored parameters, and a bar count of default × pages. It
     * marks the state dirty and saves a copy as the expand-mode original. The null check makes any
     * call after the first do nothing. When it runs from the constructor, mSymbolInfo is still
     * null, so no symbol ID is set here.
     */
    private void initData() {
        if (null == mCurrentTAChartParam) {
            clearUpdateStatus();
            CHART_SHOW_COUNT_DEFAULT = mUIConfig.getTaChartShowCountSetting().DEFAULT_COUNT;
            CHART_REQUEST_PAGE_DEFUALT = mUIConfig.getTaChartShowCountSetting().DEFAULT_REQUEST_PAGE;
            CHART_SHOW_COUNT_MAX = mUIConfig.getTaChartShowCountSetting().MAX_COUNT;
            CHART_SHOW_COUNT_MIN = mUIConfig.getTaChartShowCountSetting().MIN_COUNT;

            TAParamPrefence.getInstance().init(mContext);

            mCurrentTAChartParam = new SymbolTAState();
            if (null != mSymbolInfo) {
                mCurrentTAChartParam.setSymbolID(mSymbolInfo.getCode());
            }
            mCurrentTAChartParam.setFreq(mCurrentFreq);
            mCurrentTAChartParam.setMainTA(TAParamPrefence.getInstance().getMainChartTA());
            mCurrentTAChartParam.setMainParam(TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getMainTA(), mCurrentFreq));
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                // 從local端讀取預設mainchart和subchart的技術分析指標
                mCurrentTAChartParam.setSubTA(i, TAParamPrefence.getInstance().getSubChartTA(i));
                mCurrentTAChartParam.setSubParam(i, TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getSubTA(i), mCurrentFreq));
            }
            // Example: with DEFAULT_COUNT 100 and DEFAULT_REQUEST_PAGE 3, the state asks for 300
            // bars.
            mCurrentTAChartParam.setBarCount(CHART_SHOW_COUNT_DEFAULT * CHART_REQUEST_PAGE_DEFUALT);

            mIsTAParamDirty = true;

            mOriginalTAChartParam = mCurrentTAChartParam.copy2();
        }
    }

    /**
     * Allocates a fresh flag array sized to the current sub chart count rather than clearing the
     * old one. After this, showSpinCursor treats every chart as still waiting until onDataUpdate
     * reports it again.
     */
    private void clearUpdateStatus() {
        logger.debug("clearUpdateStatus");
        mHistoryUpdated = false;
        mMainUpdated = false;
        mArraySubUpdated = new boolean[mMaxSupportSubChartCount];
        for (int i = 0; i < mMaxSupportSubChartCount; i++)
            mArraySubUpdated[i] = false;
    }

    /**
     * Builds the view tree only on the first call and returns the same group later. Order matters:
     * the chart drawer and listeners are set up first, then the symbol info comes from the wrapper
     * (so setIModeHost must have run), then the toolbar frequency. The view is told about the
     * symbol only when its market type is known. Finally changeDisplayType(DISPLAY_TYPE_EXPAND)
     * restores the full state and requests data.
     */
    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup container) {
        logger.debug("onCreateView ViewGroup = {} mSymbolInfo={}", mTAViewGroup, mSymbolInfo);

        if (null == mTAViewGroup) {
            mTAViewGroup = (ViewGroup) layoutInflater.inflate(AppResources.layout.layout_tapacket2, null);
            mTABarHolder = (LinearLayout) mTAViewGroup.findViewById(AppResources.id.id_ta_bar_holder);
            mSymbolTitleViewHolder = (LinearLayout) mTABarHolder.findViewById(AppResources.id.id_field_view_holder);
            mSymbolTitleNameToucher = new SymbolNameToucher(mSymbolTitleViewHolder);

            mToolbar = (TAToolbar) mTABarHolder.findViewById(AppResources.id.id_ta_toolbar);
            mToolbar.setOnToolbarItemClickListener(new ToolbarItemClickListener());

            mTAView = (TAView) mTAViewGroup.findViewById(AppResources.id.id_symbol_ta_view);

            ChartTheme2 theme = ChartTheme2.create(mContext, ThemeManager.getInstance().getFont(9), ThemeManager.getInstance().getFont(7));
            ChartInfo info = new ChartInfo(true, "", 2);
            // The starting formatter uses spread (0, 0); symbolInfoReadyRequestTAData replaces it
            // with one built from the symbol's spread type and precision once the market type is
            // known.
            Spread spread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(0, 0);
            GridPriceCalculator cal = new GridPriceCalculator(info, spread);

            mTAView.setChartStyler(theme);
            mTAView.setChartFormatter(cal);
            mTAView.setTADataProvider(this);
            mTAView.initChartDrawer(CHART_SHOW_COUNT_DEFAULT, CHART_SHOW_COUNT_MAX, CHART_SHOW_COUNT_MIN);
            mTAView.setOnIndicatorButtonClickListener(this);
            mTAView.setTAChartDoubleTapListener(this);

            // The symbol info may be null here; handleAdjFreqView accepts null, and the check
            // below skips the view notification until onSymbolInfoReady supplies it.
            mSymbolInfo = mDataWrapper.getPeriodType();
            handleAdjFreqView(mSymbolInfo);
            mBtnToChart = (XIconButton) mTABarHolder.findViewById(AppResources.id.id_ta_toolbar_to_chart);
            mBtnToChart.setPressedDrawable(mBtnToChart.getBackground(), false);
            mBtnToChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "todo:go to chart", Toast.LENGTH_SHORT).show();
                }
            });
            if(null != mSymbolInfo && mSymbolInfo.hasMarketType()) {
                mTAView.notifySymbolChanged(mCurrentTAChartParam, mSymbolInfo, mCurrentFreq, showSpinCursor(mSymbolInfo));
            }

            mTAViewGroup.setClickable(true);

            // changeDisplayType below reads KEY_ENABLE_CHANGE_INDICATOR and sets this flag again,
            // so the value that stays is the one from the mode parameter.
            BaseIndicator.setEnableChangeIndicator(true);
            changeDisplayType(DISPLAY_TYPE_EXPAND);
            if ( mTAView!=null ) {
                // Volume drawing follows the stored main-chart preference;
                // TAParamViewChangeListener.onChanged applies it again after every settings
                // change.
                mTAView.setChartDrawerEnabled(TAParamPrefence.getInstance().isMainChartShowVolume());
            }
        }

        return mTAViewGroup;
    }

    /**
     * Saves the configuration for handleAdjFreqView, which passes it to the toolbar, and records
     * landscape for onKeyUp. The title view is taken from the title listener once, and it is moved
     * into the holder only while it is still the view that listener returns. Any open indicator
     * message box is dismissed on every change.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        mConfig = newConfig;
        mIsLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);
        if (null != mSymbolTitleView) {
            if (null == mTitleView) {
                mTitleView = mSymbolTitleView.getSymbolNameView();
            }
            if (mTitleView.equals(mSymbolTitleView.getSymbolNameView())) {
                setupSymbolTitleViewHolder(newConfig, mTitleView);
            }
        }
        mTAIndicatorMgr.dismissMessageBox();
    }

    /**
     * Reinstalls the touch forwarder on each call, replacing the previous one. In landscape the
     * title view is first removed from its current parent, because an Android view cannot be added
     * to a second parent, and is then shown in the holder. In portrait the holder is hidden and
     * emptied. Any other orientation value leaves the holder as it is.
     */
    private void setupSymbolTitleViewHolder(Configuration c, View titleView) {
        mSymbolTitleViewHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mSymbolTitleNameToucher.onTouchEvent(event);
            }
        });

        if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSymbolTitleViewHolder.setVisibility(View.VISIBLE);
            if ( titleView.getParent()!=null ) {
                ((ViewGroup) titleView.getParent()).removeView(titleView);
            }
            mSymbolTitleViewHolder.addView(titleView);
        } else if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mSymbolTitleViewHolder.setVisibility(View.GONE);
            mSymbolTitleViewHolder.removeAllViews();
        }
    }

    /**
     * Landscape places the chart below the toolbar holder and portrait places it above. The
     * opposite rule is removed each time, so switching back and forth never leaves both rules on
     * the same params.
     */
    private void setupTAView(Configuration c) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTAView.getLayoutParams();
        if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.addRule(RelativeLayout.BELOW, mTABarHolder.getId());
            ViewUtils.removeRule(params, RelativeLayout.ABOVE);
        } else if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.addRule(RelativeLayout.ABOVE, mTABarHolder.getId());
            ViewUtils.removeRule(params, RelativeLayout.BELOW);
        }
        mTAView.setLayoutParams(params);
    }

    /**
     * Mirrors setupTAView: the holder sits at the top in landscape and at the bottom in portrait,
     * and the opposite alignment rule is removed.
     */
    private void setupTABarHolder(Configuration c) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTABarHolder.getLayoutParams();
        if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ViewUtils.removeRule(params, RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ViewUtils.removeRule(params, RelativeLayout.ALIGN_PARENT_TOP);
        }
        mTABarHolder.setLayoutParams(params);
    }

    /**
     * Works out, for each chart, whether its indicator is available and whether its spinner should
     * show. A null symbol makes the main chart visible and turns every sub spinner on while the
     * sub charts stay hidden. An invalid symbol turns all spinners off. Otherwise the main spinner
     * shows while history is missing, or while the available, non-None main indicator has no data;
     * each sub spinner follows the same rule. The view is touched only where its state differs,
     * and the availability result is returned for callers to store.
     */
    private ChartVisibility showSpinCursor(StockDetail symbolInfo) {
        boolean[] subSpinCursorVisible = new boolean[mMaxSupportSubChartCount];
        boolean[] subVisible = new boolean[mMaxSupportSubChartCount];
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            subSpinCursorVisible[i] = false;
            subVisible[i] = false;
        }

        boolean mainVisible;
        boolean mainSpinCursorVisible = true;
        if (null == symbolInfo) {
            mainVisible = true;
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                subSpinCursorVisible[i] = true;
            }
        } else {
            mainVisible = mUIConfig.isTaAvailable(mCurrentTAChartParam.getMainTA().getMid(), mCurrentFreq, symbolInfo.getMarketType().getVersionCode(), symbolInfo.getMarket().getKey());
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                subVisible[i] = mUIConfig.isTaAvailable(mCurrentTAChartParam.getSubTA(i).getMid(), mCurrentFreq, symbolInfo.getMarketType().getVersionCode(), symbolInfo.getMarket().getKey());
            }

            if (false == mSymbolInfo.isValid()) {
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    subSpinCursorVisible[i] = false;
                }
                mainSpinCursorVisible = false;
            } else {
                // Example: history already updated, main indicator available, not None and
                // mMainUpdated still false gives true; once onDataUpdate sets mMainUpdated the
                // next call gives false.
                mainSpinCursorVisible = !mHistoryUpdated || (mainVisible && !mMainUpdated && mCurrentTAChartParam.getMainTA() != TechnicalIndicator.None);
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    if (true == subVisible[i] && false == mArraySubUpdated[i] && TechnicalIndicator.None != mCurrentTAChartParam.getSubTA(i))
                        subSpinCursorVisible[i] = true;
                    else
                        subSpinCursorVisible[i] = false;
                }
            }
        }

        if (mTAView.isMainProgressShown() != mainSpinCursorVisible)
            mTAView.setMainProgressVisible(mainSpinCursorVisible);
        ChartVisibility visibility = new ChartVisibility();
        visibility.setMainChartVisible(mainVisible);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mTAView.isSubProgressShown(i) != subSpinCursorVisible[i])
                mTAView.setSubProgressVisible(i, subSpinCursorVisible[i]);
            visibility.setSubChartVisible(i, subVisible[i]);
        }
        return visibility;
    }

    /**
     * Asks UIConfig whether adjusted frequencies apply for the symbol's market-type version and
     * market key; a null symbol counts as no. The toolbar then gets the current frequency and that
     * flag, and is laid out again for the last saved configuration.
     */
    private void handleAdjFreqView(StockDetail symbolInfo) {
        boolean adjFreq = false;
        if (null != symbolInfo)
            adjFreq = mUIConfig.isTaAdjFreq(symbolInfo.getMarketType().getVersionCode(), symbolInfo.getMarket().getKey());
        mToolbar.setSelectedFreq(mCurrentFreq, adjFreq);
        mToolbar.onConfigurationChanged(mConfig);
    }

    /**
     * When the symbol's market does not support adjusted frequencies, the static frequency is
     * mapped AdjDay to Day, AdjWeek to Week and AdjMonth to Month, and every other frequency is
     * left as it is. A null symbol counts as supporting them, so nothing changes.
     */
    private void adjustFreqWhenChangeSymbolID(StockDetail symbolInfo) {
        boolean adjFreq = true;
        if (null != symbolInfo)
            adjFreq = mUIConfig.isTaAdjFreq(symbolInfo.getMarketType().getVersionCode(), symbolInfo.getMarket().getKey());
        if (false == adjFreq) {
            if (mCurrentFreq == PeriodType.AdjDay)
                mCurrentFreq = PeriodType.Day;
            else if (mCurrentFreq == PeriodType.AdjWeek)
                mCurrentFreq = PeriodType.Week;
            else if (mCurrentFreq == PeriodType.AdjMonth)
                mCurrentFreq = PeriodType.Month;
        }
    }

    /**
     * Reconciles the wrapper's registered indicator settings with the wanted main id and per-slot
     * sub ids. An existing setting that matches an unchanged chart is kept, and that id is dropped
     * from the wanted list. Every other existing setting goes to setDataSet. Wanted ids still
     * left, other than MID_None, are registered with setUpdateStatus: main with flag true and
     * index -1, each sub with false and its slot. The caller's subTAMIDs array is changed in
     * place.
     */
    private void resetMainSubChartParam(IndicatorType mainTAMID, IndicatorType[] subTAMIDs) {
        if (null == subTAMIDs)
            return;

        // Iterates over a copy, so the loop is unaffected if setDataSet changes the wrapper's
        // list. Example: existing [A as main, B], main A unchanged and wanted subs [C, MID_None]
        // keeps A, sends B to setDataSet and registers C for slot 0.
        List<ChartSetting> list = new ArrayList<ChartSetting>(mDataWrapper.getUpdateStatusList());
        for (ChartSetting chartSetting : list) {
            // After the first match mainTAMID becomes null, so a second setting with the same id
            // no longer matches the main chart and is handled like any other entry.
            if (chartSetting.mModelID == mainTAMID && false == mCurrentTAChartParam.isMainChange()) {
                mainTAMID = null;
                continue;
            }
            boolean findTAMID = false;
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (chartSetting.mModelID == subTAMIDs[i] && false == mCurrentTAChartParam.isSubChange(i)) {
                    subTAMIDs[i] = null;
                    findTAMID = true;
                    break;
                }
            }
            if (true == findTAMID)
                continue;
            mDataWrapper.setDataSet(chartSetting.mModelID);
        }

        if (null != mainTAMID) {
            if (IndicatorType.MID_None != mainTAMID) {
                mDataWrapper.setUpdateStatus(new ChartSetting(true, -1, mainTAMID, mCurrentTAChartParam.getMainParam()));
            }
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (null != subTAMIDs[i]) {
                if (IndicatorType.MID_None != subTAMIDs[i]) {
                    mDataWrapper.setUpdateStatus(new ChartSetting(false, i, subTAMIDs[i], mCurrentTAChartParam.getSubParam(i)));
                }
            }
        }

        mDataWrapper.isHistDataFinished();
    }

    /**
     * Acts only when the state is dirty and symbol info exists. With a known market type and a
     * valid symbol it stores the symbol ID and visibility, rebuilds the formatter from the
     * symbol's spread, notifies the view, reloads price data if the frequency changed, and
     * registers indicators. Otherwise it only updates the view with the default spread and
     * requests nothing. Both branches clear the dirty and frequency-change flags, so a later
     * symbol info must mark the state dirty again, as onSymbolInfoReady does.
     */
    private void symbolInfoReadyRequestTAData() {
        logger.debug("symbolInfoReadyRequestTAData dirty {} info {} ready {}", mIsTAParamDirty, mSymbolInfo, null==mSymbolInfo?false:mSymbolInfo.hasMarketType());
        if (true == mIsTAParamDirty && null != mSymbolInfo) {
            if (true == mSymbolInfo.hasMarketType() && true == mSymbolInfo.isValid()) {
                mCurrentTAChartParam = mCurrentTAChartParam.copy2();
                mCurrentTAChartParam.setSymbolID(mSymbolInfo.getCode());
                ChartVisibility visibility = showSpinCursor(mSymbolInfo);
                mCurrentTAChartParam.setMainVisible(visibility.isMainChartVisible());
                for (int i = 0; i < mMaxSupportSubChartCount; i++)
                    mCurrentTAChartParam.setSubVisible(i, visibility.isSubChartVisible(i));

                ChartInfo info = new ChartInfo(true, "", 2);
                Spread spread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(mSymbolInfo.getSpreadType(), mSymbolInfo.getPrecision());
                GridPriceCalculator cal = new GridPriceCalculator(info, spread);

                mTAView.setChartFormatter(cal);
                mTAView.notifySymbolChanged(mCurrentTAChartParam, mSymbolInfo, mCurrentFreq, visibility);

                if (true == mCurrentTAChartParam.isFreqChange()) {
                    logger.debug("symbolInfoReadyRequestTAData - isFreqChange {}", mCurrentFreq);
                    mDataWrapper.setKLineInfo(PeriodType.toPeriod(mCurrentFreq));
                    // If the wrapper reports the data as not ready, every spinner is hidden and
                    // the view is cleared with true passed through to it, so the chart shows empty
                    // instead of spinning.
                    if (true != mDataWrapper.isDataReady())
                    {
                        logger.error("requestHistoryData get false");
                        mTAView.setMainProgressVisible(false);
                        for (int i = 0; i < mMaxSupportSubChartCount; i++)
                            mTAView.setSubProgressVisible(i, false);

                        clearViewAndData(true);
                    }
                }

                // Hidden charts are requested as MID_None, so resetMainSubChartParam drops their
                // old registrations and registers nothing new for them.
                IndicatorType[] all = new IndicatorType[mMaxSupportSubChartCount];
                for (int i = 0; i < mMaxSupportSubChartCount; i++)
                    all[i] = visibility.isSubChartVisible(i) ? IndicatorType.fromMid(mCurrentTAChartParam.getSubTA(i).getMid()) : IndicatorType.MID_None;
                resetMainSubChartParam(visibility.isMainChartVisible() ? IndicatorType.fromMid(mCurrentTAChartParam.getMainTA().getMid()) : IndicatorType.MID_None, all);
                // Change flags are reset only after resetMainSubChartParam, because that method
                // reads isMainChange and isSubChange to decide which registrations to keep.
                mCurrentTAChartParam.resetChangeFlags();
                mIsTAParamDirty = false;
                mIsFreqChange = false;
            } else {
                mCurrentTAChartParam = mCurrentTAChartParam.copy2();
                mCurrentTAChartParam.setSymbolID(mSymbolInfo.getCode());
                ChartVisibility visibility = showSpinCursor(mSymbolInfo);
                mCurrentTAChartParam.setMainVisible(visibility.isMainChartVisible());
                for (int i = 0; i < mMaxSupportSubChartCount; i++)
                    mCurrentTAChartParam.setSubVisible(i, visibility.isSubChartVisible(i));

                ChartInfo info = new ChartInfo(true, "", 2);
                Spread spread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(0, 0);
                GridPriceCalculator cal = new GridPriceCalculator(info, spread);

                mTAView.setChartFormatter(cal);
                mTAView.notifySymbolChanged(mCurrentTAChartParam, mSymbolInfo, mCurrentFreq, visibility);

                mIsTAParamDirty = false;
                mIsFreqChange = false;
            }
        }
    }

    /**
     * Creates the wrapper once, with the host's symbol and user services, a request size of
     * default × pages and this object as callback. The static counts were already loaded by the
     * constructor's initData.
     */
    @Override
    public void setIModeHost(ModeHost iModeHost) {
        super.setIModeHost(iModeHost);
        if (null == mDataWrapper)
            mDataWrapper = new TADataAgentWrapper(mHost.SymbolSvc(), mHost.UserSvc(), CHART_SHOW_COUNT_DEFAULT * CHART_REQUEST_PAGE_DEFUALT, this);
        logger.debug("setIModeHost");
    }

    @Override
    protected void onUIReset() {
        super.onUIReset();
        logger.debug("onUIReset {}", mCurrentFreq);
    }

    /**
     * Only the fully active and fully inactive combinations act. Becoming visible unpauses quotes,
     * calls release on the wrapper if it had been hidden, runs onVisible and registers for key
     * events. Becoming hidden calls update on the wrapper if it had been visible, runs onInVisible
     * and unregisters. Mixed combinations change nothing here.
     */
    @Override
    protected void onActive(boolean active, boolean activated) {
        super.onActive(active, activated);
        logger.debug("onActive active {} foreground {} {}", active, activated, this);
        if (active && activated) {
            mHost.QuoteSvc().setPaused(false);
            if (mIsVisible == false && mDataWrapper != null)
                mDataWrapper.release();

            mIsVisible = true;
            onVisible();
            EventBus.register("CALLBACK_KEYEVENT", this);
        } else if (!active && !activated) {
            if (mIsVisible && mDataWrapper != null)
                mDataWrapper.update();

            mIsVisible = false;
            onInVisible();
            EventBus.unregister("CALLBACK_KEYEVENT", this);
        }
    }

    @Override
    protected void onModeViewVisible() {
        super.onModeViewVisible();
    }

    /**
     * Handles only events the base class returned null for. SetISymbolTitleView stores the title
     * listener from hint and passes it to the toucher if onCreateView has built it.
     * UpdateSymbolTitleView expects modeData[0] to be a Configuration and modeData[1] the header
     * group, and returns the title view, which is still null if no title listener was set.
     */
    @Override
    protected Object onAction(ModeEvent event, Object ctrl, List<?> modeData, Object hint) {
        Object retObj = super.onAction(event, ctrl, modeData, hint);
        if (null == retObj) {
            switch (event) {
                case SetISymbolTitleView:
                    mSymbolTitleView = (SymbolTitleListener) hint;
                    if (null != mSymbolTitleNameToucher)
                        mSymbolTitleNameToucher.setSymbolTitleView(mSymbolTitleView);
                    break;
                case UpdateSymbolTitleView:
                    Configuration newConfig = (Configuration) modeData.get(0);
                    mSymbolHeaderView = (ViewGroup) modeData.get(1);
                    onConfigurationChanged(newConfig);
                    retObj = mTitleView;
                    break;
            }
        }
        return retObj;
    }

    /**
     * Hides every spinner and disables the chart, so nothing spins while the mode is hidden.
     */
    @Override
    protected void onInVisible() {
        mTAView.setMainProgressVisible(false);
        for (int i = 0; i < mMaxSupportSubChartCount; i++)
            mTAView.setSubProgressVisible(i, false);
        mTAView.setEnable(false);
    }

    /**
     * isTAChartParamChange runs first on every call and reloads the state from preferences,
     * setting the dirty flag. After that the first match wins: a pending symbol is bound; a
     * missing symbol info is fetched from the wrapper and applied if its market type is known; an
     * empty bar set for the current frequency reloads bars and indicators; a changed indicator,
     * frequency or dirty state requests indicators; and otherwise the wrapper only refreshes.
     */
    @Override
    protected void onVisible() {
        mTAView.setEnable(true);
        boolean mainSubTAChange = isTAChartParamChange();
        int count = mDataWrapper.getLastIndex(TAPeriodHelper.toMidDataType(mCurrentFreq));
        logger.debug("onVisible symbol change {} {} {} {} {} {}", (null == mPendingChangeSymbolID ? "null" : mPendingChangeSymbolID), (null == mSymbolInfo ? "null" : mSymbolInfo), mainSubTAChange, mIsFreqChange, mIsTAParamDirty, count);
        if (null != mPendingChangeSymbolID) {
            doSymbolChange();
        } else if ((null == mSymbolInfo) && (null != mDataWrapper.getSymbolId()))
        {
            StockDetail symbolInfo = mDataWrapper.getPeriodType();
            if (null != symbolInfo && symbolInfo.hasMarketType()) {
                onSymbolInfoReady(symbolInfo);
            } else {
                logger.debug("onVisible symbol info = " + symbolInfo);
            }
        } else if (count == 0) {
            showSpinCursor(mSymbolInfo);

            mDataWrapper.setKLineInfo(PeriodType.toPeriod(mCurrentFreq));
            mDataWrapper.isDataReady();

            symbolInfoReadyRequestTAData();
        } else if (mainSubTAChange || mIsFreqChange || mIsTAParamDirty) {
            mIsTAParamDirty = true;
            showSpinCursor(mSymbolInfo);
            symbolInfoReadyRequestTAData();
        } else {
            mDataWrapper.refresh2();
        }
    }

    /**
     * Rebuilds the state from TAParamPrefence so that settings saved while the mode was hidden
     * take effect. A None indicator gets a null parameter, and any other gets a copy of its stored
     * parameter for the current frequency. The update flags are adjusted, and the return value is
     * true if the main chart or any sub chart changed. The dirty flag is overwritten to match, so
     * an earlier dirty mark is cleared when nothing changed; with no state at all it returns false
     * and leaves the flag alone.
     */
    private boolean isTAChartParamChange() {
        SymbolTAState oldParam = mCurrentTAChartParam;
        if (null == oldParam)
            return false;

        mCurrentTAChartParam = oldParam.copy2();
        mCurrentTAChartParam.setMainTA(TAParamPrefence.getInstance().getMainChartTA());
        if (mCurrentTAChartParam.getMainTA() == TechnicalIndicator.None) {
            mCurrentTAChartParam.setMainParam(null);
        } else {
            mCurrentTAChartParam.setMainParam(TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getMainTA(), mCurrentFreq).copy());
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            // 從local端讀取預設mainchart和subchart的技術分析指標
            mCurrentTAChartParam.setSubTA(i, TAParamPrefence.getInstance().getSubChartTA(i));
            if (mCurrentTAChartParam.getSubTA(i) == TechnicalIndicator.None) {
                mCurrentTAChartParam.setSubParam(i, null);
            } else {
                mCurrentTAChartParam.setSubParam(i, TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getSubTA(i), mCurrentFreq).copy());
            }
        }
        adjStatusOnParamSettingChange(oldParam, mCurrentTAChartParam);
        mIsTAParamDirty = false;
        if (mCurrentTAChartParam.isMainChange()) {
            mIsTAParamDirty = true;
            return true;
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mCurrentTAChartParam.isSubChange(i)) {
                mIsTAParamDirty = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Volume key presses are reported as handled; onKeyUp performs the action for them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.debug("onKeyDown {} {}", keyCode, event);
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)
            return true;

        return false;
    }

    /**
     * Acts only in landscape. The toucher is bound again to the current title listener and holder,
     * then volume up steps to the previous symbol and volume down to the next, and the mode is
     * marked visible. Every other key, and every key in portrait, returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        logger.debug("onKeyUp {} {}", keyCode, event);
        if (true == mIsLandscape) {
            mSymbolTitleNameToucher.setSymbolTitleView(mSymbolTitleView);
            mSymbolTitleNameToucher.setAnimatedView(mSymbolTitleViewHolder);
            if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                if (mIsVisible == false)
                    mIsVisible = true;
                mSymbolTitleNameToucher.changeDirection(SymbolNameToucher.ToucherListener.Previous);

                return true;
            }
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                if (mIsVisible == false)
                    mIsVisible = true;
                mSymbolTitleNameToucher.changeDirection(SymbolNameToucher.ToucherListener.Next);
                return true;
            }
        }

        return false;
    }

    /**
     * A new symbol code, or no symbol yet, clears the symbol info and records the code; it is
     * bound at once when visible and otherwise left for onVisible. A non-empty listId resets the
     * pinch range, the range start and the frequency. An empty listId keeps the frequency and
     * marks it changed. If the view is not built yet, only the static frequencies and the state's
     * frequency are set. listId must not be null.
     */
    @Override
    protected void onSymbolIDChange(String currSymbolID, String currGroup, String listId) {
        super.onSymbolIDChange(currSymbolID, currGroup, listId);
        logger.debug("onSymbolIDChange {} symbolID={} listID={} visible={} currfreq={}", this, currSymbolID, currGroup, mIsVisible, mCurrentFreq);
        if (null == mSymbolInfo || false == mSymbolInfo.getCode().contentEquals(currSymbolID)) {
            mSymbolInfo = null;
            mPendingChangeSymbolID = currSymbolID;
            if (true == mIsVisible) {
                doSymbolChange();
            }
        }
        checkResetAdjButton(mSymbolInfo);
        if (true == mIsVisible) {
            if (false == listId.isEmpty()) {
                TAChartDrawer.resetPinchRange();
                mDataWrapper.resetRangeStart(0);
                mCurrentFreq = PeriodType.Day;
                resetFreq();
                mDataWrapper.refresh2();
            } else {
                if (null != mTAView) {
                    if (null != mCurrentTAChartParam)
                        mCurrentTAChartParam.setFreqChange(true);
                    setFreq(mCurrentFreq);
                }
            }
        } else {
            TAChartDrawer.resetPinchRange();
            mDataWrapper.resetRangeStart(0);
            if (null != mTAView) {
                if (false == listId.isEmpty()) {
                    if (null != mToolbar) {
                        mToolbar.resetSelection();
                        handleAdjFreqView(mSymbolInfo);
                    }

                    mCurrentFreq = PeriodType.Day;
                    resetFreq();
                    mDataWrapper.refresh2();
                } else {
                    if (null != mCurrentTAChartParam)
                        mCurrentTAChartParam.setFreqChange(true);
                    setFreq(mCurrentFreq);
                }
            } else {
                mCurrentFreq = PeriodType.Day;
                mLastFreq = PeriodType.Day;
                if (null != mCurrentTAChartParam)
                    mCurrentTAChartParam.setFreq(7);
            }
        }
    }

    /**
     * Applies the fixed frequency 7 through setFreq, so mLastFreq takes the value mCurrentFreq had
     * just before.
     */
    private void resetFreq() {
        setFreq(7);
    }

    /**
     * Records the previous frequency, updates the toolbar, maps an adjusted frequency to its plain
     * one when the symbol does not support it, and rebuilds the state in onFreqChange.
     * mIsFreqChange is set after onFreqChange, so it stays true even when onFreqChange already
     * requested data, and the next onVisible requests indicators again.
     */
    private void setFreq(int freq) {
        mLastFreq = mCurrentFreq;
        mCurrentFreq = freq;
        if (null != mSymbolInfo) {
            handleAdjFreqView(mSymbolInfo);
            adjustFreqWhenChangeSymbolID(mSymbolInfo);
        }
        onFreqChange();
        mIsFreqChange = true;
    }

    /**
     * Binds the pending symbol with the current period, clears the update flags and the view, and
     * clears the pending code. When it is reached from onSymbolIDChange, mSymbolInfo is null, so
     * showSpinCursor takes its null path: main chart visible and every sub spinner on until
     * onSymbolInfoReady arrives.
     */
    private void doSymbolChange() {
        logger.debug("doSymbolChange {}", mPendingChangeSymbolID);
        if (null != mPendingChangeSymbolID) {
            mDataWrapper.bindKLineInfo(mPendingChangeSymbolID, PeriodType.toPeriod(mCurrentFreq));
            clearUpdateStatus();
            clearViewAndData(false);
            mPendingChangeSymbolID = null;
            showSpinCursor(mSymbolInfo);
        }
    }

    /**
     * Needs mHost, so setIModeHost must have run. It gives the shared indicator manager its
     * context, the symbol service as favourites source, and the main and sub chart label, id,
     * value, code, unit, limit, option and order arrays from UIConfig.
     */
    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        logger.debug("onCreate");
        mContext = context;
        mTAIndicatorMgr.setContext(context);
        mTAIndicatorMgr.setFavoriteDataSource(mHost.SymbolSvc());

        mTAIndicatorMgr.setMainChartConfig(mUIConfig.getTaParamLabels(), mUIConfig.getTaParamIds(), mUIConfig.getTaParamValueArrays(), mUIConfig.getTaParamCodes());
        mTAIndicatorMgr.setSubChartConfig(mUIConfig.getTaParamUnits(), mUIConfig.getTaParamLimits(), mUIConfig.getTaParamOptions(), mUIConfig.getTaParamOrders());

        String enableChangeIndicatorString = mModeData.getParamXmlValue(KEY_ENABLE_CHANGE_INDICATOR);
        if (enableChangeIndicatorString != null) {
            enableChangeIndicatorString.equalsIgnoreCase("NO");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy");
        mContext = null;
    }


    /**
     * Events are registered before the wrapper data is cleared; onTerminate undoes this in
     * reverse: it unregisters, releases the toolbar, calls refresh on the wrapper, clears and
     * releases the view, and resets the popup guard.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        registerEvent();
        mDataWrapper.clearData();
    }

    @Override
    protected void onTerminate() {
        unregisterEvent();
        if (null != mToolbar)
            mToolbar.release();
        if (null != mDataWrapper)
            mDataWrapper.refresh();
        clearViewAndData(false);
        if (null != mTAView)
            mTAView.release();
        mbParamSettingViewShown = false;
        super.onTerminate();
    }


    /**
     * FavIndicator events are always consumed here. WebAPIResponse events are consumed only when
     * tagged "FAVINDICATOR". Every other event, and any WebAPIResponse with another tag, goes on
     * to the data wrapper.
     */
    @Override
    public void onDataEvent(DataEvent event) {
        switch (event.mKind) {
            case FavIndicator:
                if (true == handleFavIndicatorEvent(event))
                    return;
                break;
            case WebAPIResponse:
                if (true == handleWebAPIResponseEvent(event))
                    return;
                break;
            default:
                break;
        }
        mDataWrapper.onEvent(event);
    }

    /**
     * mTypeObj is read as a Boolean, and null counts as failure. A success acts only while the
     * popup is open and the favourites timeout is still pending; otherwise it is only logged. The
     * handler always returns true.
     */
    private boolean handleFavIndicatorEvent(DataEvent evt) {
        boolean bQueryResult = false;
        if (evt.mTypeObj != null) {
            bQueryResult = (Boolean) evt.mTypeObj;
        }

        if (bQueryResult) {
            if (mbParamSettingViewShown && mbSettingViewShownDuringTimeout) {
                logger.debug("onDataEvent:FavIndicator query success");
                onFavIndicatorReady();
            }
        } else {
            logger.debug("onDataEvent:FavIndicator query fail");
        }
        return true;
    }

    /**
     * Expects mTypeObj to be a Pair2 of result flag and tag; the cast is unchecked and the tag
     * must not be null. Apart from logging it does nothing, and it only decides whether the event
     * stops here.
     */
    private boolean handleWebAPIResponseEvent(DataEvent evt) {
        if (evt.mTypeObj != null) {
            Pair2<Boolean, String> bQueryWebApiResult = (Pair2<Boolean, String>) evt.mTypeObj;
            boolean bQueryResult = bQueryWebApiResult.first;
            if (bQueryWebApiResult.second.equals("FAVINDICATOR")) {
                if (bQueryResult) {
                    logger.debug("handleWebAPIResponseEvent-true");
                } else {
                    logger.debug("handleWebAPIResponseEvent-false");
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the flags and the view, resets the request size to default × pages, and rebuilds the
     * state for the new frequency from the stored indicators and their per-frequency parameters.
     * Data is requested only while the mode is active; otherwise the dirty flag set here leaves
     * the work for later.
     */
    protected void onFreqChange() {
        logger.debug("onFreqChange curr={}", mCurrentFreq);
        clearUpdateStatus();
        mIsTAParamDirty = true;
        clearViewAndData(false);

        int requestCount = CHART_SHOW_COUNT_DEFAULT * CHART_REQUEST_PAGE_DEFUALT;
        mDataWrapper.setRequestCount(requestCount);

        mCurrentTAChartParam = mCurrentTAChartParam.copy2();
        mCurrentTAChartParam.setFreq(mCurrentFreq);
        mCurrentTAChartParam.setBarCount(requestCount);

        mCurrentTAChartParam.setMainTA(TAParamPrefence.getInstance().getMainChartTA());
        mCurrentTAChartParam.setMainParam(TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getMainTA(), mCurrentFreq));
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            // 從local端讀取預設mainchart和subchart的技術分析指標
            mCurrentTAChartParam.setSubTA(i, TAParamPrefence.getInstance().getSubChartTA(i));
            mCurrentTAChartParam.setSubParam(i, TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getSubTA(i), mCurrentFreq));

        }

        // Only frequencies that FrequencyLabels accepts are saved as the preference's minute
        // frequency.
        if (FrequencyLabels.isValidFrequency(mCurrentFreq))
            TAParamPrefence.getInstance().setMinFreq(mCurrentFreq);

        if (true == isModeActive()) {
            showSpinCursor(mSymbolInfo);
            symbolInfoReadyRequestTAData();
        }
    }

    /**
     * A tap on the frequency already shown is ignored. Unlike setFreq, a toolbar tap skips the
     * adjusted-frequency mapping and does not set mIsFreqChange. The setting buttons open the
     * popup for the main chart or for chart index 1.
     */
    private class ToolbarItemClickListener implements TAToolbar.OnToolbarItemClickListener {
        @Override
        public void onItemClick(int selectedFreq) {
            if (mCurrentFreq != selectedFreq) {
                mLastFreq = mCurrentFreq;
                mCurrentFreq = selectedFreq;
                onFreqChange();
            }
        }

        @Override
        public void onMainChartSettingClick() {
            openTASettingView(ChartTabConfig.MAIN_CHART);
        }

        @Override
        public void onSubChartSettingClick() {
            openTASettingView(1);
        }
    }

    /**
     * The guard keeps a second popup from opening. The popup is built for the current frequency
     * and registered with the manager. If favourites are not loaded, they are reloaded with a
     * loading indicator and the timeout starts. Otherwise any pending timeout is cancelled and the
     * data set is filled at once, the same way onFavIndicatorReady fills it. Either way the host
     * shows it full screen.
     */
    private void openTASettingView(int chartIndex) {
        if (mbParamSettingViewShown == true) {
            return;
        }
        mbParamSettingViewShown = true;
        TAParamView view = new TAParamView(mContext, null, new TAParamViewChangeListener(), mCurrentFreq, chartIndex);
        view.setPadding(0, 0, 0, 0);
        view.setOnClickListener(null);

        view.setIModeHost(mHost);
        view.setTAIndicatorManager(mTAIndicatorMgr);
        view.setUIConfig(mUIConfig);
        view.setTag(AppResources.id.id_activity_is_support_landscape, true);
        mTAIndicatorMgr.setActiveSettingView(view);

        // check if we need to reload data
        if (mTAIndicatorMgr.isFavoriteLoaded() == false) {
            mTAIndicatorMgr.reloadFavorites();
            mTAIndicatorMgr.setLoadingVisible(true);
            triggerFavIndicatorReadyRunnable();
        } else {
            removeFavIndicatorReadyRunnable();

            mTAIndicatorMgr.refreshIndicators(true);
            TAParamDs taParamDS = new TAParamDs();
            taParamDS.setMainChartSettingData(mTAIndicatorMgr.getMainChartNames(), mTAIndicatorMgr.getMainChartSubPageFlags(), mTAIndicatorMgr.getMainChartSubPageItems(), mTAIndicatorMgr.getMainChartMids());
            taParamDS.setSubChartSettingData(mTAIndicatorMgr.getSubChartNames(), mTAIndicatorMgr.getSubChartSubPageFlags(), mTAIndicatorMgr.getSubChartSubPageItems(), mTAIndicatorMgr.getSubChartMids());
            taParamDS.setTAParamRange(mUIConfig.getTaParamGroups());
            view.setTAParamDS(taParamDS);
            mTAIndicatorMgr.setLoadingVisible(false);
        }
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, view);
    }

    /**
     * Clearing the flags turns every applicable spinner on, so a further page request is ignored
     * until the main spinner goes off again. The return value is always 0.
     */
    @Override
    public int requestNextPage(int requestCount) {
        if (true == mTAView.isMainProgressShown()) { // 上一次還沒好，忽略
            return 0;
        }

        logger.debug("requestNextPage");
        clearUpdateStatus();
        showSpinCursor(mSymbolInfo);
        mDataWrapper.isDataReady();
        return 0;
    }

    /**
     * The request size follows the visible range: showing 60 bars with 3 pages per request asks
     * for 180 bars next time.
     */
    @Override
    public void showRangeSizeChange(int showRange, int barCount) {
        int requestCount = showRange * CHART_REQUEST_PAGE_DEFUALT;
        mDataWrapper.setRequestCount(requestCount);
    }

    /**
     * Ignored until symbol info exists. Each status is sorted by id: the frequency's price-data id
     * fills the history, real-time and new real-time ranges; the main indicator id fills the main
     * ranges; a matching sub id fills that sub chart's ranges and flag. A start of zero or more
     * means that range is present, and a later status of the same kind overwrites the earlier
     * range in its holder.
     */
    @Override
    public void onDataUpdate(List<TADataAgentListener.UpdateStatus> updateStatus) {
        if (null != mSymbolInfo) {
            logger.debug("onTADataAgentConvertReady size{}", updateStatus.size());
            IndicatorType typeMID = TAPeriodHelper.toMidDataType(mCurrentFreq);
            IndicatorType mainTAMID = IndicatorType.fromMid(mCurrentTAChartParam.getMainTA().getMid());
            IndicatorType[] subTAMIDs = new IndicatorType[mMaxSupportSubChartCount];

            for (int i = 0; i < mMaxSupportSubChartCount; i++)
                subTAMIDs[i] = IndicatorType.fromMid(mCurrentTAChartParam.getSubTA(i).getMid());

            TAUpdateHolder.TAUpdateStatus hist = null;
            TAUpdateHolder.TAUpdateStatus rt = null;
            TAUpdateHolder.TAUpdateStatus newRT = null;
            for (TADataAgentListener.UpdateStatus rs : updateStatus) {
                IndicatorType mid = rs.UPDATED_MID;
                logger.debug("onTADataAgentConvertReadyNotMin updateStatus {}", rs.toString());
                if (mid == typeMID) {
                    if (rs.UPDATE_HIST_START >= 0) {
                        mHistoryUpdated = true;
                        if (null == hist)
                            hist = new TAUpdateHolder.TAUpdateStatus();
                        hist.histUpdate = true;
                        hist.histStart = rs.UPDATE_HIST_START;
                        hist.histEnd = rs.UPDATE_HIST_END;
                    }
                    if (rs.UPDATE_RT_START >= 0) {
                        if (null == rt)
                            rt = new TAUpdateHolder.TAUpdateStatus();
                        rt.histUpdate = true;
                        rt.histStart = rs.UPDATE_RT_START;
                        rt.histEnd = rs.UPDATE_RT_END;
                    }
                    if (rs.NEW_RT_START >= 0) {
                        if (null == newRT)
                            newRT = new TAUpdateHolder.TAUpdateStatus();
                        newRT.histUpdate = true;
                        newRT.histStart = rs.NEW_RT_START;
                        newRT.histEnd = rs.NEW_RT_END;
                    }
                } else if (mid == mainTAMID) {
                    if (rs.UPDATE_HIST_START >= 0) {
                        mMainUpdated = true;
                        if (null == hist)
                            hist = new TAUpdateHolder.TAUpdateStatus();
                        hist.mainTAUpdate = true;
                        hist.mainTA = mCurrentTAChartParam.getMainTA();
                        hist.mainTAStart = rs.UPDATE_HIST_START;
                        hist.mainTAEnd = rs.UPDATE_HIST_END;
                    }
                    if (rs.UPDATE_RT_START >= 0) {
                        if (null == rt)
                            rt = new TAUpdateHolder.TAUpdateStatus();
                        rt.mainTAUpdate = true;
                        rt.mainTA = mCurrentTAChartParam.getMainTA();
                        rt.mainTAStart = rs.UPDATE_RT_START;
                        rt.mainTAEnd = rs.UPDATE_RT_END;
                    }
                } else {
                    for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                        if (mid == subTAMIDs[i]) {
                            if (rs.UPDATE_HIST_START >= 0) {
                                mArraySubUpdated[i] = true;
                                if (null == hist)
                                    hist = new TAUpdateHolder.TAUpdateStatus();
                                hist.subTAUpdate = true;
                                hist.subTA = mCurrentTAChartParam.getSubTA(i);
                                hist.subTAStart = rs.UPDATE_HIST_START;
                                hist.subTAEnd = rs.UPDATE_HIST_END;
                            }
                            if (rs.UPDATE_RT_START >= 0) {
                                if (null == rt)
                                    rt = new TAUpdateHolder.TAUpdateStatus();
                                rt.subTAUpdate = true;
                                rt.subTA = mCurrentTAChartParam.getSubTA(i);
                                rt.subTAStart = rs.UPDATE_RT_START;
                                rt.subTAEnd = rs.UPDATE_RT_END;
                            }
                        }
                    }
                }
            }

            // Nothing updated and no bars at all: every chart is marked done so no spinner stays
            // on, the view is cleared, and the wrapper's UI request range is reset to View.NO_ID.
            if (null == hist && null == rt && null == newRT && TAPeriodHelper.getLastIndex(mDataWrapper) == 0) {
                mMainUpdated = true;
                mHistoryUpdated = true;
                for (int i = 0; i < mMaxSupportSubChartCount; i++)
                    mArraySubUpdated[i] = true;
                mTAView.setMainProgressVisible(false);
                for (int i = 0; i < mMaxSupportSubChartCount; i++)
                    mTAView.setSubProgressVisible(i, false);
                clearViewAndData(false);
                mDataWrapper.setUIRequestRange(View.NO_ID, View.NO_ID);
            } else {
                // The new real-time range is sent first, and history and real-time ranges follow
                // only if some update flag is set.
                fireNewRTEvent(newRT);
                updateSpinCursorAndFireEvent(hist, rt);
            }
        }
    }

    /**
     * Passes the wrapper, the range and true to the view's command 17;
     * updateSpinCursorAndFireEvent sends the same command with false for history and real-time
     * ranges.
     */
    private void fireNewRTEvent(TAUpdateHolder.TAUpdateStatus newRT) {
        if (newRT != null) {
            logger.debug("fireNewRTEvent onDataUpdate status = " + newRT);
            Object[] values = new Object[]{mDataWrapper, newRT, true};
            mTAView.handle(17, values);
        }
    }

    /**
     * Does nothing unless history, the main indicator or some sub chart has been reported. It then
     * refreshes the spinners and sends each non-null status in the order given, history before
     * real-time.
     */
    private void updateSpinCursorAndFireEvent(TAUpdateHolder.TAUpdateStatus... status) {
        boolean updated = mHistoryUpdated;
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubUpdated[i])
                updated = true;
        }
        if (updated || mMainUpdated) {
            showSpinCursor(mSymbolInfo);

            for (TAUpdateHolder.TAUpdateStatus s : status) {
                if (s != null) {
                    logger.debug("updateSpinCursorAndFireEvent onDataUpdate status = " + s);
                    Object[] values = new Object[]{mDataWrapper, s, false};
                    mTAView.handle(17, values);
                }
            }
        }
    }

    /**
     * Null is ignored. Flags are cleared when there was no symbol or the code changed, so the same
     * symbol arriving again keeps its progress. The info is stored, the state is marked dirty with
     * the default bar count, and the view is cleared; data is requested at once only when visible.
     */
    @Override
    public void onSymbolInfoReady(StockDetail symbolInfo) {
        if (null == symbolInfo)
            return;
        if (null == mSymbolInfo) {
            clearUpdateStatus();
        } else if (false == mSymbolInfo.getCode().contentEquals(symbolInfo.getCode())) {
            clearUpdateStatus();
        }
        logger.debug("onSymbolInfoDataReady mSymbolInfo={} symbolInfo={} symbolID={}", this.mSymbolInfo, symbolInfo, symbolInfo.getCode());
        mSymbolInfo = symbolInfo;
        mIsTAParamDirty = true;
        handleAdjFreqView(symbolInfo);

        clearViewAndData(false);
        mCurrentTAChartParam = mCurrentTAChartParam.copy2();
        mCurrentTAChartParam.setBarCount(CHART_SHOW_COUNT_DEFAULT * CHART_REQUEST_PAGE_DEFUALT);

        if (mIsVisible) {
            symbolInfoReadyRequestTAData();
        }
        checkResetAdjButton(mSymbolInfo);
    }

    /**
     * Sends view command 21 with the flag; before onCreateView has built the view, this does
     * nothing.
     */
    private void clearViewAndData(boolean clearPeroidCnt) {
        logger.debug("clearViewAndData {}", clearPeroidCnt);
        Object[] values = new Object[]{clearPeroidCnt};
        if (null != mTAView)
            mTAView.handle(21, values);
    }

    /**
     * Called when the settings popup applies. In expand mode the state is reloaded from
     * preferences; in normal and landscape mode the copied state stays as it was. The dirty flag
     * follows the change flags, so an unchanged state requests nothing. The result is saved as the
     * expand-mode original, and then the popup is closed with the apply flag.
     */
    private class TAParamViewChangeListener implements TAParamViewListener {
        @Override
        public void onChanged(TAParamView sender, boolean apply) {
            SymbolTAState oldParam = mCurrentTAChartParam;
            mCurrentTAChartParam = mCurrentTAChartParam.copy2();
            if (mDisplayType != DISPLAY_TYPE_NORMAL) {
                if (DISPLAY_TYPE_EXPAND == mDisplayType) {
                    mCurrentTAChartParam.setMainTA(TAParamPrefence.getInstance().getMainChartTA());
                    if (mCurrentTAChartParam.getMainTA() == TechnicalIndicator.None) {
                        mCurrentTAChartParam.setMainParam(null);
                    } else {
                        mCurrentTAChartParam.setMainParam(TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getMainTA(), mCurrentFreq).copy());
                    }

                    for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                        mCurrentTAChartParam.setSubTA(i, TAParamPrefence.getInstance().getSubChartTA(i));
                        if (mCurrentTAChartParam.getSubTA(i) == TechnicalIndicator.None) {
                            mCurrentTAChartParam.setSubParam(i, null);
                        } else {
                            mCurrentTAChartParam.setSubParam(i, TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getSubTA(i), mCurrentFreq).copy());
                        }
                    }
                } else if (DISPLAY_TYPE_LANDSCAPE == mDisplayType) {

                }
            }

            mIsTAParamDirty = false;
            if (true == mCurrentTAChartParam.isMainChange()) {
                mIsTAParamDirty = true;
            } else {
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    if (true == mCurrentTAChartParam.isSubChange(i)) {
                        mIsTAParamDirty = true;
                        break;
                    }
                }
            }
            if ( mTAView!=null ) {
                mTAView.setChartDrawerEnabled(TAParamPrefence.getInstance().isMainChartShowVolume());
            }

            mOriginalTAChartParam = mCurrentTAChartParam.copy2();
            adjStatusOnParamSettingChange(oldParam, mCurrentTAChartParam);
            symbolInfoReadyRequestTAData();

            sender.onClose(apply);
        }

        /**
         * With isChanged the guard is cleared, the favourites timeout is cancelled and the host
         * ends the full-screen popup. Without it the guard stays set, so openTASettingView keeps
         * refusing to open another popup. The view always gets command 64, and command 144 only
         * once favourites are loaded.
         */
        @Override
        public void onTAParamClosed(TAParamView sender, boolean isChanged) {
            if (isChanged) {
                mbParamSettingViewShown = false;
                removeFavIndicatorReadyRunnable();
            } else {
                mbParamSettingViewShown = true;
            }


            if (mTAIndicatorMgr.isFavoriteLoaded()) {
                mTAView.handle(144, null);
            }
            mTAView.handle(64, null);
            if (mHost != null && isChanged)
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        }
    }

    /**
     * Marks a chart as waiting for data when it now shows a non-None indicator that differs from
     * before, or the same indicator with unequal parameters. A chart switched to None keeps its
     * flag, because showSpinCursor never spins for None. Example: sub chart 0 keeps indicator A
     * but its period goes from 14 to 9, so mArraySubUpdated[0] becomes false and its spinner shows
     * until data arrives.
     */
    private void adjStatusOnParamSettingChange(SymbolTAState oldParam, SymbolTAState newParam) {
        if (newParam.getMainTA() != TechnicalIndicator.None && newParam.getMainTA() != oldParam.getMainTA()) {  // TA is changed
            mMainUpdated = false;
        } else if (newParam.getMainTA() != TechnicalIndicator.None && newParam.getMainTA() == oldParam.getMainTA()) {
            if (!newParam.getMainParam().equals(oldParam.getMainParam())) {  // parameters are changed
                mMainUpdated = false;
            }
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (newParam.getSubTA(i) != TechnicalIndicator.None && newParam.getSubTA(i) != oldParam.getSubTA(i)) {  // TA is changed
                mArraySubUpdated[i] = false;
            } else if (newParam.getSubTA(i) != TechnicalIndicator.None && newParam.getSubTA(i) == oldParam.getSubTA(i)) {
                if (!newParam.getSubParam(i).equals(oldParam.getSubParam(i))) {  // parameters are changed
                    mArraySubUpdated[i] = false;
                }
            }
        }
    }

    /**
     * Posted by triggerFavIndicatorReadyRunnable; when the delay passes first, it fills the popup
     * with whatever favourites the manager has.
     */
    class FavIndicatorReadyTimeoutRunnable implements Runnable {
        public FavIndicatorReadyTimeoutRunnable() {
        }

        @Override
        public void run() {
            onFavIndicatorReady();
        }
    }

    /**
     * The flag is set together with posting; handleFavIndicatorEvent needs it to act on an early
     * success event.
     */
    private void triggerFavIndicatorReadyRunnable() {
        mFavIndicatorReadyTimeoutRunnable = new FavIndicatorReadyTimeoutRunnable();
        MainThread.postDelayed(mFavIndicatorReadyTimeoutRunnable, FAVORITE_INDICATOR_READY_TIMEOUT);
        mbSettingViewShownDuringTimeout = true;
    }

    private void removeFavIndicatorReadyRunnable() {
        mbSettingViewShownDuringTimeout = false;
        if (mFavIndicatorReadyTimeoutRunnable != null) {
            MainThread.cancel(mFavIndicatorReadyTimeoutRunnable);
            mFavIndicatorReadyTimeoutRunnable = null;
        }
    }

    /**
     * The timeout is cancelled first, so the event and the runnable never both fill the popup. The
     * data set is then built as in openTASettingView, handed to the active popup through the
     * manager, and the loading indicator is hidden.
     */
    private void onFavIndicatorReady() {
        removeFavIndicatorReadyRunnable();

        mTAIndicatorMgr.refreshIndicators(true);
        TAParamDs taParamDS = new TAParamDs();
        taParamDS.setMainChartSettingData(mTAIndicatorMgr.getMainChartNames(), mTAIndicatorMgr.getMainChartSubPageFlags(), mTAIndicatorMgr.getMainChartSubPageItems(), mTAIndicatorMgr.getMainChartMids());
        taParamDS.setSubChartSettingData(mTAIndicatorMgr.getSubChartNames(), mTAIndicatorMgr.getSubChartSubPageFlags(), mTAIndicatorMgr.getSubChartSubPageItems(), mTAIndicatorMgr.getSubChartMids());
        taParamDS.setTAParamRange(mUIConfig.getTaParamGroups());
        mTAIndicatorMgr.updateParamView(taParamDS);
        mTAIndicatorMgr.setLoadingVisible(false);
    }

    @Override
    public void onIndicatorClick(int which) {
        openTASettingView(which);
    }

    /**
     * Cycles one sub chart through the custom-type favourites: setting mode type n maps to sub
     * slot n - 1. The current indicator's position is searched in the whole list. Example: with
     * custom positions [1, 3, 4], position 3 moves to 4 and 4 wraps to 1, while a current
     * indicator that is not custom-type, or not in the list at all, moves to 1. The choice is
     * saved in preferences, given its stored parameter, and requested.
     */
    @Override
    public void onDoubleTap(ChartTabConfig config) {
        if (config.isMainChart()) // main chart not support
            return;
        if (mDisplayType == DISPLAY_TYPE_NORMAL) // normal mode not support
            return;

        int index = config.mSettingModeType - 1;

        SymbolTAState oldParam = mCurrentTAChartParam;
        mCurrentTAChartParam = oldParam.copy2();

        TechnicalIndicator indicator2Disp = mCurrentTAChartParam.getSubTA(index);
        List<FavIndicatorManager2.MappedIndicatorItem> items = mTAIndicatorMgr.getSelectedIndicators();
        int size = items.size();

        List<Integer> avaIndicatorPos = new ArrayList<>();
        int currentAvaPos = -1;
        for (int i = 0; i < size; i++) {
            FavIndicatorManager2.MappedIndicatorItem item = items.get(i);
            boolean customType = item.isCustomType();

            if (customType)
                avaIndicatorPos.add(i);
            if (item.mMID == indicator2Disp.getMid())
                currentAvaPos = i;
        }

        // Nothing happens with no custom favourite, or with exactly one while the current
        // indicator sits at a position above 0.
        if (avaIndicatorPos.size() == 0)
            return;
        else if (currentAvaPos > 0 && 1 == avaIndicatorPos.size())
            return;

        int newIndicatorPos = avaIndicatorPos.get(0);
        if (-1 != currentAvaPos) {
            for (int i = 0; i < avaIndicatorPos.size(); i++) {
                if (currentAvaPos == avaIndicatorPos.get(i)) {
                    if (i == avaIndicatorPos.size() - 1)
                        newIndicatorPos = avaIndicatorPos.get(0);
                    else
                        newIndicatorPos = avaIndicatorPos.get(i + 1);
                    break;
                }
            }
        } else {
            newIndicatorPos = avaIndicatorPos.get(0);
        }

        TechnicalIndicator newIndicator = TechnicalIndicator.fromMid(items.get(newIndicatorPos).mMID);
        TAParamPrefence taParamPresure = TAParamPrefence.getInstance();
        if (!taParamPresure.isInit()) {
            taParamPresure.init(mContext);
        }
        taParamPresure.setSubChartTA(index, newIndicator);

        mIsTAParamDirty = true;
        mCurrentTAChartParam.setSubTA(index, newIndicator);
        mCurrentTAChartParam.setSubParam(index, TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getSubTA(index), mCurrentFreq).copy());

        adjStatusOnParamSettingChange(oldParam, mCurrentTAChartParam);
        symbolInfoReadyRequestTAData();
    }

    /**
     * Keeps the main chart and sets every sub slot to None with a null parameter, which is what
     * normal display type draws.
     */
    private SymbolTAState composeNormalDisplayTypePrarm(SymbolTAState oldParam) {
        SymbolTAState currentParam = oldParam.copy2();

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            currentParam.setSubTA(i, TechnicalIndicator.None);
            currentParam.setSubParam(i, null);
        }
        return currentParam;
    }

    /**
     * Moves the first non-None sub indicator, with a copy of its parameter, into slot 0 and clears
     * every other slot. Example: [None, B, C] becomes [B, None, None]. When all slots are None
     * they stay None; with no slots at all, sameIndicator stays null and nothing is set.
     */
    private SymbolTAState composeLandscapeDisplayTypePrarm(SymbolTAState oldParam) {
        SymbolTAState currentParam = oldParam.copy2();

        TechnicalIndicator sameIndicator = null;
        TAParam sameParam = null;
        int i = 0;

        for (i = 0; i < mMaxSupportSubChartCount; i++) {
            sameIndicator = currentParam.getSubTA(i);
            sameParam = currentParam.getSubParam(i);

            if (TechnicalIndicator.None.getMid() != sameIndicator.getMid()) {
                break;
            }
        }

        i = 0;
        if (null != sameIndicator && TechnicalIndicator.None.getMid() != sameIndicator.getMid()) {
            currentParam.setSubTA(i, sameIndicator);
            currentParam.setSubParam(i, sameParam == null ? null : sameParam.copy());
            i++;
        }

        for (; i < mMaxSupportSubChartCount; i++) {
            currentParam.setSubTA(i, TechnicalIndicator.None);
            currentParam.setSubParam(i, null);
        }

        return currentParam;
    }

    /**
     * Leaving expand saves the full state as the original, and leaving landscape folds its single
     * sub chart back into the original. The new state is then built: empty subs for normal, the
     * original for expand, one sub for landscape. The main-chart indicator area is switched to
     * match. mDisplayType is updated last because the switch reads the previous type; every call
     * marks the state dirty and requests data.
     */
    public void changeDisplayType(int displayType) {
        SymbolTAState oldParam = null;
        switch (displayType) {
            case DISPLAY_TYPE_NORMAL:
                BaseIndicator.setEnableChangeIndicator(false);
                if (DISPLAY_TYPE_EXPAND == mDisplayType) {
                    mOriginalTAChartParam = mCurrentTAChartParam.copy2();
                } else if (DISPLAY_TYPE_LANDSCAPE == mDisplayType) {
                    adjustOriginalTAChartParamFromLandscape();
                }
                oldParam = mCurrentTAChartParam;
                mCurrentTAChartParam = composeNormalDisplayTypePrarm(oldParam);

                if (null != mTAView) mTAView.setMainChartDrawIndicatorArea(false);


                break;
            case DISPLAY_TYPE_EXPAND:
                String enableChangeIndicatorString = getParameter(KEY_ENABLE_CHANGE_INDICATOR);
                boolean bEnableChangeIndicator = true;
                if (enableChangeIndicatorString != null) {
                    bEnableChangeIndicator = !enableChangeIndicatorString.equalsIgnoreCase("NO");
                }

                BaseIndicator.setEnableChangeIndicator(bEnableChangeIndicator);

                if (DISPLAY_TYPE_LANDSCAPE == mDisplayType)
                    adjustOriginalTAChartParamFromLandscape();

                oldParam = mCurrentTAChartParam;
                mCurrentTAChartParam = mOriginalTAChartParam.copy2();

                if (null != mTAView) mTAView.setMainChartDrawIndicatorArea(true);

                break;
            case DISPLAY_TYPE_LANDSCAPE:
                BaseIndicator.setEnableChangeIndicator(false);

                if (DISPLAY_TYPE_EXPAND == mDisplayType) {
                    mOriginalTAChartParam = mCurrentTAChartParam.copy2();
                }

                oldParam = mCurrentTAChartParam;
                mCurrentTAChartParam = composeLandscapeDisplayTypePrarm(mOriginalTAChartParam);

                if (null != mTAView) {
                    TechnicalIndicator ta = mCurrentTAChartParam.getMainTA();
                    if (ta == TechnicalIndicator.None) {
                        mTAView.setMainChartDrawIndicatorArea(false);
                    } else {
                        mTAView.setMainChartDrawIndicatorArea(true);
                    }
                }
                break;
        }

        mIsTAParamDirty = true;
        adjStatusOnParamSettingChange(oldParam, mCurrentTAChartParam);
        symbolInfoReadyRequestTAData();
        mDisplayType = displayType;
    }

    // 橫螢幕設定前,如有第一tab,設定值要在第一tab,如無第一tab,設定值要在第二tab
    private void adjustOriginalTAChartParamFromLandscape() {
        // The first flag checks slot 0 of the landscape state and the second checks slot 0 of the
        // saved original. When landscape shows no indicator, nothing changes. When it shows one
        // and the original's slot 0 is empty, the indicator goes to slot 1 in both preferences and
        // the original, and preference slot 0 is set to None; otherwise slot 0 is replaced.
        boolean mFirstTab = mCurrentTAChartParam.getSubTA(0).getMid() != TechnicalIndicator.None.getMid();
        boolean mSecondTab = mOriginalTAChartParam.getSubTA(0).getMid() != TechnicalIndicator.None.getMid();

        if (mFirstTab) {
            TechnicalIndicator indicator = mCurrentTAChartParam.getSubTA(0);
            if (!mSecondTab) {
                TAParamPrefence.getInstance().setSubChartTA(0, TechnicalIndicator.None);
                TAParamPrefence.getInstance().setSubChartTA(1, indicator);
                mOriginalTAChartParam.setSubTA(1, indicator);
                mOriginalTAChartParam.setSubParam(1, mCurrentTAChartParam.getSubParam(0));
            } else {
                TAParamPrefence.getInstance().setSubChartTA(0, indicator);
                mOriginalTAChartParam.setSubTA(0, indicator);
                mOriginalTAChartParam.setSubParam(0, mCurrentTAChartParam.getSubParam(0));
            }
        }
    }

    /**
     * Both getters return 0 until onCreateView has built the chart view.
     */
    public int getMainChartExpandButtonDisplayYPos() {
        if (mTAView == null)
            return 0;
        return mTAView.getMainChartExpandButtonDisplayYPos();
    }

    public int getMainChartIndicatorYPos() {
        if (mTAView == null)
            return 0;
        return mTAView.getMainChartIndicatorYPos();
    }

    /**
     * Places the lookup window away from the touch. Example: graph left 0, right 1000, window
     * width 200: a touch at 100 is near the left (100 < 202) and puts the window at 1000 - 200 - 2
     * = 798, and a touch at 900 is near the right (900 > 798) and puts it at 2. The right test
     * comes first. A middle touch reuses the last position, or without one picks by which half was
     * touched. Y is graph top + 2 plus the group's global top.
     */
    @Override
    public void updateLookupData(final ArrayList<Pair2<String, DefaultTextStyle>> finData, int touchX, final Rect graphRect) {
        if (mLookupWindow == null)
            return;

        int lWndWidth = mLookupWindow.computeWidth(finData);

        // we prefer to put lookup window at right if touch point is on left part
        boolean nearLeftPart = touchX < graphRect.left + lWndWidth + 2;
        boolean nearRightPart = touchX > (graphRect.right - lWndWidth - 2);
        boolean prefRight = !(touchX < graphRect.width() / 2);

        int posX, posY;
        final int finX, finY;
        final Rect finRectGlobal = new Rect();
        mTAViewGroup.getGlobalVisibleRect(finRectGlobal);
        if (nearRightPart) {
            posX = graphRect.left + 2;
            posY = graphRect.top + 2 + 0 + finRectGlobal.top;
        } else if (nearLeftPart) {
            posX = graphRect.right - lWndWidth - 2;
            posY = graphRect.top + 2 + 0 + finRectGlobal.top;
        } else if (-1 != mLastDisplayX || -1 != mLastDisplayY) {
            posX = mLastDisplayX;
            posY = mLastDisplayY;
        } else {
            if (prefRight) {
                posX = graphRect.left + 2;
                posY = graphRect.top + 2 + 0 + finRectGlobal.top;
            } else {
                posX = graphRect.right - lWndWidth - 2;
                posY = graphRect.top + 2 + 0 + finRectGlobal.top;
            }
        }

        finX = posX;
        finY = posY;
        mLastDisplayX = finX;
        mLastDisplayY = finY;

        // Content, position and display run later on the main thread with the final values. The
        // window shows only once the chart drawer is ready; the callback rectangle uses the
        // expand-button Y position as both width and height, offset from the window position.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mLookupWindow.updateContent(finData);
                mLookupWindow.updatePosition(finX, finY);
                if (mTAView.isChartDrawerReady()) {
                    mLookupWindow.setShown(true, finX, finY);
                    if (mLookupWindowStatusCallback != null) {
                        final int width = mTAView.getMainChartExpandButtonDisplayYPos();
                        final Rect rect = new Rect(finX, finY, width + finX, width + finY);
                        mLookupWindowStatusCallback.updateLookupWindowStatus(true, rect, finRectGlobal);
                    }
                } else {
                    mLookupWindow.setShown(false, 0, 0);
                    if (mLookupWindowStatusCallback != null) {
                        mLookupWindowStatusCallback.updateLookupWindowStatus(false, null, null);
                    }
                }
            }
        });
    }

    /**
     * The hide is posted to the main thread, while the saved position is reset at once, so the
     * next updateLookupData chooses its position from the touch zones again.
     */
    public void hideLookupWindow() {
        if (mLookupWindow == null)
            return;

        if (mLookupWindow != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    mLookupWindow.setShown(false, 0, 0);
                    if (mLookupWindowStatusCallback != null) {
                        mLookupWindowStatusCallback.updateLookupWindowStatus(false, null, null);
                    }
                }
            });
        }
        mLastDisplayX = -1;
        mLastDisplayY = -1;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Resets the chart and hides the lookup window only once the chart drawer is ready; before
     * that, both are left untouched.
     */
    private void hideLookup() {
        if (mTAView != null) {
            if (mTAView.isChartDrawerReady()) {
                mTAView.resetChart();
                hideLookupWindow();
            }
        }
    }

    private void checkResetAdjButton(StockDetail mSymbolInfo) {
    }
}
