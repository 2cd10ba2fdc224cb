/*
 * Serves prebuilt TradeSubgroupSecurityView rows straight to a ListView and ignores convertView,
 * so each position shows its own view instance.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

@Deprecated
public class SimulatedSecurityListAdapter extends BaseAdapter {

    private List<TradeSubgroupSecurityView> mSecurityItemList;

    public void setSecurityItemList(List<TradeSubgroupSecurityView> securityItemList) {
        this.mSecurityItemList = securityItemList;
    }

    @Override
    public int getCount() {
        // setSecurityItemList must be called before the list asks for a count, since a null list
        // is not guarded here.
        return mSecurityItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < mSecurityItemList.size()) {
            return mSecurityItemList.get(position);
        }

        return null;
    }
}
