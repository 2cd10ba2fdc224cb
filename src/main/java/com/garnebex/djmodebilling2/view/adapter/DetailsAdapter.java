/*
 * Adapts a billing details result for a list: the row count comes from the details count, each row
 * picks one of two view types, and every row is tagged as a DETAILS column.
 */
package com.garnebex.djmodebilling2.view.adapter;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djmodebilling2.controller.BillingColumnType;

public class DetailsAdapter extends BillingInfoAdapter {

    public DetailsAdapter(QueryConfig modelConfig) {
        super(modelConfig);
    }

    @Override
    public int getItemViewType(int position) {
        //commName2Desc 不為空時使用第二種列型
        return (DjHelper.isNullOrEmpty((String) mDetailsResult.getRowValue(position, "commName2Desc")))? 0:1;
    }

    @Override
    public int getCount() {
        // A null mDetailsResult counts as zero rows.
        return (mDetailsResult == null)? 0 : mDetailsResult.getDetailsCount();
    }

    @Override
    protected BillingColumnType getRowType() {
        return BillingColumnType.DETAILS;
    }

}
