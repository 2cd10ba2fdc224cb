/*
 * Shows an editor for the ordered list of favourite indicators, filled from the indicator
 * manager's current selection; rows can be removed or dragged to a new place. Each row carries a
 * symbol key that is either a plain number or "id:groupId:scriptGuid" for script indicators, and
 * fillEditList writes that key while hasChanges and buildIndicatorList parse it back, so the three
 * must agree. Apply saves through the manager only when the edited list differs from the
 * selection. Cancel, the back key, a match-report notification click and a configuration change
 * while open all discard the edit.
 */
package com.garnebex.djchartmode.ta.param;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.resources.AppResources;
import com.garnebex.djchartmode.ta.param.FavIndicatorManager.IndicatorItem;
import com.garnebex.djchartmode.ta.param.FavIndicatorManager2.MappedIndicatorItem;
import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.model.ListType;
import com.garnebex.djcore.data.model.ScriptRef;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.spotref.tree.TreeNode;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditFavIndicatorView extends RelativeLayout implements ConfigurationCallbacks.ConfigurationListener,KeyEventListener,MatchReportCallbacks.MatchReportListener {

	private static final Logger logger = LoggerFactory.getLogger(EditFavIndicatorView.class);
private final String TAG = getClass().getSimpleName();

	// Buttons
	protected static final int ID_EDIT_FAVORITE_INDICATOR_CANCEL_BTN = AppResources.IdRes.id_widget_text_title_bar_leftTextView;
	protected static final int ID_EDIT_FAVORITE_INDICATOR_APPLY_BTN = AppResources.IdRes.id_widget_text_title_bar_rightTextView;
	protected static final int ID_EDIT_FAVORITE_INDICATOR_TITLE_TXT = AppResources.IdRes.id_widget_text_title_bar_titleTextView;
	
	// ListView
	protected static final int ID_EDIT_FAVORITE_INDICATOR_LISTVIEW = AppResources.IdRes.id_edit_favindicator_listview;

	// Layout
	protected static final int LAYOUT_EDIT_FAVORITE_INDICATOR = AppResources.LayoutRes.layout_edit_favindicator;
	
	// Reference
	protected ViewGroup mContentView;
	protected TextView mTxtCancel;
	protected TextView mTxtApply;
	protected TextView mTitle;
	protected Context mContext;
	
	// Members
	protected TAParamManager mTAIndicatorManager = null;
	protected FavIndicatorEditListener mListener;
	protected boolean mIsbMainCahrt = false;
	
	protected DragSortListView mEditFavIndicatorListView = null;
	protected FavIndicatorAdapter mDragDropListAdapter   = null;
	
	private String HASHCODE_SPLITER	= ":";
	
	/**
	 * Cleared by cancelEdit and applyEdit, so a configuration change that arrives before the
	 * delayed unregister does not click cancel a second time.
	 */
	private boolean mbCloseSettingViewWhenRotate = true;

	/**
	 * Posted with a delay to unregister the configuration listener; it nulls its reference, so a
	 * second run does nothing.
	 */
	class CallbackReleaser implements Runnable {
	    ConfigurationCallbacks.ConfigurationListener mCallBack = null;
	    public CallbackReleaser(ConfigurationCallbacks.ConfigurationListener callBack) {
	        mCallBack = callBack;
	    }
	    @Override
	    public void run() {
	        if (null != mCallBack) {
	            ConfigurationCallbacks.unregister(mCallBack);
	            mCallBack = null;
	        }
	    }
	}
	
	public EditFavIndicatorView(Context context, AttributeSet attrs,
			boolean isbMainCahrt, TAParamManager taIndicatorManager,
			FavIndicatorEditListener listener) {
		super(context, attrs);
		mContext = context;
		mIsbMainCahrt = isbMainCahrt;
		mTAIndicatorManager = taIndicatorManager;
		mListener = listener;
		setContentView(LAYOUT_EDIT_FAVORITE_INDICATOR);
		// Registration comes after the layout and adapter exist, because the callbacks use
		// mTxtCancel and mDragDropListAdapter. The same "CALLBACK_KEYEVENT" key is used when
		// unregistering in cancelEdit and applyEdit.
		EventBus.register("CALLBACK_KEYEVENT", (KeyEventListener)this);
		MatchReportCallbacks.addListener((MatchReportCallbacks.MatchReportListener)this);
		ConfigurationCallbacks.register((ConfigurationCallbacks.ConfigurationListener)this);
	}

	private void setContentView(int resource) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mContentView = (ViewGroup) inflater.inflate(resource, null);		
		addView(mContentView);		
		if (null != inflater)
		{
			mTxtCancel = mContentView.findViewById( ID_EDIT_FAVORITE_INDICATOR_CANCEL_BTN );
			mTxtApply = mContentView.findViewById( ID_EDIT_FAVORITE_INDICATOR_APPLY_BTN );
			mTitle = mContentView.findViewById( ID_EDIT_FAVORITE_INDICATOR_TITLE_TXT );
			mTitle.setText( ThemeManager.getInstance().getUIText(AppResources.StringRes.fav_indicator_setting) );
				
			bindCancelButton();
			bindApplyButton();
			
			// Set the list view.
			mEditFavIndicatorListView = findViewById(ID_EDIT_FAVORITE_INDICATOR_LISTVIEW);
			// get current data
			ArrayList<MappedIndicatorItem> selectedIndicator = mTAIndicatorManager.getSelectedIndicators();
			// fill data for list dialog
			ArrayList<SymbolNode> groupList = new ArrayList<SymbolNode>();
			fillEditList( selectedIndicator , groupList );
			
			
			// The adapter keeps groupList itself as its item list, so removals and drags change
			// this list, which hasChanges and buildIndicatorList later read through getItems.
			mDragDropListAdapter = new FavIndicatorAdapter(mContext, groupList, "0" );
			mDragDropListAdapter.setHashCodeSpliter(HASHCODE_SPLITER);
			mEditFavIndicatorListView.setAdapter(mDragDropListAdapter);
			
			// dispose
			selectedIndicator.clear();
		}		
	}
	
	public void cancelEdit() {
		mbCloseSettingViewWhenRotate = false;
		MatchReportCallbacks.removeListener(this);
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		mListener.onTAEditFavIndicatorViewCancel();
		// Until this runs the view still gets configuration changes, but onConfigurationChanged
		// does nothing because the flag was cleared above.
		MainThread.postDelayed(new CallbackReleaser(this), 300);
	}
	
	public void applyEdit() {
		mbCloseSettingViewWhenRotate = false;
		boolean isNeedUpdateToServer = hasChanges();
		// Saving, and the apply to the manager inside buildIndicatorList, happen only when
		// hasChanges finds a difference.
		if (isNeedUpdateToServer) {	
			// select indicators to be save
			ArrayList<ScriptRef> groupList = buildIndicatorList();	
			
			mTAIndicatorManager.saveFavoriteList( groupList );// 勾選資訊要儲存至Server
			groupList.clear();
			logger.debug( "isNeedUpdateToServer = true, update" );
		} else {
			// nothing changed
			logger.debug( "isNeedUpdateToServer = false, no update" );
		}
		
		// The listener learns whether a save happened; unlike cancelEdit, the key-event and
		// match-report listeners are removed after this call.
		mListener.onChanged(isNeedUpdateToServer);
		MatchReportCallbacks.removeListener(this);
		EventBus.unregister("CALLBACK_KEYEVENT", this);
		MainThread.postDelayed(new CallbackReleaser(this), 300);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only release of the back key is handled: it cancels the edit and consumes the event,
		// while onKeyDown never consumes anything.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			cancelEdit();
			return true;
		}
		return false;
	}

	// -----------------------------------
	// Private Methods
	// -----------------------------------	
	private ArrayList<ScriptRef> buildIndicatorList() {
		
		// Turns each row into a ScriptRef in display order. A plain key such as "12" is looked up
		// with getIndicator(12), and that item's mID becomes the reference id with empty group and
		// GUID. A script key "9999:G:S" yields the looked-up mID with group "G" and GUID "S".
		ArrayList<SymbolNode> groupList = ( ArrayList<SymbolNode> )mDragDropListAdapter.getItems();
		int size = groupList.size();
		ArrayList<ScriptRef> groupIDList = new ArrayList<ScriptRef>();
		for( int i = 0 ; i < size ; i++ )
		{	
			ScriptRef ar = null;
			String id = groupList.get(i).getSymbol();				
			
			String splits[] = id.split( HASHCODE_SPLITER );
			if (1 == splits.length ) { 
				int ID = Integer.parseInt( id );
				int MID = mTAIndicatorManager.getIndicator( ID ).mID;
				ar = new ScriptRef( MID+"", "","" );
			}
			else {
				int ID = Integer.parseInt( splits[ 0 ] );
				if( IndicatorItem.INDICATOR_TYPE_XSScript == ID ) {
					int MID = mTAIndicatorManager.getIndicator( ID ).mID;
					ar = new ScriptRef( MID+"", splits[ 1 ],splits[2]);
				}
			}			
			groupIDList.add( ar );
		}
		
		// Apply the new list to the indicator manager as well.
		mTAIndicatorManager.applyFavoriteList( groupIDList );
		
		return groupIDList;
	}
	
	/**
	 * Compares the manager's selection with the edited rows position by position, so a pure
	 * reorder counts as a change. Different sizes return true at once, and both empty returns
	 * false. A plain key is compared with mMID, and a script key with the group id and GUID, where
	 * a null group id or GUID also counts as a change. Example: selection mMIDs [5, 7] against row
	 * keys ["7", "5"] differ at index 0 and return true.
	 */
	private boolean hasChanges() {
		ArrayList<MappedIndicatorItem> selectedIndicator = mTAIndicatorManager.getSelectedIndicators();
		ArrayList<SymbolNode> groupList = ( ArrayList<SymbolNode> )mDragDropListAdapter.getItems();
		
		int mapSelectedIndicatorSize = selectedIndicator.size();
		int groupListSize = groupList.size();
		if(  mapSelectedIndicatorSize != groupListSize )
		{
			selectedIndicator.clear();
			return true;
		} else {
			
			if( 0 == groupListSize )
			{
				return false;
			}
			
			for( int i = 0 ; i < mapSelectedIndicatorSize ; i++ )
			{
				int ID = selectedIndicator.get( i ).mMID;
				String indicatorGroupID = selectedIndicator.get(i).mXSIndGroupID;
				String scriptGUID = selectedIndicator.get(i).mXSScriptGUID;
				String id = groupList.get(i).getSymbol(); 
				
				String splits[] = id.split(HASHCODE_SPLITER);
				if (1 == splits.length ) {
					if( ID != Integer.parseInt( id ) )
					{
						selectedIndicator.clear();
						return true;
					}						
					
				} else {
					int XSIndicatorID = Integer.parseInt( splits[ 0 ] );
					if ( IndicatorItem.INDICATOR_TYPE_XSScript == XSIndicatorID ){
						if ((null == indicatorGroupID) || (null == scriptGUID) || 
								(!indicatorGroupID.equals(splits[1])) || (!scriptGUID.equals(splits[2])))
						{
							selectedIndicator.clear();
							return true;
						}
					}
				}
			}	
			selectedIndicator.clear();
			return false;
		}			
	}

	private void bindCancelButton() {
		mTxtCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelEdit();
			}
		});
	}

	private void bindApplyButton() {
		mTxtApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				applyEdit();
			}
		});
	}

	/**
	 * Builds one TreeNode per selected indicator, named by mIndicatorName. Script indicators (mID
	 * equal to the script type) get the key mID:groupId:GUID, such as "9999:G1:abc". All others
	 * get mMID as a decimal string, which is what hasChanges compares against.
	 */
	private void fillEditList(ArrayList<MappedIndicatorItem> selectedIndicator, List<SymbolNode> list) {
		int size = selectedIndicator.size();
		for (int i = 0; i < size; i++) {
			MappedIndicatorItem item = selectedIndicator.get(i);

			TreeNode tnode;
			if (IndicatorItem.INDICATOR_TYPE_XSScript == item.mID) {
				// ID Splitter mXSIndGroupID Splitter mXSScriptGUID
				String itemHashCode = item.mID + HASHCODE_SPLITER + item.mXSIndGroupID + HASHCODE_SPLITER + item.mXSScriptGUID;
				tnode = new TreeNode(item.mIndicatorName, itemHashCode, null, ListType.FREQUENCY_ACT, null);
			} else {
				tnode = new TreeNode(item.mIndicatorName, item.mMID + "", null, ListType.FREQUENCY_ACT, null);
			}
			list.add(tnode);
		}
	}

	@Override
	public void onMatchReportNotificationClick(PushMsgType pushMsgType) {
		// Opening a match-report notification closes the editor without saving.
		cancelEdit();
	}

	@Override
	public boolean onMatchReportShowLeaveDialog() {
		// Always return true to force leave this view.
        return true;
	}

	/**
	 * performClick runs the cancel button's click listener, that is cancelEdit.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        if (mbCloseSettingViewWhenRotate) {
            mTxtCancel.performClick();
        }
	}
}
