/*
 * Backs a list of symbol groups: it filters a source list by a lowercased keyword, marks one group
 * as selected, and builds one row view per visible group. setGroups creates the visible list and
 * setAllGroups refills it from the source through applySearchFilter, so setGroups must run first.
 * getView styles each row from the selected-symbol string. A tap on a row's arrow icon reports
 * that row's position through OnItemClickListener. The arrow bitmap is static, so every instance
 * shares it.
 */
package com.garnebex.djcoreview.view.quote.column;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.field.MultipleLineIndicatorTextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends BaseAdapter {
	/**
	 * The visible, filtered groups that getCount, getView and indexOfGroup read; setGroups
	 * replaces it with a new list and applySearchFilter refills it in place.
	 */
	protected List<SymbolNode> mGroups;

	/**
	 * The unfiltered source list, kept as the caller's own reference, which applySearchFilter
	 * reads from.
	 */
	protected List<SymbolNode> mOriGroups;

	protected LayoutInflater mLayoutInflater;

	protected Context mContext;

	protected OnItemClickListener mOnItemClickListener;

	/**
	 * Compared with SymbolNode.getSymbol() in getView to decide which row is drawn as selected.
	 */
	protected String mSelectedItemHashCode;

	/**
	 * Held in lowercase so the contains check in applySearchFilter ignores case against the
	 * lowercased code.
	 */
	protected String mSearchKeyword;

	/**
	 * Static, so it is decoded once by the first constructor and then reused by every later
	 * adapter.
	 */
	private static Bitmap mIndicatorBitmap = null;

	protected static final int ROW_LAYOUT = ResourceIds.LayoutIds.layout_quote_navigation_row;

	protected static final int ID_NAME = ResourceIds.IdRes.id_quote_navigation_row_name;

	protected static final int ID_NEXT = ResourceIds.IdRes.id_quote_navigation_row_next;

	public static class ViewHolder {
		public FieldTextView groupName;

		public XImageView nextIcon;
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	public NavigationAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mIndicatorBitmap == null) {
			mIndicatorBitmap = BitmapFactory.decodeResource(mContext.getResources(), ResourceIds.DrawableRes.icon_sidebar_arrow_gold);
		}
	}

	/**
	 * Copies the entries into a new list, so later changes to the caller's list do not change the
	 * visible rows.
	 */
	public void setGroups(List<SymbolNode> groups) {
		mGroups = new ArrayList<SymbolNode>();
		mGroups.addAll(groups);
	}

	public void setSelectedHashCode(String id) {
		mSelectedItemHashCode = id;
	}

	/**
	 * Needs mGroups to exist already because applySearchFilter clears it, so setGroups must have
	 * been called before.
	 */
	public void setAllGroups(List<SymbolNode> groups) {
		mOriGroups = groups;
		applySearchFilter();
		notifyDataSetChanged();
	}

	public List<SymbolNode> getGroups() {
		return mGroups;
	}

	/**
	 * With keyword "ab", codes "ABC" and "XYZ" become "abc" and "xyz", so only "ABC" is kept; when
	 * DjHelper.isNullOrEmpty is true for the keyword, every source group is copied.
	 */
	public void applySearchFilter() {
		mGroups.clear();
		if (!DjHelper.isNullOrEmpty(mSearchKeyword)) {
			for (SymbolNode group : mOriGroups) {
				if (group.getCode().toLowerCase().contains(mSearchKeyword)) {
					mGroups.add(group);
				}
			}
		} else {
			mGroups.addAll(mOriGroups);
		}
	}

	/**
	 * keyword must be non-null; the new keyword only takes effect at the next applySearchFilter or
	 * setAllGroups.
	 */
	public void setSearchKeyword(String keyword) {
		mSearchKeyword = keyword.toLowerCase();
	}

	/**
	 * Linear scan of the filtered list by symbol; with groups whose symbols are [X, Y], "Y" gives
	 * 1 and an absent id gives -1.
	 */
	public int indexOfGroup(String id) {
		int index = 0;
		for (SymbolNode group : mGroups) {
			if (group.getSymbol().equals(id)) {
				return index;
			}
			index++;
		}

		return -1;
	}

	/**
	 * Skips null and unchanged ids, so the list is only redrawn when the selection actually
	 * changes.
	 */
	public void selectGroup(String id) {
		if (id != null && !id.equals(mSelectedItemHashCode)) {
			mSelectedItemHashCode = id;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = convertView;
		if (view == null) {
			// The background selector is set on every bind below.
			view = mLayoutInflater.inflate(ROW_LAYOUT, null);
			viewHolder = new ViewHolder();
			viewHolder.groupName = (FieldTextView) view.findViewById(ID_NAME);
			viewHolder.nextIcon = (XImageView) view.findViewById(ID_NEXT);
			// One listener per inflated row; it reads the position from the icon's tag at click
			// time, so a recycled row reports the position stored during its latest bind.
			viewHolder.nextIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick((Integer) v.getTag());
					}
				}
			});
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		SymbolNode group = mGroups.get(position);

		// A new field is built on every bind, so no indicator or color state from a recycled row
		// carries over.
		MultipleLineIndicatorTextField field = new MultipleLineIndicatorTextField();
		field.setIndicatorBitmap(mIndicatorBitmap);
		field.value = group.getCode();
		if (group.getSymbol().equals(mSelectedItemHashCode)) {
			field.setShowIndicator(true);
			field.setOptionalColor(ResourceIds.ColorIds.group_navigation_group_name_selected);
			// The selected row rests on the pressed color and keeps its pressed/focused states.
			ViewUtils.setBackground(view, createRowBackground(ViewUtils.getColor(mContext, ResourceIds.ColorIds.group_navigation_listview_selector_pressed)));
		} else {
			field.setShowIndicator(false);
			field.setOptionalColor(ResourceIds.ColorIds.group_navigation_group_name_normal);
			ViewUtils.setBackground(view, createRowBackground(Color.TRANSPARENT));
		}
		viewHolder.groupName.setField(field);

		// Groups with no children get no arrow, so only groups with children can raise
		// onItemClick.
		viewHolder.nextIcon.setVisibility((group.getChildren().size() == 0) ? View.GONE : View.VISIBLE);
		// Refreshed on every bind because recycled rows move to new positions.
		viewHolder.nextIcon.setTag((Integer) position);

		return view;
	}

	/**
	 * StateListDrawable uses the first state set that matches, so the empty set, which matches any
	 * state, is added last as the fallback; pressed and focused share the pressed color.
	 */
	private StateListDrawable createRowBackground(int normalColor) {
		ColorDrawable pressedDrawable = new ColorDrawable(ViewUtils.getColor(mContext, ResourceIds.ColorIds.group_navigation_listview_selector_pressed));
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		drawable.addState(new int[] {}, new ColorDrawable(normalColor));
		return drawable;
	}

}
