/*
 * HorizontalScrollView for one column strip that can be driven from outside. Every scroll change
 * goes to a ScrollListener, and every down, up or cancel goes to a TouchListener. Its own touch
 * scrolling runs only after setPadingEnabled(true); otherwise it moves only when other code calls
 * onOverScrolled. setAutoScrollToEnd arms a one-shot scroll to the right end at the next usable
 * layout, skipped if the listener has already seen a scroll.
 */
package com.garnebex.djcoreview.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.garnebex.djcoreview.view.ResourceIds;

public class QuoteHorizontalScrollView extends HorizontalScrollView
{
    /**
     * hasScrolled decides whether onLayout skips the auto scroll to the end.
     */
    public interface ScrollListener {
        void onScrolled(View scrollView, int l, int t, int oldl, int oldt);
        int getScrollX();
        void reset();
        boolean hasScrolled();
    }

    public interface TouchListener {
        void onTouchStateChanged(boolean touched);
    }

    /**
     * False when the attribute is absent or no attributes were given.
     */
    protected boolean mEnableRequestChildRectangleOnScreen;

    protected boolean mEnableAutoScrollToEnd;

    private ScrollListener mOnScrollListener;
    private TouchListener mTouchListener;
    /**
     * False by default, so touches still reach the TouchListener but neither scroll nor intercept.
     */
    private boolean mIsPadingEnabled;

    public QuoteHorizontalScrollView(Context context, AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public QuoteHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    protected void readAttributes(AttributeSet attrs) {

        if (null != attrs)
        {
            // The TypedArray is recycled after reading.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.QuoteHorizontalScrollView);
            mEnableRequestChildRectangleOnScreen = ta.getBoolean(ResourceIds.Styleable.QuoteHorizontalScrollView_enable_request_child_rectangle_on_screen, false);
            ta.recycle();
        }

    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Calls super only when the flag is set; otherwise no automatic scroll happens.
        return mEnableRequestChildRectangleOnScreen && super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    public void setAutoScrollToEnd(boolean enable) {
        mEnableAutoScrollToEnd = enable;
    }

    public void setOnScrollListener(ScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if( mOnScrollListener != null )
            mOnScrollListener.onScrolled(this, l, t, oldl, oldt);

    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        notifyTouchListener(ev);
        // Returning false declines the touch stream, so with touch scrolling off another view
        // handles the drag.
        return mIsPadingEnabled ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        notifyTouchListener(ev);
        return mIsPadingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        if (mEnableAutoScrollToEnd)
        {
            // Assumes a child exists whenever the flag is set.
            View child = getChildAt(0);
            int childW  = child.getWidth();
            int width = getWidth();
            // Returning before clearing the flag keeps the auto scroll armed until a layout with
            // real sizes.
            if (childW == 0 || width == 0)return;
            // A 900 px child in a 600 px view gives 300; a narrower child gives 0.
            int offX = Math.max(0, childW - width);
            // An earlier scroll wins: the flag is dropped without moving, so that position is
            // kept.
            if ( mOnScrollListener != null && mOnScrollListener.hasScrolled() ) {
                mEnableAutoScrollToEnd = false;
                return;
            }
            onOverScrolled(offX , 0,true,true);
            mEnableAutoScrollToEnd = false;
        }

    }

    public void setPadingEnabled(boolean b) {
        mIsPadingEnabled = b;
    }

    protected void notifyTouchListener(MotionEvent event) {

        if (mTouchListener != null) {
            // The masked action keeps pointer-index bits from hiding DOWN or UP; MOVE and other
            // actions send nothing.
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mTouchListener.onTouchStateChanged(false);
                    break;
                case MotionEvent.ACTION_DOWN:
                    mTouchListener.onTouchStateChanged(true);
                    break;
            }
        }

    }

}
