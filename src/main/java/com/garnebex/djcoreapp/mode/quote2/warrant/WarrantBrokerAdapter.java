/*
 * Backs a list of broker rows, each a (name, code) pair, and tracks which codes are chosen so each
 * row shows a checked or unchecked icon. The pair list is held by reference, so the owner can
 * clear and refill it and then call notifyDataSetChanged to redraw. getView reads the
 * selected-code list for every row. The toggle and bulk-select methods change that list, and
 * callers must notify the adapter afterwards for the icons to update. A separate list of row
 * positions is kept alongside and does not affect what is drawn.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaseAdapter for the warrant broker list.
 *
 * <p>Tracks selected positions in {@link #mSelectList} and selected symbols in
 * {@link #mSelectSymbolExList}. Each row shows the item text and a selection icon
 * and is backed by {@link ViewHolder} for view recycling.
 *
 * <p>Consumed by {@link WarrantBrokerView}.
 */
public class WarrantBrokerAdapter extends BaseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(WarrantBrokerAdapter.class);

    /** The context used to inflate item row layouts. */
    protected Context mContext;
    /** The layout resource ID for each list row. */
    protected int mResourceId;
    /**
     * Ordered list of broker entries where each {@link Pair2} contains
     * {@code (displayName, symbolEx)}.
     */
    protected List<Pair2<String, String>> mList = new ArrayList<>();

    /**
     * Position 0 acts as an exclusive entry: adding it drops all others, and adding any other
     * position drops it.
     */
    protected List<Integer> mSelectList = new ArrayList<>();      // 選中item 的position
    /**
     * Codes of chosen brokers in the order they were chosen; getView checks each row's code
     * against this list.
     */
    protected List<String> mSelectSymbolExList = new ArrayList<>();

    /**
     * Keeps the given list itself rather than a copy, so later changes made by the caller show up
     * on the next redraw.
     */
    public WarrantBrokerAdapter(Context mContext, int mResourceId, List<Pair2<String, String>> mList) {
        super();
        this.mContext = mContext;
        this.mResourceId = mResourceId;
        this.mList = mList;
    }

    /**
     * Example: with [2, 5], toggling 5 gives [2]; toggling 2 then leaves [2], because a lone entry
     * is never removed; toggling 0 gives [0], and a later toggle of 3 gives [3].
     */
    public void toggleSelectPosition(int position) {
        if (position == 0) {
            mSelectList.clear();
            mSelectList.add(position);
        } else {
            // Boxed so that remove(Object) drops the value 0 and not the element at index 0.
            mSelectList.remove(new Integer(0)); // remove position 0

            int index = mSelectList.indexOf(position);
            if (index == -1) {
                mSelectList.add(position);
            }else {
                if (mSelectList.size() > 1){
                    mSelectList.remove(new Integer(position));
                }
            }
        }
    }

    /**
     * A null or empty code clears every selection, which is how the clear-all button works; any
     * other code is added if absent and removed if present.
     */
    public void toggleSelectSymbol(String symbolEx) {
        if (DjHelper.isNullOrEmpty(symbolEx)) {
            mSelectSymbolExList.clear();
        } else {
            // Drops an empty code if one was stored, so it does not sit among real codes.
            mSelectSymbolExList.remove("");
            int index = mSelectSymbolExList.indexOf(symbolEx);
            if (index == -1) {
                mSelectSymbolExList.add(symbolEx);
            } else {
                mSelectSymbolExList.remove(symbolEx);
            }
        }
    }

    /**
     * Adds each code that is not already chosen and never removes any, so select-all keeps
     * existing choices; a null list does nothing.
     */
    public void selectSymbols(List<String> symbolExList) {
        if (symbolExList != null) {
            for (String symbolEx : symbolExList) {
                if (!mSelectSymbolExList.contains(symbolEx)) {
                    mSelectSymbolExList.add(symbolEx);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so the view's button checks and commit see the current
     * state.
     */
    public List<String> getSelectedSymbols() {
        return mSelectSymbolExList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself instead of the row data; callers read the data from the pair
        // list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            // A row is checked when its code, the pair's second value, is in the selected list;
            // both branches set the icon, so a recycled view never keeps a stale one.
            if (mSelectSymbolExList.indexOf(mList.get(position).second) != -1) {
                holder.setChecked(true);
            } else {
                holder.setChecked(false);
            }

            holder.setItemText(mList.get(position).first);
        }

        return convertView;
    }

    private class ViewHolder {

        protected TextView mWarrantItemText;
        protected ImageView mSelectImage;

        protected View mView;

        public ViewHolder(View v) {
            mView = v;
            mWarrantItemText = (TextView) mView.findViewById(AppResources.IdRes.id_warrant_search_subject_item_text);
            mSelectImage = (ImageView) mView.findViewById(AppResources.IdRes.id_warrant_search_subject_select_image);
        }

        public void setItemText(String text) {
            mWarrantItemText.setText(text);
        }

        public void setChecked(boolean checked) {
            if (checked) {
                mSelectImage.setImageResource(AppResources.DrawableRes.icon_28_e_02_select_active);
            } else {
                mSelectImage.setImageResource(AppResources.DrawableRes.icon_28_e_02);
            }
        }
    }
}
