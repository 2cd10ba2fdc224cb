/*
 * Tabbed settings panel for picking the technical indicator shown on a main chart and on a
 * configurable number of sub charts, and for turning the main chart's volume overlay on or off.
 * The constructor inflates the layout and builds one tab for the main chart plus one per sub
 * chart. Sub chart tabs are capped by the ten list ids held here. It also wires the hide/show
 * switches and registers for key, match report and configuration callbacks. setTAParamDS must
 * follow the setters for host, indicator manager, symbol and popup style, since initListView hands
 * their current values to each list adapter and updateEditBtnStatus dereferences the manager. Row
 * clicks and switches write the choice into TAParamPrefence and report it through
 * mListener.onChanged. currentMode tracks the visible tab, where mode 0 is the main chart and mode
 * k is sub chart preference slot k-1. Every close path ends in onClose, which detaches the
 * listeners again.
 */
package com.garnebex.djchartmode.ta.param;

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

import com.garnebex.resource.AppResources;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAParamView extends TabHost implements TabHost.OnTabChangeListener, ConfigurationCallbacks.ConfigurationListener, KeyEventListener, MatchReportCallbacks.MatchReportListener {

    private static final Logger logger = LoggerFactory.getLogger(TAParamView.class);

    private final String TAG = this.getClass().getSimpleName();

    // Ids =======================================================================================>
    protected static final int ID_SYMBOL_TA_SETTING_CLOSE_BTN = AppResources.IdRes.id_ta_setting_close;
    protected static final int ID_SYMBOL_TA_SETTING_TITLE = AppResources.IdRes.id_ta_setting_title;
    protected static final int ID_SYMBOL_TA_SETTING_TABTEXT = AppResources.IdRes.id_symbol_ta_setting_tabtext;
    protected static final int ID_SYMBOL_TA_MAINCHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_mainchart_list;
    protected static final int ID_SYMBOL_TA_SETTING_EDIT_BTN = AppResources.IdRes.id_ta_setting_edit_favindicator;
    protected static final int ID_SYMBOL_TA_SETTING_ENABLE_INDICATOR_TEXT = AppResources.IdRes.id_symbol_ta_setting_enable_indicator_text;
    protected static final int ID_SYMBOL_TA_SETTING_SWITCH = AppResources.IdRes.id_symbol_ta_setting_switch;
    protected static final int ID_SYMBOL_TA_SETTING_SWITCH_TEXT = AppResources.IdRes.id_symbol_ta_setting_switch_text;
    protected static final int ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_GROUP = AppResources.IdRes.id_show_volume_overlap_group;
    protected static final int ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_TEXT = AppResources.IdRes.id_symbol_ta_setting_show_volume_overlap_text;
    protected static final int ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_SWITCH = AppResources.IdRes.id_symbol_ta_setting_show_volume_overlap_switch;
    protected static final int ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_SWITCH_TEXT = AppResources.IdRes.id_symbol_ta_setting_show_volume_overlap_switch_text;
    protected static final int ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_VIEW = AppResources.IdRes.id_dummy_seperator;
    protected static final int ID_SYMBOL_TA_SUBCHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_subchart_list;
    protected static final int ID_SYMBOL_TA_SUB2CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub2chart_list;
    protected static final int ID_SYMBOL_TA_SUB3CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub3chart_list;
    protected static final int ID_SYMBOL_TA_SUB4CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub4chart_list;
    protected static final int ID_SYMBOL_TA_SUB5CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub5chart_list;
    protected static final int ID_SYMBOL_TA_SUB6CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub6chart_list;
    protected static final int ID_SYMBOL_TA_SUB7CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub7chart_list;
    protected static final int ID_SYMBOL_TA_SUB8CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub8chart_list;
    protected static final int ID_SYMBOL_TA_SUB9CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub9chart_list;
    protected static final int ID_SYMBOL_TA_SUB10CHART_SETTING_LIST = AppResources.IdRes.id_symbol_ta_sub10chart_list;
    // <============================================================================================

    // Layouts ===================================================================================>
    protected static final int LAYOUT_SYMBOL_TA_SETTING_VIEW = AppResources.LayoutRes.layout_symbol_ta_param_view;
    protected static final int LAYOUT_SYMBOL_TA_SETTING_TAB_LAYOUT = AppResources.LayoutRes.layout_symbol_ta_param_tablayout;
    protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW = AppResources.LayoutRes.layout_symbol_ta_param_row_view;
    // <============================================================================================

    // Strings ===================================================================================>
    protected static final int STRING_TA_SETTING_MAIN_CHART_TITLE = AppResources.StringRes.main_chart_setting_title;
    protected static final int STRING_TA_SETTING_SUB_CHART_TITLE = AppResources.StringRes.sub_chart_setting_title;
    protected static final int STRING_TA_SETTING_SUB2_CHART_TITLE = AppResources.StringRes.sub2_chart_setting_title;
    protected static final int STRING_TA_SETTING_SUB_N_CHART_TITLE = AppResources.StringRes.subN_chart_setting_title;
    protected static final int STRING_TA_SETTING_HIDEINDICATOR_MAINCHART_TITLE = AppResources.StringRes.string_TAT_TASetting_HideIndicatorItem_MainChart;
    protected static final int STRING_TA_SETTING_HIDEINDICATOR_SUBCHART_TITLE = AppResources.StringRes.string_TAT_TASetting_HideIndicatorItem_SubChart;
    protected static final int STRING_TA_SETTING_SWITCH_SHOW_TEXT = AppResources.StringRes.string_TAT_TASetting_HideIndicatorItem_SwitchText_Show;
    protected static final int STRING_TA_SETTING_SWITCH_HIDE_TEXT = AppResources.StringRes.string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide;
    protected static final int STRING_TA_SETTING_SHOW_MAINCHART_VOLUME_OVERLAP_TITLE = AppResources.StringRes.string_TAT_TASetting_ShowMainChartVolumeOverlapText;
    // <============================================================================================

    protected Context mContext = null;
    /**
     * Inner TabHost found in the inflated layout under android.R.id.tabhost; tabs and the
     * tab-change listener are attached to it, not to this view.
     */
    protected TabHost mTabHost = null;

    protected View mDummySeperatorView = null;

    protected RelativeLayout mShowVolumeOverlapGroup = null;

    protected TextView mShowVolumeOverlapText = null;

    /**
     * 疊加成交量開關
     */
    protected SwitchCompat mShowVolumeOverlapSwitch = null;

    /**
     * 疊加成交量開關文字
     */
    protected TextView mShowVolumeOverlapSwitchText = null;

    /**
     * Label above the hide/show switch; updateHideIndicatorItemUI rewrites it for the main chart
     * or the numbered sub chart of the current tab.
     */
    protected TextView mHideIndicatorText = null;

    /**
     * Shows or hides the indicator of whichever chart the current tab stands for, by writing None
     * or the recent-use indicator into the preference.
     */
    protected SwitchCompat mSwitch = null;
    protected TextView mSwitchText = null;

    protected TextView mCloseText = null;
    protected TAParamViewListener mListener = null;
    protected TextView mEditText = null;
    // Main Chart List View
    protected ListView mMainChartSettingList = null;

    //Sub Chart List View
    protected ListView[] mArraySubChartSettingList = null;

    /**
     * Starts as an empty data set and is replaced by setTAParamDS, which also rebuilds every list
     * adapter from it.
     */
    protected TAParamDs mTASettingDs = null;

    /**
     * defaultMode only chooses the tab opened at construction; currentMode follows later tab
     * changes and decides which chart the switches and edit button act on.
     */
    protected ChartTabConfig defaultMode = new ChartTabConfig();
    protected ChartTabConfig currentMode = new ChartTabConfig();
    /**
     * Set from TAParamPrefence.getInstance() in setContentView; updateHideIndicatorItemUI reads
     * through this field while the other methods use taParamPrefence.
     */
    protected TAParamPrefence mPerference = null;

    /**
     * One-shot flag so the main list scrolls its checked row toward the middle only on the first
     * onScroll that has visible rows; initListView does not reset it.
     */
    protected boolean mMainNeedScroll2Middle = true;

    protected TAParamsListAdapter mMainChartListAdapter = null;
    /**
     * Indexed by sub chart slot from 0, so adapter idx serves tab idx+1 and preference slot idx.
     */
    protected TAParamsListAdapter[] mArraySubChartListAdapter = null;

    /**
     * Per-slot counterpart of mMainNeedScroll2Middle; initListView recreates it with every entry
     * true.
     */
    protected boolean[] mArraySubNeedScroll2Middle = null;

    protected ViewGroup mContentView = null;

    /**
     * Centered spinner added over the content in setContentView; it starts hidden and only
     * showProgressBar toggles it.
     */
    protected XProgressBar mProgressbar = null;

    /**
     * Holds the selected indicators per chart and the volume overlay flag; the constructor
     * initialises it with the context the first time.
     */
    protected TAParamPrefence taParamPrefence;

    /**
     * Sub chart list id per slot; its length (ten) is the hard cap on how many sub chart tabs and
     * lists are built, whatever the configured maximum.
     */
    protected int[] mArraySubChartListViewID = {ID_SYMBOL_TA_SUBCHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB2CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB3CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB4CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB5CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB6CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB7CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB8CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB9CHART_SETTING_LIST,
            ID_SYMBOL_TA_SUB10CHART_SETTING_LIST};

    /**
     * Tab content container per sub chart slot, in the same order as mArraySubChartListViewID.
     */
    protected int[] mArrayTabLinearLayoutID = {AppResources.IdRes.id_symbol_ta_setting_sub_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub2_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub3_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub4_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub5_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub6_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub7_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub8_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub9_chart,
            AppResources.IdRes.id_symbol_ta_setting_sub10_chart};

    private String TAG_NAME_MAIN_CHART = "MainChart";
    private String TAG_NAME_SUB_CHART = "SubChart";
    private String TAG_NAME_SUB2_CHART = "Sub2Chart";

    /**
     * Receives the full-screen popup start/end notifications around the favourite-indicator editor
     * and is passed to each list adapter.
     */
    private ModeHost mHost = null;

    /**
     * Source of selected favourite indicators for the edit button state and of the chart data
     * rebuilt after an edit is confirmed.
     */
    private TAParamManager mTAIndicatorManager = null;

    /**
     * Must be set before an edit is confirmed, because the confirmation reads its parameter groups
     * to build the new data set.
     */
    private UIConfig mUIConfig = null;

    /**
     * 儲存當前商品ID
     */
    private String mSymbolID = null;

    /**
     * 當設定頁面顯示在全螢幕 PopupWindow 的狀況時，設定當前正在顯示編輯頁面
     */
    private boolean mbEditPageShown = false;

    /**
     * 表示當屏幕旋轉的時候是否立即關閉設定頁面。
     */
    private boolean mbCloseSettingViewWhenRotate = true;

    /**
     * 支援的副圖的最大張數
     */
    private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig))
            .getTaMaxSupportSubChartCount();

    /**
     * Passed unchanged to every list adapter created in initListView.
     */
    protected int mTaFreq;

    /**
     * Stored here and forwarded to each adapter only when initListView runs.
     */
    private List<Object> mPopupAnimationStyleParams = null;

    /**
     * Field initialisers, including mMaxSupportSubChartCount read from the UIConfig in
     * AppObjectStore, run right after super() and before setContentView, so the counts and id
     * arrays are ready when the layout is built. Both modes start on settingModeType, so the first
     * tab selection needs no onTabChanged call.
     */
    public TAParamView(final Context context, final AttributeSet attrs, final TAParamViewListener listener, final int taFreq, int settingModeType) {
        super(context, attrs);
        this.mContext = context;
        this.mListener = listener;
        this.mTaFreq = taFreq;
        this.defaultMode.setSettingModeType(settingModeType);
        this.currentMode.setSettingModeType(settingModeType);
        mTASettingDs = new TAParamDs();
        taParamPrefence = TAParamPrefence.getInstance();
        // Only the first view to find the preference uninitialised passes its context to init.
        if (!taParamPrefence.isInit()) {
            taParamPrefence.init(context);
        }
        setContentView(LAYOUT_SYMBOL_TA_SETTING_VIEW);
        // These three registrations are undone by onClose: the key and match report ones only when
        // it is called with true, the configuration one always but after a delay.
        EventBus.register("CALLBACK_KEYEVENT", this);
        MatchReportCallbacks.addListener(this);
        ConfigurationCallbacks.register(this);
    }

    /**
     * Inflates the panel, builds the tabs and wires every control; everything after the inflate
     * depends on ids in that layout.
     */
    private void setContentView(int tabSettingView) {
        LayoutInflater _LayoutInflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = (ViewGroup) _LayoutInflater.
                inflate(tabSettingView, null);
        addView(mContentView);

        if (_LayoutInflater != null) {
            mCloseText = (TextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_CLOSE_BTN);
            mEditText = (TextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_EDIT_BTN);
            mEditText.setVisibility(View.INVISIBLE);
            mTabHost = (TabHost) mContentView.findViewById(android.R.id.tabhost);
            mMainChartSettingList = (ListView) mContentView.findViewById(ID_SYMBOL_TA_MAINCHART_SETTING_LIST);

            // The array is sized by the configured maximum, but only as many lists as there are
            // known ids are looked up, so slots past ten stay null.
            int _SupportSubChartCount = mMaxSupportSubChartCount;

            mArraySubChartSettingList = new ListView[_SupportSubChartCount];

            // Example: a configured maximum of 12 still yields 10 sub chart tabs and lists.
            if (mMaxSupportSubChartCount > mArraySubChartListViewID.length) {
                _SupportSubChartCount = mArraySubChartListViewID.length;
            }

            // Lists are hidden in the layout by default as far as this code goes; each one that
            // gets a tab is made visible here.
            if (mMaxSupportSubChartCount > 0) {
                for (int idx = 0; idx < _SupportSubChartCount; idx++) {
                    mArraySubChartSettingList[idx] = (ListView) mContentView.findViewById(mArraySubChartListViewID[idx]);
                    mArraySubChartSettingList[idx].setVisibility(View.VISIBLE);
                }
            }

            // Title text comes from ThemeManager instead of the context resources used for the
            // other labels.
            AutoFitTextView title = (AutoFitTextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_TITLE);
            title.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_Setting));

            initCloseButtonListener();
            initEditButtonListener();

            String _MainChartName = (String) (mContext.getResources().getText(STRING_TA_SETTING_MAIN_CHART_TITLE));
            // total counts the main tab as well, so with 3 sub charts the main tab is id 0 of 4
            // and gets the left-edge background.
            View _MainChartIndicator = createTab(_MainChartName, 0, _SupportSubChartCount + 1);
            // TabHost must be set up before tabs are added
            mTabHost.setup();
            // Drops the platform divider between tab indicators; the per-position backgrounds from
            // createTab form the tab strip instead.
            mTabHost.getTabWidget().setDividerDrawable(null);
            mTabHost.addTab(mTabHost.newTabSpec(ChartTabConfig.getTabName(0)).
                    setIndicator(_MainChartIndicator).
                    setContent(AppResources.IdRes.id_symbol_ta_setting_main_chart));

            // Tab idx+1 shows list container idx, so the tab index equals the settingModeType that
            // currentMode later stores.
            for (int idx = 0; idx < _SupportSubChartCount; idx++) {
                String _SubNChartName = (String) (mContext.getResources().
                        getText(STRING_TA_SETTING_SUB_N_CHART_TITLE));
                // idx 0 formats the sub chart title with the numeral for 1; the format string
                // comes from resources.
                String _SubNChartTitle = String.format(_SubNChartName, convertSubChartIDToChineseNumber(idx + 1));
                View _SubNChartIndicator = createTab(_SubNChartTitle, idx + 1, _SupportSubChartCount + 1);
                mTabHost.addTab(mTabHost.newTabSpec(ChartTabConfig.getTabName(idx + 1)).
                        setIndicator(_SubNChartIndicator).
                        setContent(mArrayTabLinearLayoutID[idx]));
            }

            mHideIndicatorText = (TextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_ENABLE_INDICATOR_TEXT);

            mSwitch = (SwitchCompat) mContentView.findViewById(ID_SYMBOL_TA_SETTING_SWITCH);
            mSwitchText = (TextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_SWITCH_TEXT);
            // Reacts to every checked change, including the ones updateHideIndicatorItemUI causes
            // through setChecked, so programmatic updates also write the preference and notify
            // mListener.
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Reads the button's state rather than the checked argument; both carry the
                    // new state here.
                    if (compoundButton.isChecked()) {
                        mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
                        // 顯示回來
                        if (currentMode.isMainChart()) {
                            // set to most recent use one
                            taParamPrefence.setMainChartTA(taParamPrefence.getRecentUseMainChartTA());
                            mListener.onChanged(TAParamView.this, false);
                            mMainChartListAdapter.notifyDataSetChanged();
                        } else {
                            // Tab index to preference slot, for example tab 2 writes slot 1 and
                            // refreshes adapter 1. Passes false to onChanged, unlike row clicks,
                            // which pass true.
                            int _index = currentMode.getSettingModeType()- 1;
                            TechnicalIndicator _SubChartRecentUse = taParamPrefence.getRecentUseSubChartTA(_index);
                            taParamPrefence.setSubChartTA(_index, _SubChartRecentUse);
                            mListener.onChanged(TAParamView.this, false);
                            mArraySubChartListAdapter[_index].notifyDataSetChanged();
                        }
                    } else {
                        mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
                        // 隱藏
                        if (currentMode.isMainChart()) {
                            // Hiding stores None as the chart's indicator; findCheckedPos and
                            // updateHideIndicatorItemUI both treat None as nothing selected.
                            taParamPrefence.setMainChartTA(TechnicalIndicator.None);
                            mListener.onChanged(TAParamView.this, false);
                            mMainChartListAdapter.notifyDataSetChanged();
                        } else {
                            int _index = currentMode.getSettingModeType()- 1;
                            taParamPrefence.setSubChartTA(_index, TechnicalIndicator.None);
                            mListener.onChanged(TAParamView.this, false);
                            mArraySubChartListAdapter[_index].notifyDataSetChanged();
                        }
                    }
                }
            });

            // 顯示或隱藏疊加成交量
            mShowVolumeOverlapGroup = (RelativeLayout) mContentView.findViewById(ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_GROUP);
            mShowVolumeOverlapText = (TextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_TEXT);
            mShowVolumeOverlapSwitch = (SwitchCompat) mContentView.findViewById(ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_SWITCH);
            mShowVolumeOverlapSwitchText = (TextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_SWITCH_TEXT);

            mShowVolumeOverlapText.setText((String) (mContext.getResources().getText(STRING_TA_SETTING_SHOW_MAINCHART_VOLUME_OVERLAP_TITLE)));
            // Volume overlay applies to the main chart only; the group holding this switch is
            // hidden on sub chart tabs.
            mShowVolumeOverlapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    boolean _IsChecked = compoundButton.isChecked();
                    if (_IsChecked) {// 顯示疊加成交量
                        mShowVolumeOverlapSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
                    } else {// 隱藏疊加成交量
                        mShowVolumeOverlapSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
                    }
                    // The preference is written on every change, including those made by
                    // setChecked in updateShowVolumeOverlapItemUI.
                    taParamPrefence.setMainChartShowVolume(_IsChecked);
                    mListener.onChanged(TAParamView.this, false);
                }
            });

            mDummySeperatorView = mContentView.findViewById(ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_VIEW);

            mPerference = TAParamPrefence.getInstance();

            // Selecting the start tab before setOnTabChangedListener keeps this call from reaching
            // onTabChanged; currentMode already holds the same mode from the constructor.
            if (defaultMode.isMainChart()) {
                mTabHost.setCurrentTab(ChartTabConfig.getTabId(ChartTabConfig.MAIN_CHART));
            } else {
                int _CurSettingModeType = ChartTabConfig.getTabId(
                        defaultMode.getSettingModeType());
                mTabHost.setCurrentTab(_CurSettingModeType);
                // The edit button starts hidden and is shown only when the panel opens on a sub
                // chart tab.
                mEditText.setVisibility(View.VISIBLE);
            }

            mTabHost.setOnTabChangedListener(this);

            // TabHost is a FrameLayout, so adding the spinner after the content view draws it on
            // top, centered by the gravity set here.
            mProgressbar = new XProgressBar(mContext);
            int size = (int)getContext().getResources().getDimension(AppResources.DimenRes.dimen_progress_bar_normal);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;
            mProgressbar.setLayoutParams(layoutParams);
            addView(mProgressbar);
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every caller in this class passes true. With false, the key and match report listeners stay
     * registered and only the listener is told of the close.
     */
    public void onClose(boolean bMatchSymbol) {
        if (bMatchSymbol) {
            MatchReportCallbacks.removeListener(this);
            EventBus.unregister("CALLBACK_KEYEVENT", this);
        }
        mListener.onTAParamClosed(this, bMatchSymbol);
        // Unregistering is posted instead of done inline; onConfigurationChanged reaches here
        // through the close button, so the removal runs outside that callback.
        MainThread.postDelayed(new unRegisterConfigurationCallbackRunnable(this), 300);
    }

    /**
     * Any value other than true hides the spinner again without removing it.
     */
    public void showProgressBar(boolean show) {
        if(show){
            mProgressbar.setVisibility(View.VISIBLE);
        }else {
            mProgressbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The close button is the shared exit: back key, rotation and match report clicks all end in
     * the same onClose(true).
     */
    private void initCloseButtonListener() {
        mCloseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose(true);
            }
        });
    }

    /**
     * Puts a non-breaking space between each pair of characters. For example, a two-character
     * title becomes three characters, with the space at index 1. Each inserted space, at the odd
     * indices, gets a ScaleXSpan of (defaultTextSize + 1) tenths. With 8, that is 0.9.
     */
    private SpannableString createSpannalbeString(String string, int defaultTextSize) {
        StringBuilder builder = new StringBuilder();
        int length = string.length();
        for (int i = 0; i < length; i++) {
            builder.append(string.charAt(i));
            // No space follows the last character, so n characters become 2n-1 and every space
            // lands at an odd index; an empty string stays empty.
            if(i + 1 < length) {
                builder.append("\u00A0");//空格
            }
        }
        SpannableString str = new SpannableString(builder.toString());

        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                str.setSpan(new ScaleXSpan((defaultTextSize + 1) / 10f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return str;
    }

    /**
     * Builds one tab indicator from the tab layout; id is the tab's position and total the number
     * of tabs including the main one.
     */
    private View createTab(String indicatorName, int id, int total) {
        View _TabView = LayoutInflater.from(mContext).inflate(LAYOUT_SYMBOL_TA_SETTING_TAB_LAYOUT, null);
        TextView _TabTextView = (TextView) _TabView.findViewById(ID_SYMBOL_TA_SETTING_TABTEXT);
        _TabTextView.setText(createSpannalbeString(indicatorName, 8), TextView.BufferType.SPANNABLE);

        // Only the main chart and one sub chart
        if (1 == (total - 1)) {
            _TabView.setBackgroundResource(AppResources.IconRes.selector_symbol_ta_setting_tab_middle);
        } else {
            // With 4 tabs, id 0 gets the left background, id 3 the right one, and ids 1 and 2 the
            // middle one. A single tab with no sub charts is id 0 and gets the left one.
            if (0 == id) {
                _TabView.setBackgroundResource(AppResources.IconRes.selector_symbol_ta_setting_tab_left);
            } else if ((total - 1) == id) {
                _TabView.setBackgroundResource(AppResources.IconRes.selector_symbol_ta_setting_tab_right);
            } else {
                _TabView.setBackgroundResource(AppResources.IconRes.selector_symbol_ta_setting_tab_middle);
            }
        }

        return _TabView;
    }

    /**
     * Rebuilds all adapters from mTASettingDs and wires list clicks and scrolling. Reached only
     * through setTAParamDS, after host, manager, symbol and popup style are set.
     */
    private void initListView() {
        // Both arrays are sized by the configured maximum, so an adapter exists even for slots
        // beyond the ten lists that can be shown.
        mArraySubNeedScroll2Middle = new boolean[mMaxSupportSubChartCount];
        mArraySubChartListAdapter = new TAParamsListAdapter[mMaxSupportSubChartCount];

        for (int idx = 0; idx < mMaxSupportSubChartCount; idx++) {
            mArraySubNeedScroll2Middle[idx] = true;
        }

        // Without both main chart maps no main adapter is made, and the main list keeps any
        // previous adapter.
        if ((mTASettingDs.mMainChartListItemMap != null) && (mTASettingDs.mMainChartSubPageFlag != null)) {
            mMainChartListAdapter = new TAParamsListAdapter(mContext,
                    LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, mTASettingDs, ChartTabConfig.MAIN_CHART, mTaFreq);
            // Symbol, host, popup style and manager are copied into the adapter now; later calls
            // to the setters do not reach adapters already built.
            mMainChartListAdapter.setSymbolID(mSymbolID);
            mMainChartListAdapter.setTAParamChangedListener(new TAParamListener() {
                @Override
                public void onChanged() {
                    mListener.onChanged(TAParamView.this, true);
                }

                @Override
                public void onTAParamClosed() {
                    mListener.onTAParamClosed(TAParamView.this, true);
                }
            });
            mMainChartListAdapter.setModeHost(mHost);
            mMainChartListAdapter.setPopupAnimationStyleParam(mPopupAnimationStyleParams);
            mMainChartListAdapter.setTAIndicatorManager(mTAIndicatorManager);
            mMainChartSettingList.setAdapter(mMainChartListAdapter);
            mMainChartSettingList.refreshDrawableState();
            // One scroll listener serves every list and tells them apart by comparing the view it
            // receives.
            mMainChartSettingList.setOnScrollListener(mMove2MiddleScroller);
            mMainChartSettingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row position maps to an indicator mid through the data set; only a positive
                    // mid from TechnicalIndicator.fromMid is stored, other rows are ignored.
                    int _Mid = mTASettingDs.getMainChartListMidItemMap().get(position);
                    TechnicalIndicator _TechnicalIndicator = TechnicalIndicator.fromMid(_Mid);
                    if (_TechnicalIndicator.getMid() > 0) {
                        taParamPrefence.setMainChartTA(_TechnicalIndicator);
                        mListener.onChanged(TAParamView.this, true);
                    }
                }
            });
        }

        // Every sub chart slot shares the same sub chart name and mid lists from the data set;
        // only the slot index passed to the adapter differs.
        if ((mTASettingDs.mSubChartListItemMap != null) && (mTASettingDs.mSubChartSubPageFlag != null)) {
            for (int idx = 0; idx < mMaxSupportSubChartCount; idx++) {
                mArraySubChartListAdapter[idx] = new TAParamsListAdapter(mContext,
                        LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, mTASettingDs, idx + 1, mTaFreq);
                mArraySubChartListAdapter[idx].setSymbolID(mSymbolID);
                mArraySubChartListAdapter[idx].setTAParamChangedListener(new TAParamListener() {
                    @Override
                    public void onChanged() {
                        mListener.onChanged(TAParamView.this, true);
                    }

                    @Override
                    public void onTAParamClosed() {
                        mListener.onTAParamClosed(TAParamView.this, true);
                    }
                });
                // Copy of the loop index for the anonymous listeners, which need it after the loop
                // has moved on.
                final int appliedIndex = idx;
                // A favourite-indicator change in one slot can affect the edit button and the
                // other slots, so both are refreshed.
                mArraySubChartListAdapter[idx].setTAFavIndicatorChangeListener(new ParamChangedListener() {

                    @Override
                    public void onChanged() {
                        // 變更了，檢查一下是否編輯愛用指標按鈕要enable或disable
                        updateEditBtnStatus();
                        notifyOtherSubChartListAdapter(appliedIndex);
                    }
                });
                mArraySubChartListAdapter[idx].setModeHost(mHost);
                mArraySubChartListAdapter[idx].setPopupAnimationStyleParam(mPopupAnimationStyleParams);
                mArraySubChartListAdapter[idx].setTAIndicatorManager(mTAIndicatorManager);
                // Slots past the ten list ids have an adapter but no list to attach it to.
                if (idx >= mArraySubChartListViewID.length) {
                    continue;
                }
                mArraySubChartSettingList[idx].setAdapter(mArraySubChartListAdapter[idx]);
                mArraySubChartSettingList[idx].refreshDrawableState();
                mArraySubChartSettingList[idx].setOnScrollListener(mMove2MiddleScroller);
                mArraySubChartSettingList[idx].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int _Mid = mTASettingDs.getSubChartListMidItemMap().get(position);
                        TechnicalIndicator _TechnicalIndicator = TechnicalIndicator.fromMid(_Mid);
                        if (_TechnicalIndicator.getMid() > 0) {
                            taParamPrefence.setSubChartTA(appliedIndex, _TechnicalIndicator);
                            mListener.onChanged(TAParamView.this, true);
                        }
                    }
                });
            }
        }

        // These refresh the edit button, hide switch and volume switch for the current tab; the
        // two switch updates can fire their listeners through setChecked.
        updateEditBtnStatus();
        updateHideIndicatorItemUI();
        updateShowVolumeOverlapItemUI();
    }

    /**
     * Enabled only while the manager has at least one selected indicator; the color follows the
     * enabled state.
     */
    public void updateEditBtnStatus() {
        if (mTAIndicatorManager.getSelectedIndicators().size() > 0) {
            // The view is touched only when the enabled state actually changes.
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
     * Refreshes every sub chart adapter except slot currentChartID, which is 0-based like the
     * adapter array; needs initListView to have filled the array.
     */
    public void notifyOtherSubChartListAdapter(int currentChartID) {
        for (int idx = 0; idx < mMaxSupportSubChartCount; idx++) {
            if (idx != currentChartID) {
                mArraySubChartListAdapter[idx].notifyDataSetChanged();
            }
        }
    }

    /**
     * Centres the checked row once per list. onScroll fires on layout as well as on user scrolls,
     * and the per-list flags stop it after the first call with visible rows.
     */
    protected AbsListView.OnScrollListener mMove2MiddleScroller = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Stays 0 if the view matches no list; findCheckedPos then searches the main chart
            // data.
            int _CurrentListType = 0;

            if (view == mMainChartSettingList) {
                // Layout can report zero visible rows before rows exist; returning without
                // clearing the flag retries on a later call.
                if (!mMainNeedScroll2Middle || visibleItemCount == 0) {
                    return;
                }
                mMainNeedScroll2Middle = false;
                _CurrentListType = ChartTabConfig.getTabId(0);
            }

            // Only the first ten lists exist, so the search stops at the same cap used when
            // building them.
            int _SupportSubChartCount = mMaxSupportSubChartCount;
            if (mMaxSupportSubChartCount > mArraySubChartListViewID.length) {
                _SupportSubChartCount = mArraySubChartListViewID.length;
            }

            for (int idx = 0; idx < _SupportSubChartCount; idx++) {
                if (view == mArraySubChartSettingList[idx]) {
                    if (!mArraySubNeedScroll2Middle[idx] || visibleItemCount == 0) {
                        return;
                    }
                    mArraySubNeedScroll2Middle[idx] = false;
                    _CurrentListType = ChartTabConfig.getTabId(idx + 1);
                }
            }

            // Example with 20 rows and 6 visible (half is 3): checked row 10 selects row 7;
            // checked row 18 is past 17, so it selects the last row, 19; checked row 1 gives -2,
            // clamped to 0.
            final int checkedPos = findCheckedPos(_CurrentListType);
            final AbsListView finalView = view;

            int selectPos;
            //最尾部幾項
            if (checkedPos > totalItemCount - visibleItemCount / 2) {
                selectPos = totalItemCount - 1;
            } else {
                selectPos = checkedPos - visibleItemCount / 2;
            }
            final int finalSelectPos = selectPos >= 0 ? selectPos : 0;

            // The list is hidden now and shown again once setSelection has run in the posted
            // runnable, so the jump to the new position is not drawn.
            view.clearFocus();
            //在下一次ui更新時生效
            view.setVisibility(View.INVISIBLE);
            view.post(new Runnable() {
                @Override
                public void run() {
                    finalView.setSelection(finalSelectPos);
                    finalView.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Entry point for data; rebuilds every adapter and listener, so it may be called again after
     * the favourite-indicator editor changes the data.
     */
    public void setTAParamDS(TAParamDs ds) {
        mTASettingDs = ds;
        initListView();
    }

    /**
     * Returns the row index of the chart's current indicator, or 0 when it is None or its mid is
     * not in the list.
     */
    private int findCheckedPos(int _CurrentListType) {
        int _SubChartID = ChartTabConfig.getTabId(_CurrentListType);
        if (ChartTabConfig.MAIN_CHART == _SubChartID) {
            TechnicalIndicator technicalIndicator = taParamPrefence.getMainChartTA();
            if (technicalIndicator == TechnicalIndicator.None) {
                return 0;
            }
            // Compares each row's mid with the stored indicator's mid; the first match wins.
            for (int idx = 0; idx < mTASettingDs.getDataSize(ChartTabConfig.MAIN_CHART); idx++) {
                int _Mid = mTASettingDs.getMainChartListMidItemMap().get(idx);
                int mid = taParamPrefence.getMainChartTA().getMid();
                if (mid == _Mid) {
                    return idx;
                }
            }

        } else {
            // Sub chart ids start at 1, so id k reads preference slot k-1.
            int sub = _SubChartID - 1;
            TechnicalIndicator technicalIndicator = taParamPrefence.getSubChartTA(sub);
            if (technicalIndicator == TechnicalIndicator.None) {
                return 0;
            }
            for (int idx = 0; idx < mTASettingDs.getDataSize(_SubChartID); idx++) {
                int _Mid = mTASettingDs.getSubChartListMidItemMap().get(idx);
                int mid = taParamPrefence.getSubChartTA(sub).getMid();
                if (mid == _Mid) {
                    return idx;
                }
            }

        }
        return 0;
    }

    /**
     * Key-down events are not consumed, so other key listeners still receive them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Only release of the back key closes the panel, and that event is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// Back Key
            onClose(true);
            return true;
        }

        return false;
    }

    /**
     * Always returns true, whatever the panel state.
     */
    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    /**
     * Tapping a match report notification closes the panel and detaches its listeners.
     */
    @Override
    public void onMatchReportNotificationClick(PushMsgType pushMsgType) {
        onClose(true);
    }

    /**
     * Performing a click runs the close button's listener, so rotation closes the panel exactly as
     * a tap would. The flag is never set to false in this class.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 讓關閉按鈕跟屏幕旋轉裡的事件綁一起。
        if (mbCloseSettingViewWhenRotate) {
            mCloseText.performClick();
        }
    }

    /**
     * Tabs are found by comparing the tag against ChartTabConfig.getTabName for each index in
     * turn.
     */
    @Override
    public void onTabChanged(String s) {
        int _SupportSubChartCount = mMaxSupportSubChartCount;

        // The loop stops at the matching index, so the edit button ends hidden on the main tab and
        // visible on any sub chart tab.
        for (int idx = 0; idx < _SupportSubChartCount + 1; idx++) {
            if (idx == 0) {
                mEditText.setVisibility(View.INVISIBLE);
            } else {
                mEditText.setVisibility(View.VISIBLE);
            }
            // The tab index becomes the mode type directly: 0 for the main chart, k for sub chart
            // k.
            if (s.equals(ChartTabConfig.getTabName(idx))) {
                currentMode.setSettingModeType(idx);
                break;
            }
        }
        // Both switch rows are refreshed for the new tab; their setChecked calls may fire the
        // switch listeners.
        updateHideIndicatorItemUI();
        updateShowVolumeOverlapItemUI();
    }

    /**
     * Sets the label and switch from the stored indicator of the current chart; the switch is on
     * unless that indicator's mid equals None's.
     */
    private void updateHideIndicatorItemUI() {
        boolean _Checked;
        if (currentMode.isMainChart()) {
            String _HideIndicatorName = (String) (mContext.getResources().
                    getText(STRING_TA_SETTING_HIDEINDICATOR_MAINCHART_TITLE));
            mHideIndicatorText.setText(_HideIndicatorName);
            int mid = mPerference.getMainChartTA().getMid();
            _Checked = mid != TechnicalIndicator.None.getMid();
        } else {
            String _HideIndicatorName = (String) (mContext.getResources().
                    getText(STRING_TA_SETTING_HIDEINDICATOR_SUBCHART_TITLE));
            // Example: on tab 3 the label uses the numeral for 3 and the switch reads preference
            // slot 2.
            int _SubChartID = currentMode.getSettingModeType();

            String _HideIndicatorTitle = String.format(_HideIndicatorName,
                    convertSubChartIDToChineseNumber(_SubChartID));

            mHideIndicatorText.setText(_HideIndicatorTitle);
            int mid = mPerference.getSubChartTA(_SubChartID - 1).getMid();
            _Checked = mid != TechnicalIndicator.None.getMid();
        }
        // setChecked fires the switch listener only when the state changes, and that listener then
        // writes the preference and calls mListener.onChanged.
        mSwitch.setChecked(_Checked);

        if (_Checked) {
            mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
        } else {
            mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
        }
    }

    /**
     * Moves the separator so the layout closes up when the volume row is hidden on sub chart tabs.
     */
    private void updateShowVolumeOverlapItemUI() {
        boolean _ShowVolume = taParamPrefence.isMainChartShowVolume();
        if (currentMode.isMainChart()) {
            mShowVolumeOverlapGroup.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDummySeperatorView.getLayoutParams();
            // RelativeLayout keeps one anchor per rule, so this replaces whatever BELOW anchor the
            // separator had.
            layoutParams.addRule(RelativeLayout.BELOW, ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_GROUP);
            mDummySeperatorView.setLayoutParams(layoutParams);
        } else {
            mShowVolumeOverlapGroup.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDummySeperatorView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, AppResources.IdRes.id_hide_indicator_item);
            mDummySeperatorView.setLayoutParams(layoutParams);
        }
        // The flag is shared by every tab, so the volume switch reads the same value whichever tab
        // is shown.
        mShowVolumeOverlapSwitch.setChecked(_ShowVolume);
        if (_ShowVolume) {
            mShowVolumeOverlapSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
        } else {
            mShowVolumeOverlapSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
        }
    }

    /**
     * mbEditPageShown blocks a second editor from opening while one is on screen; both editor
     * listener callbacks clear it.
     */
    private void initEditButtonListener() {
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mbEditPageShown) {
                    return;
                }

                mbEditPageShown = true;
                onEdit();
            }
        });
    }

    public void setIModeHost(ModeHost host) {
        mHost = host;
    }

    public void setTAIndicatorManager(TAParamManager mgr) {
        mTAIndicatorManager = mgr;
    }

    /**
     * Needs mHost, since it is dereferenced here without a check; the editor is opened for the
     * main or sub chart list depending on the current tab.
     */
    private void onEdit() {
        // edit favorate indicator
        boolean isMainChart = currentMode.isMainChart();
        EditFavIndicatorView editView = new EditFavIndicatorView(mContext, null, isMainChart, mTAIndicatorManager, new TAEditFavIndicatorViewChangeListener());
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, editView);
    }

    /**
     * Closes the editor popup and, when the user confirmed, rebuilds the data set from the
     * manager.
     */
    private class TAEditFavIndicatorViewChangeListener implements FavIndicatorEditListener {
        @Override
        public void onChanged(boolean userTriggerByOkButton) {
            mbEditPageShown = false;
            // Only confirmation rebuilds data; a change reported without the OK button just closes
            // the popup.
            if (userTriggerByOkButton) {
                mTAIndicatorManager.refreshIndicators(false);

                // A new data set is built from the refreshed manager and handed to updateParamView
                // instead of to this view's setTAParamDS.
                TAParamDs ds = new TAParamDs();
                ds.setMainChartSettingData(mTAIndicatorManager.getMainChartNames(), mTAIndicatorManager.getMainChartSubPageFlags(),
                        mTAIndicatorManager.getMainChartSubPageItems(), mTAIndicatorManager.getMainChartMids());
                ds.setSubChartSettingData(mTAIndicatorManager.getSubChartNames(), mTAIndicatorManager.getSubChartSubPageFlags(),
                        mTAIndicatorManager.getSubChartSubPageItems(), mTAIndicatorManager.getSubChartMids());
                // Reads mUIConfig without a check, so setUIConfig must have been called before an
                // edit is confirmed.
                ds.setTAParamRange(mUIConfig.getTaParamGroups());
                mTAIndicatorManager.updateParamView(ds);
            }
            // The sender passed to the host here is this listener object, not the enclosing view.
            if (mHost != null) {
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
            }
        }

        /**
         * Cancelling frees the edit guard and closes the popup without touching indicators.
         */
        @Override
        public void onTAEditFavIndicatorViewCancel() {
            mbEditPageShown = false;
            if (mHost != null) {
                mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
            }
        }
    }

    /**
     * Used only when an edit is confirmed, to supply parameter ranges for the rebuilt data set.
     */
    public void setUIConfig(UIConfig config) {
        mUIConfig = config;
    }

    /**
     * The list is stored by reference and handed to each adapter when initListView runs.
     */
    public void setPopupAnimationStyleParam(List<Object> exchangeRate) {
        mPopupAnimationStyleParams = exchangeRate;
    }

    /**
     * Affects only adapters created after this call, since initListView copies the value into each
     * one.
     */
    public void setSymbolID(String symbolID) {
        mSymbolID = symbolID;
    }

    /**
     * Delayed task posted by onClose; holds the listener to remove from ConfigurationCallbacks.
     */
    class unRegisterConfigurationCallbackRunnable implements Runnable {

        ConfigurationCallbacks.ConfigurationListener mCallBack = null;

        public unRegisterConfigurationCallbackRunnable(ConfigurationCallbacks.ConfigurationListener callBack) {
            mCallBack = callBack;
        }

        /**
         * Clearing the reference makes a second run do nothing.
         */
        public void run() {
            if (mCallBack != null) {
                ConfigurationCallbacks.unregister(mCallBack);
                mCallBack = null;
            }
        }
    }

    /**
     * Converts a sub chart number from 1 to 10 into the numeral used in tab titles and the
     * hide-switch label; any other number yields an empty string.
     */
    private String convertSubChartIDToChineseNumber(int subChartID) {

        String _ChineseNumber = "";
        switch (subChartID) {
            case 1:
                _ChineseNumber = "一";
                break;
            case 2:
                _ChineseNumber = "二";
                break;
            case 3:
                _ChineseNumber = "三";
                break;
            case 4:
                _ChineseNumber = "四";
                break;
            case 5:
                _ChineseNumber = "五";
                break;
            case 6:
                _ChineseNumber = "六";
                break;
            case 7:
                _ChineseNumber = "七";
                break;
            case 8:
                _ChineseNumber = "八";
                break;
            case 9:
                _ChineseNumber = "九";
                break;
            case 10:
                _ChineseNumber = "十";
                break;
        }

        return _ChineseNumber;
    }
}
