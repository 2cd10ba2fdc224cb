/*
 * Hosts one mode view, made by the subclass, as a full-screen page under the fixed id
 * DEFAULT_MODE_PAGE_ID. initialize and showWithParams only queue that id. The view is built later,
 * when the base class asks getCustomizedPage for the page. On that first request the subclass's
 * createMode supplies the view, which is wrapped in a new PageBase, registered and reused after
 * that. The back, animation and destroy overrides just pass through to DJPageFragment.
 */
package com.garnebex.djappbase.page;

import android.animation.Animator;
import android.content.Context;

import com.garnebex.djcore.mode.DalnoRoBase;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page container that hosts one DalnoRoBase under the fixed page id DEFAULT_MODE_PAGE_ID.
 */
public abstract class FullScreenModePageContainer extends DJPageFragment {
    private static final Logger logger = LoggerFactory.getLogger(FullScreenModePageContainer.class);

    /**
     * The id under which the single page is queued. It is not the id the PageBase is registered
     * under.
     */
    private static final String DEFAULT_MODE_PAGE_ID = "DEFAULT_MODE_PAGE_ID";
    protected DalnoRoBase mMode = null;
    protected PageBase mPageBase = null;
    protected boolean mSetToBeDestroy = false;

    @Override
    protected void initialize() {
        queuePage(DEFAULT_MODE_PAGE_ID, null, null);
    }

    @Override
    protected PageBase createPage() {
        return new PageBase();
    }

    @Override
    protected PageBase getCustomizedPage(String page_id) {
        // The guard on mPageBase means the mode and page are built only on the first request for
        // the default id. Later requests, and requests for any other id, return the existing page,
        // which is null before that first build.
        if(DEFAULT_MODE_PAGE_ID.equals(page_id) && mPageBase == null) {
            mMode = createMode(getActivity());
            mPageBase = createPage();
            // The page is registered under its own generated id, and the mode view becomes its
            // content.
            addCustomizedPage(mPageBase.getPageID(), mPageBase);
            mPageBase.setCustomizedView(mMode);
        }
        return mPageBase;
    }

    /**
     * Called on the first lookup of the default page, with the fragment's activity as context.
     */
    protected abstract DalnoRoBase createMode(Context context);

    public void showWithParams(HashMap<String, String> params) {
        // Queues the same fixed id again, this time with the caller's parameters. The page and
        // mode built earlier are reused.
        queuePage(DEFAULT_MODE_PAGE_ID, params, null);
    }

    @Override
    protected String getPageTag() {
        return "FullScreenModePageContainer";
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets callers address this container's page without knowing the constant.
     */
    public static String getDefaultModePageId() {
        return DEFAULT_MODE_PAGE_ID;
    }
}
