/*
 * Builds the same footer of labelled summary values as its parent, but stacks each row's items
 * vertically so every label-value pair gets its own full-width line. Value filling and clearing
 * are inherited unchanged and walk the row and item structure built here.
 */
package com.garnebex.djmodebilling2.view.view.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.config.ItemList;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.List;

public class TradeBillingFooterVerticalView extends TradeBillingFooterView {
    /**
     * Chains to the parent's one-argument constructor, which also fetches the billing helper that
     * fillFieldValues needs.
     */
    public TradeBillingFooterVerticalView(Context context) {
        super(context);
    }

    public TradeBillingFooterVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindModel(QueryConfig modelConfig, BillingFilterControllerBase filterController) {
        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        mModelConfig = modelConfig;
        mAttrConfig = modelConfig.mAttrItem.getAttrs(mModelConfig.mTSID);

        mFilterController = filterController;

        if(mAttrConfig != null) {
            for (int i = 0; i < mAttrConfig.length; i++) {
                ItemList footerConfig = mAttrConfig[i];
                List<Pair2<Integer, String>> footers = footerConfig.getItems();
                LinearLayout footerRow = new LinearLayout(getContext());
                // Apart from item width, vertical rows are the only difference from the parent
                // layout.
                footerRow.setOrientation(LinearLayout.VERTICAL);
                for (Pair2<Integer, String> footer : footers) {
                    FooterItemView footerItemView = new FooterItemView(getContext());
                    footerItemView.setLabelAndValue(footer.second, "-");
                    footerItemView.setTag(footer.first);
                    // Width -1 is MATCH_PARENT, versus WRAP_CONTENT in the parent, and each item
                    // is a fixed 36dp tall. The tag keeps the field id that fillFieldValues passes
                    // to the field factory.
                    footerRow.addView(footerItemView, new LayoutParams(-1, getContext().getResources().getDimensionPixelSize(BillingResources.dimen.dimen_size_36dp)));
                }
                ViewUtils.addView(this, footerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }
}
