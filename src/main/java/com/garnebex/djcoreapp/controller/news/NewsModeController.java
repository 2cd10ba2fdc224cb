/*
 * A news fragment with one page, a NewsKeywordPage registered under N01 with a string-resource
 * name, shown in a content view that is inflated once and reused. Every back press is consumed and
 * turned into a NAV_BACK command to the host.
 */
package com.garnebex.djcoreapp.controller.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;

/**
 * a controller for News
 */
public class NewsModeController extends DJPageFragment {

    /**
     * Used both as the page key and as the page's own id, so the two always match.
     */
    protected static final String NEWS_PAGE_ID = "N01";
    
    protected View mViewDock = null;
    
    @Override
    protected String getPageTag()
    {
        return "DJNewsPageController";
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true without checking the current page, so a back press never falls through to
        // the caller.
        this.mIPageContainerHost.onCommand(new UrlCommand(CommandId.NAV_BACK));
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container)
    {
        // Inflated with no parent and only on the first call; later calls return the same cached
        // view.
        if (mViewDock == null)
            mViewDock = inflater.inflate(LayoutRes.layout_mode_news, null);
        return mViewDock;
    }

    @Override
    protected void initialize() 
    {
        //add "news home page"
        this.addCustomizedPage(NEWS_PAGE_ID, new NewsKeywordPage(NEWS_PAGE_ID));
        // The display name is keyed by the same id as the page added just above.
        this.addCustomizedPageNameId(NEWS_PAGE_ID, StringRes.string_news_page_name);       
    }

    @Override
    protected int getContainerId()
    {   
        return IdRes.id_news_mode_framelayout;
    }

}
