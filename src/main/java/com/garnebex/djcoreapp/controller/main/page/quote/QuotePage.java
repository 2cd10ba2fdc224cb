/*
 * The main quote page, which inflates its layout on first use and reuses that view afterwards.
 */
package com.garnebex.djcoreapp.controller.main.page.quote;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.main.page.base.ModePage;

public class QuotePage  extends ModePage{
    public QuotePage(String pageName) {
        super(pageName);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Once the view is cached, later calls return it and ignore the given parent and
        // attachToParent.
        if (mPageView == null) {
            mPageView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.layout_main_page_quote, parent, attachToParent);

        }
        return mPageView;
    }
}
