/*
 * Feeds the rows of an EmgBidAskList into a list widget, four FieldTextView cells per row: bid
 * broker, bid size, ask broker, ask size. getCount() and getView() read the list's published rows
 * on each call, so notifyDataSetChanged() is enough to show a newly swapped list. Row 0 is
 * inflated from its own layout, and each row's background depends on its position and the row
 * count.
 */
package com.garnebex.djmodesymbol.fiveprice.basummary.emg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;

public class BaSummaryAdapter extends BaseAdapter
{
	private Context mContext;
	private EmgBidAskList mWrapper;

	private TextStyle mFont = null;

	private int mFontIndex;
	private float mRowNumber;

	public BaSummaryAdapter(Context context, EmgBidAskList data, TextStyle font)
	{
		mContext = context;
		mWrapper = data;


		mFont = font;
	}

	@Override
	public int getCount()
	{
		return mWrapper.getSize();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View reUseView, ViewGroup parent)
	{
		View view = reUseView;
		final ViewHolder vholder;

		// A new view is built only when none is recycled; the holder then caches the four cells so
		// later binds skip findViewById.
		if (reUseView == null)
		{
			vholder = new ViewHolder();
			if (position == 0)
			{
				view = LayoutInflater.from(mContext).inflate(SymbolResources.LayoutRes.layout_mode_symbol_emg_basummary_view_item0, parent, false);
			}
			else
			{
				view = LayoutInflater.from(mContext).inflate(SymbolResources.LayoutRes.layout_mode_symbol_emg_basummary_view_item, parent, false);
			}

			vholder.mItem1 = (FieldTextView) view.findViewById(SymbolResources.IdRes.id_emg_basummary_row_item1);
			vholder.mItem2 = (FieldTextView) view.findViewById(SymbolResources.IdRes.id_emg_basummary_row_item2);
			vholder.mItem3 = (FieldTextView) view.findViewById(SymbolResources.IdRes.id_emg_basummary_row_item3);
			vholder.mItem4 = (FieldTextView) view.findViewById(SymbolResources.IdRes.id_emg_basummary_row_item4);

			vholder.mItem1.setDrawTextShadow(true);
			vholder.mItem2.setDrawTextShadow(true);
			vholder.mItem3.setDrawTextShadow(true);
			vholder.mItem4.setDrawTextShadow(true);

			view.setTag(vholder);
		}
		else
		{
			vholder = (ViewHolder)view.getTag();
		}

		// A null row shows empty text in all four cells.
		BrokerBidAskItem item = mWrapper.getItem(position);

		vholder.mItem1.setField(item == null ? new TextField("") : item.bidBrokerName);

		// Broker names given as TextField get the fixed title color with theme coloring off; any
		// other Field type turns UI coloring back on, which a recycled view needs because its
		// previous bind may have turned it off.
		if (vholder.mItem1.getField() instanceof TextField)
		{
			vholder.mItem1.setUIColorEnabled(false);
			vholder.mItem1.setOptionalColorKey(SymbolResources.ColorRes.color_symbol_emg_ba_summary_view_title_text);
		}
		else
		{
			vholder.mItem1.setUIColorEnabled(true);
		}

		vholder.mItem2.setField(item == null ? new TextField("") : item.bidSize);

		vholder.mItem3.setField(item == null ? new TextField("") : item.askBrokerName);

		if (vholder.mItem3.getField() instanceof TextField)
		{
			vholder.mItem3.setUIColorEnabled(false);
			vholder.mItem3.setOptionalColorKey(SymbolResources.ColorRes.color_symbol_emg_ba_summary_view_title_text);
		}
		else
		{
			vholder.mItem3.setUIColorEnabled(true);
		}

		vholder.mItem4.setField(item == null ? new TextField("") : item.askSize);

		// With more than three rows, row 1 gets a top line and the last row a bottom line; with
		// exactly two rows, row 1 gets both lines; every other case, including three rows, uses
		// the plain themed color.
		if(position == 1 && getCount() > 3)
		{
			ViewUtils.setBackgroundDrawable(mContext, view, SymbolResources.DrawableRes.drawable_symbol_emg_ba_summary_view_list_view_item_top_line_bg);
		}
		else if(position == getCount() -1 && getCount() > 3)
		{
			ViewUtils.setBackgroundDrawable(mContext, view, SymbolResources.DrawableRes.drawable_symbol_emg_ba_summary_view_list_view_item_bottom_line_bg);
		}
		else if(position == getCount() -1 && getCount() == 2)
		{
			ViewUtils.setBackgroundDrawable(mContext, view, SymbolResources.DrawableRes.drawable_symbol_emg_ba_summary_view_list_view_item_top_bottom_line_bg);
		}
		else
		{
			view.setBackgroundColor(ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_symbol_emg_ba_summary_view_list_view_item_bg));
		}

		return view;
	}

	static class ViewHolder
	{
		FieldTextView mItem1, mItem2, mItem3, mItem4;
	}

	/**
	 * Empties the field values of the current rows in place, not the rows themselves, and redraws.
	 */
	public void clear()
	{
		if (mWrapper != null)
		{
			mWrapper.clearAll();
			notifyDataSetChanged();
		}
	}
}
