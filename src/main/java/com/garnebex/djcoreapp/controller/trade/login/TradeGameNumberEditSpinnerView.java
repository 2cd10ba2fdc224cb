/*
 * Combines a text field for typing a game number with a down button that opens a centered popup
 * list of branches supplied from outside through setDataList. The current selection lives in
 * mSelectedSpinnerItem and is shared by three paths: picking a row calls setSelectedSpinnerItem,
 * typing runs onEditTextChanged, and the adapter reads it to decide which row shows the check
 * icon. When typing replaces the text, the selection becomes a Branch built from that text with
 * mode "1" in place of a list element. The button is hidden while the field has focus. Registered
 * listeners hear about changes only through setSelectedSpinnerItem.
 */
package com.garnebex.djcoreapp.controller.trade.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoreview.widget.button.IconButton;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.h.PopupTracker;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交易-子/經代公司及遊戲號-輸入框和下拉列表 (左方輸入框, 右方有向下的按鈕, 點後出現下拉列表的popupWindow)<br>
 * 說明: 下拉列表資料只能外部透過介面刷新
 * 
 */
public class TradeGameNumberEditSpinnerView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, ClearableEditText.OnEditTextChangedListener {

	private static final Logger logger = LoggerFactory.getLogger(TradeGameNumberEditSpinnerView.class);

	/**
	 * Mode stamped on every Branch that onEditTextChanged builds from typed text.
	 */
	private static final String USER_TYPED_BRANCH_MODE = "1";
	/**
	 * Defaults used when the layout XML does not set fontIndex or lineNum.
	 */
	private static final int INIT_FONT_INDEX = 0;
	private static final float INIT_LINE_NUM = 1;
	/**
	 * Theme singleton shared by every instance; it gives the button font and the row text colors.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();

	// XML
	protected IconButton mSelectDownBtn;
	/**
	 * Its text and mSelectedSpinnerItem are kept in step by onEditTextChanged and
	 * setSelectedSpinnerItem.
	 */
	protected ClearableEditText mGameNumberEditText;

	/**
	 * Either an element of mDataList or a typed item of mode "1"; onEditTextChanged sets it to
	 * null when the text becomes empty.
	 */
	protected SubCompanyResult.Branch mSelectedSpinnerItem;
	/**
	 * Null until setDataList is called; the adapter keeps a reference to the same list object, not
	 * a copy.
	 */
	protected List<SubCompanyResult.Branch> mDataList;
	protected float mLineNum;
	protected int mFontIndex;

	/**
	 * Built on first use in showSpinnerPopup and set to null again when the popup closes, so each
	 * opening reads the current mDataList.
	 */
	protected GameNumberSpinnerAdapter mSpinnerItemAdapter;
    /**
     * Most recent popup, kept so that a popup still showing can be dismissed before a new one
     * opens.
     */
    private PopupWindow mSpinnerPopupWindow;
	protected GameNumberSpinnerDataChangeListener mSpinnerDataChangeListener;

	// 是否由使用者手動輸入文字來改變
	protected boolean mIsFromUserModified = false;

	public TradeGameNumberEditSpinnerView(Context context, AttributeSet attrs) {

		super(context, attrs);

		// The attributes are read before initView runs because initView needs mFontIndex for the
		// button font.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TradeSubCompanySpinnerView);

		mFontIndex = typedArray.getInteger(R.styleable.TradeSubCompanySpinnerView_fontIndex, INIT_FONT_INDEX);
		mLineNum = typedArray.getFloat(R.styleable.TradeSubCompanySpinnerView_lineNum, INIT_LINE_NUM);

		typedArray.recycle();

		initView();

	}

	/**
	 * 初始化 view
	 */
	private void initView() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the parent attaches the inflated children directly to this LinearLayout.
		inflater.inflate(R.layout.layout_trade_game_number_edit_spinner_view, this);

		mSelectDownBtn = this.findViewById(R.id.btn_select_down);
		mSelectDownBtn.setUIFont(mUITheme.getFont(mFontIndex));
		mSelectDownBtn.setOnClickListener(this);

		mGameNumberEditText = this.findViewById(R.id.game_number_edit);
		mGameNumberEditText.setOnFocusChangeListener(this);
		mGameNumberEditText.setOnEditTextChangedListener(this);

		// Clicks on the container also reach onClick, but only the button id opens the popup, so
		// they do nothing.
		setOnClickListener(this);

	}

	/**
	 * 資料變更監聽
	 * 
	 * @param listener
	 */
	public void setOnSpinnerDataChangeListener(GameNumberSpinnerDataChangeListener listener) {

		// Holds a single listener; a later call replaces it, and null turns notifications off.
		mSpinnerDataChangeListener = listener;

	}

	/**
	 * While the field is being edited the down button is hidden, and the clear button shows only
	 * if there is text; on losing focus the button comes back and the clear button is hidden.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) {
			// 若為focus狀態, 則隱藏按鈕
			if (mSelectDownBtn.getVisibility() == View.VISIBLE) {
				mSelectDownBtn.setVisibility(View.GONE);
			}

			if (!DjHelper.isNullOrEmpty(mGameNumberEditText.getT_ext())) {
				mGameNumberEditText.updateClearButton(true);
			}

		} else {
			// 若非focus狀態, 則顯示按鈕
			if (mSelectDownBtn.getVisibility() != View.VISIBLE) {
				mSelectDownBtn.setVisibility(View.VISIBLE);
			}

			mGameNumberEditText.updateClearButton(false);
		}

	}

	/**
	 * Keeps the selection in step with the text. Example: list item branchID "A01", branchDisp
	 * "A01 X" is selected and the user deletes a character, leaving "A01 "; it matches neither
	 * field, so the selection becomes a typed item with ID, name and display all "A01 " and mode
	 * "1".
	 */
	@Override
	public void onEditTextChanged(View view, CharSequence s, int start, int before, int count) {

		// 使用者手動輸入號碼
		if (s.length() <= 0) {
			mSelectedSpinnerItem = null;
			logger.debug("onTextChanged 1, mSelectedSpinnerItem={}", mSelectedSpinnerItem);

		} else {
			// With no selection, or once typing has already produced a typed item, every edit
			// rebuilds the typed item from the full text and keeps the user-modified flag set.
			if (mSelectedSpinnerItem == null || mIsFromUserModified) {
				mSelectedSpinnerItem = createSpinnerItem(USER_TYPED_BRANCH_MODE, s.toString(), s.toString(), s.toString());
				mIsFromUserModified = true;
				logger.debug("onTextChanged 3, mSelectedSpinnerItem.branchID={}", mSelectedSpinnerItem.branchID);

			} else {
				// When the text no longer matches the list item's ID or display text, the
				// selection becomes a typed item built from the full text with mode "1".
				if (!s.toString().equals(mSelectedSpinnerItem.branchID) && !s.toString().equals(mSelectedSpinnerItem.branchDisp)) {
					mSelectedSpinnerItem = createSpinnerItem(USER_TYPED_BRANCH_MODE, s.toString(), s.toString(), s.toString());
					logger.debug("onTextChanged 2, mSelectedSpinnerItem.branchID={}", mSelectedSpinnerItem.branchID);

				}
			}
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_select_down) {
			showSpinnerPopup(view);
		}

	}

	/**
	 * 列出下拉列表項目
	 * 
	 * @param view
	 */
	private void showSpinnerPopup(final View view) {
        // 遮罩
        MaskPopup.showMask(view);
		// A popup already showing is closed first, so only one list is open at a time.
		if (mSpinnerPopupWindow != null && mSpinnerPopupWindow.isShowing()) {
			mSpinnerPopupWindow.dismiss();
		}

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.layout_trade_game_number_edit_spinner_list, null);

		// Null here on the first opening and after every dismissal, because the dismiss listener
		// clears it.
		if (mSpinnerItemAdapter == null) {
			mSpinnerItemAdapter = new GameNumberSpinnerAdapter(getContext(), mDataList);
		}

		ListView listView = layout.findViewById(R.id.id_spinner_list);
		listView.setAdapter(mSpinnerItemAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The popup closes before the position check, so the dismiss listener also runs
				// for clicks outside the data.
				mSpinnerPopupWindow.dismiss();

				if (position >= mDataList.size()) {
					return;
				}

				// setSelectedSpinnerItem runs between setIgnoreEvent(true) and
				// setIgnoreEvent(false); it assigns the selection and resets the user-modified
				// flag itself, so the setText it performs needs nothing from onEditTextChanged.
				mGameNumberEditText.setIgnoreEvent(true);
				mGameNumberEditText.updateClearButton(false);

				setSelectedSpinnerItem(mDataList.get(position));

				mGameNumberEditText.setIgnoreEvent(false);

			}

		});

		final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		Display display = windowManager.getDefaultDisplay();

		// This is a 10 dp margin in pixels: a density of 2.0 gives 20 px, so a 1080 px wide
		// display gives a width of 1060.
		int density = Math.round(getContext().getResources().getDisplayMetrics().density * 10);
		int width = display.getWidth() - density;
		int height = display.getHeight() / 2;

		mSpinnerItemAdapter.setPopWindowSize(width);
		// The popup is sized to its content and is focusable. The empty background drawable
		// together with outside touch lets a tap outside the popup dismiss it.
		mSpinnerPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mSpinnerPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mSpinnerPopupWindow.setOutsideTouchable(true);
		mSpinnerPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // 追蹤popupwindow
        PopupTracker.trackWindow(mSpinnerPopupWindow);
        // 監聽pop關閉, 移除遮罩
        PopupTracker.addWindowDismissListener(mSpinnerPopupWindow, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Removes the mask added at the start of showSpinnerPopup and drops the adapter so
                // the next opening rebuilds it.
                MaskPopup.hideMask();
                mSpinnerItemAdapter = null;
            }
        });
	}

	/**
	 * 設定目前選擇的下拉列表項目
	 * 
	 * @param branch
	 *            SubCompanyResult.Branch
	 */
	public void setSelectedSpinnerItem(SubCompanyResult.Branch branch) {

		// The selection is assigned before setText, so when the text change reaches
		// onEditTextChanged the text equals branchDisp, the flag is false, and the list item is
		// kept. With null, only the text is emptied; the selection is then cleared by the
		// empty-text branch of onEditTextChanged.
		if (branch != null) {
			mIsFromUserModified = false;
			mSelectedSpinnerItem = branch;
			logger.debug("setSelectedSpinnerItem, mSelectedSpinnerItem.branchID={}, branchDisp={}, mode={}", branch.branchID, mSelectedSpinnerItem.branchDisp, mSelectedSpinnerItem.mode);
			mGameNumberEditText.setText(branch.branchDisp);

		} else {
			mGameNumberEditText.setText("");
		}

		mGameNumberEditText.updateClearButton(false);

		// 觸發改變事件
		if (mSpinnerDataChangeListener != null) {
			// Fires on every call, including null and reselecting the same item.
			mSpinnerDataChangeListener.onDataChanged();

		}

	}

	/**
	 * Passes the enabled state on to the text field and the button, which handle their own input.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		mGameNumberEditText.setEnabled(enabled);
		mSelectDownBtn.setEnabled(enabled);

	}

	/**
	 * 取得目前所選的下拉列表項目
	 * 
	 * @return SubCompanyResult.Branch
	 */
	public SubCompanyResult.Branch getSelectedSpinnerItem() {

		// May return a typed item of mode "1" rather than an element of getDataList, or null when
		// the field is empty.
		return mSelectedSpinnerItem;

	}

	/**
	 * 建立下拉列表項目資料
	 * 
	 * @param branchMode
	 *            mode
	 * @param branchID
	 *            項目ID
	 * @param branchName
	 *            項目名稱
	 * @param branchDisp
	 *            項目顯示文字
	 * @return SubCompanyResult.Branch
	 */
	public SubCompanyResult.Branch createSpinnerItem(String branchMode, String branchID, String branchName, String branchDisp) {

		// type is always set to the empty string; the other four fields come straight from the
		// arguments.
		SubCompanyResult.Branch item = new SubCompanyResult.Branch();
		item.type = "";
		item.mode = branchMode;
		item.branchID = branchID;
		item.branchName = branchName;
		item.branchDisp = branchDisp;

		return item;

	}

	/**
	 * 下拉式列表的adapter
	 */
	private class GameNumberSpinnerAdapter extends BaseAdapter {

		/**
		 * The same list object as mDataList at the moment the adapter was built.
		 */
		private List<SubCompanyResult.Branch> dataList;
		private LayoutInflater layoutInflater;

		protected static final float MULTIPLE_FONT_HEIGHT = 1.8F;
		private static final int NUM_DATA_ITEMS = 5;
		private int popWindowSize;

		public GameNumberSpinnerAdapter(Context context, List<SubCompanyResult.Branch> data) {
			dataList = data;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public void setPopWindowSize(int popSize) {

			this.popWindowSize = popSize;
		}

		/**
		 * A null list gives an empty popup.
		 */
		@Override
		public int getCount() {

			if (dataList == null) {
				return 0;

			}

			return dataList.size();

		}

		/**
		 * Row clicks index mDataList by position, so these return placeholder values.
		 */
		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * Row views are reused through the tag holder, and each one is fully refreshed below.
		 */
		@Override
		public View getView(int id, View oldView, ViewGroup viewGroup) {

			View view;
			GameNumberSpinnerItemHolder holder;

			if (oldView == null) {
				holder = new GameNumberSpinnerItemHolder();
				view = layoutInflater.inflate(R.layout.layout_trade_game_number_edit_popup_item, null);

				holder.icon = view.findViewById(R.id.id_spinner_select_icon);

				holder.displayName = view.findViewById(R.id.id_spinner_display_name);

				view.setTag(holder);

			} else {
				view = oldView;
				holder = (GameNumberSpinnerItemHolder) view.getTag();

			}

			// Rows past the end of the data only hide the check icon.
			if (dataList == null || id >= dataList.size()) {
				holder.icon.setVisibility(View.INVISIBLE);

			} else {
				setIconChecked(holder.icon);

				SubCompanyResult.Branch option = dataList.get(id);

				if (option != null) {
					String displayName = option.branchDisp;

					holder.displayName.setText(displayName);

					String branchID = option.branchID;

					logger.debug("getView, branchID={}, mSelectedSpinnerItem={}", branchID, mSelectedSpinnerItem);

					boolean isSelected = false;

					if (mSelectedSpinnerItem != null) {
						// Rows are matched by branchID. A typed item whose text equals a list ID,
						// say "A01", therefore checks that row.
						isSelected = branchID.equals(mSelectedSpinnerItem.branchID);

					}

					holder.icon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

					updateTextColor(holder.displayName, isSelected);

				}

			}

			return view;

		}

		private void updateTextColor(TextView view, boolean isSelected) {

			if (isSelected) {
				view.setTextColor(mUITheme.getUiColor(R.color.color_TRA_TradeOrderAccountPopupWhiteSelectFG).foreground);

			} else {
				view.setTextColor(mUITheme.getUiColor(R.color.color_TRA_TradeOrderAccountPopupWhiteUnSelectFG).foreground);

			}

		}

		/**
		 * Always sets the same drawable; whether it shows is decided by visibility in getView.
		 */
		private void setIconChecked(XImageView icon) {

			icon.setImageResource(R.drawable.icon_checked_black);

		}
	}

	/**
	 * Caches the two child views of a row so getView does not look them up again.
	 */
	static class GameNumberSpinnerItemHolder {
		XImageView icon;
		TextView displayName;
	}

	/**
	 * 子/經代公司及遊戲號選擇框，資料變更時的Listener
	 * 
	 */
	public interface GameNumberSpinnerDataChangeListener {
		/**
		 * Called from setSelectedSpinnerItem after the text and selection have been updated.
		 */
		void onDataChanged();
	}

	/**
	 * 設定下拉框的項目資料陣列
	 * 
	 * @param dataList
	 *            List<SubCompanyResult.Branch>
	 */
	public void setDataList(List<SubCompanyResult.Branch> dataList) {

		// Null is ignored and the previous list is kept.
		if (dataList == null) {
			return;
		}

		// Stored by reference. An adapter that already exists keeps the old list until the popup
		// is reopened.
		mDataList = dataList;

	}

	/**
	 * 取得下拉框的項目資料陣列
	 * 
	 * @return List<SubCompanyResult.Branch>
	 */
	public List<SubCompanyResult.Branch> getDataList() {

		return mDataList;

	}
}
