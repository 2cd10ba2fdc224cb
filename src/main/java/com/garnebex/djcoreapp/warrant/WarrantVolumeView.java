/*
 * Panel that lets the user pick one volume option for a warrant search condition. loadVolumeList
 * fills the rows from the condition's items and, at row mActionIndex, inserts the name of the
 * action-sheet option whose Value equals the condition's Key. Tapping that row opens an action
 * sheet that changes the Key and relabels the row; tapping any other row marks it in the adapter.
 * Complete maps the marked row back to a condition item, stores that item's Value as SetValue and
 * notifies the listener before closing; Cancel only closes.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantVolumeView extends RelativeLayout implements View.OnClickListener, ActionSheet.OnItemClickListener {
	private static final Logger logger = LoggerFactory.getLogger(WarrantVolumeView.class);

	protected static final int LAYOUT_WARRANT_SEARCH_VOLUME_VIEW = AppResources.LayoutRes.layout_warrant_volume_view;
	protected static final int LAYOUT_WARRANT_SEARCH_VOLUME_ROW_VIEW = AppResources.LayoutRes.layout_warrant_search_volume_row_view;
	
	protected static final int ID_WARRANT_SEARCH_VOLUME_TITLE = AppResources.IdRes.id_warrant_search_volume_title;
	protected static final int ID_WARRANT_SEARCH_VOLUME_COMPLETE_BTN = AppResources.IdRes.id_warrant_search_volume_complete;
	protected static final int ID_WARRANT_SEARCH_VOLUME_CANCEL_BTN = AppResources.IdRes.id_warrant_search_volume_cancel;
	
	protected ViewGroup mContentView = null;	
	protected Context mContext = null;
	protected LayoutInflater mInflater = null;
	
	protected AutoFitTextView mTitle = null;
	protected XButton mCompleteBtn = null;
	protected XButton mCancelBtn = null;
	
	protected ListView mVolumeListView = null;
	protected WarrantStringListAdapter madapter = null;
	protected WarrantSearchListener mWarrantSearchChangeListener = null;

	protected Condition mEditCondition = null;	
	protected List<String> mVolumeList = new ArrayList<String>();

	/** Callback */
	public interface VolumeSelectListener {
		
	}
	
	/**
	 * Row that opens the action sheet, and where loadVolumeList inserts the sheet's current
	 * choice.
	 */
	private int mActionIndex = 1;
	
	protected int mFontIndex = 0;
	
	public WarrantVolumeView(Context context, WarrantSearchListener listener) {
		super(context);
		mContext = context;
		mWarrantSearchChangeListener =  listener;		
		mWarrantSearchChangeListener = listener;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        initViews();
	}
	
	private void initViews() {
		// Content
        mContentView = (ViewGroup) mInflater.inflate(LAYOUT_WARRANT_SEARCH_VOLUME_VIEW, null);		
        addView(mContentView);
        
        mTitle = (AutoFitTextView) findViewById(ID_WARRANT_SEARCH_VOLUME_TITLE);
		mTitle.setText(getResources().getString(AppResources.StringRes.string_warrant_search_wvol));
		
		mCompleteBtn = (XButton) findViewById(ID_WARRANT_SEARCH_VOLUME_COMPLETE_BTN);
		mCancelBtn = (XButton) findViewById(ID_WARRANT_SEARCH_VOLUME_CANCEL_BTN);
		
		mCompleteBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		
		mVolumeListView = (ListView) findViewById(AppResources.IdRes.id_warrant_search_volume_listview);
		madapter = new WarrantStringListAdapter(getContext(), LAYOUT_WARRANT_SEARCH_VOLUME_ROW_VIEW, mVolumeList, mFontIndex, 
		new VolumeSelectListener() {

		});
		// The adapter receives the same index the click handler uses.
		madapter.setActionSheetIndex(mActionIndex);
		mVolumeListView.setAdapter(madapter);
		
		setupItemClickListener();
	}
	
	public void setEditCondition(Condition condition) {
		mEditCondition = condition;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == ID_WARRANT_SEARCH_VOLUME_COMPLETE_BTN) {
			applySelection();
			mWarrantSearchChangeListener.onSearchFinished();
		}
		else if (view.getId() == ID_WARRANT_SEARCH_VOLUME_CANCEL_BTN) {
			mWarrantSearchChangeListener.onSearchFinished();
		}
	}
	
	private void setupItemClickListener() {		
		mVolumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The action row opens the sheet instead of becoming the selection.
				if (position == mActionIndex) { // action sheet
					showActionSheet();
				}
				else {
					madapter.setSelectIndex(position);
					madapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Set up current filter
	 */
	private void setVolumeSelect(Condition condition) {
		if (condition == null) {
			return;
		}
				
		// Matching AllValue (ignoring case) selects row 0.
		if (condition.SetValue.equalsIgnoreCase(condition.AllValue)) {
			madapter.setSelectIndex(0);	
		}
		else { // Select it	
			// Item i is taken to sit at row i + 1. With items [A, B, C] and the sheet row inserted
			// at 1, B is at row 2 and C at row 3, so a SetValue equal to C's Value selects row 3;
			// the first match wins.
			for (int i =0; i < condition.items.size(); i++) {
				if (condition.items.get(i).Value.equals(condition.SetValue)) {
					madapter.setSelectIndex(i + 1);
					break;
				}
			}
		}
	}	
	
	public void loadVolumeList() {
		if (mEditCondition == null) {
			return;
		}
		
		// Rows are appended, not replaced, so this expects an empty list.
		for (int i = 0; i < mEditCondition.items.size(); i++) {
			ConditionItem item = mEditCondition.items.get(i);
			// With items [A, B, C] and one sheet option K matching Key, the rows become [A, K, B,
			// C]; if no option matches, nothing is inserted and later rows are not shifted.
			if (mEditCondition.actionSheetCondition != null && i == mActionIndex) {
				for (ConditionItem _item: mEditCondition.actionSheetCondition.items) {
					if (_item.Value.equals(mEditCondition.Key)) {
						mVolumeList.add(_item.Name);
					}
				}					
			}
			
			mVolumeList.add(item.Name);
		}
		
		setVolumeSelect(mEditCondition);
		madapter.notifyDataSetChanged();
	}
	
	/**
     * Show ActionSheet
     */
	private void showActionSheet() {
		// Without an action-sheet condition, the action row does nothing.
		if (mEditCondition.actionSheetCondition == null) {
			return;
		}
		
	    ActionSheet actionSheet = new ActionSheet(mContext)
	            .create()
	            .setCancelable(true)
	            .setCancelable(false)
	            .setCancelOnTouchOutside(true)
	            .setTitle(mEditCondition.actionSheetCondition.Name);
	    
	    for (ConditionItem item : mEditCondition.actionSheetCondition.items) {
	    	
	    	// The option equal to the current Key is drawn as selected.
	    	if (mEditCondition.Key.equals(item.Value)) {
	    		actionSheet.addItem(item.Name, ActionSheet.ItemColor.Selected, this, 0);
	    	}
	    	else {
	    		actionSheet.addItem(item.Name, ActionSheet.ItemColor.Normal, this, 0);
	    	}
	    }
	    actionSheet.show();
	}
	
	
	@Override
	public void onItemClick2(int buttonClicked, int position) {
		// Button numbers are treated as one-based here: buttonClicked 1 picks the sheet's first
		// item.
		ConditionItem item = mEditCondition.actionSheetCondition.items.get(buttonClicked-1);
		// Key and the sheet's SetValue both take the option's Value, and the row at mActionIndex
		// is then relabelled in the adapter's list.
		mEditCondition.Key = item.Value;
		// set value
		mEditCondition.actionSheetCondition.SetValue = item.Value;
		//set name
		madapter.getList().set(mActionIndex, item.Name);
		madapter.notifyDataSetChanged();
	}
	
	/** Apply condition. */
	private void applySelection() {
		// A value of -1 means no row is marked; SetValue is then left as it is, but the listener
		// is still called.
		int sel_idx = madapter.getSelectIndex();
		if (sel_idx != -1) {
			// Row 0 maps to item 0, and higher rows map to their row index minus one to skip the
			// inserted action row; for example, row 3 gives item 2.
			if (sel_idx == 0) {
				mEditCondition.SetValue = mEditCondition.items.get(sel_idx).Value;		
			}
			else {
				mEditCondition.SetValue = mEditCondition.items.get(sel_idx - 1).Value;
			}
		}
		mWarrantSearchChangeListener.onConditionChanged(mEditCondition);
	}

}
