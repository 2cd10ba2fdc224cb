/*
 * Two-choice toggle, summary or detail, for one key of a filter group's filter-type map. bind
 * stores the group, the key and the controller, then inflates the layout and reads the current
 * value. A value of "1" selects detail; any other value, or none, selects summary. Each click
 * writes "0" or "1" into the map and passes the whole map to the controller.
 */
package com.garnebex.djmodebilling2.view.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnebex.djcoretrade.config.FilterGroup;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;
import com.garnebex.djmodebilling2.R;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.HashMap;

public class BillingFilterSummaryDetailSubView extends LinearLayout {
    private String mFilterKey;
    private FilterGroup mConfig;
    private AutoFitTextView mSummaryTv;
    private AutoFitTextView mDetailTv;
    private String mMainFilterID;
    private BillingFilterControllerBase mFilterController;

    /**
     * The constructors do not inflate anything; the layout and listeners exist only after bind.
     */
    public BillingFilterSummaryDetailSubView(Context context) {
        super(context);
    }

    public BillingFilterSummaryDetailSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(FilterGroup queryMainFilterGroup, String filterTag, BillingFilterControllerBase filterController) {
        mConfig = queryMainFilterGroup;
        mFilterKey = filterTag;

        mFilterController = filterController;

        initViews();
    }

    private void initViews() {
        // Both click listeners capture this map, so their writes go into the map object that
        // getFilterTypeMap returned at bind time.
        final HashMap<String, String> filterTypeMap = mConfig.getFilterTypeMap();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_billing_summary_detail_filter_setting_view, this);

        mSummaryTv = (AutoFitTextView) findViewById(R.id.id_trade_billing_summary_detail_filter_summary);
        mDetailTv = (AutoFitTextView) findViewById(R.id.id_trade_billing_summary_detail_filter_detail);

        // Only the exact string "1" counts as detail. A missing key and any other value both fall
        // back to summary.
        String mainFilter = filterTypeMap.get(mFilterKey);
        if(mainFilter != null){
            switch (mainFilter) {
                case "1":
                    mSummaryTv.setSelected(false);
                    mDetailTv.setSelected(true);
                    break;
                default:
                    mSummaryTv.setSelected(true);
                    mDetailTv.setSelected(false);
                    break;
            }
        }else{
            mSummaryTv.setSelected(true);
            mDetailTv.setSelected(false);
        }

        mSummaryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainFilterID = "0";

                // The value is written to the map even without a controller, but the highlight
                // changes and the controller is notified only when one is bound.
                filterTypeMap.put(mFilterKey, mMainFilterID);

                if (mFilterController != null) {
                    mSummaryTv.setSelected(true);
                    mDetailTv.setSelected(false);

                    mFilterController.onDataReceived(filterTypeMap);
                }
            }
        });

        mDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the summary listener with "1": the map is updated, then the highlight is
                // moved and the controller notified if one is bound.
                mMainFilterID = "1";

                filterTypeMap.put(mFilterKey, mMainFilterID);

                if (mFilterController != null) {
                    mSummaryTv.setSelected(false);
                    mDetailTv.setSelected(true);

                    mFilterController.onDataReceived(filterTypeMap);
                }
            }
        });
    }
}
