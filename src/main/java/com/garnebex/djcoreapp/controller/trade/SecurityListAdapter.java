/*
 * Serves ready-made SecurityItemView rows from a list the caller sets, returning them as they are
 * instead of inflating or recycling views.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以SecurityItemView作為各項目畫面的Adapter
 *
 */
@Deprecated
public class SecurityListAdapter extends BaseAdapter {
    private List<SecurityItemView> mSecurityItemList;

    public void setSecurityItemList(List<SecurityItemView> list) {
        mSecurityItemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end get null; the list must be set before use, because getCount reads
        // its size.
        if (position < mSecurityItemList.size()) {
            return mSecurityItemList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return mSecurityItemList.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position, so rows are only reached through
     * getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
