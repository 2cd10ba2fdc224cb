/*
 * Backs the batch order confirmation list with its own copy of BatchOrderItem rows, creating one
 * BatchOrderConfirmItemView per holder and binding it by position. The three row flags are applied
 * both when a view is created and again at every bind, so they should be set before setItems,
 * whose notifyDataSetChanged triggers the rebind. setItems with a null or empty list clears the
 * rows and stops the date loader on every holder created so far. updateTDate stores a TradeOrder
 * on each matching row and refreshes only those positions.
 */
package com.garnebex.djcoreapp.view.place;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;

import java.util.ArrayList;
import java.util.List;

public class BatchOrderConfirmAdapter extends RecyclerView.Adapter {

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        BatchOrderConfirmItemView mItemView;

        public ItemViewHolder(BatchOrderConfirmItemView itemView) {
            super(itemView);
            mItemView = itemView;
        }
    }

    private Context mContext;
    /**
     * Filled by copying the caller's elements in setItems, so later changes to the caller's list
     * do not change what is shown.
     */
    private List<BatchOrderItem> mItemList = new ArrayList<>();
    private boolean mEnableDateRow = true;
    private boolean mEnableOrderNoRow = true;
    private boolean mEnableDeleteQtyRow = false;
    /**
     * False only after setItems got a null or empty list; while false, every bind stops the row's
     * date loader after setting its info.
     */
    private boolean mEnableTDateRunnable = true;
    /**
     * Every holder ever made by createItemHolder, so setItems can stop the loaders on all of them,
     * including views that are not currently bound.
     */
    private final List<ItemViewHolder> mHolders = new ArrayList<>();

    public BatchOrderConfirmAdapter(Context context) {
        mContext = context;
    }

    public void setEnableDateRow(boolean enable) {
        mEnableDateRow = enable;
    }

    public void setEnableOrderNoRow(boolean enable) {
        mEnableOrderNoRow = enable;
    }

    public void setEnableDeleteQtyRow(boolean enable) {
        mEnableDeleteQtyRow = enable;
    }

    public void setItems(List<BatchOrderItem> list) {
        mItemList.clear();
        // A null list and an empty list are treated the same way.
        if (list == null || list.size() == 0) {
            mEnableTDateRunnable = false;
            for (ItemViewHolder h : mHolders) {
                h.mItemView.resetTDate();
            }
        } else {
            mItemList.addAll(list);
            mEnableTDateRunnable = true;
        }
        notifyDataSetChanged();
    }

    /**
     * A row matches when its entry symbol equals tDate.getSerialNo(); rows with a null or empty
     * symbol are skipped, and if several rows share the symbol, each of them is updated. A null
     * tDate throws as soon as a row has a non-empty symbol.
     */
    public void updateTDate(TradeOrder tDate) {
        for (int i = 0; i < mItemList.size(); i++) {
            BatchOrderItem item = mItemList.get(i);
            String symbol = item.mOrderEntry.symbol;
            if (DjHelper.isNullOrEmpty(symbol) || !symbol.equals(tDate.getSerialNo())) {
                continue;
            }
            item.mTDate = tDate;
            notifyItemChanged(i);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemViewHolder)holder, position);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The cast requires the root of this layout to be a BatchOrderConfirmItemView;
        // attachToRoot is false because RecyclerView attaches the view itself.
        BatchOrderConfirmItemView view = (BatchOrderConfirmItemView) inflater.inflate(LayoutRes.layout_batch_order_confirm_item, parent, false);
        view.setDateRowVisible(mEnableDateRow);
        view.setOrderNoRowVisible(mEnableOrderNoRow);
        view.setDeleteQtyRowVisible(mEnableDeleteQtyRow);
        ItemViewHolder holder = new ItemViewHolder(view);
        mHolders.add(holder);
        return holder;
    }

    public void bindItemHolder(ItemViewHolder holder, int position) {
        BatchOrderItem order = mItemList.get(position);
        // Re-applied here because the flags may have changed since the view was created.
        holder.mItemView.setDateRowVisible(mEnableDateRow);
        holder.mItemView.setOrderNoRowVisible(mEnableOrderNoRow);
        holder.mItemView.setDeleteQtyRowVisible(mEnableDeleteQtyRow);
        // Numbering starts at 1, so position 0 is shown as number 1.
        holder.mItemView.bindOrder(order, position+1);
        // The order-number text is empty when the row has no TradeOrder yet.
        holder.mItemView.setTDateInfo(order.mIsNeedCheckTDate, order.mTDate, (order.mTDate != null ? order.mTDate.getOrderNo() : ""), order.mOrderEntry.tt);
        // Runs after setTDateInfo, so a load it may have just started is stopped again.
        if (!mEnableTDateRunnable) {
            holder.mItemView.resetTDate();
        }
    }

}
