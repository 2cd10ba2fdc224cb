/*
 * Implements a top drop-down panel: a handle view moves vertically inside this layout, and the
 * content container is re-laid out from 0 down to the handle's top so the content grows as the
 * handle moves down. A down on the handle sets mHandleEnable, and this layout's onTouchEvent feeds
 * the gesture detector, whose onScroll drags the handle within bounds. On release settlePanel
 * animates to expanded (height minus handle height) or collapsed (0) by fling or half-height; a
 * tap instead calls expand or collapse. SlideAnimation moves the handle a step per frame and
 * relays layout through layoutContent. onFinishInflate must have run before expand or collapse,
 * since it finds the child views and sizes the panel to 80% of the display.
 */
package com.garnebex.djappbase.controller.msn;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djappbase.AppResources;

public class TopSlidingPaneLayout extends LinearLayout {

    /**
     * mScreenHeight is 80% of the display height; mHandleViewHeight is measured once, lazily, in
     * expand.
     */
    private int mScreenHeight, mHandleViewHeight;
    private boolean mHandleEnable;
    private PanelSlideListener mPanelSlideListener;
    private View mTitleView, mHandleView, mContentContainer;
    private ListView mListView;
    /**
     * Set to the remaining 20% of display height and applied by setLayoutParams; it is 0 if params
     * are set before inflation finishes.
     */
    private int mBottomMargin = 0;
    private static final int MAX_ANIMATION_DURATION = 300;
    private static final int MIN_ANIMATION_DURATION = 100;
    /**
     * Caps fling speed in pixels per second for the duration formula; ACTUAL_FLING_THRESHOLD is
     * the minimum last move step in pixels for a fling to count.
     */
    private static final float MAX_FLING = 5000;
    private static final int ACTUAL_FLING_THRESHOLD = 30;
    /**
     * Target top for the handle, where 0 means collapsed; the settle end listener reads it to pick
     * the callback.
     */
    private int mTargetPosition;
    private Context mContext;
    private boolean mIsAnimationRunning;
    private GestureDetector mGestureDetector;

    /**
     * Gesture state from onTouchEvent and onFling, consumed by settlePanel on release.
     */
    private boolean isMoved;
    private boolean onFling;
    private int deltaY;
    private int lastY;
    private float flingVelocityY;

    public TopSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initGestureDetector();
    }

    public TopSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initGestureDetector();
    }

    public void setTopPanelSlideListener(PanelSlideListener panelSlideListener) {
        mPanelSlideListener = panelSlideListener;
    }

    /**
     * Posts the work so it runs after the new layout params take effect; e.g. panel height 1000
     * and handle height 80 give a target of 920.
     */
    public void expand() {
        mHandleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHandleView.post(new Runnable() {
            @Override
            public void run() {
                if(mHandleViewHeight == 0) {
                    mHandleView.measure(MeasureSpec.makeMeasureSpec(mScreenHeight, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(mScreenHeight, MeasureSpec.AT_MOST));
                    mHandleViewHeight = mHandleView.getMeasuredHeight();
                }
                mContentContainer.setVisibility(View.INVISIBLE);
                // The content is laid out at zero height and kept invisible until the animation
                // starts, so it never shows before the handle moves.
                mContentContainer.layout(0, 0, mContentContainer.getWidth(), 0);
                setVisibility(View.VISIBLE);
                mTargetPosition = getHeight()-mHandleViewHeight;
                SlideAnimation panelAnimation =
                        new SlideAnimation(mHandleView, mTargetPosition);
                panelAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mContentContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setClickable(true);
                        resizeListView();
                        if(mPanelSlideListener != null)
                            mPanelSlideListener.onPanelExpanded(mContentContainer);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                panelAnimation.setInterpolator(new DecelerateInterpolator());
                panelAnimation.setDuration(MAX_ANIMATION_DURATION);
                mHandleView.startAnimation(panelAnimation);
            }
        });
    }

    /**
     * Reports collapse before hiding, skipping any animation.
     */
    public void hide() {
        mHandleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if(mPanelSlideListener != null)
            mPanelSlideListener.onPanelCollapsed(mContentContainer);
        setVisibility(View.GONE);
    }

    /**
     * Ignores the call while a handle animation is mid-run, so two slides never fight over the
     * handle offset.
     */
    public void collapse() {
        Animation a = mHandleView.getAnimation();
        if(a != null && a.hasStarted()) {
            if(!a.hasEnded())
                return;
        }
        mTargetPosition = 0;
        SlideAnimation panelAnimation =
                new SlideAnimation(mHandleView, mTargetPosition);
        panelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // While set, resizeListView does nothing, and the end listener hides the panel.
                mIsAnimationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimationRunning = false;
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panelAnimation.setInterpolator(new DecelerateInterpolator());
        panelAnimation.setDuration(MAX_ANIMATION_DURATION);
        mHandleView.startAnimation(panelAnimation);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        ((MarginLayoutParams)params).setMargins(0, 0, 0, mBottomMargin);
        super.setLayoutParams(params);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // E.g. display height 2000 gives a panel height of 1600 and a bottom margin of 400.
        mScreenHeight = (int) (size.y*0.8);
        mBottomMargin = size.y - mScreenHeight;

        mTitleView = findViewById(AppResources.id.id_msn_multi_message_title);
        mHandleView = findViewById(AppResources.id.id_msn_multi_message_handle);
        mContentContainer = findViewById(AppResources.id.id_msn_multi_message_root);
        mListView = (ListView) findViewById(AppResources.id.id_msn_message_list);

        // Only marks whether the gesture began on the handle; returning false lets the events
        // bubble up to this layout's onTouchEvent.
        mHandleView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        mHandleEnable = true;
                        break;
                    case MotionEvent.ACTION_MOVE :
                        break;
                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                        mHandleEnable = false;
                        break;
                }
                return false;
            }
        });

    }

    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(mContext, new HandleGestureListener());
    }

    private class HandleGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only records the fling; settlePanel decides later whether it counts.
            onFling = true;
            flingVelocityY = velocityY;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * distanceY is previous minus current, so negating it gives downward movement. The clamp
         * keeps the handle within [0, height]: top 100, bottom 180, height 1000 and a 50 px pull
         * down gives top 150, and the content is relaid out to 150.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(!mHandleEnable)
                return false;
            int delta = -(int) distanceY;
            if(mHandleView.getBottom() + delta >= getHeight())
                delta = getHeight()-mHandleView.getBottom();
            else if(mHandleView.getTop() + delta <= 0){
                delta = -mHandleView.getTop();
            }
            mHandleView.offsetTopAndBottom(delta);
            mContentContainer.layout(0, 0, mContentContainer.getWidth(), mHandleView.getTop());
            if(mPanelSlideListener != null)
                mPanelSlideListener.onPanelSlide(mContentContainer, mHandleView.getTop());
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // The detector runs first so that, on ACTION_UP, onFling has already set the flag before
        // settlePanel reads it.
        mGestureDetector.onTouchEvent(event);
        switch(action) {
            case MotionEvent.ACTION_MOVE :
                isMoved = true;
                // Holds only the most recent move step, which settlePanel compares with the fling
                // threshold.
                deltaY = (int) event.getRawY() - lastY;
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_DOWN :
                isMoved = false;
                onFling = false;
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                // Only gestures that began on the handle settle; a tap with the handle at the top
                // expands, otherwise it collapses.
                if(mHandleEnable) {
                    mHandleEnable = false;
                    if (isMoved) {
                        isMoved = false;
                        settlePanel();
                    } else {
                        if (mHandleView.getTop() == 0)
                            expand();
                        else
                            collapse();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Skips while hidden, collapsing or dragging. Caps the list at panel height minus handle and
     * title heights, e.g. 1600 - 80 - 120 = 1400; a list measuring 900 keeps 900.
     */
    public void resizeListView() {
        if(getVisibility() != VISIBLE)
            return;
        if(mIsAnimationRunning)
            return;
        if(mHandleEnable)
            return;
        final int titleHeight = mTitleView.getHeight();
        final int listViewHeight = mScreenHeight - mHandleViewHeight - titleHeight;
        mListView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST));
        int listMeasuredHeight = mListView.getMeasuredHeight();
        LayoutParams layoutParams = (LayoutParams) mListView.getLayoutParams();
        if(listMeasuredHeight >= listViewHeight)
            layoutParams.height = listViewHeight;
        else
            layoutParams.height = listMeasuredHeight;
        mListView.setLayoutParams(layoutParams);
    }

    private void layoutContent(View wrapper, int delta) {
        // The content's bottom follows the handle's top, and listeners receive the handle's top.
        mContentContainer.layout(0, 0, mContentContainer.getWidth(), mHandleView.getTop());
        if(mPanelSlideListener != null)
            mPanelSlideListener.onPanelSlide(mContentContainer, wrapper.getTop());
    }

    /**
     * A fling counts only if the last move step exceeds 30 px; its sign picks the direction.
     * Duration = (5001 - min(|v|, 5000)) / 5000 * 300, at least 100 ms: v 2000 gives 180, and v
     * 5000 gives 0, raised to 100. Without a fling, a handle below half the height expands.
     */
    private void settlePanel() {
        mTargetPosition = 0;
        int duration = MAX_ANIMATION_DURATION;

        if(onFling  && Math.abs(deltaY) > ACTUAL_FLING_THRESHOLD) {
            if(flingVelocityY > 0) {
                mTargetPosition = getHeight()-mHandleViewHeight;
            } else {
                mTargetPosition = 0;
            }
            flingVelocityY = Math.abs(flingVelocityY);
            flingVelocityY = Math.min(flingVelocityY, MAX_FLING);
            duration = (int) ((MAX_FLING + 1 - flingVelocityY)/MAX_FLING * duration);
            duration = Math.max(duration, MIN_ANIMATION_DURATION);
        } else {
            if (mHandleView.getTop() > getHeight()/2) {
                mTargetPosition = getHeight() - mHandleViewHeight;
            } else {
                mTargetPosition = 0;
            }

        }
        SlideAnimation panelAnimation = new SlideAnimation(mHandleView, mTargetPosition);
        panelAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Collapse here only reports collapse and leaves the panel visible, unlike
                // collapse, which ends with hide.
                resizeListView();
                if(mPanelSlideListener != null) {
                    if(mTargetPosition == 0) {
                        mPanelSlideListener.onPanelCollapsed(mContentContainer);
                    } else {
                        mPanelSlideListener.onPanelExpanded(mContentContainer);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        panelAnimation.setInterpolator(new DecelerateInterpolator());
        panelAnimation.setDuration(duration);
        mHandleView.startAnimation(panelAnimation);
    }

    /**
     * The start top is captured at construction. Each frame computes the total delta from the
     * start, subtracts what is already applied in mOffset, and moves by the rest; from 900 to 0, t
     * 0.5 moves by -450 and t 1 by another -450.
     */
    private class SlideAnimation extends Animation {

        private View mView;
        private int mTargetPosition, mStartPosition, mOffset;

        public SlideAnimation(View view, int targetPosition) {
            mView = view;
            mStartPosition = view.getTop();
            mTargetPosition = targetPosition;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            int delta = (int) ((mTargetPosition - mStartPosition) * interpolatedTime);
            int currentDelta = delta - mOffset;
            mOffset += currentDelta;
            mView.offsetTopAndBottom(currentDelta);
            layoutContent(mView, mOffset);
        }

    }

    public interface PanelSlideListener {
        /**
         * topMargin is the handle's current top in pixels.
         */
        public void onPanelSlide(View panel, int topMargin);
        public void onPanelExpanded(View panel);
        public void onPanelCollapsed(View panel);
    }
}
