/*
 * Row source that reads SensorPushMsg entries from a SensorTickList and turns each into a
 * SensorPushRowData with symbol, HH:mm:ss trigger time, description and price, the last two
 * coloured from the message. setWrapper must be called before getCount or getRow, which read the
 * wrapper directly.
 */
package com.garnebex.djmodetick.sensor;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoreview.trade.push.SensorPushRowData;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;

import java.text.SimpleDateFormat;

public class StrategyRowProvider extends PagedRowSource
{
    private SensorTickList mWrapper;
    protected SimpleDateFormat mTriggerTime = new SimpleDateFormat("HH:mm:ss");

    public void setWrapper(SensorTickList wrapper)
    {
        this.mWrapper = wrapper;
    }

    @Override
    public int getRefedRowCount()
    {
        return mRefedRowCount;
    }

    @Override
    public int getCount()
    {
        return mWrapper.getCount();
    }

    @Override
    public TradeDataSource getRow(int position)
    {
        // A missing message yields a null row instead of an empty one.
        SensorPushMsg msg = mWrapper.getData(position);
        if (msg == null)
        {
            return null;
        }

        SensorPushRowData pushRowData = new SensorPushRowData();
        pushRowData.symbolId.value = msg.mSymbolID;
        pushRowData.time.value = mTriggerTime.format(msg.mTriggerTime);

        pushRowData.sensorName.value = msg.getDescription();
        // Direction B gives colour code 17, E and N give 16, S gives 18; any other value leaves
        // the colour unset.
        switch (msg.mDir)
        {
            case B:
                pushRowData.sensorName.color = 17;
                break;
            case E:
            case N:
                pushRowData.sensorName.color = 16;
                break;
            case S:
                pushRowData.sensorName.color = 18;
                break;
        }


        // An empty ratio counts as 0; a non-numeric one makes parseDouble throw
        // NumberFormatException.
        double ratio = 0;
        if(msg.mPriceRatio.length() > 0)
        {
            ratio = Double.parseDouble(msg.mPriceRatio);
        }

        // Price colour: a negative ratio gives 5 at the down limit and 3 otherwise, a positive one
        // gives 4 at the up limit and 2 otherwise, zero gives 1. Limits are compared as strings,
        // so "9.0" does not equal "9.00".
        pushRowData.price.settleState = SettleState.Normal;
        pushRowData.price.value = msg.mPrice;
        //勿改
        if (ratio < 0)
        {
            if(msg.mPrice.equals(msg.mDownLimit))
            {
                pushRowData.price.color = 5;
            }
            else
            {
                pushRowData.price.color = 3;
            }
        }
        else if (ratio > 0)
        {
            if(msg.mPrice.equals(msg.mUpLimit))
            {
                pushRowData.price.color = 4;
            }
            else
            {
                pushRowData.price.color = 2;
            }

        }
        else
        {
            pushRowData.price.color = 1;
        }



        return pushRowData;
    }
}
