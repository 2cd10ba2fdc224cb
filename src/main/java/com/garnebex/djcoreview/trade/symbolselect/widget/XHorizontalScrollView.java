/*
 * Detects when horizontal scrolling, including any motion that continues after the finger lifts,
 * has come to rest. On touch up it samples scrollX and rechecks every 100 ms, and it calls the
 * OnScrollStopListener once two samples match.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class XHorizontalScrollView extends HorizontalScrollView
{

    private OnScrollStopListener mOnScrollStopListener;
    /**
     * Interval in milliseconds between scroll position samples.
     */
    private int delayCheckTime = 100;
    private int preScrollX = 0;

    public XHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        scheduleScrollCheck();
                        break;
                }
                // Returning false leaves the event to HorizontalScrollView's own handling, so
                // dragging and flinging still work.
                return false;
            }
        });
    }

    public void setOnScrollStopListener(OnScrollStopListener listener)
    {
        this.mOnScrollStopListener = listener;
    }

    public interface OnScrollStopListener
    {
        public void onScrollStop();
    }

    /**
     * A single Runnable is reused for every delayed check.
     */
    private ScrollStopTask mScrollerTask = new ScrollStopTask();

    private void scheduleScrollCheck()
    {
        // Records the baseline that the next check compares against.
        preScrollX = this.getScrollX();
        postDelayed(mScrollerTask, delayCheckTime);
    }

    // Re-checks the scroll position until it stops changing, then notifies the listener
    private class ScrollStopTask implements Runnable
    {
        @Override
        public void run()
        {
            int newX = getScrollX();
            // Example: the finger lifts at scrollX 300; after 100 ms it reads 420, so 420 becomes
            // the baseline and a new check is posted; if it still reads 420 after another 100 ms,
            // the listener fires.
            if (preScrollX == newX)
            {
                if (mOnScrollStopListener != null)
                {
                    mOnScrollStopListener.onScrollStop();
                }
            }
            else
            {
                scheduleScrollCheck();
            }
        }
    }
}
