/*
 * Turns ViewPager page events into a smaller PageChangeCallback: a newly selected page is reported
 * through onPageChosen, the settling scroll state through onDragStarted, and the idle state
 * through onScrollIdle.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import androidx.viewpager.widget.ViewPager;

public class NewsPageChangeListener implements ViewPager.OnPageChangeListener
{
    public interface PageChangeCallback {
        public void onPageChosen(int position);
        public void onDragStarted();
        public void onScrollIdle();
    }

    protected PageChangeCallback mListener;

    public NewsPageChangeListener(PageChangeCallback listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // The dragging state itself is not reported, and each callback is skipped while the
        // listener is null.
        if(state == ViewPager.SCROLL_STATE_SETTLING) {
            if(mListener != null)
                mListener.onDragStarted();
        }
        else if(state == ViewPager.SCROLL_STATE_IDLE) {
            if(mListener != null)
                mListener.onScrollIdle();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)   {}    // 頁面滑動 (保留可用參數)

    @Override
    public void onPageSelected(int position)
    {
        if(mListener != null)
            mListener.onPageChosen(position);
    }

}
