/*
 * Builds the technical-indicator settings panel as a TabHost with one tab for the main chart and
 * one tab per sub-chart, each showing a list of indicators. The constructor inflates the layout,
 * builds the tabs and switches, and registers for key, match-report and configuration callbacks.
 * The list adapters are only created when setTAParamDS calls initListView, so
 * setTAIndicatorManager, setIModeHost, setSymbolID and setPopupAnimationStyleParam must run first:
 * each adapter is handed those values at creation, and updateEditBtnStatus reads the manager.
 * Picking a row or flipping a switch writes to the shared TAParamPrefence instance and then
 * reports to TAParamViewListener. onClose reverses the registrations.
 */
package com.garnebex.djtamodule.ta.param;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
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
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djtamodule.R;
import com.garnebex.djtamodule.tacoreview.svc.symbol.taparam.TAParamPrefence;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 技術指標參數設定畫面, 以分頁顯示主圖與各副圖的指標列表.
 */
public class TAParamView extends TabHost implements TabHost.OnTabChangeListener, ConfigurationCallbacks.ConfigurationListener, KeyEventListener, MatchReportCallbacks.MatchReportListener, EditorOpenListener {
    private static final Logger logger = LoggerFactory.getLogger(TAParamView.class);
    protected static final int ID_SYMBOL_TA_SETTING_CLOSE_BTN                                   = R.id.id_ta_setting_close;
    protected static final int ID_SYMBOL_TA_SETTING_TITLE                                       = R.id.id_ta_setting_title;
    protected static final int ID_SYMBOL_TA_SETTING_TABTEXT                                     = R.id.id_symbol_ta_setting_tabtext;
    protected static final int ID_SYMBOL_TA_MAINCHART_SETTING_LIST                              = R.id.id_symbol_ta_mainchart_list;
    protected static final int ID_SYMBOL_TA_SETTING_EDIT_BTN = R.id.id_ta_setting_edit_favindicator;
    protected static final int ID_SYMBOL_TA_SETTING_ENABLE_INDICATOR_TEXT                       = R.id.id_symbol_ta_setting_enable_indicator_text;
    protected static final int ID_SYMBOL_TA_SETTING_SWITCH = R.id.id_symbol_ta_setting_switch;
    protected static final int ID_SYMBOL_TA_SETTING_SWITCH_TEXT = R.id.id_symbol_ta_setting_switch_text;
    protected static final int ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_GROUP = R.id.id_show_volume_overlap_group;
    protected static final int ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_TEXT = R.id.id_symbol_ta_setting_show_volume_overlap_text;
    protected static final int ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_SWITCH = R.id.id_symbol_ta_setting_show_volume_overlap_switch;
    protected static final int ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_SWITCH_TEXT = R.id.id_symbol_ta_setting_show_volume_overlap_switch_text;
    protected static final int ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_VIEW                        = R.id.id_dummy_seperator;
    protected static final int ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_BODY_VIEW                   = R.id.id_dummy_seperator_body;
    protected static final int ID_SYMBOL_TA_SUBCHART_SETTING_LIST                               = R.id.id_symbol_ta_subchart_list;
    protected static final int ID_SYMBOL_TA_SUB2CHART_SETTING_LIST                              = R.id.id_symbol_ta_sub2chart_list;
    protected static final int ID_SYMBOL_TA_SUB3CHART_SETTING_LIST                              = R.id.id_symbol_ta_sub3chart_list;
    protected static final int ID_SYMBOL_TA_SUB4CHART_SETTING_LIST                              = R.id.id_symbol_ta_sub4chart_list;
    protected static final int ID_SYMBOL_TA_SUB5CHART_SETTING_LIST                              = R.id.id_symbol_ta_sub5chart_list;
    protected static final int ID_SYMBOL_TA_SUB6CHART_SETTING_LIST                              = R.id.id_symbol_ta_sub6chart_list;
    protected static final int ID_SYMBOL_TA_SUB7CHART_SETTING_LIST                              = R.id.id_symbol_ta_sub7chart_list;
    protected static final int ID_SYMBOL_TA_SUB8CHART_SETTING_LIST                              = R.id.id_symbol_ta_sub8chart_list;
    protected static final int ID_SYMBOL_TA_SUB9CHART_SETTING_LIST                              = R.id.id_symbol_ta_sub9chart_list;
    protected static final int ID_SYMBOL_TA_SUB10CHART_SETTING_LIST                             = R.id.id_symbol_ta_sub10chart_list;
    protected static final int LAYOUT_SYMBOL_TA_SETTING_VIEW                                    = R.layout.layout_symbol_ta_param_view2;
    protected static final int LAYOUT_SYMBOL_TA_SETTING_TAB_LAYOUT                              = R.layout.layout_symbol_ta_param_tablayout;
    protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW                                = R.layout.layout_symbol_ta_param_row_view;
    protected static final int STRING_TA_SETTING_MAIN_CHART_TITLE                               = R.string.main_chart_setting_title;
    protected static final int STRING_TA_SETTING_SUB_CHART_TITLE                                = R.string.sub_chart_setting_title;
    protected static final int STRING_TA_SETTING_SUB2_CHART_TITLE = R.string.sub2_chart_setting_title;
    protected static final int STRING_TA_SETTING_SUB_N_CHART_TITLE                              = R.string.subN_chart_setting_title;
    protected static final int STRING_TA_SETTING_HIDEINDICATOR_MAINCHART_TITLE                  = R.string.string_TAT_TASetting_HideIndicatorItem_MainChart;
    protected static final int STRING_TA_SETTING_HIDEINDICATOR_SUBCHART_TITLE                   = R.string.string_TAT_TASetting_HideIndicatorItem_SubChart;
    protected static final int STRING_TA_SETTING_SWITCH_SHOW_TEXT = R.string.string_TAT_TASetting_HideIndicatorItem_SwitchText_Show;
    protected static final int STRING_TA_SETTING_SWITCH_HIDE_TEXT = R.string.string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide;
    protected static final int STRING_TA_SETTING_SHOW_MAINCHART_VOLUME_OVERLAP_TITLE = R.string.string_TAT_TASetting_ShowMainChartVolumeOverlapText;
    /** 此class的tag */
    private final String TAG = getClass().getSimpleName();

    /** 客製化的參數監聽器 */
    protected TAParamViewListener mListener;
    /** contex instance */
    protected Context mContext;
    protected ViewGroup mContentView;
    protected View mCloseText;
    protected TextView mEditText;
    protected TextView mHideIndicatorText;
    protected SwitchCompat mSwitch;
    protected TextView mSwitchText;
    protected RelativeLayout mShowVolumeOverlapGroup;
    protected TextView mShowVolumeOverlapText;
    protected SwitchCompat mShowVolumeOverlapSwitch;
    protected TextView mShowVolumeOverlapSwitchText;
    protected View mDummySeperatorView;
    protected View mDummySeperatorViewBody;
    /** the progress bar. */
    protected XProgressBar mProgressbar;
    /**
     * Row data for every list. The constructor starts with an empty instance, and setTAParamDS
     * replaces it before any adapter reads it.
     */
    protected TAParamDs mTASettingDs;
    /** 儲存預設顯示的技術指標相關參數. */
    protected ChartTabSettings defaultMode = new ChartTabSettings();
    /** 儲存當前指標相關參數 */
    protected ChartTabSettings currentMode = new ChartTabSettings();
    /** 用來判別是否需要將主圖的list捲軸移至配對選取的item */
    protected boolean mMainNeedScroll2Middle = true;
    /** 用來判別是否需要將副圖的list捲軸移至配對選取的item */
    protected boolean[] mArraySubNeedScroll2Middle = null;

    /** 負責主圖tab中的listview傳資料給adapter */
    protected ListView mMainChartSettingList;
    protected TAParamsListAdapter mMainChartListAdapter;
    /** 負責副圖tab中的listview傳資料給adapter */
    protected TAParamsListAdapter[] mArraySubChartListAdapter = null;
    protected ListView[] mArraySubChartSettingList = null;
    /**
     * Index i holds the list for sub-chart i + 1, so the array's length of ten caps how many
     * sub-chart tabs can be built, whatever UIConfig allows.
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

    /** tab content layout id of each sub chart */
    protected int[] mArrayTabLinearLayoutID = {R.id.id_symbol_ta_setting_sub_chart,
                                               R.id.id_symbol_ta_setting_sub2_chart,
                                               R.id.id_symbol_ta_setting_sub3_chart,
                                               R.id.id_symbol_ta_setting_sub4_chart,
                                               R.id.id_symbol_ta_setting_sub5_chart,
                                               R.id.id_symbol_ta_setting_sub6_chart,
                                               R.id.id_symbol_ta_setting_sub7_chart,
                                               R.id.id_symbol_ta_setting_sub8_chart,
                                               R.id.id_symbol_ta_setting_sub9_chart,
                                               R.id.id_symbol_ta_setting_sub10_chart};
    /** tab host ui */
    protected TabHost mTabHost;
    /** 儲存使用者選擇的各種技術指標的偏好設定 */
    protected TAParamPrefence mPerference;

    private String TAG_NAME_MAIN_CHART                                            = "MainChart";
    private String TAG_NAME_SUB_CHART                                             = "SubChart";
    private String TAG_NAME_SUB2_CHART = "Sub2Chart";

    /** mode window host */
    private ModeHost mHost                                            = null;
    /**
     * Handed to each adapter in initListView, so it must be set before setTAParamDS to reach the
     * lists.
     */
    private String mSymbolID;
    /** 技術指標的參數設定manager */
    private TAParamManager mTAIndicatorManager                        = null;
    /** 使用者的ui偏好設定 */
    private UIConfig mUIConfig                                        = null;
    /** 用來記錄編輯頁面是否已開啟 */
    private boolean mbEditPageShown                                   = false;
    /** want close TATA setting view when rotate device */
    private boolean mbCloseSettingViewWhenRotate                      = true;
    /** 副圖表格數支援的上限值 */
    private int mMaxSupportSubChartCount                              = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();
    /** popup動畫樣式參數 */
    private List<Object> mPopupAnimationStyleParams                   = null;
    /** technical analysis frequency. */
    protected int mTaFreq;
    /**
     * Single shared instance. Every switch and row click writes the chosen indicator here, and the
     * hide switch and findCheckedPos read it back.
     */
    protected TAParamPrefence taParamPrefence;
    /**
     * 此class為主圖與副圖表格列表會使用到的scrollListener；
     * 該listener利用圖表列表的scroll callback來達到將list捲軸移至配對選取的item。
     */
    protected AbsListView.OnScrollListener mMove2MiddleScroller = new AbsListView.OnScrollListener() {
        // Runs on each scroll callback, including the first layout pass. The first call with
        // visible rows after a flag is set scrolls that list once, so the checked indicator sits
        // near the middle.
        @Override
        public void onScroll(final AbsListView absListView, int firstVisibleItem, 
                             int visibleItemCount, int totalItemCount) {
            // Stays 0 if the list is neither the main list nor a known sub list. The same is true
            // when the main list matched, because its flag check returns early otherwise.
            int tabId = 0;
            if (absListView == mMainChartSettingList) {
                if (!mMainNeedScroll2Middle || 0 == visibleItemCount) {
                    return;
                }
                mMainNeedScroll2Middle = false;
                tabId = ChartTabSettings.getTabId(0);
            }

            int ARRAY_LIST_VIEW_ID_LENGTH = mArraySubChartListViewID.length;
            // Only lists that both have a layout ID and fit the configured count exist, so the
            // loop runs to the smaller of the two, for example min(12, 10) = 10.
            int iSubCount = (mMaxSupportSubChartCount > ARRAY_LIST_VIEW_ID_LENGTH)?ARRAY_LIST_VIEW_ID_LENGTH:mMaxSupportSubChartCount;
            for(int i = 0; i < iSubCount; i++) {
                if(absListView == mArraySubChartSettingList[i]) {
                    if (!mArraySubNeedScroll2Middle[i] || 0 == visibleItemCount) {
                        return;
                    }
                    // The flag is cleared before scrolling, so setSelection's own scroll callbacks
                    // do not re-run the centring.
                    mArraySubNeedScroll2Middle[i] = false;
                    tabId = ChartTabSettings.getTabId(i + 1);
                }
            }

            int checkedPos = findCheckedPos(tabId);
            // Worked case: 6 visible rows gives offsetCount 3. With checkedPos 10 and 20 rows, 10
            // is not above 17, so firstIndex is 7 and row 10 lands about mid-screen. With
            // checkedPos 18, firstIndex becomes 19, the last row.
            int offsetCount = visibleItemCount / 2;
            int firstIndex = 0;
            if(checkedPos > totalItemCount - offsetCount) {
                firstIndex = totalItemCount - 1;
            } else {
                firstIndex = checkedPos - offsetCount;
            }
            // A checked row near the top, such as position 1 with offset 3, would give -2. It is
            // clamped to the first row.
            if(firstIndex < 0) {
                firstIndex = 0;
            }

            absListView.clearFocus();
            // The list is hidden until the posted setSelection has run, so the jump from the top
            // to the target row is not seen. It is shown again in the same runnable.
            absListView.setVisibility(View.INVISIBLE);
            final int finalFirstIndex = firstIndex;
            absListView.post(new Runnable() {
                @Override
                public void run() {
                    absListView.setSelection(finalFirstIndex);
                    absListView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }
    };

    
    /**
     * initialMode picks the first tab: 0 for the main chart, n for sub-chart n. It seeds both the
     * default and the current mode.
     */
    public TAParamView(Context context, AttributeSet attrs, TAParamViewListener tAParamViewListener,
                       int taFreq, int initialMode) {
        super(context, attrs);
        this.mContext = context;
        this.mListener = tAParamViewListener;
        this.mTaFreq = taFreq;
        this.defaultMode.setSettingModeType(initialMode);
        this.currentMode.setSettingModeType(initialMode);
        this.mTASettingDs = new TAParamDs();

        // The preference singleton is initialised at most once across views. Later views reuse the
        // loaded state.
        taParamPrefence = TAParamPrefence.getInstance();
        if (!taParamPrefence.isInit()) {
            taParamPrefence.init(context);
        }
        setContentView(LAYOUT_SYMBOL_TA_SETTING_VIEW);

        // These three registrations are undone in onClose: the key and match-report ones only when
        // needNotify is true, the configuration one always, after a delay.
        EventBus.register("CALLBACK_KEYEVENT", this);
        MatchReportCallbacks.addListener(this);
        ConfigurationCallbacks.register(this);
    }
    
    /**
     * Inflates the panel into this TabHost, then finds the views, builds one main tab plus one tab
     * per supported sub-chart, and wires the hide switch and the volume-overlap switch. The edit
     * button starts invisible.
     */
    private void setContentView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContentView = (ViewGroup) inflater.inflate(layoutResID, null);
        this.addView(mContentView);

        if (inflater != null) {
            mCloseText = mContentView.findViewById(ID_SYMBOL_TA_SETTING_CLOSE_BTN);
            mEditText = (TextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_EDIT_BTN);
            mEditText.setVisibility(View.INVISIBLE);
            mTabHost = (TabHost)mContentView.findViewById(android.R.id.tabhost);
            mMainChartSettingList = (ListView)mContentView.findViewById(ID_SYMBOL_TA_MAINCHART_SETTING_LIST);

            // The array is sized to the configured maximum, but only the first min(max, 10) slots
            // get a ListView. Any slots past ten stay null.
            mArraySubChartSettingList = new ListView[mMaxSupportSubChartCount];
            int ARRAY_LIST_VIEW_ID_LENGTH = mArraySubChartListViewID.length;
            int iSubCount = (mMaxSupportSubChartCount > ARRAY_LIST_VIEW_ID_LENGTH)?ARRAY_LIST_VIEW_ID_LENGTH:mMaxSupportSubChartCount;
            if (mMaxSupportSubChartCount > 0) {
                for(int i = 0; i < iSubCount; i++) {
                    mArraySubChartSettingList[i] = (ListView)mContentView.findViewById(mArraySubChartListViewID[i]);
                    mArraySubChartSettingList[i].setVisibility(View.VISIBLE);
                }
            }

            AutoFitTextView titleView = (AutoFitTextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_TITLE);
            titleView.setText(ThemeManager.getInstance().getUIText(R.string.string_TAT_Setting));
            
            initCloseButtonListener();
            initEditButtonListener();

            String mainTitle = (String)mContext.getResources().getText(STRING_TA_SETTING_MAIN_CHART_TITLE);
            // tabCount is the total number of tabs, main plus sub-charts, so createTab can tell
            // the first, middle and last positions apart.
            View mainTabView = createTab(mainTitle, 0, iSubCount + 1);

            mTabHost.setup();
            mTabHost.getTabWidget().setDividerDrawable(null);

            // Tab tags come from ChartTabSettings.getTabName, and onTabChanged matches against the
            // same names to recover the chart index.
            mTabHost.addTab(mTabHost.newTabSpec(ChartTabSettings.getTabName(0)).setIndicator(mainTabView).
                            setContent(R.id.id_symbol_ta_setting_main_chart));

            for(int i = 0; i < iSubCount; i++) {
                String subNTitle = (String)mContext.getResources().getText(STRING_TA_SETTING_SUB_N_CHART_TITLE);
                // The title resource is formatted with the numeral for sub-chart i + 1 from
                // convertSubChartIDToChineseNumber.
                View subNTabView = createTab(String.format(subNTitle,convertSubChartIDToChineseNumber(i+1)), i + 1, iSubCount + 1);
                mTabHost.addTab(mTabHost.newTabSpec(ChartTabSettings.getTabName(i + 1)).setIndicator(subNTabView).
                                setContent(mArrayTabLinearLayoutID[i]));
            }


            mHideIndicatorText = (TextView)mContentView.findViewById(ID_SYMBOL_TA_SETTING_ENABLE_INDICATOR_TEXT);
            mSwitch = (SwitchCompat)mContentView.findViewById(ID_SYMBOL_TA_SETTING_SWITCH);
            mSwitchText = (TextView)mContentView.findViewById(ID_SYMBOL_TA_SETTING_SWITCH_TEXT);
            // Turning this on restores the chart's most recently used indicator. Turning it off
            // stores TechnicalIndicator.None. The listener then gets onParamViewShowChanged with
            // false, and the current tab's list redraws its checked row.
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(buttonView.isChecked()) {
                        mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));

                        if(currentMode.isMainChart()) {
                            taParamPrefence.setMainChartTA(taParamPrefence.getRecentUseMainChartTA());
                            mListener.onParamViewShowChanged(TAParamView.this, false);
                            mMainChartListAdapter.notifyDataSetChanged();
                        } else {
                            // For a sub-chart, the setting mode type n maps to preference slot and
                            // adapter index n - 1.
                            int iSubChartID = currentMode.getSettingModeType();
                            TechnicalIndicator subChartTA = taParamPrefence.getRecentUseSubChartTA(iSubChartID - 1);
                            taParamPrefence.setSubChartTA(iSubChartID - 1, subChartTA);
                            mListener.onParamViewShowChanged(TAParamView.this, false);
                            mArraySubChartListAdapter[iSubChartID-1].notifyDataSetChanged();
                        }

                    } else {
                        mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));

                        if(currentMode.isMainChart()) {
                            taParamPrefence.setMainChartTA(TechnicalIndicator.None);
                            mListener.onParamViewShowChanged(TAParamView.this, false);
                            mMainChartListAdapter.notifyDataSetChanged();
                        } else {
                            int iSubChartID = currentMode.getSettingModeType();
                            taParamPrefence.setSubChartTA(iSubChartID - 1, TechnicalIndicator.None);
                            mListener.onParamViewShowChanged(TAParamView.this, false);
                            mArraySubChartListAdapter[iSubChartID-1].notifyDataSetChanged();
                        }
                    }

                }
            });

            mShowVolumeOverlapGroup = (RelativeLayout)mContentView.findViewById(ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_GROUP);
            mShowVolumeOverlapText = (TextView)mContentView.findViewById(ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_TEXT);
            mShowVolumeOverlapSwitch = (SwitchCompat)mContentView.findViewById(ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_SWITCH);
            mShowVolumeOverlapSwitchText = (TextView)mContentView.findViewById(ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_SWITCH_TEXT);

            mShowVolumeOverlapText.setText((String)mContext.getResources().getText(STRING_TA_SETTING_SHOW_MAINCHART_VOLUME_OVERLAP_TITLE));
            // Writes whether the main chart overlaps volume into the preferences and reports the
            // change. It also fires when updateShowVolumeOverlapItemUI sets the switch to a
            // different state.
            mShowVolumeOverlapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean isSwitchOn = buttonView.isChecked();
                    if (isSwitchOn) {
                        mShowVolumeOverlapSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
                    } else {
                        mShowVolumeOverlapSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
                    }
                    taParamPrefence.setMainChartShowVolume(isSwitchOn);
                    mListener.onParamViewShowChanged(TAParamView.this, false);
                }
            });

            mDummySeperatorView = mContentView.findViewById(ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_VIEW);
            mDummySeperatorViewBody = mContentView.findViewById(ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_BODY_VIEW);

            this.mPerference = TAParamPrefence.getInstance();
            // The tab is selected before setOnTabChangedListener is attached, so onTabChanged,
            // which needs the adapters from initListView, is not called during construction.
            if(this.defaultMode.isMainChart()) {
                this.mTabHost.setCurrentTab(ChartTabSettings.getTabId(ChartTabSettings.MAIN_CHART));

            } else {
                this.mTabHost.setCurrentTab(ChartTabSettings.getTabId(this.defaultMode.getSettingModeType()));

            }

            mTabHost.setOnTabChangedListener(this);


            // The progress bar is added straight to this view, centred and sized from
            // dimen_progress_bar_normal. It starts invisible until showProgressBar(true).
            this.mProgressbar = new XProgressBar(mContext);
            float progress_size = getContext().getResources().getDimension(R.dimen.dimen_progress_bar_normal);
            LayoutParams lp = new LayoutParams((int) progress_size, (int) progress_size);
            lp.gravity = Gravity.CENTER;
            mProgressbar.setLayoutParams(lp);
            addView(mProgressbar);
            mProgressbar.setVisibility(INVISIBLE);
        }
    }

    /**
     * When needNotify is false, the key-event and match-report listeners stay registered.
     */
    public void onClose(boolean needNotify) {
        if(needNotify)  {
            MatchReportCallbacks.removeListener(this);
            EventBus.unregister("CALLBACK_KEYEVENT", this);
        }
        // needNotify is passed on to the listener as the expand flag. Every close path in this
        // class passes true.
        mListener.onParamViewExpandChanged(this, needNotify);
        
        // 移除注冊的螢幕轉換callback.
        MainThread.postDelayed(new unRegisterConfigurationCallbackRunnable(this), 300);
    }
    
    public void showProgressBar(boolean show) {
        // The chart's drawing thread gets here too (each draw refreshes the favourites): the bar is
        // changed on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // By now this call runs on the main looper, so it passes the check and only
                    // sets the visibility.
                    showProgressBar(show);
                }
            });
            return;
        }
        if (show) {
            mProgressbar.setVisibility(VISIBLE);
        } else {
            mProgressbar.setVisibility(INVISIBLE);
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
     * Puts a non-breaking space between each pair of characters and squeezes each space
     * horizontally. For example, a two-character title becomes three characters with one scaled
     * space at index 1. A one-character or empty title gets no spans.
     */
    private SpannableString createSpannalbeString(String stringSource, int userWidth) {

        StringBuilder strBuild = new StringBuilder();
        for(int i=0; i<stringSource.length(); i++)
        {
            strBuild.append(stringSource.charAt(i));
            if((i + 1) < stringSource.length())
            {
                strBuild.append("\u00A0");  //non breaking white space unicode character
            }
        }
        SpannableString spannableString = new SpannableString(strBuild.toString());
        if(strBuild.toString().length() > 1)
        {
            final int widthIndex = 1;
            // Odd indices are always the inserted spaces, so only they are scaled and the title's
            // own characters keep their width.
            for(int i=1; i<strBuild.toString().length(); i+=2)
            {
                // The scale is (userWidth + 1) tenths: 0.9 for the userWidth of 8 passed by createTab.
                final ScaleXSpan span = new ScaleXSpan((userWidth+widthIndex)/10f);
                spannableString.setSpan(span, i,i+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return spannableString;

    }

    private View createTab(String title, int index, int tabCount) {

        View createTabView = LayoutInflater.from(mContext).inflate(LAYOUT_SYMBOL_TA_SETTING_TAB_LAYOUT, null);

        TextView titleText = (TextView) createTabView.findViewById(ID_SYMBOL_TA_SETTING_TABTEXT);

        // A userWidth of 8 gives each inserted space a scale of 0.9.
        titleText.setText(createSpannalbeString(title, 8), TextView.BufferType.SPANNABLE);

        // Positional backgrounds apply only when the old style flag is off. Otherwise the inflated
        // tab keeps its layout background.
        if(!AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA)
        {
            int endTabIndex = tabCount - 1 ;

            // With exactly two tabs, both use the middle background. With three, index 0 is left,
            // 1 is middle and 2 is right.
            if (1 == endTabIndex) {
                createTabView.setBackgroundResource(R.drawable.selector_symbol_ta_setting_tab_middle);
            } else if (index == 0) {
                createTabView.setBackgroundResource(R.drawable.selector_symbol_ta_setting_tab_left);
            } else if (index == endTabIndex) {
                createTabView.setBackgroundResource(R.drawable.selector_symbol_ta_setting_tab_right);
            } else {
                createTabView.setBackgroundResource(R.drawable.selector_symbol_ta_setting_tab_middle);
            }
        }
        return createTabView;
    }

    /**
     * Builds one adapter for the main list and one per configured sub-chart from mTASettingDs,
     * resets every scroll-to-middle flag, and then syncs the edit button, hide switch and volume
     * switch with the stored preferences.
     */
    private void initListView() {
        mArraySubNeedScroll2Middle = new boolean[mMaxSupportSubChartCount];
        mArraySubChartListAdapter = new TAParamsListAdapter[mMaxSupportSubChartCount];

        for(int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubNeedScroll2Middle[i] = true;
        }
        
        // main chart.
        if(mTASettingDs.mMainChartListItemMap != null && mTASettingDs.mMainChartSubPageFlag != null) {
            mMainChartListAdapter = new TAParamsListAdapter(mContext, LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW , mTASettingDs, ChartTabSettings.MAIN_CHART, this.mTaFreq);
            mMainChartListAdapter.setSymbolID(mSymbolID);
            mMainChartListAdapter.setTAParamChangedListener(new TAParamListener() {

                @Override
                public void onChanged() {
                    mListener.onParamViewShowChanged(TAParamView.this, true);
                }

                @Override
                public void onTAParamClosed() {
                    TAParamView.this.onClose(true);
                }
                
            });

            mMainChartListAdapter.setModeHost(this.mHost);
            mMainChartListAdapter.setPopupAnimationStyleParam(this.mPopupAnimationStyleParams);
            mMainChartListAdapter.setTAIndicatorManager(this.mTAIndicatorManager);
            mMainChartSettingList.setAdapter(mMainChartListAdapter);
            mMainChartSettingList.refreshDrawableState();

            mMainChartSettingList.setOnScrollListener(this.mMove2MiddleScroller);
            mMainChartSettingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The list position is mapped to an indicator through the mid map. Only
                    // indicators with a positive mid are applied and logged, so other rows are
                    // ignored.
                    TechnicalIndicator mainChartTA = TechnicalIndicator.fromMid(
                            mTASettingDs.getMainChartListMidItemMap().get(position));
                    if(mainChartTA.getMid() > 0) {
                        taParamPrefence.setMainChartTA(mainChartTA);
                        mListener.onParamViewShowChanged(TAParamView.this, true);
                        int param = UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_MAINCHART_INDICATOR.getValue();
                        taParamPrefence.getParam(TechnicalIndicator.fromMid(
                                mTASettingDs.getMainChartListMidItemMap().get(position)),
                                mTaFreq).printUserLog(param, mTASettingDs.getMainChartListItemMap().get(position));
                    }
                }
            });
        }
        // sub chart
        if(mTASettingDs.mSubChartListItemMap != null && mTASettingDs.mSubChartSubPageFlag != null) {
            for(int i = 0; i < mMaxSupportSubChartCount; i++) {
                final int appliedIndex = i;
                // Sub-chart adapter i serves chart id i + 1 and writes to preference slot i
                // (appliedIndex). All sub lists share the same sub-chart rows from mTASettingDs.
                mArraySubChartListAdapter[i] = new TAParamsListAdapter(mContext, LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, mTASettingDs, i + 1, this.mTaFreq);
                mArraySubChartListAdapter[i].setSymbolID(mSymbolID);
                mArraySubChartListAdapter[i].setTAParamChangedListener(new TAParamListener() {
                    @Override
                    public void onChanged() {
                        mListener.onParamViewShowChanged(TAParamView.this, true);
                    }

                    @Override
                    public void onTAParamClosed() {
                        TAParamView.this.onClose(true);
                    }
                });
                // A favourites change in one sub list updates the edit button and redraws every
                // other sub list, since they all show the same favourites.
                mArraySubChartListAdapter[i].setTAFavIndicatorChangeListener(new ChangeListener() {
                    @Override
                    public void onChanged() {
                        updateEditBtnStatus();
                        notifyOtherSubChartListAdapter(appliedIndex);
                    }
                });
                mArraySubChartListAdapter[i].setModeHost(this.mHost);
                mArraySubChartListAdapter[i].setPopupAnimationStyleParam(this.mPopupAnimationStyleParams);
                mArraySubChartListAdapter[i].setTAIndicatorManager(this.mTAIndicatorManager);
                mArraySubChartListAdapter[i].setTAFavIndicatorEditButtonListener(this);
                // Adapters are made for every configured sub-chart, but only the first ten have a
                // ListView to attach to.
                if (i >= mArraySubChartListViewID.length) {
                    continue;
                }
                mArraySubChartSettingList[i].setAdapter(mArraySubChartListAdapter[i]);
                mArraySubChartSettingList[i].refreshDrawableState();
                mArraySubChartSettingList[i].setOnScrollListener(this.mMove2MiddleScroller);
                mArraySubChartSettingList[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TechnicalIndicator subChartTA = TechnicalIndicator.fromMid(
                                mTASettingDs.getSubChartListMidItemMap().get(position));
                        if(subChartTA.getMid() > 0) {
                            taParamPrefence.setSubChartTA(appliedIndex, subChartTA);
                            mListener.onParamViewShowChanged(TAParamView.this, true);
                            // Sub-chart 1 logs under its own page id. Every other sub-chart logs
                            // under the sub-chart 2 page id.
                            int param = 1 == currentMode.getSettingModeType() ? UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_SUBCHART1_INDICATOR.getValue(): UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_SUBCHART2_INDICATOR.getValue();
                            taParamPrefence.getParam(TechnicalIndicator.fromMid(
                                    mTASettingDs.getSubChartListMidItemMap().get(position)),
                                    mTaFreq).printUserLog(param, mTASettingDs.getSubChartListItemMap().get(position));
                        }
                    }
                });
            }
        }

        updateEditBtnStatus();
        updateHideIndicatorItemUI();
        updateShowVolumeOverlapItemUI();
    }

    /**
     * The edit button is enabled only while the manager reports at least one selected indicator.
     * Its colour is set only when the enabled state actually flips.
     */
    public void updateEditBtnStatus() {
        if (mTAIndicatorManager.getSelectedIndicators().size() > 0) {
            if (!mEditText.isEnabled()) {
                mEditText.setEnabled(true);
                mEditText.setTextColor(ViewUtils.getColor(getContext(), R.color.color_edit_button_can_edit));
            }
        } else {
            if (mEditText.isEnabled()) {
                mEditText.setEnabled(false);
                mEditText.setTextColor(ViewUtils.getColor(getContext(), R.color.color_edit_button_can_not_edit));
            }
        }
    }

    /**
     * Loops over all configured sub-charts, so every adapter slot must have been filled by
     * initListView before this is called.
     */
    public void notifyOtherSubChartListAdapter(int exceptIndex) {
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (i != exceptIndex) {
                mArraySubChartListAdapter[i].notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Swaps in new row data and rebuilds every adapter and listener. The manager, host and other
     * setters must already be applied.
     */
    public void setTAParamDS(TAParamDs tASettingDs) {
        this.mTASettingDs = tASettingDs;
        initListView();
    }

    @Override
    public void openEditorView() {
        // The flag stops a second editor from opening until TAEditFavIndicatorViewChangeListener
        // clears it on save or cancel.
        if (!mbEditPageShown) {
            mbEditPageShown = true;
            onEdit();
        }
    }

    /**
     * Receives the result of the favourites editor. Both outcomes clear the open flag and ask the
     * host to end the full-screen popup.
     */
    private class TAEditFavIndicatorViewChangeListener implements FavIndicatorEditListener {
        @Override
        public void onChanged(boolean isChanged) {
            mbEditPageShown = false;
            if (isChanged) {
                // After a save, the manager reloads its indicators, and a fresh TAParamDs is built
                // from its names, flags, sub-page items and mids, with ranges from mUIConfig, so
                // setUIConfig must have been called.
                mTAIndicatorManager.reloadIndicators(false);
                TAParamDs taParamDs = new TAParamDs();
                taParamDs.setMainChartSettingData(mTAIndicatorManager.getMainChartNames(),
                                                  mTAIndicatorManager.getMainChartFlags(),
                                                  mTAIndicatorManager.getMainChartSubPageItems(),
                                                  mTAIndicatorManager.getMainChartMids());
                taParamDs.setSubChartSettingData(mTAIndicatorManager.getSubChartNames(),
                                                 mTAIndicatorManager.getSubChartFlags(),
                                                 mTAIndicatorManager.getSubChartSubPageItems(),
                                                 mTAIndicatorManager.getSubChartMids());
                taParamDs.setTAParamRange(mUIConfig.getTaParamGroups());
                mTAIndicatorManager.setParamDs(taParamDs);
            }

            if (mHost != null) {
                mHost.onModeWindowNotify(this,
                                         ModeAction.EndFullScreenPopupView,
                                         null, null);
            }
        }

        @Override
        public void onTAEditFavIndicatorViewCancel() {
            mbEditPageShown = false;
            if (mHost != null) {
                mHost.onModeWindowNotify(this,
                                         ModeAction.EndFullScreenPopupView,
                                         null, null);
            }
        }
    }

    /**
     * Returns the list row whose mid matches the stored indicator for the given chart. It returns
     * 0 when the chart is set to None or no row matches.
     */
    private int findCheckedPos(int tabId) {
        int chartId = ChartTabSettings.getTabId(tabId);
        int checkedPos = 0;

        if(ChartTabSettings.MAIN_CHART == chartId) {
            if(this.taParamPrefence.getMainChartTA() == TechnicalIndicator.None) {
                return checkedPos;
            }
            int listItemCount = mTASettingDs.getDataSize(ChartTabSettings.MAIN_CHART);
            for(int i = 0; i < listItemCount; i++) {
                if(this.taParamPrefence.getMainChartTA().getMid() == 
                        mTASettingDs.getMainChartListMidItemMap().get(i)) {
                    checkedPos = i;
                    break;
                }
            }            
        } else {
            if(this.taParamPrefence.getSubChartTA(chartId - 1) == TechnicalIndicator.None) {
                return checkedPos;
            }
            int listItemCount = mTASettingDs.getDataSize(chartId);
            for(int i = 0; i < listItemCount; i++) {
                if(this.taParamPrefence.getSubChartTA(chartId - 1).getMid() == 
                        mTASettingDs.getSubChartListMidItemMap().get(i)) {
                    checkedPos = i;
                    break;
                }
            }     
        }
        return checkedPos;  
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed and closes the panel. Other keys fall through.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onClose(true);
            return true;
        }
        return false;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType pushMsgType) {
        // Tapping a match-report notification closes the panel the same way as the close button.
        onClose(true);
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The flag starts true and is not changed in this class, so any configuration change, such
        // as rotation, closes the panel through the close button's click handler.
        if(mbCloseSettingViewWhenRotate) {
            mCloseText.performClick();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        
        // Tab index i is the chart id: 0 for main, i for sub-chart i. The setting mode type
        // becomes i, which later picks preference slot i - 1.
        for (int i = 0; i < (mMaxSupportSubChartCount + 1); i++) {
            if(tabId.equals(ChartTabSettings.getTabName(i))) {
                currentMode.setSettingModeType(i);
                
                // update sub chart list.
                if(i > 0) {
                    ChartParamProvider provider = mArraySubChartListAdapter[i - 1].getDataSource();
                    if(provider != null) {
                        // The sub-chart rows are reloaded from the shared TAParamManager on every
                        // switch to a sub tab, so favourites edited elsewhere show up. The scroll
                        // flag is re-armed to recentre on the checked row.
                        TAParamManager subAsset = TAParamManager.getInstance();
                        subAsset.reloadIndicators(true);

                        provider.setSubChartSettingData(subAsset.getSubChartNames(),
                                                        subAsset.getSubChartFlags(),
                                                        subAsset.getSubChartSubPageItems(),
                                                        subAsset.getSubChartMids());

                        mArraySubChartListAdapter[i-1].updateDataSource(provider);
                        mArraySubChartListAdapter[i-1].notifyDataSetChanged();
                        mArraySubNeedScroll2Middle[i-1] = true;
                    }
                }
                
                break;
            }
        }

        // Runs for every tab change, even one whose tag matched no chart, so both switches always
        // reflect the preferences for the current mode.
        updateHideIndicatorItemUI();
        updateShowVolumeOverlapItemUI();
    }
    
    /**
     * The switch is on when the current chart's stored indicator differs from None. setChecked
     * fires the switch listener only when this changes its state.
     */
    private void updateHideIndicatorItemUI() {
        boolean isOn = false;
        if(currentMode.isMainChart()) {
            mHideIndicatorText.setText((String) mContext.getResources().getText(STRING_TA_SETTING_HIDEINDICATOR_MAINCHART_TITLE));

            if(this.mPerference.getMainChartTA().getMid() != TechnicalIndicator.None.getMid()) {
                isOn = true;
            }            
        } else {
            String subChartText = (String) mContext.getResources().getText(STRING_TA_SETTING_HIDEINDICATOR_SUBCHART_TITLE);
            int chartID = currentMode.getSettingModeType();
            // Sub-chart n reads preference slot n - 1. Its title is the sub-chart resource
            // formatted with that chart's numeral.
            mHideIndicatorText.setText(String.format(subChartText,convertSubChartIDToChineseNumber(chartID)));

            if(this.mPerference.getSubChartTA(chartID - 1).getMid() != TechnicalIndicator.None.getMid()) {
                isOn = true;
            }
        }

        mSwitch.setChecked(isOn);

        if(isOn) {
            mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
        } else {
            mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
        }
    }

    /**
     * The volume-overlap row appears only on the main tab and only when the old style flag is off.
     * The separator is then placed under that row, or under the hide-indicator row on sub tabs.
     */
    private void updateShowVolumeOverlapItemUI() {
        boolean isShowVolume = taParamPrefence.isMainChartShowVolume();
        if (currentMode.isMainChart()) {
            if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA) {
                mShowVolumeOverlapGroup.setVisibility(View.GONE);
            }
            else {
                mShowVolumeOverlapGroup.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDummySeperatorView.getLayoutParams();
            // addRule with BELOW replaces the previous anchor, so switching tabs moves the
            // separator back and forth without rules piling up.
            layoutParams.addRule(RelativeLayout.BELOW, ID_SYMBOL_TA_SETTING_SHOW_VOLUME_OVERLAP_GROUP);
            mDummySeperatorView.setLayoutParams(layoutParams);
            mDummySeperatorViewBody.setVisibility(View.GONE);
        } else {
            mShowVolumeOverlapGroup.setVisibility(View.GONE);
            if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA) {
                mDummySeperatorViewBody.setVisibility(View.GONE);
            }
            else {
                mDummySeperatorViewBody.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDummySeperatorView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.id_hide_indicator_item);
            mDummySeperatorView.setLayoutParams(layoutParams);

        }
        mShowVolumeOverlapSwitch.setChecked(isShowVolume);
        if (isShowVolume) {
            mShowVolumeOverlapSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
        } else {
            mShowVolumeOverlapSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
        }
    }
    
    /**
     * The edit button goes through openEditorView, so repeated taps cannot stack editors.
     */
    private void initEditButtonListener() {
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditorView();
            }            
        });
    }
    
    /**
     * 設定ModeHost.
     * @param host ModeHost
     */
    public void setIModeHost(ModeHost host) {
        this.mHost = host;
    }

    public void setTAIndicatorManager(TAParamManager taIndicatorManager) {
        this.mTAIndicatorManager = taIndicatorManager;
    }
    
    /**
     * The editor is built for the current tab's chart type and shown through the mode host as a
     * full-screen popup. mHost is used here without a null check, unlike in the close callbacks.
     */
    private void onEdit() {
        boolean isMainChart = currentMode.isMainChart();
        EditFavIndicatorView view = new EditFavIndicatorView(mContext,
                                                             null,
                                                             isMainChart,
                                                             mTAIndicatorManager,
                                                             new TAEditFavIndicatorViewChangeListener());
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, view);
    }

    public void setUIConfig(UIConfig uiConfig) {
        this.mUIConfig = uiConfig;
    }
    
    public void setPopupAnimationStyleParam(List<Object> params) {
        this.mPopupAnimationStyleParams = params;
    }

    /**
     * Holds the listener to unregister and drops it after the first run, so the runnable does its
     * work once.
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
    
    public void setSymbolID(String symbolID) {
        this.mSymbolID = symbolID;
    }

    /**
     * Maps sub-chart ids 1 to 10 to Chinese numerals for tab and switch titles. Ids outside that
     * range keep the initial value.
     */
    private String convertSubChartIDToChineseNumber(int subChartID) {
        String outChineseStr = "";
        
        switch(subChartID) {
        case 1:
            outChineseStr = "一";
            break;
        case 2:
            outChineseStr = "二";
            break;
        case 3:
            outChineseStr = "三";
            break;
        case 4:
            outChineseStr = "四";
            break;
        case 5:
            outChineseStr = "五";                        
            break;
        case 6:
            outChineseStr = "六";
            break;
        case 7:
            outChineseStr = "七";
            break;
        case 8:
            outChineseStr = "八";
            break;
        case 9:
            outChineseStr = "九";
            break;
        case 10:
            outChineseStr = "十";
            break;
        }
        
        return outChineseStr;
    }
}
