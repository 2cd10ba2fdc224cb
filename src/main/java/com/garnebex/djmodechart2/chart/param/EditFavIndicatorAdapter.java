/*
 * Adapts a list of favourite indicators, held as SymbolNode items, to a drag-sort list. Each row
 * shows a node's code and derives a platform kind from its symbol. The drop and remove callbacks
 * edit mListViewCache, pass it back through setAllGroups and refresh the list.
 */
package com.garnebex.djmodechart2.chart.param;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoreview.view.quote.column.NavigationAdapter;
import com.garnebex.djcoreview.view.touchlist.DragSortListView;
import com.garnebex.djcoreview.widget.imageview.XImageView;
import com.garnebex.djmodechart2.AppResources;

import java.util.List;

public class EditFavIndicatorAdapter extends NavigationAdapter implements DragSortListView.DropListener, DragSortListView.RemoveListener {
    protected static final float MULTIPLE_FONT_HEIGHT = 2.5f;
    /**
     * These are the platform kinds getIndicatorPlatform returns, with NONE as 0 up to XSSCRIPT as
     * 3.
     */
    protected static int INDICATOR_PLATFORM_NONE = 0;
    protected static int INDICATOR_PLATFORM_XQM = 1;
    protected static int INDICATOR_PLATFORM_PC = 2;
    protected static int INDICATOR_PLATFORM_XSSCRIPT = 3;
    protected static final int ID_LAYOUT_EDIT_FAV_INDICATOR_LISTITEM = AppResources.LayoutRes.layout_edit_favindicator_list_item;
    protected static final int ID_REMOVE_IMAGE = AppResources.IdRes.id_edit_favindicator_listitem_remove_image;
    protected static final int ID_GROUP_NAME = AppResources.IdRes.id_edit_favindicator_listitem_indicator_name;
    protected static final int ID_INDICATOR_PLATFORM = AppResources.IdRes.id_edit_favindicator_listitem_indicator_platform;
    protected static final int ID_DRAG_IMAGE = AppResources.IdRes.id_edit_favindicator_listitem_drag_image;

    protected Context mContext;
    protected int mFontIndex;
    /**
     * getIndicatorPlatform splits on this separator. String.split treats it as a regular
     * expression, so a separator with regex meaning must be given escaped.
     */
    protected String mHashCodeSpliter = ":";
    /**
     * This is the same list object as the constructor's argument, so remove and drop change the
     * caller's list as well.
     */
    private List<SymbolNode> mListViewCache = null;

    public EditFavIndicatorAdapter(Context context, List<SymbolNode> list, String hashCode) {
        super(context);
        setGroups(list);
        setSelectedHashCode(hashCode);
        this.mContext = context;
        this.mFontIndex = 0;
        this.mListViewCache = list;
    }

    public List<SymbolNode> getListViewCache() {
        return this.mListViewCache;
    }

    // removes the item at the given position
    @Override
    public void remove(int i) {
        // With no cache the call is ignored; otherwise i must be a valid index or List.remove
        // throws.
        if (this.mListViewCache != null) {
            this.mListViewCache.remove(i);
            setAllGroups(this.mListViewCache);
            notifyDataSetChanged();
        }
    }

    // moves the item from fromPosition to toPosition
    @Override
    public void drop(int fromPosition, int toPosition) {
        // A move to the same position is skipped. Removing first shifts later items: for [A, B, C,
        // D], drop(0, 2) removes A to leave [B, C, D], then inserts it at index 2, giving [B, C,
        // A, D].
        if (fromPosition != toPosition && this.mListViewCache != null) {
            this.mListViewCache.add(toPosition, this.mListViewCache.remove(fromPosition));
            setAllGroups(this.mListViewCache);
            notifyDataSetChanged();
        }
    }

    public void setHashCodeSpliter(String separator) {
        this.mHashCodeSpliter = separator;
    }

    /**
     * A string without the separator is parsed whole and compared with INDICATOR_TYPE_PC_START to
     * choose PC or XQM. Otherwise only the first part is parsed: for "5:x", 5 is compared with
     * INDICATOR_TYPE_XSScript, giving XSSCRIPT on a match and NONE otherwise. A part that is not a
     * number makes Integer.parseInt throw.
     */
    private int getIndicatorPlatform(String indicatorCode) {
        if (indicatorCode == null) {
            return INDICATOR_PLATFORM_NONE;
        }
        String[] split = indicatorCode.split(this.mHashCodeSpliter);
        if (1 == split.length) {
            if (Integer.parseInt(indicatorCode) >= FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_PC_START) {
                return INDICATOR_PLATFORM_PC;
            }
            return INDICATOR_PLATFORM_XQM;
        } else if (FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_XSScript == Integer.parseInt(split[0])) {
            return INDICATOR_PLATFORM_XSSCRIPT;
        } else {
            return INDICATOR_PLATFORM_NONE;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        IndicatorViewHolder indicatorViewHolder;
        // Rows read from mListViewCache, so the cache must be non-null and hold position i.
        SymbolNode symbolNode = this.mListViewCache.get(i);
        // New rows store a holder as the view tag and recycled rows reuse it; bind then overwrites
        // whatever the previous item set.
        if (view == null) {
            view = (ViewGroup) LayoutInflater.from(this.mContext).inflate(ID_LAYOUT_EDIT_FAV_INDICATOR_LISTITEM, viewGroup, false);
            Math.round(ThemeManager.getInstance().getFont(this.mFontIndex).fontHeight* MULTIPLE_FONT_HEIGHT);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            indicatorViewHolder = new IndicatorViewHolder(view);
            indicatorViewHolder.mIndicatorName.setText(this.mListViewCache.get(i).getCode());

            view.setTag(indicatorViewHolder);
        } else {
            indicatorViewHolder = (IndicatorViewHolder) view.getTag();
        }
        indicatorViewHolder.bind(symbolNode);
        return view;

    }

    private class IndicatorViewHolder {
        protected TextView mIndicatorName;
        protected XImageView mIndicatorPlatform;
        protected XImageView mRemoveImage;
        protected XImageView mDragImage;
        protected View mView;

        public IndicatorViewHolder(View view) {
            this.mView = view;
            this.mIndicatorName = (TextView) this.mView.findViewById(ID_GROUP_NAME);
            this.mRemoveImage = (XImageView) this.mView.findViewById(ID_REMOVE_IMAGE);
            this.mDragImage = (XImageView) this.mView.findViewById(ID_DRAG_IMAGE);
            this.mIndicatorPlatform = (XImageView) this.mView.findViewById(ID_INDICATOR_PLATFORM);
        }

        public void bind(SymbolNode symbolNode) {
            // A null node leaves the row untouched, so a recycled row keeps the previous item's
            // text.
            if (symbolNode != null) {
                this.mIndicatorName.setText(symbolNode.getCode());
                mIndicatorName.setTextColor(ContextCompat.getColor(mContext, AppResources.ColorRes.color_TAParams_Default));
                // The platform comes from the node's symbol, not its code, and the icon is set to
                // GONE for every result.
                int indicatorPlatform = getIndicatorPlatform(symbolNode.getSymbol());
                if (EditFavIndicatorAdapter.INDICATOR_PLATFORM_NONE != indicatorPlatform && EditFavIndicatorAdapter.INDICATOR_PLATFORM_XQM != indicatorPlatform) {
                    this.mIndicatorPlatform.setVisibility(View.GONE);
                } else {
                    this.mIndicatorPlatform.setVisibility(View.GONE);
                }
            }
        }
    }
}
