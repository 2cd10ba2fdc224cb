/*
 * Backs a checkbox list of trade accounts chosen for reset. The chosen rows are kept in a set, so
 * they survive rebinding. Selection changes come from three paths: a checkbox click through the
 * shared click listener, clearSelection and selectAll. Each path reports (selected count, total
 * count) to the one SelectionListener. setChangeListener must run before setAccounts,
 * clearSelection or selectAll, because each calls the listener without a null check. setAccounts
 * must run before either selection method, because both read the list size.
 */
package com.garnebex.djcoreapp.controller.trade.account.reset;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.TradeAccountItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountResetAdapter extends RecyclerView.Adapter {

    public interface SelectionListener {
        void onSelectionChanged(int selectionCount, int totalCount);
    }

    private LayoutInflater mInflater;
    private List<ItemType> mDataList;
    /**
     * Holds the chosen rows, matched by the item's own equality. bind reads the checked state from
     * this set rather than from the view, so the choice outlives view recycling.
     */
    private Set<TradeAccountItem> mResetAccountSet = new HashSet<>();
    private SelectionListener mChangeListener;
    private View.OnClickListener mCheckBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in AccountViewHolder.bind and identifies the clicked row. isChecked
            // already shows the new state when this listener runs.
            if (v instanceof CheckBox && (v.getTag() instanceof TradeAccountItem)) {
                if (((CheckBox) v).isChecked()) {
                    mResetAccountSet.add((TradeAccountItem) v.getTag());
                } else {
                    mResetAccountSet.remove((TradeAccountItem) v.getTag());
                }
                mChangeListener.onSelectionChanged(mResetAccountSet.size(), mDataList.size());
            }
        }
    };

    public AccountResetAdapter(final Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setAccounts(List<ItemType> itemList) {
        // Assigned before clearSelection, because that method reads mDataList.size() for the
        // listener.
        mDataList = itemList;
        // A new list drops any earlier choice and reports (0, size), which disables the reselect
        // and reset buttons.
        clearSelection();
    }

    public Set<TradeAccountItem> getSelectedAccounts() {
        return mResetAccountSet;
    }

    public void setChangeListener(SelectionListener listener) {
        mChangeListener = listener;
    }

    public void clearSelection() {
        mResetAccountSet.clear();
        notifyDataSetChanged();
        mChangeListener.onSelectionChanged(mResetAccountSet.size(), mDataList.size());
    }

    public void selectAll() {
        // Only account rows are added, while totalCount counts every row. With three account rows
        // and no others, the listener receives (3, 3).
        for (ItemType item : mDataList) {
            if (item instanceof TradeAccountItem) {
                mResetAccountSet.add((TradeAccountItem) item);
            }
        }
        notifyDataSetChanged();
        mChangeListener.onSelectionChanged(mResetAccountSet.size(), mDataList.size());
    }

    @Override
    public int getItemCount() {
        // Zero until setAccounts has supplied a list.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(final int position) {
        ItemType item = mDataList.get(position);
        return item.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            // view type 3: account row
            case 3:
                View itemView = mInflater.inflate(AppResources.LayoutRes.layout_trade_account_reset_list_item, parent, false);
                return new AccountViewHolder(itemView, mCheckBoxClickListener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ItemType item = mDataList.get(position);
        switch (item.getType()) {
            case 3:
                // The checked state comes from the set, not from the recycled view, so a reused
                // holder never shows another row's tick.
                TradeAccountItem accountItem = (TradeAccountItem) item;
                ((AccountViewHolder) holder).bind(accountItem, mResetAccountSet.contains(accountItem));
                break;
        }
    }
}
