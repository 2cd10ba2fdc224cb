/*
 * A ViewPager whose scroller is swapped through reflection for one that scrolls with a fixed
 * duration and a decelerate curve. Touch interception can be forced to true for a single event
 * through a flag. An IllegalArgumentException from the parent's interception is logged and treated
 * as no interception.
 */
package com.garnebex.djmodesymbolhtml.view.type.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SA 功能選單頁面
 */
public class SAPopupMenuViewPager extends ViewPager {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String TAG = getClass().getSimpleName();
    protected boolean isInterceptTouchEventReturnTrue = false;

    public SAPopupMenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            // Reads the private mScroller field by name. If the lookup fails, the exception is
            // printed and the default scroller stays in place.
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);

            DurationScroller scroller = new DurationScroller(getContext());
            scroller.setDuration(300);
            f.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setsInterceptTouchEventReturn(boolean value) {
        isInterceptTouchEventReturnTrue = value;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            boolean isIntercept = super.onInterceptTouchEvent(ev);
            // The flag is cleared once used, so only the next intercept call is forced to return
            // true.
            if (isInterceptTouchEventReturnTrue) {
                isInterceptTouchEventReturnTrue = false;
                isIntercept = true;
            }
            return isIntercept;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            logger.error("{}, Exception, errMsg={}", TAG, e.getMessage());
            return false;
        }
    }

    //scroller that uses a fixed duration for every scroll of the ViewPager
    public class DurationScroller extends Scroller {
        //controls duration, the larger the mDuration, the slower the scroll
        private static final int DEFAULT_DURATION = 500;
        /**
         * Set to 300 by initScroller() right after construction.
         */
        protected int mDuration = DEFAULT_DURATION;

        public DurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        public void setDuration(int time) {
            mDuration = time;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the requested duration and always uses mDuration.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
