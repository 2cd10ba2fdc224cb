/*
 * Presents a full-screen popup for editing one chart parameter. It inflates a title bar with
 * Cancel and OK plus a ListView backed by a ChartParamsSubViewListAdapter, built from the param,
 * its sub-page items, its range and a row pattern picked by the param's class. show() asks the
 * ModeHost to start the popup. Cancel, the back key and configuration changes all close it through
 * the Cancel listener, while OK asks the adapter to finish filling data. While open, the view
 * receives key events and configuration callbacks; both buttons unregister these after a delay and
 * report to the SubViewVisibleListener.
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
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParamPrefence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChartParamSubView extends LinearLayout implements ConfigurationCallbacks.ConfigurationListener, KeyEventListener {
    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_ALL_FREQ_SWITCHER = AppResources.IdRes.id_symbol_ta_params_sub_view_all_freq_switcher;
    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_CANCEL = AppResources.IdRes.id_widget_text_title_bar_leftTextView;
    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_LIST = AppResources.IdRes.id_symbol_ta_params_sub_view_list;
    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_OK = AppResources.IdRes.id_widget_text_title_bar_rightTextView;
    protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_TITLE = AppResources.IdRes.id_widget_text_title_bar_titleTextView;
    protected static final int LAYOUT_SUBVIEW_GENERAL = AppResources.LayoutRes.layout_symbol_chart_param_subview;
    protected TextView mCancel;
    protected ChartParamsSubViewListAdapter mAdapter;
    protected AlertDialog mAlertDialog;
    protected TextView mChartParamDescription;
    protected String mTaParamName;
    /**
     * Maps a ChartParam class simple name to the row patterns for its list; it is filled only in
     * initUiPattern.
     */
    protected HashMap<String, ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern[]> mUiPatternMappingList;
    protected OnClickListener mCancelOnClickListener;
    protected Context mContext;
    protected ListView listview;
    protected LayoutInflater mLayoutInflater;
    protected ChartParamStateListener mListener;
    protected TextView mOK;
    protected OnClickListener mOKOnClickListener;
    protected ChartParamPrefence mPrefence;
    protected String[] mSubPageItem;
    protected ArrayList<String[]> mRange;
    protected SubViewVisibleListener mSubViewVisibleListener;
    protected ChartParam taParam;
    protected ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern[] mUiPattern;
    /**
     * This is private and only set here, so every configuration change closes the view as Cancel
     * does.
     */
    private boolean mbCloseSettingViewWhenRotate = true;
    private ModeHost mIModeHost = null;
    /**
     * Stays null until setPopupAnimationStyleParam is called, and show() passes it to the host as
     * it is.
     */
    private List<Object> mPopupAnimationStyleParams = null;

    public ChartParamSubView(Context context, ChartParam param, String[] subPageItem, String taParamName,
            ArrayList<String[]> range, ModeHost modeHost) {
        this(context, null, param, subPageItem, taParamName, range, modeHost);
    }

    /**
     * mIModeHost is assigned after prepareConstructor, so it is null while initView runs. The
     * button and adapter listeners read it only when they fire, so they still see the host.
     */
    public ChartParamSubView(Context context, AttributeSet attrs,
            ChartParam param, String[] subPageItem, String taParamName, ArrayList<String[]> range, ModeHost modeHost) {
        super(context, attrs);
        this.prepareConstructor(context, param, subPageItem, taParamName, range);
        this.mIModeHost = modeHost;
    }

    public ChartParamSubView(Context context, AttributeSet attrs, int i,
            ChartParam param, String[] subPageItem, String taParamName, ArrayList<String[]> range, ModeHost modeHost) {
        super(context, attrs, i);
        this.prepareConstructor(context, param, subPageItem, taParamName, range);
        this.mIModeHost = modeHost;
    }

    /**
     * The context must be an Activity, because initView and both click listeners cast it to reach
     * the window.
     */
    private void prepareConstructor(Context context, ChartParam taParam,
            String[] subPageItem, String taParamName, ArrayList<String[]> range) {
        this.mContext = context;
        this.taParam = taParam;
        this.mSubPageItem = subPageItem;
        this.mRange = range;
        this.mTaParamName = taParamName;
        this.mUiPatternMappingList = new HashMap();
        this.mPrefence = ChartParamPrefence.getInstance();
        this.mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initUiPattern must run before initView, because the adapter is created with mUiPattern.
        initUiPattern();
        initView();
    }

    public ChartParamStateListener getOnChartParamChangeListener() {
        return this.mListener;
    }

    public void setOnChartParamChangeListener(ChartParamStateListener chartParamStateListener) {
        this.mListener = chartParamStateListener;
    }

    public void setSubViewVisibleListener(SubViewVisibleListener subViewVisibleListener) {
        this.mSubViewVisibleListener = subViewVisibleListener;
    }

    /**
     * Returning false leaves key-down events to other handlers; only the key-up below is consumed.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // back key closes the view like the cancel button
        if (i != 4) {
            return false;
        }
        // performClick runs the whole Cancel path, including the delayed unregistering.
        this.mCancel.performClick();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (this.mbCloseSettingViewWhenRotate) {
            this.mCancel.performClick();
        }
    }

    /**
     * The window pans for the keyboard while the view is open; both buttons reset the mode to
     * unspecified on closing.
     */
    private void initView() {
        ((Activity) this.mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View viewGroup = this.mLayoutInflater.inflate(LAYOUT_SUBVIEW_GENERAL, null);//layout_symbol_chart_param_subview
        this.listview = viewGroup.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_LIST);//id_symbol_ta_params_sub_view_list
        this.mChartParamDescription = viewGroup.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_TITLE);//id_widget_text_title_bar_titleTextView
        this.mCancel = viewGroup.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_CANCEL);//id_widget_text_title_bar_leftTextView
        this.mOK = viewGroup.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_OK);//id_widget_text_title_bar_rightTextView
        this.mAdapter = new ChartParamsSubViewListAdapter(this.mContext, this.taParam, this.mSubPageItem, this.mUiPattern, this.mRange);
        this.listview.setAdapter(this.mAdapter);
        addView(viewGroup);
        // mListener is called without a null check, so setOnChartParamChangeListener must be
        // called before the adapter reports a change. Both outcomes end the full-screen popup when
        // a host is present.
        this.mAdapter.setDataChangeFinishedListener(new ChartParamsSubViewListAdapter.onDataChangeFinishListener() {
            @Override
            public void onDataChangeFinish(ChartParam chartParam) {
                ChartParamSubView.this.mListener.onChanged();
                if (ChartParamSubView.this.mIModeHost != null) {
                    ChartParamSubView.this.mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }
            }

            @Override
            public void onNothingChanged() {
                if (ChartParamSubView.this.mIModeHost != null) {
                    ChartParamSubView.this.mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }
            }
        });
        // Cancel ends the popup directly and never calls fillDataFinish. mSubViewVisibleListener
        // must be set before either button is clicked, because neither listener checks it for
        // null.
        this.mCancelOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) ChartParamSubView.this.mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
                ((InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ChartParamSubView.this.getWindowToken(), 0);
                if (ChartParamSubView.this.mIModeHost != null) {
                    ChartParamSubView.this.mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }
                ChartParamSubView.this.mSubViewVisibleListener.onVisibleChanged();
                ChartParamSubView.this.unRegisterCallback();
            }
        };
        // OK sends no EndFullScreenPopupView itself; it calls fillDataFinish and leaves ending the
        // popup to the adapter listener above.
        this.mOKOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) ChartParamSubView.this.mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
                ((InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ChartParamSubView.this.getWindowToken(), 0);
                ChartParamSubView.this.mAdapter.fillDataFinish();
                ChartParamSubView.this.mSubViewVisibleListener.onVisibleChanged();
                ChartParamSubView.this.unRegisterCallback();
            }
        };
        this.mOK.setOnClickListener(this.mOKOnClickListener);
        this.mCancel.setOnClickListener(this.mCancelOnClickListener);
        // The shown code undoes these two registrations only in unRegisterCallbackRunnable, which
        // either button schedules.
        EventBus.register("CALLBACK_KEYEVENT", (KeyEventListener) this);
        ConfigurationCallbacks.register((ConfigurationCallbacks.ConfigurationListener) this);
    }

    /**
     * Without a ModeHost this does nothing. Otherwise the window flags are cleared before the host
     * is asked to start the popup with this view and the animation params.
     */
    public void show() {
        if (this.mIModeHost != null) {
            ((Activity) this.mContext).getWindow().clearFlags(131080);
            this.mIModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, this.mPopupAnimationStyleParams, this);
        }
    }

    private void initUiPattern() {
        this.mUiPatternMappingList.put("ChartParam_RefProduct",
                new ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern[]{
                        ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern.RadioButtonListItem,
                        ChartParamsSubViewListAdapter.ChartParamSubViewRowPattern.RadioButtonListItem
                });
        // The lookup uses getSimpleName(), so any param class other than ChartParam_RefProduct
        // leaves mUiPattern null.
        this.mUiPattern = this.mUiPatternMappingList.get(this.taParam.getClass().getSimpleName());
    }

    private void unRegisterCallback() {
        // callbacks are removed with a short delay
        MainThread.postDelayed(new unRegisterCallbackRunnable(this), 200L);
    }

    /**
     * Call this before show() for it to take effect, because show() reads the list at that moment.
     */
    public void setPopupAnimationStyleParam(List<Object> list) {
        this.mPopupAnimationStyleParams = list;
    }

    private String buildDescText(String str, int i){
        return str;
    }

    /**
     * Notified on each OK or Cancel click, after the keyboard is hidden and before callbacks are
     * unregistered.
     */
    public interface SubViewVisibleListener {
        void onVisibleChanged();
    }

    /**
     * Holds the view as both listener types and nulls each one after unregistering, so a second
     * run of the same runnable does nothing.
     */
    class unRegisterCallbackRunnable implements Runnable {
        ConfigurationCallbacks.ConfigurationListener mConfigurationCallBack = null;
        KeyEventListener mKeyCallBack = null;

        public unRegisterCallbackRunnable(ChartParamSubView chartParamSubView) {
            this.mConfigurationCallBack = chartParamSubView;
            this.mKeyCallBack = chartParamSubView;
        }

        @Override
        public void run() {
            if (this.mConfigurationCallBack != null) {
                ConfigurationCallbacks.unregister(this.mConfigurationCallBack);
                this.mConfigurationCallBack = null;
            }
            if (this.mKeyCallBack != null) {
                EventBus.unregister("CALLBACK_KEYEVENT", this.mKeyCallBack);
                this.mKeyCallBack = null;
            }
        }
    }
}
