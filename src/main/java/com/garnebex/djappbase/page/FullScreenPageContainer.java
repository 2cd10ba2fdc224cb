/*
 * Shows one view that the caller supplies, full screen, as a single page. setContentView wraps the
 * view in a new PageBase, registers it and queues it, and getPageTag then names the page after the
 * view. Back presses and animator events are forwarded to the content view when it implements
 * BackPressListener or Animator.AnimatorListener. A back press the view does not claim falls back
 * to the base class and then to back navigation. markForDestroy sets a flag so that onDestroy also
 * calls terminate.
 */
package com.garnebex.djappbase.page;

import android.animation.Animator;
import android.view.View;

import com.garnebex.djcore.mode.BackPressListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//page container that shows a single content view full screen
public class FullScreenPageContainer extends DJPageFragment {
    private static final Logger logger = LoggerFactory.getLogger(FullScreenPageContainer.class);

    protected View mContentView = null;
    protected PageBase mPageBase = null;
    protected boolean mSetToBeDestroy = false;

    /**
     * Nothing is queued here. The page only exists once setContentView is called.
     */
    @Override
    protected void initialize() {

    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Every call builds and registers a fresh PageBase around the view and queues it by that
     * page's id.
     */
    public void setContentView(View contentView) {
        mPageBase = new PageBase();
        addCustomizedPage(mPageBase.getPageID(), mPageBase);
        mPageBase.setCustomizedView(contentView);
        mContentView = contentView;
        queuePage(mPageBase.mPageID, null, null);
    }

    /**
     * The popup style is the colour resource of the popup's background.
     */
    public void setPopupStyle(int colorResId) {
        // Before setContentView there is no page, so the colour is ignored.
        if (mPageBase != null) {
            mPageBase.setBackgroundColor(colorResId);
        }
    }

    @Override
    public void onPageIdSet(int page_id) {
        if(mPageBase != null) {
            mPageBase.setBackgroundColor(page_id);
        }
    }

    @Override
    protected String getPageTag() {
        // The view's toString is part of the tag, so containers that show different views get
        // different tags.
        if(mContentView != null) {
            return "FullScreenPageContainer " + mContentView.toString();
        }
        return "FullScreenPageContainer_content_view_null";
    }


    @Override
    public boolean onBackPressed() {
        // A content view that listens for back presses has the final say. Neither super nor
        // navigateBack runs, even when it returns false.
        if(mContentView instanceof BackPressListener) {
            return ((BackPressListener) mContentView).onBackPressed();
        }
        if(super.onBackPressed()) {
            return true;
        }
        // Navigates back only if the base class allows it and a host is attached. Otherwise the
        // press is reported as not handled.
        if(canNavigateBack() && mIPageContainerHost != null) {
            navigateBack();
            return true;
        }
        return false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // The base class handles each animator event first, then the content view gets the same
        // event.
        if(mContentView instanceof Animator.AnimatorListener) {
            ((Animator.AnimatorListener)mContentView).onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if(mContentView instanceof Animator.AnimatorListener) {
            ((Animator.AnimatorListener)mContentView).onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        if(mContentView instanceof Animator.AnimatorListener) {
            ((Animator.AnimatorListener)mContentView).onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
        if(mContentView instanceof Animator.AnimatorListener) {
            ((Animator.AnimatorListener)mContentView).onAnimationRepeat(animation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // terminate runs only after markForDestroy. A plain destroy leaves the page to the base
        // class.
        if(mSetToBeDestroy) {
            terminate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void markForDestroy() {
        mSetToBeDestroy = true;
    }
}
