/*
 * A RelativeLayout that lets the user edit the indicators currently selected in a TAParamManager,
 * shown as a drag-sortable list, and then either discard or apply the edits. Each row's symbol
 * encodes one indicator: either its MID alone, or the script type ID, group ID and script GUID
 * joined by HASHCODE_SPLITER. On apply, the rows are compared with the manager's selection by
 * position, and they are written back only when they differ. The constructor registers key,
 * match-report and configuration listeners. Cancel and apply drop the first two at once and the
 * configuration listener 300 ms later.
 */
package com.garnebex.djtamodule.ta.param;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartwidget.res.R;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks.ConfigurationListener;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.ScriptRef;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks.MatchReportListener;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 代表設定指標的view
 */
public class EditFavIndicatorView extends RelativeLayout implements ConfigurationListener, KeyEventListener, MatchReportListener{
	
	private static final Logger logger = LoggerFactory.getLogger(EditFavIndicatorView.class);
	private final String TAG = getClass().getSimpleName();

	protected static final int ID_EDIT_FAVORITE_INDICATOR_CANCEL_BTN = R.id.id_widget_text_title_bar_leftTextView;
	protected static final int ID_EDIT_FAVORITE_INDICATOR_APPLY_BTN = R.id.id_widget_text_title_bar_rightTextView;
	protected static final int ID_EDIT_FAVORITE_INDICATOR_TITLE_TXT = R.id.id_widget_text_title_bar_titleTextView;
	protected static final int ID_EDIT_FAVORITE_INDICATOR_LISTVIEW = R.id.id_edit_favindicator_listview;
	
	protected final static int LAYOUT_EDIT_FAVORITE_INDICATOR = R.layout.layout_edit_favindicator;
	
	protected ViewGroup mContentView;
	
	protected FavIndicatorEditListener mListener;
	protected Context mContext;
	
	protected TextView mTxtCancel;
	protected TextView mTxtApply;
	protected TextView mTitle;
	
	protected TAParamManager mTAIndicatorManager = null;
	
	// 是否為主圖上的指標
	protected boolean mIsbMainCahrt = false;
	
	// 收藏指標
	protected DragSortListView mEditFavIndicatorListView = null;
	// adapter
	protected FavIndicatorEditAdapter mDragDropListAdapter = null;

	// 用來分隔 hashCode 的字串
	private String HASHCODE_SPLITER = ":";

	// 轉向時, 是否關閉設定畫面？
	private boolean mbCloseSettingViewWhenRotate = true;

	
	/**
	 * The manager must already hold the selection because setContentView reads it here. The
	 * listener must be non-null because both cancelEdit and applyEdit call it without a check. The
	 * listeners are registered only after the content is built.
	 */
	public EditFavIndicatorView(Context context, AttributeSet attrs, boolean isMainChart, TAParamManager manager, FavIndicatorEditListener listener) {
		super(context, attrs);
		mContext = context;
		
		mIsbMainCahrt = isMainChart;
		mTAIndicatorManager = manager;
		
		mListener = listener;
		setContentView(LAYOUT_EDIT_FAVORITE_INDICATOR);
		
		// 註冊按鍵事件、成交回報與設定變更的監聽
		EventBus.register("CALLBACK_KEYEVENT", this);
		MatchReportCallbacks.addListener(this);
		ConfigurationCallbacks.addListener(this);
	}

	private void setContentView(int layoutResID){
		String serviceString = Context.LAYOUT_INFLATER_SERVICE;
	    LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(serviceString);

	    // The layout is inflated without a parent and then added as this view's only child.
	    mContentView = (ViewGroup) inflater.inflate(layoutResID, null);
	    addView(mContentView);
	    
	    if(inflater != null){	    	
			// title bar
			mTxtCancel = (TextView) mContentView.findViewById(ID_EDIT_FAVORITE_INDICATOR_CANCEL_BTN);
			mTxtApply = (TextView) mContentView.findViewById(ID_EDIT_FAVORITE_INDICATOR_APPLY_BTN);
			mTitle = (TextView) mContentView.findViewById(ID_EDIT_FAVORITE_INDICATOR_TITLE_TXT);
			mTitle.setText(ThemeManager.getInstance().getUIText(R.string.fav_indicator_setting));
			
			setupCancelButton();
			setupApplyButton();
			
			// 收藏指標
			mEditFavIndicatorListView = (DragSortListView) findViewById(ID_EDIT_FAVORITE_INDICATOR_LISTVIEW);
			
			// 控制器中, 目前的指標
			ArrayList<IndicatorParamManager.ConvertedIndicator> indicators = mTAIndicatorManager.getSelectedIndicators();
			
			// 準備 adapter 的資料
			ArrayList<SymbolNode> selectedFavItem = new ArrayList<SymbolNode>();
			// Each node is built from the manager's selection in order, so row i starts out
			// matching indicator i, which is what hasChanges relies on.
			buildAdapterItems(indicators, selectedFavItem);
			mDragDropListAdapter = new FavIndicatorEditAdapter(mContext, selectedFavItem, "0");
			// The adapter gets the same separator that buildAdapterItems and the parsing methods
			// use, so the symbols it holds can be split back into parts.
			mDragDropListAdapter.setHashCodeSpliter(HASHCODE_SPLITER);			
			mEditFavIndicatorListView.setAdapter(mDragDropListAdapter);
			
			// 釋放內部引用
			indicators.clear();
		}
	}
	
	/*
	 * 離開畫面
	 */
	public void cancelEdit(){
		// Clearing this stops onConfigurationChanged from clicking Cancel again while the
		// configuration listener is still registered.
		mbCloseSettingViewWhenRotate = false;
		MatchReportCallbacks.removeListener(this);
		EventBus.unregister("CALLBACK_KEYEVENT", this);
        mListener.onTAEditFavIndicatorViewCancel();
        
        // The configuration listener is removed 300 ms later rather than here, and the flag
        // cleared above makes a rotation in that gap do nothing.
        MainThread.postDelayed(new CallbackRemover(this), 300L);
	}
	
	public void applyEdit(){
		mbCloseSettingViewWhenRotate = false;
		// 要不要更改到server上面
		boolean isNeedUpdateToServer = this.hasChanges();
		// 有變動時才更改控制器裡面的 收藏指標資料
		if(isNeedUpdateToServer){
			// buildScriptRefs also passes the list to applyFavorites before saveFavorites receives
			// it here.
			ArrayList<ScriptRef> scriptRefs = buildScriptRefs();
			mTAIndicatorManager.saveFavorites(scriptRefs);
			scriptRefs.clear();

			if(AppDebug.isDebuggable()){logger.debug("isNeedUpdateToServer = true, update");}
		}else{
			if(AppDebug.isDebuggable()){logger.debug("isNeedUpdateToServer = false, no update");}
		}
					
		// The listener is told on every apply, with false when nothing changed.
		mListener.onChanged(isNeedUpdateToServer);
		MatchReportCallbacks.removeListener(this);
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		
		MainThread.postDelayed(new CallbackRemover(this), 300L);
	}
	
	
	
	/**
	 * Turns adapter rows, in their current order, into ScriptRefs. For example, "12" yields
	 * ScriptRef(getIndicator(12).mID, "", ""). "T:g:s", with T equal to INDICATOR_TYPE_XSScript,
	 * yields ScriptRef(getIndicator(T).mID, "g", "s"). A multi-part symbol with any other first
	 * part leaves a null entry, so positions still line up with the rows.
	 */
	private ArrayList<ScriptRef> buildScriptRefs() {
		ArrayList<SymbolNode> adapterList = (ArrayList<SymbolNode>) mDragDropListAdapter.getListViewCache();
		int itemCount = adapterList.size();
		ArrayList<ScriptRef> scriptRefs = new ArrayList<ScriptRef>();
		for(int i = 0; i < itemCount; i++){
			ScriptRef scriptRef = null;
			String indicatorHashCode = adapterList.get(i).getSymbol();
			String hashCodeSplit[] = indicatorHashCode.split(HASHCODE_SPLITER);
			
			if(1 == hashCodeSplit.length){	// 為 djcore 的指標
				int mid = Integer.parseInt(indicatorHashCode);
				int originalMID = mTAIndicatorManager.getIndicator(mid).mID;				
				scriptRef = new ScriptRef(originalMID + "", "", "");
			}else{
				int paraseID = Integer.parseInt(hashCodeSplit[0]);
				if(FavIndicatorController.IndicatorItem.INDICATOR_TYPE_XSScript == paraseID){
					int originalMID = mTAIndicatorManager.getIndicator(paraseID).mID;
					scriptRef = new ScriptRef(originalMID + "", hashCodeSplit[1], hashCodeSplit[2]);
				}
			}
			scriptRefs.add(scriptRef);
		}
		mTAIndicatorManager.applyFavorites(scriptRefs);
		return scriptRefs;
	}

	/**
	 * Reports a change when the counts differ or any position differs, so a reorder alone counts
	 * as a change. Two empty lists count as unchanged.
	 */
	private boolean hasChanges() {
		ArrayList<IndicatorParamManager.ConvertedIndicator> controlIndicators = mTAIndicatorManager.getSelectedIndicators();
		ArrayList<SymbolNode> adapterList = (ArrayList<SymbolNode>) mDragDropListAdapter.getListViewCache();
		int itemCount1 = controlIndicators.size();
		int itemCount2 = adapterList.size();
		if(itemCount1 != itemCount2){
			controlIndicators.clear();
			return true;
		}
		
		if(itemCount2 == 0){
			return false;
		}
		
		for(int i = 0; i < itemCount1; i++){
			int mID = controlIndicators.get(i).mMID;
			String xsIndGroupID = controlIndicators.get(i).mXSIndGroupID;
			String xsScriptGUID = controlIndicators.get(i).mXSScriptGUID;
			
			String indicatorHashCode = adapterList.get(i).getSymbol();
			String hashCodeSplit[] = indicatorHashCode.split(HASHCODE_SPLITER);
			
			if(1 == hashCodeSplit.length){	// 為 djcore 的指標
				// A single-part symbol is compared with the indicator's MID, which is the value
				// buildAdapterItems stored for it.
				if(mID != Integer.parseInt(indicatorHashCode)){
					controlIndicators.clear();
					return true;
				}
			}else{
				int paraseID = Integer.parseInt(hashCodeSplit[0]);
				if(FavIndicatorController.IndicatorItem.INDICATOR_TYPE_XSScript == paraseID){
					// A missing group ID or GUID on the manager's side counts as a change.
					if(xsIndGroupID == null || xsScriptGUID == null || !xsIndGroupID.equals(hashCodeSplit[1]) || !xsScriptGUID.equals(hashCodeSplit[2])){
						controlIndicators.clear();
						return true;
					}
				}
			}
		}
		
		controlIndicators.clear();
		return false;
	}

	private void setupCancelButton(){
		mTxtCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelEdit();
			}
		});
	}
	
	private void setupApplyButton(){
		mTxtApply.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				applyEdit();
			}
		});
	}
	
	/**
	 * Removes one configuration listener when posted to the main thread. Nulling the reference
	 * makes any later run do nothing.
	 */
	class CallbackRemover implements Runnable{
		ConfigurationListener mCallBack = null;
		
		public CallbackRemover(ConfigurationListener CallBack){
			mCallBack = CallBack;
		}

		@Override
		public void run() {
			if(mCallBack != null){
				ConfigurationCallbacks.removeListener(mCallBack);
				mCallBack = null;
			}
		}
	}

	/**
	 * Script indicators are recognized by their mID equal to the script type, and they get a
	 * three-part symbol such as "T:g:s". All others use their MID as the symbol. Either way, the
	 * indicator's name is the node's text.
	 */
	private void buildAdapterItems(ArrayList<IndicatorParamManager.ConvertedIndicator> indicatorsList, List<SymbolNode> selectedFavItem) {
		int indListCount = indicatorsList.size();
		
		for(int i = 0; i < indListCount; i++){
			IndicatorParamManager.ConvertedIndicator convertedIndicator = indicatorsList.get(i);
			
			TreeNode node = null;
			// 是否是 xsScript 指標
			if(FavIndicatorController.IndicatorItem.INDICATOR_TYPE_XSScript == convertedIndicator.mID){
				String hashCode = convertedIndicator.mID + HASHCODE_SPLITER + convertedIndicator.mXSIndGroupID + HASHCODE_SPLITER + convertedIndicator.mXSScriptGUID;
				node = new TreeNode(convertedIndicator.mIndicatorName, hashCode, null, ListType.FREQUENCY_ACT, null);
			}else{
				node = new TreeNode(convertedIndicator.mIndicatorName, convertedIndicator.mMID + "", null, ListType.FREQUENCY_ACT, null);
			}
			
			selectedFavItem.add(node);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses are never consumed here; only the release of Back is handled.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {		
		// Releasing Back cancels the same way as the Cancel button and consumes the event.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			cancelEdit();
			return true;			
		}	
		return false;
	}

	@Override
	public boolean onMatchReportShowLeaveDialog() {
		return true;
	}

	@Override
	public void onMatchReportNotificationClick(PushMsgType pushMsgType) {
		// Tapping a match-report notification discards the edits just as Cancel does.
		this.cancelEdit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(mbCloseSettingViewWhenRotate){
			// The click goes through the listener set in setupCancelButton, so a rotation before
			// cancel or apply ends in cancelEdit.
			mTxtCancel.performClick();
		}
	}

	
}
