/*
 * WebView that shares horizontal drags with a NewsWebViewPager. It tracks whether its content sits
 * at the left or right edge, and when a drag pushes past that edge it hands the gesture to the
 * pager. On touch down it stops the pager from intercepting. On a move that is mostly sideways,
 * longer than 10 pixels and toward an edge already reached, it sets the pager's one-shot intercept
 * flag and allows interception again. onScrollChanged and resetState call the pager set by
 * setMyViewPager.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class PagerWebView extends WebView {
    boolean mCanScrollToLeft = false;
    boolean mCanScrollToRight = false;
    float downX, downY;
    int mCurrenthorScroll = 0;
    boolean mIsFirstIn = true;
    private NewsWebViewPager mViewPager;


    public PagerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        mCurrenthorScroll = l;
        if(l == 0)
            mCanScrollToLeft = true;
        else
            mCanScrollToLeft = false;

        // The right edge is reached when the left offset plus the view width covers the scroll
        // range; for example, width 1000 and range 1500 put the edge at l = 500.
        if(l + this.getWidth() >= computeHorizontalScrollRange())
            mCanScrollToRight = true;
        else
            mCanScrollToRight = false;

        mViewPager.setMoveEventConsumed(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The left-edge flag is set at offset 0 on every event but never cleared here;
        // onScrollChanged clears it once the view scrolls away.
        if(getScrollX() == 0)
            mCanScrollToLeft = true;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if (mViewPager != null) {
                    mViewPager.setsInterceptTouchEventReturn(false);
                    mViewPager.requestDisallowInterceptTouchEvent(true);
                }

                // On the first touch after creation or resetState, content no wider than the view
                // can hand off in both directions; after that, only the right edge is recomputed
                // from the last scroll offset.
                if(mIsFirstIn == true) {
                    mIsFirstIn = false;
                    if(computeHorizontalScrollRange() <= this.getWidth()) {
                        mCanScrollToLeft = true;
                        mCanScrollToRight = true;
                    }
                }
                else {
                    if(computeHorizontalScrollRange() <= this.getWidth() + mCurrenthorScroll)
                        mCanScrollToRight = true;
                    else
                        mCanScrollToRight = false;
                }

                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mViewPager != null) {
                    float xDistance = event.getX() - downX;
                    float yDistance = event.getY() - downY;
                    float absxDistance = Math.abs(xDistance);

                    if (absxDistance > Math.abs(yDistance)) {


                        if (absxDistance > 10) {

                            // A negative xDistance means the finger moved left, toward content
                            // further right.
                            if (mCanScrollToRight && xDistance < 0) {
                                mViewPager.setsInterceptTouchEventReturn(true);
                                mViewPager.requestDisallowInterceptTouchEvent(false);
                            }
                            else if (mCanScrollToLeft && xDistance > 0) {
                                mViewPager.setsInterceptTouchEventReturn(true);
                                mViewPager.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }


                    // Moving the reference point here makes each move compare only with the
                    // previous event, so the 10-pixel threshold applies per step. When no pager is
                    // set, control falls into the cancel case, which then does nothing.
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }

            case MotionEvent.ACTION_CANCEL:
                if(mViewPager != null) {
                    mViewPager.setsInterceptTouchEventReturn(false);
                    mViewPager.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setMyViewPager(NewsWebViewPager pager) {
        mViewPager = pager;
    }
    public void resetState() {
        scrollTo(0, 0);
        mViewPager.setsInterceptTouchEventReturn(false);
        mViewPager.requestDisallowInterceptTouchEvent(false);
        mCanScrollToLeft = false;
        mCanScrollToRight = false;
        mCurrenthorScroll = 0;
        mIsFirstIn = true;
    }
}
