/*
 * Feeds PressureItem rows to a list view in one of two modes. With a count set by setMaxCount it
 * shows that many rows; when the count is zero (full mode) it shows one row per item. getView
 * reuses or inflates a row and fills the price and description from the item at that position. It
 * also picks a price background for two color codes, enables the text by mCurrentPrice, and
 * stripes the rows in full mode.
 */
package com.garnebex.djmodesymbol.supportpressure.table;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;

import java.util.Vector;

public class PressureTableAdapter extends BaseAdapter {

    /**
     * Replaced as a whole by setData, which also asks the list to redraw. A null value means there
     * are no items.
     */
    protected Vector<PressureItem> mData = null;
    protected int mListItemLayoutResId = 0;
    protected int mMaxCount = 0;

    public PressureTableAdapter(int listItemLayoutResId) {
        this.mListItemLayoutResId = listItemLayoutResId;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setData(Vector<PressureItem> data) {
        mData = data;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        // With a max count, the row count is fixed even when fewer items exist. For example, with
        // a max of 5 and 3 items, getView blanks rows 3 and 4.
        if (mMaxCount != 0) {
            return mMaxCount;
        }

        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions, which can occur in fixed-count mode, return null instead of
        // throwing.
        if (mData == null
                || position < 0
                || position >= mData.size()) {
            return null;
        }

        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A row is inflated only when no recycled view is given. Every branch below resets the
        // price, description and background, so a reused row keeps none of its old content.
        if (view == null) {
            if (mListItemLayoutResId != 0) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(mListItemLayoutResId, parent, false);
            } else {
                view = new TextView(parent.getContext());
            }
        }

        PressureItem item = null;

        // A position at or past the data size leaves item null, and the row is then blanked in the
        // else branch.
        if (mData != null && position < mData.size()) {
            item = mData.get(position);
        }

        View background = view.findViewById(SymbolResources.IdRes.id_mode_symbol_support_pressure_table_list_view_item_price_filed_background);
        View container = view.findViewById(SymbolResources.IdRes.id_mode_symbol_support_pressure_table_list_view_item_container);
        FieldTextView priceTextView = (FieldTextView) view.findViewById(SymbolResources.IdRes.id_mode_symbol_support_pressure_table_list_view_item_price_filed);
        priceTextView.setSkipDrawBackground(true);
        TextView descTextView = (TextView) view.findViewById(SymbolResources.IdRes.id_mode_symbol_support_pressure_table_list_view_item_desc_text);

        if (item != null) {

            // In fixed-count mode, an item whose shown price was blanked by PressureTable.addItem
            // still shows a price. A duplicate of its field carries the item's own price text, and
            // the shared field is left unchanged.
            if (mMaxCount != 0 && item.mPriceField.value.isEmpty() && !item.mPrice.isEmpty()) {
                PriceField dupField = (PriceField) item.mPriceField.duplicate();
                dupField.value = item.mPrice;
                priceTextView.setField(dupField);
            } else {
                priceTextView.setField(item.mPriceField);
            }
            descTextView.setText(item.mDesc);
            // The background is reset to transparent first because rows are recycled. The switch
            // then sets a drawable only for color codes 4 and 5.
            background.setBackgroundColor(Color.TRANSPARENT);

            if (item.mPriceField != null) {
                switch (item.mPriceField.color) {
                    case 4:
                        ViewUtils.setBackgroundDrawable(background.getContext(), background, SymbolResources.DrawableRes.drawable_mode_support_pressure_table_price_up_limit);
                        break;
                    case 5:
                        ViewUtils.setBackgroundDrawable(background.getContext(), background, SymbolResources.DrawableRes.drawable_mode_support_pressure_table_price_down_limit);
                        break;
                }
            }

            if (container != null) {
                // Some layouts may not have the container, which is why it is checked for null.
                // The container and the description are enabled only for the item marked as the
                // current price.
                container.setEnabled(item.mCurrentPrice);
            }
            descTextView.setEnabled(item.mCurrentPrice);

        } else {

            priceTextView.setField(new PriceField());
            descTextView.setText("");
            background.setBackgroundColor(Color.TRANSPARENT);
        }

        // Full mode需要特別的背景處理
        if (mMaxCount == 0) {
            // Stripes rows only in full mode. Odd positions use the resource named even, and even
            // positions use the one named odd.
            int resId = (position % 2) == 1 ? SymbolResources.ColorRes.color_symbol_support_pressure_table_full_list_view_item_bg_even : SymbolResources.ColorRes.color_symbol_support_pressure_table_full_list_view_item_bg_odd;
            view.setBackgroundColor(ViewUtils.getColor(parent.getContext(), resId));
        }

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

}
