/*
 * Backs a list of name/symbol-id pairs: each row shows the name, and a row whose id matches the
 * stored selection is marked. The selection is kept as a symbol id, not a position, so it carries
 * over when the owner refills the shared list. getView compares each row's id with it on every
 * bind. Rows are sized from the theme font chosen by the font index.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.theme.ThemeResources;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantSubjectAdapter extends BaseAdapter {
	private static final Logger logger = LoggerFactory.getLogger(WarrantSubjectAdapter.class);
	
	/**
	 * Row height is font height times this factor; with a 20 px font a row is Math.round(50.0) =
	 * 50 px tall.
	 */
	protected static final float MULTIPLE_FONT_HEIGHT = 2.5f;
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	
	protected static final int ID_WARRANT_SEARCH_SUBJECT_ITEM_TEXT = AppResources.IdRes.id_warrant_search_subject_item_text;
	protected static final int ID_WARRANT_SEARCH_SUBJECT_SELECT_IMAGE = AppResources.IdRes.id_warrant_search_subject_select_image;

    /**
     * Held by reference: the owner changes this list's contents and then calls
     * notifyDataSetChanged.
     */
    protected List<Pair2<String, String>> mList = null;
    /** 選中的項目 */
    protected int mSelectIndex = -1;
    
    /**
     * Symbol id of the selected row; the empty default matches any row whose id is empty.
     */
    protected String mSelectSymbolEx = "";
    
    /** 字的顏色 */
	protected final int COLOR_NORMAL = ThemeManager.getInstance().getUiColor(ThemeResources.ColorRes.color_Warrant_Search_text_default).foreground;
	protected final int COLOR_SELECT = ThemeManager.getInstance().getUiColor(ThemeResources.ColorRes.color_Warrant_Search_text_select).foreground;
	
    protected Context mContext;
    protected int mResourceId;
    
    private int mFontIndex;
	
	public WarrantSubjectAdapter(Context context, int resourceId, List<Pair2<String, String>> list, int fontIndex){
		mContext = context;
		mResourceId = resourceId;
		mFontIndex = fontIndex;
		mList = list;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must be non-null, since its size is read directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the pair at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectSymbol(String symbolID) {
		mSelectSymbolEx = symbolID;
	}
	
	public String getSelectSymbol() {
		return mSelectSymbolEx;
	}
	
	/**
	 * Keeps the row's text and check-mark views in the row's tag so that recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		protected View mView;
		protected UIFontTextView mWarrantItemText;
		protected XImageView mSelectImage;
		
		public ViewHolder(View view) {
			mView = view;
			mWarrantItemText = (UIFontTextView) mView.findViewById(ID_WARRANT_SEARCH_SUBJECT_ITEM_TEXT);
			mWarrantItemText.setTextColor(COLOR_NORMAL);
			mSelectImage = (XImageView) mView.findViewById(ID_WARRANT_SEARCH_SUBJECT_SELECT_IMAGE);
		}		
		
		protected int mCurrentPos;		
		 
		public void setItemText(final String  text) {
			mWarrantItemText.setText(text);
			// The font is applied again on every bind, along with the text.
			mWarrantItemText.setUIFont(mFontIndex);
		}
		
		/**
		 * Both the color and the check mark are set each time, because a recycled row still shows
		 * the state of the row it last displayed.
		 */
		public void setItemSelected(boolean selected) {
			if (selected) {
				mWarrantItemText.setTextColor(COLOR_SELECT);
				mSelectImage.setVisibility(View.VISIBLE);
			}
			else {
				mWarrantItemText.setTextColor(COLOR_NORMAL);
				// INVISIBLE rather than GONE keeps the image's space, so the text does not shift
				// when the selection moves.
				mSelectImage.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = (ViewGroup) LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
			// Height is set once, when the row is inflated; recycled rows keep it.
			int height = Math.round(ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			holder = new ViewHolder(view);			
			// An exact, case-sensitive compare of the row's symbol id with mSelectSymbolEx.
			if (mList.get(position).second.equals(mSelectSymbolEx)) {
				holder.setItemSelected(true);
			}
			else {
				holder.setItemSelected(false);
			}
			// The recycle branch below reads the holder back from this tag.
			view.setTag(holder);
		}
		else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
			if (mList.get(position).second.equals(mSelectSymbolEx)) {
				holder.setItemSelected(true);
			}
			else {
				holder.setItemSelected(false);
			}
		}
		
		if (mList != null) {
			holder.setItemText(mList.get(position).first);
		}
		
		return view;
	}
}
