/*
 * Builds a full-screen popup panel for editing one chart parameter object. It inflates a title-bar
 * layout that contains a list, and gives a ChartParamsSubViewListAdapter the parameter, the
 * sub-page items, a row pattern chosen by the parameter's class, and the range data. During
 * construction the view registers itself for key events and configuration changes.
 * showFullScreenPopup then asks the ModeHost to display it. OK commits through the adapter, whose
 * callbacks tell the listener and close the popup. Cancel, the back key and any configuration
 * change all close the panel through the Cancel listener. Both buttons notify the
 * SubViewVisibleListener and schedule a delayed task that unregisters the callbacks.
 */
package com.garnebex.djmodechart2.chart.param;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParamManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChartParamSubView2 extends LinearLayout implements ConfigurationCallbacks.ConfigurationListener, KeyEventListener {

    protected static final int LAYOUT_SUBVIEW_GENERAL = AppResources.LayoutRes.layout_symbol_chart_param_subview;

    /**
     * view id
     */
    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_CANCEL = AppResources.IdRes.id_widget_text_title_bar_leftTextView;
    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_OK = AppResources.IdRes.id_widget_text_title_bar_rightTextView;
    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_TITLE = AppResources.IdRes.id_widget_text_title_bar_titleTextView;
    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_ALL_FREQ_SWITCHER = AppResources.IdRes.id_symbol_ta_params_sub_view_all_freq_switcher;

    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_LIST = AppResources.IdRes.id_symbol_ta_params_sub_view_list;

    /**
     * preference
     */
    protected ChartParamManager mPrefence = null;

    /**
     * main context
     */
    protected Context mContext;

    protected TextView mCancel, mOK, mChartParamDescription;

    /**
     * 技術指標參數頁面 folder 開關
     */
    protected View.OnClickListener mCancelOnClickListener;
    protected View.OnClickListener mOKOnClickListener;
    protected LayoutInflater mLayoutInflater;

    protected ChartParamsSubViewListAdapter mAdapter;
    protected ListView listview;

    /**
     * Row layout handed to the adapter. It is null when the parameter's class has no entry in
     * mUiPatternMappingList.
     */
    protected ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern[] mUiPattern;
    /**
     * Keyed by the simple class name of the ChartParam subclass.
     */
    protected HashMap<String, ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern[]> mUiPatternMappingList;

    protected ChartParam taParam;
    protected String[] mSubPageItem;
    protected ArrayList<String[]> mRange;

    protected String mTaParamName;
    protected ChartParamStateListener mListener;

    protected AlertDialog mAlertDialog;

    /**
     * Never reassigned in this class, so every configuration change cancels the panel.
     */
    private boolean mbCloseSettingViewWhenRotate = true;

    /**
     * When null, the show request and all end-of-popup notifications are skipped.
     */
    private ModeHost mIModeHost = null;

    protected SubViewVisibleListener mSubViewVisibleListener;

    /**
     * Passed along with StartFullScreenPopupView. It only takes effect if set before
     * showFullScreenPopup.
     */
    private List<Object> mPopupAnimationStyleParams = null;

    /**
     * mIModeHost is assigned after initFields has already built the view. This works because the
     * host is only read later, inside the listeners and showFullScreenPopup.
     */
    public ChartParamSubView2(Context context, AttributeSet attrs, ChartParam taParam,
                              String[] mOptList, String mTaParamName,
                              ArrayList<String[]> mTaRangeItem,
                              ModeHost iModeHost) {
        super(context, attrs);
        initFields(context, taParam, mOptList, mTaParamName, mTaRangeItem);
        mIModeHost = iModeHost;
    }

    public ChartParamSubView2(Context context, ChartParam taParam,
                              String[] mOptList, String mTaParamName,
                              ArrayList<String[]> mTaRangeItem, ModeHost iModeHost) {
        this(context, null, taParam, mOptList, mTaParamName, mTaRangeItem, iModeHost);
    }

    /**
     * 初始化各項參數.
     *
     * @param context, taParam, mSubPageItem , SubPageName, TaRagne
     */
    private void initFields(Context context, ChartParam taParam, String[] mSubPageItem, String mTaParamName, ArrayList<String[]> mTaRangeItem) {

        this.mContext = context;
        // These fields must be set before initUiPatterns, which reads taParam, and before
        // buildSubView, which hands them to the adapter.
        this.taParam = taParam;
        this.mSubPageItem = mSubPageItem;
        this.mRange = mTaRangeItem;
        this.mTaParamName = mTaParamName;
        mUiPatternMappingList = new HashMap<String, ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern[]>();
        //prefence
        mPrefence = ChartParamManager.getInstance();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //註冊各參數的UI樣式.
        initUiPatterns();
        // buildSubView casts mContext to Activity, so the context given to the constructor must be
        // an Activity.
        this.buildSubView();
    }

    public ChartParamStateListener getOnChartParamChangeListener() {
        return mListener;
    }

    public void setOnChartParamChangeListener(ChartParamStateListener listener) {
        this.mListener = listener;
    }

    public void setSubViewVisibleListener(SubViewVisibleListener listener) {
        mSubViewVisibleListener = listener;
    }

    /**
     * 按返回鍵時等同按下取消.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key goes through the Cancel listener, so closing by back key does the same
        // cleanup as tapping Cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mCancel.performClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down is never consumed; only key-up of BACK is handled.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change, such as a rotation, closes the panel as if Cancel had been
        // tapped.
        if (mbCloseSettingViewWhenRotate) {
            mCancel.performClick();
        }
    }

    /**
     * 建構主畫面
     */
    private void buildSubView() {
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Inflated without a parent and attached with addView below, so this LinearLayout wraps
        // the inflated tree.
        View view = mLayoutInflater.inflate(LAYOUT_SUBVIEW_GENERAL, null);

        listview = (ListView) view.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_LIST);

        mChartParamDescription = (TextView) view.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_TITLE);

        mCancel = (TextView) view.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_CANCEL);

        mOK = (TextView) view.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_OK);

        // The adapter gets the same parameter, item array and range list references this view
        // holds.
        mAdapter = new ChartParamsSubViewListAdapter(mContext, taParam, mSubPageItem, mUiPattern, mRange);
        listview.setAdapter(mAdapter);

        addView(view);

        // onDataChangeFinish calls mListener before ending the popup, so
        // setOnChartParamChangeListener must have been called before a change can be committed;
        // mListener is used without a null check. onNothingChanged only ends the popup.
        mAdapter.setDataChangeFinishedListener(new ChartParamsSubViewListAdapter.onDataChangeFinishListener() {

            @Override
            public void onDataChangeFinish(ChartParam project) {
                // on data change push mListener before changing view.
                mListener.onChanged();
                if (mIModeHost != null) {
                    // Inside this anonymous class, this is the listener object, not the view.
                    mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }
            }

            @Override
            public void onNothingChanged() {
                // if nothing changed, just close.
                if (mIModeHost != null) {
                    mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }
            }
        });

        //取消
        mCancelOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                // The input method service comes from FullScreenHelper's activity, while the
                // window token is this view's own.
                InputMethodManager imm = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);

                //recover FullScreen Popup
                if (mIModeHost != null) {
                    mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }

                // Called without a null check, so setSubViewVisibleListener must be called before
                // the user can tap a button.
                mSubViewVisibleListener.onVisibilityChanged();

                // release the call back listeners
                scheduleRelease();
            }
        };

        //確認
        mOKOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

                InputMethodManager imm = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                // OK does not notify the host directly. The popup is ended by whichever adapter
                // callback runs.
                mAdapter.fillDataFinish();

                mSubViewVisibleListener.onVisibilityChanged();

                // release the call back listeners
                scheduleRelease();
            }
        };

        mOK.setOnClickListener(mOKOnClickListener);
        mCancel.setOnClickListener(mCancelOnClickListener);

        // Both registrations are undone by DelayedReleaseTask, which scheduleRelease posts.
        EventBus.register("CALLBACK_KEYEVENT", this);
        ConfigurationCallbacks.addListener(this);
    }

    public void showFullScreenPopup() {
        // Without a host nothing is shown. Clearing these two window flags lets the window take
        // focus and use the soft keyboard for entering values.
        if (mIModeHost != null) {
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mIModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, mPopupAnimationStyleParams, this);
        }
    }

    /**
     * 註冊各參數的UI樣式.
     */
    private void initUiPatterns() {
        // The only registered entry: ChartParam_RefProduct gets two radio-button rows. Every other
        // parameter class leaves mUiPattern null.
        mUiPatternMappingList.put("ChartParam_RefProduct", new ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern[]{
                ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern.RadioButtonListItem,
                ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern.RadioButtonListItem});

        //verify and apply
        mUiPattern = mUiPatternMappingList.get(taParam.getClass().getSimpleName());
    }

    public interface SubViewVisibleListener {
        public void onVisibilityChanged();
    }

    /**
     * schedule a runnable to release the call back listeners, e.g. configuration call back and key call back.
     */
    private void scheduleRelease() {
        // Unregistering runs 200 ms later on the main thread, not inside the click or key callback
        // that started it.
        MainThread.postDelayed(new DelayedReleaseTask(this), 200);
    }

    /**
     * release the call back listeners , configuration call back and key call back.
     */
    class DelayedReleaseTask implements Runnable {

        /**
         * Both fields hold the same view, typed by the two interfaces. Each is set to null after
         * removal, so running the task again does nothing.
         */
        ConfigurationCallbacks.ConfigurationListener mConfigurationCallBack = null;
        KeyEventListener mKeyCallBack = null;

        public DelayedReleaseTask(ChartParamSubView2 view) {
            mConfigurationCallBack = view;
            mKeyCallBack = view;
        }

        @Override
        public void run() {
            if (mConfigurationCallBack != null) {
                ConfigurationCallbacks.removeListener(mConfigurationCallBack);
                mConfigurationCallBack = null;
            }
            if (mKeyCallBack != null) {
                EventBus.unregister("CALLBACK_KEYEVENT", mKeyCallBack);
                mKeyCallBack = null;
            }
        }
    }

    public void setPopupAnimationStyleParam(List<Object> param) {
        mPopupAnimationStyleParams = param;
    }
}
