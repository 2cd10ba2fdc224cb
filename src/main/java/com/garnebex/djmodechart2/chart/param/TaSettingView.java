/*
 * Shows a tabbed panel where the user picks technical indicators for the main chart and for up to
 * ten sub-charts, and saves each choice through ChartParamManager. The constructor inflates the
 * layout, builds one tab per chart and registers for key, match-report and configuration
 * callbacks. setChartIndicatorManager (and setIModeHost, setSymbolID, setPopupAnimationStyleParam)
 * must be called before setChartParamDS, because setChartParamDS builds the list adapters and
 * reads those fields. Row clicks, the show/hide switch and the favourite editor all write to the
 * shared preference manager and then report through ChartParamListener. closeSettingView ends the
 * panel and removes the listeners it added.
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
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParamManager;
import com.garnebex.djtamodule.ta.util.TAUtils;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaSettingView extends TabHost implements TabHost.OnTabChangeListener, ConfigurationCallbacks.ConfigurationListener, KeyEventListener, MatchReportCallbacks.MatchReportListener, EditorViewOpener {
	private static final Logger logger = LoggerFactory.getLogger(TaSettingView.class);

	private final String TAG = getClass().getSimpleName();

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

	protected static final int LAYOUT_SYMBOL_TA_SETTING_VIEW = AppResources.LayoutRes.layout_symbol_chart_param_view;
	protected static final int LAYOUT_SYMBOL_TA_SETTING_TAB_LAYOUT = AppResources.LayoutRes.layout_symbol_chart_param_tablayout;
	protected static final int LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW = AppResources.LayoutRes.layout_symbol_chart_param_row_view;

	protected static final int STRING_TA_SETTING_MAIN_CHART_TITLE = AppResources.ChartStrings.main_chart_setting_title;
	protected static final int STRING_TA_SETTING_SUB_CHART_TITLE = AppResources.ChartStrings.sub_chart_setting_title;
	protected static final int STRING_TA_SETTING_SUB2_CHART_TITLE = AppResources.ChartStrings.sub2_chart_setting_title;
	protected static final int STRING_TA_SETTING_SUB_N_CHART_TITLE = AppResources.ChartStrings.subN_chart_setting_title;

	protected static final int STRING_TA_SETTING_HIDEINDICATOR_MAINCHART_TITLE = AppResources.ChartStrings.string_TAT_TASetting_HideIndicatorItem_MainChart;
    protected static final int STRING_TA_SETTING_HIDEINDICATOR_SUBCHART_TITLE = AppResources.ChartStrings.string_TAT_TASetting_HideIndicatorItem_SubChart;

    protected static final int STRING_TA_SETTING_SWITCH_SHOW_TEXT = AppResources.ChartStrings.string_TAT_TASetting_HideIndicatorItem_SwitchText_Show;
    protected static final int STRING_TA_SETTING_SWITCH_HIDE_TEXT = AppResources.ChartStrings.string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide;

    protected static final int STRING_TA_SETTING_SHOW_WHOLE_TITLE = AppResources.ChartStrings.string_TAT_TASetting_ShowWholeText;

	/**
	 * Tab that was asked for at construction; only used to pick the tab shown first.
	 */
	protected ChartTabConfig defaultMode = new ChartTabConfig(true);
	/**
	 * Tab now on screen, kept in step by onTabChanged; the switch, the editor and the separator
	 * layout all read it. Index 0 is the main chart and n is sub-chart n.
	 */
	protected ChartTabConfig currentMode = new ChartTabConfig(true);

	protected ChartParamManager mPerference;

	/**
	 * Starts as an empty store and is replaced by setChartParamDS; initAdapters skips the lists
	 * whose data is still null.
	 */
	protected ChartParamStore mTASettingDs;
	/**
	 * Scrolls a list once so the row of the current indicator sits near the middle. The first
	 * onScroll with visible rows clears that list's flag, so later user scrolling is not pulled
	 * back.
	 */
	protected AbsListView.OnScrollListener mMove2MiddleScroller = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(final AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
			int idx = 0;
			if (view == mMainChartSettingList) {
				if (mMainNeedScroll2Middle == false || visibleItemCount == 0) {
					return;
				}
				mMainNeedScroll2Middle = false;
				idx = ChartTabConfig.getTabId(0);
			}

			// Sub lists beyond the ten known view IDs have no ListView, so the loop stops at
			// whichever is smaller.
			int max = (mMaxSupportSubChartCount > mArraySubChartListViewID.length ? mArraySubChartListViewID.length : mMaxSupportSubChartCount);
			for (int i = 0; i < max; i++) {
				if (view == mArraySubChartSettingList[i]) {
					if (mArraySubNeedScroll2Middle[i] == false || visibleItemCount == 0) {
						return;
					}
					mArraySubNeedScroll2Middle[i] = false;
					idx = ChartTabConfig.getTabId(i + 1);
				}
			}

			/***** 顯示中間的item *****/
			int selectedIndex = findSelectedIndex(idx);
			// Centres the selected row. Example: 20 rows, 6 visible, selected 10 gives 10 - 3 = 7.
			// Selected 18 is past 20 - 3 = 17, so the last row, 19, is used instead.
			int index = (selectedIndex > (totalItemCount - (visibleItemCount / 2)) ? (totalItemCount - 1) : (selectedIndex - (visibleItemCount / 2)));
			index = (index >= 0 ? index : 0);

			final int n = index;

			// Hides the list until the posted setSelection has run, so the jump to the new
			// position happens out of sight.
			view.clearFocus();
			view.setVisibility(View.INVISIBLE);
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setSelection(n);
					view.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onScrollStateChanged(AbsListView listView, int scrollState) {
		}
	};

	/**
	 * One-shot flag for the main list's centring scroll. It starts true and is cleared on the
	 * first scroll that has visible rows.
	 */
	protected boolean mMainNeedScroll2Middle = true;

	protected ChartSettingParamAdapter mMainChartListAdapter;
	protected ChartSettingParamAdapter[] mArraySubChartListAdapter = null;

	protected ListView mMainChartSettingList;
	protected ListView[] mArraySubChartSettingList = null;
	protected boolean[] mArraySubNeedScroll2Middle = null;
	/**
	 * Value passed in as whichTab. It is given unchanged as the second argument of every
	 * getRecentUseSTChart, getDefaultSTChart and setDefaultSTChart call and to every adapter.
	 */
	protected int mST = 0;

	/**
	 * Ten sub-chart ListView IDs in tab order. Their count caps how many sub-chart lists can be
	 * shown, whatever the UI config allows.
	 */
	protected int[] mArraySubChartListViewID = { ID_SYMBOL_TA_SUBCHART_SETTING_LIST, ID_SYMBOL_TA_SUB2CHART_SETTING_LIST, ID_SYMBOL_TA_SUB3CHART_SETTING_LIST,
			ID_SYMBOL_TA_SUB4CHART_SETTING_LIST, ID_SYMBOL_TA_SUB5CHART_SETTING_LIST, ID_SYMBOL_TA_SUB6CHART_SETTING_LIST, ID_SYMBOL_TA_SUB7CHART_SETTING_LIST,
			ID_SYMBOL_TA_SUB8CHART_SETTING_LIST, ID_SYMBOL_TA_SUB9CHART_SETTING_LIST, ID_SYMBOL_TA_SUB10CHART_SETTING_LIST };

	/**
	 * Content containers of the sub-chart tabs, in the same order as the list IDs; entry i is the
	 * content of tab i + 1.
	 */
	protected int[] mArrayTabLinearLayoutID = { AppResources.IdRes.id_symbol_ta_setting_sub_chart, AppResources.IdRes.id_symbol_ta_setting_sub2_chart,
			AppResources.IdRes.id_symbol_ta_setting_sub3_chart, AppResources.IdRes.id_symbol_ta_setting_sub4_chart, AppResources.IdRes.id_symbol_ta_setting_sub5_chart,
			AppResources.IdRes.id_symbol_ta_setting_sub6_chart, AppResources.IdRes.id_symbol_ta_setting_sub7_chart, AppResources.IdRes.id_symbol_ta_setting_sub8_chart,
			AppResources.IdRes.id_symbol_ta_setting_sub9_chart, AppResources.IdRes.id_symbol_ta_setting_sub10_chart };

	private String TAG_NAME_MAIN_CHART = "MainChart";
	private String TAG_NAME_SUB_CHART = "SubChart";
	private String TAG_NAME_SUB2_CHART = "Sub2Chart";

	private ModeHost mHost = null;
	private IndicatorManager mChartIndicatorManager = null;
	private UIConfig mUIConfig = null;
	/**
	 * Set while the favourite editor is open, so repeated edit clicks do not open a second editor;
	 * EditViewCallback clears it.
	 */
	private boolean mbEditPageShown = false;
	/**
	 * True only while refreshHideIndicatorSwitch sets the switch from saved state.
	 */
	private boolean mbSyncingSwitch = false;

	private boolean mbCloseSettingViewWhenRotate = true;
	/**
	 * Read once from the UI config when the instance is created. It sizes the sub-chart arrays and
	 * the onTabChanged loop.
	 */
	private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getChartMaxSupportSubChartCount(true);
	private List<Object> mPopupAnimationStyleParams = null;

	protected View mCloseText;
	protected TextView mEditText;
    protected TextView mHideIndicatorText;

    protected SwitchCompat mSwitch;
    protected TextView mSwitchText;

	protected ViewGroup mContentView;
	protected View mDummySeperatorView;
	protected View mDummySeperatorViewBody;

	protected TabHost mTabHost;
	private String mSymbolID;

	protected XProgressBar mProgressbar;

	/**
	 * initializeTabType selects the tab shown first: 0 for the main chart, n for sub-chart n.
	 */
	public TaSettingView(Context context, AttributeSet attrs, ChartParamListener listener, int initializeTabType, int whichTab) {
		super(context, attrs);
		// mContext must be set before setContentView, which inflates with it.
		this.mContext = context;
		this.mListener = listener;
		defaultMode.setSettingModeType(initializeTabType);
		currentMode.setSettingModeType(initializeTabType);
		mTASettingDs = new ChartParamStore();
		this.chartParamPrefence = ChartParamManager.getInstance();
		// The preference manager is initialised lazily by the first view that needs it.
		if (!chartParamPrefence.isInit()) {
			chartParamPrefence.init(context);
		}
		mST = whichTab;
		setContentView(LAYOUT_SYMBOL_TA_SETTING_VIEW);
		// Back-key events arrive through the event bus and are handled in onKeyUp;
		// closeSettingView(true) unregisters this.
		EventBus.register("CALLBACK_KEYEVENT", this);
		MatchReportCallbacks.addListener(this);
		ConfigurationCallbacks.register(this);
	}

	protected ChartParamManager chartParamPrefence;

	protected Context mContext;

	protected ChartParamListener mListener;

	/**
	 * Builds the whole UI: title, close and edit buttons, one tab per chart, the show/hide switch
	 * and a hidden progress bar. It then schedules the one-time permission dialog.
	 */
	private void setContentView(int resId) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = (ViewGroup) mInflater.inflate(resId, null);
		addView(mContentView);
		if (mInflater != null) {
			mCloseText = mContentView.findViewById(ID_SYMBOL_TA_SETTING_CLOSE_BTN);
			mEditText = (TextView) mContentView.findViewById(ID_SYMBOL_TA_SETTING_EDIT_BTN);
			// The edit button is hidden here and nothing in this class shows it again; its enabled
			// state is still kept by updateEditButtonState.
			mEditText.setVisibility(View.INVISIBLE);

			mTabHost = (TabHost) mContentView.findViewById(android.R.id.tabhost);

			mMainChartSettingList = (ListView) mContentView.findViewById(ID_SYMBOL_TA_MAINCHART_SETTING_LIST);

			int count = mMaxSupportSubChartCount;
			mArraySubChartSettingList = new ListView[count];
			int viewCount = mArraySubChartListViewID.length;
			// The ListView array is sized by the UI config, but only the first min(config count,
			// 10) slots are looked up; the rest stay null.
			count = (count > viewCount ? viewCount : count);
			if (mMaxSupportSubChartCount > 0) {
				for (int i = 0; i < count; i++) {
					mArraySubChartSettingList[i] = (ListView) mContentView.findViewById(mArraySubChartListViewID[i]);
					mArraySubChartSettingList[i].setVisibility(View.VISIBLE);
				}
			}

            AutoFitTextView tvTitle = mContentView.findViewById(ID_SYMBOL_TA_SETTING_TITLE);
            tvTitle.setText(ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_CHART_Setting));
            bindCloseButton();
            bindEditButton();

			String tmpStr = (String) mContext.getResources().getText(STRING_TA_SETTING_MAIN_CHART_TITLE);

			// The tab total passed to createTabIndicator is the sub-chart count plus the main tab,
			// so it picks the right left, middle or right background.
			View view = createTabIndicator(tmpStr, 0, count + 1);
			mTabHost.setup();
			mTabHost.getTabWidget().setDividerDrawable(null);
			// Tab tags come from ChartTabConfig.getTabName; onTabChanged matches the same names to
			// recover the tab index.
			mTabHost.addTab(mTabHost.newTabSpec(ChartTabConfig.getTabName(0)).setIndicator(view).setContent(AppResources.IdRes.id_symbol_ta_setting_main_chart));
			for (int i = 0; i < count; i++) {
				tmpStr = (String) mContext.getResources().getText(STRING_TA_SETTING_SUB_N_CHART_TITLE);
				// The sub-chart title is a format string filled with the numeral for 1..10, so
				// each tab is labelled in order.
				view = createTabIndicator(String.format(tmpStr, chineseNumeral(i+1)), i + 1, count + 1);

				mTabHost.addTab(mTabHost.newTabSpec(ChartTabConfig.getTabName(i + 1)).setIndicator(view).setContent(mArrayTabLinearLayoutID[i]));
			}

			mHideIndicatorText = mContentView.findViewById(ID_SYMBOL_TA_SETTING_ENABLE_INDICATOR_TEXT);
			mSwitch = (SwitchCompat) mContentView.findViewById(ID_SYMBOL_TA_SETTING_SWITCH);
            mSwitchText = mContentView.findViewById(ID_SYMBOL_TA_SETTING_SWITCH_TEXT);
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Skips changes caused by code, so only a user toggle writes a preference.
                    if (mbSyncingSwitch) {
                        return;
                    }
                    // Checked brings back the most recently used indicator; unchecked saves
                    // TickIndicator.None for the current chart.
                    if (buttonView.isChecked()) {
                        // 顯示指標圖
                        mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));

                        if (currentMode.isMainChart()) {
                            // 1.取得上次使用的主圖指標
                            TickIndicator lastMainChart = chartParamPrefence.getRecentUseMainChart();

                            // 2.更新成上次使用指標
                            chartParamPrefence.setMainChart(lastMainChart);

                            // 3.更新 UI
                            mListener.onChanged(TaSettingView.this, false);
                            mMainChartListAdapter.notifyDataSetChanged();
                        } else {
                            // Tab n maps to sub-chart index n - 1 in the preference manager and
                            // the adapter array.
                            int topIdx = currentMode.getSettingModeType();
                            // 1.取得上次使用的副圖指標
                            TickIndicator lastSubChart = chartParamPrefence.getRecentUseSTChart(topIdx - 1, mST);

                            // 2.更新成上次使用指標
                            chartParamPrefence.setDefaultSTChart(topIdx - 1, mST, lastSubChart);

                            // 3.更新 UI
                            mListener.onChanged(TaSettingView.this, false);
                            mArraySubChartListAdapter[topIdx - 1].notifyDataSetChanged();
                        }
                    } else {
                        // 隱藏指標圖
                        mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));

                        if (currentMode.isMainChart()) {
                            // 1.更新成主圖無指標
                            chartParamPrefence.setMainChart(TickIndicator.None);

                            // 2.更新 UI
                            mListener.onChanged(TaSettingView.this, false);
                            mMainChartListAdapter.notifyDataSetChanged();
                        } else {
                            int topIdx = currentMode.getSettingModeType();
                            // 1.更新成副圖無指標
                            chartParamPrefence.setDefaultSTChart(topIdx - 1, mST, TickIndicator.None);

                            // 2.更新 UI
                            mListener.onChanged(TaSettingView.this, false);
                            mArraySubChartListAdapter[topIdx - 1].notifyDataSetChanged();
                        }
                    }
                }
            });

			// Seperator的樣式操控
			mDummySeperatorView = mContentView.findViewById(ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_VIEW);
			mDummySeperatorViewBody = mContentView.findViewById(ID_SYMBOL_TA_SETTING_DUMMY_SEPERATOR_BODY_VIEW);
			// Uses the same getInstance call as chartParamPrefence; refreshHideIndicatorSwitch
			// reads the saved indicator through this field.
			mPerference = ChartParamManager.getInstance();

			// Selects the first tab before the tab listener is attached, so this initial selection
			// does not run onTabChanged.
			if (defaultMode.isMainChart()) {
				mTabHost.setCurrentTab(ChartTabConfig.getTabId(ChartTabConfig.MAIN_CHART));
			} else {
				mTabHost.setCurrentTab(ChartTabConfig.getTabId(defaultMode.getSettingModeType()));
			}

			mTabHost.setOnTabChangedListener(this);

			// Progress bar centred over the panel, hidden until setProgressVisible(true).
			mProgressbar =  new XProgressBar(mContext);
			int dim = (int) getContext().getResources().getDimension(AppResources.DimenRes.dimen_progress_bar_normal);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dim, dim);
			params.gravity = Gravity.CENTER;
			mProgressbar.setLayoutParams(params);
			addView(mProgressbar);
			mProgressbar.setVisibility(INVISIBLE);
		}

		// The permission dialog waits PERMISSION_NOTIFY_DIALOG_DELAY. That field is already set
		// here because instance field initialisers run before the constructor body.
		MainThread.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPermissionDialog();
			}
		}, PERMISSION_NOTIFY_DIALOG_DELAY);
	}

	/**
	 * Removes the configuration listener later and drops its reference, so running it again does
	 * nothing.
	 */
	class CancelCallbackRunnable implements Runnable {
		ConfigurationCallbacks.ConfigurationListener mCallBack = null;

		public CancelCallbackRunnable(ConfigurationCallbacks.ConfigurationListener callBack) {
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

	/**
	 * bCancelled true removes the key and match-report listeners; false keeps them. The listener
	 * is always told. The configuration listener is removed only after 300 ms, so a rotation
	 * during the close can still reach onConfigurationChanged.
	 */
	public void closeSettingView(boolean bCancelled) {
		if (bCancelled) {
			MatchReportCallbacks.removeListener(this);
			EventBus.unregister("CALLBACK_KEYEVENT", this);
		}
		mListener.onChartParamClosed(TaSettingView.this, bCancelled);
		MainThread.postDelayed(new CancelCallbackRunnable(this), 300L);
	}

    public void setProgressVisible(boolean bVisible) {
        if (bVisible) {
            mProgressbar.setVisibility(VISIBLE);
        } else {
            mProgressbar.setVisibility(INVISIBLE);
        }
    }

    private void bindCloseButton() {
        mCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSettingView(true);
            }
        });
    }

	private SpannableString buildScaledTitle(String title, int addLetterSpacingInTenths) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < title.length(); i++) {
			sb.append(title.charAt(i));
			if (i + 1 < title.length())
				sb.append('\u00A0');
		}
		final SpannableString s = new SpannableString(sb.toString());
		if (sb.toString().length() > 1) {
			for (int i = 1; i < sb.toString().length(); i = i + 2) {
				s.setSpan(new ScaleXSpan((1 + addLetterSpacingInTenths) / 10f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return s;
	}

	/***** vTabNumber為全部有幾個Tab *****/
	private View createTabIndicator(String title, int vIDSerialNumber, int vTabNumber) {
		LayoutInflater flater = LayoutInflater.from(mContext);
		int viewID = LAYOUT_SYMBOL_TA_SETTING_TAB_LAYOUT;
		View view = flater.inflate(viewID, null);
		TextView tv = (TextView) view.findViewById(ID_SYMBOL_TA_SETTING_TABTEXT);
		tv.setText(buildScaledTitle(title, 8), TextView.BufferType.SPANNABLE);
		if ((vTabNumber - 1) == 1) {
			view.setBackgroundResource(AppResources.DrawableRes.selector_symbol_ta_setting_tab_middle);
		} else {
			if (vIDSerialNumber == 0) {
				view.setBackgroundResource(AppResources.DrawableRes.selector_symbol_ta_setting_tab_left);
			} else if (vIDSerialNumber == vTabNumber - 1) {
				view.setBackgroundResource(AppResources.DrawableRes.selector_symbol_ta_setting_tab_right);
			} else {
				view.setBackgroundResource(AppResources.DrawableRes.selector_symbol_ta_setting_tab_middle);
			}
		}

		return view;
	}

	/**
	 * Builds one adapter per list from the current store and wires row clicks to the preference
	 * manager. It re-arms every centring flag. It reads mChartIndicatorManager, mHost, mSymbolID
	 * and the popup params, so these must already be set.
	 */
	private void initAdapters() {
		mArraySubNeedScroll2Middle = new boolean[mMaxSupportSubChartCount];
		mArraySubChartListAdapter = new ChartSettingParamAdapter[mMaxSupportSubChartCount];

		// New lists should centre on their selected row the first time they scroll.
		for (int i = 0; i < mMaxSupportSubChartCount; i++) {
			mArraySubNeedScroll2Middle[i] = true;
		}

		/*****
		 * 如果 DS 是空的不要進行配置
		 *****/
		if (mTASettingDs.mMainChartListItemMap != null && mTASettingDs.mMainChartSubPageFlag != null) {
			mMainChartListAdapter = new ChartSettingParamAdapter(mContext, LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, mTASettingDs, ChartTabConfig.MAIN_CHART, mST);
			mMainChartListAdapter.setSymbolID(mSymbolID);
			mMainChartListAdapter.setListener(new ChartParamStateListener() {
				@Override
				public void onChanged() {
					mListener.onChanged(TaSettingView.this, true);
				}

				@Override
				public void onChartParamClosed() {
					mListener.onChartParamClosed(TaSettingView.this, true);
				}
			});
			mMainChartListAdapter.setIModeHost(mHost);
			mMainChartListAdapter.setPopupAnimationStyleParams(mPopupAnimationStyleParams);
			mMainChartListAdapter.setChartIndicatorManager(mChartIndicatorManager);
			mMainChartSettingList.setAdapter(mMainChartListAdapter);
			mMainChartSettingList.refreshDrawableState();
			mMainChartSettingList.setOnScrollListener(mMove2MiddleScroller);

			mMainChartSettingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Converts the clicked row to its indicator through the store's position-to-id
					// map. Rows whose id is not positive are ignored, so they never become the
					// main-chart choice.
					TickIndicator iye = TickIndicator.fromMid(mTASettingDs.getMainChartListMidItemMap().get(pos));
					if (iye.getMid() > 0) {
						chartParamPrefence.setMainChart(iye);
						mListener.onChanged(TaSettingView.this, true);
					}
				}
			});
		}

		if (mTASettingDs.mSubChartListItemMap != null && mTASettingDs.mSubChartSubPageFlag != null) {
			for (int i = 0; i < mMaxSupportSubChartCount; i++) {
				final int n = i;
				// Adapter i serves sub-chart i + 1, matching the tab numbering used by
				// ChartTabConfig.
				mArraySubChartListAdapter[i] = new ChartSettingParamAdapter(mContext, LAYOUT_SYMBOL_TA_SETTING_ROW_VIEW, mTASettingDs, i + 1, mST);
				mArraySubChartListAdapter[i].setSymbolID(mSymbolID);
				mArraySubChartListAdapter[i].setListener(new ChartParamStateListener() {
					@Override
					public void onChanged() {
						mListener.onChanged(TaSettingView.this, true);
					}

					@Override
					public void onChartParamClosed() {
						mListener.onChartParamClosed(TaSettingView.this, true);
					}
				});
				// A favourites change in one sub list updates the edit button and refreshes the
				// other sub lists, which share the same favourites.
				mArraySubChartListAdapter[i].setTAFavIndicatorChangeListener(new ParamChangeListener() {
					@Override
					public void onChanged() {
						updateEditButtonState();
						notifySubChartsChanged(n);
					}
				});
				mArraySubChartListAdapter[i].setIModeHost(mHost);
				mArraySubChartListAdapter[i].setPopupAnimationStyleParams(mPopupAnimationStyleParams);
				mArraySubChartListAdapter[i].setChartIndicatorManager(mChartIndicatorManager);
				mArraySubChartListAdapter[i].setTAFavIndicatorEditButtonListener(this);
				// Adapters past the tenth have no ListView, so they are built but not attached.
				if (i >= mArraySubChartListViewID.length) {
					continue;
				}
				mArraySubChartSettingList[i].setAdapter(mArraySubChartListAdapter[i]);
				mArraySubChartSettingList[i].refreshDrawableState();
				mArraySubChartSettingList[i].setOnScrollListener(mMove2MiddleScroller);

				mArraySubChartSettingList[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						TickIndicator iye = TickIndicator.fromMid(mTASettingDs.getSubChartListMidItemMap().get(pos));
						if (iye.getMid() > 0) {
							// n is the zero-based sub-chart index captured for this list, the same
							// index the switch listener uses as topIdx - 1.
							chartParamPrefence.setDefaultSTChart(n, mST, iye);
							mListener.onChanged(TaSettingView.this, true);
						}
					}
				});
			}
		}


		// Runs after the adapters exist, so the edit button, switch and separator match the loaded
		// data and current tab.
		updateEditButtonState();
        refreshHideIndicatorSwitch();
		updateDummySeperator();
	}

	/**
	 * Enables the edit button only while at least one indicator is selected, and changes the
	 * colour only when the state flips. Requires setChartIndicatorManager to have been called.
	 */
	public void updateEditButtonState() {
		if (mChartIndicatorManager.getSelectedIndicators().size() > 0) {
			if (mEditText.isEnabled() == false) {
				mEditText.setEnabled(true);
				mEditText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.color_edit_button_can_edit));
			}
		} else {
			if (mEditText.isEnabled() == true) {
				mEditText.setEnabled(false);
				mEditText.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.color_edit_button_can_not_edit));
			}
		}
	}

	/**
	 * which is the zero-based index of the list that reported the change; that list has already
	 * redrawn, so it is skipped.
	 */
	public void notifySubChartsChanged(int which) {
		int count = mMaxSupportSubChartCount;
		for (int i = 0; i < count; i++) {
			if (i != which) {
				mArraySubChartListAdapter[i].notifyDataSetChanged();
			}
		}
	}

	/**
	 * Replaces the store and rebuilds every adapter, so it can also be used to reload the lists.
	 */
	public void setChartParamDS(ChartParamStore tADS) {
		mTASettingDs = tADS;

		initAdapters();
	}

	@Override
	public void openEditorView() {
		if (mbEditPageShown) {
			return;
		}

		mbEditPageShown = true;
		showEditorWindow();
	}

	/*****
	 * 下次何時再點開設定指標参數時，會依據使用者當下的參數，移動至中間 Tab Position.
	 *****/
	private int findSelectedIndex(int divisionID) {
		int tabId = ChartTabConfig.getTabId(divisionID);
		if (ChartTabConfig.MAIN_CHART == tabId) {
			if (chartParamPrefence.getMainChart() == TickIndicator.None) {
				return 0;
			}
			for (int idx = 0; idx < mTASettingDs.getDataSize(ChartTabConfig.MAIN_CHART); idx++) {
				if (chartParamPrefence.getMainChart().getMid() == mTASettingDs.getMainChartListMidItemMap().get(idx)) {
					return idx;
				}
			}
		} else {
			// Sub tab n is stored as sub-chart n - 1.
			int seletedTab = tabId - 1;
			if (chartParamPrefence.getDefaultSTChart(seletedTab, mST) == TickIndicator.None) {
				return 0;
			}
			for (int idx = 0; idx < mTASettingDs.getDataSize(tabId); idx++) {
				if (chartParamPrefence.getDefaultSTChart(seletedTab, mST).getMid() == mTASettingDs.getSubChartListMidItemMap().get(idx)) {
					return idx;
				}
			}
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key down is never consumed; the back key is handled on release.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the panel as a cancel, the same as the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeSettingView(true);
			return true;
		}
		return false;
	}

	@Override
	public void onMatchReportNotificationClick(PushMsgType inType) {
		// Tapping a match-report notification closes the panel as a cancel.
		closeSettingView(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Clicking the close view runs the same path as a user tap, closeSettingView(true).
		if (mbCloseSettingViewWhenRotate) {
			mCloseText.performClick();
		}
	}
	/**
	 *	設定 Tabhost 改變的 Listener
	 */

	@Override
	public void onTabChanged(String tabId) {
		// Finds the index whose tab name matches. Index 0 only updates currentMode; a sub tab also
		// reloads its list.
		for (int tab = 0; tab < mMaxSupportSubChartCount + 1; tab++) {
			if (tabId.equals(ChartTabConfig.getTabName(tab))) {
				currentMode.setSettingModeType(tab); // 目前的索引 Tab
				if (tab > 0) {
					ChartParamData ds = mArraySubChartListAdapter[tab - 1].getDatasource();
					if (ds != null) {
						// Uses the IndicatorManager singleton rather than the manager passed to
						// setChartIndicatorManager.
						IndicatorManager chartIndicator = IndicatorManager.getInstance();
						chartIndicator.refreshChartData(true); // Tab 有切過後需要更新指標 Store
						ds.setSubChartSettingData(chartIndicator.getSubChartNames(), chartIndicator.getSubChartSubPageFlags(), chartIndicator.getSubChartSubPageItems(),
								chartIndicator.getSubChartIds());
						mArraySubChartListAdapter[tab - 1].setDatasource(ds);
						mArraySubChartListAdapter[tab - 1].notifyDataSetChanged();
						// Re-arms centring so the reloaded list scrolls back to its selected row.
						mArraySubNeedScroll2Middle[tab - 1] = true;
					}
				}
				break;
			}
		}
		// The switch and its label must follow the new tab, since each chart has its own saved
		// indicator.
		refreshHideIndicatorSwitch();

		updateDummySeperator();
	}

    // 更新 HideIndicator Switch 組件
    private void refreshHideIndicatorSwitch() {
        boolean isMainChartMode = currentMode.isMainChart();
        boolean isHideIndicator = false;
        if (isMainChartMode) {
            String mainText = (String) mContext.getResources().getText(STRING_TA_SETTING_HIDEINDICATOR_MAINCHART_TITLE);
            mHideIndicatorText.setText(mainText);
            //取得當前設定的主圖指標
            TickIndicator lastMainChart = mPerference.getMainChart();
            // The switch is checked whenever the chart has an indicator other than None, and the
            // label shows the "show" text in that case.
            if (lastMainChart.getMid() != TickIndicator.None.getMid()) {
                isHideIndicator = true;
            } else {
                isHideIndicator = false;
            }
        } else {
            String mainText = (String) mContext.getResources().getText(STRING_TA_SETTING_HIDEINDICATOR_SUBCHART_TITLE);
            int topIdx = currentMode.getSettingModeType();
            // The sub-chart label is a format string filled with the tab number as a numeral, e.g.
            // tab 2 gives the numeral for 2.
            mainText = String.format(mainText, chineseNumeral(topIdx));
            mHideIndicatorText.setText(mainText);

            //取得當前設定的副圖圖指標
            TickIndicator lastSubChart = mPerference.getDefaultSTChart(topIdx - 1, mST);
            if (lastSubChart.getMid() != TickIndicator.None.getMid()) {
                isHideIndicator = true;
            } else {
                isHideIndicator = false;
            }
        }

        // setChecked can fire the change listener when the state flips. The flag makes that
        // listener skip, so syncing the switch writes no preference.
        mbSyncingSwitch = true;
        mSwitch.setChecked(isHideIndicator);
        mbSyncingSwitch = false;
        if (isHideIndicator) {
            mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_SHOW_TEXT));
        } else {
            mSwitchText.setText(mContext.getResources().getText(STRING_TA_SETTING_SWITCH_HIDE_TEXT));
        }
    }

	/**
	 * Puts the separator directly below the hide-indicator row and hides the body separator, for
	 * the main tab and for sub tabs alike.
	 */
	private void updateDummySeperator() {
		chartParamPrefence.isMainChartShowWholeOdd();
		if (currentMode.isMainChart()) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mDummySeperatorView.getLayoutParams();
			p.addRule(RelativeLayout.BELOW, AppResources.IdRes.id_hide_indicator_item);
			mDummySeperatorView.setLayoutParams(p);
			mDummySeperatorViewBody.setVisibility(GONE);
		} else {
			mDummySeperatorViewBody.setVisibility(GONE);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mDummySeperatorView.getLayoutParams();
			p.addRule(RelativeLayout.BELOW, AppResources.IdRes.id_hide_indicator_item);
			mDummySeperatorView.setLayoutParams(p);
		}
	}

	private void bindEditButton() {
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditorView();
			}
		});
	}

	public void setIModeHost(ModeHost iModeHost) {
		this.mHost = iModeHost;
	}

	public void setChartIndicatorManager(IndicatorManager indicator) {
		this.mChartIndicatorManager = indicator;
	}

	/**
	 * Passes the current tab's kind to the editor and asks the host to show it full-screen. mHost
	 * must already be set, because it is called without a null check.
	 */
	private void showEditorWindow() {
		boolean isMainChartMode = currentMode.isMainChart();
		EditFavIndicatorView2 editorView = new EditFavIndicatorView2(mContext, null, isMainChartMode, mChartIndicatorManager, new EditViewCallback());

		mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, editorView);
	}

	public void setUIConfig(UIConfig uiconfig) {
		mUIConfig = uiconfig;
	}

	public void setPopupAnimationStyleParam(List<Object> popupAnimationStyleParams) {
		mPopupAnimationStyleParams = popupAnimationStyleParams;
	}

	public void setSymbolID(String symbolID) {
		this.mSymbolID = symbolID;
	}

	/**
	 * Receives the result of the favourite editor; both outcomes clear the open flag and close the
	 * full-screen popup.
	 */
	private class EditViewCallback implements FavIndicatorEditListener {
		@Override
		public void onChanged(boolean bChanged) {
			mbEditPageShown = false;
			// On a change, a new store is built from the refreshed manager data plus the UI
			// config's parameter groups and dispatched. mUIConfig must be set for this path.
			if (bChanged) {
				// 把資料從 EditFavIndicatorView 搬到 TASettingDS
				mChartIndicatorManager.refreshChartData(false);

				ChartParamStore ds = new ChartParamStore();
				ds.setMainChartParams(mChartIndicatorManager.getMainChartNames(), mChartIndicatorManager.getMainChartSubPageFlags(),
						mChartIndicatorManager.getMainChartSubPageItems(), mChartIndicatorManager.getMainChartIds());
				ds.setSubChartSettingData(mChartIndicatorManager.getSubChartNames(), mChartIndicatorManager.getSubChartSubPageFlags(),
						mChartIndicatorManager.getSubChartSubPageItems(), mChartIndicatorManager.getSubChartIds());
				ds.setChartParamRanges(mUIConfig.getTaParamGroups());
				mChartIndicatorManager.dispatchChartParam(ds);
			}
			if (mHost != null) {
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
	 * Delay in milliseconds before the permission dialog is checked.
	 */
	private int PERMISSION_NOTIFY_DIALOG_DELAY = 700;

	private void showPermissionDialog() {
		// The dialog appears at most once: only while the saved flag is 0 and the user has no paid
		// access, and the flag is set to 1 right after it is shown.
		boolean bPermissionNotifyDialogShowFirstTime = AppContextHolder.getAppSetting().getInt(PreferenceKey.CHART_PERMISSION_NOTIFY_DIALOG_SHOWN) == 0;
		boolean bHasPayAuth = TAUtils.hasPayAuth();

		if (bPermissionNotifyDialogShowFirstTime && false == bHasPayAuth) {
			String title = mContext.getString(AppResources.ChartStrings.ta_indicator_permission_dialog_title);
			String content = mContext.getString(AppResources.ChartStrings.ta_indicator_permission_dialog_message);
			String officialWebsite = mContext.getString(AppResources.ChartStrings.ta_indicator_permission_dialog_official_website);

			TitleMessageCancelDialogAlt dialog = (TitleMessageCancelDialogAlt) DialogFactory.getInstance()
					.createTitleMessageCancelDialogAlt(mContext).setTitle(title).setMessage(content).setCancelText(officialWebsite)
					.setCancelClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String xqLiteLink = TAUtils.getBuyLinkUrl();
							if (!DjHelper.isNullOrEmpty(xqLiteLink)) {
								HashMap<String, Object> param = new HashMap<>();
								param.put("URL", xqLiteLink);
								mHost.onModeWindowNotify(this, ModeAction.PopupWebviewWindow, null, param);
							} else {
								logger.info("<CHART>Can't find XQLiteBuyLink from Broker Config.");
							}
						}
					}).setConfirmTextRes(AppResources.ChartStrings.ta_indicator_permission_dialog_ok);
			dialog.getDialog().setCancelable(true);
			// The back key can dismiss the dialog but a tap outside cannot.
			dialog.getDialog().setCanceledOnTouchOutside(false);
			dialog.apply();

			AppContextHolder.getAppSetting().putInt(PreferenceKey.CHART_PERMISSION_NOTIFY_DIALOG_SHOWN, 1);
		}
	}

	/**
	 * Maps 1 to 10 to a numeral for tab and switch titles; any other value gives an empty string.
	 * Ten sub-chart lists is also the cap, so every tab gets a numeral.
	 */
	private String chineseNumeral(int index) {
		String chineseNumeralStr = "";
		switch (index) {
			case 1:
				chineseNumeralStr = "一";
				break;
			case 2:
				chineseNumeralStr = "二";
				break;
			case 3:
				chineseNumeralStr = "三";
				break;
			case 4:
				chineseNumeralStr = "四";
				break;
			case 5:
				chineseNumeralStr = "五";
				break;
			case 6:
				chineseNumeralStr = "六";
				break;
			case 7:
				chineseNumeralStr = "七";
				break;
			case 8:
				chineseNumeralStr = "八";
				break;
			case 9:
				chineseNumeralStr = "九";
				break;
            case 10:
                chineseNumeralStr = "十";
                break;
			default:
				chineseNumeralStr = "";
				break;
		}

		return chineseNumeralStr;
	}

	@Override
	public boolean onMatchReportShowLeaveDialog() {
		return true;
	}
}
