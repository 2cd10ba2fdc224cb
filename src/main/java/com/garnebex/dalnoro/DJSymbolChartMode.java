/*
 * Shows one symbol's price chart on Android with a header of quote date/time, static status and
 * dynamic trading status, plus floating lookup, delay-hint and per-chart permission overlays.
 * Lifecycle hooks drive it: onCreate builds the quote field ID table, onCreateModeView inflates
 * the layout and binds both chart views to a SymbolChartWrapper, and symbol changes or visibility
 * changes acquire and release the symbol key and quote reference. Data events and quote-table
 * updates are handed to the wrapper as posted work for the intraday or history view chosen by
 * mCurrentPeriod, while header text and overlay placement are applied on the main thread.
 * Indicator clicks and double taps edit the trend-chart parameters through ChartIndicatorManager
 * and ChartParamPrefence and push the result back to the wrapper.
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

import app.chart.style.api.DefaultTextStyle;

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
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.NoOpListener;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.symbolquote.SymbolQuoteData;
import com.garnebex.djcoreview.ta.DelayQuoteHintWindow;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.DJChartView;
import com.garnebex.djmodechart2.chart.SymbolChartWrapper;
import com.garnebex.djmodechart2.chart.TradeChartView;
import com.garnebex.djmodechart2.chart.drawer.AbsTrendChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.AbstractIndicatorDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParamPrefence;
import com.garnebex.djmodechart2.chart.param.ChartIndicatorManager;
import com.garnebex.djmodechart2.chart.param.ChartParamDs;
import com.garnebex.djmodechart2.chart.param.ChartParamView;
import com.garnebex.djmodechart2.chart.param.ChartParamViewListener;
import com.garnebex.djmodechart2.chart.param.ChartTabConfig;
import com.garnebex.djmodechart2.chart.param.FavIndicatorManager;
import com.garnebex.djtamodule.ta.param.ChartTabSettings;
import com.garnebex.djtamodule.ta.util.TAUtils;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;
import com.garnebex.djtamodule.tacoreview.ta.LookupPopupManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the wrapper's chart callback and as the listener for indicator clicks, double taps,
 * surface updates, permission notices and lookup events from the chart views.
 */
public class DJSymbolChartMode extends DalnoRoBase implements SymbolChartWrapper.ChartCallback, TradeChartView.IndicatorClickListener, TradeChartView.DoubleTapListener, DJChartView.SurfaceUpdateCallback, AbsTrendChartDrawer.PermissionNotifyListener, AbsTrendChartDrawer.LookupRectListener, LookupListener{

    /**
     * Prefix for the tags of the permission notice views; the view for chart slot n is tagged with
     * this prefix followed by n.
     */
    private String PERMISSION_VIEW_TAG_LABEL = "PERMISSION_VIEW";

    private static final Logger logger = LoggerFactory.getLogger(DJSymbolChartMode.class);

    /**
     * Holds the permission notice views added in onCreateModeView; every tag lookup for those
     * views searches this container.
     */
    private ViewGroup mFrameLayoutContainer;
    private TradeChartView mTradeChartView_Intraday;
    private TradeChartView mTradeChartView_History;
    /**
     * Created once in onCreateModeView and set to null in onDestroy; it carries the posted chart
     * work for both chart views.
     */
    private SymbolChartWrapper mSymbolChartWrapper = null;
    private TextView mDisplayDateTime = null;
    private TextView mDisplayStaticState = null;
    private TextView mDisplayDynamicState = null;
    /**
     * While false, MinTick events are forwarded to the wrapper; while true, onDataEvent drops
     * them.
     */
    private boolean mUseFlowTime = false;

    protected UIConfig mUIConfig = null;
    /**
     * Current symbol; destroySymbolKey resets it to the empty string, so after a teardown the next
     * symbol change never matches it.
     */
    protected String mSymbolID = "";
    protected SymbolKey mSymbolKey = null;
    protected StockDetail mSymbolInfo = null;
    /**
     * Quote subscription handle, retained while the mode is active and released on invisibility
     * and on teardown.
     */
    protected SymbolRef mQuoteRef = null;
    /**
     * 0 selects the intraday chart view for posted work and drawer setup; any other value selects
     * the history view.
     */
    private int mCurrentPeriod = 0;

    /**
     * Sizes of the ID blocks; initData lays out mFieldIDsForQuoteField as the quote block, then
     * the chart-field block, then one slot for KEY_LENGTH_DELAY_MIN and one for
     * KEY_LENGTH_SYMBOL_STATUS.
     */
    private static final int KEY_LENGTH_CHART_FIELD = SymbolChartWrapper.CHART_FIELD_LIST.length;
    private static final int KEY_LENGTH_QUOTE = SymbolQuoteData.summaryQuoteForDataFIDList.length;
    private static final int KEY_LENGTH_CHART_DATA_ITEM= SymbolChartWrapper.CHART_DATA_ITEM_LIST.length;
    private static final int KEY_LENGTH_DELAY_MIN = 1;
    private static final int KEY_LENGTH_SYMBOL_STATUS = 1;
    private static final int KEY_FLOW_TIME_TICK_SIZE = 120;

    /**
     * Positions within mFieldForQuote of the quote update date and time that setDisplayDateTime
     * reads.
     */
    private int FIELD_QUOTEUPDATE_DATE = 0;
    private int FIELD_QUOTEUPDATE_TIME = 1;

    /**
     * Built by initData as one array holding the quote IDs, the chart-field IDs and two trailing
     * IDs; onQuoteTableUpdate and updateDelayInfo index into it by block offset.
     */
    private int[] mFieldIDsForQuoteField;
    /**
     * IDs of per-row values; onQuoteTableUpdate reads them with getRowValue, and
     * getCalculateFieldID hands out this same array.
     */
    private int[] mFieldIDsForQuoteDataItem;
    /**
     * Replaced by fresh arrays on each onQuoteTableUpdate; setDisplayDateTime and adjustQuoteDate
     * read whichever arrays are latest.
     */
    private Field[] mFieldForQuote;
    private Field[] mFieldForChart;

    /**
     * Set in updateDelayInfo and reused by showDelayQuoteHint and setDelayQuoteMessage, so both
     * show what the last quote table held.
     */
    private Field mDelayMinField;
    private Field mSymbolSettleStatusField;
    /**
     * Row values from the last quote update; adjustQuoteDate parses entries 2 and 3 as the start
     * and end trading dates.
     */
    private QuoteValue[] mQuoteDataItemsForChart;

    protected LookupPopupManager mLookupWindow = null;
    private ViewGroup mInfoContainer;

    /**
     * Last placement of the lookup window; -1 in both means none yet, and hideLookupWindow resets
     * them so the next lookup chooses a side afresh.
     */
    private int mLastDisplayX = -1;
    private int mLastDisplayY = -1;

    /**
     * Set when chart data changed but could not be pushed; refreshChartView posts a quote-table
     * update and clears it.
     */
    protected boolean mIsChartDataDirty = false;

    /**
     * The setting view opens only in expand mode; mbExpandModeDirty asks the next surface update
     * to move the info container.
     */
    private boolean mbExpandMode = false;
    private boolean mbExpandModeDirty = false;

    private ChartIndicatorManager mChartIndicatorMgr = ChartIndicatorManager.getInstance();
    /**
     * Prevents a second setting view from opening; cleared when the view is closed with cancel or
     * when opening fails.
     */
    private boolean mbParamSettingViewShown = false;
    /**
     * Pending fallback that fills the setting view after FAVORITE_INDICATOR_READY_TIMEOUT if the
     * favorites reply has not come; mbSettingViewShownDuringTimeout is true only while it is
     * pending, which lets a success event fill the view sooner.
     */
    private FavIndicatorReadyTimeoutRunnable mFavIndicatorReadyTimeoutRunnable = null;
    private int FAVORITE_INDICATOR_READY_TIMEOUT = 500;
    private boolean mbSettingViewShownDuringTimeout = false;
    private String KEY_ENABLE_CHANGE_INDICATOR = "EnableChangeIndicator";

    /**
     * Read once when the object is built; there are this many plus one permission notices, and
     * sub-chart i uses tag suffix i + 1.
     */
    private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getChartMaxSupportSubChartCount(false);
    /**
     * Working copy of the trend-chart parameters being edited by a double tap or by the setting
     * view.
     */
    private SubChartDataSet mCurrentTrendChartParam;
    private boolean mIsChartParamDirty = false;
    private IDisplayRangeVisibilityChangeCallback mDisplayRangeVisibilityChangeCallback = null;
    /**
     * Cached purchase link; only a non-null result is kept, so a null lookup is retried on the
     * next click.
     */
    private String mXQLiteBuyLink = null;
    private IChartSettingChangeCallback mChartSettingChangeCallback = null;

    public DJSymbolChartMode(Context context) {
        super(context);
    }

    public DJSymbolChartMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJSymbolChartMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The wrapper exists only after onCreateModeView; before that, only the base initialization
     * runs.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        if(mSymbolChartWrapper != null) {
            mSymbolChartWrapper.initDataWrapper();
        }
    }

    /**
     * Chart views are released first, then the symbol key is dropped, and the wrapper's destroy is
     * posted last.
     */
    @Override
    protected void onTerminate() {
        super.onTerminate();
        if(mTradeChartView_History != null) mTradeChartView_History.release();
        if(mTradeChartView_Intraday != null) mTradeChartView_Intraday.release();
        destroySymbolKey();
        if(mSymbolChartWrapper != null) {
            mSymbolChartWrapper.postDestroy();
        }
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        if (AppDebug.isDebuggable()) {
            logger.debug("onCreate");
        }
        this.mContext = context;

        this.mUIConfig = (UIConfig)AppObjectStore.get(DataTableType.UIConfig);

        // Must run here because onQuoteTableUpdate, updateDelayInfo and getCalculateFieldID use
        // the arrays it builds.
        initData();

        // ChartIndicatorManager setup
        mChartIndicatorMgr.setContext(mContext);
        // The indicator manager is a shared instance; it gets the context, the symbol service as
        // its favorites source, and the main and sub-chart tables from the UI config.
        mChartIndicatorMgr.setFavoriteSource(mHost.SymbolSvc());
        mChartIndicatorMgr.setMainChartData(mUIConfig.getChartParamCodes(false), mUIConfig.getChartParamValues(false),
                mUIConfig.getChartParamLists(false), mUIConfig.getChartParamIds(false));
        mChartIndicatorMgr.setSubChartData(mUIConfig.getChartParamLabels(false), mUIConfig.getChartParamOrders(false),
                mUIConfig.getChartParamLimits(false), mUIConfig.getChartParamUnits(false));

        // A value of "NO" disables changing indicators; any other value enables it.
        String strKeyConfig = getParameter(KEY_ENABLE_CHANGE_INDICATOR);
        boolean bEnableChangeIndicator = true;
        if(null != strKeyConfig) {
            bEnableChangeIndicator = !strKeyConfig.equalsIgnoreCase("NO");
        }
        AbstractIndicatorDrawer.setEnableChangeIndicator(bEnableChangeIndicator);
    }

    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The view is built only on the first call; later calls return the cached mView unchanged.
        if (mView == null) {
            mView = inflater.inflate(AppResources.LayoutRes.layout_mode_symbol_chart, container, attachToRoot);

            mFrameLayoutContainer = (ViewGroup) mView.findViewById(AppResources.IdRes.id_symbol_chart_container);

            mInfoContainer = (ViewGroup) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_info_container);
            mDisplayDateTime = (TextView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_datetime);
            mDisplayStaticState = (TextView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_static_info);
            mDisplayDynamicState = (TextView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_dynamic_info);

            mTradeChartView_Intraday = (TradeChartView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_intraday);
            mTradeChartView_History = (TradeChartView) mView.findViewById(AppResources.IdRes.id_symbol_chart_view_history);
            mTradeChartView_History.setVisibility(View.GONE);
            mTradeChartView_Intraday.setIsOddMode(false);
            mTradeChartView_History.setIsOddMode(false);

            // Both views are bound to the new wrapper first; the initial period change is then
            // posted against the intraday view and the symbol config applied, leaving the history
            // view hidden.
            mSymbolChartWrapper = new SymbolChartWrapper(mHost, mCurrentPeriod, this, mContext, mUIConfig, false);

            mSymbolChartWrapper.bindView(mTradeChartView_Intraday);
            mSymbolChartWrapper.bindView(mTradeChartView_History);

            mSymbolChartWrapper.postChangeCurrentPeriod(Integer.valueOf(mCurrentPeriod), mTradeChartView_Intraday);

            mSymbolChartWrapper.applySymbolConfig();
            mTradeChartView_History.setVisibility(View.GONE);
            mTradeChartView_Intraday.setVisibility(View.VISIBLE);

            // Both chart views report lookup events to this mode; only the intraday view reports
            // surface updates, which drive onChartViewSurfaceUpdated.
            createFloatingLookupWindow();
            mTradeChartView_History.setLookupWindowCallback(this);
            mTradeChartView_Intraday.setLookupWindowCallback(this);
            mTradeChartView_Intraday.getDJChartView().setSurfaceUpdateCallback(this);

            mTradeChartView_Intraday.setOnIndicatorButtonClickListener(this);
            mTradeChartView_History.setOnIndicatorButtonClickListener(this);

            mTradeChartView_Intraday.setTAChartDoubleTapListener(this);
            mTradeChartView_History.setTAChartDoubleTapListener(this);
            mDelayQuoteHint = (DelayQuoteHintWindow) mView.findViewById(AppResources.IdRes.id_tradechart_delay_quote_hint_window);

            // One permission notice per chart slot, mMaxSupportSubChartCount + 1 in all; each is
            // hidden and tagged with its index so later code can find it with findViewWithTag.
            for(int iPermissionNotifyViewIndex = 0; iPermissionNotifyViewIndex < mMaxSupportSubChartCount + 1; iPermissionNotifyViewIndex++){
                // Inflated without a parent so the view can be added to the container at the end
                // of the loop.
                FrameLayout permissionNotifyView = (FrameLayout) inflater.inflate(AppResources.LayoutRes.layout_permission_notify_view, null, true);
                TextView messageTextView3 = (TextView) permissionNotifyView.findViewById(AppResources.IdRes.id_ta_indicator_permission_notify_message_3);
                ViewUtils.applyLinkStyle(messageTextView3);
                // The link in each notice opens the broker purchase page in a web view popup
                // through the host; when no link is configured, only a log line is written.
                messageTextView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHost != null) {
                            String link = getBrokerConfigXQLiteBuyLink();
                            if (!DjHelper.isNullOrEmpty(link)){
                                HashMap<String, Object> param = new HashMap<String, Object>();
                                param.put("URL", link);
                                mHost.onModeWindowNotify(this, ModeAction.PopupWebviewWindow, null, param);
                            }else{
                                logger.info("<CHART>Can't find XQLiteBuyLink from Broker Config.");
                            }
                        }
                    }
                });
                permissionNotifyView.setVisibility(View.INVISIBLE);
                permissionNotifyView.setTag(PERMISSION_VIEW_TAG_LABEL + iPermissionNotifyViewIndex);
                mFrameLayoutContainer.addView(permissionNotifyView);
            }
        }
        return mView;
    }

    /**
     * Called from onCreateModeView before the lookup callbacks are set; updateLookupData and
     * hideLookupWindow do nothing without it.
     */
    protected void createFloatingLookupWindow() {
        mLookupWindow = new LookupPopupManager(mContext);
    }

    /**
     * Example with 3 quote IDs and 8 chart-field IDs: indices 0–2 hold the quote IDs, 3–10 the
     * chart fields, 11 the field later read into mDelayMinField and 12 the one read into
     * mSymbolSettleStatusField.
     */
    private void initData() {
        if (AppDebug.isLogEnabled()) logger.debug("initData start");
        mFieldIDsForQuoteField = new int[KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD + KEY_LENGTH_DELAY_MIN + KEY_LENGTH_SYMBOL_STATUS];
        for (int i = 0; i < KEY_LENGTH_QUOTE; i++) {
            mFieldIDsForQuoteField[i] = SymbolQuoteData.summaryQuoteForDataFIDList[i];
        }
        for (int i = KEY_LENGTH_QUOTE; i < (KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD); i ++) {
            mFieldIDsForQuoteField[i] = SymbolChartWrapper.CHART_FIELD_LIST[i - KEY_LENGTH_QUOTE];
        }

        // The two trailing IDs are fixed values; updateDelayInfo reads them at offsets
        // KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD and one past it.
        mFieldIDsForQuoteField[KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD] = 714;
        mFieldIDsForQuoteField[KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD + 1] = 6015;

        mFieldIDsForQuoteDataItem = new int[KEY_LENGTH_CHART_DATA_ITEM];
        for (int i = 0; i < KEY_LENGTH_CHART_DATA_ITEM; i++) {
            mFieldIDsForQuoteDataItem[i] = SymbolChartWrapper.CHART_DATA_ITEM_LIST[i];
        }
        if (AppDebug.isLogEnabled()) logger.debug("initData end");
    }

    /**
     * The payload's first element is a comma-separated list of symbol IDs; only the first ID
     * matching the held key causes a refresh, and nothing happens before a key is acquired.
     */
    private void handleSymbolInfo(Object typeObj) {
        if (mSymbolKey == null) {
            return;
        }

        if (typeObj == null) {
            return;
        }

        // Assumes a Pair2 of strings; any other payload type fails the cast.
        Pair2<String, String> keyValue = (Pair2<String, String>) typeObj;
        String response = keyValue.first;
        String[] responseArr = response.split(",");
        for(String symbolId : responseArr){
            if(mSymbolKey.matches(symbolId)){
                // Clears any delay hint text, then reloads the stock detail from the key so the
                // steps below see the refreshed data.
                if(mDelayQuoteHint != null) mDelayQuoteHint.setDisplayText("");
                mSymbolKey.refresh();
                mSymbolInfo = mSymbolKey.getStockDetail();

                // Indicator tables are reloaded for the symbol's market version code.
                mChartIndicatorMgr.refreshUIConfig(mSymbolInfo.getMarketType().getVersionCode());

                // The display-range control is shown only for TW_FUTURE symbols with more than one
                // date range; updateSymbolKey applies the same rule.
                if(mDisplayRangeVisibilityChangeCallback != null) {
                    boolean checkTW = (mSymbolInfo.getMarketType() == MarketType.TW_FUTURE);
                    boolean bContainMoreThanOneDisplayRange = (mSymbolInfo.getDateRanges().size() > 1);
                    if(checkTW && bContainMoreThanOneDisplayRange){
                        mDisplayRangeVisibilityChangeCallback.showDisplayRange(true);
                        mDisplayRangeVisibilityChangeCallback.updateDisplayRangeIcon();
                    }else{
                        mDisplayRangeVisibilityChangeCallback.showDisplayRange(false);
                    }
                }
                if(mCurrentPeriod == 0){
                    mSymbolChartWrapper.postChangeSymbolID(mTradeChartView_Intraday, mSymbolID);
                }
                else{
                    mSymbolChartWrapper.postChangeSymbolID(mTradeChartView_History, mSymbolID);
                }

                mSymbolChartWrapper.applySymbolConfig();

                // Drawers are rebuilt only once the detail knows its market type.
                if(mSymbolInfo.hasMarketType()){
                    initViewWithSymbolInfoData();
                }
                break;
            }
        }
    }

    /**
     * Posted against the intraday view whatever mCurrentPeriod is.
     */
    public void setConverterReConvert(){
        mSymbolChartWrapper.postConverterReconvert(mTradeChartView_Intraday);
    }

    /**
     * Like setConverterReConvert, always targets the intraday view.
     */
    public void refreshAfterTradingTimeChange(){
        mSymbolChartWrapper.postRefreshAfterTradingTimeChange(mTradeChartView_Intraday);
    }

    /**
     * The symbol ID is posted even when no detail is loaded. A valid detail with a market type
     * flushes pending work and builds the drawer for the current period; any other detail gets the
     * invalid-symbol drawer on the intraday view. Each path that gets past the null check ends by
     * marking parameters dirty and redrawing the intraday view.
     */
    private void initViewWithSymbolInfoData() {
        if (AppDebug.isLogEnabled()) logger.debug("initViewWithSymbolData");

        if(mCurrentPeriod == 0){
            mSymbolChartWrapper.postChangeSymbolID(mTradeChartView_Intraday, mSymbolID);
        }
        else{
            mSymbolChartWrapper.postChangeSymbolID(mTradeChartView_History, mSymbolID);
        }

        if (mSymbolInfo == null) {
            return;
        }

        if(mSymbolInfo.isValid() && mSymbolInfo.hasMarketType()){
            if(mCurrentPeriod == 0){
                mSymbolChartWrapper.flushHandler(mTradeChartView_Intraday);
                mSymbolChartWrapper.postInitIntradayDrawer(mTradeChartView_Intraday);
            }
            else
                mSymbolChartWrapper.postInitHistoryDrawer(mTradeChartView_History);
            refreshChartView();
        } else{
            mSymbolChartWrapper.flushHandler(mTradeChartView_Intraday);
            mSymbolChartWrapper.postInitInvalidSymbolDrawer(mTradeChartView_Intraday);
        }
        mSymbolChartWrapper.markParamDirtyAndDraw(mTradeChartView_Intraday);
    }

    @Override
    public void onDataEventWorkerThread(DataEvent event) {
        super.onDataEvent(event);
    }

    /**
     * Routes data events to the wrapper; most posts go to the intraday view, while SunRise follows
     * mCurrentPeriod.
     */
    @Override
    public void onDataEvent(DataEvent event) {
        super.onDataEvent(event);

        switch (event.mKind) {
            case SymbolInfo:
                logger.info("SymbolInfo");
                handleSymbolInfo(event.mTypeObj);
                break;
            case MinTick:
                if(!mUseFlowTime) {
                    logger.info("MinTick");
                    mSymbolChartWrapper.postHandleSymbolMinTick(event.mTypeObj, mTradeChartView_Intraday);
                }
                break;
            case SunRise:
                logger.info("SunRise");
                // Marked dirty even when the symbol does not match, so the next visible
                // refreshChartView pushes a quote-table update.
                mIsChartDataDirty = true;
                String symbolID = event.mTypeObj.toString();
                // The event is skipped when no symbol key has been acquired yet.
                if(mSymbolKey != null && mSymbolKey.matches(symbolID)){
                    if (mSymbolChartWrapper != null) {
                        if (mCurrentPeriod == 0) {
                            mSymbolChartWrapper.postHandleSunRise(event, mTradeChartView_Intraday);
                        } else {
                            mSymbolChartWrapper.postHandleSunRise(event, mTradeChartView_History);
                        }
                    }
                }
                break;
            case Quote:
                 break;
            case Tick:
                // Tick and TickList events always go to the intraday view.
                mSymbolChartWrapper.postHandleSymbolTick(event.mTypeObj, mTradeChartView_Intraday);
                break;
            case TickList:
                mSymbolChartWrapper.postHandleSymbolTickList(event.mTypeObj, mTradeChartView_Intraday);
                break;
            case HistData:
                logger.info("HistData");
                if(mSymbolChartWrapper != null) mSymbolChartWrapper.onEvent(event);
                break;
            case ChartFavIndicator:
                // The favorites and web API handlers return true when they have taken the event,
                // which ends handling here.
                if(handleFavIndicatorEvent(event)) return;
                break;
            case WebAPIResponse:
                if(handleWebAPIResponseEvent(event)) return;
                break;
            default:
                if (AppDebug.isLogEnabled()) logger.debug("skip event {}", event.mKind);
                break;
        }
    }

    /**
     * Permission notices are closed on every call, even when the symbol is unchanged.
     * destroySymbolKey clears mSymbolID, so the new ID is stored after it; while the mode is
     * inactive only the ID is stored, and onVisible acquires the key later.
     */
    @Override
    protected void onSymbolIDChange(String newSymbol, String prevSymbol, String screenID) {
        super.onSymbolIDChange(newSymbol, prevSymbol, screenID);

        closeAllPermissionNotifyView();
        logger.info("onSymbolIDChange {} {}", newSymbol, prevSymbol);
        if (mSymbolID.equals(newSymbol)) {
            return;
        }

        destroySymbolKey();
        mSymbolID = newSymbol;

        if (!isModeActive()) {
            return;
        }

        updateSymbolKey();
    }

    /**
     * Clears the chart and the header texts, acquires the key for mSymbolID and reloads its
     * detail, opens a new quote reference, then rebuilds the drawers; with a null key the detail
     * is not reloaded.
     */
    protected void updateSymbolKey() {
        mSymbolChartWrapper.postClearView(mTradeChartView_Intraday);

        mDisplayDateTime.setText("");
        mDisplayStaticState.setText("");
        mDisplayDynamicState.setText("");

        mSymbolKey = mHost.SymbolSvc().acquireSymbolKey(mSymbolID);
        if (mSymbolKey != null){
            mSymbolKey.refresh();
            mSymbolInfo = mSymbolKey.getStockDetail();

            if(mDisplayRangeVisibilityChangeCallback != null  && mSymbolInfo != null) {
                boolean checkTW = (mSymbolInfo.getMarketType() == MarketType.TW_FUTURE);
                boolean bContainMoreThanOneDisplayRange = (mSymbolInfo.getDateRanges().size() > 1);
                if(checkTW && bContainMoreThanOneDisplayRange){
                    mDisplayRangeVisibilityChangeCallback.showDisplayRange(true);
                    mDisplayRangeVisibilityChangeCallback.updateDisplayRangeIcon();
                }else{
                    mDisplayRangeVisibilityChangeCallback.showDisplayRange(false);
                }
            }
        }

        mQuoteRef = new SymbolRef(mHost.QuoteSvc(), mSymbolID);
        // Retained here only while the mode is active; onVisible and onInVisible retain and
        // release it on later visibility changes.
        if(isModeActive())
            mQuoteRef.retain();

        initViewWithSymbolInfoData();
    }

    /**
     * Each part is skipped when already gone, so calling it again does nothing more; the wrapper
     * is told to drop its key reference before the key goes back to the symbol service.
     */
    protected void destroySymbolKey() {
        if (mSymbolKey != null) {
            if(mSymbolChartWrapper != null) {
                mSymbolChartWrapper.postDeleteSymbolKeyRef();
            }
            mHost.SymbolSvc().releaseSymbolKey(mSymbolKey);
            mSymbolKey = null;
        }
        if (mQuoteRef != null) {
            mQuoteRef.release();
            mQuoteRef = null;
        }
        mSymbolInfo = null;
        mSymbolID = "";
    }

    /**
     * While hidden, only the dirty flag is set so the update is replayed on the next visible
     * refresh; without a key nothing is done and the flag is kept.
     */
    protected void refreshChartView() {
        if (!isViewVisible()) {
            mIsChartDataDirty = true;
            return;
        }

        if (mSymbolKey == null) {
            return;
        }

        if (mCurrentPeriod == 0) {
            mSymbolChartWrapper.postToVisibleForChartHelper(mTradeChartView_Intraday);
            // Only the intraday view receives the helper and permission-notice callbacks.
            mTradeChartView_Intraday.setSymbolChartHelperCallBack(this);
            mTradeChartView_Intraday.setPermissionNotifyStateCallBack(this);
        } else {
            mSymbolChartWrapper.postToVisibleForChartHelper(mTradeChartView_History);
        }

        if (mIsChartDataDirty) {

            if (mCurrentPeriod == 0) {
                mSymbolChartWrapper.postQuoteTableUpdate(mTradeChartView_Intraday);
            } else {
                mSymbolChartWrapper.postQuoteTableUpdate(mTradeChartView_History);
            }

            mIsChartDataDirty = false;
        }
    }

    /**
     * A key that was dropped by teardown, or never acquired while inactive, is acquired first so
     * that refreshChartView below has one to work with.
     */
    @Override
    protected void onVisible() {
        logger.info("<CHART>, DJSymbolChartMode-onVisible");
        super.onVisible();

        if (mSymbolKey == null) {
            updateSymbolKey();
        }

        if(mTradeChartView_Intraday != null){
            mTradeChartView_Intraday.setSurfaceViewVisible(true);
        }

        mSymbolChartWrapper.postSetActiveRef(true, mTradeChartView_Intraday);
        registerQuoteService();

        mSymbolChartWrapper.postOnResume();

        refreshChartView();

        if (mQuoteRef != null) {
            mQuoteRef.retain();
        }
    }

    /**
     * Mirrors onVisible: overlays are closed and the lookup hidden before the wrapper pauses, then
     * the quote reference is released, the chart marked inactive, the delay hint hidden and quotes
     * unregistered.
     */
    @Override
    protected void onInVisible() {
        logger.info("<CHART>, DJSymbolChartMode-onInVisible");
        super.onInVisible();
        closeAllPermissionNotifyView();
        hideLookup();
        mSymbolChartWrapper.postOnPause();

        if (mQuoteRef != null) {
            mQuoteRef.release();
        }

        mSymbolChartWrapper.postSetActiveRef(false, mTradeChartView_Intraday);

        mDelayQuoteHint.setWindowVisible(false);

        unregisterQuoteService();
    }

    @Override
    protected void onModeViewInvisible() {
        super.onModeViewInvisible();
        setChartViewVisible(false);
    }

    public void setChartViewVisible(boolean bVisible) {
        if(mTradeChartView_Intraday != null) {
            mTradeChartView_Intraday.setSurfaceViewVisible(bVisible);
        }
    }

    /**
     * Ignored unless it is for the held key's symbol. New field arrays are built each time, so
     * arrays already posted to the wrapper are not changed by a later update; header text and the
     * range icon are then refreshed on the main thread.
     */
    @Override
    public void onQuoteTableUpdate(String symbolID, QuoteTable quoteTable) {
        if (AppDebug.isLogEnabled()) logger.debug("onQuoteTableUpdate");
        if (symbolID == null) {
            return;
        }
        if (mSymbolKey == null) {
            return;
        }

        if (!mSymbolKey.matches(symbolID)) {
            return;
        }

        mFieldForQuote = new Field[KEY_LENGTH_QUOTE];
        for (int i = 0; i < KEY_LENGTH_QUOTE; i++) {
            mFieldForQuote[i] = quoteTable.getFieldById(mFieldIDsForQuoteField[i]);
        }

        mFieldForChart = new Field[KEY_LENGTH_CHART_FIELD];
        // The chart-field block is read from the slots after the quote block; with 3 quote IDs,
        // slot 3 lands in mFieldForChart[0].
        for (int i = KEY_LENGTH_QUOTE; i < KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD; i++) {
            mFieldForChart[i - KEY_LENGTH_QUOTE] = quoteTable.getFieldById(mFieldIDsForQuoteField[i]);
        }

        mQuoteDataItemsForChart = new QuoteValue[KEY_LENGTH_CHART_DATA_ITEM];
        for (int i = 0; i < KEY_LENGTH_CHART_DATA_ITEM; i++) {
            mQuoteDataItemsForChart[i] = quoteTable.getRowValue(mFieldIDsForQuoteDataItem[i]);
        }

        mSymbolChartWrapper.postSetStateInfo(quoteTable.getDataSource());
            if (mCurrentPeriod == 0) {
                 mSymbolChartWrapper.postUpdateChartValues(mFieldForQuote, mFieldForChart, mQuoteDataItemsForChart, mTradeChartView_Intraday);
            } else {
                mSymbolChartWrapper.postUpdateChartValues(mFieldForQuote, mFieldForChart, mQuoteDataItemsForChart, mTradeChartView_History);
            }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                updateDelayInfo();
                if(mDisplayRangeVisibilityChangeCallback != null) {
                    if (AppDebug.isDebuggable()) {
                        logger.debug("onQuoteTableUpdate(), updateDisplayRangeIcon");
                    }
                    mDisplayRangeVisibilityChangeCallback.updateDisplayRangeIcon();
                }
            }
        });
    }

    /**
     * Fetches the quote table again from the quote service, and relies on mFieldForQuote having
     * been set by onQuoteTableUpdate before this posted call runs.
     */
    protected void updateDelayInfo() {
        QuoteTable quoteTable = mHost.QuoteSvc().getQuoteTable(mSymbolID);
        if (quoteTable == null) {
            logger.error("quoteDataTable({}) is null", mSymbolID);
            return;
        }

        SettleState settleState = quoteTable.getDataSource();

        if (settleState == null) {
            logger.info("<CHART> settleState is null, symbolID({})", mSymbolID);
        }

        // Trading status comes from the chart-field block at offset 6.
        Field symbolStatusField = quoteTable.getFieldById(mFieldIDsForQuoteField[KEY_LENGTH_QUOTE + 6]);
        String symbolStatus = symbolStatusField != null ? symbolStatusField.value : null;

        mDelayMinField = quoteTable.getFieldById(mFieldIDsForQuoteField[KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD]);
        mSymbolSettleStatusField = quoteTable.getFieldById(mFieldIDsForQuoteField[KEY_LENGTH_QUOTE + KEY_LENGTH_CHART_FIELD + 1]);

        // For StopTrading the header shows date, static state and the settlement text, and the EOD
        // flags of both views are left as they were.
        if (settleState == SettleState.StopTrading){
            setDisplayDateTime(mSymbolID);
            setDisplayStaticState();
            showSettlementText(settleState);
            return;
        }

        // The history view's EOD flag is always cleared; only the intraday view takes the value
        // derived from the delay field.
        mTradeChartView_History.setIsEODDelayQuoteSymbol(false);
        String delayMins = mDelayMinField != null ? mDelayMinField.value : null;
        DelayType delayType = QuoteFormatUtil.getDelayInfo(delayMins, mSymbolID);
        boolean bIsEOD = false;

        if(DelayType.EOD == delayType) {
            bIsEOD = true;
        }
        mTradeChartView_Intraday.setIsEODDelayQuoteSymbol(bIsEOD);

        setDisplayDateTime(mSymbolID);
        setDisplayStaticState();
        // A missing status is passed on as "-".
        if(symbolStatus == null) {
            symbolStatus = "-";
        }
        setDisplayDynamicState(mSymbolID, symbolStatus, settleState);
    }

    /**
     * Returns the internal array itself, shared with onQuoteTableUpdate.
     */
    @Override
    public int[] getCalculateFieldID() {
        if (AppDebug.isDebuggable()) logger.debug("getQuoteDataItemFieldID length = " + mFieldIDsForQuoteDataItem.length);
        return mFieldIDsForQuoteDataItem;
    }

    @Override
    public boolean isViewVisible() {
        return isModeActive();
    }

    /**
     * After this the wrapper is null, and members that check it for null then do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroySymbolKey();

        if(mSymbolChartWrapper != null) {
            mSymbolChartWrapper.postClearWrapperData();
            mSymbolChartWrapper.postClearCallback();
            mSymbolChartWrapper = null;
        }

        mFieldIDsForQuoteField = null;
        mFieldIDsForQuoteDataItem = null;
        mFieldForQuote = null;
    }

    /**
     * Places the lookup window on the side away from the touched x index. With rect.left 0,
     * rect.right 1000 and a 200-wide window, index 150 is within 202 of the left, so x = 1000 -
     * 200 - 2 = 798; index 900 is past 798, so x = 2. In between, the last position is reused, or
     * on the first lookup the side opposite the half holding the index is used. The right-edge
     * test wins when both apply.
     */
    @Override
    public void updateLookupData(final ArrayList<Pair2<String, DefaultTextStyle>> finData, final int index, Rect rect) {
        if(mLookupWindowCallback != null) mLookupWindowCallback.updateLookupData(finData, index, rect);
        if (mLookupWindow == null) {
            return;
        }

        int lookupWidth = mLookupWindow.measureWidth(finData);

        final boolean isOutOfRangeToLeft = index < rect.left + lookupWidth + 2;
        final boolean isOutOfRangeToRight = index > rect.right - lookupWidth - 2;
        final boolean isInLeft = index < (rect.width() / 2);

        Rect parentRect = new Rect();
        mView.getGlobalVisibleRect(parentRect);

        int displayX = 0;
        int displayY = 0;

        if (isOutOfRangeToRight) {
            displayX = rect.left + 2;
            // y sits 2 below the chart top under the date-time header, in screen coordinates
            // through the root view's visible rect.
            displayY = rect.top + 2 + getChartTopPosition() + parentRect.top;
        } else if (isOutOfRangeToLeft) {
            displayX = rect.right - lookupWidth - 2;
            displayY = rect.top + 2 + getChartTopPosition() + parentRect.top;
        } else if (-1 != mLastDisplayX || -1 != mLastDisplayY) {
            displayX = mLastDisplayX;
            displayY = mLastDisplayY;
        } else {
            if (!isInLeft) {
                displayX = rect.left + 2;
                displayY = rect.top + 2 + getChartTopPosition() + parentRect.top;
            } else {
                displayX = rect.right - lookupWidth - 2;
                displayY = rect.top + 2 + getChartTopPosition() + parentRect.top;
            }
        }
        mLastDisplayX = displayX;
        mLastDisplayY = displayY;

        final int finalDisplayX = displayX;
        final int finalDisplayY = displayY;

        // Shown only while the intraday view is ready; otherwise it is hidden.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mLookupWindow.updateWidth(finData);
                mLookupWindow.updatePosition(finalDisplayX, finalDisplayY);
                if (mTradeChartView_Intraday.isReady()) {
                    mLookupWindow.setWindowVisible(true, finalDisplayX, finalDisplayY);
                } else {
                    mLookupWindow.setWindowVisible(false, 0, 0);
                }
            }
        });
    }

    /**
     * The info header is hidden on the main thread while a lookup runs; hideLookupWindow shows it
     * again.
     */
    @Override
    public void startLookup() {
        if(mInfoContainer != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    mInfoContainer.setVisibility(View.INVISIBLE);
                }
            });
        }

        if(mLookupWindowCallback != null) mLookupWindowCallback.startLookup();
    }

    @Override
    public void hideLookupWindow() {
        if(mInfoContainer != null) {
            mInfoContainer.setVisibility(View.VISIBLE);
        }
        if(mLookupWindowCallback != null) mLookupWindowCallback.hideLookupWindow();
        if (mLookupWindow == null) {
            return;
        }

        if (mLookupWindow != null) {
            mLookupWindow.setWindowVisible(false, 0, 0);
        }
        mLastDisplayX = -1;
        mLastDisplayY = -1;
    }

    /**
     * Redraws each chart view that reports ready.
     */
    public void closeLookup(){
        if(mTradeChartView_Intraday.isReady())
            mTradeChartView_Intraday.refresh();
        if (mTradeChartView_History.isReady())
            mTradeChartView_History.refresh();
    }

    @Override
    public void notifyLookupRectChanged(Rect rect) {
        if(mSymbolKey == null || mSymbolKey.getStockDetail() == null) return;
        mSymbolKey.getStockDetail().getCode();
    }

    protected DelayQuoteHintWindow mDelayQuoteHint = null;

    /**
     * The hint is hidden first and shown again only with a delay flag, the intraday period and a
     * non-null delay value. With a rect it is centred over the rect below its bottom: left 100,
     * width 400 and hint width 200 give x = 100 + 100 = 200. Without a usable rect it is centred
     * across the intraday view at the header's height.
     */
    public void showDelayQuoteHint(final String symbolId, Rect rect) {
        boolean bShowDelayQuoteHint = false;
        String delayMin = null;
        if(mDelayMinField != null){
            delayMin = mDelayMinField.value;
        }
        bShowDelayQuoteHint = QuoteFormatUtil.hasDelayFlag(delayMin, symbolId);
        if(mDelayQuoteHint == null){
            return;
        }
        mDelayQuoteHint.setWindowVisible(false);
        if(!bShowDelayQuoteHint){
            return;
        }

        if(mCurrentPeriod != 0) {
            return;
        }
        if(delayMin == null){
            return;
        }
        mDelayQuoteHint.setDisplayText(QuoteFormatUtil.getDelayText(mContext, delayMin, symbolId));

        int iHintPosX;
        int iHintPosY;

        int displayWidth = mDelayQuoteHint.getDisplayWidth();
        if(rect == null || rect.width() == 0){
            iHintPosX = (mTradeChartView_Intraday.getWidth() - displayWidth) / 2;
            iHintPosY = getChartTopPosition();
        }else{
            iHintPosX = rect.left + ((rect.width() - displayWidth) / 2);
            iHintPosY = getChartTopPosition() + mTradeChartView_Intraday.getTop() + rect.bottom;
        }
        mDelayQuoteHint.setPosition(iHintPosX, iHintPosY);
        mDelayQuoteHint.setWindowVisible(true);
    }
    /**
     * Height of the date-time header, or 0 before the views exist; lookup and hint positions add
     * it.
     */
    public int getChartTopPosition() {
        if(mDisplayDateTime == null) return 0;
        return mDisplayDateTime.getHeight();
    }

    /**
     * Expects an 8-character yyyyMMdd date and a time of either HH:mm:ss or HHmmss; "-" as the
     * time means no quote price, and the date is then shown with that text. An empty date or time
     * clears the header. In this class it is reached only through updateDelayInfo, after
     * onQuoteTableUpdate has filled mFieldForQuote.
     */
    private void setDisplayDateTime(String paramSymbolId) {
        String quoteDate = mFieldForQuote[FIELD_QUOTEUPDATE_DATE] != null ? mFieldForQuote[FIELD_QUOTEUPDATE_DATE].value : "";
        String quoteTime = mFieldForQuote[FIELD_QUOTEUPDATE_TIME] != null ? mFieldForQuote[FIELD_QUOTEUPDATE_TIME].value : "";

        if(quoteDate == null || quoteDate.isEmpty()){
            mDisplayDateTime.setText("");
            logger.info("<CHART>setDisplayDateTime, quoteDate({})", quoteDate);
            return;
        } else{
            if(quoteTime == null || quoteTime.isEmpty()){
                mDisplayDateTime.setText("");
                logger.info("<CHART>setDisplayDateTime, quoteTime({})", quoteTime);
                return;
            }
        }

        String strQuoteDate = quoteDate;
        boolean bGoodQuoteDate = false;
        String quoteYear = "";
        String quoteMonth = "";
        String quoteDay = "";
        String quoteHour = "";
        String quoteMin = "";
        String quoteSec = "";
        boolean bGoodQuoteTime = false;
        if (8 == quoteDate.length()) {
            bGoodQuoteDate = true;
        }

        if (bGoodQuoteDate) {
            quoteYear = quoteDate.substring(0, 4);
            quoteMonth = quoteDate.substring(4, 6);
            quoteDay = quoteDate.substring(6, 8);
        }else{
            logger.info("<CHART>setDisplayDateTime, quoteDate{{}} not ready", quoteDate);
        }

        boolean bDisplayTime = quoteTime.compareTo("-") != 0;
        if (bDisplayTime) {
            // Example: "09:30:15" and "093015" both give hour 09, minute 30 and second 15.
            if (8 == quoteTime.length()) {
                quoteHour = quoteTime.substring(0, 2);
                quoteMin = quoteTime.substring(3, 5);
                quoteSec = quoteTime.substring(6, 8);
                bGoodQuoteTime = true;
            } else if (6 == quoteTime.length()) {
                quoteHour = quoteTime.substring(0, 2);
                quoteMin = quoteTime.substring(2, 4);
                quoteSec = quoteTime.substring(4, 6);
                bGoodQuoteTime = true;
            }
            // The time is treated as good only for a length of 6 or 8, so adjustQuoteDate always
            // gets a numeric hour and minute.
        }
        // adjustQuoteDate may move the date to another trading day; a result that is not 8
        // characters long drops the date display.
        if(bGoodQuoteDate && bGoodQuoteTime){
            strQuoteDate = adjustQuoteDate(quoteDate, quoteHour,quoteMin, quoteSec);
            if (strQuoteDate.compareTo(quoteDate) != 0) {
                if (8 == strQuoteDate.length()) {
                    bGoodQuoteDate = true;
                    quoteYear = strQuoteDate.substring(0, 4);
                    quoteMonth = strQuoteDate.substring(4, 6);
                    quoteDay = strQuoteDate.substring(6, 8);
                } else {
                    bGoodQuoteDate = false;
                }
            }
        }

        String quoteDateTimeStatus = "";
        // Without a good date the header is set to empty text.
        if (bGoodQuoteDate) {
            if (bDisplayTime) {
                quoteDateTimeStatus = String.format("%s/%s/%s %s:%s:%s", quoteYear, quoteMonth, quoteDay, quoteHour, quoteMin, quoteSec);
            }else {
                quoteDateTimeStatus = String.format("%s/%s/%s %s", quoteYear, quoteMonth,quoteDay, mContext.getString(AppResources.ChartStrings.string_Chart_NoQuotePrice));
            }
        }

        mDisplayDateTime.setText(quoteDateTimeStatus);
    }

    private void showStopTradingText() {
        String status = String.format("%s", TradeStatusText.getSettlementText(mContext, SettleState.StopTrading, false));
        mDisplayDynamicState.setText(status);
    }

    /**
     * A comma-separated list of status codes is mapped to text and joined with single spaces, so
     * "A,B" shows the text for A, a space, then the text for B; a missing field is treated as "-".
     */
    private void setDisplayStaticState() {
        String symbolSettleStatus= mSymbolSettleStatusField != null ? mSymbolSettleStatusField.value : "-";
        String[] arrStatusCode= symbolSettleStatus.split(",");

        String fullText = "";
        for(int i = 0, size = arrStatusCode.length; i < size; i++) {
            String staticState = TradeStatusText.getSymbolStatusText(mContext, arrStatusCode[i], false);
            if (i == 0) {
                fullText = staticState;
            } else {
                fullText = String.format("%s%s%s", fullText, " ",staticState);
            }
        }
        mDisplayStaticState.setText(fullText);
    }

    /**
     * Priority: the delay message first, then the trade-state text for the status, then the
     * settlement text; each writes its text and returns true when that text is non-empty, and the
     * first that returns true ends the chain.
     */
    private void setDisplayDynamicState(String symbolID, String status, SettleState quoteState) {
        if( setDelayQuoteMessage(symbolID) )
            return;
        if( showStateText(status) )
            return ;
        else{
            showSettlementText(quoteState);
        }
    }

    /**
     * Writes the delay text, or an empty string when no delay flag applies, and reports whether
     * anything was written.
     */
    private boolean setDelayQuoteMessage(String symbolID) {
        String delayMins = mDelayMinField != null ? mDelayMinField.value : null;
        String display = "";
        boolean bShowDelayQuoteHint = QuoteFormatUtil.hasDelayFlag(delayMins, symbolID);

        display = String.format("%s", bShowDelayQuoteHint ? QuoteFormatUtil.getDelayText(mContext, delayMins, symbolID) : "");

        mDisplayDynamicState.setText(display);
        return !display.isEmpty();
    }

    private boolean showStateText(String status) {
        String mStatus = String.format("%s", TradeStatusText.getTradeStateText(mContext, status, false));
        mDisplayDynamicState.setText(mStatus);
        return !mStatus.isEmpty();
    }

    private boolean showSettlementText(SettleState settleState) {
        String result = String.format("%s", TradeStatusText.getSettlementText(mContext, settleState, false));
        mDisplayDynamicState.setText(result);
        return !result.isEmpty();
    }

    private void hideLookup() {
        closeLookup();
        hideLookupWindow();
    }

    @Override
    protected Object onAction(ModeEvent event, Object sender, List<?> params, Object defaultValue) {

        Object attachedMsg = super.onAction(event, sender, params, defaultValue);

        return attachedMsg;
    }

    public void setDisplayRange(SymbolChartWrapper.DisplayRange range) {
        if(mSymbolChartWrapper == null) return;
        mSymbolChartWrapper.setDisplayRange(range);
    }

    public SymbolChartWrapper.DisplayRangeResult getCurrentTimeDisplayIconType() {
        if(mSymbolChartWrapper == null) return SymbolChartWrapper.DisplayRangeResult.DISPLAY_RANGE_NONE;
        return mSymbolChartWrapper.getDisplayRangeType(mSymbolInfo);
    }

    public void setDisplayRangeButtonVisibilityChangeCallback(IDisplayRangeVisibilityChangeCallback callback) {
        mDisplayRangeVisibilityChangeCallback = callback;
    }

    public void setChartSettingParamChangeCallback(IChartSettingChangeCallback callback) {
        mChartSettingChangeCallback = callback;
    }

    /**
     * Told of the new trend-chart parameters after the setting view applies a change.
     */
    public interface IChartSettingChangeCallback{
        void chartParamChanged(SubChartDataSet chartParam);
    }

    /**
     * Lets the host show or hide the display-range control and refresh its icon; called on symbol
     * info, on key acquisition and after each quote update.
     */
    public interface IDisplayRangeVisibilityChangeCallback{
        void showDisplayRange(boolean bShow);
        void updateDisplayRangeIcon();
    }

    /**
     * Outside listener that receives each lookup call before this mode positions or hides its own
     * window.
     */
    private LookupListener mLookupWindowCallback;
    public void setLookupWindowCallback(LookupListener callback){
        mLookupWindowCallback = callback;
    }

    /**
     * Logs which setting view was asked for: the main chart as "2" and sub-chart modes as mode +
     * 2, so mode 1 logs "3". When the intraday view is ready, the lookup is hidden on the main
     * thread first.
     */
    @Override
    public void onIndicatorClick(int settingMode) {
        logger.info("<CHART> onIndicatorClick");

        if(mTradeChartView_Intraday.isReady()){
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    hideLookup();
                }
            });
        }

        String strSettingViewType;
        if(ChartTabSettings.MAIN_CHART == settingMode) {
            strSettingViewType = "2";
        } else{
            strSettingViewType = "" + (settingMode + 2);
        }
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_CHART_INVOKE_SETTING_VIEW.getValue(), strSettingViewType);

        openChartSettingView(settingMode);
    }

    /**
     * A double tap on a sub-chart cycles it to the next custom favorite indicator; favoriteMid
     * holds indices into favs, not MIDs. Example: favs [A plain, B custom, C custom] give
     * favoriteMid [1, 2]; a current B at position 1 moves to C, a current C wraps to B, and an
     * indicator not in favs moves to B. Main-chart taps and a missing symbol do nothing.
     */
    @Override
    public void onDoubleTap(ChartTabConfig config) {
        logger.info("<CHART> onDoubleTap");
        if(mSymbolInfo == null) {
            return;
        }
        if(config.isMainChart()){
            return;
        }else {
            // The sub-chart index is one less than the tab's setting mode type.
            final int sourceIndex = config.mSettingModeType - 1;
            SubChartDataSet prevTrendChartParam = mSymbolChartWrapper.getCurrentTrendChartParamCopy();
            mCurrentTrendChartParam = prevTrendChartParam;
            if(mCurrentTrendChartParam == null){
                logger.info("<TA> onDoubleTap-mCurrentTrendChartParam null, do nothing.");
                return;
            }

            // prevTrendChartParam stays unchanged as the baseline for compareParamUpdate while the
            // copy is edited.
            mCurrentTrendChartParam = prevTrendChartParam.copy();
            TickIndicator currentSubChart = mCurrentTrendChartParam.getSubChart(sourceIndex);

            ArrayList<FavIndicatorManager.MappedIndicator> favs = mChartIndicatorMgr.getFavoriteIndicators();
            int favCount = favs.size();
            ArrayList<Integer> favoriteMid = new ArrayList<Integer>();
            int position = -1;
            int nextPosition = -1;
            for(int i = 0; i < favCount; i++){
                FavIndicatorManager.MappedIndicator fav = favs.get(i);
                if (fav.isCustomIndicator()){
                    favoriteMid.add(i);
                }

                if(fav.mMID == currentSubChart.getMid()){
                    position = i;
                }
            }

            favCount = favoriteMid.size();
            if(favCount == 0){
                return;
            }

            // With a single custom favorite, a current indicator found at a position above 0 is
            // left as it is.
            if(position > 0 && favCount == 1){
                return;
            }

            if(-1 != position){
                nextPosition = favoriteMid.get(0);
                for(int i = 0; i < favCount; i++){
                    if(position == favoriteMid.get(i)){
                        if (i == (favCount - 1)){
                            nextPosition = favoriteMid.get(0);
                        } else{
                            nextPosition = favoriteMid.get(i + 1);
                        }
                        break;
                    }
                }
            } else{
                nextPosition = favoriteMid.get(0);
            }

            // If position points at a non-custom favorite, the loop above never matches and
            // nextPosition stays at the first custom favorite.
            TickIndicator newIndicator = TickIndicator.fromMid(favs.get(nextPosition).mMID);

            // The choice is stored in the preferences for the market version code before it is
            // applied to the chart.
            ChartParamPrefence chartParamMgr = ChartParamPrefence.getInstance();
            if(!chartParamMgr.isInit()) {
                chartParamMgr.init(mContext);
            }

            chartParamMgr.setSubChart(sourceIndex, mSymbolInfo.getMarketType().getVersionCode(), newIndicator);

            // Always marked dirty here; the wrapper then compares old and new, stores the new set
            // and redraws the intraday view.
            mIsChartParamDirty = true;
            mCurrentTrendChartParam.setSubChart(sourceIndex, newIndicator);
            mCurrentTrendChartParam.setSubParam(sourceIndex, ChartParamPrefence.getInstance().getParam(mCurrentTrendChartParam.getSubChart(sourceIndex)).copy());
            mSymbolChartWrapper.compareParamUpdate(prevTrendChartParam, mCurrentTrendChartParam);
            mSymbolChartWrapper.setCurrentTrendChartParam(mCurrentTrendChartParam);
            mSymbolChartWrapper.setChartParamDirty(mIsChartParamDirty);
            mSymbolChartWrapper.updateChartParam(mTradeChartView_Intraday);
            mSymbolChartWrapper.drawChart(mTradeChartView_Intraday);
        }
    }

    /**
     * Applies the setting view's result. In expand mode the main and sub-chart choices are rebuilt
     * from the stored preferences, an indicator of None gets a null parameter and its permission
     * notice closed, and the dirty flag is set only if the main chart or some sub-chart changed.
     * The unchanged copy and the edited copy then go to the wrapper as in onDoubleTap.
     */
    private class ChartParamViewChangeListener implements ChartParamViewListener {

        @Override
        public void onChanged(ChartParamView paramView, boolean cancel) {
            if(mSymbolInfo == null){
                return;
            }
            mCurrentTrendChartParam = mSymbolChartWrapper.getCurrentTrendChartParamCopy();
            if (mCurrentTrendChartParam == null) {
                logger.info("<TA> onChanged-mCurrentTrendChartParam null, do nothing.");
                return;
            }

            SubChartDataSet prevTrendChartParam = mCurrentTrendChartParam;
            mCurrentTrendChartParam = mCurrentTrendChartParam.copy();

            if (mbExpandMode) {
                mCurrentTrendChartParam.setMainChart(ChartParamPrefence.getInstance().getMainChart());
                if (mCurrentTrendChartParam.getMainChart() == TickIndicator.None) {
                    mCurrentTrendChartParam.setMainParam((ChartParam) null);
                } else {
                    mCurrentTrendChartParam.setMainParam(ChartParamPrefence.getInstance().getParam(mCurrentTrendChartParam.getMainChart()).copy());
                }
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    mCurrentTrendChartParam.setSubChart(i, ChartParamPrefence.getInstance().getSubChart(i, mSymbolInfo.getMarketType().getVersionCode()));
                    if (mCurrentTrendChartParam.getSubChart(i) == TickIndicator.None) {
                        mCurrentTrendChartParam.setSubParam(i, (ChartParam) null);
                        closeSubChartPermissionNotifyView(i);
                    }
                    else
                        mCurrentTrendChartParam.setSubParam(i, ChartParamPrefence.getInstance().getParam(mCurrentTrendChartParam.getSubChart(i)).copy());
                }
            }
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

            mSymbolChartWrapper.compareParamUpdate(prevTrendChartParam, mCurrentTrendChartParam);
            mSymbolChartWrapper.setCurrentTrendChartParam(mCurrentTrendChartParam);
            mSymbolChartWrapper.setChartParamDirty(mIsChartParamDirty);
            mSymbolChartWrapper.updateChartParam(mTradeChartView_Intraday);
            mSymbolChartWrapper.drawChart(mTradeChartView_Intraday);
            // The setting view is closed only after the chart has been updated; the outside
            // callback then gets the new set.
            paramView.onClose(cancel);
            if(mChartSettingChangeCallback != null){
                mChartSettingChangeCallback.chartParamChanged(mCurrentTrendChartParam);
            }
        }

        /**
         * A cancelled close clears the shown flag, stops the pending timeout and ends the
         * full-screen popup; otherwise the flag stays set, so openChartSettingView keeps refusing
         * to open another view.
         */
        @Override
        public void onChartParamClosed(ChartParamView paramView, boolean cancelled) {
            if(cancelled){
                mbParamSettingViewShown = false;
                removeFavIndicatorReadyRunnable();
            } else{
                mbParamSettingViewShown = true;
            }
            mChartIndicatorMgr.isFavoriteLoaded();
            if(mHost != null) {
                if(cancelled){
                    mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }
            }
        }
    }

    /**
     * Opens at most one setting view, and only in expand mode. When favorites are not loaded yet,
     * it starts a reload, shows loading and schedules the fallback runnable, and the data is
     * filled later through onFavIndicatorReady by a successful ChartFavIndicator event or by the
     * timeout. When favorites are loaded, the data source is built at once.
     */
    private void openChartSettingView(int settingMode) {
        if(!mbExpandMode){
            return;
        }
        if(mbParamSettingViewShown) {
            return;
        }
        mbParamSettingViewShown = true;

        if(mSymbolInfo == null){
            logger.error("<TA>openChartSettingView:mSymbolInfo is null");
            mbParamSettingViewShown = false;
            return;
        }
        int hqVersion = mSymbolInfo.getMarketType().getVersionCode();

        final ChartParamView chartParamView = new ChartParamView(mContext, null, new ChartParamViewChangeListener(), settingMode, hqVersion);

        chartParamView.setSymbolID(mSymbolInfo.getCode());
        chartParamView.setPadding(0,0,0,0);
        chartParamView.setOnClickListener(new NoOpListener());

        // ChartParamView setup
        chartParamView.setIModeHost(mHost);
        chartParamView.setChartIndicatorManager(mChartIndicatorMgr);
        chartParamView.setUIConfig(mUIConfig);

        chartParamView.setTag(AppResources.IdRes.id_activity_is_support_landscape, true);
        mChartIndicatorMgr.setActiveSettingView(chartParamView);

        List<Object> settingAnimatStyle = new ArrayList<Object>();
        settingAnimatStyle.add(0);
        chartParamView.setPopupAnimationStyleParam(settingAnimatStyle);

        if(!mChartIndicatorMgr.isFavoriteLoaded()){
            mChartIndicatorMgr.reloadFavorites();
            mChartIndicatorMgr.onLoadingChanged(true);
            triggerFavIndicatorReadyRunnable();
        } else{
            removeFavIndicatorReadyRunnable();
            mChartIndicatorMgr.refreshIndicatorData(true);

            ChartParamDs dsObj = new ChartParamDs();
            dsObj.setMainChartSettingData(mChartIndicatorMgr.getMainChartNames(), mChartIndicatorMgr.getMainChartSubPageFlags(),
                    mChartIndicatorMgr.getMainChartSubPageItems(), mChartIndicatorMgr.getMainChartMids());
            dsObj.setSubChartSettingData(mChartIndicatorMgr.getSubChartNames(), mChartIndicatorMgr.getSubChartSubPageFlags(),
                    mChartIndicatorMgr.getSubChartSubPageItems(), mChartIndicatorMgr.getSubChartMids());
            dsObj.setChartParamRange(mUIConfig.getChartParamArrays(false));

            chartParamView.setChartParamDS(dsObj);
            mChartIndicatorMgr.onLoadingChanged(false);
        }

        // The host shows the view full screen; onChartParamClosed ends that on cancel.
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, chartParamView);
    }

    /**
     * Before the views exist only the flag is stored, and no surface update is requested.
     */
    public void setExpandMode(boolean expandMode){
        mbExpandMode = expandMode;
        if(mTradeChartView_Intraday != null){
            mSymbolChartWrapper.postExpandMode(mTradeChartView_Intraday, expandMode);
            mbExpandModeDirty = true;
        }
    }

    /**
     * Returns 0 while the wrapper has no trend-chart parameters.
     */
    public int getActiveSubChartCount(){
        SubChartDataSet prevTrendChartParam = mSymbolChartWrapper.getCurrentTrendChartParamCopy();
        if (prevTrendChartParam == null) {
            logger.info("<TA> getActiveSubChartCount null, use default sub chart count 0.");
            return 0;
        }else{
            return mSymbolChartWrapper.countActiveSubCharts(prevTrendChartParam);
        }
    }

    /**
     * Cancels the timeout first, so the data is pushed once by whichever path comes first; it then
     * builds the same data source as openChartSettingView and pushes it through the manager.
     */
    private void onFavIndicatorReady(){
        removeFavIndicatorReadyRunnable();
        mChartIndicatorMgr.refreshIndicatorData(true);

        ChartParamDs dsObj = new ChartParamDs();
        dsObj.setMainChartSettingData(mChartIndicatorMgr.getMainChartNames(), mChartIndicatorMgr.getMainChartSubPageFlags(),
                mChartIndicatorMgr.getMainChartSubPageItems(), mChartIndicatorMgr.getMainChartMids());
        dsObj.setSubChartSettingData(mChartIndicatorMgr.getSubChartNames(), mChartIndicatorMgr.getSubChartSubPageFlags(),
                mChartIndicatorMgr.getSubChartSubPageItems(), mChartIndicatorMgr.getSubChartMids());
        dsObj.setChartParamRange(mUIConfig.getChartParamArrays(false));

        mChartIndicatorMgr.pushChartParamDs(dsObj);
        mChartIndicatorMgr.onLoadingChanged(false);
    }

    /**
     * Only calls onFavIndicatorReady; it is kept in a field so removeFavIndicatorReadyRunnable can
     * cancel it.
     */
    class FavIndicatorReadyTimeoutRunnable implements Runnable{
        @Override
        public void run() {
            onFavIndicatorReady();
        }
    }

    /**
     * The flag is set together with the post, and removeFavIndicatorReadyRunnable clears both.
     */
    private void triggerFavIndicatorReadyRunnable(){
        mFavIndicatorReadyTimeoutRunnable = new FavIndicatorReadyTimeoutRunnable();
        MainThread.postDelayed(mFavIndicatorReadyTimeoutRunnable, FAVORITE_INDICATOR_READY_TIMEOUT);
        mbSettingViewShownDuringTimeout = true;
    }

    private void removeFavIndicatorReadyRunnable(){
        mbSettingViewShownDuringTimeout = false;
        if(mFavIndicatorReadyTimeoutRunnable != null){
            MainThread.cancel(mFavIndicatorReadyTimeoutRunnable);
            mFavIndicatorReadyTimeoutRunnable = null;
        }
    }

    /**
     * A null payload counts as failure. Data is filled only on success while the setting view is
     * open and the timeout is still pending; the event is always reported as handled.
     */
    private boolean handleFavIndicatorEvent(DataEvent event){
        DataEvent dataEvent = event;
        boolean result = false;
        if(dataEvent.mTypeObj != null) {
            result = (Boolean) event.mTypeObj;
        }
        if(result){
            if(mbParamSettingViewShown){
                if(mbSettingViewShownDuringTimeout){
                    if(AppDebug.isDebuggable()) logger.debug("onDataEvent:FavIndicator query success");
                    onFavIndicatorReady();
                }
            }
        } else{
            if(AppDebug.isDebuggable()) logger.debug("onDataEvent:FavIndicator query fail");
        }

        return true;
    }

    /**
     * Handled only when the named event is "CHARTFAVINDICATOR", and the result is only logged; a
     * null payload or any other name returns false.
     */
    private boolean handleWebAPIResponseEvent(DataEvent event){
        Object obj = event.mTypeObj;
        if(obj == null) return false;

        Pair2<Boolean, String> keyValue = (Pair2<Boolean, String>) obj;
        boolean result = keyValue.first;
        String strEventName = keyValue.second;

        if(strEventName.equals("CHARTFAVINDICATOR")){
            if(result){
                if(AppDebug.isDebuggable()) logger.debug("handleWebAPIResponseEvent-true");
            } else{
                if(AppDebug.isDebuggable()) logger.debug("handleWebAPIResponseEvent-false");
            }
            return true;
        } else return false;
    }

    /**
     * Acts once per setExpandMode call: it clears the dirty flag and moves the info container on
     * the main thread, down by the main-chart title height in expand mode and back to 0 otherwise.
     */
    @Override
    public void onChartViewSurfaceUpdated() {
        if(!mbExpandModeDirty){
            return;
        }
        mbExpandModeDirty = false;
        MainThread.post(new Runnable() {
            @Override
            public void run() {

                int infoContainerOffsetY = 0;

                if(mbExpandMode){
                    ThemeManager manager = ThemeManager.getInstance();
                    infoContainerOffsetY = manager.getDimensionPixels(AppResources.DimenRes.dimen_chart_mode_title_indicator_height_main_chart);
                }
                mInfoContainer.setY(infoContainerOffsetY);
            }
        });
    }

    /**
     * Maps a quote time to the trading date it belongs to for sessions spanning several days.
     * Start and end dates come from row values 2 and 3; if they are equal, or any input is missing
     * or cannot be parsed, the date passes through. Otherwise times in the first session, or up to
     * 30 minutes before it opens, belong to the start date, times in the second session to the day
     * after the start, and all others to the end date.
     */
    public String adjustQuoteDate(String strQuoteDateTime, String hour, String min, String sec){
        if(mSymbolInfo == null){
            return strQuoteDateTime;
        }
        if(mFieldForChart == null || mQuoteDataItemsForChart == null){
            return strQuoteDateTime;
        }

        Date dateTimeStart;
        Date dateTimeEnd;

        try {
            dateTimeStart = DateUtils.getFormat("yyyyMMdd").parse(mQuoteDataItemsForChart[2].getFieldValue());
            dateTimeEnd = DateUtils.getFormat("yyyyMMdd").parse(mQuoteDataItemsForChart[3].getFieldValue());
        }catch (Exception ex) {
            if(AppDebug.isDebuggable()) logger.debug("adjustQuoteDate, get start/end date error");
            return strQuoteDateTime;
        }

        //Special case time: one dayRange
        if(dateTimeStart.getTime() == dateTimeEnd.getTime())
            return strQuoteDateTime;

        // get DataRangePair List
        List<Pair2<Date, Date>> dateRanges = mSymbolInfo.getDateRanges();
        int dateRangeSize = dateRanges.size() ;
        if(dateRangeSize == 0){
            return strQuoteDateTime;
        }

        // ------------------------------------- Date1
        // inRange = date[0].start - 30mins ~ date[0].end
        // nextDate = start date
        // ------------------------------------- Date2
        // inRange = date[1].start ~ date[1].end
        // nextDate = nextDay(start date)
        // ------------------------------------- Date3
        // inRange = date[2].start ~ date[2].end
        // nextDate = end date
        int rangeStart = Integer.parseInt(DateUtils.format2(dateRanges.get(0).first, "HHmm"));
        int checkRangeEnd = Integer.parseInt(DateUtils.format2(dateRanges.get(0).second, "HHmm"));
        int rangeEnd;

        // A first session ending at 0000 is treated as ending at 2400 so the range test still
        // covers the hours up to it.
        if(checkRangeEnd == 0){
            rangeEnd = 2400;
        } else{
            rangeEnd = checkRangeEnd;
        }

        // Example: with a first session 0845–1345, time 08:30 gives 830, which lies in 815–845 and
        // returns the start date; with a second session 0000–0500, 01:30 gives 130 and returns the
        // next day.
        int time = Integer.parseInt(hour) * 100 + Integer.parseInt(min);
        // up to 30 minutes before the first range opens counts as the start date
        if(time >= getPrevious30Min(rangeStart) && time <= rangeStart){
            return DateUtils.format2(dateTimeStart, "yyyyMMdd");
        } else
        if(time >= rangeStart && time <= rangeEnd){
            return DateUtils.format2(dateTimeStart, "yyyyMMdd");
        }

        if(2 <= dateRangeSize){
            rangeStart = Integer.parseInt(DateUtils.format2(dateRanges.get(1).first, "HHmm"));
            rangeEnd = Integer.parseInt(DateUtils.format2(dateRanges.get(1).second, "HHmm"));

            if(time >= rangeStart && time <= rangeEnd){
                return DateUtils.format2(DateUtils.nextDay(dateTimeStart), "yyyyMMdd");
            }
        }

        if(3 <= dateRangeSize){
            rangeStart = Integer.parseInt(DateUtils.format2(dateRanges.get(2).first, "HHmm"));
            rangeEnd = Integer.parseInt(DateUtils.format2(dateRanges.get(2).second, "HHmm"));

            if(time >= rangeStart && time <= rangeEnd){
                return DateUtils.format2(dateTimeEnd, "yyyyMMdd");
            }
        }

        return DateUtils.format2(dateTimeEnd, "yyyyMMdd");
    }

    /**
     * Subtracts 30 minutes from an HHmm value, borrowing an hour when the minutes would drop to
     * zero or below: 845 gives 815, 900 gives 830, and an hour below 0 wraps by 24.
     */
    private int getPrevious30Min(int timeValue){
        int hour = timeValue / 100;
        int min = timeValue % 100;

        if(min - 30 <= 0){
            min = 60 + (min - 30);
            hour--;
            if(hour < 0){
                hour = 24 + hour;
            }
        } else min -= 30;

        return hour * 100 + min;
    }

    @Override
    public void onTradingDateChange() {
    }

    public boolean isInAnimation() {
        return false;
    }

    /**
     * Changes the tagged notice for the given chart slot on the main thread: hiding shrinks it to
     * 0×0 at the rect's corner, and showing stretches it to full width and the rect's height at
     * the rect's top-left. A slot with no view is logged and skipped.
     */
    @Override
    public void updatePermissionNotifyState(final int nSubChartID, final boolean bShow, final Rect updateRect) {
        final String strTag = PERMISSION_VIEW_TAG_LABEL + nSubChartID;
        mFrameLayoutContainer.findViewWithTag(strTag);
        if(!bShow){
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout permissionView = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                    if(permissionView == null){
                        logger.info("updatePermissionNotifyState hide: permissionView null({}), do nothing.", strTag);
                        return;
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
                    params.leftMargin = updateRect.left;
                    params.topMargin = updateRect.top;
                    permissionView.setLayoutParams(params);
                    permissionView.setVisibility(View.INVISIBLE);
                    logger.info("<CHART>Hide Permission window({}), updateRect={}", nSubChartID, updateRect);
                }
            });
        } else{
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout permissionView = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                    if(permissionView == null){
                        logger.info("updatePermissionNotifyState show: permissionView null({}), do nothing.", strTag);
                        return;
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, updateRect.height());
                    params.leftMargin = updateRect.left;
                    params.topMargin = updateRect.top;
                    permissionView.setLayoutParams(params);
                    permissionView.setVisibility(View.VISIBLE);
                    logger.info("<CHART>Show Permission window({}), updateRect={}", nSubChartID, updateRect);
                }
            });
        }
    }

    /**
     * Hides every notice from slot 0 through mMaxSupportSubChartCount, each collapsed to 0×0 at
     * the origin.
     */
    public void closeAllPermissionNotifyView(){
        for(int iPermissionNotifyViewIndex = 0; iPermissionNotifyViewIndex < mMaxSupportSubChartCount + 1; iPermissionNotifyViewIndex++){
            final String strTag = PERMISSION_VIEW_TAG_LABEL + iPermissionNotifyViewIndex;
            mFrameLayoutContainer.findViewWithTag(strTag);
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout permissionView = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                    if(permissionView == null){
                        logger.info("closeAllPermissionNotifyView: permissionView null({}), do nothing.", strTag);
                        return;
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
                    params.leftMargin = 0;
                    params.topMargin = 0;
                    permissionView.setLayoutParams(params);
                    permissionView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Uses the main chart's tab value as the tag suffix.
     */
    public void closeMainChartPermissionNotifyView() {
        final String strTag = PERMISSION_VIEW_TAG_LABEL + ChartTabConfig.MAIN_CHART;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout permissionView = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                if(permissionView == null){
                    logger.info("closeMainChartPermissionNotifyView: permissionView null, do nothing.");
                    return;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
                params.leftMargin = 0;
                params.topMargin = 0;
                permissionView.setLayoutParams(params);
                permissionView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Sub-chart i maps to tag suffix i + 1; IDs at or above the notice count are rejected before
     * anything is posted.
     */
    public void closeSubChartPermissionNotifyView(int nSubChartID) {
        if(nSubChartID >= (mMaxSupportSubChartCount + 1)) {
            logger.info("closeSubchartPermissionNotifyView: invalid nSubChartId, do nothing.");
            return;
        }
        final String strTag = PERMISSION_VIEW_TAG_LABEL + (nSubChartID + 1);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout permissionView = (FrameLayout) mFrameLayoutContainer.findViewWithTag(strTag);
                if(permissionView == null){
                    logger.info("closeSubChartPermissionNotifyView: permissionView null, do nothing.");
                    return;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
                params.leftMargin = 0;
                params.topMargin = 0;
                permissionView.setLayoutParams(params);
                permissionView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private String getBrokerConfigXQLiteBuyLink(){
        if (mXQLiteBuyLink != null){
            return mXQLiteBuyLink;
        }
        mXQLiteBuyLink = TAUtils.getBuyLinkUrl();
        return mXQLiteBuyLink;
    }
}
