/*
 * The main news page: it inflates its layout once and logs a page-view event on argument updates
 * that arrive before the page has started.
 */
package com.garnebex.djcoreapp.controller.main.page.news;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.main.page.base.ModePage;

public class NewsPage extends ModePage {

    public NewsPage(String pageName) {
        super(pageName);
    }

    @Override
    protected ViewGroup onCreatePageView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        if (mPageView == null) {
            mPageView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.layout_main_page_news, parent, attachToParent);
        }
        return mPageView;
    }

    @Override
    protected void updateArguments() {
        super.updateArguments();
        // Runs after the base class has dispatched its argument events, so the log comes last.
        logPageView();
    }

    // logs the news page event only while the page has not been started yet
    private void logPageView() {
        if (mIsStarted == true)
            return;
        // Logged on each qualifying update, so several updates before start produce several
        // events.
        UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_NEWS.getValue());
    }
}
