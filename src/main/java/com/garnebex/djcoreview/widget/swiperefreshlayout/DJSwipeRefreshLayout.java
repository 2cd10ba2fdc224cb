package com.garnebex.djcoreview.widget.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that also reports a pull up at the end of its list ("pull more"), once,
 * until the owner says the loading it started is over (setPullingMore(false)).
 */
public class DJSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface PullMoreListener {
        void onPullMore();
    }

    private PullMoreListener mPullMoreListener;
    private boolean mPullingMore = false;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mTracking = false;

    public DJSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public DJSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * null turns pull-more off.
     */
    public void setOnPullMoreListener(PullMoreListener listener) {
        mPullMoreListener = listener;
    }

    public void setPullingMore(boolean pullingMore) {
        mPullingMore = pullingMore;
    }

    public boolean isPullingMore() {
        return mPullingMore;
    }

    /**
     * The scrolling child: the first child that is not the refresh circle.
     */
    private View getScrollTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ImageView)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mTracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && mDownY - ev.getY() > mTouchSlop && checkPullMore()) {
                    mTracking = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts a pull-more when the list is at its end and none is running; true if it started.
     */
    protected boolean checkPullMore() {
        if (mPullMoreListener == null || mPullingMore || isRefreshing()) {
            return false;
        }
        View target = getScrollTarget();
        if (target == null || target.canScrollVertically(1)) {
            return false;
        }
        mPullingMore = true;
        mPullMoreListener.onPullMore();
        return true;
    }
}
