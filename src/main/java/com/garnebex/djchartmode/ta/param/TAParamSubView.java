/*
 * Builds a full-screen settings panel for one technical-analysis parameter object and saves the
 * user's edits. Construction inflates a title bar and list, picks a row-pattern array by the
 * TAParam's runtime class simple name, and hands it to TAParamsSubViewListAdapter, which renders
 * and edits the values. OK asks the adapter to finish filling data; its callback stores the values
 * through TAParamPrefence, notifies the TAParamListener and ends the popup through ModeHost. Back
 * key release, configuration changes and Cancel all run the cancel click. Key and configuration
 * listeners are registered at construction and removed 200 ms after OK or Cancel; show() must be
 * called separately to open the popup.
 */
package com.garnebex.djchartmode.ta.param;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.TAParamSubViewRowPattern;
import com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.onDataChangeFinishListener;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks.ConfigurationListener;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djcoreview.ta.param.FrequencyLabels;
import com.garnebex.djcoreview.ta.param.TAParam;
import com.garnebex.res.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale1;
import static com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale2;
import static com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer;
import static com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch;
import static com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.TAParamSubViewRowPattern.MAIntegerSwitch;
import static com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.TAParamSubViewRowPattern.MARadioGroup;
import static com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem;
import static com.garnebex.djchartmode.ta.param.TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Switch;

public class TAParamSubView extends LinearLayout implements ConfigurationListener, KeyEventListener {
    /**
     * Only read in onConfigurationChanged; nothing in this class sets it to false, so any
     * configuration change, rotation included, cancels the panel.
     */
    private boolean mbCloseSettingViewWhenRotate = true; //旋轉時關閉設定畫面
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    //主view
    protected ListView listview;
    protected TextView mTaParamDescription;
    protected TAParam taParam;
    /**
     * Row labels handed unchanged to the adapter together with mUiPattern and mRange.
     */
    protected String[] mSubPageItem;
    protected AlertDialog mAlertDialog;
    protected TextView mCancel;
    protected TextView mOK;
    protected SwitchCompat mApplyToAllFreq;
    protected ArrayList<String[]> mRange;  //顯示參數的範圍
    protected String mTaParamName;
    /**
     * Used only to build the title text; the save path takes the frequency from taParam.m_TAFreq
     * instead.
     */
    protected int mTaFreq;
    protected SubViewVisibleListener mSubViewVisibleListener;
    protected TAParamsSubViewListAdapter mAdapter;
    protected TAParamListener mListener;
    protected OnClickListener mCancelOnClickListener;
    protected OnClickListener mOKOnClickListener;
    protected TAParamPrefence mPrefence;
    //for fullscreen popup windows
    private ModeHost mIModeHost = null;
    /**
     * Stays null unless setPopupAnimationStyleParam is called before show(), which forwards it to
     * the mode host.
     */
    private List<Object> mPopupAnimationStyleParams = null;
    //UI Pattern Mapping List
    protected HashMap<String, TAParamSubViewRowPattern[]> mUiPatternMappingList;
    /**
     * Null when the TAParam's class name has no entry in the map; the value is passed to the
     * adapter as is.
     */
    protected TAParamSubViewRowPattern[] mUiPattern;
    //const UI id
    protected final static int LAYOUT_SUBVIEW_GENERAL = AppResources.layout.layout_symbol_ta_param_subview;
    protected final static int ID_SYMBOL_TA_PARAMS_SUB_VIEW_CANCEL = AppResources.id.id_widget_text_title_bar_leftTextView;
    protected final static int ID_SYMBOL_TA_PARAMS_SUB_VIEW_OK = AppResources.id.id_widget_text_title_bar_rightTextView;
    protected final static int ID_SYMBOL_TA_PARAMS_SUB_VIEW_TITLE = AppResources.id.id_widget_text_title_bar_titleTextView;
    protected final static int ID_SYMBOL_TA_PARAMS_SUB_VIEW_ALL_FREQ_SWITCHER = AppResources.id.id_symbol_ta_params_sub_view_all_freq_switcher;
    protected final static int ID_SYMBOL_TA_PARAMS_SUB_VIEW_LIST = AppResources.id.id_symbol_ta_params_sub_view_list;


    /**
     * Delegates with null attributes; every constructor stores the mode host only after
     * prepareConstructor, which is harmless because the listeners read mIModeHost at click time.
     */
    public TAParamSubView(Context context, TAParam taParam, String[] mSubPageItem, String taParamName, ArrayList<String[]> range,
                          int taFreq, ModeHost iModeHost) {
        this(context, null, taParam, mSubPageItem, taParamName, range, taFreq, iModeHost);
    }

    public TAParamSubView(Context context, AttributeSet attrs, TAParam taParam, String[] mSubPageItem, String taParamName, ArrayList<String[]> range,
                          int taFreq, ModeHost iModeHost) {
        super(context, attrs);
        prepareConstructor(context, taParam, mSubPageItem, taParamName, range, taFreq);
        mIModeHost = iModeHost;
    }

    public TAParamSubView(Context context, AttributeSet attrs, int defStyle, TAParam taParam, String[] mSubPageItem, String taParamName, ArrayList<String[]> range,
                          int taFreq, ModeHost iModeHost) {
        super(context, attrs, defStyle);
        prepareConstructor(context, taParam, mSubPageItem, taParamName, range, taFreq);
        mIModeHost = iModeHost;
    }

    /**
     * Order matters: the map must exist before initUiPattern fills it, and initUiPattern must set
     * mUiPattern before initView passes it to the adapter.
     */
    private void prepareConstructor(Context context, TAParam taParam, String[] mSubPageItem, String taParamName, ArrayList<String[]> range, int taFreq) {
        mContext = context;
        this.taParam = taParam;
        this.mSubPageItem = mSubPageItem;
        this.mRange = range;
        this.mTaParamName = taParamName;
        this.mTaFreq = taFreq;

        //UI init
        mUiPatternMappingList = new HashMap<>();  //Note: 要先初始化UI Pattern，不然會出現null
        mPrefence = TAParamPrefence.getInstance();

        // Inflater used by initView to build the body from LAYOUT_SUBVIEW_GENERAL.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initUiPattern();
        initView();
    }

    public TAParamListener getOnTAParamChangeListener() {
        return mListener;
    }

    public void setOnTAParamChangeListener(TAParamListener listener) {
        mListener = listener;
    }

    public void setSubViewVisibleListener(SubViewVisibleListener listener) {
        this.mSubViewVisibleListener = listener;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mCancel.performClick(); //手機返回鍵
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are never consumed here; only the release of back is handled, in onKeyUp.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Closing via the cancel path discards unsaved edits and also schedules unregistration of
        // this listener.
        if (mbCloseSettingViewWhenRotate) {
            mCancel.performClick();
        }
    }

    /**
     * Holds this view under both listener types so a later main-thread post can remove it from
     * ConfigurationCallbacks and from the "CALLBACK_KEYEVENT" bus; each field is nulled after use,
     * so a second run on the same instance does nothing.
     */
    class unRegisterCallbackRunnable implements Runnable {
        ConfigurationListener mConfigurationCallBack = null;
        KeyEventListener mKeyCallBack = null;
        public unRegisterCallbackRunnable(TAParamSubView callBackListener) {
            this.mConfigurationCallBack = callBackListener;
            this.mKeyCallBack = callBackListener;
        }

        @Override
        public void run() {
            if (mConfigurationCallBack != null) {
                ConfigurationCallbacks.unregister(mConfigurationCallBack);
                mConfigurationCallBack = null;
            }
            if (mKeyCallBack != null) {
                EventBus.unregister("CALLBACK_KEYEVENT", mKeyCallBack);
                mKeyCallBack = null;
            }
        }
    }

    private void initView() {
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Inflated without a parent and attached with addView below, so this LinearLayout wraps
        // the whole inflated tree.
        View mainView = mLayoutInflater.inflate(LAYOUT_SUBVIEW_GENERAL, null); //主View
        listview = (ListView) mainView.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_LIST);
        mTaParamDescription = (TextView) mainView.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_TITLE);
        mCancel = (TextView) mainView.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_CANCEL);
        mOK = (TextView) mainView.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_OK);
        mApplyToAllFreq = (SwitchCompat) mainView.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_ALL_FREQ_SWITCHER);
        // Initial switch state comes from the preference keyed by the TA type id, so the choice
        // persists between openings for the same indicator type.
        mApplyToAllFreq.setChecked(mPrefence.getApplyToAll(taParam.getTAType().getId()));

        //init Adapter
        mAdapter = new TAParamsSubViewListAdapter(mContext, taParam, mSubPageItem, mUiPattern, mRange);
        // The adapter owns the editable rows; nothing is written to preferences until it reports
        // back through the listener set below.
        listview.setAdapter(mAdapter);

        this.addView(mainView);

        //set dynamic Text
        mTaParamDescription.setText(buildDescText(mTaParamName, mTaFreq));

        //設定OnListener
        mAdapter.setDataChangeFinishedListener(new onDataChangeFinishListener() {

            // The switch is read when the adapter reports, so toggling it before pressing OK
            // decides where values go: applyToAllByTAId for the whole TA type, or setTAParam for
            // the type at taParam.m_TAFreq.
            @Override
            public void onDataChangeFinish(TAParam taParams) {
                if (mApplyToAllFreq.isChecked()) {  //依據TA參數ID(可能是ALLFreq覺定)
                    mPrefence.applyToAllByTAId(taParam.getTAType(), taParams);
                } else {  //只設定個別頻率的值
                    //注意:要把TA參數值帶進去
                    Log.i("test", "taparamlist:" + Arrays.asList(taParam.toValues()).toString());
                    mPrefence.setTAParam(taParam.getTAType(), taParam.m_TAFreq, taParams);
                }
                // mListener is dereferenced without a null check, so setOnTAParamChangeListener
                // has to be called before the user can confirm a change.
                mListener.onChanged();
                if (mIModeHost != null) {
                    mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }
            }

            // No save and no listener call when nothing changed; only the popup is ended.
            @Override
            public void onNothingChanged() {
                if (mIModeHost != null) {
                    mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }
            }
        });

        // Shared by the Cancel button, the back key and configuration changes; it ends the popup
        // itself, unlike OK.
        mCancelOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                // The input service is taken from FullScreenHelper's activity, not from mContext,
                // before hiding the keyboard for this view's window token.
                final InputMethodManager imm = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0); //hide Keyboard
                if (mIModeHost != null) {
                    mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                }
                // mSubViewVisibleListener is dereferenced without a check, so
                // setSubViewVisibleListener must be called before Cancel, back or a configuration
                // change can fire.
                mSubViewVisibleListener.onVisibleChanged();
                // Removing the listeners is posted rather than run here, so the key or
                // configuration callback that triggered this click completes first.
                unRegisterCallback();
            }
        };

        // OK does not end the popup directly; that happens in the onDataChangeFinishListener
        // callbacks registered above.
        mOKOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                final InputMethodManager imm = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0); //hide Keyboard

                // Asks the adapter to commit the row values, which is what leads to the
                // save-or-nothing-changed callbacks.
                mAdapter.fillDataFinish();  //填寫值
                // Runs right after fillDataFinish on the same thread, so the visibility listener
                // sees the close after the adapter has been asked to commit.
                mSubViewVisibleListener.onVisibleChanged();
                unRegisterCallback();
            }
        };

        mOK.setOnClickListener(mOKOnClickListener);
        mCancel.setOnClickListener(mCancelOnClickListener);
        // Registered here and removed only through unRegisterCallback, so a panel never closed
        // through OK or Cancel keeps receiving key events.
        EventBus.register("CALLBACK_KEYEVENT", this); //註冊按鍵事件
        // Pairs with onConfigurationChanged; removed by the same delayed runnable.
        ConfigurationCallbacks.register(this);  //註冊屏幕旋轉
    }

    /**
     * Joins the name with the frequency label in brackets; for example name "KD" and a frequency
     * whose label is L gives "KD (L)".
     */
    private String buildDescText(String taParamName, int taFreq) {
        return taParamName + " (" + FrequencyLabels.frequencyLabel(taFreq) + ")";
    }

    /**
     * Does nothing when no mode host was given; otherwise it clears the not-focusable and
     * alt-focusable-IM window flags so input rows can take focus and the keyboard, then passes
     * this view and the stored animation params to start the full-screen popup.
     */
    public void show() {
        if (mIModeHost != null) {
            ((Activity) mContext).getWindow().clearFlags(
                    (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM));
            mIModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, mPopupAnimationStyleParams, this);
        }
    }

    //UI pattern mapping
    private void initUiPattern() {
        //MA
        mUiPatternMappingList.put("TAParam_MA", new TAParamSubViewRowPattern[]{MARadioGroup, MAIntegerSwitch, MAIntegerSwitch,
                MAIntegerSwitch, MAIntegerSwitch, MAIntegerSwitch, MAIntegerSwitch});
        //MAChannel
        mUiPatternMappingList.put("TAParam_MAChannel", new TAParamSubViewRowPattern[]{Integer, Integer, Integer, Integer});
        //BBands(布林通道)
        mUiPatternMappingList.put("TAParam_BBand", new TAParamSubViewRowPattern[]{Integer, Decimal_Scale2, Decimal_Scale2, Integer});
        //SAR
        mUiPatternMappingList.put("TAParam_SAR", new TAParamSubViewRowPattern[]{Decimal_Scale2, Decimal_Scale2, Decimal_Scale1});
        //MAVolume (成交量)
        mUiPatternMappingList.put("TAParam_Volume", new TAParamSubViewRowPattern[]{IntegerSwitch, IntegerSwitch, IntegerSwitch,
                IntegerSwitch, IntegerSwitch, IntegerSwitch});
        //CCI
        mUiPatternMappingList.put("TAParam_CCI", new TAParamSubViewRowPattern[]{IntegerSwitch, IntegerSwitch, IntegerSwitch});
        //DMI
        mUiPatternMappingList.put("TAParam_DMI", new TAParamSubViewRowPattern[]{Integer});
        //KD
        mUiPatternMappingList.put("TAParam_KD", new TAParamSubViewRowPattern[]{Integer, Integer, Integer, Switch});
        //KDJ
        mUiPatternMappingList.put("TAParam_KDJ", new TAParamSubViewRowPattern[]{TAParamSubViewRowPattern.KDJRadioGroup, Integer, Integer, Integer, Switch});
        //MACD
        mUiPatternMappingList.put("TAParam_MACD", new TAParamSubViewRowPattern[]{Integer, Integer, Integer});
        //RSI
        mUiPatternMappingList.put("TAParam_RSI", new TAParamSubViewRowPattern[]{IntegerSwitch, IntegerSwitch});
        //FastKD
        mUiPatternMappingList.put("TAParam_FastKD", new TAParamSubViewRowPattern[]{Integer, Integer});
        //Psy
        mUiPatternMappingList.put("TAParam_Psy", new TAParamSubViewRowPattern[]{IntegerSwitch, IntegerSwitch});
        //威廉
        mUiPatternMappingList.put("TAParam_William", new TAParamSubViewRowPattern[]{IntegerSwitch, IntegerSwitch, IntegerSwitch});
        //Bias
        mUiPatternMappingList.put("TAParam_Bias", new TAParamSubViewRowPattern[]{IntegerSwitch, IntegerSwitch, IntegerSwitch});
        //MTM
        mUiPatternMappingList.put("TAParam_MTM", new TAParamSubViewRowPattern[]{Integer});
        //RC
        mUiPatternMappingList.put("TAParam_RC", new TAParamSubViewRowPattern[]{Integer, Integer});
        //AR
        mUiPatternMappingList.put("TAParam_AR", new TAParamSubViewRowPattern[]{Integer});
        //BR
        mUiPatternMappingList.put("TAParam_BR", new TAParamSubViewRowPattern[]{Integer});
        //VR
        mUiPatternMappingList.put("TAParam_VR", new TAParamSubViewRowPattern[]{Integer});
        //EMV
        mUiPatternMappingList.put("TAParam_EMV", new TAParamSubViewRowPattern[]{Integer});
        //BBandWidth
        mUiPatternMappingList.put("TAParam_BBandWidth", new TAParamSubViewRowPattern[]{Integer, Decimal_Scale2, Decimal_Scale2, Integer});
        //%b
        mUiPatternMappingList.put("TAParam_PercentB", new TAParamSubViewRowPattern[]{Integer, Decimal_Scale2, Decimal_Scale2, Integer});
        //DistriIndex (籌碼集中度)
        mUiPatternMappingList.put("TAParam_DistriIndex", new TAParamSubViewRowPattern[]{Integer});
        //股權結構-大戶
        mUiPatternMappingList.put("TAParam_ShareHoldingMajor", new TAParamSubViewRowPattern[]{RadioButtonListItem, RadioButtonListItem,
                RadioButtonListItem, RadioButtonListItem, RadioButtonListItem, RadioButtonListItem, RadioButtonListItem, RadioButtonListItem});
        //股權結構-散戶
        mUiPatternMappingList.put("TAParam_ShareHoldingRetail", new TAParamSubViewRowPattern[]{RadioButtonListItem, RadioButtonListItem,
                RadioButtonListItem, RadioButtonListItem, RadioButtonListItem, RadioButtonListItem, RadioButtonListItem, RadioButtonListItem});
        // Entries above cover each supported TAParam subclass; for a parameter whose class is
        // named TAParam_RSI the lookup returns two IntegerSwitch rows, while TAParam_MA gets one
        // MARadioGroup row followed by six MAIntegerSwitch rows.
        mUiPattern = mUiPatternMappingList.get(taParam.getClass().getSimpleName());
    }

    //關閉畫面時延遲取消註冊事件
    private void unRegisterCallback() {
        // Uses a fresh runnable each time, so OK or Cancel both post their own removal 200 ms
        // later on the main thread; unregistering twice goes through ConfigurationCallbacks and
        // EventBus again.
        MainThread.postDelayed(new unRegisterCallbackRunnable(this), 200L);
    }

    /**
     * Must be called before show() to take effect, since show() reads the field once when starting
     * the popup.
     */
    public void setPopupAnimationStyleParam(List<Object> popupAnimationStyleParams) {
        mPopupAnimationStyleParams = popupAnimationStyleParams;
    }

    /**
     * Called once from each OK or Cancel close, after the keyboard is hidden and before listeners
     * are removed.
     */
    public interface SubViewVisibleListener {
        public void onVisibleChanged();
    }
}
