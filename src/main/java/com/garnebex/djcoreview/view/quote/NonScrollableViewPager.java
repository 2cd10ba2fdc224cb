/*
 * Passes touches to ViewPager only while isPadingEnabled is true. Otherwise it neither consumes
 * nor intercepts them, so the user cannot drag pages. The flag starts false, so touch paging stays
 * off until setPadingEnabled(true).
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off.
 *
 */
public class NonScrollableViewPager extends ViewPager
{
    private boolean isPadingEnabled;                // 判斷是否要開啟或關閉viewpage的功能

    public NonScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {

        if (isPadingEnabled)
        {
            return super.onTouchEvent(ev);
        }
        else
            return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (isPadingEnabled)
        {
            // Not intercepting while disabled lets child views keep receiving the touch.
            return super.onInterceptTouchEvent(event);
        }
        else
            return false;
    }

    public void setPadingEnabled(boolean isPadingEnabled)
    {
        this.isPadingEnabled = isPadingEnabled;
    }

}
