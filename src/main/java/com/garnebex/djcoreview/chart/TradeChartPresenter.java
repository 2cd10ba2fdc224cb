/*
 * Drives a TradeChartView for one symbol. It pulls minute bars, a sliding window of raw ticks, or
 * daily history from a SymbolKey, turns them into chart points and range attributes, and posts the
 * results to the view on the main thread. Calls such as handleSymbolMinTick or changeCurrentPeriod
 * do no work themselves: each queues a Runnable on one single-thread executor, picked round-robin
 * from a pool shared by all instances, so one instance's tasks run one at a time in call order.
 * Quote fields from updateChartValues must arrive before refreshChart can draw, because the day's
 * base, open and limit prices come from them. Period 0 shows the intraday chart and other periods
 * show daily history cut to a date window, and a change of trading date in incoming data clears
 * the view and every cache.
 */
package com.garnebex.djcoreview.chart;

import android.content.Context;
import android.os.Handler;

import app.chart.data.ChartInfo;
import app.chart.data.SummaryData;
import app.chart.data.TradeDay;
import price.step.BasePriceStep;
import price.step.SpreadPriceStep;
import app.chart.style.ChartTheme;
import app.chart.style.DrawModes;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.Series;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.Tick;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.uiconfig.ChartDrawer;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TradeSchedule;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;
import com.garnebex.djcoreview.chart.DJChartView.TradeDrawMode;
import com.garnebex.djcoreview.chart.data.model.BarPoint;
import com.garnebex.djcoreview.chart.data.model.DayInfo;
import com.garnebex.djcoreview.chart.data.model.PointData;
import com.garnebex.djcoreview.chart.data.model.SeriesInfo;

import dj.util.Triple;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as both the view's callback and its event handler once bindView has run; setEventsEnabled
 * and onTradeChartChanged are called by the view directly rather than through the executor.
 */
public class TradeChartPresenter implements TradeChartView.TradeChartViewCallBack, ChartEventHandler {

    private static final Logger logger = LoggerFactory.getLogger(TradeChartPresenter.class);

    /**
     * Addresses the seventh and last entry of CHART_FIELD_LIST in mFieldForChart.
     */
    public static final int KEY_CHART_INDEX_STATE = 6;
    /**
     * 昨日收盤
     **/
    private static final int KEY_CHART_INDEX_PRE_CLOSE = 0;
    /**
     * 漲停
     **/
    private static final int KEY_CHART_INDEX_UP_LIMIT = 1;
    /**
     * 跌停
     **/
    private static final int KEY_CHART_INDEX_DOWN_LIMIT = 2;
    /**
     * 開盤價格
     **/
    private static final int KEY_CHART_INDEX_OPEN = 3;
    /**
     * 目前交易頻率
     **/
    private static final int KEY_CHART_INDEX_CURRENT_IDX = 4;
    /**
     * 目前成交價格
     **/
    private static final int KEY_CHART_INDEX_PRICE = 5;
    /**
     * 目前總量
     **/
    private static final int KEY_CHART_INDEX_TOTAL_VOLUME = 1;
    /**
     * 交易時間
     **/
    private static final int KEY_CHART_INDEX_TRADING_DATE = 0;
    /**
     * Insert position used by setPriceLimitDrawer, so a restored price-limit drawer (id 1) goes
     * back to the front of mChartDrawerList.
     */
    private static final int KEY_PRICE_LIMIT_INDEX = 0;
    /**
     * Each position here is what the KEY_CHART_INDEX_PRE_CLOSE through KEY_CHART_INDEX_PRICE
     * constants address in mFieldForChart, and UpdateChartValuesTask drops any field array whose
     * length differs from this one; inserting or reordering entries shifts every index read in
     * updateDayChartRange, updateQuoteUpdate and resolveDefaultDrawer.
     */
    public static final int[] CHART_FIELD_LIST = {
            6,
            10,
            11,
            7,
            133,
            48,
            12
    };

    /**
     * 商品成交資料
     */
    public static final int[] CHART_DATA_ITEM_LIST = {
            3,
            52
    };


    /**
     * Latest quote fields in CHART_FIELD_LIST order. Null until UpdateChartValuesTask accepts an
     * array and again after ClearDrawerTask; while null, refreshChart returns without drawing.
     */
    private Field[] mFieldForChart;

    /**
     * Two quote items addressed by KEY_CHART_INDEX_TRADING_DATE and KEY_CHART_INDEX_TOTAL_VOLUME.
     * Those constants share values with field-array indices but address this array;
     * updateQuoteUpdate casts the second item to VolumeQuoteField.
     */
    private QuoteValue[] mQuoteDataItemsForChart;

    /**
     * Frequency used for both addMinTickRef and createMinTick; HandleSymbolMinTickTask ignores
     * notifications for any other frequency.
     */
    private static final FreqType MIN_TICK_FREQ_TYPE = FreqType.MIN_1;

    /**
     * Daily history frequency; HandleSymbolHistTask ignores history notifications of other
     * frequencies.
     */
    private static final FreqType HIST_FREQ_TYPE = FreqType.D;

    /**
     * Replaced in the constructor by the build setting. The L2 value makes processMinTickData read
     * three extra values per bar, and minute-bar notifications of another type are ignored.
     */
    private MinTickType MIN_TICK_TYPE = MinTickType.Close;

    private Context mContext;

    /**
     * This instance's executor from the shared pool; every task the instance queues runs on it,
     * one after another.
     */
    private Executor mExecutor = null;

    // Tool 1: using atomic int to generate indexes for executors
    private static AtomicInteger mIndexGenerator = new AtomicInteger(0);

    // Tool 2: using executors to do tasks
    private static Executor[] mExecutors = null;

    /**
     * Stays 1 on a single-processor device, so all presenters then share one executor.
     */
    private static int mExecutorCount = 1;

    /**
     * Main-looper handler shared by every instance and created by the first constructor; all view
     * calls from tasks and callback notifications go through it.
     */
    private static Handler mHandler = null;

    private UIConfig mUiConfig;

    /**
     * Becomes null after DestroySymbolKeyTask, after which most tasks return early.
     */
    private SymbolKey mSymbolKey;

    private StockDetail mSymbolInfo;

    /**
     * Price-step table for this symbol's spread type and precision; computeDayRange returns empty
     * ranges while it is null, and updateEnableState enables a dirty valid symbol a second time
     * only once it is set.
     */
    private Spread mSpreadTable = null;

    private SpreadTable mSpreadTableConfig;

    /**
     * Minute-bar data object created from mSymbolKey; released and nulled by releaseMinTickRef.
     */
    private Tick mMinTick = null;

    /**
     * Daily history series; created only for a non-zero period once the key reports ready.
     */
    private Series mHist = null;

    /**
     * Last update time truncated to midnight; null also tells refreshChart that history still has
     * to be processed for the current period.
     */
    private Date mTodayForHistory = null;

    /**
     * Daily points keyed by the date's yyyyMMdd digits as a long, so ascending key order is
     * chronological and a live point for the same date replaces the history point.
     */
    private TreeMap<Long, PointData> mPeriodDataList = new TreeMap<>();

    /**
     * Minute bars keyed by the raw bar time divided by 100 (HHmm). Since the key is taken before
     * normalizeTime, a time of 240000 or more keeps a key of 2400 or more and sorts after the
     * day's earlier minutes.
     */
    private TreeMap<Integer, BarPoint> mMinTickDataList = new TreeMap<>();

    /**
     * Reused by buildPeriodAttr to carry the volume style and factor into each rebuilt attribute.
     */
    private SeriesInfo mPeriodChartAttr = null;

    private DayInfo mDayChartAttr = null;

    /**
     * Last intraday payload that reached the view; refreshChartView reposts it when the drawer
     * changes, and nothing is reposted while it is null.
     */
    protected TradeDay mLastIntradayChartData;

    /**
     * Pair of the session schedule and the opening time as an HHmmss integer, or
     * TradeSchedule.Empty and -1 when unknown or in flow time mode.
     */
    private Pair2<TradeSchedule, Integer> mTradingTime = null;

    /**
     * Laid out as ((base, open), (up limit, down limit)). Filled by updateDayChartRange; the tick
     * and minute-bar paths build nothing while it is null, so they wait for the first
     * refreshChart.
     */
    private Pair2<Pair2<Double, Double>, Pair2<Double, Double>> mDayChartAttrFromQuote = null;

    /**
     * Trading date triple from the last processed tick or minute-bar data; a different triple in
     * new data triggers a full reset.
     */
    private Triple<Integer, Integer, Integer> mTDate = null;

    /**
     * True while a minute-bar reference is registered on mSymbolKey; prevents registering it twice
     * and is cleared whenever the reference is dropped.
     */
    protected boolean mIsMinTickRef;

    /**
     * Mirrors setEventsEnabled; while true, refreshChartView leaves the view alone.
     */
    protected boolean mIsLookupMode;

    /**
     * Today's point built from the live quote; merged into mPeriodDataList under its date key on
     * every period refresh.
     */
    private PointData mQuoteUpdate = null;

    /**
     * 目前畫面使用的ChartDrawer
     */
    private int mCurrentChartDrawerIndex = 0;

    private boolean mUseSimpleMode = false;

    /**
     * isReady gates every data push; ClearCallbackTask sets this to null, after which pushes only
     * mark the view data dirty.
     */
    private ChartCallback mCallback;

    /**
     * 0 selects the intraday chart; 1 to 4 select the history windows in adjustDateForPeriod, and
     * any other value keeps only history dated today or later.
     */
    private int mCurrentPeriod;

    /**
     * Selects the tick-window chart instead of minute bars for period 0; changed only through
     * SetFlowTimeTask.
     */
    private boolean mUseFlowTime = false;

    private Tick mTick = null;

    /**
     * Number of ticks kept in mTickDataList and the size passed to addTickRef.
     */
    private int mFlowTimeTickSize = 60;

    /**
     * Tick points oldest first, trimmed from the front to mFlowTimeTickSize entries.
     */
    private ArrayList<BarPoint> mTickDataList = new ArrayList<>();

    /**
     * Flow Time mode, used for determine whether tick reference
     * is established, to aviod duplicate adding tick to symbol key reference.
     */
    private boolean mIsTickRef = false;

    /**
     * Set once a setup method has configured the view and cleared by ChangePeriodTask and
     * ClearDrawerTask.
     */
    public boolean mIsInitDrawer = false;

    /**
     * Intraday drawers the user can cycle through; obtained from mUiConfig in resolveIntradayMode
     * and edited in place by setPriceLimitDrawer.
     */
    private List<ChartDrawer> mChartDrawerList;

    /**
     * False while lookup mode is enabled; every setup method resets it to true.
     */
    public boolean mIsAllowParentInterceptTouchEvent;

    protected String mTradeState;

    protected SettleState mSettleState;

    /**
     * Set when data could not be pushed because the callback was missing or not ready, or when the
     * period changes; cleared after a successful push. updateEnableState decides from it.
     */
    protected boolean mIsChartViewDataDirty;

    /**
     * Index of the last tick item appended to mTickDataList, or -1 when none; processTickData uses
     * it to skip items already appended.
     */
    private int mLastUpdateTickIndex = -1;

    /**
     * FlowTime模式下是否以最高與最低價的平均作為基準價
     **/
    private boolean mUseFlowRatio = false;

    /**
     * Unit suffix passed into every DayInfo and SeriesInfo.
     */
    private String mVolumeUnit;

    protected boolean mIsInitSimpleModeDrawer;

    /**
     * Drawer chosen by resolveDefaultDrawer when the price-limit drawer is removed and no saved
     * choice exists; set by setupIntradayChart, so that must have run first.
     */
    private ChartDrawer mDefaultReplaceChartDrawer;

    /**
     * Keeps references and prepares symbol settings only; no data is requested until a task such
     * as toVisibleForQuoteList or changeCurrentPeriod runs.
     */
    public TradeChartPresenter(SymbolKey symbolKey, int period, ChartCallback callback, Context context, UIConfig uiConfig, boolean useSimpleMode) {
        mContext = context;
        // The handler and executor pool are static and created once for all presenters; later
        // instances only pick an executor from the existing pool.
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper());
        }
        if (mExecutors == null) {
            initExecutors();
        }
        if (mExecutor == null) {
            // mExecutor is null for every new instance, so each presenter takes the next executor
            // in turn.
            selectExecutor();
        }
        mUiConfig = uiConfig;
        mSymbolKey = symbolKey;
        mSymbolInfo = symbolKey.getSymbolInfo();
        mCallback = callback;
        mCurrentPeriod = period;
        mUseSimpleMode = useSimpleMode;
        // The spread table and the other symbol settings are prepared only once the symbol info
        // has loaded; UpdateSymbolKeyTask prepares them later otherwise.
        mSpreadTableConfig = (SpreadTable) AppObjectStore.get(DataTableType.SpreabTable);
        // initSymbolSettings reads mSpreadTableConfig, so the assignment above must come first.
        if (mSymbolInfo.hasMarketType()) {
            initSymbolSettings();
        }
        // Touch interception by a parent starts allowed; setEventsEnabled(true) turns it off.
        mIsAllowParentInterceptTouchEvent = true;
        // Assigned after initSymbolSettings, which does not read it; requestSymbolData and the
        // setup methods read it later.
        MIN_TICK_TYPE = AppContextHolder.getAppBuildInfo().mSymbolChartMinTickType;
    }

    /**
     * Initialize multiple executors to do tasks.
     * One executor should do tasks for one single object. (e.g. symbol)
     */
    protected void initExecutors() {
        // Leaves one processor free: 8 processors give 7 single-thread executors, while 1
        // processor keeps the count at 1.
        int cpuCnt = Runtime.getRuntime().availableProcessors();
        if (cpuCnt > 1) {
            mExecutorCount = cpuCnt - 1;
        }
        mExecutors = new Executor[mExecutorCount];
        for (int index = 0; index < mExecutorCount; index++) {
            mExecutors[index] = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Pick an executor in round-robin order.
     */
    protected void selectExecutor() {
        // Round-robin: with 7 executors the first presenter gets index 1 and the seventh index 0.
        // If the counter wraps past Integer.MAX_VALUE to a non-positive value it is reset to 1, so
        // the modulo never yields a negative index.
        int index = mIndexGenerator.incrementAndGet();
        if (index <= 0) {
            mIndexGenerator.set(1);
            index = 1;
        }
        index = index % mExecutorCount;
        mExecutor = mExecutors[index];
    }

    /**
     * bindView
     * setTradeChartEventHandler
     * setTradeChartViewCallBack
     *
     * @param pChartView
     */
    public void bindView(TradeChartView pChartView) {
        // Registers this presenter for both touch events and chart-change callbacks; a null view
        // is ignored.
        if (pChartView != null) {
            pChartView.setTradeChartEventHandler(this);
            pChartView.setTradeChartViewCallBack(this);
        }
    }

    @Override
    public void setEventsEnabled(boolean isEnabled) {
        // Enabling events puts the presenter into lookup mode, which blocks redraws from
        // refreshChartView and stops the parent from intercepting touches.
        mIsLookupMode = isEnabled;
        if (isEnabled) {
            mIsAllowParentInterceptTouchEvent = false;
        } else {
            mIsAllowParentInterceptTouchEvent = true;
        }
    }

    @Override
    public void onTradeChartChanged(TradeChartView pView) {
        if (pView == null) {
            return;
        }
        // Drawer cycling applies only to intraday charts; history and invalid views keep their
        // drawer.
        TradeDrawMode currDrawMode = pView.getCurrentMode();
        if (currDrawMode == TradeDrawMode.Invalid || currDrawMode == TradeDrawMode.Histroy) {
            return;
        }
        // With one drawer or none there is nothing to switch. With three drawers, index 2 wraps to
        // 0.
        if (mChartDrawerList != null
                && mChartDrawerList.size() > 1) {
            mCurrentChartDrawerIndex = (mCurrentChartDrawerIndex + 1) % mChartDrawerList.size();
            refreshChartView(pView);
            ChartDrawer drawer = mChartDrawerList.get(mCurrentChartDrawerIndex);
            // The new drawer id is saved per market version, and resolveIntradayMode and
            // resolveDefaultDrawer later prefer it over the configured default.
            ChartPreferences.saveChartDrawerId(
                    mContext,
                    mSymbolInfo.getMarketType().getVersionCode(),
                    drawer.id
            );
        }
    }

    /**
     * Maps drawer ids to draw modes: 1 is the price-limit mode and 2 to 4 are the automatic range
     * modes; any other id yields null, which setTradeDrawMode then receives.
     */
    private TradeDrawMode toChartMode(int pType) {
        if (pType == 1) {
            return TradeDrawMode.IntradayPriceLimits;
        } else if (pType == 2) {
            return TradeDrawMode.IntradayAuto;
        } else if (pType == 3) {
            return TradeDrawMode.IntradayAutoAvg;
        } else if (pType == 4) {
            return TradeDrawMode.IntradayAutoMinimalRange;
        }
        return null;
    }


    /**
     * Picks the first drawer with the given id, falling back to index 0 when no drawer has it.
     */
    private void selectDrawerById(int drawer) {
        mCurrentChartDrawerIndex = 0;
        for (int i = 0; i < mChartDrawerList.size(); i++) {
            if (mChartDrawerList.get(i).id == drawer) {
                mCurrentChartDrawerIndex = i;
                break;
            }
        }
    }

    /**
     * Loads the drawer list and sets mCurrentChartDrawerIndex as a side effect before returning
     * the mode. Simple mode always uses the configured index; otherwise a saved id other than -1
     * wins.
     */
    private TradeDrawMode resolveIntradayMode(int versionCode) {
        mChartDrawerList = mUiConfig.getIntradayChartList(versionCode);
        if (mUseSimpleMode) {
            mCurrentChartDrawerIndex = mUiConfig.getIntradayChartIndex(versionCode);
            return modeForDrawerIndex(versionCode, mCurrentChartDrawerIndex);
        } else {
            int selectedId = ChartPreferences.getChartDrawerId(mContext, versionCode);
            if (selectedId != -1) {
                if (AppDebug.isLogEnabled()) {
                    logger.debug("getIntradayDrawMode, use sharedPreference, can change mode");
                }
                selectDrawerById(selectedId);
                // The mode comes from the saved id itself, even when selectDrawerById found no
                // matching drawer and fell back to index 0.
                return toChartMode(selectedId);
            } else {
                if (AppDebug.isLogEnabled()) {
                    logger.debug("getIntradayDrawMode, use uiConfig, can change mode");
                }
                mCurrentChartDrawerIndex = mUiConfig.getIntradayChartIndex(versionCode);
                return modeForDrawerIndex(versionCode, mCurrentChartDrawerIndex);
            }
        }
    }

    /**
     * Fetches the list again instead of using mChartDrawerList; an index outside that list throws.
     */
    private TradeDrawMode modeForDrawerIndex(int versionCode, int drawerIndex) {
        List<ChartDrawer> drawers = mUiConfig.getIntradayChartList(versionCode);
        ChartDrawer d = drawers.get(drawerIndex);
        return toChartMode(d.id);
    }

    /**
     * Applies the drawer at mCurrentChartDrawerIndex and reposts the last intraday payload with
     * the current settle and trade state, so the view redraws without new data.
     */
    private void refreshChartView(TradeChartView pView) {
        if (mIsLookupMode) {
            return;
        }
        if (mLastIntradayChartData == null) {
            return;
        }
        TradeDrawMode mode = toChartMode(mChartDrawerList.get(mCurrentChartDrawerIndex).id);
        Object[] args = new Object[]{mLastIntradayChartData, mSettleState, mTradeState};
        if (pView != null) {
            pView.setTradeDrawMode(mode, mUseSimpleMode, mUseFlowTime, mFlowTimeTickSize, MIN_TICK_TYPE, mSymbolInfo);
            // setTradeDrawMode is called directly on the current thread, while the data event is
            // posted to the main thread.
            postChartEvent(pView, 20, args);
        }
    }

    /**
     * 漲停跟跌停皆有值時將漲停的DrawMode加回mChartDrawerList，有一個為空時則將其移除，
     * 並依先前選擇或預設值重新指定 ChartDrawer index
     *
     * @param pView
     */
    private void resolveDefaultDrawer(final TradeChartView pView) {
        if (mChartDrawerList == null) {
            return;
        }
        // The configured index is clamped to the list: with config index 3 and two drawers, index
        // 1 is used.
        int versionCode = mSymbolInfo.getMarketType().getVersionCode();
        int configIndex = mUiConfig.getIntradayChartIndex(versionCode);
        int lastDrawerIndex = mChartDrawerList.size() - 1;
        int drawerIndex = configIndex > lastDrawerIndex ?
                mChartDrawerList.size() - 1 : configIndex;
        // Captured before setPriceLimitDrawer edits the list, so it names the drawer that sat at
        // the clamped position beforehand.
        int defaultDrawer = mChartDrawerList.get(drawerIndex).id;
        // -1 means no drawer has been saved for this market.
        int selectedId = ChartPreferences.getChartDrawerId(mContext, mSymbolInfo.getMarketType().getVersionCode());
        // Both limit fields must be non-blank for the price-limit drawer to be offered.
        if (QuoteFormatUtil.isBlankValue(mFieldForChart[KEY_CHART_INDEX_UP_LIMIT].value) == false
                && QuoteFormatUtil.isBlankValue(mFieldForChart[KEY_CHART_INDEX_DOWN_LIMIT].value) == false) {
            //當漲停和跌停都有值，檢查設定的ChartDrawer列表中是否含有漲停的ChartDrawer
            List<ChartDrawer> currentDrawList = mUiConfig.getIntradayChartList(mSymbolInfo.getMarketType().getVersionCode());
            boolean isPriceLimitInDrawList = false;
            for (int i = 0; i < currentDrawList.size(); i++) {
                if (currentDrawList.get(i).id == 1) {
                    isPriceLimitInDrawList = true;
                    break;
                }
            }
            //設定中含有漲停的ChartDrawer且已將其加回mChartDrawerList時才重新選擇
            if (isPriceLimitInDrawList
                    && setPriceLimitDrawer(false)) {
                // Selection is redone only when the drawer was actually added back; otherwise the
                // current index stays.
                if (selectedId == -1) {
                    selectDrawerById(defaultDrawer);
                } else {
                    selectDrawerById(selectedId);
                }
            }
        } else {
            //當漲停跟跌停有一個為空時移除漲停的ChartDrawer
            if (setPriceLimitDrawer(true)) {
                //若已有選擇的ChartDrawer則使用之，否則使用預設替代的ChartDrawer
                if (selectedId != -1) {
                    selectDrawerById(selectedId);
                } else {
                    // Relies on setupIntradayChart having set mDefaultReplaceChartDrawer.
                    selectDrawerById(mDefaultReplaceChartDrawer.id);
                }
            }
        }
        // Runs on every call, so each intraday refresh for a non-forex market reapplies the draw
        // mode and reposts the last data.
        refreshChartView(pView);
    }

    /**
     * @param pIsRemoveLimit True的話直接將漲停DrawMode從mChartDrawerList中移除
     *                       False的話表示要將漲停的DrawMode加回ChartDrawerList
     * @return True: 有對ChartDrawerList執行Add或Remove
     * False: 未變更ChartDrawerList
     */
    private boolean setPriceLimitDrawer(boolean pIsRemoveLimit) {
        if (mChartDrawerList == null) {
            return false;
        }
        // Only the first drawer with id 1 is examined: removal deletes it, and a restore returns
        // false when one is already present.
        for (int i = 0; i < mChartDrawerList.size(); i++) {
            if (mChartDrawerList.get(i).id == 1) {
                if (pIsRemoveLimit) {
                    mChartDrawerList.remove(i);
                    return true;
                } else {
                    return false;
                }
            }
        }
        if (pIsRemoveLimit) {
            return false;
        }
        // A restored drawer has an empty name and is inserted at KEY_PRICE_LIMIT_INDEX, shifting
        // every other drawer one place; mCurrentChartDrawerIndex is not adjusted here, so
        // resolveDefaultDrawer reselects after a true result.
        ChartDrawer drawer = new ChartDrawer();
        drawer.id = 1;
        drawer.name = "";
        mChartDrawerList.add(KEY_PRICE_LIMIT_INDEX, drawer);
        return true;
    }

    private ChartTheme createChartStyler() {
        TextStyle textStyle = ThemeManager.getInstance().getFont(7);
        // The draw mode comes from the configured intraday chart count, converted by
        // DrawModes.DrawMode.fromValue.
        DrawModes.DrawMode dm = DrawModes.DrawMode.fromValue(mUiConfig.getIntradayChartCount());
        return ChartTheme.createDefault(mContext, textStyle, dm);
    }

    /**
     * Volume display follows the per-market intraday setting; the setup methods skip it in simple
     * mode.
     */
    private boolean isVolumeEnabled() {
        return mUiConfig.isIntradayChartEnabled(mSymbolInfo.getMarketType().getVersionCode());
    }


    /**
     * Delivers one intraday payload. When the callback is absent or not ready nothing is stored
     * and the view is marked dirty for updateEnableState. When ready, the progress bar is hidden
     * even for a null payload, which is how refreshChart reports that no data is available yet.
     */
    private void pushIntradayData(final TradeDay pData, final TradeChartView pView) {
        if (pView == null) {
            return;
        }
        if (mCallback != null && mCallback.isReady()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    pView.setProgressBarVisible(false);
                }
            });
            if (pData == null) {
                return;
            }
        } else {
            mIsChartViewDataDirty = true;
            return;
        }
        // Stored before posting so a later drawer change can repost it.
        mLastIntradayChartData = pData;
        // An empty day first clears the view with event 21, then sends the empty payload.
        if (pData.mBarCount == 0) {
            postChartEvent(pView, 21, new Object[]{});
        }
        postChartEvent(pView, 20, new Object[]{pData, mSettleState, mTradeState});
        mIsChartViewDataDirty = false;
    }

    /**
     * Posts the event to the main thread and checks, only when it runs, that the view still
     * belongs to this symbol: a tag that differs, ignoring case, from the current symbol code
     * drops the event. A view without a tag, or a presenter whose key has been released, still
     * gets the event.
     */
    private void postChartEvent(
            final TradeChartView pView,
            final int pEventType,
            final Object[] pArgs) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String currentSymbol = null;
                if (mSymbolKey != null) {
                    currentSymbol = mSymbolKey.getSymbolInfo().getCode();
                }
                Object pViewTag = pView.getTag();
                String pViewTagStr = null;
                if (pViewTag != null) {
                    // The tag is cast to String, so any tag set on this view must be a String.
                    pViewTagStr = (String) pViewTag;
                }
                if (pViewTagStr != null && currentSymbol != null && !pViewTagStr.equalsIgnoreCase(currentSymbol)) {
                    return;
                }
                pView.handle(
                        pEventType,
                        pArgs
                );
            }
        });
    }

    /**
     * Same ready and dirty handling as pushIntradayData, but the payload is not kept and the
     * settle and trade state slots are null.
     */
    private void pushPeriodData(final SummaryData pData, final TradeChartView pView) {
        if (pView == null) {
            return;
        }
        if (mCallback != null && mCallback.isReady()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pView.setProgressBarVisible(false);
                }
            });
            if (pData == null) {
                return;
            }
        } else {
            mIsChartViewDataDirty = true;
            return;
        }
        postChartEvent(pView, 20, new Object[]{pData, null, null});
        mIsChartViewDataDirty = false;
    }

    private void clearChartView(final TradeChartView pView) {
        if (pView == null) {
            return;
        }
        // Event 21 with no arguments, the same event pushIntradayData sends before an empty day.
        postChartEvent(pView, 21, new Object[]{});
    }

    /**
     * Decides the view's enabled state from the dirty flag. A dirty, invalid symbol gets true then
     * false posted, and the handler runs them in order so it ends disabled. A dirty valid symbol
     * ends enabled, and a clean, known symbol is left unchanged.
     */
    private void updateEnableState(final TradeChartView pView) {
        if (pView == null) {
            return;
        }
        if (mSymbolInfo == null || mIsChartViewDataDirty) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    pView.setEnable(true);
                }
            });
        }
        if (mSymbolInfo != null && mIsChartViewDataDirty) {
            if (mSymbolInfo.isValid()) {
                if (mSpreadTable != null) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            pView.setEnable(true);
                        }
                    });
                }
            } else {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        pView.setEnable(false);
                    }
                });
            }
        }
    }

    /**
     * Requires loaded symbol info: the spread table depends on spread type and precision, the unit
     * suffix on market fields, and computeTradingTime on the session ranges and the current
     * flow-time flag.
     */
    private void initSymbolSettings() {
        mSpreadTable = mSpreadTableConfig.getSpread(mSymbolInfo.getSpreadType(), mSymbolInfo.getPrecision());
        mVolumeUnit = QuoteFormatUtil.getUnitSuffix(mSymbolInfo.getMarket(), mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType());
        mTradingTime = computeTradingTime();
    }

    /**
     * Unregisters the reference before releasing the data object and clears the bar cache, so the
     * next requestSymbolData starts over with a new reference.
     */
    private void releaseMinTickRef() {
        if (mMinTick == null || mSymbolKey == null) {
            return;
        }
        if (mIsMinTickRef) {
            mSymbolKey.unrefMinTick(mMinTick.getFreqType(), mMinTick.getMinTickType());
            mIsMinTickRef = false;
        }
        mSymbolKey.releaseMinTick(mMinTick);
        mMinTick = null;
        mMinTickDataList.clear();
    }

    /**
     * Also resets mLastUpdateTickIndex so the next tick object is processed from its first index.
     */
    private void releaseTickRef() {
        if (mTick == null || mSymbolKey == null) {
            return;
        }
        if (mIsTickRef) {
            mSymbolKey.unrefTick(QuoteDataType.Price);
            mIsTickRef = false;
        }
        mSymbolKey.releaseTick(mTick);
        mTick = null;
        mTickDataList.clear();
        mLastUpdateTickIndex = -1;
    }

    /**
     * Clears the daily points so processHistData, which returns once more than one point exists,
     * will rebuild them.
     */
    private void releaseHistRef() {
        if (mHist == null || mSymbolKey == null) {
            return;
        }
        mSymbolKey.releaseHist(mHist);
        mHist = null;
        mPeriodDataList.clear();
    }

    /**
     * Ensures data for the current mode exists and draws what is already available. Each branch
     * creates its data object only when it is null, so repeated calls do nothing until a release
     * call clears it.
     */
    private void requestSymbolData(TradeChartView pView) {
        if (mSymbolKey == null) {
            return;
        }
        if (mCurrentPeriod == 0) {
            if (mUseFlowTime) {
                if (mTick == null) {
                    if (!mIsTickRef) {
                        // The reference is registered before creating the tick object, and
                        // mIsTickRef stops a second registration when creation returned null and
                        // the call is repeated.
                        mSymbolKey.addTickRef(QuoteDataType.Price, mFlowTimeTickSize);
                        mIsTickRef = true;
                    }
                    mTick = mSymbolKey.createTick(QuoteDataType.Price);
                    if (mTick != null) {
                        // Processes the whole range currently held so existing ticks show without
                        // waiting for a notification.
                        processTickData(mTick.getStartIndex(), mTick.getEndIndex(), pView);
                    }
                }
            } else {
                if (mMinTick == null) {
                    if (!mIsMinTickRef) {
                        if (AppDebug.isLogEnabled()) {
                            logger.debug("addMinTickRef");
                        }
                        mSymbolKey.addMinTickRef(MIN_TICK_FREQ_TYPE, MIN_TICK_TYPE);
                        mIsMinTickRef = true;
                    }
                    if (AppDebug.isLogEnabled()) {
                        logger.debug("createMinTick");
                    }
                    mMinTick = mSymbolKey.createMinTick(MIN_TICK_FREQ_TYPE, MIN_TICK_TYPE);
                    if (mMinTick != null) {
                        // As with ticks, bars already held are drawn at once.
                        processMinTickData(mMinTick.getStartIndex(), mMinTick.getEndIndex(), pView);
                    }
                }
            }
        } else {
            // History needs the key to be ready; if it is not, mHist stays null and a later call
            // retries.
            boolean isAvailable = mSymbolKey.isReady();
            if (isAvailable && mHist == null) {
                if (AppDebug.isLogEnabled()) {
                    logger.debug("createSymbolHist");
                }
                mHist = mSymbolKey.createHist(
                        HIST_FREQ_TYPE
                );
                if (mHist != null) {
                    processHistData(pView);
                }
            }
        }
    }

    /**
     * Formatting the last update time as yyyyMMdd and parsing it back drops the time of day,
     * giving midnight of that date. An existing value is kept, so only a reset makes it pick up a
     * new day.
     */
    private void updateTodayForHistory() {
        if (mTodayForHistory == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = SystemStatus.getInstance().getLastUpdate();
            String now = sdf.format(date);
            try {
                mTodayForHistory = sdf.parse(now);
            } catch (ParseException e) {
                mTodayForHistory = null;
            }
        }
    }

    /**
     * Builds today's point only when the current index field is a positive integer and both price
     * and volume are present; otherwise mQuoteUpdate keeps its previous value.
     */
    private void updateQuoteUpdate() {
        String time = mFieldForChart[KEY_CHART_INDEX_CURRENT_IDX].value;
        if (!QuoteFormatUtil.isBlankValue(time) && Integer.parseInt(time) > 0) {
            Date date;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // An unparsable trading date falls back to the device's current time.
                date = sdf.parse(mQuoteDataItemsForChart[KEY_CHART_INDEX_TRADING_DATE].getFieldValue());
            } catch (ParseException e) {
                date = new Date();
            }
            String price = mFieldForChart[KEY_CHART_INDEX_PRICE].value;
            // The volume comes from VolumeQuoteField.getRealVolume rather than a field value
            // string.
            String volume = ((VolumeQuoteField) mQuoteDataItemsForChart[KEY_CHART_INDEX_TOTAL_VOLUME]).getRealVolume();
            if (!QuoteFormatUtil.isBlankValue(price) && !QuoteFormatUtil.isBlankValue(volume)) {
                double priceDouble = Double.parseDouble(price);
                double volumeDouble = Double.parseDouble(volume);
                if (AppDebug.isLogEnabled()) {
                    logger.debug("updateQuoteToSymbolPeriodChartItem - price {} volume {}", priceDouble, volumeDouble);
                }
                mQuoteUpdate = new PointData(priceDouble, volumeDouble, date);
            }
        }
    }

    /**
     * Merges the live point into the daily map on each call, replacing that date's entry, and
     * rebuilds the attribute over all points. Returns null when no live point exists, which
     * pushPeriodData treats as nothing to draw.
     */
    private SummaryData buildPeriodChartData() {
        SummaryData data = null;
        if (mQuoteUpdate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            mPeriodDataList.put(Long.parseLong(sdf.format(mQuoteUpdate.getDate())), mQuoteUpdate);
            ArrayList<PointData> dataList = new ArrayList<PointData>(mPeriodDataList.values());
            mPeriodChartAttr = buildPeriodAttr(dataList);
            data = new SummaryData(mPeriodChartAttr, dataList.size(), 0, dataList.size() - 1, dataList);
        }
        return data;
    }

    /**
     * Turns the symbol's session ranges into the TradeSchedule string form: each session becomes
     * start HHmm00 plus end HHmm00, with sessions joined by ';'. A session from 0845 to 1345 gives
     * 084500134500, and an end of 0000 is written as 240000 so a session ending at midnight stays
     * after its start.
     */
    private Pair2<TradeSchedule, Integer> computeTradingTime() {
        TradeSchedule schedule = TradeSchedule.Empty;

        int openTime = -1;

        if (mUseFlowTime) {
            return Pair2.of(schedule, openTime);
        }
        if (mSymbolInfo == null
                || mSymbolInfo.getDateRanges() == null) {
            return Pair2.of(schedule, openTime);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        StringBuilder sb = new StringBuilder();
        List<Pair2<Date, Date>> dateRanges = new ArrayList<>();
        dateRanges.addAll(mSymbolInfo.getDateRanges());
        for (Pair2<Date, Date> range : dateRanges) {
            sb.append(sdf.format(range.first) + "00");
            if (sdf.format(range.second).contentEquals("0000")) {
                sb.append("240000");
            } else {
                sb.append(sdf.format(range.second) + "00");
            }

            sb.append(";");
        }
        // Removes the trailing ';' added after the last session.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        String openTimeStr = null;
        // The opening time is the first six digits, the start of the first session: 084500 parses
        // to 84500. With no sessions the result stays Empty and -1.
        if (sb.length() >= 6) {
            openTimeStr = sb.substring(0, 6);
            openTime = Integer.parseInt(openTimeStr);
            schedule = new TradeSchedule(sb.toString());
        }
        return Pair2.of(schedule, openTime);
    }

    /**
     * Unparsable text yields DataConstants.INVALID_VALUE instead of throwing.
     */
    private double parseValue(String value) {
        double result = DataConstants.INVALID_VALUE;
        try {
            result = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            result = DataConstants.INVALID_VALUE;
        }
        return result;
    }

    /**
     * Combines the quote prices from mDayChartAttrFromQuote with the high and low found by
     * computeDayRange. Every caller checks that mDayChartAttrFromQuote is set, since it is
     * dereferenced unconditionally.
     */
    private DayInfo buildDayChartAttr(List<BarPoint> dataList) {
        if (AppDebug.isLogEnabled()) {
            logger.debug(
                    "updateDayChartAttr [{}.{}] dataList {}",
                    mTradingTime.first,
                    mTradingTime.second,
                    dataList == null ? "null" : dataList.size()
            );
        }
        double basePrice = mDayChartAttrFromQuote.first.first;
        double openPrice = mDayChartAttrFromQuote.first.second;
        double upPrice = mDayChartAttrFromQuote.second.first;
        double downPrice = mDayChartAttrFromQuote.second.second;
        Pair2<Triple<String, Integer, Integer>, Triple<String, Integer, Integer>> dailyRange = computeDayRange(dataList);
        DayInfo dayInfo = null;
        if (dailyRange != null) {
            int upIndex = dailyRange.first.get3();
            int downIndex = dailyRange.second.get3();
            TradeSchedule schedule = null;
            if (mUseFlowTime) {
                // With mUseFlowRatio the base price becomes the midpoint of the window's high and
                // low, so 101 and 99 give 100; without it the base is marked invalid.
                if (mUseFlowRatio) {
                    try {
                        // If either formatted price does not parse, the base price keeps the
                        // previous close from the quote.
                        double highDouble = Double.valueOf(dailyRange.first.get1());
                        double lowDouble = Double.valueOf(dailyRange.second.get1());
                        basePrice = ((highDouble + lowDouble) / 2);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    basePrice = DataConstants.INVALID_VALUE;
                }

                // The schedule spans the first and last tick times, each padded to six digits and
                // concatenated without a separator: 093000 and 093512 give 093000093512.
                if (mTickDataList.size() > 0) {
                    String start = padTimeValue(mTickDataList.get(0).getTime());
                    String end = padTimeValue(mTickDataList.get(mTickDataList.size() - 1).getTime());
                    schedule = new TradeSchedule(start + end);
                } else {
                    schedule = mTradingTime.first;
                }
            } else {
                schedule = mTradingTime.first;
            }


            dayInfo = new DayInfo(
                    schedule,
                    mSymbolInfo.getCode(),
                    dailyRange.first.get1(),
                    dailyRange.second.get1(),
                    basePrice,
                    upPrice,
                    downPrice,
                    openPrice,
                    mVolumeUnit,
                    0,
                    1,
                    dailyRange.first.get2(),
                    dailyRange.second.get2(),
                    upIndex,
                    downIndex
            );
            // Index lookup is skipped when computeDayRange returned -1 placeholders, as it does
            // for an empty list or a missing spread table.
            if (upIndex != -1 && downIndex != -1) {
                dayInfo.locateHighLowIndices(dataList);
            }
        }
        return dayInfo;
    }

    /**
     * Left-pads a non-negative HHmmss integer to six digits: 93000 becomes 093000 and 0 becomes
     * 000000.
     */
    private String padTimeValue(int time) {
        if (time == 0) {
            return "000000";
        } else if (time < 10) {
            return "00000" + time;
        } else if (time < 100) {
            return "0000" + time;
        } else if (time < 1000) {
            return "000" + time;
        } else if (time < 10000) {
            return "00" + time;
        } else if (time < 100000) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    /**
     * Returns (high, low), each as (formatted price, -1, time). In both branches the third value
     * is a time of day, not a list position. An empty list or a missing spread table gives empty
     * strings and -1.
     */
    private Pair2<Triple<String, Integer, Integer>, Triple<String, Integer, Integer>> computeDayRange(List<BarPoint> chartDataList) {
        int upIndex = -1;
        int downIndex = -1;

        Pair2<Triple<String, Integer, Integer>, Triple<String, Integer, Integer>> ret = null;

        if (chartDataList != null
                && chartDataList.size() > 0
                && mSpreadTable != null) {
            // Flow time scans the tick window itself; the strict comparisons keep the first tick
            // that reaches the high or low.
            if (mUseFlowTime) {
                double closeUp = -Double.MAX_VALUE;
                double closeDown = Double.MAX_VALUE;
                for (int i = 0; i < chartDataList.size(); i++) {
                    BarPoint point = chartDataList.get(i);
                    double price = point.getPrice();
                    int time = point.getTime();
                    if (price > closeUp) {
                        closeUp = price;
                        upIndex = time;
                    }
                    if (price < closeDown) {
                        closeDown = price;
                        downIndex = time;
                    }
                }
                ret = Pair2.of(
                        Triple.of(mSpreadTable.formatSpread(closeUp), -1, normalizeTime(upIndex)),
                        Triple.of(mSpreadTable.formatSpread(closeDown), -1, normalizeTime(downIndex))
                );
            } else {
                // Minute bars take the high and low from the min-tick object: the raw integer is
                // passed through applyDecimalScale with the symbol precision, and the time is cut
                // to the minute, 93045 becoming 93000.
                Triple<Integer, Integer, Integer> highTrp = mMinTick.getHighInfo();
                Triple<Integer, Integer, Integer> lowTrp = mMinTick.getLowInfo();
                double closeUp = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(highTrp.get1().toString(), mSymbolInfo.getPrecision()));
                int upIdx = highTrp.get2() / 100 * 100;
                double closeDowm = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(lowTrp.get1().toString(), mSymbolInfo.getPrecision()));
                int downIdx = lowTrp.get2() / 100 * 100;
                ret = Pair2.of(
                        Triple.of(mSpreadTable.formatSpread(closeUp), -1, normalizeTime(upIdx)),
                        Triple.of(mSpreadTable.formatSpread(closeDowm), -1, normalizeTime(downIdx))
                );
            }
        } else {
            ret = Pair2.of(
                    Triple.of("", -1, -1),
                    Triple.of("", -1, -1)
            );
        }
        return ret;
    }

    /**
     * Finds the highest and lowest close and their list positions; strict comparisons keep the
     * first occurrence. Volume style and factor carry over from the previous attribute, defaulting
     * to 0 and 1.
     */
    private SeriesInfo buildPeriodAttr(List<PointData> dataList) {
        double max = DataConstants.INVALID_VALUE;
        double min = Double.MAX_VALUE;
        int maxIndex = 0;
        int minIndex = 0;
        for (int i = 0; i < dataList.size(); i++) {
            PointData point = dataList.get(i);
            if (point.getPrice() > max) {
                max = point.getPrice();
                maxIndex = i;
            }
            if (point.getPrice() < min) {
                min = point.getPrice();
                minIndex = i;
            }
        }
        int prevMAItem = 0;
        double prevUnit = 1;
        if (mPeriodChartAttr != null) {
            prevMAItem = mPeriodChartAttr.getVolumeStyle();
            prevUnit = mPeriodChartAttr.getVolumeFactor();
        }
        SeriesInfo attr = new SeriesInfo(
                mSymbolInfo.getCode(),
                mCurrentPeriod,
                String.valueOf(max),
                String.valueOf(min),
                maxIndex,
                minIndex,
                mVolumeUnit,
                prevMAItem,
                prevUnit
        );
        return attr;
    }

    /**
     * Converts minute-bar items start..end into BarPoints, merges them into mMinTickDataList and
     * pushes the whole day. It is synchronized with processTickData and refreshChart, which read
     * and write the same caches.
     */
    private synchronized void processMinTickData(int start, int end, TradeChartView pView) {
        // A different trading date from the data object starts a new session: the callback is told
        // on the main thread, the view is cleared and all cached state, including
        // mDayChartAttrFromQuote, is reset. Nothing is drawn afterwards until refreshChart
        // supplies quote prices again.
        if (mTDate != null) {
            Triple<Integer, Integer, Integer> tradeCtx = mMinTick.getTDate();
            if (mTDate.get1().intValue() != tradeCtx.get1().intValue()
                    || mTDate.get2().intValue() != tradeCtx.get2().intValue()
                    || mTDate.get3().intValue() != tradeCtx.get3().intValue()) {
                if (mCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because ClearCallbackTask may null the field before
                            // the post runs.
                            if (mCallback != null) {
                                mCallback.onTradingDateChanged();
                            }
                        }
                    });
                }
                clearChartView(pView);
                resetChartState();
            }
        }
        mTDate = mMinTick.getTDate();
        if (AppDebug.isLogEnabled()) {
            logger.debug("processSymbolMinTickData isEmpty start {} end {}", start, end);
        }
        if (mSymbolKey == null) {
            return;
        }
        // priceRatio is read from the symbol flags and divides field 229 below.
        int priceRatio = mSymbolKey.getSymbolInfo().getFlags();
        for (int i = start; i <= end; i++) {
            QuoteData data = mMinTick.getItem(i);
            if (data == null) {
                continue;
            }
            double openPrice = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(data.getValue(48).toString(), mSymbolInfo.getPrecision()));
            double closePrice = Double.parseDouble(data.getValue(51).toString());
            double volume = Double.parseDouble(data.getValue(52).toString());
            double openInterest = Double.parseDouble(data.getValue(229).toString());

            // A positive field 229 value divided by priceRatio is added to the close price; zero
            // or negative values leave it unchanged.
            if(openInterest > 0) {
                closePrice += openInterest / priceRatio;
            }
            int time = Integer.parseInt(data.getValue(47).toString());
            // The map key is the raw time in minutes (93015 gives 930), so a later item for the
            // same minute replaces the earlier bar. The point gets the normalized time cut to the
            // minute: 243015 becomes 3015, then 3000.
            int key = time / 100;
            time = normalizeTime(time);
            int keyTime = (time / 100) * 100;
            BarPoint point;
            // L2 bars carry three extra prices from fields 7, 8 and 9; other types fill those
            // slots with INVALID_VALUE.
            if (MIN_TICK_TYPE == MinTickType.L2) {
                double bidPrice = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(data.getValue(7).toString(), mSymbolInfo.getPrecision()));
                double askPrice = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(data.getValue(8).toString(), mSymbolInfo.getPrecision()));
                double refPrice = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(data.getValue(9).toString(), mSymbolInfo.getPrecision()));
                point = new BarPoint(keyTime, openPrice, closePrice, volume, bidPrice, askPrice, refPrice);
            } else {
                point = new BarPoint(keyTime, openPrice, closePrice, volume,
                        DataConstants.INVALID_VALUE, DataConstants.INVALID_VALUE, DataConstants.INVALID_VALUE);
            }
            mMinTickDataList.put(key, point);
        }
        // The whole day is rebuilt and pushed on every update, not just the new bars; the list
        // copy is what the view receives.
        if (!mMinTickDataList.isEmpty()) {
            if (mDayChartAttrFromQuote != null) {
                ArrayList<BarPoint> dataList = new ArrayList<BarPoint>(mMinTickDataList.values());
                mDayChartAttr = buildDayChartAttr(dataList);
                if (mDayChartAttr != null) {
                    pushIntradayData(new TradeDay(mDayChartAttr, 0, mMinTickDataList.size() - 1, mMinTickDataList.size(), dataList), pView);
                }
            }
        }
    }

    /**
     * Appends new tick items to the sliding window and pushes the window as an intraday day.
     */
    private synchronized void processTickData(int start, int end, TradeChartView pView) {
        if (mTDate != null) {
            Triple<Integer, Integer, Integer> tradeCtx = mTick.getTDate();
            // Unlike the minute-bar path, a null trading date from the tick object or a null part
            // in the stored one counts as a change.
            boolean equals = tradeCtx != null
                    && mTDate.get1() != null
                    && mTDate.get2() != null
                    && mTDate.get3() != null
                    && mTDate.get1().intValue() == tradeCtx.get1().intValue()
                    && mTDate.get2().intValue() == tradeCtx.get2().intValue()
                    && mTDate.get3().intValue() == tradeCtx.get3().intValue();
            if (!equals) {
                if (mCallback != null) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onTradingDateChanged();
                            }
                        }
                    });
                }
                clearChartView(pView);
                resetChartState();
            }
        }
        mTDate = mTick.getTDate();
        if (mSymbolKey == null) {
            return;
        }
        // Items up to mLastUpdateTickIndex were already appended. With last index 10, a call for
        // 8..15 processes 11..15, and a call ending at 10 or below does nothing.
        if (end <= mLastUpdateTickIndex) {
            if (AppDebug.isLogEnabled()) {
                logger.debug("endIndex <= mLastUpdateIndex");
            }
            return;
        } else {
            if (start <= mLastUpdateTickIndex) {
                start = mLastUpdateTickIndex + 1;
            }
        }

        if (AppDebug.isLogEnabled()) {
            logger.debug("processSymbolTickData isEmpty start {} end {}", start, end);
        }
        for (int i = start; i <= end; i++) {
            QuoteData data = mTick.getItem(i);
            if (data == null) {
                continue;
            }
            double closePrice = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(data.getValue(49).toString(), mSymbolInfo.getPrecision()));
            double volume = Double.parseDouble(data.getValue(51).toString());
            double acc = Double.parseDouble(data.getValue(52).toString());
            int time = normalizeTime(Integer.parseInt(data.getValue(47).toString()));
            BarPoint point = new BarPoint(time, closePrice, volume, acc,
                    DataConstants.INVALID_VALUE, DataConstants.INVALID_VALUE, DataConstants.INVALID_VALUE);
            mTickDataList.add(point);
        }
        // Recorded even when items in the range were null and skipped, so they are not retried.
        mLastUpdateTickIndex = end;
        // Keeps only the newest mFlowTimeTickSize ticks: with 60 allowed and 65 held, the 5 oldest
        // are dropped.
        while (mTickDataList.size() > mFlowTimeTickSize) {
            mTickDataList.remove(0);
        }

        if (!mTickDataList.isEmpty()) {
            if (mDayChartAttrFromQuote != null) {
                mDayChartAttr = buildDayChartAttr(mTickDataList);
                if (mDayChartAttr != null) {
                    // The view gets a copy because mTickDataList keeps changing on the executor
                    // thread.
                    pushIntradayData(new TradeDay(mDayChartAttr, 0, mTickDataList.size() - 1, mTickDataList.size(), new ArrayList<BarPoint>(mTickDataList)), pView);
                }
            }
        }
    }

    /**
     * Builds the daily points once per period from mHist. It returns while the series is empty,
     * before today is known, or once more than one point exists, so later live updates go through
     * buildPeriodChartData instead.
     */
    private void processHistData(TradeChartView pView) {
        if (mHist == null) {
            return;
        }
        if (mHist.getCount() == 0) {
            return;
        }
        if (mTodayForHistory == null) {
            return;
        }
        if (mPeriodDataList.size() > 1) {
            return;
        }
        Date endDate = adjustDateForPeriod(mTodayForHistory);
        if (AppDebug.isLogEnabled()) {
            logger.debug("processSymbolHistData endDate {}", endDate);
        }
        SimpleDateFormat dateFormat = DateUtils.getFormat("yyyyMMdd");
        // The window start as a yyyyMMdd number, comparable with the item timestamps.
        long lastRequestHistDate = Long.parseLong(dateFormat.format(endDate));
        // The loop below stops at the first item older than the window start, so items are taken
        // as running from newest to oldest; this check asks whether even the last item is still
        // inside the window. If so and the series is incomplete, more history is requested and the
        // HandleSymbolHistTask reply calls this method again.
        if (((HistItem) mHist.getPoint(mHist.getCount() - 1)).getTimestamp() > lastRequestHistDate
                && !mHist.isComplete()) {
            if (mSymbolKey != null) {
                mSymbolKey.requestHist(mHist);
            }
            return;
        }
        for (int i = 0; i < mHist.getCount(); i++) {
            HistItem item = (HistItem) mHist.getPoint(i);
            Long key = item.getTimestamp();
            Date date = DateUtils.parseWithFormat(String.valueOf(item.getTimestamp()), dateFormat, true);
            // Items on the window start date itself are kept.
            if (date.compareTo(endDate) < 0) {
                break;
            }
            mPeriodDataList.put(key, new PointData(item.close, item.volume, date));
        }
        // The live point overwrites history for its date.
        if (mQuoteUpdate != null) {
            mPeriodDataList.put(Long.parseLong(dateFormat.format(mQuoteUpdate.getDate())), mQuoteUpdate);
        }
        if (mPeriodDataList.size() > 0) {
            ArrayList<PointData> chartDataList = new ArrayList<PointData>(mPeriodDataList.values());
            mPeriodChartAttr = buildPeriodAttr(chartDataList);
            pushPeriodData(new SummaryData(mPeriodChartAttr, chartDataList.size(), 0, chartDataList.size() - 1, chartDataList), pView);
        }
    }

    /**
     * Start of the history window: periods 1 to 3 go back 30, 90 and 180 days, period 4 truncates
     * to the start of the year, and 0 or any other value keeps the date itself.
     */
    private Date adjustDateForPeriod(Date pDate) {
        Date adjustedDate = null;
        switch (mCurrentPeriod) {
            case 0:
                adjustedDate = pDate;
                break;
            case 1:
                adjustedDate = DateUtils.addDays(pDate, -30);
                break;
            case 2:
                adjustedDate = DateUtils.addDays(pDate, -90);
                break;
            case 3:
                adjustedDate = DateUtils.addDays(pDate, -180);
                break;
            case 4:
                adjustedDate = DateUtils.truncateToYear(pDate);
                break;
            default:
                adjustedDate = pDate;
                break;
        }
        return adjustedDate;
    }

    /**
     * Reads previous close, limits and open from the quote fields into mDayChartAttrFromQuote. The
     * exact text -999999999 for a limit, and any unparsable value, become INVALID_VALUE.
     */
    private void updateDayChartRange() {
        double basePrice;
        double upPrice;
        double downPrice;
        double openPrice;
        basePrice = parseValue(mFieldForChart[KEY_CHART_INDEX_PRE_CLOSE].value);
        String up = mFieldForChart[KEY_CHART_INDEX_UP_LIMIT].value;
        if (up.contentEquals("-999999999")) {
            upPrice = DataConstants.INVALID_VALUE;
        } else {
            upPrice = parseValue(up);
        }
        String dowm = mFieldForChart[KEY_CHART_INDEX_DOWN_LIMIT].value;
        if (dowm.contentEquals("-999999999")) {
            downPrice = DataConstants.INVALID_VALUE;
        } else {
            downPrice = parseValue(dowm);
        }
        openPrice = parseValue(mFieldForChart[KEY_CHART_INDEX_OPEN].value);
        if (AppDebug.isLogEnabled()) {
            logger.debug("updateDayChartAttrFromQuote {} {} {} {}", basePrice, openPrice, upPrice, downPrice);
        }
        // Either branch leaves the pair holding the current four values; a new pair is created
        // only on first use or when one of them changed.
        if (mDayChartAttrFromQuote == null) {
            mDayChartAttrFromQuote = Pair2.of(
                    Pair2.of(basePrice, openPrice),
                    Pair2.of(upPrice, downPrice)
            );
        } else {
            if (basePrice != mDayChartAttrFromQuote.first.first
                    || openPrice != mDayChartAttrFromQuote.first.second
                    || upPrice != mDayChartAttrFromQuote.second.first
                    || downPrice != mDayChartAttrFromQuote.second.second) {
                mDayChartAttrFromQuote = Pair2.of(
                        Pair2.of(basePrice, openPrice),
                        Pair2.of(upPrice, downPrice)
                );
            }
        }
    }

    /**
     * Redraws from cached data and the latest quote fields; it does nothing until
     * UpdateChartValuesTask has stored both arrays.
     */
    private synchronized void refreshChart(TradeChartView pView) {
        if (mFieldForChart == null) {
            return;
        }
        if (mQuoteDataItemsForChart == null) {
            return;
        }
        if (mCurrentPeriod == 0) {
            // Quote prices are refreshed first because the day attribute built below is derived
            // from them.
            updateDayChartRange();
            if (mUseFlowTime) {
                if (mTickDataList == null || mDayChartAttrFromQuote == null) {
                    // A null payload only hides the progress bar in pushIntradayData.
                    pushIntradayData(null, pView);
                } else {
                    mDayChartAttr = buildDayChartAttr(mTickDataList);
                    int size = mTickDataList.size();
                    TradeDay data = null;
                    if (mDayChartAttr != null) {
                        // An empty window gets a start index of -1 and an end index of -1.
                        data = new TradeDay(mDayChartAttr, (size == 0) ? -1 : 0, size - 1, mTickDataList.size(), new ArrayList<BarPoint>(mTickDataList));
                        pushIntradayData(data, pView);
                    }
                }

            } else {
                if (mMinTickDataList == null || mDayChartAttrFromQuote == null) {
                    pushIntradayData(null, pView);
                } else {
                    ArrayList<BarPoint> dataList = new ArrayList<BarPoint>(mMinTickDataList.values());
                    mDayChartAttr = buildDayChartAttr(dataList);
                    if (mDayChartAttr != null) {
                        int size = mMinTickDataList.size();
                        TradeDay data = new TradeDay(mDayChartAttr, (size == 0) ? -1 : 0, size - 1, mMinTickDataList.size(), dataList);
                        pushIntradayData(data, pView);
                    }
                }
            }
            // Forex symbols keep their drawer; other markets recheck whether the price-limit
            // drawer applies, which needs both limit fields filled.
            if (mSymbolInfo != null
                    && mSymbolInfo.getMarketType().getVersionCode() != MarketType.FOREX.getVersionCode()) {
                resolveDefaultDrawer(pView);
            }
        } else {
            updateQuoteUpdate();
            // Runs only while mTodayForHistory is null, that is after a reset or on the first
            // refresh of a period; it loads today's date and builds the history points before the
            // live point is added.
            if (mTodayForHistory == null) {
                updateTodayForHistory();
                processHistData(pView);
            }
            pushPeriodData(buildPeriodChartData(), pView);
        }
    }

    /**
     * Drops every data source whichever mode is active; each release returns early when its object
     * is absent.
     */
    private void releaseAllRefs() {
        releaseMinTickRef();
        releaseHistRef();
        releaseTickRef();
    }

    /**
     * Clears all derived data and dates but keeps the data objects and references, so the next
     * processing call rebuilds from them. With mTDate null, the next data is not compared against
     * the old trading date.
     */
    private void resetChartState() {
        mPeriodChartAttr = null;
        mDayChartAttr = null;
        mDayChartAttrFromQuote = null;
        mPeriodDataList.clear();
        mMinTickDataList.clear();
        mTickDataList.clear();
        mQuoteUpdate = null;
        mTodayForHistory = null;
        mTDate = null;
        mLastIntradayChartData = null;
        mLastUpdateTickIndex = -1;
    }

    /**
     * Configures the view for the intraday chart: resolves the drawer list and mode, the price
     * formatter and volume display, then marks the drawer as set up.
     */
    private void setupIntradayChart(TradeChartView pView) {
        if (pView == null) {
            return;
        }
        int versionCode = mSymbolInfo.getMarketType().getVersionCode();
        int rank = mSymbolInfo.getSubSymbolType();
        int precision = mSymbolInfo.getPrecision();
        ChartInfo chartInfo = new ChartInfo(
                true,
                "",
                2
        );
        TradeDrawMode mode = resolveIntradayMode(versionCode);
        // Stored here for resolveDefaultDrawer, which falls back to it.
        mDefaultReplaceChartDrawer = mUiConfig.getIntradayChartDrawer();
        SpreadPriceStep priceStep = new SpreadPriceStep(mSpreadTable, chartInfo, versionCode, rank, precision);
        boolean isFuturePriceDiff = false;
        // Only sub-type 1 of the TW_FUTURE market is flagged as a future price-difference symbol.
        if (versionCode == MarketType.TW_FUTURE.getVersionCode() && rank == 1) {
            isFuturePriceDiff = true;
        }
        pView.setIsFuturePriceDiffSymbol(isFuturePriceDiff);
        if(mUseSimpleMode) {
            pView.setProductHasVolume(false);
        } else {
            pView.setProductHasVolume(isVolumeEnabled());
        }
        pView.setChartStyler(createChartStyler());
        pView.setChartFormatter(priceStep);
        pView.setTradeDrawMode(mode, mUseSimpleMode, mUseFlowTime, mFlowTimeTickSize, MIN_TICK_TYPE, mSymbolInfo);
        mIsAllowParentInterceptTouchEvent = true;
        mIsInitSimpleModeDrawer = true;
        mIsInitDrawer = true;
    }

    /**
     * Same setup for history, but with BasePriceStep, the history mode and flow time off; the
     * drawer list is left as it is.
     */
    private void setupHistoryChart(TradeChartView pView) {
        if (pView == null) {
            return;
        }
        int versionCode = mSymbolInfo.getMarketType().getVersionCode();
        int rank = mSymbolInfo.getSubSymbolType();
        int precision = mSymbolInfo.getPrecision();
        ChartInfo chartInfo = new ChartInfo(
                true,
                "",
                2
        );

        BasePriceStep priceStep = new BasePriceStep(mSpreadTable, chartInfo, versionCode, rank, precision);
        if(mUseSimpleMode) {
            pView.setProductHasVolume(false);
        } else {
            pView.setProductHasVolume(isVolumeEnabled());
        }
        pView.setChartStyler(createChartStyler());
        pView.setChartFormatter(priceStep);
        pView.setTradeDrawMode(TradeDrawMode.Histroy, mUseSimpleMode, false, 0, MIN_TICK_TYPE, mSymbolInfo);
        mIsAllowParentInterceptTouchEvent = true;
        mIsInitDrawer = true;
    }

    /**
     * Volume is hidden here whatever the simple-mode setting.
     */
    private void setupInvalidChart(TradeChartView pView) {
        if (pView == null) {
            return;
        }
        int versionCode = mSymbolInfo.getMarketType().getVersionCode();
        int rank = mSymbolInfo.getSubSymbolType();
        int precision = mSymbolInfo.getPrecision();
        ChartInfo chartInfo = new ChartInfo(
                true,
                "",
                2
        );

        SpreadPriceStep priceStep = new SpreadPriceStep(mSpreadTable, chartInfo, versionCode, rank, precision);
        pView.setProductHasVolume(false);
        pView.setChartStyler(createChartStyler());
        pView.setChartFormatter(priceStep);
        pView.setTradeDrawMode(TradeDrawMode.Invalid, mUseSimpleMode, false, 0, MIN_TICK_TYPE, mSymbolInfo);
        mIsAllowParentInterceptTouchEvent = true;
        mIsInitDrawer = true;
    }

    /**
     * Like every public method below, this only queues a task on this presenter's executor, so its
     * effect happens later and in call order.
     */
    public void setActiveRef(boolean pActive) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("setActiveRef");
        }
        mExecutor.execute(new ActiveRefTask(pActive));
    }

    public void toVisibleForQuoteList(TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("toVisibleForQuoteList");
        }
        mExecutor.execute(new QuoteListVisibleTask(pView));
    }

    public void initIntradayDrawer(TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("initIntradayDrawer");
        }
        mExecutor.execute(new InitIntradayDrawerTask(pView));
    }

    public void initInvalidSymbolDrawer(TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("initInvalidSymbolDrawer");
        }
        mExecutor.execute(new InitInvalidDrawerTask(pView));
    }

    public void initHistoryDrawer(TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("initHistoryDrawer");
        }
        mExecutor.execute(new InitHistoryDrawerTask(pView));
    }

    public void deleteSymbolKeyRef() {
        if (AppDebug.isLogEnabled()) {
            logger.debug("deleteSymbolKeyRef");
        }
        mExecutor.execute(new DeleteSymbolKeyRefTask());
    }

    public void clearCallback() {
        if (AppDebug.isLogEnabled()) {
            logger.debug("clearCallback");
        }
        mExecutor.execute(new ClearCallbackTask());
    }

    public void clearWrapperData() {
        if (AppDebug.isLogEnabled()) {
            logger.debug("clearWrapperData");
        }
        mExecutor.execute(new ClearWrapperTask());
    }

    public void clearDrawerData(TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("clearDrawerData");
        }
        mExecutor.execute(new ClearDrawerTask(pView));
    }

    public void setStateInfo(SettleState pSettle, String pTrade) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("setStateInfo");
        }
        mExecutor.execute(new SetStateInfoTask(pSettle, pTrade));
    }

    public void setUseFlowTime(boolean pUse, int pTickSize) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("setUseFlowTime");
        }
        mExecutor.execute(new SetFlowTimeTask(pUse, pTickSize));
    }

    public void changeCurrentPeriod(int pPeriod, TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("changeCurrentPeriod");
        }
        mExecutor.execute(new ChangePeriodTask(pPeriod, pView));
    }

    public void toVisibleForChartHelper(TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("toVisibleForChartHelper");
        }
        mExecutor.execute(new ChartHelperVisibleTask(pView));
    }

    public void updateSymbolKey(SymbolKey pKey) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("updateSymbolKey");
        }
        mExecutor.execute(new UpdateSymbolKeyTask(pKey));
    }

    /**
     * refreshChart needs both arrays, so this must be queued before onQuoteTableUpdate for
     * anything to draw.
     */
    public void updateChartValues(Field[] pFields, QuoteValue[] pItems) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("updateChartValues");
        }
        mExecutor.execute(new UpdateChartValuesTask(pFields, pItems));
    }

    public void onQuoteTableUpdate(TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("onQuoteTableUpdate");
        }
        mExecutor.execute(new QuoteTableUpdateTask(pView));
    }

    /**
     * The log reads mHist on the calling thread, while the task reads it on the executor.
     */
    public void handleSymbolHist(Object pObj, TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("handleSymbolHist {} {}", pObj, mHist);
        }
        mExecutor.execute(new HandleSymbolHistTask(pObj, pView));
    }

    public void handleSymbolMinTick(Object pObj, TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("handleSymbolMinTick {}", pObj);
        }
        mExecutor.execute(new HandleSymbolMinTickTask(pObj, pView));
    }

    public void handleSymbolTick(Object pObj, TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("handleSymbolTick {}", pObj);
        }
        mExecutor.execute(new HandleSymbolTickTask(pObj, pView));
    }

    public void handleSunRise(TradeChartView pView) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("handleSunRise");
        }
        mExecutor.execute(new SunRiseTask(pView));
    }

    public void destroySymbolKey(DataManager pSymbolService) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("destroySymbolKey");
        }
        mExecutor.execute(new DestroySymbolKeyTask(pSymbolService));
    }


    /**
     * Wraps times past midnight into the next day's range: 243000 becomes 3000; -1 and other
     * smaller values pass through.
     */
    private static int normalizeTime(int time) {
        if (time >= 240000) {
            return time - 240000;
        }
        return time;
    }

    /**
     * onTradingDateChanged is posted to the main thread; isReady is queried on the executor thread
     * before every push.
     */
    public static interface ChartCallback {

        void onTradingDateChanged();

        boolean isReady();
    }

    private class UpdateChartValuesTask implements Runnable {

        private Field[] mFields;
        private QuoteValue[] mItems;

        public UpdateChartValuesTask(Field[] pFields, QuoteValue[] pItems) {
            mFields = pFields;
            mItems = pItems;
        }

        /**
         * Stores the arrays only when both are present and their lengths match CHART_FIELD_LIST
         * and CHART_DATA_ITEM_LIST; otherwise the previous arrays stay.
         */
        @Override
        public void run() {
            if (mFields == null) {
                return;
            }
            if (mItems == null) {
                return;
            }
            if (mFields.length != CHART_FIELD_LIST.length) {
                return;
            }
            if (mItems.length != CHART_DATA_ITEM_LIST.length) {
                return;
            }
            mFieldForChart = mFields;
            mQuoteDataItemsForChart = mItems;
        }
    }

    private class DestroySymbolKeyTask implements Runnable {

        private DataManager mSymbolService;

        public DestroySymbolKeyTask(DataManager pSymbolService) {
            mSymbolService = pSymbolService;
        }

        /**
         * Hands the key back to the DataManager and nulls it; data references are released
         * separately by DeleteSymbolKeyRefTask.
         */
        @Override
        public void run() {
            if (mSymbolKey != null) {
                mSymbolService.releaseSymbolKey(mSymbolKey);
                mSymbolKey = null;
            }
        }
    }

    private class ActiveRefTask implements Runnable {

        private boolean mActive;

        public ActiveRefTask(boolean pActive) {
            mActive = pActive;
        }

        /**
         * Registers or unregisters the reference for the active mode without creating or releasing
         * the data object. Unregistering happens only when the data object exists, since the
         * minute-bar call takes its frequency and type from it.
         */
        @Override
        public void run() {
            if (mSymbolKey == null) {
                return;
            }
            if (mUseFlowTime) {
                if (mActive && mIsTickRef == false) {
                    mSymbolKey.addTickRef(QuoteDataType.Price, mFlowTimeTickSize);
                    mIsTickRef = true;
                } else if (!mActive && mIsTickRef && mTick != null) {
                    mSymbolKey.unrefTick(QuoteDataType.Price);
                    mIsTickRef = false;
                }
            } else {
                if (mActive && mIsMinTickRef == false) {
                    mSymbolKey.addMinTickRef(MIN_TICK_FREQ_TYPE, MIN_TICK_TYPE);
                    mIsMinTickRef = true;
                } else if (!mActive && mIsMinTickRef && mMinTick != null) {
                    mSymbolKey.unrefMinTick(mMinTick.getFreqType(), mMinTick.getMinTickType());
                    mIsMinTickRef = false;
                }
            }
        }
    }

    private class DeleteSymbolKeyRefTask implements Runnable {

        public DeleteSymbolKeyRefTask() {
        }

        @Override
        public void run() {
            releaseAllRefs();
        }
    }

    private class ChangePeriodTask implements Runnable {

        private int mPeriod;
        private TradeChartView mView;

        public ChangePeriodTask(int pPeriod, TradeChartView pView) {
            mPeriod = pPeriod;
            mView = pView;
        }

        /**
         * Runs only on a real change. The view is reconfigured first, then mCurrentPeriod is
         * updated before the reset and the data request, since requestSymbolData branches on it.
         */
        @Override
        public void run() {
            if (mCurrentPeriod != mPeriod) {
                mIsInitDrawer = false;
                mIsChartViewDataDirty = true;
                updateEnableState(mView);
                if (mPeriod == 0) {
                    setupIntradayChart(mView);
                } else {
                    setupHistoryChart(mView);
                }
                // True when switching between intraday and any history period, which changes the
                // data source, so all references are dropped and requested anew. Between two
                // history periods mHist is kept, and the reset leaves mTodayForHistory null so
                // refreshChart reprocesses it for the new window.
                boolean ret = eitherZero(mCurrentPeriod, mPeriod);
                mCurrentPeriod = mPeriod;
                resetChartState();
                if (ret) {
                    releaseAllRefs();
                    requestSymbolData(mView);
                }
                refreshChart(mView);
            }
        }
    }

    private class ChartHelperVisibleTask implements Runnable {

        private TradeChartView mView;

        public ChartHelperVisibleTask(TradeChartView pView) {
            mView = pView;
        }

        /**
         * Requests data only while no minute-bar reference is held; requestSymbolData itself skips
         * objects that already exist.
         */
        @Override
        public void run() {
            if (mSymbolKey != null) {
                if (mIsMinTickRef == false) {
                    requestSymbolData(mView);
                }
            }
        }
    }

    private class UpdateSymbolKeyTask implements Runnable {

        private SymbolKey mKey;

        public UpdateSymbolKeyTask(SymbolKey pKey) {
            mKey = pKey;
        }

        /**
         * Replaces the key even with null, after which most tasks return early. Data objects
         * created from the previous key are not released here.
         */
        @Override
        public void run() {
            mSymbolKey = mKey;
            if (mSymbolKey == null) {
                return;
            }
            mSymbolInfo = mSymbolKey.getSymbolInfo();
            if (mSymbolInfo.hasMarketType()) {
                initSymbolSettings();
            }
        }
    }

    private class QuoteTableUpdateTask implements Runnable {

        private TradeChartView mView;

        public QuoteTableUpdateTask(TradeChartView pView) {
            mView = pView;
        }

        /**
         * Quote changes redraw from cached data through refreshChart.
         */
        @Override
        public void run() {
            refreshChart(mView);
        }
    }

    private class HandleSymbolHistTask implements Runnable {

        private Object mObj;
        private TradeChartView mView;

        public HandleSymbolHistTask(Object pObj, TradeChartView pView) {
            mObj = pObj;
            mView = pView;
        }

        /**
         * Expects the payload as a list with the symbol id at 0 and the frequency at 1. Only daily
         * history for this symbol while a history period is shown is accepted; mHist is refreshed
         * from the key and then processed.
         */
        @Override
        public void run() {
            if (mObj == null) {
                return;
            }
            ArrayList<Object> content = (ArrayList<Object>) mObj;
            String symbolId = (String) content.get(0);
            FreqType freq = (FreqType) content.get(1);
            if (mSymbolKey != null && mSymbolKey.isSameSymbol(symbolId)) {
                if (mCurrentPeriod == 0) {
                    return;
                }
                if (freq != HIST_FREQ_TYPE) {
                    return;
                }
                mSymbolKey.updateHist(mHist);
                processHistData(mView);
            } else {
                return;
            }
        }
    }

    private class SunRiseTask implements Runnable {

        private TradeChartView mView;

        public SunRiseTask(TradeChartView pView) {
            mView = pView;
        }

        /**
         * Starts over for a new day: clears the view and caches, drops every reference and
         * requests the current mode's data again.
         */
        @Override
        public void run() {
            clearChartView(mView);
            resetChartState();
            mTodayForHistory = null;
            releaseAllRefs();
            requestSymbolData(mView);
        }
    }

    private class HandleSymbolTickTask implements Runnable {

        private Object mObj;
        private TradeChartView mView;

        public HandleSymbolTickTask(Object pObj, TradeChartView pView) {
            mObj = pObj;
            mView = pView;
        }

        /**
         * Payload list: symbol id at 0, data type at 2, start index at 3 and an integer at 4. Only
         * price ticks for this symbol with a non-negative value at 4 are handled.
         */
        @Override
        public void run() {
            ArrayList<Object> content = (ArrayList<Object>) mObj;
            String symbolId = (String) content.get(0);
            if (mSymbolKey == null) {
                return;
            }
            if (mSymbolKey.isSameSymbol(symbolId) == false) {
                return;
            }
            int currIndex = ((Integer) content.get(4)).intValue();
            if (currIndex < 0) {
                return;
            }
            if (((QuoteDataType) content.get(2)) != QuoteDataType.Price) {
                return;
            }
            int startIndex = ((Integer) content.get(3)).intValue();

            if (mTick == null) {
                mTick = mSymbolKey.createTick(QuoteDataType.Price);
            } else {
                mSymbolKey.updateTick(mTick, startIndex, currIndex);
            }
            // Processes start through start plus the value at 4 minus one, so 100 and 5 give
            // 100..104; processTickData then skips anything already appended.
            processTickData(startIndex, startIndex + currIndex - 1, mView);
        }
    }

    private class InitIntradayDrawerTask implements Runnable {

        private TradeChartView mView;

        public InitIntradayDrawerTask(TradeChartView pView) {
            mView = pView;
        }

        @Override
        public void run() {
            setupIntradayChart(mView);
        }
    }

    private class InitInvalidDrawerTask implements Runnable {

        private TradeChartView mView;

        public InitInvalidDrawerTask(TradeChartView pView) {
            mView = pView;
        }

        @Override
        public void run() {
            setupInvalidChart(mView);
        }
    }

    private class InitHistoryDrawerTask implements Runnable {

        private TradeChartView mView;

        public InitHistoryDrawerTask(TradeChartView pView) {
            mView = pView;
        }

        @Override
        public void run() {
            setupHistoryChart(mView);
        }
    }

    private class HandleSymbolMinTickTask implements Runnable {

        private Object mObj;
        private TradeChartView mView;

        public HandleSymbolMinTickTask(Object pObj, TradeChartView pView) {
            mObj = pObj;
            mView = pView;
        }

        /**
         * Payload list: symbol id at 0, frequency at 2, min-tick type at 3 and two integers at 4
         * and 5. Notifications for another frequency, another type, or while a history period is
         * shown are ignored.
         */
        @Override
        public void run() {
            ArrayList<Object> content = (ArrayList<Object>) mObj;
            String symbolId = (String) content.get(0);
            if (mSymbolKey == null) {
                return;
            }
            if (mSymbolKey.isSameSymbol(symbolId) == false) {
                return;
            }
            FreqType freqType = (FreqType) content.get(2);
            MinTickType minTickType = (MinTickType) content.get(3);
            int start = (Integer) content.get(4);
            int end = (Integer) content.get(5);
            if (freqType != MIN_TICK_FREQ_TYPE || minTickType != MIN_TICK_TYPE || mCurrentPeriod != 0) {
                return;
            }
            if (mMinTick == null) {
                mMinTick = mSymbolKey.createMinTick(
                        MIN_TICK_FREQ_TYPE,
                        MIN_TICK_TYPE
                );
            } else {
                mSymbolKey.updateMinTick(
                        mMinTick,
                        start,
                        end
                );
            }
            if (mMinTick != null) {
                // The processed range is start through start plus the second integer minus one: 20
                // and 3 give 20..22.
                processMinTickData(start, start + end - 1, mView);
            }
        }
    }

    /**
     * True when either period is the intraday one, so the switch crosses between intraday and
     * history data.
     */
    private boolean eitherZero(int pCurrPeriod, int pNewPeriod) {
        if (pCurrPeriod == 0 || pNewPeriod == 0) {
            return true;
        }
        return false;
    }

    private class SetFlowTimeTask implements Runnable {

        private boolean mUse;
        private int mTickSize;

        public SetFlowTimeTask(boolean pUse, int pTickSize) {
            mUse = pUse;
            mTickSize = pTickSize;
        }

        /**
         * Only stores the settings; existing references, the tick window and mTradingTime, which
         * computeTradingTime built with the earlier flag, stay as they are until released or
         * rebuilt.
         */
        @Override
        public void run() {
            mUseFlowTime = mUse;
            mFlowTimeTickSize = mTickSize;
        }
    }

    private class ClearWrapperTask implements Runnable {

        public ClearWrapperTask() {

        }

        /**
         * Clears cached data but keeps references, so new notifications refill the caches.
         */
        @Override
        public void run() {
            resetChartState();
        }
    }

    private class ClearCallbackTask implements Runnable {

        public ClearCallbackTask() {
        }

        /**
         * Without a callback every later push only marks the view dirty, and trading-date changes
         * are no longer reported.
         */
        @Override
        public void run() {
            mCallback = null;
        }
    }

    private class ClearDrawerTask implements Runnable {

        private TradeChartView mView;

        public ClearDrawerTask(TradeChartView pView) {
            mView = pView;
        }

        /**
         * Posts event 64 to the view, then drops the quote arrays and drawer list, so refreshChart
         * stops drawing until new values arrive and resolveDefaultDrawer returns until a setup
         * task loads the list again.
         */
        @Override
        public void run() {
            if (mView != null) {
                Object[] args = new Object[]{};
                postChartEvent(mView, 64, args);
            }
            mFieldForChart = null;
            mQuoteDataItemsForChart = null;
            mChartDrawerList = null;
            mCurrentChartDrawerIndex = 0;
            mIsInitDrawer = false;
        }
    }

    private class SetStateInfoTask implements Runnable {

        private SettleState mSettle;
        private String mTrade;

        public SetStateInfoTask(SettleState pSettle, String pTrade) {
            mSettle = pSettle;
            mTrade = pTrade;
        }

        /**
         * The states go out with the next intraday push or drawer repost; nothing is redrawn here.
         */
        @Override
        public void run() {
            mSettleState = mSettle;
            mTradeState = mTrade;
        }
    }


    private class QuoteListVisibleTask implements Runnable {

        private TradeChartView mView;

        public QuoteListVisibleTask(TradeChartView pView) {
            mView = pView;
        }

        /**
         * Unlike requestSymbolData, this ignores mCurrentPeriod, always uses the intraday sources,
         * and reprocesses the full held range even when the data object already existed.
         */
        @Override
        public void run() {
            if (mUseFlowTime) {
                if (mIsTickRef == false && mSymbolKey != null) {
                    mSymbolKey.addTickRef(QuoteDataType.Price, mFlowTimeTickSize);
                    mIsTickRef = true;
                }
                if (mTick == null && mSymbolKey != null) {
                    mTick = mSymbolKey.createTick(QuoteDataType.Price);
                }
                if (mTick != null) {
                    // Repeated calls cost little for ticks because processTickData skips indices
                    // already appended; minute bars are re-read and replace their keys.
                    processTickData(mTick.getStartIndex(), mTick.getEndIndex(), mView);
                }
            } else {
                if (mIsMinTickRef == false && mSymbolKey != null) {
                    mSymbolKey.addMinTickRef(MIN_TICK_FREQ_TYPE, MIN_TICK_TYPE);
                    mIsMinTickRef = true;
                }
                if (mMinTick == null && mSymbolKey != null) {
                    mMinTick = mSymbolKey.createMinTick(
                            MIN_TICK_FREQ_TYPE,
                            MIN_TICK_TYPE
                    );
                }
                if (mMinTick != null) {
                    processMinTickData(mMinTick.getStartIndex(), mMinTick.getEndIndex(), mView);
                }
            }
        }
    }
}
