/*
 * Shows the chosen branch's display text in a box that cannot be edited; tapping the box opens a
 * centered popup listing mDataList. Picking a row calls setSelectedSpinnerItem, which updates the
 * selection and the text and then notifies the listener. The box reacts to taps only once its text
 * is non-empty, so the caller has to set a selection before the list can be opened. The popup
 * adapter pads the list to at least five rows and marks the selected row by matching display text.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.h.PopupTracker;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 子/經代公司 (Spinner控制項, 內容不可改)<br>
 * 說明: 下拉列表資料只能外部透過介面刷新
 * 
 */
public class TradeSubCompanySpinnerView extends RelativeLayout implements View.OnClickListener {

	private static final Logger logger = LoggerFactory.getLogger(TradeSubCompanySpinnerView.class);

	/**
	 * Defaults used when the layout XML does not set fontIndex or lineNum.
	 */
	private static final int INIT_FONT_INDEX = 0;
	private static final float INIT_LINE_NUM = 1;
	/**
	 * Theme singleton shared by every instance; it gives the row text colors.
	 */
	private static ThemeManager mUITheme = ThemeManager.getInstance();

	// XML
	protected UIFontTextView mSpinnerSelectText;

	protected SubCompanyResult.Branch mSelectedSpinnerItem; // 被選擇的項目
	/**
	 * Never null: it starts empty and setDataList ignores null.
	 */
	protected List<SubCompanyResult.Branch> mDataList = new ArrayList<SubCompanyResult.Branch>(); // 下拉列表項目
	protected float mLineNum;
	protected int mFontIndex;

	/**
	 * Built on first use in showSpinnerPopup and cleared when the popup closes.
	 */
	protected SubCompanySpinnerAdapter mSpinnerItemAdapter;
    private PopupWindow mSpinnerPopupWindow;
	protected SubCompanySpinnerDataChangeListener mSpinnerDataChangeListener;

	public TradeSubCompanySpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute values are stored before initView inflates the layout.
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
		inflater.inflate(R.layout.layout_trade_brokerinfo_spinner_view, this);

		// The whole view receives this drawable as its background, so the box look comes from it.
		ViewUtils.setViewBackground(this, ResourcesCompat.getDrawable(getResources(),R.drawable.styles_trade_order_account_select, null));
		mSpinnerSelectText = this.findViewById(R.id.id_spinner_select_text);

		// The whole view is the tap target for opening the list.
		setOnClickListener(this);
	}

	/**
	 * 資料變更監聽
	 * 
	 * @param listener
	 */
	public void setOnSpinnerDataChangeListener(SubCompanySpinnerDataChangeListener listener) {
		// Holds a single listener; null turns notifications off.
		mSpinnerDataChangeListener = listener;
	}

	/**
	 * Before any selection, or after setSelectedSpinnerItem(null), the text is empty and taps do
	 * nothing.
	 */
	@Override
	public void onClick(View view) {
		// 有選擇項目才可點
		if (mSpinnerSelectText != null && mSpinnerSelectText.length() > 0) {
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
		ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.layout_trade_brokerinfo_spinner_list, null);

		if (mSpinnerItemAdapter == null) {
			mSpinnerItemAdapter = new SubCompanySpinnerAdapter(getContext(), mDataList);
		}

		ListView listView = layout.findViewById(R.id.id_spinner_list);
		listView.setAdapter(mSpinnerItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// With 3 items the adapter shows 5 rows; tapping row 3 or 4 closes the popup and
				// changes nothing.
				mSpinnerPopupWindow.dismiss();

				if (position >= mDataList.size()) {
					return;
				}

				setSelectedSpinnerItem(mDataList.get(position));

			}

		});

		final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();

		// A 10 dp margin in pixels: at density 3.0 it is 30 px, so 1080 px gives a width of 1050.
		int density = Math.round(getContext().getResources().getDisplayMetrics().density * 10);
		int width = display.getWidth() - density;
		int height = display.getHeight() / 2;

		mSpinnerItemAdapter.setPopWindowSize(width);

		// Fixed size, unlike the game-number view: a 1920 px high display gives a 960 px high
		// popup.
		mSpinnerPopupWindow = new PopupWindow(layout, width, height, true);
		mSpinnerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mSpinnerPopupWindow.setOutsideTouchable(true);
		mSpinnerPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // 追蹤popupwindow
        PopupTracker.trackWindow(mSpinnerPopupWindow);
        // 監聽pop關閉, 移除遮罩
        PopupTracker.addWindowDismissListener(mSpinnerPopupWindow, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Removes the mask and drops the adapter so the next opening reads the current
                // mDataList.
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

		// A null branch clears both the selection and the text. The listener fires in either case.
		if (branch != null) {
			mSelectedSpinnerItem = branch;
			mSpinnerSelectText.setText(branch.branchDisp);

		} else {
			mSelectedSpinnerItem = null;
			mSpinnerSelectText.setText("");

		}

		// 觸發改變事件
		if (mSpinnerDataChangeListener != null) {
			mSpinnerDataChangeListener.onDataChanged();

		}

	}

	/**
	 * 取得目前所選的下拉列表項目
	 * 
	 * @return SubCompanyResult.Branch
	 */
	public SubCompanyResult.Branch getSelectedSpinnerItem() {

		// Null until a selection is made, and again after setSelectedSpinnerItem(null).
		return mSelectedSpinnerItem;

	}

	/**
	 * 下拉式列表的adapter
	 */
	private class SubCompanySpinnerAdapter extends BaseAdapter {

		/**
		 * The same list object as mDataList when the adapter was built.
		 */
		private List<SubCompanyResult.Branch> dataList;
		private LayoutInflater layoutInflater;

		private Context context;


		protected static final float MULTIPLE_FONT_HEIGHT = 1.8F;

		private static final int NUM_DATA_ITEMS = 5;
		private int popWindowSize;

		public SubCompanySpinnerAdapter(Context context, List<SubCompanyResult.Branch> data) {

			this.dataList = data;
			this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;

		}

		public void setPopWindowSize(int popSize) {

			this.popWindowSize = popSize;
		}

		/**
		 * Example: 2 items give 5 rows, and 7 items give 7 rows.
		 */
		@Override
		public int getCount() {

			// 至少顯示 NUM_DATA_ITEMS 列
			if (dataList == null) {

				return NUM_DATA_ITEMS;

			}

			int size = dataList.size() > NUM_DATA_ITEMS ? dataList.size() : NUM_DATA_ITEMS;

			return size;

		}

		/**
		 * Row clicks index mDataList directly, so these are not consulted.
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
		 * Row views are reused through the tag holder stored on each row.
		 */
		@Override
		public View getView(int id, View oldView, ViewGroup viewGroup) {

			View view;
			SubCompanySpinnerItemHolder holder;

			if (oldView == null) {
				holder = new SubCompanySpinnerItemHolder();
				view = layoutInflater.inflate(R.layout.layout_trade_brokerinfo_spinner_popup_item, null);

				holder.icon = view.findViewById(R.id.id_spinner_select_icon);

				holder.displayName = view.findViewById(R.id.id_spinner_display_name);

				view.setTag(holder);

			} else {
				view = oldView;
				holder = (SubCompanySpinnerItemHolder) view.getTag();

			}

			// Filler rows past the data only hide the check icon.
			if (dataList == null || id >= dataList.size()) {
				holder.icon.setVisibility(View.INVISIBLE);

			} else {

				setIconChecked(holder.icon);

				SubCompanyResult.Branch option = dataList.get(id);

				if (option != null) {
					String displayName = option.branchDisp;
					holder.displayName.setText(displayName);

					boolean isSelected = false;

					if (mSelectedSpinnerItem != null) {
						// Matching uses display text, so every row sharing the selected branchDisp
						// is checked.
						isSelected = displayName.equals(mSelectedSpinnerItem.branchDisp);

					}

					holder.icon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

					updateTextColor(holder.displayName, isSelected);

				}

			}

			return view;

		}

		private void updateTextColor(TextView view, boolean isSelected) {

			if (isSelected) {
				// Selected rows use the select color and all other rows the unselect color, both
				// taken from the shared theme.
				view.setTextColor(mUITheme.getUiColor(R.color.color_TRA_TradeOrderAccountPopupWhiteSelectFG).foreground);

			} else {
				view.setTextColor(mUITheme.getUiColor(R.color.color_TRA_TradeOrderAccountPopupWhiteUnSelectFG).foreground);

			}

		}

		private void setIconChecked(XImageView icon) {

			// Always sets the same drawable; visibility decides whether it appears.
			icon.setImageResource(R.drawable.icon_checked_black);

		}
	}

	/**
	 * Caches the two child views of a row for reuse in getView.
	 */
	static class SubCompanySpinnerItemHolder {
		XImageView icon;
		TextView displayName;
	}

	/**
	 * 子/經代公司選擇框，資料變更時的Listener
	 * 
	 */
	public interface SubCompanySpinnerDataChangeListener {
		/**
		 * Called from setSelectedSpinnerItem after the text has been updated.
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
		// Null is ignored, which keeps mDataList non-null.
		if (dataList == null) {
			return;
		}
		// Stored by reference; an open popup keeps the old list until it is reopened.
		mDataList = dataList;
	}

	/**
	 * 取得下拉框的項目資料陣列
	 * 
	 * @return List<SubCompanyResult.Branch>
	 */
	public List<SubCompanyResult.Branch> getDataList() {
		// Returns the stored list itself, not a copy.
		return mDataList;
	}

}
