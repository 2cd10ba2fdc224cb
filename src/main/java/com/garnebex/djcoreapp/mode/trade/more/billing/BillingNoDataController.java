/*
 * List controller that adapts the list's empty-state view. When the list is empty while an "xqId"
 * symbol filter is active, it shows a filter-specific hint and an action. That action removes the
 * symbol filter and sends the filter map again; without the filter it restores the original hint
 * and hides the action.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing;

import android.view.View;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.view.nodata.NoDataView2;
import com.garnebex.djmodebilling2.controller2.BillingListController;
import com.garnebex.djmodebilling2.controller2.BillingQuoteConfig;
import com.garnebex.djmodebilling2.view.view.BillingListView;

import java.util.HashMap;

public class BillingNoDataController extends BillingListController {

    public BillingNoDataController(BillingListView billingListView, BillingQuoteConfig config) {
        super(billingListView, config);
    }

    @Override
    protected void onExtraInit() {
        super.onExtraInit();
        NoDataView2 noDataView = (NoDataView2) mBillingListView.getNoDataView();
        noDataView.setVisibilityChangedListener(new NoDataView2.VisibilityChangedListener() {
            // Captured on the first visibility change, before any hint is replaced, so the
            // original text can be put back later.
            String oriHintText = null;
            @Override
            public void onVisibilityChanged(int visibility, NoDataView2 view) {
                if (oriHintText == null) {
                    oriHintText = view.getHintTextView().getText().toString();
                }
                // Only a change to VISIBLE updates the texts; hiding leaves them as they were.
                if (visibility == View.VISIBLE) {
                    HashMap<String, String> filterMap = mFilterController.getFilterTypeConfig();
                    if (filterMap != null && !DjHelper.isNullOrEmpty(filterMap.get("xqId"))) {
                        view.getActionTextView().setVisibility(View.VISIBLE);
                        view.setHintText(AppResources.StringRes.string_trade_query_filter_no_result_hint);
                    } else {
                        view.getActionTextView().setVisibility(View.INVISIBLE);
                        view.setHintText(oriHintText);
                    }
                }
            }
        });
        noDataView.getActionTextView().setText(
                AppResources.StringRes.string_trade_query_show_all_symbol);
        noDataView.getActionTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFilterController != null) {
                    HashMap<String, String> filterMap2 = mFilterController.getFilterTypeConfig();
                    // "xqId" is removed from both the value and label maps before sending, so the
                    // new query and the shown labels both drop the symbol.
                    filterMap2.remove("xqId");
                    mFilterController.getFilterDisplayTypeConfig().remove("xqId");
                    mFilterController.sendFilterMap(filterMap2);

                    // When the root view is a DaqTradeBillingNativeController, its symbol search
                    // is closed as well.
                    View nativeView = mBillingContentViewListener.getNativeRootView();
                    if (nativeView instanceof DaqTradeBillingNativeController) {
                        ((DaqTradeBillingNativeController)nativeView).dismissSymbolSearch();
                    }
                }
            }
        });
    }
}
