/*
 * Adapts a billing data provider to the entry list adapter: setDataSource picks the provider and
 * view ID, and each count or row request looks up that view's entry agent again.
 */
package com.garnebex.djmodebilling2.view;

import com.garnebex.djcoreview.trade.view.EntryAdapter;
import com.garnebex.djcoreview.trade.view.EntryRow;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;

public class BillingView extends EntryAdapter {

    protected String mViewID;
    protected BillingDataProvider mBillingDataProvider;
    protected BillingColumnType mBillingDataSourceType;

    public BillingView()
    {

    }

    public void setDataSource(String viewID, BillingDataProvider dataProvider, BillingColumnType sourceType)
    {
        mViewID = viewID;
        mBillingDataProvider = dataProvider;
        mBillingDataSourceType = sourceType;
    }

    @Override
    public void release()
    {

    }


    @Override
    public int getCount()
    {
        if (mBillingDataProvider != null)
        {
            // The agent is fetched on every call and stored in the inherited field, so a replaced
            // agent is used at once; with no provider or agent the count is zero.
            mEntryAgent = mBillingDataProvider.getEntryAgent(mViewID);
            if (mEntryAgent != null)
            {
                return mEntryAgent.getCount();
            }
        }
        return 0;
    }

    @Override
    public TradeDataSource getRow(int position)
    {
        if (mBillingDataProvider != null)
        {
            mEntryAgent = mBillingDataProvider.getEntryAgent(mViewID);

            if (mEntryAgent != null)
            {
                // Each call wraps the agent's row in a new EntryRow; no provider or agent gives
                // null.
                return new EntryRow(mEntryAgent.getRow(position));
            }
        }

        return null;
    }
}
