/*
 * A FrameLayout holding a LookupWindowListView. It turns a flat list of styled strings into
 * key/value LookupItem rows and hands them to the list through LookupWindowAdapter. The adapter is
 * built over mLookupData itself, so setSourceLookupData refills that list in place and then tells
 * the adapter and the list to redraw.
 */
package com.garnebex.djtamodule.tacoreview.ta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.util.Pair2;

import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookupWindow extends FrameLayout {

	private final String TAG = this.getClass().getSimpleName();

	private static final Logger logger = LoggerFactory.getLogger(LookupWindow.class);

	protected Context mContext;

	protected static final int LAYOUT_LOOKUP_WINDOW = com.garnebex.djcoreview.view.ResourceIds.LayoutIds.layout_lookup_window;

	protected static final int ID_ONLINE_SIGN_VIEW_LISTVIEW = com.garnebex.djcoreview.view.ResourceIds.IdRes.id_lookup_window_listview;

	protected ViewGroup		mContentView;

	/**
	 * The adapter keeps this same list instance, so it is cleared and refilled, never replaced. A
	 * new list would leave the adapter showing old rows.
	 */
	protected ArrayList<LookupItem>	mLookupData = new ArrayList<LookupItem>();

	protected LookupWindowListView	mLookupListView = null;
	protected LookupWindowAdapter	mLookupWindowAdapter = null;

	public LookupWindow(Context context) {
		super(context);
		mContext = context;
		setContentView(LAYOUT_LOOKUP_WINDOW);
	}

	public LookupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setContentView(LAYOUT_LOOKUP_WINDOW);
	}

	public LookupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		setContentView(LAYOUT_LOOKUP_WINDOW);
	}

	private void setContentView(int id) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as root, the layout is attached here and inflate returns the root, so
		// mContentView is this FrameLayout.
		mContentView = (ViewGroup) inflater.inflate(id, this);
		if(inflater != null){
			// The layout's list view must be a LookupWindowListView, or this cast throws
			// ClassCastException.
			mLookupListView = (LookupWindowListView)findViewById(ID_ONLINE_SIGN_VIEW_LISTVIEW);
			mLookupWindowAdapter = new LookupWindowAdapter(mContext, mLookupData);
			mLookupListView.setAdapter(mLookupWindowAdapter);
		}
	}

	public void setSourceLookupData(ArrayList<Pair2<String, DefaultTextStyle>> src) {
		fillLookupData(src);
		refreshView();
	}

	// The source list holds key/value entries in alternating order.
	private void fillLookupData(ArrayList<Pair2<String, DefaultTextStyle>> src){
		// Clearing comes first, so a null or empty source leaves no rows.
		mLookupData.clear();
		if(src == null){
			return;
		}
		int size = src.size();
		if(size == 0){
			return;
		}
		
		// The source must have an even size. Entries 0 and 1 make the first row, 2 and 3 the
		// second, and so on; an odd count makes src.get(i + 1) throw on the last step.
		for(int i = 0; i < size; i+=2){
			LookupItem item = new LookupItem();
			// New Pair2 objects are made, so adding to or removing from the caller's list later
			// does not change these rows.
			item.mKey = new Pair2<String, DefaultTextStyle>(src.get(i).first, src.get(i).second);
			item.mValue= new Pair2<String, DefaultTextStyle>(src.get(i + 1).first, src.get(i + 1).second);
			mLookupData.add(item);
		}
	}

	/**
	 * The adapter is notified first so the list's next layout pass sees the refilled rows.
	 */
	private void refreshView(){
		if(mLookupWindowAdapter == null){
			logger.debug("mLookupWindowAdapter is null.");
			return;
		}
		mLookupWindowAdapter.notifyDataSetChanged();
		mLookupListView.requestChildrenLayout();
	}
}
