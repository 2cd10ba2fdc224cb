/*
 * Binds OptionRow items to rows that show a strike price between a left and a right button.
 * getView recycles rows through a tagged ViewHolder and writes the strike text. It colours the ATM
 * strike differently and stores the row's call on the left button tag and its put on the right.
 * The click handlers read the tag at click time and pass it, cast to SymbolInfo, to
 * OnOrderButtonClickListener. getView relies on the context, inflater, resource id and both
 * ColorPairs having been assigned.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.dataagent.model.ContractSummary;
import com.garnebex.djcoretrade.dataagent.model.OptionRow;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionListAdapter extends BaseAdapter {
	private static final Logger logger = LoggerFactory.getLogger(OptionListAdapter.class);

	 private static ThemeManager mUITheme = ThemeManager.getInstance();
	protected Context									mContext					= null;
	protected List<OptionRow>							mDataList					= null;
	protected OnOrderButtonClickListener				mOnOrderButtonClickListener	= null;
	private String TAG;

	protected static final int ID_OPTION_ORDER_LEFT_FIELD =  ResourceIds.IdRes.id_trade_select_symbol_option_list_left_field;
	protected static final int ID_OPTION_ORDER_RIGHT_FIELD =  ResourceIds.IdRes.id_trade_select_symbol_option_list_right_field;
	protected static final int ID_OPTION_ORDER_LEFT_BUTTON =  ResourceIds.IdRes.id_trade_select_symbol_option_list_left_btn;
	protected static final int ID_OPTION_ORDER_RIGHT_BUTTON = ResourceIds.IdRes.id_trade_select_symbol_option_list_right_btn;
	protected static final int ID_OPTION_ORDER_CENTER_TEXT = ResourceIds.IdRes.id_trade_symbol_search_option_list_center_text;
	/**
	 * Only the foreground colour of each pair is used: one for the ATM strike and one for every
	 * other strike.
	 */
	protected ColorPair mAtmExecuriseColorPair;
	protected ColorPair mStrikePriceColorPair;
	protected ContractSummary mAttr;
	protected LayoutInflater             				mInflater;
	protected int                        				mResourceId;
	/**
	 * Compared by equals with each row's strike price text. A null value highlights no row.
	 */
	protected String mAtmExecurise;

	/**
	 * Left is called with the row's call and right with its put, which must therefore be
	 * SymbolInfo instances.
	 */
	public interface OnOrderButtonClickListener {
		public abstract void onLeftButtonClick(SymbolInfo stockInfo);
		public abstract void onRightButtonClick(SymbolInfo stockInfo);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null root, so the layout's root layout parameters are not applied
			// from a parent.
			convertView = mInflater.inflate(mResourceId, null);
			holder = new ViewHolder();
			// Fetched once per newly inflated row and shared by both buttons of that row.
			Drawable lBtnBackgroundPressed = mContext.getResources().getDrawable(ResourceIds.DrawableRes.style_symbolselfuture_background);
			
			holder.leftField = (LinearLayout) convertView.findViewById(ID_OPTION_ORDER_LEFT_FIELD);
			holder.rightField = (LinearLayout) convertView.findViewById(ID_OPTION_ORDER_RIGHT_FIELD);
			holder.leftButton = (XButton) convertView.findViewById(ID_OPTION_ORDER_LEFT_BUTTON);
			holder.rightButton = (XButton) convertView.findViewById(ID_OPTION_ORDER_RIGHT_BUTTON);
			holder.centerText = (UIFontTextView) convertView.findViewById(ID_OPTION_ORDER_CENTER_TEXT);

			holder.leftButton.setPressedDrawable(lBtnBackgroundPressed, true, false);
			holder.rightButton.setPressedDrawable(lBtnBackgroundPressed, true, false);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set on every bind, but they only read the button tag when clicked. A
		// recycled row therefore reports whatever item it currently shows.
		bindClickListeners(holder);

		if (mDataList != null) {
			holder.centerText.setText(mDataList.get(position).getStrikePrice());
			//ATM履約價以不同顏色顯示
			if(mDataList.get(position).getStrikePrice().equals(this.mAtmExecurise)){
				holder.centerText.setTextColor(mAtmExecuriseColorPair.foreground);
			}else{
				holder.centerText.setTextColor(mStrikePriceColorPair.foreground);
				
			}
			// Tags are the only link from a button to its data, and they are overwritten on every
			// bind.
			holder.leftButton.setTag(mDataList.get(position).getCall());
			holder.rightButton.setTag(mDataList.get(position).getPut());
		}

		return convertView;
	}
	private void bindClickListeners(final ViewHolder holder) {
		holder.leftButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked at click time, so a listener set after the rows are drawn still receives
				// clicks.
				if (mOnOrderButtonClickListener != null) {
					mOnOrderButtonClickListener.onLeftButtonClick((SymbolInfo) v.getTag());
				}
			}
		});
		holder.rightButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnOrderButtonClickListener != null) {
					mOnOrderButtonClickListener.onRightButtonClick((SymbolInfo) v.getTag());
				}
			}
		});
	}
	/**
	 * Static holder cached in the row's tag, which avoids repeating findViewById on recycled rows.
	 */
	static class ViewHolder {
		LinearLayout							leftField;
		LinearLayout							rightField;
		XButton							leftButton;
		XButton							rightButton;
		UIFontTextView							centerText;
	}

}
