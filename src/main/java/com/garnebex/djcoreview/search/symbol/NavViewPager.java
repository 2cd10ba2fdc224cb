/*
 * ViewPager whose touch paging is gated by a flag and whose scroll animations run through a
 * ScaledScroller. The ScaledScroller is swapped into ViewPager's private mScroller field by
 * reflection and reuses the pager's own sInterpolator. Paging by touch starts disabled, since the
 * flag defaults to false.
 */
package com.garnebex.djcoreview.search.symbol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * @brief class [子]可以控制是否要禁止觸發滑動事件的 ViewPager
 * @brief The ViewPager that can set (enable or disable) the event of swiping
 */
public class NavViewPager extends ViewPager {
    private boolean isPadingEnabled;
    private ScaledScroller mScroller = null;  //來改變Duration時間用的

    public NavViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScroller();
    }

    private void initScroller() {
        // Any reflection failure is swallowed, leaving mScroller null and the stock scroller in
        // place.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new ScaledScroller(getContext(), (Interpolator)interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    /**
     * Needs initScroller to have succeeded; otherwise mScroller is null and this call throws.
     */
    public void setScrollDurationFactor(double factor) {
        mScroller.setScrollFactor(factor);
    }

    /**
     * When paging is off, touches are neither consumed nor intercepted here, so child views keep
     * receiving them, and setCurrentItem still moves pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isPadingEnabled ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Swiping between pages only while paging is enabled
        return isPadingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    /**
     * true:可以滑動
     * false:不能滑動
     * @param enabled
     */
    public void setPadingEnabled(boolean enabled) {
        isPadingEnabled = enabled;
    }
}
