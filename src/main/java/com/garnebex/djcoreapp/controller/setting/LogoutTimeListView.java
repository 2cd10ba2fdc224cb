/*
 * Inflates a list-plus-cancel layout for picking a logout time and reports choices to one
 * listener. The constructor inflates the layout and wires the cancel button and title; setData
 * must run before the lookup methods and setSelectedLogoutTime, which all read mListData. A row
 * tap passes the row's position to onItemSelected, and getTimePeriod turns such a position into
 * the stored period. setSelectedLogoutTime flags the rows whose name matches and installs a new
 * adapter so the list redraws.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.List;

public class LogoutTimeListView extends LinearLayout {

	// ---------------------------------
	// Constant
	// ---------------------------------
	private final String TAG = getClass().getSimpleName();
	/**
	 * Shared by all instances and obtained when the class loads.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	protected static final int ID_LOGOUT_TIME_LISTVIEW = AppResources.IdRes.id_system_setting_logout_time_list;
	protected static final int ID_LOGOUT_TIME_CANCEL_BTN = AppResources.IdRes.id_logout_time_cancel_button;
	protected static final int LAYOUT_LOGOUT_TIME_LISTVIEW = AppResources.LayoutRes.layout_background_logout_time_listview;
	protected static final int LAYOUT_LOGOUT_TIME_LIST_ROW = AppResources.LayoutRes.layout_widget_system_setting_logouttime_list_row;

	// ---------------------------------
	// Variable
	// ---------------------------------
	// UI
	protected ListView mListView;
	protected Button mCancelBtn;
	protected LogoutTimeAdapter mAdapter;
	protected ViewGroup mContentView;
	protected UIFontTextView mTitle = null;

	protected List<SettingOptionData> mListData;
	protected LogoutTimeItemClickListener mOnItemClickListener;

	// ---------------------------------
	// Override Java Methods
	// ---------------------------------
	public LogoutTimeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML-inflation constructor exists, so all view wiring happens here.
		setContentView(LAYOUT_LOGOUT_TIME_LISTVIEW);
	}

	// ---------------------------------
	// interface LogoutTimeItemClickListener
	// ---------------------------------
	public interface LogoutTimeItemClickListener {
		void onItemSelected(int timePeriod);
		void onCancelClick();
	}
	
	/**
	 * Row taps are wired only by this method, so taps before it is called do nothing; the listener
	 * is called without a null check on every tap, so a non-null one is expected.
	 */
	public void setOnItemClickListener(LogoutTimeItemClickListener listener) {
		mOnItemClickListener = listener;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The value passed is the row position, e.g. the third row gives 2, which matches
				// the index used by getItem and getTimePeriod.
				mOnItemClickListener.onItemSelected(position);
			}
		});
	}

	// ---------------------------------
	// Implementation
	// ---------------------------------
	private void setContentView(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null) {
			// With a root given and no attach flag, inflate attaches the layout to this view and
			// returns the root, so mContentView is this view itself.
			mContentView = (ViewGroup) inflater.inflate(layoutId, this);
			mListView = mContentView.findViewById(ID_LOGOUT_TIME_LISTVIEW);
			
			// The row colour pair's foreground is used for the cancel text so it matches the list
			// rows.
			ColorPair cpRow = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_BackgroundLogoutTimeRow);
			mCancelBtn = mContentView.findViewById(ID_LOGOUT_TIME_CANCEL_BTN);
			mCancelBtn.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_UIT_Cancel));
			mCancelBtn.setTextColor(cpRow.foreground);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike row taps, cancel checks for a listener, so tapping it before
					// setOnItemClickListener is harmless.
					if(mOnItemClickListener != null) {
						mOnItemClickListener.onCancelClick();
					}
				}
			});
			mTitle = mContentView.findViewById(AppResources.IdRes.id_system_setting_logout_time_title);
			
		}

	}

	public void setData(List<SettingOptionData> list) {
		mListData = list;
		// A new adapter is built on each call, replacing any previous one.
		mAdapter = new LogoutTimeAdapter(getContext(), LAYOUT_LOGOUT_TIME_LIST_ROW, mListData);
		mListView.setAdapter(mAdapter);
	}

	/* 以 List 順序的 index 取得 itemName */
	public String getItemName(int index) {
		// Index is a position in the list given to setData; an index outside it makes List.get
		// throw IndexOutOfBoundsException.
		return mListData.get(index).name;
	}

	/* 以 List 順序的 index 取得 timePeriod */
	public int getTimePeriod(int index) {
		return mListData.get(index).timePeriod;
	}
	
	/**
	 * 從 setData 的 list 取出 item，須 setData 後才能使用
	 */
	public SettingOptionData getItem(int index) {
		return mListData.get(index);
	}

	/* 設置目前有 selected 時的 item */
	public void setSelectedLogoutTime(String name) {
		/* 從 data 先找出 selected item */
		for (int i=0; i<mListData.size(); i++) {
			if (mListData.get(i).name.equals(name)) {
				mListData.get(i).selected = true;
			} else {
				mListData.get(i).selected = false;
			}
		}
		// A fresh adapter is installed so the list redraws with the updated flags.
		mAdapter = new LogoutTimeAdapter(getContext(), LAYOUT_LOGOUT_TIME_LIST_ROW, mListData);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	public void setTitle(int StringRes) {
		// Takes a string resource id, not text.
		mTitle.setText(StringRes);
	}
}
