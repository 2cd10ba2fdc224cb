package com.garnebex.djcoreview.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A container whose content (the swipe view, or else its first child) follows a horizontal drag.
 * Let go past a third of the width, and if onSwipeOut2 agrees, the content slides out to that side
 * and fades; otherwise it slides back. onSwipeAnimationEnd tells which happened.
 */
public abstract class SwipeOutView extends FrameLayout {

    protected static final int ANIMATTION_DUATION = 250;
    private static final float SWIPE_OUT_RATIO = 1f / 3f;

    /** The swipe view's x before the drag or animation. */
    protected float mOriLeftX;
    /** How far the drag has moved the swipe view from mOriLeftX; positive is to the right. */
    protected float mLastLeftX;
    protected View mSwipeView;

    public enum SwipeDirection {
        left, right
    }

    /** Where the last touch went down, in this view's coordinates. */
    protected float mLastDownX;
    protected float mLastDownY;

    private boolean mSwipeEnabled = true;
    private boolean mDragging = false;
    private float mDownX;
    private final int mTouchSlop;

    public SwipeOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Whether the view may be swiped out now, the drag being mLastLeftX from where it began.
     */
    protected abstract boolean onSwipeOut2();

    /**
     * The slide ended: playAnimation is true when the content slid out, false when it came back.
     * Views that only act in onSwipeOut2 need not override it.
     */
    protected void onSwipeAnimationEnd(boolean playAnimation) {
    }

    public void setSwipeView(View swipeView) {
        mSwipeView = swipeView;
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    /**
     * Asked when the finger is lifted: true when the drag went far enough to swipe the content
     * out. Subclasses may also treat a lift without a drag as a tap here.
     */
    protected boolean shouldSwipeOut() {
        return mDragging && Math.abs(mLastLeftX) > getWidth() * SWIPE_OUT_RATIO;
    }

    protected boolean isBeingDragged() {
        return mDragging;
    }

    /** The side the content is being dragged to. */
    public SwipeDirection getSwipeDirection() {
        return mLastLeftX < 0 ? SwipeDirection.left : SwipeDirection.right;
    }

    private View getSwipeTarget() {
        return mSwipeView != null ? mSwipeView : getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || getSwipeTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastDownX = ev.getX();
                mLastDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mOriLeftX = getSwipeTarget().getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getSwipeTarget();
        if (!mSwipeEnabled || target == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastDownX = ev.getX();
                mLastDownY = ev.getY();
                mOriLeftX = target.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                mLastLeftX = ev.getX() - mDownX;
                target.setX(mOriLeftX + mLastLeftX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean swipeOut = ev.getActionMasked() == MotionEvent.ACTION_UP && shouldSwipeOut();
                if (mDragging || swipeOut) {
                    mDragging = false;
                    finishDrag(target, swipeOut);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void finishDrag(View target, boolean released) {
        boolean out = released && onSwipeOut2();
        float from = mLastLeftX;
        // The animation starts where the finger left the view, so the view goes back to its place
        // first and is drawn shifted by the animation.
        target.setX(mOriLeftX);
        AnimationSet set = new AnimationSet(false);
        if (out) {
            float to = from > 0 ? getWidth() : -getWidth();
            set.addAnimation(new TranslateAnimation(from, to, 0, 0));
            set.addAnimation(new AlphaAnimation(1f, 0f));
        } else {
            set.addAnimation(new TranslateAnimation(from, 0, 0, 0));
        }
        set.setDuration(ANIMATTION_DUATION);
        set.setAnimationListener(new SwipeAnimationListener(out));
        mLastLeftX = 0;
        target.startAnimation(set);
    }

    /**
     * Puts the swipe view back at its place and reports the end of the slide.
     */
    protected class SwipeAnimationListener implements Animation.AnimationListener {
        private final boolean mPlayAnimation;

        public SwipeAnimationListener(boolean playAnimation) {
            mPlayAnimation = playAnimation;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            View target = getSwipeTarget();
            if (target != null) {
                target.clearAnimation();
                target.setX(mOriLeftX);
            }
            mLastLeftX = 0;
            onSwipeAnimationEnd(mPlayAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
