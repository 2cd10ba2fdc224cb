/*
 * Adds or removes a child view around an animation. showView makes the view visible and, when
 * opening, attaches it to the root at full size; when a closing animation ends, the view is
 * removed from the root. The listener is single-use, because onAnimationEnd detaches it from the
 * animation and drops the view.
 */
package com.garnebex.djcoreapp.controller.trade.account;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.garnebex.djcore.util.ViewUtils;

public class ViewAnimationListener implements Animation.AnimationListener {

    private ViewGroup mRootView;
    private boolean mIsOpen;
    private View mView;

    public ViewAnimationListener(ViewGroup rootView, View view, boolean isOpen) {
        this.mRootView = rootView;
        this.mView = view;
        this.mIsOpen = isOpen;
    }

    public void showView() {
        mView.setVisibility(View.VISIBLE);

        if (mIsOpen) {
            ViewUtils.addView(mRootView, mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!mIsOpen) {
            mRootView.removeView(mView);
        }
        animation.setAnimationListener(null);
        mView = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
