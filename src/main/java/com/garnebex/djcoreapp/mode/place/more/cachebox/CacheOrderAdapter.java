/*
 * Shows cached order rows from a PlaceOrderGroup in a RecyclerView, each with a checkbox and a
 * horizontally scrolling strip of order fields. Binding reads each row by adapter position from
 * the group. The adapter keeps its own list of selected positions, edited by checkbox changes,
 * selectAll and replaceSelection, and reports each checkbox change to a SelectionListener. A
 * shared ScrollListener keeps every row at the same horizontal offset, and getItemCount flags a
 * reset of that offset whenever the row count changes. Partial binds with a Quote payload refresh
 * only the name and last price.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.field.MultipleLineTextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.ArrayList;
import java.util.List;

public class CacheOrderAdapter extends RecyclerView.Adapter implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private QuoteHorizontalScrollView.ScrollListener mScrollListener;
    private SelectionListener mPlaceCacheOrderListener;
    /**
     * Selected row positions, in the order they were checked; they are positions, not row objects,
     * so they refer to whatever rows the group holds when read.
     */
    private List<Integer> mSelectedIndexList = new ArrayList<>();
    /**
     * Two alternating row background colours, chosen by position parity in bindRow.
     */
    private int[] mRowBg;
    /**
     * Row count seen by the last getItemCount call, kept to detect count changes.
     */
    private int mCount = 0;
    private PlaceOrderGroup mPlaceOrderEntry;
    private boolean mIsNeedResetCurrentX = false;// 筆數變動時，下次綁定要重設水平捲動位置

    /**
     * Payload tag for partial rebinds; bindRowWithPayloads reads only the first payload and casts
     * it to this type.
     */
    public enum PayloadType2 {
        Quote
    }

    public interface SelectionListener {
        void onSelectionChanged(List<Integer> selectedIndices);
    }

    public CacheOrderAdapter(Context context) {
        mContext = context;
        mRowBg = new int[] {
                ContextCompat.getColor(context, AppResources.ColorRes.color_default_68),
                ContextCompat.getColor(context, AppResources.ColorRes.color_default_69)
        };
    }

    public void setPlaceOrderEntry(PlaceOrderGroup placeOrderEntry) {
        mPlaceOrderEntry = placeOrderEntry;
    }

    public void setScrollListener(QuoteHorizontalScrollView.ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setPlaceCacheOrderListener(SelectionListener placeCacheOrderListener) {
        mPlaceCacheOrderListener = placeCacheOrderListener;
    }

    /**
     * With flag true and nothing selected, this selects every position from 0 to getRowCount()-1.
     * In every other case, including flag true with a row already selected, it clears the
     * selection. Example: with 4 rows and none selected, selectAll(true) gives [0,1,2,3] and a
     * second call gives []. The selection listener is not called, and all rows are rebound.
     */
    public void selectAll(boolean flag) {
        if (mPlaceOrderEntry == null)
            return;
        if (flag && mSelectedIndexList.size() == 0) {
            mSelectedIndexList.clear();
            for (int i = 0; i < mPlaceOrderEntry.getRowCount(); i++) {
                mSelectedIndexList.add(i);
            }
        } else {
            mSelectedIndexList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the given positions in, so later edits to the caller's list leave the selection
     * alone; duplicates are kept as given.
     */
    public void replaceSelection(List<Integer> indices) {
        mSelectedIndexList.clear();
        mSelectedIndexList.addAll(indices);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so callers see later selection changes and any edit they
     * make changes the selection.
     */
    public List<Integer> getSelectedIndexList() {
        return mSelectedIndexList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((CacheOrderViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payLoads) {
        bindRowWithPayloads((CacheOrderViewHolder) holder, position, payLoads);
    }

    /**
     * View Holder
     */
    public static class CacheOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ViewGroup mRowContainer;
        private ViewGroup mCheckBoxContainer;
        private CheckBox mCheckBox;

        private FieldTextView mSymbolName;
        private FieldTextView mSymbolId;//不顯示
        private FieldTextView mTT;
        private FieldTextView mBS;
        private FieldTextView mCond;
        private FieldTextView mOrderPrice;
        private FieldTextView mOrderQty;
        private FieldTextView mPrice;

        private QuoteHorizontalScrollView mHsv;

        public CacheOrderViewHolder(View itemView) {
            super(itemView);

            mRowContainer = (ViewGroup) itemView.findViewById(AppResources.IdRes.id_place_temp_box_item_row_container);

            mCheckBoxContainer = (ViewGroup) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_check_container);
            mCheckBox = (CheckBox) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_check);

            mSymbolName = (FieldTextView) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_name);
            mSymbolName.setUIColorEnabled(false);

            mSymbolId = (FieldTextView) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_id);//不顯示
            mSymbolId.setVisibility(View.GONE);

            mTT = (FieldTextView) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_tt);
            mBS = (FieldTextView) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_bs);
            mCond = (FieldTextView) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_cond);
            mOrderPrice = (FieldTextView) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_order_price);
            mOrderQty = (FieldTextView) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_order_qty);

            mPrice = (FieldTextView) itemView.findViewById(AppResources.IdRes.id_place_cache_box_item_symbol_price);

            //---------Operation---------
            mTT.setOnClickListener(this);
            mBS.setOnClickListener(this);
            mCond.setOnClickListener(this);
            mOrderPrice.setOnClickListener(this);
            mOrderQty.setOnClickListener(this);
            mPrice.setOnClickListener(this);

            mHsv = (QuoteHorizontalScrollView) itemView.findViewById(AppResources.IdRes.id_place_temp_box_item_hsv);

            // 點選checkbox本身外的其它區域也視為點選checkbox
            mCheckBoxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                }
            });
        }

        /**
         * Clicking any of the six field views toggles the checkbox, which then fires the adapter's
         * onCheckedChanged once bindRow has attached it.
         */
        @Override
        public void onClick(View v) {
            mCheckBox.setChecked(!mCheckBox.isChecked());
        }
    }

    /**
     * The scroll listener is read here, at creation, so setScrollListener must be called before
     * holders are created for rows to share scrolling. The view's tag holds the row's scroll view.
     */
    public CacheOrderViewHolder createRowHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutRes.layout_place_cache_order_row, parent, false);
        CacheOrderViewHolder holder = new CacheOrderViewHolder(view);

        holder.mHsv.setPadingEnabled(true);
        holder.mHsv.setOnScrollListener(mScrollListener);
        view.setTag(holder.mHsv);

        return holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the position set in bindRow; a box that was never bound has no tag, and its
        // change is ignored.
        Integer position = (Integer) buttonView.getTag();
        if (position == null)
            return;

        int index = position.intValue();

        if (isChecked) {
            if (!mSelectedIndexList.contains(index))
                mSelectedIndexList.add(index);
        } else {
            // remove is called with an Integer object, so it removes by value; remove(int) would
            // remove by list position. Example: with [3,5], unchecking row 3 leaves [5].
            if (mSelectedIndexList.contains(index))
                mSelectedIndexList.remove(new Integer(index));
        }

        // The listener receives the live selection list itself, not a copy.
        if (mPlaceCacheOrderListener != null) {
            mPlaceCacheOrderListener.onSelectionChanged(mSelectedIndexList);
        }
    }

    public void bindRowWithPayloads(CacheOrderViewHolder holder, final int position, List<Object> payLoads) {
        Log.i("test", "onBindViewHolder with payloads:" + position);
        // An empty payload list means a full rebind.
        if (payLoads.isEmpty()) {
            bindRow(holder, position);
        } else {
            if (mPlaceOrderEntry == null) {
                return;
            }

            final PlaceOrderRow rowPlaceOrderData = mPlaceOrderEntry.getRow(position);
            if (rowPlaceOrderData == null) {
                return;
            }

            // Only the first payload is read. A Quote payload refreshes just the symbol name and
            // last price and leaves the checkbox, background and scroll untouched.
            PayloadType2 type = (PayloadType2) payLoads.get(0);
            switch (type) {
                case Quote:
                    bindSymbolName(holder.mSymbolName, rowPlaceOrderData);
                    holder.mPrice.setField(rowPlaceOrderData.mPriceField);
                    break;
            }
        }
    }

    public void bindRow(CacheOrderViewHolder holder, final int position) {
        Log.i("test", "onBindViewHolder:" + position);

        if (mPlaceOrderEntry == null) {
            return;
        }

        final PlaceOrderRow rowPlaceOrderData = mPlaceOrderEntry.getRow(position);
        if (rowPlaceOrderData == null) {
            return;
        }

        // The listener is detached while the box is set from the selection list. Otherwise a
        // recycled holder showing a new position would report a change and add or drop a position
        // in the selection.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(mSelectedIndexList.contains(position));
        holder.mCheckBox.setOnCheckedChangeListener(this);

        bindSymbolName(holder.mSymbolName, rowPlaceOrderData);
        holder.mTT.setField(rowPlaceOrderData.mTtField);
        holder.mBS.setUIColorEnabled(true);
        holder.mBS.setField(rowPlaceOrderData.mBsField);
        holder.mCond.setField(rowPlaceOrderData.mCondField);
        holder.mOrderPrice.setField(rowPlaceOrderData.mOrderPriceField);
        holder.mOrderQty.setField(rowPlaceOrderData.mOrderQtyField);
        holder.mPrice.setField(rowPlaceOrderData.mPriceField);

        // Stores the position that onCheckedChanged reads back.
        holder.mCheckBox.setTag(position);
        // Even positions use the first colour and odd positions the second; position 3 gives index
        // 1.
        holder.mRowContainer.setBackgroundColor(mRowBg[position % 2]);

        // 同步各列的水平捲動位置
        if (mScrollListener != null) {
            // The first row bound after a count change consumes the flag, so the shared offset is
            // rewound once before rows are aligned to it.
            if (mIsNeedResetCurrentX) {
                mScrollListener.reset();
                mIsNeedResetCurrentX = false;
            }

            // Moves this row to the shared horizontal offset so recycled rows line up with the
            // rest.
            holder.mHsv.onOverScrolled(mScrollListener.getScrollX(), 0, true, true);
        }
    }

    /**
     * Builds a new field rather than reusing the row's name field. An empty name shows the id
     * alone, and a name with an id shows the name, a newline, then the id. A name with an empty id
     * leaves the new field at its default value.
     */
    private void bindSymbolName(FieldTextView textView, PlaceOrderRow rowPlaceOrderData) {
        MultipleLineTextField field = new MultipleLineTextField();
        if (DjHelper.isNullOrEmpty(rowPlaceOrderData.mSymbolNameField.value)) {
            field.value = rowPlaceOrderData.mSymbolIdField.value;
        } else if (!DjHelper.isNullOrEmpty(rowPlaceOrderData.mSymbolNameField.value) && !DjHelper.isNullOrEmpty(rowPlaceOrderData.mSymbolIdField.value)) {
            field.value = String.format("%s\n%s", rowPlaceOrderData.mSymbolNameField.value, rowPlaceOrderData.mSymbolIdField.value);
        }
        textView.setField(field);
    }

    @Override
    public int getItemCount() {
        if (mPlaceOrderEntry == null) {
            mCount = 0;
            return 0;
        }

        Log.i("test", "getItemCount:" + mPlaceOrderEntry.getRowCount());

        int actualCount = mPlaceOrderEntry.getRowCount();
        if (actualCount != mCount) {
            mIsNeedResetCurrentX = true;
            mCount = actualCount;
        }

        return actualCount;
    }
}
