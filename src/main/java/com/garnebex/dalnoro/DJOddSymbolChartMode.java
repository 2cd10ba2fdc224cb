/*
 * Shows one symbol's odd-lot trade chart, delegating data loading and drawing to a
 * SymbolChartWrapperOdd that drives two TradeChartViews: an intraday view that starts visible and
 * a history view that starts hidden. onCreate builds the quote field ID tables and configures the
 * shared IndicatorManager. onCreateModeView inflates the layout, wires both chart views to the
 * wrapper and adds one hidden permission notice per chart slot. A symbol change builds a symbol
 * key and quote reference, then data events and quote table updates are routed to the wrapper and
 * to the date, status and delay text above the chart, with mCurrentPeriod choosing the target view
 * (0 for intraday). Indicator settings change through a full-screen TaSettingView, a double tap
 * that cycles custom sub-chart indicators, and a 500 ms favourite-indicator timeout.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DelayType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.quote.SymbolRef;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NoOpListener;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.symbolquote.SymbolQuoteData;
import com.garnebex.djcoreview.ta.DelayQuoteHintWindow;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.DJChartView;
import com.garnebex.djmodechart2.chart.SymbolChartWrapperOdd;
import com.garnebex.djmodechart2.chart.TradeChartView;
import com.garnebex.djmodechart2.chart.drawer.AbsTrendChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.AbstractIndicatorDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParamManager;
import com.garnebex.djmodechart2.chart.param.ChartParamListener;
import com.garnebex.djmodechart2.chart.param.ChartParamStore;
import com.garnebex.djmodechart2.chart.param.ChartTabConfig;
import com.garnebex.djmodechart2.chart.param.FavIndicatorManager;
import com.garnebex.djmodechart2.chart.param.IndicatorManager;
import com.garnebex.djmodechart2.chart.param.TaSettingView;
import com.garnebex.djtamodule.ta.param.ChartTabSettings;
import com.garnebex.djtamodule.ta.util.TAUtils;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;
import com.garnebex.djtamodule.tacoreview.ta.LookupPopupManager;

import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 技術分析 - 單一個股走勢
 */
public class DJOddSymbolChartMode extends DalnoRoBase
        implements SymbolChartWrapperOdd.ViewCallback, TradeChartView.IndicatorClickListener, TradeChartView.DoubleTapListener, DJChartView.SurfaceUpdateCallback, AbsTrendChartDrawer.PermissionNotifyListener, AbsTrendChartDrawer.LookupRectListener, LookupListener {

    private static final Logger logger = LoggerFactory.getLogger(DJOddSymbolChartMode.class);

    /**
     * 移動線區的行情欄位
     */
    private static final int KEY_LENGTH_QUOTE = SymbolQuoteData.summaryQuoteForDataFIDList.length;

    /**
     * 儀表板的行情欄位
     */
    private static final int KEY_LENGTH_CHART_FIELD = SymbolChartWrapperOdd.CHART_FIELD_LIST.length;

    /**
     * chart item, 用來計算chart
     */
    private static final int KEY_LENGTH_CHART_DATA_ITEM = SymbolChartWrapperOdd.CHART_DATA_ITEM_LIST.length;

    /**
     * 狀態既時資訊域數目
     */
    private static final int KEY_LENGTH_SYMBOL_STATUS = 1;

    /**
     * 即時delay
     */
    private static final int KEY_LENGTH_DELAY_MIN = 1;

    private static final int KEY_FLOW_TIME_TICK_SIZE = 120;

    /**
     * Prefix for the tags of the permission notice views; onCreateModeView tags them prefix + 0
     * through prefix + mMaxSupportSubChartCount, and closeSubChartPermissionNotifyView maps sub
     * chart n to suffix n + 1.
     */
    private String PERMISSION_VIEW_TAG_LABEL = "PERMISSION_VIEW";

    /**
     * Owns data loading and drawing for both chart views; created in onCreateModeView and set to
     * null in onDestroy, so the methods that use it without a null check need the view to exist.
     */
    private SymbolChartWrapperOdd mSymbolChartWrapper = null;

    /**
     * Holds the chart layout and also the permission notice views that onCreateModeView adds at
     * runtime.
     */
    private ViewGroup mFrameLayoutContainer = null;
    /**
     * Hidden while a lookup is in progress and moved down by onChartViewSurfaceUpdated in expand
     * mode.
     */
    private ViewGroup mInfoContainer = null;
    /**
     * Receives tick, minute-tick and tick-list events whatever the period, and gets the lookup,
     * permission and surface callbacks.
     */
    private TradeChartView mTradeChartView_Intraday = null;
    /**
     * Used only where mCurrentPeriod is not 0; starts with GONE visibility.
     */
    private TradeChartView mTradeChartView_History = null;
    /**
     * Header line filled by setDisplayDateTime; its height is also the Y offset that
     * getChartTopPosition gives to popups.
     */
    private TextView mDisplayDateTime = null;
    private TextView mDisplayStaticState = null;
    private TextView mDisplayDynamicState = null;
    /**
     * Rebuilt on every matching quote table update; setDisplayDateTime reads the update date from
     * slot FIELD_QUOTEUPDATE_DATE, so it needs one update to have arrived first.
     */
    private Field[] mFieldForQuote = null;
    private Field[] mFieldForChart = null;
    /**
     * Row values for indicator calculation; adjustQuoteDate reads slots 2 and 3 as yyyyMMdd start
     * and end dates.
     */
    private QuoteValue[] mQuoteDataItemsForChart = null;

    /**
     * Taken from AppObjectStore in onCreate and passed to the wrapper and to the setting view.
     */
    protected UIConfig mUIConfig = null;

    /**
     * While true, MinTick events are not forwarded to the wrapper; it starts false.
     */
    private boolean mUseFlowTime = false;

    /**
     * Filled by updateDelayInfo from the second-to-last slot of mFieldIDsForQuoteField; its value
     * feeds the delay checks in QuoteFormatUtil.
     */
    private Field mDelayMinField = null; // delay minute字串
    /**
     * Filled by updateDelayInfo from the last slot of mFieldIDsForQuoteField;
     * setDisplayStaticState splits its value on commas.
     */
    private Field mSymbolSettleStatusField = null;

    /**
     * 商品ID
     */
    protected String mSymbolID = "";

    /**
     * 商品鍵
     */
    protected SymbolKey mSymbolKey = null;

    /**
     * 商品檔
     */
    protected StockDetail mSymbolInfo = null;

    /**
     * 商品即時報價Ref
     */
    protected SymbolRef mQuoteRef = null;

    /**
     * current period
     */
    private int mCurrentPeriod = 0;

    /**
     * 移動線區欄位表id
     */
    private int[] mFieldIDsForQuoteField = null;

    /**
     * 計算指標用欄位id
     */
    private int[] mFieldIDsForQuoteDataItem = null;

    /**
     * 更新資訊日夾
     */
    private int FIELD_QUOTEUPDATE_DATE = 0;

    /**
     * 更新資訊時間
     */
    private int FIELD_QUOTEUPDATE_TIME = 1;

    /**
     * Created by createFloatingLookupWindow; positioned and shown by updateLookupData and hidden
     * by hideLookupWindow.
     */
    protected LookupPopupManager mLookupWindow = null;

    /**
     * Popup搖頭帶視窗的支撐點x
     */
    private int mLastDisplayX = -1;

    /**
     * Popup搖頭帶視窗的支撐點y
     */
    private int mLastDisplayY = -1;

    /**
     * 圖是否髒掉
     */
    protected boolean mIsChartDataDirty = false;


    /**
     * Gates both openChartSettingView and the rebuild of chart params in
     * ChartParamViewChangeListener.onChanged.
     */
    private boolean mbExpandMode = false;
    /**
     * Set by setExpandMode and consumed once by the next onChartViewSurfaceUpdated, which
     * repositions the info container.
     */
    private boolean mbExpandModeDirty = false;

    /**
     * Process-wide manager instance, configured in onCreate and handed to each TaSettingView this
     * mode opens.
     */
    private IndicatorManager mChartIndicatorMgr = IndicatorManager.getInstance();

    /**
     * A copy() of the wrapper's current param set, edited and then given back through
     * changeChartParam together with the previous set.
     */
    private SubChartDataSet mCurrentTrendChartParam;

    /**
     * Stops a second setting view from opening while one is up; cleared when the view reports it
     * closed.
     */
    private boolean mbParamSettingViewShown = false;

    /**
     * Pending timeout that applies the favourite-indicator data after
     * FAVORITE_INDICATOR_READY_TIMEOUT milliseconds if no success event came first.
     */
    private FavIndicatorReadyTimeoutRunnable mFavIndicatorReadyTimeoutRunnable = null;
    private int FAVORITE_INDICATOR_READY_TIMEOUT = 500; // 500ms
    /**
     * True from triggerFavIndicatorReadyRunnable until removeFavIndicatorReadyRunnable; a
     * favourite-indicator success event only applies data while this and mbParamSettingViewShown
     * are both true.
     */
    private boolean mbSettingViewShownDuringTimeout = false;
    /**
     * Mode parameter name read in onCreate; only the value "NO", in any letter case, turns
     * indicator changing off.
     */
    private String KEY_ENABLE_CHANGE_INDICATOR = "EnableChangeIndicator";

    /**
     * Read once at construction; loops over the permission views run this count plus one, one slot
     * for the main chart and one per sub chart.
     */
    private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getChartMaxSupportSubChartCount(true);

    /**
     * Sent to the wrapper with each param change; onDoubleTap always sets it true, while onChanged
     * sets it from the change checks.
     */
    private boolean mIsChartParamDirty = false;

    private IDisplayRangeVisibilityChangeCallback mDisplayRangeVisibilityChangeCallback = null;

    private LookupListener mLookupWindowCallback;

    /**
     * Lazily cached result of TAUtils.getBuyLinkUrl, used by the permission notices' link.
     */
    private String mXQLiteBuyLink = null;

    private IChartSettingChangeCallback mChartSettingChangeCallback = null;

    /**
     * Hint popup positioned by showDelayQuoteHint; its text is cleared whenever a matching
     * SymbolInfo event arrives.
     */
    protected DelayQuoteHintWindow mDelayQuoteHint = null;

    public DJOddSymbolChartMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DJOddSymbolChartMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJOddSymbolChartMode(Context context) {
        super(context);
    }

    /**
     * Resumes the wrapper's data agent when the view and wrapper already exist; before
     * onCreateModeView there is nothing to resume.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        if (mSymbolChartWrapper != null) {
            mSymbolChartWrapper.resumeDataAgent();
        }

    }

    /**
     * Releases both chart views, drops the symbol key and quote reference, then destroys the
     * wrapper; unlike onDestroy, the wrapper reference is kept.
     */
    @Override
    protected void onTerminate() {
        super.onTerminate();

        if (mTradeChartView_History != null) {
            mTradeChartView_History.release();
        }

        if (mTradeChartView_Intraday != null) {
            mTradeChartView_Intraday.release();
        }

        // Also resets mSymbolID to an empty string, so the next onSymbolIDChange never takes the
        // same-symbol early return.
        destroySymbolKey();
        if (mSymbolChartWrapper != null) {
            mSymbolChartWrapper.destroy();
        }
    }

    /**
     * Sets up the context, UI config, field ID tables and indicator manager before any view
     * exists; the same manager instance is reconfigured for each mode that calls this.
     */
    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        if (AppDebug.isDebuggable()) {
            DJOddSymbolChartMode.logger.debug("onCreate");
        }

        mContext = context;

        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

        // Must run before any quote update or getCalculateFieldID, since both read the ID tables
        // built here.
        initData();

        mChartIndicatorMgr.setContext(mContext);
        mChartIndicatorMgr.setDataSource(mHost.SymbolSvc());
        // Main and sub chart option tables both come from UIConfig with the flag true, the same
        // flag used for the sub-chart limit and for the param ranges in the settings store.
        mChartIndicatorMgr.setMainChartConfig(mUIConfig.getChartParamCodes(true),
                mUIConfig.getChartParamValues(true),
                mUIConfig.getChartParamLists(true),
                mUIConfig.getChartParamIds(true));
        mChartIndicatorMgr.setSubChartConfig(mUIConfig.getChartParamLabels(true),
                mUIConfig.getChartParamOrders(true),
                mUIConfig.getChartParamLimits(true),
                mUIConfig.getChartParamUnits(true));

        String enableChangeIndicator = getParameter(KEY_ENABLE_CHANGE_INDICATOR);
        boolean bEnableChangeIndicator = true;
        // A missing parameter leaves indicator changing enabled; any value other than "NO" also
        // leaves it enabled.
        if (null != enableChangeIndicator) {
            bEnableChangeIndicator = !enableChangeIndicator.equalsIgnoreCase("NO");
        }

        // Called on the class rather than an instance, so the setting is held by
        // AbstractIndicatorDrawer itself.
        AbstractIndicatorDrawer.setEnableChangeIndicator(bEnableChangeIndicator);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The layout is inflated only on the first call; later calls return the same mView without
        // rewiring anything.
        if (null == mView) {
            mView = inflater.inflate(AppResources.LayoutRes.layout_mode_symbol_chart, container, attachToRoot);
            mFrameLayoutContainer = (ViewGroup) mView.findViewById(AppResources.IdRes.id_symbol_chart_container);
            mInfoContainer = (ViewGroup) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_info_container);
            mDisplayDateTime = (TextView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_datetime);
            mDisplayStaticState = (TextView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_static_info);
            mDisplayDynamicState = (TextView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_dynamic_info);
            mTradeChartView_Intraday = (TradeChartView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_intraday);
            mTradeChartView_History = (TradeChartView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_history);
            mTradeChartView_History.setVisibility(View.GONE);
            // Both chart views are put into odd mode before the wrapper attaches them.
            mTradeChartView_Intraday.setIsOddMode(true);
            mTradeChartView_History.setIsOddMode(true);
            // The wrapper gets this mode as its ViewCallback, which is how it reaches
            // getCalculateFieldID and isViewVisible.
            mSymbolChartWrapper = new SymbolChartWrapperOdd(mHost, mCurrentPeriod, this, mContext, mUIConfig, false);
            mSymbolChartWrapper.attachView(mTradeChartView_Intraday);
            mSymbolChartWrapper.attachView(mTradeChartView_History);
            // Starts the wrapper on the current period (0 on first creation) with the intraday
            // view as the target.
            mSymbolChartWrapper.initPeriod(new Object[]{mCurrentPeriod, mTradeChartView_Intraday});
            mSymbolChartWrapper.clearUpdateStatus();
            mTradeChartView_History.setVisibility(View.GONE);
            mTradeChartView_Intraday.setVisibility(View.VISIBLE);
            createFloatingLookupWindow();
            mTradeChartView_History.setLookupWindowCallback(this);
            mTradeChartView_Intraday.setLookupWindowCallback(this);
            // Only the intraday surface reports updates, so expand-mode repositioning follows that
            // view alone.
            mTradeChartView_Intraday.getDJChartView().setSurfaceUpdateCallback(this);
            mTradeChartView_Intraday.setOnIndicatorButtonClickListener(this);
            mTradeChartView_History.setOnIndicatorButtonClickListener(this);
            mTradeChartView_Intraday.setTAChartDoubleTapListener(this);
            mTradeChartView_History.setTAChartDoubleTapListener(this);
            mDelayQuoteHint = (DelayQuoteHintWindow) mView.findViewById(AppResources.IdRes.id_tradechart_delay_quote_hint_window);
            // Adds mMaxSupportSubChartCount + 1 notices; with a count of 3, tags run from suffix 0
            // to suffix 3, all invisible until updatePermissionNotifyState shows one.
            for (int i = 0; i < mMaxSupportSubChartCount + 1; i++) {
                // Inflated with a null root, so attachToRoot is ignored and the FrameLayout root
                // is returned detached; addView below attaches it.
                FrameLayout v = (FrameLayout) inflater.inflate(AppResources.LayoutRes.layout_permission_notify_view, null, true);
                final TextView textView3 = (TextView) v.findViewById(AppResources.IdRes.id_ta_indicator_permission_notify_message_3);
                ViewUtils.applyLinkStyle(textView3);
                // The link asks the host to open the buy URL in a web view popup; when no URL is
                // configured it only logs.
                textView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHost != null) {
                            String buyLinkUrl = getBrokerConfigXQLiteBuyLink();
                            if (!DjHelper.isNullOrEmpty(buyLinkUrl)) {
                                HashMap<String, Object> paramMap;
                                paramMap = new HashMap<>();
                                paramMap.put("URL", buyLinkUrl);

                                mHost.onModeWindowNotify(this, ModeAction.PopupWebviewWindow, null, paramMap);
                            } else {
                                DJOddSymbolChartMode.logger.info("<CHART-ODD>Can't find XQLiteBuyLink from Broker Config.");
                            }
                        }
                    }
                });
                v.setVisibility(View.INVISIBLE);
                v.setTag(PERMISSION_VIEW_TAG_LABEL + i);
                mFrameLayoutContainer.addView(v);
            }
        }

        return mView;
    }

    /**
     * Creates a new lookup popup each call, replacing any previous one held in mLookupWindow.
     */
    protected void createFloatingLookupWindow() {
        mLookupWindow = new LookupPopupManager(mContext);
    }

    /**
     * 初始化Data
     */
    private void initData() {
        if (AppDebug.isLogEnabled()) {
            logger.debug("initData start");
        }

        // 設定商品移動線的欄位ID
        int fieldNumber = DJOddSymbolChartMode.KEY_LENGTH_QUOTE + DJOddSymbolChartMode.KEY_LENGTH_CHART_FIELD
                + DJOddSymbolChartMode.KEY_LENGTH_DELAY_MIN + DJOddSymbolChartMode.KEY_LENGTH_SYMBOL_STATUS;
        mFieldIDsForQuoteField = new int[fieldNumber];

        int paramIndex = 0;
        // paramIndex is not reset between loops, so the chart fields continue where the quote
        // fields end.
        for (int processIndex = 0; processIndex < DJOddSymbolChartMode.KEY_LENGTH_QUOTE; processIndex++, paramIndex++) {
            mFieldIDsForQuoteField[paramIndex] = SymbolQuoteData.summaryQuoteForDataFIDList[processIndex];
        }
        for (int processIndex = 0; processIndex < DJOddSymbolChartMode.KEY_LENGTH_CHART_FIELD; processIndex++, paramIndex++) {
            mFieldIDsForQuoteField[paramIndex] = SymbolChartWrapperOdd.CHART_FIELD_LIST[processIndex];
        }

        // delay minute欄位, 商品狀態欄位
        mFieldIDsForQuoteField[paramIndex++] = 714;
        // Post-increment leaves paramIndex equal to the table length, filling every slot.
        mFieldIDsForQuoteField[paramIndex++] = 6015;

        // 設定計算指標用的欄位ID
        mFieldIDsForQuoteDataItem = new int[DJOddSymbolChartMode.KEY_LENGTH_CHART_DATA_ITEM];
        for (int processIndex = 0; processIndex < DJOddSymbolChartMode.KEY_LENGTH_CHART_DATA_ITEM; processIndex++) {
            mFieldIDsForQuoteDataItem[processIndex] = SymbolChartWrapperOdd.CHART_DATA_ITEM_LIST[processIndex];
        }
        if (AppDebug.isLogEnabled()) {
            logger.debug("initData end");
        }
    }

    /**
     * The event carries a Pair2 whose first value is a comma-separated list of requested symbol
     * IDs, for example "A,B"; only the first ID matching the current key is handled, then the loop
     * breaks. The StockDetail in the pair is not read; the info comes from the refreshed key.
     * Events for other symbols or without a key do nothing.
     */
    private void handleSymbolInfo(Object eventData) {
        if (null == mSymbolKey || eventData == null) {
            return;
        }
        Pair2<String, StockDetail> data = (Pair2<String, StockDetail>) eventData;
        String[] requestingSymbolIDs = data.first.split(",");

        for (String symbolID : requestingSymbolIDs) {
            if (mSymbolKey.isSymbol(symbolID)) {
                if (mDelayQuoteHint != null) {
                    mDelayQuoteHint.setDisplayText("");
                }
                mSymbolKey.refresh();
                mSymbolInfo = mSymbolKey.getSymbolInfo();
                // Indicator defaults are reloaded for the symbol's market version code before the
                // chart is rebuilt.
                mChartIndicatorMgr.reloadDefaults(mSymbolInfo.getMarketType().getVersionCode());
                if (mDisplayRangeVisibilityChangeCallback != null) {
                    boolean isTimeRangeShowing = false;
                    MarketType symbolMarketType = mSymbolInfo.getMarketType();
                    boolean isTWFuture = symbolMarketType == MarketType.TW_FUTURE;
                    int displayRangeCount = mSymbolInfo.getDateRanges().size();
                    // The display-range control is shown only for TW futures with more than one
                    // date range, for example a day and a night session; otherwise it is hidden
                    // and the icon is left as is.
                    if (isTWFuture && displayRangeCount > 1) {
                        isTimeRangeShowing = true;
                        mDisplayRangeVisibilityChangeCallback.showDisplayRange(isTimeRangeShowing);
                        mDisplayRangeVisibilityChangeCallback.updateDisplayRangeIcon();
                    } else {
                        isTimeRangeShowing = false;
                        mDisplayRangeVisibilityChangeCallback.showDisplayRange(isTimeRangeShowing);
                    }
                }
                // mCurrentPeriod 0 targets the intraday view; any other value targets the history
                // view.
                if (mCurrentPeriod == 0) {
                    mSymbolChartWrapper.setSymbolID(mTradeChartView_Intraday, mSymbolID);
                } else {
                    mSymbolChartWrapper.setSymbolID(mTradeChartView_History, mSymbolID);
                }
                // 清除所有的更新資料區域
                mSymbolChartWrapper.clearUpdateStatus();
                // The chart is rebuilt only once the refreshed info has a market type; otherwise
                // only the symbol ID and update status change.
                if (mSymbolInfo.hasMarketType()) {
                    initViewWithSymbolInfoData();
                }
                break;
            }
        }
    }

    /**
     * Public entry that asks the wrapper to rerun its conversion on the intraday view.
     */
    public void setConverterReConvert() {
        mSymbolChartWrapper.reConvert(mTradeChartView_Intraday);
    }

    public void refreshAfterTradingTimeChange() {
        mSymbolChartWrapper.refreshTradingTime(mTradeChartView_Intraday);
    }

    /**
     * With valid info that has a market type, the intraday path resets then loads data while the
     * history path only loads, and refreshChartView then publishes it. Invalid info resets the
     * intraday view and draws an empty frame. With null info only the symbol ID is set; otherwise
     * updateViewState runs on the intraday view for every period.
     */
    private void initViewWithSymbolInfoData() {
        if (AppDebug.isLogEnabled()) {
            logger.debug("initViewWithSymbolData");
        }
        if (mCurrentPeriod == 0) {
            mSymbolChartWrapper.setSymbolID(mTradeChartView_Intraday, mSymbolID);
        } else {
            mSymbolChartWrapper.setSymbolID(mTradeChartView_History, mSymbolID);
        }
        if (null != mSymbolInfo) {
            if (mSymbolInfo.isValid() && mSymbolInfo.hasMarketType()) {
                if (mCurrentPeriod == 0) {
                    mSymbolChartWrapper.resetIntradayView(mTradeChartView_Intraday);
                    mSymbolChartWrapper.loadIntradayData(mTradeChartView_Intraday);
                } else {
                    mSymbolChartWrapper.loadHistoryData(mTradeChartView_History);
                }
                refreshChartView();
            } else {
                mSymbolChartWrapper.resetIntradayView(mTradeChartView_Intraday);
                mSymbolChartWrapper.showIntradayFrame(mTradeChartView_Intraday);
            }
            mSymbolChartWrapper.updateViewState(mTradeChartView_Intraday);
        }
    }

    @Override
    public void onDataEventWorkerThread(DataEvent event) {
        super.onDataEvent(event);
    }

    /**
     * The base class sees every event first; each kind is then routed to the wrapper or a handler,
     * and Quote events are ignored here.
     */
    @Override
    public void onDataEvent(DataEvent event) {
        super.onDataEvent(event);
        switch (event.mKind) {
            case Quote:
                // skiping quote event
                break;
            // Minute ticks go to the intraday view and are skipped while flow time is on.
            case MinTick:
                if (!mUseFlowTime) {
                    logger.info("MinTick");
                    mSymbolChartWrapper.onMinTick(event.mTypeObj, mTradeChartView_Intraday);
                }
                break;

            case Tick:
                mSymbolChartWrapper.onTick(event.mTypeObj, mTradeChartView_Intraday);
                break;

            case TickList:
                mSymbolChartWrapper.onTickList(event.mTypeObj, mTradeChartView_Intraday);
                break;
            // Only this branch checks the wrapper for null; the tick branches assume the view was
            // created.
            case HistData:
                logger.info("HistData");
                if (mSymbolChartWrapper != null) {
                    mSymbolChartWrapper.onEvent(event);
                }
                break;
            case SymbolInfo:
                logger.info("SymbolInfo");
                handleSymbolInfo(event.mTypeObj);
                break;
            case ChartFavIndicator:
                // handleFavIndicatorEvent always returns true; since nothing follows the switch,
                // returning and breaking both end the method.
                if (handleFavIndicatorEvent(event)) {
                    return;
                }
                break;
            case WebAPIResponse:
                if (handleWebAPIResponseEvent(event)) {
                    return;
                }
                break;
            // The chart is marked dirty for any SunRise event, even one for another symbol, so the
            // next visible refreshChartView reloads data; only the current symbol's event is
            // passed to the wrapper.
            case SunRise:
                logger.info("SunRise");
                mIsChartDataDirty = true;
                String symbolID = event.mTypeObj.toString();
                if (null != mSymbolKey && mSymbolKey.isSymbol(symbolID)) {
                    if (mSymbolChartWrapper != null) {
                        if (mCurrentPeriod == 0) {
                            mSymbolChartWrapper.onSunRise(event, mTradeChartView_Intraday);
                        } else {
                            mSymbolChartWrapper.onSunRise(event, mTradeChartView_History);
                        }
                    }
                }

                break;
            default:
                if (AppDebug.isLogEnabled()) {
                    logger.debug("skip event {}", event.mKind);
                }
                break;
        }
    }

    /**
     * The viewTag argument, not symbolID, becomes the new symbol ID. Permission notices close
     * first, and a repeated ID returns early. While the mode is inactive the ID is stored but no
     * key is built; onVisible builds it later because mSymbolKey is then null.
     */
    @Override
    protected void onSymbolIDChange(String viewTag, String field, String symbolID) {
        super.onSymbolIDChange(viewTag, field, symbolID);
        closeAllPermissionNotifyView();
        logger.info("onSymbolIDChange {} {}", viewTag, field);
        if (mSymbolID.equals(viewTag)) {
            return;
        }
        // Must run before the assignment below, because destroySymbolKey clears mSymbolID.
        destroySymbolKey();

        // 更新symbol id
        mSymbolID = viewTag;

        if (!isModeActive()) {
            return;
        }
        updateSymbolKey();
    }

    /**
     * 更新商品
     */
    protected void updateSymbolKey() {
        mSymbolChartWrapper.resetView(mTradeChartView_Intraday);
        mDisplayDateTime.setText("");
        mDisplayStaticState.setText("");
        mDisplayDynamicState.setText("");
        // 更新symbol key
        mSymbolKey = mHost.SymbolSvc().createSymbolKey(mSymbolID);
        if (null != mSymbolKey) {
            mSymbolKey.refresh();
            mSymbolInfo = mSymbolKey.getSymbolInfo();
            if (mDisplayRangeVisibilityChangeCallback != null && mSymbolInfo != null) {
                boolean isTimeRangeShowing = false;
                MarketType symbolMarketType = mSymbolInfo.getMarketType();
                boolean isTWFuture = symbolMarketType == MarketType.TW_FUTURE;
                int displayRangeCount = mSymbolInfo.getDateRanges().size();
                if (isTWFuture && displayRangeCount > 1) {
                    isTimeRangeShowing = true;
                    mDisplayRangeVisibilityChangeCallback.showDisplayRange(isTimeRangeShowing);
                    mDisplayRangeVisibilityChangeCallback.updateDisplayRangeIcon();
                } else {
                    mDisplayRangeVisibilityChangeCallback.showDisplayRange(isTimeRangeShowing);
                }
            }
        }
        // A new reference is made on each call; it is retained only while the mode is active,
        // matching the release in onInVisible and destroySymbolKey.
        mQuoteRef = new SymbolRef(mHost.QuoteSvc(), mSymbolID);
        if (isModeActive()) {
            mQuoteRef.retain();
        }

        initViewWithSymbolInfoData();
    }

    /**
     * The wrapper drops its key reference before the symbol service releases the key; the quote
     * reference is released and cleared, and the symbol info and ID are reset whether or not a key
     * existed.
     */
    protected void destroySymbolKey() {
        // 刪除symbol key
        if (null != mSymbolKey) {
            if (mSymbolChartWrapper != null) {
                mSymbolChartWrapper.deleteSymbolKeyRef();
            }
            mHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
            mSymbolKey = null;
        }
        if (null != mQuoteRef) {
            mQuoteRef.release();
            mQuoteRef = null;
        }
        mSymbolInfo = null;
        mSymbolID = "";
    }


    /**
     * change chart/浪圖
     */
    protected void refreshChartView() {
        if (!isViewVisible()) {
            mIsChartDataDirty = true;
            return;
        }
        if (null == mSymbolKey) {
            return;
        }
        // republish資料

        if (mCurrentPeriod == 0) {
            mSymbolChartWrapper.publishData(mTradeChartView_Intraday);
            mTradeChartView_Intraday.setSymbolChartHelperCallBack(this);
            mTradeChartView_Intraday.setPermissionNotifyStateCallBack(this);
        } else {
            mSymbolChartWrapper.publishData(mTradeChartView_History);
        }

        if (mIsChartDataDirty) {
            if (mCurrentPeriod == 0) {
                mSymbolChartWrapper.reloadData(mTradeChartView_Intraday);
            } else {
                mSymbolChartWrapper.reloadData(mTradeChartView_History);
            }
            mIsChartDataDirty = false;
        }
    }

    /**
     * Builds the symbol key if a change arrived while inactive, makes the intraday surface and
     * wrapper visible, registers quote service, calls pauseAll before refreshChartView, then
     * retains the quote reference.
     */
    @Override
    protected void onVisible() {
        logger.info("<CHART-ODD>, DJOddSymbolChartMode-onVisible");
        super.onVisible();

        if (null == mSymbolKey) {
            updateSymbolKey();
        }
        if (mTradeChartView_Intraday != null) {
            mTradeChartView_Intraday.setSurfaceViewVisible(true);
        }
        mSymbolChartWrapper.setViewVisible(true, mTradeChartView_Intraday);
        registerQuoteService();
        mSymbolChartWrapper.pauseAll();
        refreshChartView();
        if (null != mQuoteRef) {
            mQuoteRef.retain();
        }
    }

    /**
     * Closes notices and any lookup, pauses drawing, releases the quote reference, marks the
     * wrapper invisible, hides the delay hint and unregisters quote service; mDelayQuoteHint is
     * dereferenced without a check here.
     */
    @Override
    protected void onInVisible() {
        logger.info("<CHART-ODD>, DJOddSymbolChartMode-onInVisible");
        super.onInVisible();
        closeAllPermissionNotifyView();
        hideLookup();
        mSymbolChartWrapper.pauseDrawing();

        if (null != mQuoteRef) {
            mQuoteRef.release();
        }

        mSymbolChartWrapper.setViewVisible(false, mTradeChartView_Intraday);
        mDelayQuoteHint.setWindowVisible(false);
        unregisterQuoteService();
    }

    @Override
    protected void onModeViewInvisible() {
        super.onModeViewInvisible();
        setChartViewVisible(false);
    }

    public void setChartViewVisible(boolean visible) {
        if (mTradeChartView_Intraday != null) {
            mTradeChartView_Intraday.setSurfaceViewVisible(visible);
        }
    }

    /**
     * Accepts only updates for the current symbol's key and rebuilds the three field arrays from
     * the table each time. position walks the quote and chart sections of mFieldIDsForQuoteField;
     * the delay and status slots are read later by updateDelayInfo. The settle state and fields go
     * to the wrapper for the period's view, and the text updates are posted to the main thread.
     */
    @Override
    public void onQuoteTableUpdate(String symbolID, QuoteTable qt) {
        if (AppDebug.isLogEnabled()) {
            logger.debug("onQuoteTableUpdate");
        }
        if (symbolID == null) {
            return;
        }
        // 只接受dirty的quote table
        if (null != mSymbolKey && mSymbolKey.isSymbol(symbolID)) {

            // 只更新商品移動線的data
            int position = 0;
            mFieldForQuote = new Field[KEY_LENGTH_QUOTE];
            for (int processIndex = 0; processIndex < KEY_LENGTH_QUOTE; processIndex++, position++) {
                mFieldForQuote[processIndex] = qt.getFieldById(mFieldIDsForQuoteField[position]);
            }

            mFieldForChart = new Field[KEY_LENGTH_CHART_FIELD];
            for (int processIndex = 0; processIndex < KEY_LENGTH_CHART_FIELD; processIndex++, position++) {
                mFieldForChart[processIndex] = qt.getFieldById(mFieldIDsForQuoteField[position]);
            }

            // Row values use the separate data item ID table, not the quote field table.
            mQuoteDataItemsForChart = new QuoteValue[KEY_LENGTH_CHART_DATA_ITEM];
            for (int processIndex = 0; processIndex < KEY_LENGTH_CHART_DATA_ITEM; processIndex++) {
                mQuoteDataItemsForChart[processIndex] = qt.getRowValue(mFieldIDsForQuoteDataItem[processIndex]);
            }

            mSymbolChartWrapper.setSettleState(qt.getQuoteTable());
            if (mCurrentPeriod == 0) {
                mSymbolChartWrapper.updateQuote(mFieldForQuote, mFieldForChart, mQuoteDataItemsForChart, mTradeChartView_Intraday);
            } else {
                mSymbolChartWrapper.updateQuote(mFieldForQuote, mFieldForChart, mQuoteDataItemsForChart, mTradeChartView_History);
            }

            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the field arrays above are filled, which setDisplayDateTime
                    // depends on.
                    updateDelayInfo();

                    if (mDisplayRangeVisibilityChangeCallback != null) {
                        if (AppDebug.isDebuggable()) {
                            DJOddSymbolChartMode.logger.debug("onQuoteTableUpdate(), updateDisplayRangeIcon");
                        }
                        mDisplayRangeVisibilityChangeCallback.updateDisplayRangeIcon();
                    }
                }
            });

        }
    }

    /**
     * 更新delayInfo
     */
    protected void updateDelayInfo() {
        QuoteTable qt = null;
        qt = mHost.QuoteSvc().getQuoteTable(mSymbolID);
        if (null == qt) {
            logger.error("quoteDataTable({}) is null", mSymbolID);
            return;
        }
        SettleState ss = qt.getQuoteTable();

        if (null == ss) {
            logger.info("<CHART_ODD> settleState is null, symbolID({})", mSymbolID);
        }

        String quoteDate = qt.getFieldById(826).value;
        Field quoteDateField = null;

        //init
        quoteDateField = qt.getFieldById(mFieldIDsForQuoteField[KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD + 0]);
        mDelayMinField = quoteDateField;
        quoteDateField = qt.getFieldById(mFieldIDsForQuoteField[KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD + 1]);
        mSymbolSettleStatusField = quoteDateField;

        if (ss == SettleState.StopTrading) {
            setDisplayDateTime(mSymbolID);
            setDisplayStaticState();
            showSettlementText(ss);
            return;
        }

        // set EOD delay tag
        mTradeChartView_History.setIsEODDelayQuoteSymbol(false);
        String leaveDelay = null != mDelayMinField ? mDelayMinField.value : null;
        DelayType dt = QuoteFormatUtil.getDelayInfo(leaveDelay, mSymbolID);
        mTradeChartView_Intraday.setIsEODDelayQuoteSymbol((DelayType.EOD == dt));

        //update datetime
        setDisplayDateTime(mSymbolID);

        //get state
        setDisplayStaticState();

        if (null == quoteDate) {
            quoteDate = "-";
        }

        //update
        setDisplayDynamicState(mSymbolID, quoteDate, ss);

    }

    /**
     * Returns the table built by initData itself, so a caller that writes into it changes this
     * mode's IDs.
     */
    @Override
    public int[] getCalculateFieldID() {
        if (AppDebug.isDebuggable()) {
            logger.debug("getQuoteDataItemFieldID length = " + mFieldIDsForQuoteDataItem.length);
        }
        return mFieldIDsForQuoteDataItem;
    }

    /**
     * The wrapper and refreshChartView treat an active mode as visible.
     */
    @Override
    public boolean isViewVisible() {
        return isModeActive();
    }

    /**
     * Drops the symbol key, clears wrapper data and callbacks, then releases the wrapper and ID
     * tables; after this, methods that use the wrapper without a null check need onCreateModeView
     * again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroySymbolKey();
        if (mSymbolChartWrapper != null) {
            mSymbolChartWrapper.clearWrapperData();
            mSymbolChartWrapper.clearCallback();
            mSymbolChartWrapper = null;
        }
        mFieldIDsForQuoteField = null;
        mFieldIDsForQuoteDataItem = null;
        mFieldForQuote = null;
    }

    /**
     * Forwards the data to the external listener, then places the board. With dataRect left 0,
     * right 1000 and a 200 px board, x below 202 puts it at the right (posX 798), x above 798 puts
     * it at the left (posX 2), and between those the last position is reused. On the first touch
     * it goes to the half away from x, judged against width / 2. Y is the rect top + 2, plus the
     * header height, plus the mode view's global top.
     */
    @Override
    public void updateLookupData(final ArrayList<Pair2<String, DefaultTextStyle>> finData, final int x,
                                 final Rect dataRect) {

        if (mLookupWindowCallback != null) {
            mLookupWindowCallback.updateLookupData(finData, x, dataRect);
        }

        if (mLookupWindow == null) {
            return;
        }

        int twBoardWidth = mLookupWindow.measureWidth(finData);
        boolean isTimeAxisCloseToLeft = x < (dataRect.left + twBoardWidth + 2);
        boolean isTimeAxisCloseToRight = x > (dataRect.right - twBoardWidth - 2);
        boolean isTimeAxisInChartLeftHalf = x < (dataRect.width() / 2);
        int posX, posY;
        final int finX, finY;
        Rect parentRect = new Rect();
        // The mode view's on-screen top converts chart coordinates into window coordinates for the
        // popup.
        mView.getGlobalVisibleRect(parentRect);
        // The right-edge test comes first, so a board too wide for both tests goes to the left.
        if (isTimeAxisCloseToRight) {
            // Show board at left
            posX = dataRect.left + 2;
            posY = dataRect.top + 2 + getChartTopPosition() + parentRect.top;
        } else if (isTimeAxisCloseToLeft) {
            // Show board at right
            posX = dataRect.right - twBoardWidth - 2;
            posY = dataRect.top + 2 + getChartTopPosition() + parentRect.top;
        } else if ((-1 != mLastDisplayX) || (-1 != mLastDisplayY)) {
            // Use last position
            posX = mLastDisplayX;
            posY = mLastDisplayY;
        } else {
            // First touch, display on the side away from the touch
            if (isTimeAxisInChartLeftHalf) {
                posX = dataRect.right - twBoardWidth - 2;
                posY = dataRect.top + 2 + getChartTopPosition() + parentRect.top;
            } else {
                posX = dataRect.left + 2;
                posY = dataRect.top + 2 + getChartTopPosition() + parentRect.top;
            }
        }

        // Saved so later moves keep the board still until hideLookupWindow resets these to -1.
        mLastDisplayX = posX;
        mLastDisplayY = posY;
        finX = posX;
        finY = posY;
        // Width, position and visibility are applied on the main thread; the board stays hidden
        // while the intraday view is not ready.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mLookupWindow.updateWidth(finData);
                mLookupWindow.updatePosition(finX, finY);

                if (mTradeChartView_Intraday.isReady()) {
                    mLookupWindow.setWindowVisible(true, finX, finY);
                } else {
                    mLookupWindow.setWindowVisible(false, 0, 0);
                }
            }
        });
    }

    /**
     * Hides the info header on the main thread so the lookup board does not overlap it, then tells
     * the external listener.
     */
    @Override
    public void startLookup() {
        if (mInfoContainer != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    mInfoContainer.setVisibility(View.INVISIBLE);
                }
            });
        }

        if (mLookupWindowCallback != null) {
            mLookupWindowCallback.startLookup();
        }
    }

    /**
     * Restores the header and notifies the external listener before hiding the board.
     */
    @Override
    public void hideLookupWindow() {
        if (mInfoContainer != null) {
            mInfoContainer.setVisibility(View.VISIBLE);
        }

        if (mLookupWindowCallback != null) {
            mLookupWindowCallback.hideLookupWindow();
        }

        if (mLookupWindow == null) {
            return;
        }

        if (mLookupWindow != null) {
            mLookupWindow.setWindowVisible(false, 0, 0);
        }

        // Reset the last display point so the next position is chosen from the board location
        mLastDisplayY = -1;
        mLastDisplayX = -1;
    }

    /**
     * Refreshes whichever chart views are ready; hideLookup calls this before hiding the board.
     */
    public void closeLookup() {
        if (mTradeChartView_Intraday.isReady()) {
            mTradeChartView_Intraday.refresh();
        }
        if (mTradeChartView_History.isReady()) {
            mTradeChartView_History.refresh();
        }
    }

    @Override
    public void notifyLookupRectChanged(Rect dataRect) {
        if (null != mSymbolKey && mSymbolKey.getSymbolInfo() != null) {
            mSymbolKey.getSymbolInfo().getCode();
        }

    }

    /**
     * 顯示delay quote hint
     *
     * @param symbolID 商品編號
     */
    public void showDelayQuoteHint(String symbolID, Rect dataRect) {
        String leaveDelay = null != mDelayMinField ? mDelayMinField.value : null;
        boolean hasDelayQuoteSrv = QuoteFormatUtil.hasDelayFlag(leaveDelay, symbolID);
        if (mDelayQuoteHint == null) {
            return;
        }

        mDelayQuoteHint.setWindowVisible(false);

        if (!hasDelayQuoteSrv) {
            return;
        }
        if (mCurrentPeriod != 0) {
            return;
        }
        if (null == leaveDelay) {
            return;
        }

        String delayQuoteHint = QuoteFormatUtil.getDelayText(mContext, leaveDelay, symbolID);

        mDelayQuoteHint.setDisplayText(delayQuoteHint);

        int windowWidth = mDelayQuoteHint.getDisplayWidth();
        int posY = 0, posX = 0;
        if (null != dataRect && dataRect.width() != 0) {
            posX = dataRect.left + ((dataRect.width() - windowWidth) / 2);
            posY = getChartTopPosition() + mTradeChartView_Intraday.getTop() + dataRect.bottom;
        } else {
            posX = (mTradeChartView_Intraday.getWidth() - windowWidth) / 2;
            posY = getChartTopPosition();

        }
        mDelayQuoteHint.setPosition(posX, posY);
        mDelayQuoteHint.setWindowVisible(true);
    }

    /**
     * Returns 0 before the layout is inflated; otherwise the header's measured height, which is 0
     * until layout.
     */
    public int getChartTopPosition() {
        if (null == mDisplayDateTime) {
            return 0;
        }
        return mDisplayDateTime.getHeight();
    }

    /**
     * 設定update date time
     */
    private void setDisplayDateTime(String symbolID) {
        String quoteDate = mFieldForQuote[FIELD_QUOTEUPDATE_DATE] != null ? mFieldForQuote[FIELD_QUOTEUPDATE_DATE].value : "";
        QuoteTable qt = null;
        qt = mHost.QuoteSvc().getQuoteTable(mSymbolID);
        String quoteTime = "";
        if (null != qt) {
            Field timeField = qt.getFieldById(30028);
            quoteTime = timeField.value;
        }

        if (null == quoteDate || quoteDate.isEmpty()) {
            mDisplayDateTime.setText("");
            logger.info("<CHART-ODD>setDisplayDateTime, quoteDate({})", quoteDate);
            return;
        }

        if (null == quoteTime || quoteTime.isEmpty()) {
            mDisplayDateTime.setText("");
            logger.info("<CHART-ODD>setDisplayDateTime, quoteTime({})", quoteTime);
            return;
        }

        String sYear = "";
        String sMonth = "";
        String sDay = "";
        String sHour = "";
        String sMinute = "";
        String sSecond = "";

        boolean bUpdateDate = quoteDate.length() == 8;
        boolean bUpdateTime = quoteTime.compareTo("-") != 0;
        if (bUpdateDate) {
            sYear = quoteDate.substring(0, 4);
            sMonth = quoteDate.substring(4, 6);
            sDay = quoteDate.substring(6, 8);
        } else {
            logger.info("<CHART-ODD>setDisplayDateTime, quoteDate{{}} not ready", quoteDate);
        }

        if (bUpdateTime) {
            if (8 == quoteTime.length()) {
                sHour = quoteTime.substring(0, 2);
                sMinute = quoteTime.substring(3, 5);
                sSecond = quoteTime.substring(6, 8);
            } else if (6 == quoteTime.length()) {
                sHour = quoteTime.substring(0, 2);
                sMinute = quoteTime.substring(2, 4);
                sSecond = quoteTime.substring(4, 6);
            }
        }

        String strQuoteDate = "";
        // adjustQuoteDate may move the date to another trading day by session; a differing result
        // of 8 characters replaces the date parts, and any other length clears the header.
        if (bUpdateDate && bUpdateTime && !sHour.isEmpty()) {
            strQuoteDate = adjustQuoteDate(quoteDate, sHour, sMinute, sSecond);
            if (strQuoteDate.compareTo(quoteDate) != 0) {
                if (8 == strQuoteDate.length()) {
                    bUpdateDate = true;
                } else {
                    bUpdateDate = false;
                }

                if (bUpdateDate) {
                    sYear = strQuoteDate.substring(0, 4);
                    sMonth = strQuoteDate.substring(4, 6);
                    sDay = strQuoteDate.substring(6, 8);
                }
            }
        }


        String tempTime = "";
        if (bUpdateDate) {
            if (!bUpdateTime) {
                tempTime = String.format("%s/%s/%s %s", sYear, sMonth, sDay, mContext.getString(AppResources.ChartStrings.string_Chart_NoQuotePrice));
            } else {
                tempTime = String.format("%s/%s/%s %s:%s:%s", sYear, sMonth, sDay, sHour, sMinute, sSecond);
            }
        } else {
            tempTime = "";
        }

        mDisplayDateTime.setText(tempTime);
    }

    private void showStopTradingText() {
        String statusText = String.format("%s", TradeStatusText.getSettlementText(mContext, SettleState.StopTrading, false));
        mDisplayDynamicState.setText(statusText);
    }

    /**
     * Splits the status field on commas and shows only codes "1" and "2", joined by a space; a
     * value of "1,5,2" shows the texts for 1 and 2. A missing field becomes "-", which matches no
     * code and leaves the text empty.
     */
    private void setDisplayStaticState() {
        String statusString = mSymbolSettleStatusField != null ? mSymbolSettleStatusField.value : "-";
        String[] statusCode = statusString.split(",");
        int statusNum = 0;
        String tempStatusText = "";
        for (String code : statusCode) {
            // 集合/暫停競價
            if ("1".equals(code) || "2".equals(code)) {
                String status = TradeStatusText.getSymbolStatusText(mContext, code, false);
                if (statusNum == 0) {
                    tempStatusText = status;
                } else {
                    tempStatusText = String.format("%s%s%s", tempStatusText, " ", status);
                }
                statusNum++;
            }
        }

        mDisplayStaticState.setText(tempStatusText);
    }

    /**
     * Tries the delay message, then the trade-state text, then the settlement text, stopping at
     * the first non-empty one; each helper writes the view before returning, so the last one tried
     * is what stays shown.
     */
    private void setDisplayDynamicState(String symbolID, String updateTime, SettleState state) {
        if (setDelayQuoteMessage(symbolID)) {
            return;
        }

        if (showStateText(updateTime)) {
            return;
        }

        if (showSettlementText(state)) {
            return;
        }
    }

    /**
     * Builds the delay text only when QuoteFormatUtil finds a delay flag for the stored delay
     * value; otherwise it writes an empty string and returns false.
     */
    private boolean setDelayQuoteMessage(String symbolID) {
        final String leaveDelay = null != mDelayMinField ? mDelayMinField.value : null;
        String delayQuoteMessage = String.format("%s", QuoteFormatUtil.hasDelayFlag(leaveDelay, symbolID) ? QuoteFormatUtil.getDelayText(mContext, leaveDelay, symbolID) : "");

        mDisplayDynamicState.setText(delayQuoteMessage);

        if (delayQuoteMessage.isEmpty()) {
            return false;
        } else {
            return true;
        }

    }

    private boolean showStateText(String updateTime) {
        String updateInfo = String.format("%s", TradeStatusText.getTradeStateText(mContext, updateTime, false));
        mDisplayDynamicState.setText(updateInfo);

        if (updateInfo.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    private boolean showSettlementText(SettleState state) {
        String updateState = String.format("%s", TradeStatusText.getSettlementText(mContext, state, false));
        mDisplayDynamicState.setText(updateState);

        if (updateState.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Refreshes the ready charts before hiding the board and restoring the header.
     */
    private void hideLookup() {
        closeLookup();
        hideLookupWindow();
    }

    @Override
    protected Object onAction(ModeEvent event, Object sender, List<?> args, Object options) {
        return super.onAction(event, sender, args, options);
    }

    /**
     * Ignored before the view is created and after onDestroy.
     */
    public void setDisplayRange(SymbolChartWrapperOdd.DisplayRange displayRange) {
        if (mSymbolChartWrapper == null) {
            return;
        }
        mSymbolChartWrapper.setDisplayRange(displayRange);
    }

    /**
     * Reports no display range while no wrapper exists; otherwise the wrapper decides from the
     * current symbol info.
     */
    public SymbolChartWrapperOdd.DisplayRangeResult getCurrentTimeDisplayIconType() {
        if (mSymbolChartWrapper == null) {
            return SymbolChartWrapperOdd.DisplayRangeResult.DISPLAY_RANGE_NONE;
        }
        return mSymbolChartWrapper.getDisplayIconType(mSymbolInfo);
    }

    public void setDisplayRangeButtonVisibilityChangeCallback(IDisplayRangeVisibilityChangeCallback callback) {
        mDisplayRangeVisibilityChangeCallback = callback;
    }

    public void setChartSettingParamChangeCallback(IChartSettingChangeCallback callback) {
        mChartSettingChangeCallback = callback;
    }

    public void setLookupWindowCallback(LookupListener callback) {
        mLookupWindowCallback = callback;
    }


    /**
     * 指定圖例單擊回條
     *
     * @param nSettingModeType
     */
    @Override
    public void onIndicatorClick(int nSettingModeType) {
        logger.info("<CHART-ODD> onIndicatorClick");
        if (mTradeChartView_Intraday.isReady()) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    hideLookup();
                }
            });
        }
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_CHART_INVOKE_SETTING_VIEW.getValue(), ChartTabSettings.MAIN_CHART == nSettingModeType ? "2" : "" + (nSettingModeType + 2));

        openChartSettingView(nSettingModeType);
    }

    /**
     * Cycles a sub chart to the next custom indicator in the selected list; main-chart taps and
     * taps without symbol info are ignored. mSettingModeType − 1 gives the 0-based sub chart, so
     * type 2 means sub chart 1. With selected [A, C1, B, C2], where C1 and C2 are custom, a sub
     * chart on C2 switches to C1, and one on B also goes to C1 through the fallback.
     */
    @Override
    public void onDoubleTap(ChartTabConfig config) {
        logger.info("<CHART-ODD> onDoubleTap");
        if (mSymbolInfo == null) {
            return;
        }

        if (config.isMainChart()) {
            return;
        }

        int nSubChartId = config.mSettingModeType - 1;

        mCurrentTrendChartParam = mSymbolChartWrapper.getCurrentChartParam();
        if (mCurrentTrendChartParam == null) {
            logger.info("<TA> onDoubleTap-mCurrentTrendChartParam null, do nothing.");
            return;
        }

        // The previous set is kept unchanged so the wrapper can compare it with the edited copy.
        SubChartDataSet previousTrendChartParam = mCurrentTrendChartParam;
        mCurrentTrendChartParam = mCurrentTrendChartParam.copy();


        TickIndicator orgTickIndicator = mCurrentTrendChartParam.getSubChart(nSubChartId);
        ArrayList<FavIndicatorManager.MappedIndicator> indicators = mChartIndicatorMgr.getSelectedIndicators();
        int nIndicatorCount = indicators.size();
        ArrayList<Integer> alCustomIndicatorIndex = new ArrayList<>();
        int nOrgIndicatorIndex = -1;
        int nSwitchIndicatorIndex = -1;
        FavIndicatorManager.MappedIndicator mappedIndicator;
        for (int i = 0; i < nIndicatorCount; ++i) {
            mappedIndicator = indicators.get(i);
            if (mappedIndicator.isCustomIndicator()) {
                alCustomIndicatorIndex.add(i);
            }
            if (mappedIndicator.mMID == orgTickIndicator.getMid()) {
                nOrgIndicatorIndex = i;
            }
        }

        int nCustomIndicatorCount = alCustomIndicatorIndex.size();
        // With no custom indicator in the selected list there is nothing to switch to.
        if (nCustomIndicatorCount == 0) {
            return;
        }

        // Stops when the current indicator is found past index 0 and there is only one custom
        // indicator to choose from.
        if (nOrgIndicatorIndex > 0) {
            if (1 == nCustomIndicatorCount) {
                return;
            }
        }

        // Double tap cycles to the next custom indicator in the selected list, wrapping from the
        // last back to the first. If the current indicator is not a custom one in the list, the
        // first custom one is used.
        if (-1 != nOrgIndicatorIndex) {
            for (int i = 0; i < nCustomIndicatorCount; ++i) {
                if (nOrgIndicatorIndex == alCustomIndicatorIndex.get(i)) {
                    if (i == nCustomIndicatorCount - 1) {
                        nSwitchIndicatorIndex = alCustomIndicatorIndex.get(0);
                    } else {
                        nSwitchIndicatorIndex = alCustomIndicatorIndex.get(i + 1);
                    }
                    break;
                }
            }
        } else {
            nSwitchIndicatorIndex = alCustomIndicatorIndex.get(0);
        }
        // Covers a current indicator that is in the list but is not custom, so the loop above
        // matched nothing.
        if (-1 == nSwitchIndicatorIndex) {
            nSwitchIndicatorIndex = alCustomIndicatorIndex.get(0);
        }


        FavIndicatorManager.MappedIndicator newIndicator = indicators.get(nSwitchIndicatorIndex);

        TickIndicator tickIndicator = TickIndicator.fromMid(newIndicator.mMID);

        // The shared manager is initialised on first use before storing the new default.
        ChartParamManager chartParamManager = ChartParamManager.getInstance();
        if (!chartParamManager.isInit()) {
            chartParamManager.init(mContext);
        }

        // Stores the chosen indicator as the default for this sub chart and market version, so
        // later param rebuilds pick it up.
        chartParamManager.setDefaultSTChart(nSubChartId, mSymbolInfo.getMarketType().getVersionCode(), tickIndicator);
        mIsChartParamDirty = true;

        mCurrentTrendChartParam.setSubChart(nSubChartId, tickIndicator);
        // The sub chart gets a copy() of the manager's param for the new indicator.
        mCurrentTrendChartParam.setSubParam(nSubChartId, ChartParamManager.getInstance().getChartParam(mCurrentTrendChartParam.getSubChart(nSubChartId)).copy());

        // Hands both sets to the wrapper, marks the param dirty and redraws only the intraday
        // view.
        mSymbolChartWrapper.changeChartParam(previousTrendChartParam, mCurrentTrendChartParam);
        mSymbolChartWrapper.setChartParam(mCurrentTrendChartParam);

        mSymbolChartWrapper.setChartParamDirty(mIsChartParamDirty);
        mSymbolChartWrapper.updateChartParam(mTradeChartView_Intraday);

        mSymbolChartWrapper.refreshChart(mTradeChartView_Intraday);
    }

    /**
     * Opens only in expand mode and when no setting view is up; the flag is set before the symbol
     * check and cleared again if no symbol info is loaded. If favourites are not enabled yet it
     * resets them, shows loading and starts the timeout; otherwise it builds the settings store
     * now. The host then shows the view full screen.
     */
    private void openChartSettingView(int nSettingModeType) {
        if (!mbExpandMode) {
            return;
        }

        if (mbParamSettingViewShown) {
            return;
        }

        mbParamSettingViewShown = true;

        StockDetail symbol = mSymbolInfo;
        if (null == symbol) {
            logger.error("<TA>openChartSettingView:mSymbolInfo is null");

            mbParamSettingViewShown = false;

            return;
        }

        int nVersionCode = symbol.getMarketType().getVersionCode();

        // ChartParamViewChangeListener receives apply and close events from this view.
        TaSettingView view = new TaSettingView(mContext,
                null,
                new ChartParamViewChangeListener(),
                nSettingModeType, nVersionCode);
        view.setSymbolID(mSymbolInfo.getCode());
        view.setPadding(0, 0, 0, 0);
        view.setOnClickListener(new NoOpListener());
        view.setIModeHost(mHost);
        view.setChartIndicatorManager(mChartIndicatorMgr);
        view.setUIConfig(mUIConfig);

        view.setTag(AppResources.IdRes.id_activity_is_support_landscape, true);

        // 儀表板設定畫面刷新
        mChartIndicatorMgr.setActiveSettingView(view);

        List<Object> param = new ArrayList<>();
        param.add(0);
        view.setPopupAnimationStyleParam(param);
        if (!mChartIndicatorMgr.isFavoriteEnabled()) {
            mChartIndicatorMgr.resetFavorites();
            mChartIndicatorMgr.onLoadingChanged(true);
            triggerFavIndicatorReadyRunnable();
        } else {
            removeFavIndicatorReadyRunnable();
            mChartIndicatorMgr.refreshChartData(true);
            ChartParamStore store = new ChartParamStore();
            store.setMainChartParams(mChartIndicatorMgr.getMainChartNames(),
                    mChartIndicatorMgr.getMainChartSubPageFlags(),
                    mChartIndicatorMgr.getMainChartSubPageItems(),
                    mChartIndicatorMgr.getMainChartIds());
            store.setSubChartSettingData(
                    mChartIndicatorMgr.getSubChartNames(),
                    mChartIndicatorMgr.getSubChartSubPageFlags(),
                    mChartIndicatorMgr.getSubChartSubPageItems(),
                    mChartIndicatorMgr.getSubChartIds());
            store.setChartParamRanges(mUIConfig.getChartParamArrays(true));

            view.setChartParamDS(store);
            mChartIndicatorMgr.onLoadingChanged(false);
        }
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, view);
    }

    public boolean isInAnimation() {
        return false;
    }

    @Override
    public void onTradingDateChange() {
    }

    /**
     * The flag is always stored, but the wrapper and the dirty mark are updated only once the
     * intraday view exists, so a call before view creation does not move the info container.
     */
    public void setExpandMode(boolean bExpandMode) {
        mbExpandMode = bExpandMode;

        if (mTradeChartView_Intraday != null) {
            mSymbolChartWrapper.setExpandMode(mTradeChartView_Intraday, bExpandMode);
            mbExpandModeDirty = true;
        }
    }

    /**
     * Returns 0 when the wrapper has no current param set.
     */
    public int getActiveSubChartCount() {
        SubChartDataSet subChartParam = mSymbolChartWrapper.getCurrentChartParam();
        if (null == subChartParam) {
            logger.info("<TA> getActiveSubChartCount null, use default sub chart count 0.");
            return 0;
        }

        return mSymbolChartWrapper.getActiveSubChartCount(subChartParam);
    }

    /**
     * Applies settings from the TaSettingView back to the chart. onChanged rebuilds the main chart
     * and every sub chart from ChartParamManager's current choices in expand mode, where a None
     * indicator gets a null param and its notice is closed; outside expand mode the copied set
     * stays as it was. The set is marked dirty when the main chart or any sub chart reports a
     * change, then pushed to the wrapper, redrawn, and passed to the setting-change callback after
     * the view closes.
     */
    private class ChartParamViewChangeListener implements ChartParamListener {
        @Override
        public void onChanged(TaSettingView view, boolean bApply) {
            StockDetail symbol = mSymbolInfo;
            if (null == symbol) {
                return;
            }

            mCurrentTrendChartParam = mSymbolChartWrapper.getCurrentChartParam();
            if (mCurrentTrendChartParam == null) {
                logger.info("<TA> onChanged-mCurrentTrendChartParam null, do nothing.");
                return;
            }
            SubChartDataSet previousTrendChartParam = mCurrentTrendChartParam;
            mCurrentTrendChartParam = mCurrentTrendChartParam.copy();

            if (mbExpandMode) {
                mCurrentTrendChartParam.setMainChart(ChartParamManager.getInstance().getMainChart());
                if (mCurrentTrendChartParam.getMainChart() == TickIndicator.None) {
                    mCurrentTrendChartParam.setMainParam((ChartParam) null);
                } else {
                    mCurrentTrendChartParam.setMainParam(ChartParamManager.getInstance().getChartParam(mCurrentTrendChartParam.getMainChart()).copy());
                }
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    mCurrentTrendChartParam.setSubChart(i, ChartParamManager.getInstance().getDefaultSTChart(i, mSymbolInfo.getMarketType().getVersionCode()));
                    if (mCurrentTrendChartParam.getSubChart(i) == TickIndicator.None) {
                        mCurrentTrendChartParam.setSubParam(i, (ChartParam) null);

                        closeSubChartPermissionNotifyView(i);
                    } else {
                        mCurrentTrendChartParam.setSubParam(i, ChartParamManager.getInstance().getChartParam(mCurrentTrendChartParam.getSubChart(i)).copy());
                    }
                }
            }

            // Reset first, so a set with no main or sub-chart change goes to the wrapper as not
            // dirty.
            mIsChartParamDirty = false;
            if (mCurrentTrendChartParam.isMainChange()) {
                mIsChartParamDirty = true;
            }


            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mCurrentTrendChartParam.isSubChange(i)) {

                    mIsChartParamDirty = true;
                    break;
                }
            }

            mSymbolChartWrapper.changeChartParam(previousTrendChartParam, mCurrentTrendChartParam);
            mSymbolChartWrapper.setChartParam(mCurrentTrendChartParam);
            mSymbolChartWrapper.setChartParamDirty(mIsChartParamDirty);
            mSymbolChartWrapper.updateChartParam(mTradeChartView_Intraday);

            mSymbolChartWrapper.refreshChart(mTradeChartView_Intraday);

            view.closeSettingView(bApply);

            if (mChartSettingChangeCallback != null) {
                mChartSettingChangeCallback.chartParamChanged(mCurrentTrendChartParam);
            }
        }

        /**
         * A close clears the shown flag, cancels any pending favourite timeout and tells the host
         * the full-screen popup ended; a false value marks the view as shown again.
         */
        @Override
        public void onChartParamClosed(TaSettingView view, boolean closed) {
            if (closed) {
                mbParamSettingViewShown = false;
                removeFavIndicatorReadyRunnable();
            } else {
                mbParamSettingViewShown = true;
            }

            mChartIndicatorMgr.isFavoriteEnabled();
            if (mHost != null && closed) {
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
            }


        }
    }

    /**
     * Cancels the timeout first so the data is applied once per trigger, whether the success event
     * or the timeout arrives first. It builds the same store as openChartSettingView's enabled
     * branch but dispatches it through the manager, then ends loading.
     */
    private void onFavIndicatorReady() {
        removeFavIndicatorReadyRunnable();
        mChartIndicatorMgr.refreshChartData(true);
        ChartParamStore store = new ChartParamStore();
        store.setMainChartParams(mChartIndicatorMgr.getMainChartNames(),
                mChartIndicatorMgr.getMainChartSubPageFlags(),
                mChartIndicatorMgr.getMainChartSubPageItems(),
                mChartIndicatorMgr.getMainChartIds());
        store.setSubChartSettingData(
                mChartIndicatorMgr.getSubChartNames(),
                mChartIndicatorMgr.getSubChartSubPageFlags(),
                mChartIndicatorMgr.getSubChartSubPageItems(),
                mChartIndicatorMgr.getSubChartIds());
        store.setChartParamRanges(mUIConfig.getChartParamArrays(true));
        mChartIndicatorMgr.dispatchChartParam(store);
        mChartIndicatorMgr.onLoadingChanged(false);
    }

    /**
     * Posted by triggerFavIndicatorReadyRunnable; applies the favourite data once the timeout
     * expires.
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
     * Each call creates a new runnable and replaces the stored reference, so
     * removeFavIndicatorReadyRunnable cancels only the latest one.
     */
    private void triggerFavIndicatorReadyRunnable() {
        mFavIndicatorReadyTimeoutRunnable = new FavIndicatorReadyTimeoutRunnable();
        // 逾時後仍未收到常用指標結果時, 直接套用目前的參數
        MainThread.postDelayed(mFavIndicatorReadyTimeoutRunnable, FAVORITE_INDICATOR_READY_TIMEOUT);
        mbSettingViewShownDuringTimeout = true;
    }

    /**
     * Clears the waiting flag even when no runnable is pending, so a late success event is
     * ignored.
     */
    private void removeFavIndicatorReadyRunnable() {
        mbSettingViewShownDuringTimeout = false;
        if (mFavIndicatorReadyTimeoutRunnable != null) {
            MainThread.cancel(mFavIndicatorReadyTimeoutRunnable);
            mFavIndicatorReadyTimeoutRunnable = null;
        }
    }

    /**
     * mTypeObj is a Boolean success flag, and null counts as failure. Success applies the data
     * early only while a setting view is up and waiting; failure only logs and leaves the timeout
     * to apply it. Every path returns true.
     */
    private boolean handleFavIndicatorEvent(DataEvent event) {
        boolean bIsSuccess = event.mTypeObj != null ? (Boolean) event.mTypeObj : false;
        if (bIsSuccess) {
            if (mbParamSettingViewShown && mbSettingViewShownDuringTimeout) {
                if (AppDebug.isDebuggable()) {
                    logger.debug("onDataEvent:FavIndicator query success");
                }
                // mark ready
                onFavIndicatorReady();
            }
        } else {
            if (AppDebug.isDebuggable()) {
                logger.debug("onDataEvent:FavIndicator query fail");
            }
        }

        return true;
    }

    /**
     * Consumes only responses whose action is "CHARTFAVINDICATOR", returning true whatever the
     * result, with debug logs as the only effect; a null payload or any other action returns
     * false.
     */
    private boolean handleWebAPIResponseEvent(DataEvent event) {
        if (event.mTypeObj != null) {
            Pair2<Boolean, String> data = (Pair2<Boolean, String>) event.mTypeObj;
            boolean response = data.first;
            String action = data.second;
            if (action.equals("CHARTFAVINDICATOR")) {
                if (response) {
                    if (AppDebug.isDebuggable()) {
                        logger.debug("handleWebAPIResponseEvent-true");
                    }
                } else {
                    if (AppDebug.isDebuggable()) {
                        logger.debug("handleWebAPIResponseEvent-false");
                    }
                }


                return true;
            }
        }

        return false;
    }

    /**
     * 依展開模式調整資訊區的Y位置
     */
    @Override
    public void onChartViewSurfaceUpdated() {
        if (!mbExpandModeDirty) {
            return;
        }

        // Cleared before posting, so one setExpandMode call repositions the container once.
        mbExpandModeDirty = false;

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                int TIMode;
                // Expand mode drops the info container by the main-chart indicator title height;
                // otherwise it returns to Y 0.
                if (mbExpandMode) {
                    TIMode = ThemeManager.getInstance().getDimensionPixelSize(AppResources.DimenRes.dimen_chart_mode_title_indicator_height_main_chart);
                } else {
                    TIMode = 0;
                }
                mInfoContainer.setY(TIMode);
            }
        });
    }

    /**
     * Picks which trading day to show for a quote time when the start and end dates in data items
     * 2 and 3 differ. Times are HHmm integers; a first session ending 0000 counts as 2400. Within
     * 30 minutes before the first session or inside it gives the start date, inside the second
     * session the day after the start date, and anything else the end date. For a first session of
     * 1500–0000, 1430 and 2330 both give the start date. Parse failures, equal dates and no
     * sessions return the input.
     */
    public String adjustQuoteDate(String quoteDate, String sHour, String sMinute, String sSecond) {
        if (mSymbolInfo == null) {
            return quoteDate;
        }

        if (mFieldForChart == null || mQuoteDataItemsForChart == null) {
            return quoteDate;
        }

        Date startDate = null;
        Date endDate = null;
        try {
            startDate = (DateUtils.getFormat("yyyyMMdd").parse(mQuoteDataItemsForChart[2].getFieldValue()));
            endDate = (DateUtils.getFormat("yyyyMMdd").parse(mQuoteDataItemsForChart[3].getFieldValue()));

        } catch (Exception e) {
            if (AppDebug.isDebuggable()) {
                logger.debug("adjustQuoteDate, get start/end date error");
            }

            return quoteDate;
        }

        if (startDate.getTime() == endDate.getTime()) {
            return quoteDate;
        }

        int sessionNum = mSymbolInfo.getDateRanges().size();
        if (sessionNum == 0) {
            return quoteDate;
        }

        // Room for three sessions; further date ranges are never read.
        int time[][] = new int[3][2];
        int i = 0;
        time[i][0] = Integer.parseInt(DateUtils.format2((Date) ((Pair2) mSymbolInfo.getDateRanges().get(i)).first, "HHmm"));
        time[i][1] = Integer.parseInt(DateUtils.format2((Date) ((Pair2) mSymbolInfo.getDateRanges().get(i)).second, "HHmm"));

        if (time[i][1] == 0) {
            time[i][1] = 2400;
        }


        int quoteDime = Integer.parseInt(sHour) * 100 + Integer.parseInt(sMinute);
        if (quoteDime >= getPrevious30Min(time[i][0]) && quoteDime <= time[i][0]) {
            return DateUtils.format2(startDate, "yyyyMMdd");
        }

        if (quoteDime >= time[i][0] && quoteDime <= time[i][1]) {
            return DateUtils.format2(startDate, "yyyyMMdd");
        }

        if (2 <= sessionNum) {
            i = 1;
            time[i][0] = Integer.parseInt(DateUtils.format2((Date) ((Pair2) mSymbolInfo.getDateRanges().get(i)).first, "HHmm"));
            time[i][1] = Integer.parseInt(DateUtils.format2((Date) ((Pair2) mSymbolInfo.getDateRanges().get(i)).second, "HHmm"));
            if (quoteDime >= time[i][0] && quoteDime <= time[i][1]) {
                return DateUtils.format2(DateUtils.nextDay(startDate), "yyyyMMdd");
            }
        }

        if (3 <= sessionNum) {
            i = 2;
            time[i][0] = Integer.parseInt(DateUtils.format2((Date) ((Pair2) mSymbolInfo.getDateRanges().get(i)).first, "HHmm"));
            time[i][1] = Integer.parseInt(DateUtils.format2((Date) ((Pair2) mSymbolInfo.getDateRanges().get(i)).second, "HHmm"));
            if (quoteDime >= time[i][0] && quoteDime <= time[i][1]) {
                return DateUtils.format2(endDate, "yyyyMMdd");
            }
        }

        return DateUtils.format2(endDate, "yyyyMMdd");

    }

    /**
     * Subtracts 30 minutes from an HHmm integer with hour wrap: 1500 gives 1430, 0845 gives 815,
     * and 0000 gives 2330 after the hour wraps from −1 to 23.
     */
    private int getPrevious30Min(int sTime) {
        int hh = sTime / 100;
        int mm = sTime % 100;
        mm -= 30;
        if (mm <= 0) {
            mm = 60 + mm;
            if (--hh < 0) {
                hh = 24 + hh;
            }
        }

        return hh * 100 + mm;
    }

    /**
     * nChartType selects the notice by tag suffix. Hiding shrinks it to 0×0 at the rect's corner;
     * showing sizes it to the parent's width and the rect's height at the rect's left and top.
     * Both run on the main thread and only log when no view has that tag.
     */
    @Override
    public void updatePermissionNotifyState(final int nChartType, final boolean bState, final Rect updateRect) {
        final String strTag = PERMISSION_VIEW_TAG_LABEL + nChartType;
        View permissionView = mFrameLayoutContainer.findViewWithTag(strTag);
        if (!bState) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout permissionViewGroup = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                    if (permissionViewGroup == null) {
                        logger.info("updatePermissionNotifyState hide: permissionView null({}), do nothing.", strTag);
                        return;
                    }
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(0, 0);
                    flp.leftMargin = updateRect.left;
                    flp.topMargin = updateRect.top;
                    permissionViewGroup.setLayoutParams(flp);
                    permissionViewGroup.setVisibility(View.INVISIBLE);
                    logger.info("<CHART-ODD>Hide Permission window({}), updateRect={}", nChartType, updateRect);
                }
            });

        } else {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout permissionViewGroup = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                    if (permissionViewGroup == null) {
                        logger.info("updatePermissionNotifyState show: permissionView null({}), do nothing.", strTag);
                        return;
                    }
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, updateRect.height());
                    flp.leftMargin = updateRect.left;
                    flp.topMargin = updateRect.top;
                    permissionViewGroup.setLayoutParams(flp);
                    permissionViewGroup.setVisibility(View.VISIBLE);
                    logger.info("<CHART-ODD>Show Permission window({}), updateRect={}", nChartType, updateRect);
                }
            });
        }
    }

    /**
     * dismiss all
     */
    public void closeAllPermissionNotifyView() {
        for (int i = 0; i < mMaxSupportSubChartCount + 1; i++) {
            final String strTag = PERMISSION_VIEW_TAG_LABEL + i;
            View permissionView = mFrameLayoutContainer.findViewWithTag(strTag);
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout permissionViewGroup = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                    if (permissionViewGroup == null) {
                        logger.info("closeAllPermissionNotifyView: permissionView null({}), do nothing.", strTag);
                        return;
                    }
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(0, 0);
                    flp.leftMargin = 0;
                    flp.topMargin = 0;
                    permissionViewGroup.setLayoutParams(flp);
                    permissionViewGroup.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * dismiss main chart
     */
    public void closeMainChartPermissionNotifyView() {
        // The main chart's notice uses ChartTabConfig.MAIN_CHART as its tag suffix.
        final String strTag = PERMISSION_VIEW_TAG_LABEL + ChartTabConfig.MAIN_CHART;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout permissionViewGroup = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                if (permissionViewGroup == null) {
                    logger.info("closeMainChartPermissionNotifyView: permissionView null, do nothing.");
                    return;
                }
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(0, 0);
                flp.leftMargin = 0;
                flp.topMargin = 0;
                permissionViewGroup.setLayoutParams(flp);
                permissionViewGroup.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * dismiss sub chart
     */
    public void closeSubChartPermissionNotifyView(int nSubChartId) {
        // Sub chart n uses tag suffix n + 1; ids of mMaxSupportSubChartCount + 1 or more are
        // rejected before anything is posted.
        if (nSubChartId >= mMaxSupportSubChartCount + 1) {
            logger.info("closeSubchartPermissionNotifyView: invalid nSubChartId, do nothing.");
            return;
        }
        final String strTag = PERMISSION_VIEW_TAG_LABEL + (nSubChartId + 1);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout permissionViewGroup = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                if (permissionViewGroup == null) {
                    logger.info("closeSubChartPermissionNotifyView: permissionView null, do nothing.");
                    return;
                }
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(0, 0);
                flp.leftMargin = 0;
                flp.topMargin = 0;
                permissionViewGroup.setLayoutParams(flp);
                permissionViewGroup.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Caches the first non-null result; a null result is fetched again on the next click.
     */
    private String getBrokerConfigXQLiteBuyLink() {
        if (mXQLiteBuyLink != null) {
            return mXQLiteBuyLink;
        }

        mXQLiteBuyLink = TAUtils.getBuyLinkUrl();

        return mXQLiteBuyLink;

    }


    /**
     * Host hook for the display-range control: showDisplayRange is called on symbol info load and
     * symbol change, and updateDisplayRangeIcon also after each quote update on the main thread.
     */
    public interface IDisplayRangeVisibilityChangeCallback {
        void showDisplayRange(boolean isShowing);

        void updateDisplayRangeIcon();
    }

    /**
     * Receives the applied param set after ChartParamViewChangeListener.onChanged has pushed it to
     * the wrapper.
     */
    public interface IChartSettingChangeCallback {
        void chartParamChanged(SubChartDataSet chartParamDataSet);
    }

}
