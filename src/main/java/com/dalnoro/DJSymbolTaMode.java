/*
 * Shows a technical-analysis chart for one symbol and keeps its chart state in SymbolState
 * snapshots: frequency, main and sub indicators with their parameters, and bar count. Symbol
 * changes, toolbar frequency picks, display-type switches and the parameter settings popup each
 * mark that state dirty and end in syncStatusAndRefresh. That method rebuilds chart visibility,
 * picks a price formatter and registers or drops indicator models in the ITADataAgentWrapper. The
 * wrapper's callbacks (onDataReady, onConvertReady, onFinished) set per-chart "updated" flags that
 * buildSymbolChartSetting reads to show or hide progress bars, and update ranges are forwarded to
 * the TAView. Quote tables are queued through a MessageHandler before reaching the wrapper, and
 * lookup-popup placement is posted to MainThread. Frequency and adjusted-support state live in
 * static fields, so every instance of this mode shares them.
 */
package com.dalnoro;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chart.res.R;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.SymbolRef;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.NoOpListener;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djtamodule.dataagent.ITADataAgentWrapper;
import com.garnebex.djtamodule.dataagent.TADataAgentWrapper;
import com.garnebex.djtamodule.dataagent.data.ChartConfig;
import com.garnebex.djtamodule.dataagent.data.ITADataAgentCallback.UpdateStatus;
import com.garnebex.djtamodule.dataagent.data.TADataAgent;
import com.garnebex.djtamodule.ta.chart.ChartController;
import com.garnebex.djtamodule.ta.indicator.draw.BaseIndicatorView;
import com.garnebex.djtamodule.ta.param.ChartVisibilityState;
import com.garnebex.djtamodule.ta.param.ChartTabSettings;
import com.garnebex.djtamodule.ta.param.IndicatorParamManager.ConvertedIndicator;
import com.garnebex.djtamodule.ta.param.TAParamDs;
import com.garnebex.djtamodule.ta.param.TAParamManager;
import com.garnebex.djtamodule.ta.param.TAParamView;
import com.garnebex.djtamodule.ta.param.TAParamViewListener;
import com.garnebex.djtamodule.ta.util.TAUtils;
import com.garnebex.djtamodule.ta.view.DJTAView;
import com.garnebex.djtamodule.ta.view.TAToolbar;
import com.garnebex.djtamodule.ta.view.TAView;
import com.garnebex.djtamodule.tacoreview.svc.symbol.state.SymbolState;
import com.garnebex.djtamodule.tacoreview.svc.symbol.state.TAUpdateStatusHolder.TAUpdateStatus;
import com.garnebex.djtamodule.tacoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;
import com.garnebex.djtamodule.tacoreview.ta.LookupPopupManager;
import com.garnebex.djtamodule.tacoreview.ta.PeriodConverter;
import com.garnebex.djtamodule.tacoreview.ta.param.TAFreqText;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

import app.chart.data.ChartInfo;
import price.step.GridPriceCalculator;
import app.chart2.IndicatorType;
import app.chart.style.ChartTheme2;
import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mode class that plays several roles at once: it takes volume keys as a KeyEventListener,
 * receives conversion and readiness callbacks as the data wrapper's Callback, answers paging
 * requests as the chart's data provider, and handles indicator-button clicks, chart double taps
 * and lookup-window updates coming from the TAView.
 */
public class DJSymbolTaMode extends DalnoRoBase  
    implements KeyEventListener,
               ITADataAgentWrapper.Callback,
               DJTAView.DJTADataProvider,
               TAView.IndicatorButtonClickListener,
               TAView.ChartDoubleTapListener,
               LookupListener
    
{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Display types: NORMAL clears every sub chart, EXPAND reloads main and sub indicators from
     * TAParamPrefence, and LANDSCAPE keeps at most one sub chart, compacted into slot 0 by
     * compactSubCharts. setDisplayType switches between them and saves or restores
     * mOriginalTAChartParam on the way.
     */
    public static final int DISPLAY_TYPE_NORMAL   = 0;
    public static final int DISPLAY_TYPE_EXPAND   = 1;
    public static final int DISPLAY_TYPE_LANDSCAPE= 2;
    /**
     * Message code used to move quote tables through mUIThreadHandler into onMessage.
     * doSymbolChange removes queued messages with this code, so quote tables still pending for the
     * previous symbol are not fed to the wrapper after it has switched symbols.
     */
    private static final int MSG_QUOTE_UPDATE = 1000;
    
    private static FreqType DEFAULT_FREQ = FreqType.D;

    protected   Context               mContext;
    protected   StockDetail              mSymbolInfo;
    protected   TAView                mTAView;
    protected   ViewGroup             mTAViewGroup;

    protected   UIConfig              mUIConfig;
    
    /**
     * Snapshot that EXPAND mode restores from; it is refreshed when leaving EXPAND and when the
     * settings view closes. mCurrentTAChartParam is the state actually applied to the view.
     * Methods that edit the current state first replace it with copy4() and keep the previous
     * reference, which updateStatusByParam then compares against.
     */
    protected   SymbolState             mOriginalTAChartParam;
    protected   SymbolState             mCurrentTAChartParam;
    /**
     * Created once in setIModeHost; onCreateModeView, onVisible and most refresh paths dereference
     * it without a null check, so setIModeHost has to run before them.
     */
    protected   ITADataAgentWrapper   mDataWrapper;

    private TAToolbar mToolbar;
    
    /**
     * Current chart frequency, shared by all instances because it is static. Per the mapping noted
     * in adjustFreqForSymbol, 7, 8 and 9 are the day, week and month frequencies and 10 to 12
     * their counterparts; logUserFreqChange maps 1 to 6 to minute frequencies. It starts at 7.
     */
    protected static int mCurrentFreq = 7;  
    /**
     * Frequency in effect before the latest change. setFreq and the toolbar listener write it, and
     * onSymbolIDChange resets it to 7 together with mCurrentFreq.
     */
    protected static int mLastFreq = 7;
    /**
     * Whether the last symbol seen by updateLastSymbolSupport supports the adjusted frequencies 10
     * to 12; the flag below records that this value has been written at least once.
     */
    protected static boolean mLastSymbolSupportAdj = true;
    protected static boolean mIsLastSymbolSupportAdjSet = false;
    private static boolean  mIsLandscape = false;
    /**
     * Read in onVisible when choosing between a plain scheduleStatusUpdate and a full resync;
     * syncStatusAndRefresh clears it each time it finishes applying state.
     */
    private static boolean mIsFreqChange = false;
    /**
     * Chart count settings copied from UIConfig in initChartParams. The default request size used
     * throughout is DEFAULT_COUNT times DEFAULT_REQUEST_PAGE, for example 100 bars times 3 pages
     * gives 300 bars requested.
     */
    protected static int CHART_SHOW_COUNT_DEFAULT;    
    protected static int CHART_REQUEST_PAGE_DEFUALT;
    protected static int CHART_SHOW_COUNT_MAX;
    protected static int CHART_SHOW_COUNT_MIN;
    
    /**
     * Gate for syncStatusAndRefresh: while false that method only logs. Frequency changes, symbol
     * readiness, display switches and settings changes set it; a completed sync clears it.
     */
    private boolean             mIsTAParamDirty;
    
    /**
     * User choices of adjusted mode per period. adjustFreqForSymbol moves 7 to 10, 8 to 11 or 9 to
     * 12 only when the matching flag is true and the symbol supports adjusted frequencies.
     * resetUserAdjModes clears all three.
     */
    private boolean             mbUserSetAdjDayMode = false;
    private boolean             mbUserSetAdjWeekMode = false;
    private boolean             mbUserSetAdjMonthMode = false;
    
    /**
     * Arrival flags for the current request: price history, main indicator history and each sub
     * indicator's history. onConvertReady sets them, clearUpdateStatus resets them, and
     * buildSymbolChartSetting keeps a chart's progress bar up while its flag is false.
     */
    private boolean             mHistoryUpdated = false;
    private boolean             mMainUpdated = false;
    private boolean[]           mArraySubUpdated = null;
    /**
     * Last ID passed to onSymbolIDChange. It starts empty, so the first real symbol always takes
     * the symbol-change path instead of the same-symbol frequency reset.
     */
    protected   String               mSymbolID = "";
    /**
     * Quote subscription for mSymbolID: retained in onVisible, released in onInVisible, and
     * released entirely and replaced in onSymbolIDChange.
     */
    protected   SymbolRef    mQuoteRef = null;
    
    protected boolean           mIsVisible = false;
    
    protected Configuration mConfig = null;
    
    /**
     * Shared singleton; the settings view and onChartDoubleTap read indicator lists and favorites
     * through it.
     */
    protected TAParamManager    mTAIndicatorMgr = TAParamManager.getInstance();    
    /**
     * Re-entry guard for openTASettingView. It is set when the view opens and cleared when the
     * view reports it has expanded away, when symbol info is missing, or in onTerminate.
     */
    protected boolean           mbParamSettingViewShown = false;
    /**
     * Symbol waiting to be loaded into the wrapper; doSymbolChange consumes and clears it, either
     * directly from onSymbolIDChange or later in onVisible. mHandlingSymbolID keeps the same ID
     * after the pending one is cleared, and onFreqChanged only resyncs while the loaded symbol
     * matches it.
     */
    protected String            mPendingChangeSymbolID;
    protected String            mHandlingSymbolID;
    
    /** 等待收藏指標資料的逾時處理 */
    private DJSymbolTaMode.FavIndicatorTimeoutRunnable  mFavIndicatorReadyTimeoutRunnable = null;
    /**
     * Delay passed to MainThread.postDelayed in startFavTimeout; when it elapses,
     * updateIndicatorSettings fills the settings view even if favorites have not arrived yet.
     */
    private int FAVORITE_INDICATOR_READY_TIMEOUT = 500;

    /** 是否在收藏指標更新期間就將設定畫面呈現了 */
    private boolean mbSettingViewShownDuringTimeout = false;
    
    private String              KEY_ENABLE_CHANGE_INDICATOR = "EnableChangeIndicator";

    /** 最多支援的subchart數量 */
    private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();
    /**
     * Popup that shows lookup values over the chart. createLookupWindow creates it hidden, and
     * updateLookupData and hideLookupWindow change its visibility only through posted runnables.
     */
    protected LookupPopupManager mLookupWindow = null;
    /**
     * Last lookup popup position; -1 in both means nothing is remembered. hideLookupWindow resets
     * them, so the next lookup chooses a side again instead of reusing the old spot.
     */
    private int mLastDisplayX = -1;
    private int mLastDisplayY = -1;
    
    /**
     * Starts as EXPAND. setDisplayType reads the old value to decide how to save or restore state
     * and only writes the new type after its refresh has run.
     */
    private int mDisplayType = DISPLAY_TYPE_EXPAND;

    /**
     * Lets the toolbar re-apply an unchanged frequency and lets onFreqChanged resync while the
     * mode is inactive; the toolbar listener clears it once used.
     */
    protected boolean mbForceUpdateFreq = false;
    
    private MessageHandler mUIThreadHandler;
    
    /** 最小頻率改變時的觸發的Listener */
    protected MinFreqListener mMinFreqSelectedListener;
    
    /** Tab名稱與MenuIcon改變的Listener */
    private AdjTabNameListener mAdjTabNameChangeListener;
    
    /** 在Tab上顯示目前模式和頻率 */
    public interface AdjTabNameListener {
        void resetTabName();
        /**
         * Every call in this class passes 0 for both arguments.
         */
        void onTabNameChanged(int colorID, int resMod);
        void refreshMenuIcon();
    }
    
    public interface MinFreqListener {
        /**
         * Called by the toolbar listener after any accepted frequency change with the new value,
         * not only for minute frequencies.
         */
        void onMinFreqSelected(int freq);
    }
    
    public void setMinFreqSelectedListener(MinFreqListener listener){
        mMinFreqSelectedListener = listener;
    }
    
    public void setTabNameChangeListener(AdjTabNameListener listener){
        mAdjTabNameChangeListener = listener;
    }
    
    public DJSymbolTaMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The MessageHandler is bound to this mode so that queued quote messages come back through
     * onMessage. The listener and lookup callbacks stay null until their setters are called, and
     * every use checks for null.
     */
    public DJSymbolTaMode(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mUIThreadHandler = new MessageHandler(this);
        mMinFreqSelectedListener = null;
        mAdjTabNameChangeListener = null;
        mLookupWindowStatusCallback = null;
    }

    /**
     * Builds the initial chart state once per instance; later calls do nothing because
     * mCurrentTAChartParam is then non-null. It copies count settings from UIConfig into the
     * static fields, loads indicator choices and per-frequency parameters from TAParamPrefence for
     * the current static frequency, sets the bar count, marks the state dirty and snapshots it as
     * the EXPAND original.
     */
    private void initChartParams()
    {
        if(mCurrentTAChartParam==null)
        {
            // Runs first so that mArraySubUpdated is allocated before anything indexes it, for
            // example buildSymbolChartSetting.
            clearUpdateStatus();
            CHART_SHOW_COUNT_DEFAULT = mUIConfig.getTaChartShowCountSetting().DEFAULT_COUNT;
            CHART_REQUEST_PAGE_DEFUALT = mUIConfig.getTaChartShowCountSetting().DEFAULT_REQUEST_PAGE;
            CHART_SHOW_COUNT_MAX = mUIConfig.getTaChartShowCountSetting().MAX_COUNT;            
            CHART_SHOW_COUNT_MIN = mUIConfig.getTaChartShowCountSetting().MIN_COUNT;
            
            TAParamPrefence.getInstance().init(mContext);
            
            mCurrentTAChartParam = new SymbolState();
            SymbolState param = mCurrentTAChartParam;                        

            if(mSymbolInfo!=null)
            {
                param.setSymbolID(mSymbolInfo.getCode());
            }
            
            param.setFreq(mCurrentFreq);            
            
            param.setMainTA(TAParamPrefence.getInstance().getMainChartTA());
            // Parameters are fetched per indicator and per frequency, so the same indicator can
            // carry different settings for frequency 7 and frequency 1.
            param.setMainParam(TAParamPrefence.getInstance().getParam(param.getMainTA(), mCurrentFreq));
            
            for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
            {
                param.setSubTA(idx, TAParamPrefence.getInstance().getSubChartTA(idx));
                param.setSubParam(idx, TAParamPrefence.getInstance().getParam(param.getSubTA(idx), mCurrentFreq));
            }
            
            // Request size in bars, for example DEFAULT_COUNT 100 and DEFAULT_REQUEST_PAGE 3 give
            // 300; onFreqChanged and onDataReady reset to the same product.
            param.setBarCount(CHART_SHOW_COUNT_DEFAULT * CHART_REQUEST_PAGE_DEFUALT);
            mIsTAParamDirty = true;
            mOriginalTAChartParam = mCurrentTAChartParam.copy4(); 
        }
    }
        
    /**
     * Marks price, main and every sub chart as not yet updated, which makes the next
     * buildSymbolChartSetting show their progress bars again. A new array is allocated on every
     * call, sized from mMaxSupportSubChartCount.
     */
    private void clearUpdateStatus()
    {
        if(AppDebug.isDebuggable())
            logger.debug("clearUpdateStatus");
        
        mHistoryUpdated = false;
        mMainUpdated = false;
        mArraySubUpdated = new boolean[mMaxSupportSubChartCount];
        
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {            
            mArraySubUpdated[idx] = false;
        }
    }
            
    /**
     * Inflates and wires the chart view only on the first call; later calls return the cached
     * group. The styler, formatter and data provider are set before createChartDrawer receives the
     * count limits. The formatter starts on spread (0, 0) and is replaced with the symbol's own
     * spread once syncStatusAndRefresh sees ready, valid symbol info.
     */
    @Override
    protected View onCreateModeView(LayoutInflater inflater, ViewGroup parent, boolean isAttachToRoot)
    {
        if(AppDebug.isDebuggable())
            logger.debug("onCreateView ViewGroup = {} mSymbolInfo={}" , mTAViewGroup, mSymbolInfo);
                        
        if(mTAViewGroup==null)
        {
            mTAViewGroup = (ViewGroup)inflater.inflate(R.layout.layout_mode_symbol_ta, null);
            
            mToolbar = new TAToolbar(getContext());
            
            mToolbar.setOnToolbarItemClickListener(new ToolbarListener());

            mTAView = (TAView)mTAViewGroup.findViewById(R.id.id_mode_symbol_ta_view);            
            
            TextStyle axisTF     = ThemeManager.getInstance().getFont(9);
            TextStyle headerTF   = ThemeManager.getInstance().getFont(7);
            ChartTheme2 chartStyle = ChartTheme2.create(mContext, axisTF, headerTF);
            
            ChartInfo chartInfo = new ChartInfo(true, "", 2);        
            
            SpreadTable spreadTable = (SpreadTable) AppObjectStore.get(DataTableType.SpreabTable);            
            Spread spread = spreadTable.getSpread(0, 0);
    
            GridPriceCalculator formatter = new GridPriceCalculator(chartInfo, spread);
            mTAView.setChartStyler(chartStyle);
            mTAView.setChartFormatter(formatter);
            mTAView.setTADataProvider(this);
            mTAView.createChartDrawer(CHART_SHOW_COUNT_DEFAULT, CHART_SHOW_COUNT_MAX, CHART_SHOW_COUNT_MIN);
            mTAView.setOnIndicatorButtonClickListener(this);
            mTAView.setTAChartDoubleTapListener(this);
            
            // Takes whatever status the wrapper already holds, which may be null or not yet have a
            // market type; the chart state is applied only when the market type is present.
            mSymbolInfo = mDataWrapper.getStatus();
            
            applySymbolFreqSupport(mSymbolInfo);
            
            if(mSymbolInfo != null && mSymbolInfo.hasMarketType())
            {
                ChartVisibilityState state = buildSymbolChartSetting(mSymbolInfo);
                mTAView.applySymbolState(mCurrentTAChartParam, mSymbolInfo, mCurrentFreq, state);
            }
            
            mTAViewGroup.setClickable(true);
            // 建立lookupwindow並註冊listener            
            createLookupWindow();
            mTAView.setLookupWindowCallback(this);
            
            // When isAttachToRoot is false the caller is responsible for adding the returned group
            // to a parent.
            if(isAttachToRoot)
                parent.addView(mTAViewGroup);

            if(mTAView!=null)
            {
                // Whether the main chart reserves its indicator area follows the volume
                // preference; setDisplayType and the settings listener change it later.
                mTAView.setMainChartDrawIndicatorArea(TAParamPrefence.getInstance().isMainChartShowVolume());
            }
        }
        
        return mTAViewGroup;
    }
    
    /**
     * 內部建立lookup window.
     */
    protected void createLookupWindow() {
        // The popup starts hidden at (0, 0); updateLookupData positions and shows it once lookup
        // data arrives.
        mLookupWindow = new LookupPopupManager(mContext);
        mLookupWindow.setWindowVisible(false, 0, 0);
    }
    
    /**
     * Has two outputs. As a side effect it shows or hides progress bars from the arrival flags; it
     * returns a visibility state based only on whether UIConfig supports each indicator for this
     * frequency and market. With null symbol info every sub progress bar is shown while each
     * returned sub flag stays false. With invalid info every progress bar is hidden. Example:
     * history already arrived and the main indicator is supported, not None and not yet updated,
     * so its progress bar stays up until onConvertReady sets mMainUpdated.
     */
    protected ChartVisibilityState buildSymbolChartSetting(StockDetail pSymbolInfo)
    {
        boolean[] arraySubVisible = new boolean[mMaxSupportSubChartCount];
        boolean[] arraySubSupport = new boolean[mMaxSupportSubChartCount]; 
        
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {
            arraySubVisible[idx] = false;
            arraySubSupport[idx] = false;
        }
        
        boolean bMainVisible = true;
        boolean isMainTaSupport = true;
        
        if(pSymbolInfo!=null)
        {            
            isMainTaSupport = 
                mUIConfig.isTaAvailable(mCurrentTAChartParam.getMainTA().getMid(), mCurrentFreq, pSymbolInfo.getMarketType().getVersionCode(), pSymbolInfo.getMarket().getKey()); 
            
            for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
            {
                arraySubSupport[idx] = mUIConfig.isTaAvailable(mCurrentTAChartParam.getSubTA(idx).getMid(), mCurrentFreq, pSymbolInfo.getMarketType().getVersionCode(), pSymbolInfo.getMarket().getKey());
            }
                     
            if(pSymbolInfo.isValid() == false )
            {
                logger.info("<TA>illegal symbol.");
                bMainVisible = false;
                
                for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                {
                    arraySubVisible[idx] = false;
                }                
            }
            else
            {            
                // The main progress bar stays shown until price history arrives; after that it
                // stays only while a supported, non-None main indicator has not delivered its own
                // history.
                bMainVisible = (!mHistoryUpdated ||
                                (isMainTaSupport && (!mMainUpdated) && mCurrentTAChartParam.getMainTA() != TechnicalIndicator.None));
                
                for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                {
                    if(arraySubSupport[idx] && (!mArraySubUpdated[idx]) && mCurrentTAChartParam.getSubTA(idx) != TechnicalIndicator.None)
                    {
                        arraySubVisible[idx] = true;
                    }
                    else
                    {
                        arraySubVisible[idx] = false;                    
                    }
                }            
            }
        }
        else
        {
            isMainTaSupport = true; 
            
            for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
            {
                arraySubVisible[idx] = true;
            }
        }
            
        /** Display progress bars. */
        if(mTAView.isMainProgressbarShown()!=bMainVisible)
        {
            mTAView.setMainProgressbarShown(bMainVisible);
        }
        
        ChartVisibilityState visibility = new ChartVisibilityState();
        visibility.setMainChartVisible(isMainTaSupport);
        
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {
            if(mTAView.isSubProgressbarShown(idx)!=arraySubVisible[idx])
            {   
                mTAView.setSubProgressbarShown(idx, arraySubVisible[idx]);
            }
            
            visibility.setSubChartVisible(idx, arraySubSupport[idx]);
        }
        
        return visibility;
    }
    
    protected void applySymbolFreqSupport(StockDetail pSymbolInfo)
    {  
        if(pSymbolInfo != null)
        {
            mUIConfig.isTaAdjFreq(pSymbolInfo.getMarketType().getVersionCode(), pSymbolInfo.getMarket().getKey());
        }
    }
    
    /**
     * Rewrites the static mCurrentFreq for the symbol's adjusted-frequency support; callers
     * compare before and after to decide whether onFreqChanged runs. Symbol info that is not ready
     * or not valid leaves the frequency unchanged. Null info counts as not supporting adjustment,
     * so 10, 11 and 12 fall back to 7, 8 and 9. With support, 7, 8 and 9 move up only when the
     * matching user flag is set. Example: frequency 11 and a new symbol without support gives 8.
     */
    private void adjustFreqForSymbol(StockDetail pSymbolInfo)
    {
        boolean isAdjFreq = false;
    
        if(pSymbolInfo != null)
        {         
            if (pSymbolInfo.hasMarketType() && pSymbolInfo.isValid())
            {
                isAdjFreq = mUIConfig.isTaAdjFreq(pSymbolInfo.getMarketType().getVersionCode(), pSymbolInfo.getMarket().getKey());
            }
            else
            {
                logger.info("<TA>adjustFreqWhenChangeSymbolID::SymbolInfo not ready or valid, do not adjust Freq. ID({}), ST({}), EXCHID({}), isReady({}), isValid({})",
                        pSymbolInfo.getCode(), pSymbolInfo.getMarketType().getVersionCode(), pSymbolInfo.getMarket().getKey(),
                        pSymbolInfo.hasMarketType(), pSymbolInfo.isValid());
                
                return;
            }
        }        

        // 7/8/9: 日/週/月, 10/11/12: 對應的還原頻率
        if(!isAdjFreq)
        {
            switch(mCurrentFreq)
            {
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                mCurrentFreq = 7; 
                break;
            case 11:
                mCurrentFreq = 8;
                break;
            case 12:
                mCurrentFreq = 9;
                break;
            }
        }
        else
        {
            switch(mCurrentFreq)
            {
            case 7:
                if(mbUserSetAdjDayMode == true)
                    mCurrentFreq = 10;
                break; 
            case 8:
                if(mbUserSetAdjWeekMode == true)
                    mCurrentFreq = 11;
                break; 
            case 9:
                if(mbUserSetAdjMonthMode == true)
                    mCurrentFreq = 12;
                break;
            }
        }
    }
    
    /**
     * Reconciles the models registered in the wrapper with the wanted main and sub indicators. A
     * registered model that matches an unchanged main or sub slot is kept, and that slot is nulled
     * so it is not added again; every other registered model is passed to setTimeSeries. Remaining
     * slots that are not MID_None are then added as ChartConfig, with index -1 for main and the
     * slot index for subs. Example: registered MA main and KD sub 0, sub 0 changed to RSI: MA
     * stays, KD goes to setTimeSeries, and RSI is added at index 0. arraySubTA must hold at least
     * mMaxSupportSubChartCount entries.
     */
    private void updateDataModels(IndicatorType mainTA, IndicatorType[] arraySubTA)
    {
        if(arraySubTA == null)
            return;
     
        // Iterates over a new ArrayList rather than the wrapper's own collection, so calls on the
        // wrapper inside the loop do not change what is being iterated.
        ArrayList<ChartConfig> updateStatuses = new ArrayList<ChartConfig>(mDataWrapper.getUpdateStatuses());
        
        for(ChartConfig config : updateStatuses)
        {
            boolean isTypeIDCounpared = false;
            
            // 未改變的模型保留, 其餘移除
            if(config.mModelID == mainTA && !mCurrentTAChartParam.isMainChanged())
            {
                mainTA = null;
                continue;
            }
            
            for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
            {
                if(config.mModelID == arraySubTA[idx] && !mCurrentTAChartParam.isSubChanged(idx))
                {
                    arraySubTA[idx] = null;
                    isTypeIDCounpared = true;
                    break;
                }
            }
            
            if(isTypeIDCounpared)
            {
                continue;
            }
            
            mDataWrapper.setTimeSeries(config.mModelID);
        }
        
        if(mainTA != null && mainTA != IndicatorType.MID_None)
        {
            ChartConfig config = new ChartConfig(
                        true, -1, mainTA, mCurrentTAChartParam.getMainParam());
            mDataWrapper.setUpdateStatus(config);
        }
        
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {
            if(arraySubTA[idx] != null && arraySubTA[idx] != IndicatorType.MID_None)
            {
                ChartConfig config = new ChartConfig(
                            false, idx, arraySubTA[idx], mCurrentTAChartParam.getSubParam(idx));
                mDataWrapper.setUpdateStatus(config);
            }
        }
 
        mDataWrapper.isRunning();
    }
    
    /**
     * Central refresh, doing work only when the state is dirty and symbol info exists; with null
     * info the dirty flag stays set so a later call retries. With info lacking a market type or
     * not valid, it applies the symbol ID, visibility and a spread (0, 0) formatter but leaves the
     * wrapper's models alone. With ready, valid info it uses the symbol's own spread and
     * precision, switches the wrapper's period on a frequency change, reconciles models through
     * updateDataModels, and resets SymbolState's change tracking.
     */
    private void syncStatusAndRefresh()
    {
        if(mDataWrapper != null)
        {
            mSymbolInfo = mDataWrapper.getStatus();    
        }
        logger.info("<TA>symbolInfoReadyRequestTAData isTAParamDirty=({}), symbolInfo=({}), SIReady=({}), SIValid=({})",
                mIsTAParamDirty, mSymbolInfo, mSymbolInfo == null ? false : mSymbolInfo.hasMarketType(),
                mSymbolInfo == null ? false : mSymbolInfo.isValid() );
        
        if(mIsTAParamDirty)
        {
            if(mSymbolInfo != null)
            {
                if(!mSymbolInfo.hasMarketType() || !mSymbolInfo.isValid())
                {   
                    logger.info("<TA> mSymbolInfo.isReady()={}, mSymbolInfo.isValid()={}"
                            ,mSymbolInfo.hasMarketType(),mSymbolInfo.isValid());
                    
                    // The state is copied before editing so that references taken earlier keep
                    // their old values.
                    mCurrentTAChartParam = mCurrentTAChartParam.copy4();
                    SymbolState param = mCurrentTAChartParam;                        
                                
                    param.setSymbolID(mSymbolInfo.getCode());
                    
                    ChartVisibilityState visibilitySetting = buildSymbolChartSetting(mSymbolInfo);
                    
                    param.setMainVisible(visibilitySetting.isMainChartVisible());
                    
                    for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                    {
                        param.setSubVisible(idx, visibilitySetting.isSubChartVisible(idx));
                    }
                    
                    ChartInfo chartInfo = new ChartInfo(true, "", 2);
    
                    Spread spread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(0, 0);
                            
                    mTAView.setChartFormatter(new GridPriceCalculator(chartInfo, spread));
                    
                    mTAView.applySymbolState(mCurrentTAChartParam, mSymbolInfo, mCurrentFreq, visibilitySetting);

                    mIsTAParamDirty = false;
                    mIsFreqChange = false;
                    return;                    
                }
    
                mCurrentTAChartParam = mCurrentTAChartParam.copy4();
                SymbolState param = mCurrentTAChartParam;
    
                param.setSymbolID(mSymbolInfo.getCode());
                ChartVisibilityState visibilitySetting = buildSymbolChartSetting(mSymbolInfo);
                param.setMainVisible(visibilitySetting.isMainChartVisible());
                
                for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                {
                    param.setSubVisible(idx, visibilitySetting.isSubChartVisible(idx));
                }
                
                ChartInfo chartInfo = new ChartInfo(true, "", 2);
                Spread spread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).
                                getSpread(mSymbolInfo.getSpreadType(), mSymbolInfo.getPrecision());
                        
                mTAView.setChartFormatter(new GridPriceCalculator(chartInfo, spread));
                mTAView.applySymbolState(mCurrentTAChartParam, mSymbolInfo, mCurrentFreq, visibilitySetting);
                    
                if(mCurrentTAChartParam.isFreqChanged())
                {
                    logger.info("<TA>symbolInfoReadyRequestTAData:isFreqChange({})",mCurrentFreq);
                    
                    // The wrapper is moved to the new period only when SymbolState reports a
                    // frequency change, so plain indicator edits reuse the loaded price series.
                    mDataWrapper.setDataListener(PeriodConverter.toPeriod(mCurrentFreq));
                    
                    // When the wrapper reports it cannot proceed, every progress bar is hidden and
                    // the view is cleared with the flag set to true; this is the only caller that
                    // passes true.
                    if (mDataWrapper.isEnabled() == false) 
                    {
                        logger.error("requestHistoryData get false");
                        
                        mTAView.setMainProgressbarShown(false);
                        
                        for (int idx = 0;idx < mMaxSupportSubChartCount;++idx)
                        {
                            mTAView.setSubProgressbarShown(idx, false);
                        }            
                        clearViewAndData(true);
                    } 
                }
                
                IndicatorType[] arraySubTA = new IndicatorType[mMaxSupportSubChartCount];
                
                for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                {
                    // Hidden sub charts are mapped to MID_None, which updateDataModels never
                    // registers, so their previous models are passed to setTimeSeries instead.
                    arraySubTA[idx] = visibilitySetting.isSubChartVisible(idx) ? IndicatorType.fromMid(mCurrentTAChartParam.getSubTA(idx).getMid()) : IndicatorType.MID_None;  
                }
                
                updateDataModels(visibilitySetting.isMainChartVisible() ? IndicatorType.fromMid(mCurrentTAChartParam.getMainTA().getMid()) : IndicatorType.MID_None, arraySubTA);
                // Change tracking is reset only after the models are reconciled, so the next
                // isMainChanged and isSubChanged calls compare against what was just registered.
                mCurrentTAChartParam.resetChanges();
                
                mIsTAParamDirty = false;
                mIsFreqChange = false;
            }
        }
    }
    
    @Override
    public void setIModeHost(ModeHost host) {    	
    	super.setIModeHost(host);
    	
        // The wrapper is built once with the default request size and this mode as its callback;
        // later host changes keep the same wrapper.
        if(mDataWrapper==null)
            mDataWrapper = new TADataAgentWrapper(mHost.SymbolSvc(), mHost.UserSvc(), CHART_SHOW_COUNT_DEFAULT*CHART_REQUEST_PAGE_DEFUALT, this);

        if(AppDebug.isDebuggable())
            logger.debug("setIModeHost");    	
    }

    @Override
    protected void onUIReset()
    {
        super.onUIReset();
        if(AppDebug.isDebuggable())
          logger.debug("onUIReset {}", mCurrentFreq);
    }
    
    @Override
    protected void onActive(boolean bFirstActive, boolean bUserAction)
    {        
        super.onActive(bFirstActive, bUserAction);        
    }
    
    @Override
    protected void onModeViewVisible()
    {
        super.onModeViewVisible();                
    }
    
    /**
     * Counterpart of onVisible. It stops quote delivery and hides the view and lookup popup. The
     * wrapper is refreshed only on a visible-to-invisible transition, detected through mIsVisible
     * before that flag is cleared. All progress bars are hidden, chart input is disabled, the
     * quote reference is released and key events are unregistered.
     */
    @Override
    protected void onInVisible() {
        logger.info("<TA>DJSymbolTaMode onInVisible");
        super.onInVisible();

        unregisterQuoteService();
        
        setSurfaceViewVisible(false);
        hideLookupIfShown();
        if(mIsVisible)
        {   
            if(mDataWrapper != null )
                mDataWrapper.refresh();
        }
        mIsVisible = false;
        mTAView.setMainProgressbarShown(false); 
        for (int i = 0;i < mMaxSupportSubChartCount;i++)
        {
            mTAView.setSubProgressbarShown(i, false);
        }
        mTAView.setEnable(false);
        if(mQuoteRef!=null)
          mQuoteRef.release();
        EventBus.unregister("CALLBACK_KEYEVENT",this);
    }    

    /**
     * Resumes quotes, shows the view and releases the wrapper only on an invisible-to-visible
     * transition. It then takes the first matching branch: a pending symbol change, symbol info
     * missing while the wrapper already has an ID, no data for the current frequency, nothing
     * changed (just schedule an update), or otherwise a forced resync. Every branch is followed by
     * onFreqChanged, which clears the view, marks the state dirty and resyncs again if the mode is
     * active.
     */
    @Override
    protected void onVisible() 
    { 
        logger.info("<TA>DJSymbolTaMode onVisible");
        super.onVisible();
        
        registerQuoteService();
        
        setSurfaceViewVisible(true);
        mHost.QuoteSvc().setPaused(false);
        
        if (mIsVisible == false && mDataWrapper != null )
        {
            mDataWrapper.release();
        }
        mIsVisible = true;
        mTAView.setEnable(true);
        
        // isParamChange判斷僅為設定 mIsTAParamDirty
        boolean isParamChange = checkParamChanged();

        int nDataCount = mDataWrapper.getCount(TAUtils.toMidDataType(mCurrentFreq));
        logger.info("<TA>onVisible, mPendingChangeSymbolID=({}), isSI_Null=({}), isTAParamChange=({}), mIsFreqChange=({}), mIsTAParamDirty=({}), nDataCount=({})",
                mPendingChangeSymbolID == null ? "null" : mPendingChangeSymbolID, mSymbolInfo  == null,
                isParamChange, mIsFreqChange, mIsTAParamDirty, nDataCount);
        
        // A pending ID equal to the already loaded symbol needs only a status update; any other ID
        // is loaded through doSymbolChange, after which the frequency is re-fitted to the new
        // symbol's adjusted support.
        if(mPendingChangeSymbolID != null)
        {/// handle Symbol change or freq change.
            if(mSymbolInfo != null)
            {   
                if(mSymbolInfo.getCode().contentEquals(mPendingChangeSymbolID))
                {
                    logger.info("<TA>onVisible, handle mPendingChangeSymbolID1=({})", mPendingChangeSymbolID);
                    mDataWrapper.scheduleStatusUpdate();
                    mPendingChangeSymbolID = null;
                }
                else
                {
                    doSymbolChange();
                    mSymbolInfo = mDataWrapper.getStatus();

                    if (mAdjTabNameChangeListener != null)
                    {
                        mAdjTabNameChangeListener.onTabNameChanged(0, 0);
                    }
                    
                    int prevFreq = mCurrentFreq;
                    adjustFreqForSymbol(mSymbolInfo);
                    if(prevFreq != mCurrentFreq)
                    {
                        onFreqChanged();
                    }
                    
                    logger.info("<TA>onVisible, handle mPendingChangeSymbolID2=({})", mPendingChangeSymbolID);
                }
            }
            else
            {
                doSymbolChange();
                mSymbolInfo = mDataWrapper.getStatus();
                if (mAdjTabNameChangeListener != null)
                {
                    mAdjTabNameChangeListener.onTabNameChanged(0, 0);
                }
                int prevFreq = mCurrentFreq;
                adjustFreqForSymbol(mSymbolInfo);
                if(prevFreq != mCurrentFreq)
                {
                    onFreqChanged();
                }
                logger.info("<TA>onVisible, handle mPendingChangeSymbolID3=({})", mPendingChangeSymbolID);
            }
        }
        else if (mSymbolInfo == null && mDataWrapper.getSymbolID() != null)
        {
            StockDetail symbolInfo = mDataWrapper.getStatus();
            if(symbolInfo != null && symbolInfo.hasMarketType())
            {
                logger.info("<TA>onVisible, onSymbolInfoReady()");
                onDataReady(symbolInfo);
            }
            else
            {
                logger.info("onVisible symbolInfo=[{}], isReady()={}.", symbolInfo, symbolInfo == null ? false : symbolInfo.hasMarketType());
            }
        }
        else if (nDataCount == 0)
        {
            logger.info("<TA>onVisible, nDataCount is 0.");
            buildSymbolChartSetting(mSymbolInfo);
            if (mAdjTabNameChangeListener != null)
            {
                mAdjTabNameChangeListener.onTabNameChanged(0, 0);
            }
            mDataWrapper.setDataListener(PeriodConverter.toPeriod(mCurrentFreq));
            mDataWrapper.isEnabled();
            syncStatusAndRefresh();
        } 
        else if (!isParamChange && !mIsFreqChange && !mIsTAParamDirty)
        {
            logger.info("<TA>onVisible, forceUpdate()");            
            mDataWrapper.scheduleStatusUpdate();
        }
        else
        {   
            logger.info("<TA>onVisible, symbolInfoReadyRequestTAData()");

            mIsTAParamDirty = true;            
            buildSymbolChartSetting(mSymbolInfo);
            syncStatusAndRefresh();
        }
        
        if(mQuoteRef != null)
          mQuoteRef.retain();
        EventBus.register("CALLBACK_KEYEVENT", this);
        
        onFreqChanged();
    }

    /**
     * Re-reads preferences into a fresh copy and reports whether SymbolState sees a main or sub
     * change, setting mIsTAParamDirty to match. Only EXPAND reloads from preferences, and only the
     * sub slots; None slots get a null parameter. In NORMAL and LANDSCAPE the copy is unchanged,
     * so the result depends on changes SymbolState has tracked since its last resetChanges.
     * Returns false without touching anything when no state exists.
     */
    private boolean checkParamChanged()
    {
        if(mCurrentTAChartParam == null)
            return false;
            
        SymbolState originalParam = mCurrentTAChartParam;
        mCurrentTAChartParam = mCurrentTAChartParam.copy4();           
        SymbolState param = mCurrentTAChartParam;        
        
        if(mDisplayType!=DISPLAY_TYPE_NORMAL)
        {
            if(DISPLAY_TYPE_EXPAND==mDisplayType)
            {
                for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                {
                    param.setSubTA(idx, TAParamPrefence.getInstance().getSubChartTA(idx));
                    if(param.getSubTA(idx) == TechnicalIndicator.None)
                    {
                        param.setSubParam(idx, null);
                    }
                    else
                    {
                        param.setSubParam(idx, TAParamPrefence.getInstance().getParam(param.getSubTA(idx), mCurrentFreq).copy());
                    }
                }
            }
            else if(DISPLAY_TYPE_LANDSCAPE==mDisplayType)
            {
                
            }
        }
        
        // Clears the arrival flags of any chart whose indicator or parameters differ, so its
        // progress bar reappears while new data loads.
        updateStatusByParam(originalParam, param);
        
        mIsTAParamDirty = false;
        
        if(param.isMainChanged())
        {
            mIsTAParamDirty =  true;
            return mIsTAParamDirty;
        }
            
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {       
            if(param.isSubChanged(idx))
            {
                mIsTAParamDirty =  true;
                return mIsTAParamDirty;
            }
        }
        
        return mIsTAParamDirty;
    }
    
    /**
     * Returning true consumes volume-up and volume-down presses while this listener is registered
     * between onVisible and onInVisible; every other key returns false and is left to other
     * handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(AppDebug.isDebuggable())
          logger.debug("onKeyDown {} {}", keyCode, event);
        
        switch( keyCode ) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            return true;
        }
        
        return false;
    }
    
    /**
     * Re-selecting the current symbol resets the frequency to 7, clears the user adjusted modes
     * and reloads that period. A new symbol is recorded as pending and handling, and the quote
     * reference is replaced. The symbol is loaded immediately only when the mode is visible and
     * the loaded info differs; otherwise onVisible loads it. After that, a non-empty key reapplies
     * the frequency with a scheduled status update, while an empty key marks the frequency
     * changed. While hidden, adjusted modes, pinch range and request start are reset as well.
     */
    @Override
    protected void onSymbolIDChange( String symbolID, String listID, String key )
    {
        super.onSymbolIDChange(symbolID, listID, key);
        
        if(mSymbolID.equals(symbolID))
        {
            mCurrentFreq = 7;
            mLastFreq = 7;
            resetUserAdjModes();
            if(mCurrentTAChartParam != null)
            {
                mCurrentTAChartParam.setFreq(mCurrentFreq);
            }
            mDataWrapper.setDataListener(PeriodConverter.toPeriod(mCurrentFreq));
            setFreq(mCurrentFreq);
            return;
        }
        
        logger.info("<TA>onSymbolIDChange symbolID=({}), listID=({}), visible=({}), currfreq=({})",
                symbolID, listID, mIsVisible, mCurrentFreq);
        
        mPendingChangeSymbolID = symbolID;        
        mHandlingSymbolID = symbolID;        
        mSymbolInfo = mDataWrapper.getStatus();
        mSymbolID = symbolID;
        
        // The old reference is released entirely before a new SymbolRef for the new ID replaces
        // it.
        if(mQuoteRef != null)
          mQuoteRef.releaseAll();
        
        mQuoteRef = new SymbolRef(mHost.QuoteSvc(), mSymbolID);
        
        if ((mSymbolInfo == null || !mSymbolInfo.getCode().contentEquals(symbolID)) && mIsVisible)
        {
            doSymbolChange();
        }
        
        mSymbolInfo = mDataWrapper.getStatus();
        mSymbolInfo = mDataWrapper.getStatus();
        
        if(null == mSymbolInfo)
            return;
               
        updateLastSymbolSupport(mSymbolInfo);
        
        if (mIsVisible)
        {
            if (key != null && !key.isEmpty())
            {
                setFreq(mCurrentFreq);
                mDataWrapper.scheduleStatusUpdate();
                if (mAdjTabNameChangeListener != null)
                {
                    if (mSymbolInfo.hasMarketType() && mSymbolInfo.isValid())
                    {
                        mUIConfig.isTaAdjFreq(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getMarket().getKey());
                        mAdjTabNameChangeListener.onTabNameChanged(0, 0);
                    }
                    else
                    {
                        logger.info("<TA>onSymbolIDChange_1::Do not adjust Freq . symbolID({}), isReady({}), isValid({})",
                                symbolID, mSymbolInfo.hasMarketType(), mSymbolInfo.isValid());
                    }
                }
            }
            else if(mTAView!=null)
            {
              if(mCurrentTAChartParam!=null)
                mCurrentTAChartParam.setFreqChanged(true);
              setFreq(mCurrentFreq);
              if (mAdjTabNameChangeListener != null)
              {
                  if (mSymbolInfo.hasMarketType() && mSymbolInfo.isValid())
                  {
                      mUIConfig.isTaAdjFreq(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getMarket().getKey());
                      mAdjTabNameChangeListener.onTabNameChanged(0, 0);
                  }
                  else
                  {
                      logger.info("<TA>onSymbolIDChange_2::Do not adjust. symbolID({}), isReady({}), isValid({})",
                              symbolID, mSymbolInfo.hasMarketType(), mSymbolInfo.isValid());
                  }
              }
            }
            // Pairs with the release in onInVisible; while hidden, onVisible performs the retain
            // instead.
            mQuoteRef.retain();
        }
        else
        {
            resetUserAdjModes();
            ChartController.resetPinchRange();
            mDataWrapper.setRequestStart(0);
            // Without a created view the frequency drops back to 7, so the first display of a new
            // symbol starts on that frequency.
            if(mTAView==null)
            {
              mCurrentFreq = 7;        	
              mLastFreq = 7; 
              if(mCurrentTAChartParam!=null)
                  mCurrentTAChartParam.setFreq(7);
            }
            else if (key != null && !key.isEmpty())
            {
              mDataWrapper.setDataListener(PeriodConverter.toPeriod(mCurrentFreq));
              setFreq(mCurrentFreq);
              mDataWrapper.scheduleStatusUpdate();
            }
            else
            {
                if(mCurrentTAChartParam!=null)
                    mCurrentTAChartParam.setFreqChanged(true);
                setFreq(mCurrentFreq);                
            }
        }
        
        if (mAdjTabNameChangeListener != null)
        {
            if (mSymbolInfo.hasMarketType() && mSymbolInfo.isValid())
            {
                mAdjTabNameChangeListener.refreshMenuIcon();
            }
            else
            {
                logger.info("<TA>onSymbolIDChange_3::Do not adjust MenuIcon. symbolID({}), isReady({}), isValid({})",
                        symbolID, mSymbolInfo.hasMarketType(), mSymbolInfo.isValid());
            }
        }
    } 
    
    /**
     * Records in static fields whether the symbol supports adjusted frequencies; nothing is
     * recorded when the symbol info, its market type or its market is null.
     */
    protected void updateLastSymbolSupport(StockDetail pSymbolInfo)
    {
        if(pSymbolInfo!=null && pSymbolInfo.getMarketType() != null && pSymbolInfo.getMarket() != null)
        { 
            boolean isSupportAdj = mUIConfig.isTaAdjFreq(pSymbolInfo.getMarketType().getVersionCode(), pSymbolInfo.getMarket().getKey());            
            
            if(1 <= mCurrentFreq && 6 >= mCurrentFreq && isSupportAdj)
            {   
                if(!mIsLastSymbolSupportAdjSet)
                {
                }    
            }
            
            mLastSymbolSupportAdj = isSupportAdj;
            mIsLastSymbolSupportAdjSet = true;
        }        
    }
    
    /**
     * Saves the previous frequency, lets adjustFreqForSymbol remap the new one when symbol info
     * exists, and then calls onFreqChanged even when the value is unchanged. Example: setFreq(7)
     * with the day adjusted mode set and a supporting symbol ends at 10.
     */
    public void setFreq(int freq)
    {
        mLastFreq = mCurrentFreq;
        mCurrentFreq = freq;
        
        if(mSymbolInfo!=null)
        {    
            applySymbolFreqSupport(mSymbolInfo);            
            adjustFreqForSymbol(mSymbolInfo);
        }
        onFreqChanged();
    }
    
    /**
     * Does nothing unless a symbol change is pending. It drops queued quote messages, points the
     * wrapper at the new ID and period, resets arrival flags so progress bars show, clears the
     * view, consumes the pending ID and rebuilds visibility from the wrapper's current status.
     */
    protected void doSymbolChange()
    {
        logger.info("<TA>doSymbolChange:mPendingChangeSymbolID=({})", mPendingChangeSymbolID);
        
        if (mPendingChangeSymbolID != null)
        {
            mUIThreadHandler.removeMessages(MSG_QUOTE_UPDATE);
            mDataWrapper.setStringParam(mPendingChangeSymbolID, PeriodConverter.toPeriod(mCurrentFreq));
            clearUpdateStatus();
            clearViewAndData(false);
            mPendingChangeSymbolID = null;
            buildSymbolChartSetting(mDataWrapper.getStatus());
        }
    }
    
    @Override
    protected void onCreate(Context context)
    {
        super.onCreate(context);

        if(AppDebug.isDebuggable())
            logger.debug("onCreate");

        mContext = context;
        // UIConfig has to be loaded before initChartParams, which reads the chart count settings
        // from it.
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        initChartParams();
        mTAIndicatorMgr.setContext(mContext);
        mTAIndicatorMgr.setFavSource(mHost.SymbolSvc());

        mTAIndicatorMgr.setMainChartConfig(mUIConfig.getTaParamLabels(), mUIConfig.getTaParamIds(), mUIConfig.getTaParamValueArrays(), mUIConfig.getTaParamCodes());
        mTAIndicatorMgr.setSubChartConfig(mUIConfig.getTaParamUnits(), mUIConfig.getTaParamLimits(), mUIConfig.getTaParamOptions(), mUIConfig.getTaParamOrders());
        String enableChangeIndicator = getParameter(KEY_ENABLE_CHANGE_INDICATOR);
        // A missing parameter leaves changing indicators enabled.
        boolean bEnableChangeIndicator = true;
        if(enableChangeIndicator != null)
        {
            // A value of "NO" disables changing indicators; any other value enables it.
            bEnableChangeIndicator = !enableChangeIndicator.equalsIgnoreCase("NO");
        }
        BaseIndicatorView.setEnableChangeIndicator(bEnableChangeIndicator);
        // Since mDisplayType already starts as EXPAND, this takes the EXPAND branch, which
        // restores from the snapshot just built by initChartParams and runs a first
        // syncStatusAndRefresh.
        setDisplayType(DISPLAY_TYPE_EXPAND);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        if(AppDebug.isDebuggable())
            logger.debug("onDestroy");

        // Drops the context reference; initChartParams, the settings view and the lookup window
        // all take mContext, so they need onCreate to run again first.
        mContext = null;
    }
    
    @Override
    public void onInitialize()
    {
        super.onInitialize();   
        registerEvent();
        // Events are registered before reload so that data events raised by the reload can reach
        // onDataEvent.
        mDataWrapper.reload();
    }
    
    /**
     * Unregisters events, clears the wrapper's data and the view, and detaches every listener this
     * mode installed on the TAView so the view stops calling back into it. The settings-view guard
     * is cleared, and the toolbar is released and nulled, so setToolbarRange and
     * setMinButtonActive need the view to be created again.
     */
    @Override
    public void onTerminate() 
    {
        super.onTerminate();
        unregisterEvent();
        if(mDataWrapper!=null)
          mDataWrapper.clearData();
        clearViewAndData(false);
        if(mTAView!=null)
        {
            mTAView.setTADataProvider(null);
            mTAView.setOnIndicatorButtonClickListener(null);
            mTAView.setTAChartDoubleTapListener(null);
            mTAView.setLookupWindowCallback(null);
            mTAView.reset();
        }
        mbParamSettingViewShown = false;        
        if(mToolbar!=null)
        {
            mToolbar.release();
            mToolbar = null;
        }
    }
    
    /**
     * Favorite-indicator events and web API responses coded "FAVINDICATOR" are handled here and
     * not forwarded. Since handleFavIndicatorEvent returns true in every case, FavIndicator events
     * never reach the wrapper. Every other event goes to mDataWrapper.onEvent.
     */
    @Override
    public void onDataEvent(DataEvent event)
    {
        switch (event.mKind)
        {
            case FavIndicator :
                if(handleFavIndicatorEvent(event)){
                    return;
                }
                break;
            case WebAPIResponse:
                if(handleWebAPIResponse(event)){
                    return;
                }
                break;
            default:
                break;
        }
        
        mDataWrapper.onEvent(event);
    }
    
    private boolean handleFavIndicatorEvent(DataEvent event){
        // A null payload counts as a failed favorites query.
        boolean isFavReady = event.mTypeObj != null ? (Boolean)event.mTypeObj : false;
        if(isFavReady)
        {
            if(mbParamSettingViewShown){
                // The settings view is updated here only while it is open and its timeout is still
                // pending. updateIndicatorSettings cancels that timeout, so the data is loaded
                // once, either by this event or by the timer.
                if( mbSettingViewShownDuringTimeout) 
                {// 設定畫面已先顯示, 收藏指標資料到達後直接更新設定畫面
                    if(AppDebug.isDebuggable())
                        logger.debug("onDataEvent:FavIndicator query success");
                    updateIndicatorSettings();
                }
            }
        }
        else
        {
            if(AppDebug.isDebuggable())
                logger.debug("onDataEvent:FavIndicator query fail");			
        }
        mTAView.handle(144, null);
        return true;
    }

    /**
     * The payload is read as a Pair2 holding a Boolean success flag and a String response code.
     * Only the "FAVINDICATOR" code is consumed here; a null payload or any other code returns
     * false, so the event goes on to the wrapper.
     */
    private boolean handleWebAPIResponse(DataEvent event){
        if(event.mTypeObj != null){
            Pair2 pair = (Pair2) event.mTypeObj;
            boolean isResponseOK = (Boolean) pair.first;
            String responseCode = (String) pair.second;
            if(responseCode.equals("FAVINDICATOR")){
                if(isResponseOK){
                    if(AppDebug.isDebuggable())
                        logger.debug("handleWebAPIResponseEvent-true");
                }
                else{
                    if(AppDebug.isDebuggable())
                        logger.debug("handleWebAPIResponseEvent-false");
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Resets the chart for the frequency now in mCurrentFreq: arrival flags are cleared, the view
     * is emptied, the request size goes back to the default, and a copy of the state gets the new
     * frequency and bar count. EXPAND reloads main and sub indicators with their per-frequency
     * parameters from preferences, NORMAL clears every sub chart, and LANDSCAPE keeps its
     * indicators. A resync happens only when the mode is active or a forced update is set, and
     * only when the loaded symbol matches mHandlingSymbolID; the quote refresh is requested in any
     * case.
     */
    protected void onFreqChanged()
    {
        logger.info("<TA>onFreqChange currFreq=({})", mCurrentFreq);
        clearUpdateStatus();
        mIsTAParamDirty = true;
        clearViewAndData(false);
        
        int count = CHART_SHOW_COUNT_DEFAULT*CHART_REQUEST_PAGE_DEFUALT;
        mDataWrapper.setRequestCount(count);
        
        // The frequency-changed mark is set on the current state before copy4 replaces it.
        mCurrentTAChartParam.setFreqChanged(true);
        mCurrentTAChartParam = mCurrentTAChartParam.copy4();
        mCurrentTAChartParam.setFreq(mCurrentFreq);
        mCurrentTAChartParam.setBarCount(count);
        
        if (mAdjTabNameChangeListener != null)
        {
            mAdjTabNameChangeListener.refreshMenuIcon();
        }
        
        if (mDisplayType != DISPLAY_TYPE_NORMAL)
        {
            if (DISPLAY_TYPE_EXPAND == mDisplayType)
            {
                mCurrentTAChartParam.setMainTA(TAParamPrefence.getInstance().getMainChartTA());
                mCurrentTAChartParam.setMainParam(TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getMainTA(), mCurrentFreq));

                for (int idx = 0; idx < mMaxSupportSubChartCount; ++idx)
                {
                    mCurrentTAChartParam.setSubTA(idx, TAParamPrefence.getInstance().getSubChartTA(idx));
                    mCurrentTAChartParam.setSubParam(idx, TAParamPrefence.getInstance().getParam(mCurrentTAChartParam.getSubTA(idx), mCurrentFreq));
                }
            }
            else if (DISPLAY_TYPE_LANDSCAPE == mDisplayType)
            {

            }
        }
        else
        {
            for (int idx = 0; idx < mMaxSupportSubChartCount; ++idx)
            {
                mCurrentTAChartParam.setSubTA(idx, TechnicalIndicator.None);
                mCurrentTAChartParam.setSubParam(idx, null);
            }
        }
        
        // 目前頻率為分鐘頻率時，記錄最小頻率
        if(TAFreqText.isMinuteFreq(mCurrentFreq))
            TAParamPrefence.getInstance().setMinFreq(mCurrentFreq);
        
        if (isModeActive() || mbForceUpdateFreq)
        {
            buildSymbolChartSetting(mSymbolInfo);
            
            // Prevents applying state while the wrapper still holds a symbol other than the one
            // being handled, for example right after onSymbolIDChange has recorded a new ID.
            if(mSymbolInfo != null && mSymbolInfo.getCode().contentEquals(mHandlingSymbolID))
            {
                syncStatusAndRefresh();
            }
        }
        if(mQuoteRef != null)
        mQuoteRef.requestRefresh();
    }
    
    /**
     * 依據是否有收藏指標，呼叫不同的打開設定畫面方式。
     */
    protected void openTASettingView(int tabType)
    {
        // Repeated clicks while the settings view is open are ignored; the flag is set before the
        // null check and cleared again if symbol info is missing.
        if (mbParamSettingViewShown){
            return;
        }
        mbParamSettingViewShown = true;
        if(mSymbolInfo == null)
        {
            logger.error("<TA>openTASettingView:mSymbolInfo is null");
            mbParamSettingViewShown = false;
            return;
        }
        
        // The settings view is built for the current frequency and the requested tab. Its listener
        // is a new ParamSettingListener, and the indicator manager is told which settings view is
        // active.
        TAParamView settingView = new TAParamView(mContext, null, new ParamSettingListener(), mCurrentFreq, tabType);
        settingView.setSymbolID(mSymbolInfo.getCode());        
        settingView.setPadding(0, 0, 0, 0);
        settingView.setOnClickListener(new NoOpListener());
        settingView.setIModeHost(mHost);
        
        settingView.setTAIndicatorManager(mTAIndicatorMgr);
        settingView.setUIConfig(mUIConfig);
        settingView.setTag(R.id.id_activity_is_support_landscape, true);
        mTAIndicatorMgr.setActiveSettingView(settingView);
        
        // When favorites have not changed they are refreshed first, with a progress bar and a
        // timeout; updateIndicatorSettings later fills the view from either the favorites event or
        // the timer. When they have changed, the view is filled right away and any pending timeout
        // is cancelled.
        if(!mTAIndicatorMgr.hasFavChanged())
        {
            // 刷新收藏，並顯示 progressbar
            mTAIndicatorMgr.refreshFavorites();
            mTAIndicatorMgr.showProgressBar(true);
            startFavTimeout();
        }
        else
        {
            cancelFavTimeout();
            mTAIndicatorMgr.reloadIndicators(true);
            TAParamDs pdsTemp = new TAParamDs();
            pdsTemp.setMainChartSettingData(mTAIndicatorMgr.getMainChartNames(), mTAIndicatorMgr.getMainChartFlags(), 
                    mTAIndicatorMgr.getMainChartSubPageItems(), mTAIndicatorMgr.getMainChartMids());
            pdsTemp.setSubChartSettingData(mTAIndicatorMgr.getSubChartNames(), mTAIndicatorMgr.getSubChartFlags(), 
                    mTAIndicatorMgr.getSubChartSubPageItems(), mTAIndicatorMgr.getSubChartMids());
            pdsTemp.setTAParamRange(mUIConfig.getTaParamGroups());
            settingView.setTAParamDS(pdsTemp);
            mTAIndicatorMgr.showProgressBar(false);
        }

        // The host shows the view as a full-screen popup; ParamSettingListener handles it from
        // then on.
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, settingView);
    }
    
    /**
     * 由 FavIndicatorTimeoutRunnable 或收藏指標更新完成呼叫，更新收藏指標資料，並關閉progressbar
     */
    private void updateIndicatorSettings(){
        cancelFavTimeout();
        mTAIndicatorMgr.reloadIndicators(true);
        TAParamDs pdsTemp = new TAParamDs();
        pdsTemp.setMainChartSettingData(mTAIndicatorMgr.getMainChartNames(), mTAIndicatorMgr.getMainChartFlags(), 
                mTAIndicatorMgr.getMainChartSubPageItems(), mTAIndicatorMgr.getMainChartMids());
        pdsTemp.setSubChartSettingData(mTAIndicatorMgr.getSubChartNames(), mTAIndicatorMgr.getSubChartFlags(), 
                mTAIndicatorMgr.getSubChartSubPageItems(), mTAIndicatorMgr.getSubChartMids());
        pdsTemp.setTAParamRange(mUIConfig.getTaParamGroups());
        mTAIndicatorMgr.setParamDs(pdsTemp);
        mTAIndicatorMgr.showProgressBar(false);
    }
    
    /**
     * 當設定改變時，相對更新主指標、所有副指標的更新狀態
     */
    private void updateStatusByParam(SymbolState oldParam, SymbolState param)
    {
        if((param.getMainTA() != TechnicalIndicator.None) && (param.getMainTA() != oldParam.getMainTA() ))
        {
            mMainUpdated = false;                
        }
        else if((param.getMainTA() != TechnicalIndicator.None) && (param.getMainTA() == oldParam.getMainTA() ) && (!param.getMainParam().equals(oldParam.getMainParam()) ))
        {
                mMainUpdated = false;
        }
                
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {
            if(param.getSubTA(idx) != TechnicalIndicator.None && param.getSubTA(idx) != oldParam.getSubTA(idx))
            {                        
                mArraySubUpdated[idx] = false;
            }
            else if(param.getSubTA(idx) != TechnicalIndicator.None && param.getSubTA(idx) == oldParam.getSubTA(idx) && (!param.getSubParam(idx).equals(oldParam.getSubParam(idx)) ))
            {
                mArraySubUpdated[idx] = false;
            }                    
        }
    }
    
    /**
     * Any open lookup popup is hidden before the settings view opens. The log tag is "2" for the
     * main tab and tabType plus 2 otherwise; for example tab 1 logs "3".
     */
    @Override
    public void onIndicatorButtonClick(int tabType)
    {
        hideLookupIfShown();
        UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_TA_INVOKE_SETTING_VIEW.getValue(),
                (ChartTabSettings.MAIN_CHART == tabType) ? "2" : "" + (tabType+2));
        openTASettingView(tabType);
    }
    
    /**
     * 當TAView的KChartView上的指標名稱被點下時觸發, 切換到下一個副指標
     */
    @Override
    public void onChartDoubleTap(ChartTabSettings tabSetting)
    {
        if(tabSetting.isMainChart())
            return;
        
        if (mDisplayType == DISPLAY_TYPE_NORMAL)
        	return;
        
        int subIdx = tabSetting.mSettingModeType - 1;
        SymbolState originalParam = mCurrentTAChartParam;
        mCurrentTAChartParam = mCurrentTAChartParam.copy4();
        SymbolState param = mCurrentTAChartParam;
        TechnicalIndicator curTA = param.getSubTA(subIdx);
        ArrayList<ConvertedIndicator> items = mTAIndicatorMgr.getSelectedIndicators();
        int size = items.size();
        ArrayList<Integer> listTADefaultIndex = new ArrayList<Integer>();
        int curTAIdx = -1;
        int firstTAIdx = -1;
        
        for(int iTemp = 0; iTemp < size; iTemp++)
        { 
            ConvertedIndicator indicatorItem = items.get(iTemp);
            if(indicatorItem.isSubChartIndicator())
                listTADefaultIndex.add(iTemp);
            
            // When several selected entries share the current indicator's ID, the last of them is
            // used.
            if(indicatorItem.mMID == curTA.getMid())
            {
                firstTAIdx = iTemp;
            }
        }
        
        int pageCount = listTADefaultIndex.size();
        // Stops when no sub-chart indicator is selected, or when exactly one exists and the
        // current indicator was found at a position greater than 0.
        if(pageCount == 0)
        {
            return;
        }
        else if(firstTAIdx > 0 && 1 == pageCount)
        {
            return;
        }
        
        if(-1 != firstTAIdx)
        {
            for(int idx=0;idx<pageCount;++idx)
            {
                if(firstTAIdx == listTADefaultIndex.get(idx))
                {
                    if(idx == pageCount - 1)
                    {
                        curTAIdx = listTADefaultIndex.get(0);
                    }
                    else
                    {
                        curTAIdx = listTADefaultIndex.get(idx+1);
                    }
                    
                    break;
                }
            }
        }
        else
        {
            curTAIdx = listTADefaultIndex.get(0);
        }
        
        if(-1 == curTAIdx)
        {
            curTAIdx = listTADefaultIndex.get(0);
        }
        
        curTA = TechnicalIndicator.fromMid(items.get(curTAIdx).mMID);
        
        TAParamPrefence instance = TAParamPrefence.getInstance();
        
        // Preferences may not be initialised yet when this is reached, so they are initialised
        // before the write.
        if(!instance.isInit())
            instance.init(mContext);
            
        instance.setSubChartTA(subIdx, curTA);
        
        mIsTAParamDirty = true;
        param.setSubTA(subIdx, curTA);
        param.setSubParam(subIdx, TAParamPrefence.getInstance().getParam(param.getSubTA(subIdx), mCurrentFreq).copy());
        updateStatusByParam(originalParam, param);
        syncStatusAndRefresh();
    }
    
    /**
     * Paging request from the chart: while the main progress bar is up it returns at once.
     * Otherwise it resets the arrival flags, rebuilds visibility (which shows the progress bars
     * again) and calls the wrapper's isEnabled. It returns 0 in both cases.
     */
    @Override
    public int get(int index) 
    {        
        if(mTAView.isMainProgressbarShown()) 
        {
            return 0;
        }
        else
        {
            if(AppDebug.isDebuggable())
                logger.debug("requestNextPage");

            clearUpdateStatus();          
            
            buildSymbolChartSetting(mSymbolInfo);
            
            mDataWrapper.isEnabled();
        }
        return 0;
    }

    /**
     * Sets the next request size to the given distance times the page count; for example 120 with
     * 3 pages requests 360.
     */
    @Override
    public void update(int positiveDistance, int drawCount) {

        mDataWrapper.setRequestCount(positiveDistance*CHART_REQUEST_PAGE_DEFUALT);
        
    }
    
    /**
     * Sorts each conversion result by its model: the price series of the current frequency, the
     * main indicator, or one of the sub indicators. Each result is folded into up to three
     * aggregates: history, realtime and new realtime, where a negative start means the result
     * carries no such range. History ranges also set the matching arrival flag. Results are
     * ignored while symbol info is null.
     */
    @Override
    public void onConvertReady(List<UpdateStatus> dataUpdates) 
    {            
        if( mSymbolInfo  != null)
        {
            if(AppDebug.isDebuggable())
                logger.debug("onTADataAgentConvertReady size{}", dataUpdates.size());
                    
            IndicatorType nDataCount = TAUtils.toMidDataType(mCurrentFreq);    
            IndicatorType nMainTA = IndicatorType.fromMid(mCurrentTAChartParam.getMainTA().getMid());
            
            IndicatorType[] arraySubTA = new IndicatorType[mMaxSupportSubChartCount];
            
            for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
            {
                arraySubTA[idx] = IndicatorType.fromMid(mCurrentTAChartParam.getSubTA(idx).getMid());                
            }
                        
            TAUpdateStatus pHistoryStatus = null;
            TAUpdateStatus pRealtimeStatus = null;
            TAUpdateStatus pNewRealtimeStatus = null;
            
            for(UpdateStatus pStatus : dataUpdates)
            {
                IndicatorType nKind = pStatus.UPDATED_MID;
                
                if(AppDebug.isDebuggable())       
                    logger.debug("onTADataAgentConvertReadyNotMin updateStatus {}", pStatus.toString());
                
                if(nKind == nDataCount)
                {                        
                    if(pStatus.UPDATE_HIST_START >= 0)
                    {
                        if(AppDebug.isDebuggable())
                            logger.debug("<TA>mHistoryUpdated = true.");
                        
                        mHistoryUpdated = true;
                        
                        if(pHistoryStatus == null)
                            pHistoryStatus = new TAUpdateStatus();
                        
                        pHistoryStatus.histUpdate = true;
                        pHistoryStatus.histStart = pStatus.UPDATE_HIST_START;
                        pHistoryStatus.histEnd = pStatus.UPDATE_HIST_END;
                    }
                    
                    if(pStatus.UPDATE_RT_START >= 0)
                    {
                        if(pRealtimeStatus==null)
                            pRealtimeStatus = new TAUpdateStatus();
                        
                        pRealtimeStatus.histUpdate = true;
                        pRealtimeStatus.histStart = pStatus.UPDATE_RT_START;
                        pRealtimeStatus.histEnd = pStatus.UPDATE_RT_END;
                    }
                    
                    if(pStatus.NEW_RT_START >= 0)
                    {
                        if(pNewRealtimeStatus==null)
                            pNewRealtimeStatus = new TAUpdateStatus();
                        
                        pNewRealtimeStatus.histUpdate = true;
                        pNewRealtimeStatus.histStart = pStatus.NEW_RT_START;
                        pNewRealtimeStatus.histEnd = pStatus.NEW_RT_END;
                    }                        
                }
                else if(nKind == nMainTA)
                {        
                    if(pStatus.UPDATE_HIST_START >= 0)
                    {
                        if(AppDebug.isDebuggable())
                            logger.debug("<TA>mMainUpdated = true.");
                        
                        mMainUpdated = true;
                        
                        if(pHistoryStatus == null)
                            pHistoryStatus = new TAUpdateStatus();
                        
                        pHistoryStatus.mainTAUpdate = true;
                        pHistoryStatus.mainTA = mCurrentTAChartParam.getMainTA();
                        pHistoryStatus.mainTAStart = pStatus.UPDATE_HIST_START;
                        pHistoryStatus.mainTAEnd = pStatus.UPDATE_HIST_END;                        
                    }
                    
                    if(pStatus.UPDATE_RT_START >= 0)
                    {
                        if(pRealtimeStatus==null)
                            pRealtimeStatus = new TAUpdateStatus();
                        
                        pRealtimeStatus.mainTAUpdate = true;
                        pRealtimeStatus.mainTA = mCurrentTAChartParam.getMainTA();
                        pRealtimeStatus.mainTAStart = pStatus.UPDATE_RT_START;
                        pRealtimeStatus.mainTAEnd = pStatus.UPDATE_RT_END;                        
                    }                        
                }
                else
                {
                    for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                    {
                        if(nKind == arraySubTA[idx])
                        {
                            if(pStatus.UPDATE_HIST_START >= 0)
                            {
                                if(AppDebug.isDebuggable())
                                    logger.debug("<TA>mArraySubUpdated[{}] = true.", idx);
                                
                                mArraySubUpdated[idx] = true;
                                
                                if(pHistoryStatus == null)
                                    pHistoryStatus = new TAUpdateStatus();
                                
                                pHistoryStatus.subTAUpdate = true;
                                pHistoryStatus.subTA = mCurrentTAChartParam.getSubTA(idx);
                                pHistoryStatus.subTAStart = pStatus.UPDATE_HIST_START;
                                pHistoryStatus.subTAEnd = pStatus.UPDATE_HIST_END;                        
                            }
                            
                            if(pStatus.UPDATE_RT_START >= 0)
                            {
                                if(pRealtimeStatus==null)
                                    pRealtimeStatus = new TAUpdateStatus();
                                
                                pRealtimeStatus.subTAUpdate = true;
                                pRealtimeStatus.subTA = mCurrentTAChartParam.getSubTA(idx);
                                pRealtimeStatus.subTAStart = pStatus.UPDATE_RT_START;
                                pRealtimeStatus.subTAEnd = pStatus.UPDATE_RT_END;                        
                            }
                        }
                    }
                }                    
            }
            
            // A batch with no range at all while TAUtils.getStartIndex(mDataWrapper) returns 0
            // marks everything as updated, hides every progress bar, clears the view and resets
            // the request range to (-1, -1) instead of drawing.
            if( pHistoryStatus==null && pRealtimeStatus==null && pNewRealtimeStatus==null 
            	&& TAUtils.getStartIndex(mDataWrapper) == 0) 
            {
            	mMainUpdated = true;
            	mHistoryUpdated = true;
                for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                {
                	mArraySubUpdated[idx] = true;
                }
                
                mTAView.setMainProgressbarShown(false);            
                for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                {
                    mTAView.setSubProgressbarShown(idx, false);
                }
                clearViewAndData(false);
                mDataWrapper.setRequestRange(-1, -1);
            }
            else
            {
	            // The new-realtime update goes out before the history and realtime updates.
	            fireRTUpdateEvent(pNewRealtimeStatus);
	            fireUpdateEvents(pHistoryStatus, pRealtimeStatus);
            }
        }       
    }
    
    /**
     * Forwards the new-realtime aggregate to the view as wrapper, status and true;
     * fireUpdateEvents sends the same shape with false. Nothing is sent for a null status.
     */
    private void fireRTUpdateEvent(TAUpdateStatus pHistoryStatus)
    {
        if(pHistoryStatus != null)
        {
            if(AppDebug.isDebuggable())        
                logger.debug("fireNewRTEvent onDataUpdate status = " + pHistoryStatus );
            
            Object[] valArr = {mDataWrapper, pHistoryStatus, true};
            mTAView.handle(17, valArr);
        }
    }
    
    /**
     * Sends updates only after at least one arrival flag is set. Visibility is rebuilt first so
     * progress bars match the flags before the view receives the ranges; null aggregates are
     * skipped.
     */
    private void fireUpdateEvents(TAUpdateStatus... HistoryStatus)
    {
        boolean bSubUpdated = false;
        
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {   
            if(mArraySubUpdated[idx])
            {
                bSubUpdated = true;
                break;
            }
        }
        
        if(mHistoryUpdated || mMainUpdated || bSubUpdated)
        {
            buildSymbolChartSetting(mSymbolInfo);
            for(TAUpdateStatus pHistoryStatus : HistoryStatus)
            {
                if(pHistoryStatus != null)
                {
                    if(AppDebug.isDebuggable())
                        logger.debug("updateSpinCursorAndFireEvent onDataUpdate status = " + pHistoryStatus );
                    Object[] valArr = {mDataWrapper, pHistoryStatus , false};
                    mTAView.handle(17, valArr);
                }
            }
        }
    }
    
    /**
     * Arrival flags are cleared only when the ready info is for a different symbol. The state is
     * marked dirty, and the frequency is re-fitted only when it is 7 or above, so frequencies 1 to
     * 6 are left as they are. The request size returns to the default. The resync runs immediately
     * only while visible; otherwise onVisible picks up the dirty state.
     */
    @Override
    public void onDataReady(StockDetail symbolInfo){
    
        if(symbolInfo != null)
        {
            if(mSymbolInfo == null || !mSymbolInfo.getCode().contentEquals(symbolInfo.getCode()))
            {
            	clearUpdateStatus();
            }

            logger.info("<TA>onSymbolInfoDataReady:mSymbolInfo={} symbolInfo={} symbolID={}",
                    mSymbolInfo, symbolInfo, symbolInfo.getCode());
            
            mSymbolInfo = symbolInfo;
            mIsTAParamDirty = true;
            
            applySymbolFreqSupport(mSymbolInfo);
            
            int prevFreq = mCurrentFreq;
            if(prevFreq >= 7)
            {
                adjustFreqForSymbol(mSymbolInfo);
                if(prevFreq != mCurrentFreq)
                {
                    onFreqChanged();
                }
            }
            
            clearViewAndData(false);
            mCurrentTAChartParam = mCurrentTAChartParam.copy4();
            mCurrentTAChartParam.setBarCount(CHART_SHOW_COUNT_DEFAULT*CHART_REQUEST_PAGE_DEFUALT);
            if(mIsVisible)
                syncStatusAndRefresh();
            updateLastSymbolSupport(mSymbolInfo);
        }
    }
    
    /**
     * Hides every progress bar once the wrapper reports it has finished; it does nothing before
     * the view exists.
     */
    @Override
    public void onFinished()
    {
        if(mTAView == null)
            return;

        logger.info("onClearSpinCursor()");
        mTAView.setMainProgressbarShown(false);
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {
            mTAView.setSubProgressbarShown(idx, false);
        }    
    }
    
    /**
     * The flag travels to the view inside a one-element array; syncStatusAndRefresh passes true
     * when the wrapper reports it cannot proceed, and every other caller passes false. Without a
     * view this does nothing.
     */
    private void clearViewAndData(boolean bPopupWindoShown)
    {
        if(AppDebug.isDebuggable())
            logger.debug("clearViewAndData {}", bPopupWindoShown);
        
        Object[] valArr = {bPopupWindoShown};
        if(mTAView!=null)
          mTAView.handle(21, valArr);        
    }
    
    class FavIndicatorTimeoutRunnable implements Runnable{
        @Override
        public void run() {
            updateIndicatorSettings();
        }
    }
    
    /**
     * The flag set here is what lets handleFavIndicatorEvent update the settings view directly if
     * favorites arrive before the timer fires.
     */
    private void startFavTimeout(){
        mFavIndicatorReadyTimeoutRunnable = new FavIndicatorTimeoutRunnable();
        MainThread.postDelayed(mFavIndicatorReadyTimeoutRunnable, FAVORITE_INDICATOR_READY_TIMEOUT);
        mbSettingViewShownDuringTimeout = true;
    }
    
    /**
     * Clears the flag first and is a no-op for the timer when none is pending, so both paths of
     * updateIndicatorSettings can call it.
     */
    private void cancelFavTimeout(){
        mbSettingViewShownDuringTimeout = false;
        if(mFavIndicatorReadyTimeoutRunnable != null){
            MainThread.cancel(mFavIndicatorReadyTimeoutRunnable);
            mFavIndicatorReadyTimeoutRunnable = null;
        }
    }
    
    /**
     * Both toolbar helpers use mToolbar directly, so they need onCreateModeView to have run and
     * must not be called after onTerminate has released it.
     */
    public void setToolbarRange(int iMin, int iMax, int iSecond)
    {
        mToolbar.showMinTableDialog(iMin, iMax, iSecond);
    }
    
    public void setMinButtonActive(int second){
        mToolbar.setMinButtonActive(second);
    }
    
    private class ToolbarListener implements TAToolbar.OnToolbarItemClickListener
    {   
        /**
         * Changes nothing when the frequency is unchanged and no forced update is set. Unlike
         * setFreq, the chosen value is used as given, without adjustFreqForSymbol. The tab name is
         * refreshed only when symbol info exists and its market does not support adjusted
         * frequencies. The forced flag is cleared after one use, and the change is logged when a
         * symbol is known.
         */
        @Override
        public void onFreqChanged(int freq)
        {
            if (mCurrentFreq != freq || mbForceUpdateFreq)
            {
                mLastFreq = mCurrentFreq; 
                mCurrentFreq = freq;
                DJSymbolTaMode.this.onFreqChanged(); 
                
                if(mMinFreqSelectedListener != null)
                {
                    mMinFreqSelectedListener.onMinFreqSelected(freq);
                }
                
                if (mSymbolInfo == null || mUIConfig.isTaAdjFreq(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getMarket().getKey()))
                {
                }
                else if (mAdjTabNameChangeListener != null){
                    mAdjTabNameChangeListener.onTabNameChanged(0, 0);
                }
                
                mbForceUpdateFreq = false;
                
                if(mSymbolInfo != null)
                {
                    logUserFreqChange(freq, mSymbolInfo.getCode());
                }
            }
        }

        @Override
        public void onMainChartClick()
        {                       
            openTASettingView(ChartTabSettings.MAIN_CHART);        
        }
        
        @Override
        public void onSubChartClick()
        {
            // The sub-chart button always opens tab 1.
            openTASettingView(1);
        }

    }

    /**
     * Chooses the popup's x position from the chart rectangle and the popup width, with y always 2
     * below the chart top shifted by the group's on-screen top. Example with chart left 0, right
     * 1000 and width 200: position 150 is below 202, so x becomes 1000 - 200 - 2 = 798. Position
     * 900 is above 798, so x becomes 2. Position 500 reuses the last spot if one is remembered;
     * otherwise 500 is not below half the width, so x becomes 2. When both move conditions hold,
     * moving left wins.
     */
    @Override
    public void updateLookupData(ArrayList<Pair2<String, DefaultTextStyle>> displayData, int windowTopYPosInParent, Rect chartRect) {
        if(mLookupWindow == null){
            return;
        }
        int lookupWindowWidth = mLookupWindow.measureWidth(displayData);
        
        boolean bNeedToMoveRight = (windowTopYPosInParent < (chartRect.left + lookupWindowWidth + 2) ? true : false);
        boolean bNeedToMoveLeft  = ((windowTopYPosInParent > (chartRect.right - lookupWindowWidth - 2) ? true : false));
        boolean bFromLeftToRight = (windowTopYPosInParent < (chartRect.width()/2) ? false : true);
        
        int topPadding = 0;
        
        Rect outRect = new Rect();
        mTAViewGroup.getGlobalVisibleRect(outRect);
        
        int windowX, windowY;
        if(bNeedToMoveLeft)
        {
            windowX = chartRect.left + 2;
            windowY = chartRect.top + 2 + topPadding + outRect.top;
            
        }
        else if(bNeedToMoveRight)
        {
            windowX = chartRect.right - lookupWindowWidth - 2;
            windowY = chartRect.top + 2 + topPadding + outRect.top;
        }
        else if(-1 != mLastDisplayX || -1 != mLastDisplayY)
        {
            windowX = mLastDisplayX;
            windowY = mLastDisplayY;
        }
        else
        {
            if(bFromLeftToRight)
            {
                windowX = chartRect.left + 2;
                windowY = chartRect.top + 2 + topPadding + outRect.top;
            }
            else
            {
                windowX = chartRect.right - lookupWindowWidth - 2;
                windowY = chartRect.top + 2 + topPadding + outRect.top;
            }
        }

        final int finX = windowX;
        final int finY = windowY;
        
        mLastDisplayX = finX;
        mLastDisplayY = finY;
        
        final ArrayList<Pair2<String, DefaultTextStyle>> finData = displayData;
        final Rect finRectGlobal = outRect;
        // Visibility is decided when the runnable runs, based on whether the chart is still
        // drawing. The callback receives a square at the popup origin sized by the expand button's
        // y position, plus the group's global rectangle.
        MainThread.post(new Runnable(){
            @Override
            public void run() {
                mLookupWindow.updateWidth(finData);
                mLookupWindow.updatePosition(finX, finY);
                if(mTAView.isChartDrawing()){
                    mLookupWindow.setWindowVisible(true, finX, finY);
                    if(mLookupWindowStatusCallback != null){
                        final int expandYPos = mTAView.getMainChartExpandButtonDisplayYPos();
                        Rect rect = new Rect(finX, finY, finX + expandYPos, finY + expandYPos);
                        mLookupWindowStatusCallback.onLookupStatusChanged(true, rect, finRectGlobal);
                    }
                }
                else{
                    mLookupWindow.setWindowVisible(false, 0, 0);
                    if(mLookupWindowStatusCallback != null){
                        mLookupWindowStatusCallback.onLookupStatusChanged(false, null, null);
                    }
                }
            }
        });
    }

    /**
     * Only notifies the callback that lookup started, with no rectangles, on the main thread; the
     * popup itself is shown later by updateLookupData.
     */
    @Override
    public void startLookup() {
        
        MainThread.post(new Runnable(){  
            @Override
            public void run() {
                if(mLookupWindowStatusCallback != null){
                    mLookupWindowStatusCallback.onLookupStatusChanged(true, null, null);
                }
            }
        });
    }

    /**
     * Without a popup it only notifies the callback. Otherwise hiding and notifying are posted to
     * the main thread, while the remembered position is reset right away so the next lookup
     * chooses its side again.
     */
    @Override
    public void hideLookupWindow() {
        if(mLookupWindow == null){
            MainThread.post(new Runnable(){
                @Override
                public void run() {
                    if(mLookupWindowStatusCallback != null){
                        mLookupWindowStatusCallback.onLookupStatusChanged(false, null, null);
                    }
                }
            });
            return;
        }
        else
        {
            if(mLookupWindow != null)
            {
                MainThread.post(new Runnable(){
                    @Override
                    public void run() {
                        mLookupWindow.setWindowVisible(false, 0, 0);
                        if(mLookupWindowStatusCallback!=null){
                            mLookupWindowStatusCallback.onLookupStatusChanged(false, null, null);
                        }
                    }
                });
            }
            mLastDisplayY = -1;
            mLastDisplayX = -1;
        }
    }
    
    /**
     * Writes the landscape sub chart back into preferences and the EXPAND snapshot when leaving
     * LANDSCAPE. If the original had no sub chart in slot 0, the landscape choice is stored in
     * slot 1 and slot 0 is set to None. Otherwise slot 0 takes it, and slot 1's original indicator
     * is registered with the wrapper again. A current slot 0 of None, or a null one, changes
     * nothing.
     */
    private void syncOriginalSubChart()
    {
        if(mCurrentTAChartParam.getSubTA(0) == null)
        {
            return;
        }
        
        boolean bCurrSubVisible = ((mCurrentTAChartParam.getSubTA(0).getMid() != TechnicalIndicator.None.getMid()) ? true : false);
        boolean bOriSubVisible = ((mOriginalTAChartParam.getSubTA(0).getMid() != TechnicalIndicator.None.getMid()) ? true : false);
        
        if(bCurrSubVisible)
        {
          TechnicalIndicator curMid = mCurrentTAChartParam.getSubTA(0);
          if(!bOriSubVisible)
          {
              TAParamPrefence.getInstance().setSubChartTA(0, TechnicalIndicator.None);
              TAParamPrefence.getInstance().setSubChartTA(1, curMid);
              mOriginalTAChartParam.setSubTA(1, curMid);
              mOriginalTAChartParam.setSubParam(1, mCurrentTAChartParam.getSubParam(0));
          }
          else
          {
              TAParamPrefence.getInstance().setSubChartTA(0, curMid);
              mOriginalTAChartParam.setSubTA(0, curMid);
              mOriginalTAChartParam.setSubParam(0, mCurrentTAChartParam.getSubParam(0));
              
              if(mMaxSupportSubChartCount > 1)
              {
                  ChartConfig config = new ChartConfig(
                      false, 1, IndicatorType.fromMid(mOriginalTAChartParam.getSubTA(1).getMid()), mOriginalTAChartParam.getSubParam(1));
                  mDataWrapper.setUpdateStatus(config);
              }              
          }
        }
    }
    
    /**
     * Each target saves or restores the EXPAND snapshot depending on the previous type. NORMAL
     * clears the sub charts, EXPAND restores a copy of the snapshot, and LANDSCAPE compacts the
     * snapshot to one sub chart. Arrival flags are then compared against the previous state and a
     * resync runs; mDisplayType is updated last so the branches above still see the old type.
     */
    public void setDisplayType(int iDispType)
    {
        SymbolState param = null;

        switch(iDispType)
        {
            case DISPLAY_TYPE_NORMAL:
            {
                BaseIndicatorView.setEnableChangeIndicator(false);
                
                if(DISPLAY_TYPE_EXPAND == mDisplayType)
                {         
                    // Leaving EXPAND saves the current state first, so returning to EXPAND brings
                    // back the indicators the user had.
                    mOriginalTAChartParam = mCurrentTAChartParam.copy4();
                }
                else if(DISPLAY_TYPE_LANDSCAPE == mDisplayType)
                {
                    syncOriginalSubChart();     
                }
                
                param = mCurrentTAChartParam;
                mCurrentTAChartParam = clearSubCharts(param);
                
                if(mTAView!=null)
                  mTAView.setMainChartDrawIndicatorArea(false);
                break;
            } 
            case DISPLAY_TYPE_EXPAND:
            {
                String enableChangeIndicator = getParameter(KEY_ENABLE_CHANGE_INDICATOR);
                boolean bEnableChangeIndicator = true;
                if(enableChangeIndicator != null)
                {
                    bEnableChangeIndicator = !enableChangeIndicator.equalsIgnoreCase("NO");
                }
                BaseIndicatorView.setEnableChangeIndicator(bEnableChangeIndicator);
                
                if(DISPLAY_TYPE_LANDSCAPE == mDisplayType)
                {         
                    syncOriginalSubChart();                                             
                }
                
                param = mCurrentTAChartParam;
                mCurrentTAChartParam = mOriginalTAChartParam.copy4();
                
                if(mTAView!=null)
                  mTAView.setMainChartDrawIndicatorArea(true);
                break;
            } 
            case DISPLAY_TYPE_LANDSCAPE:
            {
                BaseIndicatorView.setEnableChangeIndicator(false);                
                
                if(DISPLAY_TYPE_EXPAND == mDisplayType)
                {         
                    mOriginalTAChartParam = mCurrentTAChartParam.copy4();
                }
                
                param = mCurrentTAChartParam;
                mCurrentTAChartParam = compactSubCharts(mOriginalTAChartParam);
                
                if(mTAView!=null)
                {
                    // In landscape the main indicator area is reserved only when a main indicator
                    // is set.
                    if(mCurrentTAChartParam.getMainTA() == TechnicalIndicator.None)
                    {
                        mTAView.setMainChartDrawIndicatorArea(false);
                    }
                    else
                    {
                        mTAView.setMainChartDrawIndicatorArea(true);
                    }
                }
                break;
            } 
        }
            
        mIsTAParamDirty = true;        
        updateStatusByParam(param, mCurrentTAChartParam);
        syncStatusAndRefresh();
        mDisplayType = iDispType;

    }
    
    /**
     * Returns a copy with every sub slot set to None with a null parameter; the state passed in
     * keeps its own sub slots.
     */
    private SymbolState clearSubCharts(SymbolState paramSet)
    {
        SymbolState copy = paramSet.copy4();
        
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {   
            copy.setSubTA(idx, TechnicalIndicator.None);
            copy.setSubParam(idx, null);
        }
        
        return copy;
    }
    
    /** 將第一個有設定的副指標移到第一個位置，其餘副指標清除 */
    private SymbolState compactSubCharts(SymbolState paramSet)
    {
        SymbolState copy = paramSet.copy4();
        TechnicalIndicator subTA = null;
        TAParam    subParam = null;
        int iIndexSet = 0;
        
        // Each slot's indicator must be non-null because getMid is called on it. When every slot
        // is None, nothing moves and every slot is cleared.
        for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
        {
            subTA = copy.getSubTA(idx);
            subParam = copy.getSubParam(idx);
            
            if(TechnicalIndicator.None.getMid() != subTA.getMid())
                break;
        }
        
        if(subTA != null && TechnicalIndicator.None.getMid() != subTA.getMid())
        {
            copy.setSubTA(iIndexSet, subTA);
            copy.setSubParam(iIndexSet, subParam == null ? null : subParam.copy());
            ++iIndexSet;
        }
        
        // Each slot from the first unused one onward is passed to setTimeSeries before being set
        // to None.
        for(int idx=iIndexSet;idx<mMaxSupportSubChartCount;++idx)
        {   
        	mDataWrapper.setTimeSeries(IndicatorType.fromMid(copy.getSubTA(idx).getMid()));
            copy.setSubTA(idx, TechnicalIndicator.None);
            copy.setSubParam(idx, null);            
        }
        
        return copy;
    }
    
    /**
     * Both position getters return 0 until the chart view exists.
     */
    public int getMainChartExpandButtonDisplayYPos()
    {
    	if(mTAView == null)
            return 0;
        return mTAView.getMainChartExpandButtonDisplayYPos();
    }
    
    public int getMainChartIndicatorYPos()
    {
        if(mTAView == null)
            return 0;
        return mTAView.getMainChartIndicatorYPos();
    }
    
    // ********************* LookupWindow related methods *********************
    public interface LookupStatusCallback{
        /**
         * expandBtnRect and viewRect are null when the popup is hidden and when lookup has only
         * started.
         */
        public void onLookupStatusChanged(boolean bShowing, Rect expandBtnRect, Rect viewRect);        
    }
    
    private LookupStatusCallback mLookupWindowStatusCallback;
    
    public void setLookupWindowStatusCallback(LookupStatusCallback callback){
        mLookupWindowStatusCallback = callback;
    }
    
    public void setFreqForceUpdate(boolean bEnable) {
        mbForceUpdateFreq = bEnable;
    }
    
    /**
     * Acts only while the chart is drawing: the chart is refreshed and then the popup is hidden.
     */
    private void hideLookupIfShown(){
        if(mTAView != null && mTAView.isChartDrawing()){
            mTAView.refreshChart();
            hideLookupWindow();
        }
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the chart keeps its layout space while hidden.
     */
    public void setSurfaceViewVisible(boolean b){
        if(mTAView != null){
            if(b){
                mTAView.setVisibility(View.VISIBLE);
            }
            else{
                mTAView.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Day, week and month (7 to 9) log with tag "1"; their counterparts 10 to 12 use the same page
     * IDs with the default tag "2". Frequencies 1 to 6 use the minute page IDs with an empty tag,
     * and any other value logs ID 0 with an empty tag.
     */
    public void logUserFreqChange(int freq, String freqW){
        int id = 0;
        String tag = "2";
        switch(freq) {
        case 7:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_DAY.getValue();
            tag = "1";
            break;
        case 8:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_WEEK.getValue();
            tag = "1";
            break;
        case 9:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_MONTH.getValue();
            tag = "1";
            break;
        case 10:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_DAY.getValue();
            break;
        case 11:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_WEEK.getValue();
            break;
        case 12:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_MONTH.getValue();
            break;
        case 1:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_1MIN.getValue();
            tag = "";
            break;
        case 2:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_5MIN.getValue();
            tag = "";
            break;
        case 3:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_10MIN.getValue();
            tag = "";
            break;
        case 4:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_15MIN.getValue();
            tag = "";
            break;
        case 5:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_30MIN.getValue();
            tag = "";
            break;
        case 6:
            id = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FREQ_60MIN.getValue();
            tag = "";
            break;
        default:
            tag = "";
            break;
        }

        UserLogDispatcher.logEventWithTag(this, id, tag);
    }
    
    @Override
    public int[] getCalculateFieldID() {
        return TADataAgent.gQuoteFieldIDs;
    }
    
    /**
     * The quote table is queued to the handler instead of being passed straight to the wrapper;
     * the symbolID argument is not used, and onMessage takes the code from the table's own config.
     */
    @Override
    public void onQuoteTableUpdate(String symbolID, QuoteTable quoteTable)
    {
        mUIThreadHandler.sendMessage(quoteTable, MSG_QUOTE_UPDATE);
    }

    /**
     * Passes queued quote tables to the wrapper under their own symbol code; when no wrapper
     * exists the message is dropped but still reported as processed.
     */
    @Override
    protected boolean onMessage(Message msg)
    {
        boolean isProcess = true;
      
        switch(msg.what)
        {
          case MSG_QUOTE_UPDATE: {
            if(null == mDataWrapper)
                return isProcess;
            
            QuoteTable quoteTable = (QuoteTable) msg.obj; 
            if(AppDebug.isDebuggable())
            logger.debug("mDataWrapper.onQuoteTableUpdate b");
            mDataWrapper.setParamInfo(quoteTable.getConfig().getCode(), quoteTable);
            if(AppDebug.isDebuggable())
            logger.debug("mDataWrapper.onQuoteTableUpdate e");
            isProcess = true;
          }
          break;
        }
      
      return isProcess;
    }
    
    /**
     * These flags are read only by adjustFreqForSymbol, so setting one changes the frequency only
     * on the next setFreq, onDataReady or symbol change in onVisible.
     */
    public void setUserAdjDayMode(boolean bUserSetAdjDayMode) {
      mbUserSetAdjDayMode = bUserSetAdjDayMode;
    }
    
    public boolean getUserAdjDayMode() {
      return mbUserSetAdjDayMode;
    }
    
    public void setUserAdjWeekMode(boolean bUserSetAdjWeekMode) {
      mbUserSetAdjWeekMode = bUserSetAdjWeekMode;
    }
    
    public boolean getUserAdjWeekMode() {
      return mbUserSetAdjWeekMode;
    }
    
    public void setUserAdjMonthMode(boolean bUserSetAdjMonthMode) {
      mbUserSetAdjMonthMode = bUserSetAdjMonthMode;
    }
    
    public boolean getUserAdjMonthMode() {
      return mbUserSetAdjMonthMode;
    }
    
    /**
     * The three flags are cleared in both branches; with a listener the tab name and menu icon are
     * reset as well.
     */
    public void resetUserAdjModes() {
      if (mAdjTabNameChangeListener != null)
      {
        mbUserSetAdjDayMode = false;
        mbUserSetAdjWeekMode = false;
        mbUserSetAdjMonthMode = false;
        mAdjTabNameChangeListener.resetTabName();
        mAdjTabNameChangeListener.refreshMenuIcon();
      } else {
          mbUserSetAdjDayMode = false;
          mbUserSetAdjWeekMode = false;
          mbUserSetAdjMonthMode = false;
      }
    }
    
    public void refreshToolbar() {
        if(mToolbar != null)
            mToolbar.clearMinSelection();
    }
    
    /**
     * Returning false leaves the back key to the host.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    private class ParamSettingListener implements TAParamViewListener{

        /**
         * Runs when the settings view is closing. In EXPAND it reloads main and sub indicators
         * with their per-frequency parameters from preferences, using null parameters for None. It
         * marks the state dirty if anything changed and applies the volume-area preference. It
         * also refreshes the EXPAND snapshot so a later display switch keeps these choices.
         * Arrival flags and the resync follow before the view is finally told to close.
         */
        @Override
        public void onParamViewShowChanged(TAParamView mSettingView, boolean bByBackAction)
        {
            SymbolState paramBefore = mCurrentTAChartParam;
            mCurrentTAChartParam = mCurrentTAChartParam.copy4();
            SymbolState param = mCurrentTAChartParam;
            
            if(mDisplayType!=DISPLAY_TYPE_NORMAL)
            {
                if(DISPLAY_TYPE_EXPAND==mDisplayType)
                {
                    param.setMainTA(TAParamPrefence.getInstance().getMainChartTA());
                    if(param.getMainTA() == TechnicalIndicator.None)
                    {
                        param.setMainParam(null);
                    }
                    else
                    {
                        param.setMainParam(TAParamPrefence.getInstance().getParam(param.getMainTA(), mCurrentFreq).copy());
                    }
                    
                    for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
                    {
                        param.setSubTA(idx, TAParamPrefence.getInstance().getSubChartTA(idx));
                        if(param.getSubTA(idx) == TechnicalIndicator.None)
                        {    
                            param.setSubParam(idx, null);
                        }
                        else
                        {
                            param.setSubParam(idx, TAParamPrefence.getInstance().getParam(param.getSubTA(idx), mCurrentFreq).copy());                        
                        }
                    }
                }
                else if(DISPLAY_TYPE_LANDSCAPE==mDisplayType)
                {
                    
                }
            }
            
            mIsTAParamDirty = false;
            
            if(param.isMainChanged())
                mIsTAParamDirty =  true;
                
            for(int idx=0;idx<mMaxSupportSubChartCount;++idx)
            {       
                if(param.isSubChanged(idx))
                {
                    mIsTAParamDirty =  true;
                    break;
                }
            }                
            
            if(mTAView != null)
            {
                mTAView.setMainChartDrawIndicatorArea(TAParamPrefence.getInstance().isMainChartShowVolume());
            }
            
            mOriginalTAChartParam = mCurrentTAChartParam.copy4();
            
            updateStatusByParam(paramBefore, mCurrentTAChartParam);  
            syncStatusAndRefresh();
            mSettingView.onClose(bByBackAction);
        }
        
        /**
         * An expanded-away view clears the re-entry guard, cancels any pending favorites timeout
         * and asks the host to end the full-screen popup; otherwise the guard is set again. The
         * view is sent command 144 only when favorites have changed, while command 64 is sent in
         * both cases.
         */
        @Override
        public void onParamViewExpandChanged(TAParamView mSettingView,
                boolean bExpanded)
        {   
            if(bExpanded){
                mbParamSettingViewShown = false;
                cancelFavTimeout();
            }
            else
                mbParamSettingViewShown = true;
            if(mTAIndicatorMgr.hasFavChanged())
            {
                mTAView.handle(144, null);
            }
            mTAView.handle(64, null);

            if(mHost!=null&&bExpanded)
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        }
    }

}
