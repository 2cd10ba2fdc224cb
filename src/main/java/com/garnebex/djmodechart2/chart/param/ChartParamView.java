/*
 * Shows a tabbed panel for picking chart indicators, with one tab for the main chart and one per
 * supported sub chart, each showing a list backed by a ChartParamsListAdapter. The constructor
 * inflates the layout and builds the tabs. The lists are filled only when setChartParamDS runs
 * initListView, so setIModeHost, setChartIndicatorManager, setUIConfig,
 * setPopupAnimationStyleParam and setSymbolID must be called first, because the adapters copy
 * those values at that point. Every choice is written to the shared ChartParamPrefence singleton
 * and reported through ChartParamViewListener. The selected tab index kept in currentMode drives
 * the show/hide switch, list centering and the favorite editor.
 */
package com.garnebex.djmodechart2.chart.param;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageCancelDialogAlt;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParamPrefence;
import com.garnebex.djtamodule.ta.util.TAUtils;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends TabHost only to serve as a FrameLayout container: the inflated layout holds its own
 * TabHost (mTabHost), which receives every tab and the tab-change listener, and this outer view
 * just stacks that layout and the progress bar.
 */
public class ChartParamView extends TabHost implements TabHost.OnTabChangeListener, ConfigurationCallbacks.ConfigurationListener, KeyEventListener, MatchReportCallbacks.MatchReportListener, EditorViewOpener {

    private final static Logger logger = LoggerFactory.getLogger(ChartParamView.class);
    private final String TAG = this.getClass().getSimpleName();

    /**
     * View ids looked up inside the inflated panel layout; each resolves through AppResources
     * rather than a literal R id.
     */
    protected static final int ID_SYMBOL_TA_SETTING_CLOSE_BTN = AppResources.IdRes.id_ta_setting_close;
    protected static final int ID_SYMBOL_TA_SETTING_TITLE = AppResources.IdRes.id_ta_setting_title;
    protected static final int ID_SYMBOL_TA_SETTING_TABTEXT = AppResources.IdRes.id_symbol_ta_setting_tabtext;
    protected static final int ID_SYMBOL_TA_MAINCHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_mainchart_list;
    protected static final int ID_SYMBOL_TA_SETTING_EDIT_BTN = AppResources.IdRes.id_ta_setting_edit_favindicator;
    protected static final int ID_SYMBOL_TA_SETTING_ENABLE_INDICATOR_TEXT = AppResources.IdRes.id_symbol_ta_setting_enable_indicator_text;
    protected static final int ID_SYMBOL_TA_SETTING_SWITCH = AppResources.IdRes.id_symbol_ta_setting_switch;
    protected static final int ID_SYMBOL_TA_SETTING_SWITCH_TEXT = AppResources.IdRes.id_symbol_ta_setting_switch_text;
    protected static final int ID_SYMBOL_CHART_SHOW_WHOLE_ODD_GROUP = AppResources.IdRes.id_show_whole_odd_group;
    protected static final int ID_SYMBOL_CHART_SHOW_WHOLE_ODD_TEXT = AppResources.IdRes.id_symbol_chart_show_whole_odd_text;
    protected static final int ID_SYMBOL_CHART_SHOW_WHOLE_ODD_SWITCH = AppResources.IdRes.id_symbol_chart_whole_odd_switch;
    protected static final int ID_SYMBOL_CHART_SHOW_WHOLE_ODD_SWITCH_TEXT = AppResources.IdRes.id_symbol_chart_whole_odd_switch_text;
    protected static final int ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_VIEW = AppResources.IdRes.id_dummy_seperator;
    protected static final int ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_BODY_VIEW = AppResources.IdRes.id_dummy_seperator_body;
    protected  static final int ID_SYMBOL_TA_SUBCHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_subchart_list;
    protected  static final int ID_SYMBOL_TA_SUB2CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub2chart_list;
    protected  static final int ID_SYMBOL_TA_SUB3CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub3chart_list;
    protected  static final int ID_SYMBOL_TA_SUB4CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub4chart_list;
    protected  static final int ID_SYMBOL_TA_SUB5CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub5chart_list;
    protected  static final int ID_SYMBOL_TA_SUB6CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub6chart_list;
    protected  static final int ID_SYMBOL_TA_SUB7CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub7chart_list;
    protected  static final int ID_SYMBOL_TA_SUB8CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub8chart_list;
    protected  static final int ID_SYMBOL_TA_SUB9CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub9chart_list;
    protected  static final int ID_SYMBOL_TA_SUB10CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub10chart_list;

    /**
     * Three layouts: the whole panel, one tab indicator (inflated per tab by createTab), and one
     * list row (passed to every adapter).
     */
    protected static final int LAYOUT_SYMBOL_TA_SETTING_VIEW = AppResources.LayoutRes.layout_symbol_chart_param_view;
    protected static final int LAYOUT_SYMBOL_TA_SETTING_TAB_LAYOUT = AppResources.LayoutRes.layout_symbol_chart_param_tablayout;
    protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW = AppResources.LayoutRes.layout_symbol_chart_param_row_view;

    protected static final int STRING_TA_SETTING_MAIN_CHART_TITLE = AppResources.ChartStrings.main_chart_setting_title;
    protected static final int STRING_TA_SETTING_SUB_CHART_TITLE = AppResources.ChartStrings.sub_chart_setting_title;
    protected static final int STRING_TA_SETTING_SUB2_CHART_TITLE = AppResources.ChartStrings.sub2_chart_setting_title;
    /**
     * Format string with one placeholder, filled by convertSubChartIDToChineseNumber with the
     * 1-based sub chart number, both for tab titles and for the hide-indicator label.
     */
    protected static final int STRING_TA_SETTING_SUB_N_CHART_TITLE = AppResources.ChartStrings.subN_chart_setting_title;
    protected static final int STRING_TA_SETTING_HIDEINDICATOR_MAINCHART_TITLE = AppResources.ChartStrings.string_TAT_TASetting_HideIndicatorItem_MainChart;
    protected static final int STRING_TA_SETTING_HIDEINDICATOR_SUBCHART_TITLE = AppResources.ChartStrings.string_TAT_TASetting_HideIndicatorItem_SubChart;
    protected static final int STRING_TA_SETTING_SWITCH_SHOW_TEXT = AppResources.ChartStrings.string_TAT_TASetting_HideIndicatorItem_SwitchText_Show;
    protected static final int STRING_TA_SETTING_SWITCH_HIDE_TEXT = AppResources.ChartStrings.string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide;
    protected static final int STRING_TA_SETTING_SHOW_ODD_TITLE = AppResources.ChartStrings.string_TAT_TASetting_ShowOddText;

    // 參數設定 == start
    protected ChartParamPrefence mPerference;
    /**
     * Starts as an empty ChartParamDs and is replaced by setChartParamDS. Every adapter shares it,
     * and the item click handlers read it to map a row position to an indicator mid.
     */
    protected ChartParamDs mTASettingDs;
    protected TabHost mTabHost;
    protected View mCloseText;
    protected ListView mMainChartSettingList;
    protected ChartParamsListAdapter mMainChartListAdapter;
    protected TextView mEditText;
    protected TextView mHideIndicatorText;
    protected SwitchCompat mSwitch;
    protected TextView mSwitchText;
    protected View mDummySeperatorView;
    protected View mDummySeperatorViewBody;
    protected ViewGroup mContentView;
    protected ChartParamViewListener mListener;

    private String mSymbolID;

    /**
     * Holds the same ChartParamPrefence.getInstance() singleton as mPerference; the constructor
     * initialises it once if it is not yet initialised.
     */
    protected ChartParamPrefence chartParamPrefence;

    protected Context mContext;

    /**
     * Tab indices: 0 is the main chart and n is sub chart n. defaultMode only chooses the opening
     * tab, while currentMode is updated by onTabChanged and read by the switch, the hide-indicator
     * UI and onEdit.
     */
    protected ChartTabConfig defaultMode = new ChartTabConfig(false);
    protected ChartTabConfig currentMode = new ChartTabConfig(false);

    // 主圖列表是否需捲動至中央
    protected boolean mMainNeedScroll2Middle = true;
    /**
     * Passed unchanged to every sub chart preference read/write and to every adapter, so each sub
     * chart choice is stored per sub chart index and per this value.
     */
    protected int mST = 0;

    // 將列表捲動使與畫面中央對齊
    protected AbsListView.OnScrollListener mMove2MiddleScroller = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {}

        @Override
        public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int tabID = 0;
            if (view == mMainChartSettingList) {
                // 對齊主圖中央
                if (mMainNeedScroll2Middle && visibleItemCount != 0) {
                    // The flag is cleared before centering, so the scroll callbacks triggered by
                    // the posted setSelection return early instead of recentering again. The
                    // visibleItemCount check waits until the list has laid out rows.
                    mMainNeedScroll2Middle = false;
                    tabID = ChartTabConfig.getTabId(0);
                } else {
                    return;
                }
            }
            // Caps the loop at the ten list-view ids even when UIConfig allows more sub charts.
            int count = mMaxSupportSubChartCount > mArraySubChartListViewID.length ? mArraySubChartListViewID.length
                    : mMaxSupportSubChartCount;
            for (int i = 0; i < count; i++) {
                if (view == mArraySubChartSettingList[i]) {
                    // 對齊副圖中央
                    if (mArraySubNeedScroll2Middle[i] && visibleItemCount != 0) {
                        mArraySubNeedScroll2Middle[i] = false;
                        tabID = ChartTabConfig.getTabId(i + 1);
                    } else {
                        return;
                    }
                }
            }
            int checkedPos = findCheckedPos(tabID);
            // Integer division. Example: checkedPos 20, totalItemCount 30, visibleItemCount 8
            // gives 30-4=26; 20 is not above 26, so scrollPos is 20-4=16, putting the checked row
            // near mid-screen. If checkedPos is 28, it exceeds 26, so scrollPos is 29. If
            // checkedPos is 2, it gives -2, which is clamped to 0 below.
            int scrollPos = (checkedPos > totalItemCount -visibleItemCount/2 ) ? totalItemCount - 1 : checkedPos - visibleItemCount/2;
            if (scrollPos < 0) scrollPos = 0;
            final int finalIndex = scrollPos;
            view.clearFocus();
            // The list is hidden, the selection is posted to the next message-loop turn and the
            // list is shown again there, so the jump itself is not drawn.
            view.setVisibility(INVISIBLE);
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setSelection(finalIndex);
                    view.setVisibility(VISIBLE);
                }
            });
        }
    };

    // 子圖列表參數
    private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig))
            .getChartMaxSupportSubChartCount(false);
    /**
     * The adapter and scroll-flag arrays are sized to mMaxSupportSubChartCount in initListView.
     * The list-view array is sized in setContentView, where only the first min(count, 10) entries
     * get views.
     */
    protected ChartParamsListAdapter[] mArraySubChartListAdapter = null;
    protected ListView[] mArraySubChartSettingList = null;
    protected boolean[] mArraySubNeedScroll2Middle = null;
    /**
     * Index-aligned with sub chart index: entry 0 is the list for sub chart 1 (tab 1), and so on
     * up to ten entries.
     */
    protected int[] mArraySubChartListViewID = new int[]{
            ID_SYMBOL_TA_SUBCHART_SETTING_LIST, ID_SYMBOL_TA_SUB2CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB3CHART_SETTING_LIST, ID_SYMBOL_TA_SUB4CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB5CHART_SETTING_LIST, ID_SYMBOL_TA_SUB6CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB7CHART_SETTING_LIST, ID_SYMBOL_TA_SUB8CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB9CHART_SETTING_LIST, ID_SYMBOL_TA_SUB10CHART_SETTING_LIST
    };
    /**
     * Tab content container ids, index-aligned the same way; setContentView passes entry i as the
     * content of tab i+1.
     */
    protected int[] mArrayTabLinearLayoutID = new int[]{
            AppResources.IdRes.id_symbol_ta_setting_sub_chart, AppResources.IdRes.id_symbol_ta_setting_sub2_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub3_chart, AppResources.IdRes.id_symbol_ta_setting_sub4_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub5_chart, AppResources.IdRes.id_symbol_ta_setting_sub6_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub7_chart, AppResources.IdRes.id_symbol_ta_setting_sub8_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub9_chart, AppResources.IdRes.id_symbol_ta_setting_sub10_chart
    };

    // tablayout的名稱
    private String TAG_NAME_MAIN_CHART = "MainChart";
    private String TAG_NAME_SUB_CHART = "SubChart";
    private String TAG_NAME_SUB2_CHART = "Sub2Chart";


    // ModeHost、ChartIndicatorManager、UIConfig 由 setter 傳入
    private ModeHost mHost = null;

    /**
     * Must be set before setChartParamDS, because initListView ends in updateEditBtnStatus, which
     * dereferences it.
     */
    private ChartIndicatorManager mChartIndicatorManager = null;
    private UIConfig mUIConfig = null;
    /**
     * Guards against opening the favorite editor twice. It is set in openEditorView and cleared by
     * both callbacks of ChartEditFavIndicatorViewChangeListener.
     */
    private boolean mbEditPageShown = false;
    /**
     * True only while updateHideIndicatorItemUI calls setChecked, so the switch listener returns
     * without writing preferences.
     */
    private boolean mbSyncingSwitch = false;
    /**
     * Never changed in this class, so any configuration change closes the panel through
     * onConfigurationChanged.
     */
    private boolean mbCloseSettingViewWhenRotate = true;


    /**
     * Field initialisers, including mMaxSupportSubChartCount and PERMISSION_NOTIFY_DIALOG_DELAY,
     * run before this body, so setContentView already sees them. mode is the opening tab index and
     * st becomes mST.
     */
    public ChartParamView(Context context, AttributeSet attrs, ChartParamViewListener listener, int mode, int st) {
        super(context, attrs);

        mContext = context;
        mListener = listener;

        defaultMode.setSettingModeType(mode);
        currentMode.setSettingModeType(mode);

        // init ds
        mTASettingDs = new ChartParamDs();
        chartParamPrefence = ChartParamPrefence.getInstance();

        if (!chartParamPrefence.isInit()) {
            chartParamPrefence.init(context);
        }

        mST = st;
        setContentView(LAYOUT_SYMBOL_TA_SETTING_VIEW);

        // These three registrations are undone by onClose: the first two only when it is passed
        // true, and the configuration one always, after a 300 ms delay.
        EventBus.register("CALLBACK_KEYEVENT", this);
        MatchReportCallbacks.addListener(this);
        ConfigurationCallbacks.register(this);
    }

    /**
     * Shows the permission notice at most once per app setting store: the int key reads 0 until
     * the dialog has been shown and is then set to 1. It appears only when TAUtils reports a TSID
     * and no pay authorisation.
     */
    private void checkShowPermissionNotify() {
        boolean permDialogNotShown = 0 == AppContextHolder.getAppSetting().getInt(PreferenceKey.CHART_PERMISSION_NOTIFY_DIALOG_SHOWN);
        boolean hasPayAuth = TAUtils.hasPayAuth();
        if (TAUtils.hasTSID() && permDialogNotShown && !hasPayAuth) {
            String title = mContext.getString(AppResources.ChartStrings.ta_indicator_permission_dialog_title);
            String message = mContext.getString(AppResources.ChartStrings.ta_indicator_permission_dialog_message);
            String link = mContext.getString(AppResources.ChartStrings.ta_indicator_permission_dialog_official_website);
            // The dialog's cancel button carries the website text. Clicking it asks mHost to open
            // TAUtils.getBuyLinkUrl() in a popup web view, or only logs when that URL is null or
            // empty, so mHost must be set by click time.
            TitleMessageCancelDialogAlt dialog = (TitleMessageCancelDialogAlt) DialogFactory
                    .getInstance().createTitleMessageCancelDialogAlt(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelText(link)
                    .setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = TAUtils.getBuyLinkUrl();
                            if (!DjHelper.isNullOrEmpty(url)) {
                                HashMap<String, String> mapParams = new HashMap<>();
                                mapParams.put("URL", url);
                                mHost.onModeWindowNotify(this, ModeAction.PopupWebviewWindow, null, mapParams);
                            } else {
                                logger.info("<CHART>Can't find XQLiteBuyLink from Broker Config.");
                            }
                        }
                    })
                    .setConfirmTextRes(AppResources.ChartStrings.ta_indicator_permission_dialog_ok);
            // Back can dismiss the dialog, but a touch outside it cannot.
            dialog.getDialog().setCancelable(true);
            dialog.getDialog().setCanceledOnTouchOutside(false);
            dialog.apply();
            // Written right after apply, so the notice counts as shown even if it is dismissed at
            // once.
            AppContextHolder.getAppSetting().putInt(PreferenceKey.CHART_PERMISSION_NOTIFY_DIALOG_SHOWN, 1);
        }
    }

    /**
     * Inflates the panel with no parent and adds it as this view's first child, then looks up all
     * child views, builds the tabs, wires the close, edit and switch controls, selects the opening
     * tab and adds the progress bar on top.
     */
    private void setContentView(int layoutRsrcId) {
        LayoutInflater inflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = (ViewGroup) inflater.inflate(layoutRsrcId, null);
        addView(mContentView);
        if (inflater != null) {
            mCloseText = mContentView.findViewById(ID_SYMBOL_TA_SETTING_CLOSE_BTN);
            mEditText = mContentView.findViewById(ID_SYMBOL_TA_SETTING_EDIT_BTN);
            // Starts INVISIBLE; updateEditBtnStatus only changes its enabled state and text
            // colour.
            mEditText.setVisibility(View.INVISIBLE);
            mTabHost = (TabHost)mContentView.findViewById(android.R.id.tabhost);

            mMainChartSettingList = mContentView.findViewById(ID_SYMBOL_TA_MAINCHART_SETTING_LIST);

            // init arrays
            mArraySubChartSettingList = new ListView[mMaxSupportSubChartCount];
            int count = mMaxSupportSubChartCount > mArraySubChartListViewID.length ? mArraySubChartListViewID.length
                    : mMaxSupportSubChartCount;
            if (mMaxSupportSubChartCount > 0) {
                for (int i = 0; i < count; i++) {
                    mArraySubChartSettingList[i] = mContentView.findViewById(mArraySubChartListViewID[i]);
                    mArraySubChartSettingList[i].setVisibility(View.VISIBLE);
                }
            }

            AutoFitTextView titleTextView = mContentView.findViewById(ID_SYMBOL_TA_SETTING_TITLE);
            titleTextView.setText(ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_CHART_Setting));

            initCloseButtonListener();
            initEditButtonListener();

            String chartName = (String) mContext.getResources().getText(STRING_TA_SETTING_MAIN_CHART_TITLE);


            // The last argument is the total tab count (main plus sub charts), which createTab
            // uses to choose left, middle or right backgrounds.
            View tabview = createTab(chartName, 0, mMaxSupportSubChartCount + 1);
            // setup() is required before addTab on a TabHost obtained through findViewById rather
            // than a TabActivity.
            mTabHost.setup();
            mTabHost.getTabWidget().setDividerDrawable(null);
            // Tab tags come from ChartTabConfig.getTabName(index); onTabChanged maps a tag back to
            // its index with the same function, so both must agree.
            mTabHost.addTab(mTabHost.newTabSpec(ChartTabConfig.getTabName(0)).setIndicator(tabview).setContent(AppResources.IdRes.id_symbol_ta_setting_main_chart));

            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                chartName = (String) mContext.getResources().getText(STRING_TA_SETTING_SUB_N_CHART_TITLE);
                // Example: for i = 1 the tab is sub chart 2, so the format receives the numeral
                // returned for id 2.
                tabview = createTab(String.format(chartName, convertSubChartIDToChineseNumber(i + 1)), i + 1, mMaxSupportSubChartCount + 1);
                mTabHost.addTab(mTabHost.newTabSpec(ChartTabConfig.getTabName(i + 1)).setIndicator(tabview).setContent(mArrayTabLinearLayoutID[i]));
            }

            // 隱藏' ' 指標項目
            mHideIndicatorText = mContentView.findViewById(ID_SYMBOL_TA_SETTING_ENABLE_INDICATOR_TEXT);

            // 隱藏' ' 開關UI初始

            mSwitch = mContentView.findViewById(ID_SYMBOL_TA_SETTING_SWITCH);
            mSwitchText = mContentView.findViewById(ID_SYMBOL_TA_SETTING_SWITCH_TEXT);
            // Checked restores the last-used indicator for the current tab, and unchecked stores
            // TickIndicator.None. Either way the preference is written first, the listener is told
            // with false, and that tab's adapter is refreshed. A sub chart tab n uses preference
            // and adapter index n-1.
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (mbSyncingSwitch) {
                        return;
                    }
                    if (compoundButton.isChecked()) {
                        mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
                        // show
                        if (currentMode.isMainChart()) {
                            TickIndicator indicator = chartParamPrefence.getRecentUseMainChart();
                            chartParamPrefence.setMainChart(indicator);
                            mListener.onChanged(ChartParamView.this, false);
                            mMainChartListAdapter.notifyDataSetChanged();
                        } else {
                            int tabID = currentMode.getSettingModeType();
                            TickIndicator indicator = chartParamPrefence.getRecentUseSubChartByST(tabID - 1, mST);
                            chartParamPrefence.setSubChart(tabID - 1, mST, indicator);
                            mListener.onChanged(ChartParamView.this, false);
                            mArraySubChartListAdapter[tabID - 1].notifyDataSetChanged();
                        }
                    } else {
                        mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
                        // hide
                        if (currentMode.isMainChart()) {
                            chartParamPrefence.setMainChart(TickIndicator.None);
                            mListener.onChanged(ChartParamView.this, false);
                            mMainChartListAdapter.notifyDataSetChanged();
                        } else {
                            int tabID = currentMode.getSettingModeType();
                            chartParamPrefence.setSubChart(tabID - 1, mST, TickIndicator.None);
                            mListener.onChanged(ChartParamView.this, false);
                            mArraySubChartListAdapter[tabID - 1].notifyDataSetChanged();
                        }
                    }
                }
            });
            mDummySeperatorView = mContentView.findViewById(ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_VIEW);
            mDummySeperatorViewBody = mContentView.findViewById(ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_BODY_VIEW);


            mPerference = ChartParamPrefence.getInstance();


            // Opening tab is chosen before the tab-change listener is attached, so onTabChanged,
            // which indexes adapters that exist only after initListView, does not run during
            // construction.
            if (defaultMode.isMainChart()) {
                mTabHost.setCurrentTab(ChartTabConfig.getTabId(ChartTabConfig.MAIN_CHART));
            } else {
                mTabHost.setCurrentTab(ChartTabConfig.getTabId(defaultMode.getSettingModeType()));
            }
            mTabHost.setOnTabChangedListener(this);


            // 進度條初始化
            mProgressbar = new XProgressBar(mContext);
            int size = (int) getContext().getResources().getDimension(AppResources.DimenRes.dimen_progress_bar_normal);
            FrameLayout.LayoutParams parasm = new FrameLayout.LayoutParams(size, size);
            mProgressbar.setLayoutParams(parasm);
            parasm.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            addView(mProgressbar);
            mProgressbar.setVisibility(View.INVISIBLE);

        }
        // The permission check is posted with a 700 ms delay rather than run inline, and it runs
        // even if the layout lookups were skipped.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkShowPermissionNotify();
            }
        }, PERMISSION_NOTIFY_DIALOG_DELAY);
    }

    private int PERMISSION_NOTIFY_DIALOG_DELAY = 700;
    private List<Object> mPopupAnimationStyleParams = null;

    /**
     * Always notifies the listener. A true argument also removes the match-report and key-event
     * registrations, and the configuration listener is removed 300 ms later by a posted runnable.
     */
    public void onClose(boolean canceored) {
        if (canceored) {
            MatchReportCallbacks.removeListener(this);
            EventBus.unregister("CALLBACK_KEYEVENT", this);
        }

        mListener.onChartParamClosed(ChartParamView.this, canceored);
        MainThread.postDelayed(new unRegisterConfigurationCallbackRunnable(this), 300);
    }

    protected XProgressBar mProgressbar;
    /* 顯示／隱藏進度條 */
    public void showProgressBar(boolean visible) {
        if (visible) {
            mProgressbar.setVisibility(View.VISIBLE);
        } else {
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }
    private void initCloseButtonListener() {
        mCloseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose(true);
            }
        });
    }

    /**
     * Puts a no-break space between every pair of characters and narrows each of those spaces with
     * ScaleXSpan. Example: "MAIN" becomes 7 characters, with spans at indices 1, 3 and 5. With
     * size 8 each space is drawn at 0.9 of its width. Empty or one-character text gets no spans.
     */
    private SpannableString createSpannalbeString(String text, int size) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if ((i+1) < text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString spanString = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                // The scale factor is (size + 1) tenths of the normal width.
                ScaleXSpan span = new ScaleXSpan((size + 1) / 10f);
                spanString.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanString;
    }

    /**
     * With a total of 2 tabs (1 == count - 1) both tabs use the middle background. Otherwise tab 0
     * uses the left one, tab count-1 the right one, and the rest the middle one. For example, with
     * count 4, tab 0 is left, 3 is right, and 1 and 2 are middle.
     */
    private View createTab(String title, int tabID, int count) {
        View v = LayoutInflater.from(mContext).inflate(LAYOUT_SYMBOL_TA_SETTING_TAB_LAYOUT, null);
        TextView text = v.findViewById(ID_SYMBOL_TA_SETTING_TABTEXT);
        text.setText(createSpannalbeString(title, 8), TextView.BufferType.SPANNABLE);
        if (1 == count - 1) {
            v.setBackgroundResource(AppResources.DrawableRes.selector_symbol_ta_setting_tab_middle);
        } else {
            if (tabID == 0) {
                v.setBackgroundResource(AppResources.DrawableRes.selector_symbol_ta_setting_tab_left);
            } else if (tabID == count - 1) {
                v.setBackgroundResource(AppResources.DrawableRes.selector_symbol_ta_setting_tab_right);
            } else {
                v.setBackgroundResource(AppResources.DrawableRes.selector_symbol_ta_setting_tab_middle);
            }
        }

        return v;
    }

    /**
     * Rebuilds every adapter from mTASettingDs. It re-arms centering for each sub chart, creates
     * the main adapter only when main data exists and the sub adapters only when sub data exists,
     * then syncs the edit button, switch and separator layout. Each sub adapter gets chart index
     * i+1 and shares the same data source.
     */
    private void initListView() {
        // init arrays
        mArraySubNeedScroll2Middle = new boolean[mMaxSupportSubChartCount];
        mArraySubChartListAdapter = new ChartParamsListAdapter[mMaxSupportSubChartCount];
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubNeedScroll2Middle[i] = true;
        }
        // 主圖
        if (mTASettingDs.mMainChartListItemMap != null && mTASettingDs.mMainChartSubPageFlag != null) {
            //得主圖所有指標的細節項目等
            mMainChartListAdapter = new ChartParamsListAdapter(mContext, LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, mTASettingDs, ChartTabConfig.MAIN_CHART, mST);
            mMainChartListAdapter.setSymbolID(mSymbolID);
            mMainChartListAdapter.setChartParamChangedListener(new ChartParamStateListener() {
                @Override
                public void onChanged() {
                    mListener.onChanged(ChartParamView.this, true);
                }

                @Override
                public void onChartParamClosed() {
                    mListener.onChartParamClosed(ChartParamView.this, true);
                }
            });
            mMainChartListAdapter.setModeHost(mHost);
            mMainChartListAdapter.setPopupAnimationStyleParam(mPopupAnimationStyleParams);
            mMainChartListAdapter.setChartIndicatorManager(mChartIndicatorManager);
            mMainChartSettingList.setAdapter(mMainChartListAdapter);
            mMainChartSettingList.refreshDrawableState();
            mMainChartSettingList.setOnScrollListener(mMove2MiddleScroller);
            mMainChartSettingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Maps the row position to an indicator mid through the data source. Only rows
                    // whose mid is positive change the preference and notify the listener with
                    // true.
                    TickIndicator tickIndicator = TickIndicator.fromMid(mTASettingDs.getMainChartListMidItemMap().get(position));
                    if (tickIndicator.getMid() > 0) {
                        chartParamPrefence.setMainChart(tickIndicator);
                        mListener.onChanged(ChartParamView.this, true);
                    }
                }
            });
        }

        // 副圖
        if (mTASettingDs.mSubChartListItemMap != null && mTASettingDs.mSubChartSubPageFlag != null) {
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartListAdapter[i] = new ChartParamsListAdapter(mContext, LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, mTASettingDs, i+1, mST);
                mArraySubChartListAdapter[i].setSymbolID(mSymbolID);
                mArraySubChartListAdapter[i].setChartParamChangedListener(new ChartParamStateListener() {
                    @Override
                    public void onChanged() {
                        mListener.onChanged(ChartParamView.this, true);
                    }

                    @Override
                    public void onChartParamClosed() {
                        mListener.onChartParamClosed(ChartParamView.this, true);
                    }
                });
                // Copied into an effectively final local so the anonymous listeners below capture
                // this sub chart's index.
                int finalI = i;
                mArraySubChartListAdapter[i].setTAFavIndicatorChangeListener(new ParamChangeListener() {
                    @Override
                    public void onChanged() {
                        // A favorite change in one sub chart list refreshes the edit button and
                        // every other sub chart adapter.
                        updateEditBtnStatus();
                        notifyOtherSubChartListAdapter(finalI);
                    }
                });
                mArraySubChartListAdapter[i].setModeHost(mHost);
                mArraySubChartListAdapter[i].setPopupAnimationStyleParam(mPopupAnimationStyleParams);
                mArraySubChartListAdapter[i].setChartIndicatorManager(mChartIndicatorManager);
                mArraySubChartListAdapter[i].setTAFavIndicatorEditButtonListener(this);
                // Adapters exist for every supported sub chart, but only the first ten are
                // attached to a list view.
                if (i >= mArraySubChartListViewID.length) {
                    continue;
                }
                mArraySubChartSettingList[i].setAdapter(mArraySubChartListAdapter[i]);
                mArraySubChartSettingList[i].refreshDrawableState();
                mArraySubChartSettingList[i].setOnScrollListener(mMove2MiddleScroller);
                mArraySubChartSettingList[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                        TickIndicator tickIndicator = TickIndicator.fromMid(mTASettingDs.getSubChartListMidItemMap().get(i));
                        if (tickIndicator.getMid() > 0) {
                            // Stored under the captured sub chart index finalI, not the row index
                            // i shadowed by this callback's parameter.
                            chartParamPrefence.setSubChart(finalI, mST, tickIndicator);
                            mListener.onChanged(ChartParamView.this, true);
                        }
                    }
                });
            }
        }
        updateEditBtnStatus();
        updateHideIndicatorItemUI();
        updateShowWholeOddItemUI();
    }

    /**
     * 編輯按鈕皆能否點擊
     */
    public void updateEditBtnStatus() {
        // Enabled only while at least one favorite indicator exists. The colour changes only on an
        // actual state change, so repeated calls are cheap.
        if (mChartIndicatorManager.getFavoriteIndicators().size() > 0) {
            if (!mEditText.isEnabled()) {
                mEditText.setEnabled(true);
                mEditText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.color_edit_button_can_edit));
            }
        } else {
            if (mEditText.isEnabled()) {
                mEditText.setEnabled(false);
                mEditText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.color_edit_button_can_not_edit));
            }
        }
    }

    /**
     * Refreshes every sub chart adapter except ignoreIndex, which uses the same 0-based sub chart
     * index as the arrays.
     */
    public void notifyOtherSubChartListAdapter(int ignoreIndex) {
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (i != ignoreIndex) {
                mArraySubChartListAdapter[i].notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the shared data source and recreates all adapters, so earlier adapters stop being
     * shown.
     */
    public void setChartParamDS(ChartParamDs ds) {
        mTASettingDs = ds;
        initListView();
    }

    @Override
    public void openEditorView() {
        if (mbEditPageShown) {
            // 防止開啟多個編輯界面
            return;
        }
        mbEditPageShown = true;
        onEdit();
    }

    /**
     * Returns the row index of the indicator stored for the tab, or 0 when it is
     * TickIndicator.None or its mid is not in the list. The argument is passed through
     * ChartTabConfig.getTabId again before use.
     */
    private int findCheckedPos(int tabID) {
        if (ChartTabConfig.MAIN_CHART == ChartTabConfig.getTabId(tabID)) {
            if (chartParamPrefence.getMainChart() == TickIndicator.None) {
                return 0;
            }
            for (int i = 0; i < mTASettingDs.getDataSize(ChartTabConfig.MAIN_CHART); i++) {
                if (chartParamPrefence.getMainChart().getMid() == mTASettingDs.getMainChartListMidItemMap().get(i)) {
                    return i;
                }
            }
        } else {
            if (chartParamPrefence.getSubChart(ChartTabConfig.getTabId(tabID) - 1, mST) == TickIndicator.None) {
                return 0;
            }
            for (int i = 0; i < mTASettingDs.getDataSize(ChartTabConfig.getTabId(tabID)); i++) {
                if (chartParamPrefence.getSubChart(ChartTabConfig.getTabId(tabID) - 1, mST).getMid() == mTASettingDs.getSubChartListMidItemMap().get(i)) {
                    return i;
                }
            }
        }
        return 0;
    }


    /**
     * Key-down events are never consumed; only key-up of BACK is handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key closes the panel and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClose(true);
            return true;
        }
        return false;
    }

    /**
     * Always returns true for the match-report leave dialog query.
     */
    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    /**
     * A match-report notification click closes the panel the same way the close button does.
     */
    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
        onClose(true);
    }

    /**
     * performClick runs the close button's listener, which calls onClose(true).
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mbCloseSettingViewWhenRotate) {
            mCloseText.performClick();
        }
    }

    /**
     * Finds the tab index by matching the tag against ChartTabConfig.getTabName, records it in
     * currentMode, and then resyncs the switch and separator. For a sub chart tab, it first
     * reloads indicator data from the ChartIndicatorManager singleton (not mChartIndicatorManager)
     * into that adapter's provider and re-arms centering. The main tab is not reloaded.
     */
    @Override
    public void onTabChanged(String tabId) {
        for (int i = 0; i < (mMaxSupportSubChartCount + 1); i++) {
            if (tabId.equals(ChartTabConfig.getTabName(i))) {
                //紀錄當前頁籤位置
                currentMode.setSettingModeType(i);
                if (i > 0) {
                    int index = i - 1; //子圖編號從1開始, index從0開始
                    ChartParamProvider provider = mArraySubChartListAdapter[index].getDataSource();
                    if (provider != null) {
                        // 刷新資料來源
                        ChartIndicatorManager manager = ChartIndicatorManager.getInstance();
                        manager.refreshIndicatorData(true);
                        provider.setSubChartSettingData(  manager.getSubChartNames()
                                                        , manager.getSubChartSubPageFlags()
                                                        , manager.getSubChartSubPageItems()
                                                        , manager.getSubChartMids()
                        );
                        mArraySubChartListAdapter[index].updateDataSource(provider);
                        mArraySubChartListAdapter[index].notifyDataSetChanged();
                        // Set after the refresh so the next onScroll callback recenters this list
                        // on its checked row.
                        mArraySubNeedScroll2Middle[index] = true;
                    }
                }
                break;
            }
        }
        updateHideIndicatorItemUI();
        updateShowWholeOddItemUI();
    }


    /**
     * The switch and its label always follow the stored preference for the current tab. The flag
     * makes the switch listener skip the setChecked here, so syncing writes no preference.
     */
    private void updateHideIndicatorItemUI() {
        boolean enable = false;
        String title;
        if (currentMode.isMainChart()) {
            title = (String) mContext.getResources().getText(STRING_TA_SETTING_HIDEINDICATOR_MAINCHART_TITLE);
            mHideIndicatorText.setText(title);
            // Shown only when the stored indicator's mid differs from TickIndicator.None's mid.
            enable = mPerference.getMainChart().getMid() != TickIndicator.None.getMid();
        } else {
            title = (String) mContext.getResources().getText(STRING_TA_SETTING_HIDEINDICATOR_SUBCHART_TITLE);
            int tabID = currentMode.getSettingModeType();
            title = String.format(title, convertSubChartIDToChineseNumber(tabID));
            mHideIndicatorText.setText(title);
            enable = mPerference.getSubChart(tabID - 1, mST).getMid() != TickIndicator.None.getMid();
        }
        mbSyncingSwitch = true;
        mSwitch.setChecked(enable);
        mbSyncingSwitch = false;
        if (enable) {
            mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
        } else {
            mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
        }
    }

    /**
     * For either tab the result is the same: the separator is placed below the hide-indicator row
     * and its body view is hidden.
     */
    private void updateShowWholeOddItemUI() {
        chartParamPrefence.isMainChartShowWholeOdd();
        if (currentMode.isMainChart()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDummySeperatorView
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, AppResources.IdRes.id_hide_indicator_item);
            mDummySeperatorView.setLayoutParams(layoutParams);
            mDummySeperatorViewBody
                    .setVisibility(View.GONE);
        } else {
            mDummySeperatorViewBody
                    .setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDummySeperatorView
                    .getLayoutParams();

            layoutParams.addRule(RelativeLayout.BELOW, AppResources.IdRes.id_hide_indicator_item);
            mDummySeperatorView.setLayoutParams(layoutParams);
        }

    }

    private void initEditButtonListener() {
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditorView();
            }
        });
    }

    /**
     * Used by the permission dialog link, by every adapter created in initListView, and by onEdit,
     * which dereferences it without a null check.
     */
    public void setIModeHost(ModeHost host) {
        mHost = host;
    }

    public void setChartIndicatorManager(ChartIndicatorManager manager) {
        mChartIndicatorManager = manager;
    }

    /**
     * 以全螢幕彈出視窗開啟 EditFavIndicatorView
     */
    private void onEdit() {
        // The editor receives whether the main chart tab is active, the indicator manager and a
        // listener. mHost shows it full screen, and the listener later clears mbEditPageShown and
        // ends the popup.
        boolean mainChart = currentMode.isMainChart();
        EditFavIndicatorView view = new EditFavIndicatorView(mContext, null, mainChart, mChartIndicatorManager, new ChartEditFavIndicatorViewChangeListener());
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, view);
    }

    public void setUIConfig(UIConfig uiConfig) {
        mUIConfig = uiConfig;
    }

    public void setPopupAnimationStyleParam(List<Object> params) {
        mPopupAnimationStyleParams = params;
    }

    public void setSymbolID (String symbolID) {
        mSymbolID = symbolID;
    }

    /**
     * Both callbacks clear the open-editor guard and, when mHost is set, ask it to end the
     * full-screen popup.
     */
    private class ChartEditFavIndicatorViewChangeListener implements FavIndicatorEditListener {
        @Override
        public void onChanged(boolean isDefault) {
            mbEditPageShown = false;
            // A true value builds a new ChartParamDs from freshly loaded manager data and pushes
            // it to the manager. mUIConfig must be set by then, because its parameter groups
            // supply the range data.
            if (isDefault) {
                // 重新取得資料
                mChartIndicatorManager.refreshIndicatorData(false);
                ChartParamDs ds = new ChartParamDs();
                ds.setMainChartSettingData(
                        mChartIndicatorManager.getMainChartNames(),
                        mChartIndicatorManager.getMainChartSubPageFlags(),
                        mChartIndicatorManager.getMainChartSubPageItems(),
                        mChartIndicatorManager.getMainChartMids()
                );
                ds.setSubChartSettingData(
                        mChartIndicatorManager.getSubChartNames(),
                        mChartIndicatorManager.getSubChartSubPageFlags(),
                        mChartIndicatorManager.getSubChartSubPageItems(),
                        mChartIndicatorManager.getSubChartMids()
                );
                ds.setChartParamRange(mUIConfig.getTaParamGroups());// 需要 UIConfig
                mChartIndicatorManager.pushChartParamDs(ds);
            }
            if (mHost != null) {
                // 清除Popup View
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
            }
        }
        @Override
        public void onTAEditFavIndicatorViewCancel() {
            mbEditPageShown = false;
            if (mHost != null) {
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
            }
        }
    }

    /**
     * Only ids 1 to 10 map to a numeral string. Any other id, such as 0 or 11, yields an empty
     * string, so the formatted title has nothing in the placeholder.
     */
    private String convertSubChartIDToChineseNumber(int id) {
        // 一,二,三,四,五,六,七,八,九,十
        switch (id) {
            case 1: return "\u4e00";
            case 2: return "\u4e8c";
            case 3: return "\u4e09";
            case 4: return "\u56db";
            case 5: return "\u4e94";
            case 6: return "\u516d";
            case 7: return "\u4e03";
            case 8: return "\u516b";
            case 9: return "\u4e5d";
            case 10: return "\u5341";
            default: return "";
        }
    }

    /**
     * Holds one configuration listener and unregisters it on the first run. Nulling the field
     * makes any later run do nothing.
     */
    class unRegisterConfigurationCallbackRunnable implements Runnable {
        ConfigurationCallbacks.ConfigurationListener mCallBack = null;
        public unRegisterConfigurationCallbackRunnable(ConfigurationCallbacks.ConfigurationListener callBack) {
            mCallBack = callBack;
        }

        @Override
        public void run() {
            if (mCallBack != null) {
                ConfigurationCallbacks.unregister(mCallBack);
                mCallBack = null;
            }
        }
    }
}
