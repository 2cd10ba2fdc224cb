/*
 * Page whose view is the stock-subscription layout, inflated once on the first onCreatePageView
 * call and cached in the inherited mPageView, which later calls return unchanged.
 */
package com.garnebex.djcoreapp.controller.sa.page;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcoreapp.AppResources;

public class StockSubscriptionPageView extends PageBase {

    public StockSubscriptionPageView() {
        super();
    }

    public StockSubscriptionPageView(String pageName) {
        super(pageName);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater layoutInflater, ViewGroup container, boolean bUsingLocalTheme) {
        // Later calls return the cached view; the container and theme flag then have no effect.
        if (mPageView == null) {
            // 建立 Layout
            mPageView = (ViewGroup)layoutInflater.inflate(AppResources.LayoutRes.layout_stock_subscription_page, container, false);
        }
        return mPageView;
    }
}
