/*
 * Single text row in the billing filter settings list, inflated from its own layout. It stores the
 * query config and filter controller for subclasses, and it routes text and selection to its inner
 * TextView.
 */
package com.garnebex.djmodebilling2.view.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djmodebilling2.R;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

public class TradeBillingFilterSettingItemView extends LinearLayout {
    protected QueryConfig mConfig;
    protected BillingFilterControllerBase mFilterController;
    private TextView mTextView;

    public TradeBillingFilterSettingItemView(Context context, QueryConfig config, BillingFilterControllerBase controller) {
        super(context);
        mConfig = config;
        mFilterController = controller;
        initView();
    }

    /**
     * The layout constructor leaves mConfig and mFilterController null; only the text and
     * selection methods work on an instance built this way.
     */
    public TradeBillingFilterSettingItemView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_billing_filter_itemview, this, true);
        mTextView = (TextView) findViewById(R.id.id_billing_filter_setting_itemview_tv);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Selection is forwarded to the inner TextView only; the row's own selected state is not
     * changed, because super is not called.
     */
    @Override
    public void setSelected(boolean selected) {
        mTextView.setSelected(selected);
    }
}
