/*
 * Supplies the alert list with its row views. It reuses the view the list hands back when there is
 * one, and otherwise creates an AlertListItemView set up with the host and search mode. Every row
 * it creates is also kept in mItemArray, so release() can free those rows and then empty the list.
 */
package com.garnebex.djmodealert;

import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyAlertAdapter extends BaseAlertAdapter
{
    private static final Logger logger = LoggerFactory.getLogger(LegacyAlertAdapter.class);

    /**
     * Holds only the rows this adapter created, not every row on screen. The capacity of 20 is
     * just a starting size and the list grows past it.
     */
    protected ArrayList<AlertListItemView> mItemArray = new ArrayList<AlertListItemView>(20);

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        AlertListItemView listItemView = null;
        // Any recycled view must be an AlertListItemView, or this cast throws ClassCastException.
        if(view != null)
            listItemView = (AlertListItemView)view;

        if(listItemView == null)
        {
            listItemView = AlertListItemView.create(mContext);
            listItemView.setIModeHost(mHost);
            listItemView.setInSearchMode(mInSearchMode);
            mItemArray.add(listItemView);
        }

        SensorPushMsg sensorPushMsg = mSensorDataHolder.getSensorAt(i);
        TradeSymbolInfo symbolInfo = null;

        // A null message at position i is still passed to bind, with symbolInfo left null.
        if (sensorPushMsg != null)
            symbolInfo = getSymbolInfo(sensorPushMsg.mSymbolID);

        listItemView.bind(sensorPushMsg, symbolInfo);

        return listItemView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void release()
    {
        super.release();

        // Rows are released before the list is cleared, so each created row gets exactly one
        // release call here.
        for (AlertListItemView listItemView : mItemArray)
        {
            listItemView.release();
        }
        mItemArray.clear();
    }
}
