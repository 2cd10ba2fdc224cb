package com.garnebex.djcoreapp.controller.trade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter that hands out prebuilt AccountListItemView instances and never recycles convertView. The
 * list it holds must be set before the ListView asks for a count.
 */
@Deprecated
public class AccountListAdapter extends BaseAdapter {
    private List<AccountListItemView> mAccItemListView;

    public void setAccItemListView(List<AccountListItemView> viewList) {
        this.mAccItemListView = viewList;
    }

    @Override
    public int getCount() {
        return this.mAccItemListView.size();
    }

    @Override
    public Object getItem(int position) {
        // Items have no data object or stable id; AccountListView works from positions only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Guards against a stale position after the shared list shrinks and before
        // notifyDataSetChanged runs.
        if (position >= this.mAccItemListView.size()) {
            return null;
        }
        return this.mAccItemListView.get(position);
    }
}
