/*
 * A full-screen popup for editing the parameters of one technical-analysis indicator at one
 * frequency. Construction stores the inputs, picks the row patterns from the runtime class of the
 * TAParam, builds the title bar, the list and the apply-to-all switch, and registers for back-key
 * and configuration callbacks. show() asks the ModeHost to open the popup. OK hands control to the
 * adapter, which reports back through onDataChangeFinish or onNothingChanged. A change is then
 * saved to TAParamPrefence, logged, and passed to the listener. Cancel and OK both hide the
 * keyboard, notify the visibility listener and schedule removal of the callbacks.
 */
package com.garnebex.djtamodule.ta.param;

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

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks.ConfigurationListener;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djtamodule.R;
import com.garnebex.djtamodule.tacoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djtamodule.tacoreview.ta.param.TAFreqText;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both a ConfigurationListener and a KeyEventListener so that rotation and the back key
 * can close the editor the same way the Cancel button does.
 */
public class TAParamSubView extends LinearLayout implements ConfigurationListener, KeyEventListener {
	protected static final int LAYOUT_SUBVIEW_GENERAL=R.layout.layout_symbol_ta_param_subview;
	/**
	 * The title bar's left text view acts as Cancel, its right text view acts as OK, and its
	 * centre view shows the indicator name and frequency.
	 */
	protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_CANCEL=R.id.id_widget_text_title_bar_leftTextView;
	protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_OK=R.id.id_widget_text_title_bar_rightTextView;
	protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_TITLE=R.id.id_widget_text_title_bar_titleTextView;

	protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_ALL_FREQ_SWITCHER=R.id.id_symbol_ta_params_sub_view_all_freq_switcher;
	
	protected static final int ID_SYMBOL_TA_PARAMS_SUB_VIEW_LIST=R.id.id_symbol_ta_params_sub_view_list;
	
	protected ListView listview;
	protected TextView mTaParamDescription;
	protected LayoutInflater mLayoutInflater;
	protected Context mContext;
	protected TAParamsSubViewListAdapter mAdapter;
	protected TAParamListener mListener;
	
	/**
	 * Shared preference store, obtained as a singleton; it holds the saved parameters and the
	 * per-indicator apply-to-all flag.
	 */
	protected TAParamPrefence mPrefence;
	protected View mCancel,mOK;

	protected AlertDialog mAlertDialog;

	/**
	 * The page items, the TAParam and the ranges are handed unchanged to the list adapter, which
	 * builds one row per pattern entry.
	 */
	protected String[] mSubPageItem;
	protected TAParam taParam;
	protected ArrayList<String[]> mRange;
	/**
	 * Chooses which logging page id is used when a change is saved; it must be set through
	 * setTASettingModeType before the user confirms a change, because it is read without a null
	 * check.
	 */
	ChartTabSettings mTASettingModeType;
	/**
	 * Row patterns for the current indicator, taken from mUiPatternMappingList by class name; it
	 * stays null when the class name has no entry.
	 */
	protected TAParamsSubViewListAdapter.TAParamSubViewRowPattern[] mUiPattern;
	protected HashMap<String,TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]> mUiPatternMappingList;
	protected String mTaParamName;
	protected int mTaFreq;
	protected SubViewVisibleListener mSubViewVisibleListener;
	protected SwitchCompat mApplyToAllFreq;
	
	/**
	 * All constructors run prepareConstructor first and store the ModeHost afterwards. This works
	 * only because initView reads mIModeHost inside callbacks that run after construction.
	 */
	public TAParamSubView(Context context, AttributeSet attrs, int defStyle, 
			TAParam taParam,String[] subPageItem,String taParamName,ArrayList<String[]> range,int taFreq,ModeHost iModeHost) {
		super(context, attrs, defStyle);

		prepareConstructor(context,  taParam, subPageItem, taParamName, range, taFreq);

		this.mIModeHost = iModeHost;
	}
	
	public TAParamSubView(Context context, AttributeSet attrs, TAParam taParam,
			String[] subPageItem,String taParamName, ArrayList<String[]> range,int taFreq,ModeHost iModeHost) {
		super(context, attrs);
		prepareConstructor(context,  taParam, subPageItem, taParamName, range, taFreq);

		this.mIModeHost = iModeHost;
	}
	
	/**
	 * Passes a null AttributeSet, so no XML attributes are applied.
	 */
	public TAParamSubView(Context context, TAParam taParam,
			String[] subPageItem,String taParamName, ArrayList<String[]> range,int taFreq,ModeHost iModeHost) {
		this(context, null, taParam, subPageItem, taParamName, range,taFreq, iModeHost);
	}
	
	/**
	 * The order matters: the inflater and the preference instance must exist before initView, and
	 * initUiPattern must fill mUiPattern before initView passes it to the adapter.
	 */
	private void prepareConstructor(Context context , TAParam taParam, String[] subPageItem,String taParamName, ArrayList<String[]> range,int taFreq){
		mContext=context;
		this.taParam=taParam;
		mSubPageItem=subPageItem;
		mRange=range;
		mTaParamName=taParamName;
		mTaFreq=taFreq;
		mUiPatternMappingList=new HashMap<String, TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]>();
		mPrefence=TAParamPrefence.getInstance();
		mLayoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initUiPattern();
		initView();
	}
	
	/**
	 * The listener is called on every saved change without a null check, so it must be set before
	 * the user can press OK.
	 */
	public void setOnTAParamChangeListener(TAParamListener listener){
		mListener=listener;
	}
	
	public TAParamListener getOnTAParamChangeListener(){
		return mListener;
	}
	/**
	 * onVisibleChanged is called from both OK and Cancel without a null check, so this listener
	 * must be set before either is clicked.
	 */
	public void setSubViewVisibleListener(SubViewVisibleListener lis){
		mSubViewVisibleListener=lis;
	}
	/**
	 * The back key is handled on key-up by simulating a Cancel click, which closes the popup
	 * without saving. It returns true so the event is consumed. Every other key returns false and
	 * is left to other handlers.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			mCancel.performClick();
			return true;
		}
		return false;
	}
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	 /**
	  * Stays true in the shown code, so any configuration change, such as a rotation, closes the
	  * editor as a cancel.
	  */
	 private boolean mbCloseSettingViewWhenRotate = true;

	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
		 if(mbCloseSettingViewWhenRotate){
			 mCancel.performClick();
		 }
	}
	
	private ModeHost mIModeHost = null;
	/**
	 * The context is cast to Activity here and in both click listeners, so this view must be built
	 * with an Activity context. Pan mode keeps the focused row visible above the soft keyboard
	 * while the popup is open. Both close paths reset the mode to unspecified.
	 */
	private void initView(){
		((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View container=mLayoutInflater.inflate(LAYOUT_SUBVIEW_GENERAL, null);
		listview=(ListView) container.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_LIST);
		mTaParamDescription=(TextView) container.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_TITLE);
		mCancel=container.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_CANCEL);
		mOK=container.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_OK);
		mApplyToAllFreq = (SwitchCompat)container.findViewById(ID_SYMBOL_TA_PARAMS_SUB_VIEW_ALL_FREQ_SWITCHER);
		// The switch starts from the stored apply-to-all flag for this indicator's type id, not
		// from a fixed default.
		mApplyToAllFreq.setChecked(mPrefence.getApplyToAll(taParam.getTAType().getId()));

		// The container is inflated with a null parent and then added as this layout's only child,
		// so the layout root's own layout params are not applied.
		mAdapter=new TAParamsSubViewListAdapter(mContext, taParam, mSubPageItem, mUiPattern, mRange);
		listview.setAdapter(mAdapter);
		
		this.addView(container);
		mTaParamDescription.setText(buildDescText(mTaParamName, mTaFreq));

		// Called back by the adapter when the user confirms. A real change goes down one of two
		// storage paths: with the switch on, the new values are applied to every frequency of this
		// indicator type; with it off, they are stored only for the frequency of the TAParam this
		// view was opened with.
		mAdapter.setDataChangeFinishedListener(new TAParamsSubViewListAdapter.onDataChangeFinishListener() {
			
			@Override
			public void onDataChangeFinish(TAParam rtnTaParam) {
				if(mApplyToAllFreq.isChecked()){
					mPrefence.applyToAllByTAId(taParam.getTAType(), rtnTaParam);
				}else{
					
					Log.i("test", "taparamlist:"+ Arrays.asList(taParam.toValues()).toString());
					mPrefence.setTAParam(taParam.getTAType(), taParam.m_TAFreq, rtnTaParam);
				}
				// Picks the log page id: the main-chart id when the mode type equals MAIN_CHART,
				// the sub-chart 1 id when it equals 1, and the sub-chart 2 id for any other value.
				rtnTaParam.printUserLog( ChartTabSettings.MAIN_CHART==mTASettingModeType.getSettingModeType()?
						UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_MAINCHART_INDICATOR.getValue():
				(1==mTASettingModeType.getSettingModeType()?UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_SUBCHART1_INDICATOR.getValue():
						UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_SUBCHART2_INDICATOR.getValue()),
								mTaParamName);
				// After a save the change listener runs first, then the host is told to end the
				// full-screen popup. With no change, only the host is notified.
				mListener.onChanged();
				if(mIModeHost != null)
					mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
			}

			@Override
			public void onNothingChanged() {
				if(mIModeHost != null)
					mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
			}
		});
		
		// Cancel saves nothing. It restores the soft-input mode, hides the keyboard, ends the
		// popup through the host if there is one, notifies the visibility listener and schedules
		// unregistration.
		mCancelOnClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
				// The InputMethodManager comes from FullScreenHelper's activity, while the window
				// token comes from this view.
				InputMethodManager imm = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(TAParamSubView.this.getWindowToken(),0);	
				
				if(mIModeHost != null)
					mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
				mSubViewVisibleListener.onVisibleChanged();

				unRegisterCallback();
			}
		};
		// OK does not end the popup itself. It asks the adapter to finish editing, and the
		// adapter's callback above saves the data and ends the popup through the host.
		mOKOnClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
				InputMethodManager imm = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(TAParamSubView.this.getWindowToken(),0);	
				
				mAdapter.fillDataFinish();
				mSubViewVisibleListener.onVisibleChanged();

				unRegisterCallback();
			}
		};
		mOK.setOnClickListener(mOKOnClickListener);
		mCancel.setOnClickListener(mCancelOnClickListener);

		// Key events arrive through the EventBus under "CALLBACK_KEYEVENT" and configuration
		// changes through ConfigurationCallbacks. Both registrations are undone by
		// unRegisterCallbackRunnable.
		EventBus.register( "CALLBACK_KEYEVENT", this);
		ConfigurationCallbacks.register( this);

	}
	
	/**
	 * Builds the title from the indicator name and the frequency text. For example, the name "KD"
	 * with a frequency gives "KD (" plus that frequency's text plus ")".
	 */
	private String buildDescText(String taName,int taFreq){
		return taName+" ("+TAFreqText.getFreqText(taFreq)+")";
	}
	protected View.OnClickListener mCancelOnClickListener, mOKOnClickListener;
	
	
	/**
	 * Does nothing when no ModeHost was supplied. Otherwise it passes the animation style list set
	 * through setPopupAnimationStyleParam, which may still be null, and this view as the popup
	 * content.
	 */
	public void show(){

		if(mIModeHost != null){
			//清除不可聚焦的旗標,讓彈出視窗可以使用輸入法
			((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			mIModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, mPopupAnimationStyleParams, this);
		}
	}

	/**
	 * Maps a TAParam subclass simple name to the kind of each list row, in row order. For example,
	 * a TAParam_KD instance gets three Integer rows followed by one Switch row. The lookup uses
	 * getSimpleName, so a subclass with a different simple name gets no entry.
	 */
	private void initUiPattern(){
		mUiPatternMappingList.put("TAParam_MA", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.MARadioGroup,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.MAIntegerSwitch,
							TAParamsSubViewListAdapter.TAParamSubViewRowPattern.MAIntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.MAIntegerSwitch,
							TAParamsSubViewListAdapter.TAParamSubViewRowPattern.MAIntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.MAIntegerSwitch,
							TAParamsSubViewListAdapter.TAParamSubViewRowPattern.MAIntegerSwitch});
		mUiPatternMappingList.put("TAParam_MAChannel", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
					TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,
					TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_BBand", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale2,
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale2,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_SAR", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale2,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale2,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale1});
		mUiPatternMappingList.put("TAParam_Volume", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch});
		mUiPatternMappingList.put("TAParam_CCI" , new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch});
		mUiPatternMappingList.put("TAParam_DMI", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_KD", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Switch});
		mUiPatternMappingList.put("TAParam_KDJ", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.KDJRadioGroup,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Switch});
		mUiPatternMappingList.put("TAParam_MACD", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_RSI", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch});
		mUiPatternMappingList.put("TAParam_FastKD" , new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_Psy" , new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch});
		mUiPatternMappingList.put("TAParam_William", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch});
		mUiPatternMappingList.put("TAParam_Bias", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.IntegerSwitch});
		mUiPatternMappingList.put("TAParam_MTM", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_RC", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_AR", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_BR", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_VR" , new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_EMV" , new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_BBandWidth", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale2,
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale2,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_PercentB", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale2,
			TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Decimal_Scale2,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_DistriIndex", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
				TAParamsSubViewListAdapter.TAParamSubViewRowPattern.Integer});
		mUiPatternMappingList.put("TAParam_ShareHoldingMajor", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
				TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,
				TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,
				TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,
				TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem});
		mUiPatternMappingList.put("TAParam_ShareHoldingRetail", new TAParamsSubViewListAdapter.TAParamSubViewRowPattern[]{
				TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,
				TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,
				TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,
				TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem,TAParamsSubViewListAdapter.TAParamSubViewRowPattern.RadioButtonListItem});

		mUiPattern=mUiPatternMappingList.get(taParam.getClass().getSimpleName());
		
	}

	/**
	 * Cancel can be reached from onKeyUp and onConfigurationChanged, which run while those same
	 * callbacks are being dispatched. The unregistration is therefore posted to the main thread to
	 * run after 200 ms rather than at once.
	 */
	private void unRegisterCallback() {
		final long DELAY_200_MILLIS = 200L;
		MainThread.postDelayed( new unRegisterCallbackRunnable( this) , DELAY_200_MILLIS);
	}

	/**
	 * Holds the view under both listener types. Each reference is cleared after it is
	 * unregistered, so running the same runnable again does nothing.
	 */
	class unRegisterCallbackRunnable implements Runnable{
		ConfigurationListener mConfigurationCallBack=null;
		KeyEventListener mKeyCallBack=null;

		public unRegisterCallbackRunnable( TAParamSubView callBackInstance){
			mConfigurationCallBack = callBackInstance;
			mKeyCallBack = callBackInstance;
		}

		@Override
		public void run() {
			if(mConfigurationCallBack != null){
				ConfigurationCallbacks.unregister( mConfigurationCallBack);
				mConfigurationCallBack = null;
			}

			if(mKeyCallBack != null){
				EventBus.unregister( "CALLBACK_KEYEVENT" , mKeyCallBack);
				mKeyCallBack = null;
			}
		}
	}

	/**
	 * Tells the owner that the editor has been closed by OK or Cancel.
	 */
	public interface SubViewVisibleListener{
		void onVisibleChanged();
	}
	
	/**
	 * Optional animation style list forwarded to the ModeHost when the popup starts; it is null
	 * until a setter call.
	 */
	private List<Object> mPopupAnimationStyleParams = null;

	public void setPopupAnimationStyleParam( List<Object> animStyle){
		mPopupAnimationStyleParams = animStyle;
	}

	/**
	 * Must be called before a change is saved; the value selects the logging page id in
	 * onDataChangeFinish.
	 */
	public void setTASettingModeType(ChartTabSettings mTASettingModeType) {
		this.mTASettingModeType = mTASettingModeType;
	}
}
