/*
 * Feeds a ListView from a SensorSummaryStore: getCount reads the store's row count, and getView
 * pulls each row by position and binds its symbol ID and name into a recycled or newly created
 * AlertSearchListViewItem. setHost needs a non-null host because it asks that host for its symbol
 * service at once. Swapping the store through setSensorSummary redraws the list straight away.
 */
package com.garnebex.djmodesearch.warning;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SensorSummaryStore;
import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummary;
import com.garnebex.djcore.mode.ModeHost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertSearchListAdapter extends BaseAdapter {
    private final static Logger logger = LoggerFactory.getLogger(AlertSearchListAdapter.class);


    protected Context mContext = null;
    protected ModeHost mHost = null;
    protected DataManager mSymbolService = null;

    protected SensorSummaryStore mSensorSummaryKey = null;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setHost(ModeHost host) {
        mHost = host;
        mSymbolService = host.SymbolSvc();
    }

    /**
     * Passing null empties the list, since getCount then reports zero.
     */
    public void setSensorSummary(SensorSummaryStore summaryKey) {
        mSensorSummaryKey = summaryKey;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mSensorSummaryKey == null) {
            return 0;
        }
        return mSensorSummaryKey.getCount();
    }

    /**
     * Rows are not exposed as objects; callers read them from the store by position, and each
     * row's id is simply its position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView is only reached while getCount is positive, so the store is non-null here. A
     * convertView passed in is reused; otherwise a new item is inflated under the parent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlertSearchListViewItem view = null;
        if (convertView != null) {
            view = (AlertSearchListViewItem) convertView;
        }
        if (view == null) {
            view = AlertSearchListViewItem.create(mContext, parent);
        }
        SymbolSummary summary = mSensorSummaryKey.getRow(position);
        // Rows the store cannot yet supply are hidden until their data is available.
        if (summary != null) {
            view.bind(summary.mSymbolID, summary.mSymbolName);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
