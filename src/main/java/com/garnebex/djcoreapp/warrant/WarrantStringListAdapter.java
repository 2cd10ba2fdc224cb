/*
 * Adapts a list of strings to rows whose height follows the chosen theme font. It marks the row at
 * mSelectIndex with the select color and icon, and the row at mActionSheetIndex with an
 * action-sheet icon, where -1 means no row. getView applies both marks to new and recycled rows
 * through ItemViewHolder, which is stored as each row's tag.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garnebex.resource.CoreResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import java.util.List;

import org.slf4j.LoggerFactory;

public class WarrantStringListAdapter extends BaseAdapter {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(WarrantSubjectAdapter.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected static final float MULTIPLE_FONT_HEIGHT = 2.5f;
    protected static final int ID_WARRANT_SEARCH_VOLUME_ITEM_TEXT = AppResources.IdRes.id_warrant_search_volume_item_text;
    protected static final int ID_WARRANT_SEARCH_VOLUME_SELECT_IMAGE = AppResources.IdRes.id_warrant_search_volume_select_image;
    protected static final int ID_WARRANT_SEARCH_VOLUME_ACTIONSHEET_IMAGE = AppResources.IdRes.id_warrant_search_volume_actionsheet_image;
    protected List<String> mList;
    protected int mResourceId;
    /**
     * -1 means no selection; recycled rows then have both marks cleared.
     */
    protected int mSelectIndex;
    protected int mActionSheetIndex;
    private int mFontIndex;
    protected Context mContext;
    protected WarrantVolumeView.VolumeSelectListener mActionSheetListener;
    /**
     * Theme foreground colors, read once when the adapter is built.
     */
    final protected int COLOR_NORMAL;
    final protected int COLOR_SELECT;

    public WarrantStringListAdapter(Context context, int resourceId, List<String> list, int font, WarrantVolumeView.VolumeSelectListener listener) {
        mList = null;
        mSelectIndex = -1;
        mActionSheetIndex = -1;
        mActionSheetListener = null;
        COLOR_NORMAL = ThemeManager.getInstance().getUiColor(CoreResources.ColorRes.color_Warrant_Search_text_default).foreground;
        COLOR_SELECT = ThemeManager.getInstance().getUiColor(CoreResources.ColorRes.color_Warrant_Search_text_select).foreground;
        mContext = context;
        mResourceId = resourceId;
        mFontIndex = font;
        mList = list;
        mActionSheetListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the position itself, not the string; use getList to get the text.
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Only stores the index; rows show it the next time getView runs for them.
     */
    public void setSelectIndex(int index) {
        mSelectIndex = index;
    }

    public void setActionSheetIndex(int index) {
        mActionSheetIndex = index;
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public List<String> getList() {
        return mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemview = null;
        ItemViewHolder holder = null;
        if (convertView == null) {
            itemview = LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
            // Height is the font height times 2.5, rounded; for example, a 16 px font gives 40 px.
            int itemHeight = Math.round(ThemeManager.getInstance().getFont(mFontIndex).fontHeight * MULTIPLE_FONT_HEIGHT);
            itemview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            holder = new ItemViewHolder(itemview);
            // A new row keeps the layout's own image visibilities and the normal text color from
            // the holder, so with no selection nothing is changed; the action-sheet mark may
            // appear on a row that is not the selected one.
            if (mSelectIndex != -1) {
                if (mSelectIndex == position) {
                    holder.setSelected(true);
                    if (mActionSheetIndex == position) {
                        holder.setActionSheetVisible(true);
                    }
                } else {
                    holder.setSelected(false);
                    if (position == mActionSheetIndex) {
                        holder.setActionSheetVisible(true);
                    }
                }
            }
            itemview.setTag(holder);
        } else {
            itemview = convertView;
            holder = (ItemViewHolder) itemview.getTag();
            // A recycled row gets its marks set again for its new position.
            // If no selection exists, both marks are cleared.
            if (mSelectIndex != -1) {
                if (mSelectIndex == position) {
                    holder.setSelected(true);
                    holder.setActionSheetVisible(mActionSheetIndex == position);
                } else {
                    holder.setActionSheetVisible(position == mActionSheetIndex);
                    holder.setSelected(false);
                }
            } else {
                holder.setSelected(false);
                holder.setActionSheetVisible(false);
            }
        }
        if (mList != null) {
            // Text and font are set on every call, for new and recycled rows alike.
            holder.setText(mList.get(position));
        }
        return itemview;
    }

    /**
     * Looks up the row's text view and its two mark images once per inflated row.
     */
    private class ItemViewHolder {
        protected View mView;
        protected UIFontTextView mWarrantItemText;
        protected XImageView mSelectImage;
        protected XImageView mActionSheetImage;
        protected int mCurrentPos;

        public ItemViewHolder(View view) {
            mView = view;
            mWarrantItemText = (UIFontTextView) view.findViewById(ID_WARRANT_SEARCH_VOLUME_ITEM_TEXT);
            // Starts in the normal color, so a new row reads as unselected.
            mWarrantItemText.setTextColor(COLOR_NORMAL);
            mSelectImage = (XImageView) view.findViewById(ID_WARRANT_SEARCH_VOLUME_SELECT_IMAGE);
            mActionSheetImage = (XImageView) view.findViewById(ID_WARRANT_SEARCH_VOLUME_ACTIONSHEET_IMAGE);
        }

        public void setText(String text) {
            mWarrantItemText.setText(text);
            // The font is applied with each text, so a recycled row always uses mFontIndex.
            mWarrantItemText.setUIFont(mFontIndex);
        }

        public void setSelected(boolean select) {
            if (select) {
                mWarrantItemText.setTextColor(COLOR_SELECT);
                mSelectImage.setVisibility(View.VISIBLE);
            } else {
                mWarrantItemText.setTextColor(COLOR_NORMAL);
                mSelectImage.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Switches only between VISIBLE and INVISIBLE; an image that is GONE stays GONE, and an
         * INVISIBLE image still keeps its space in the row.
         */
        public void setActionSheetVisible(boolean visible) {
            if (visible) {
                if (mActionSheetImage.getVisibility() == View.INVISIBLE) {
                    mActionSheetImage.setVisibility(View.VISIBLE);
                }
            } else {
                if (mActionSheetImage.getVisibility() == View.VISIBLE) {
                    mActionSheetImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
