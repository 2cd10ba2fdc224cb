/*
 * Base for bottom popups that fade in, close themselves after a timeout, and fade out before
 * closing. The constructor creates the hide timer, asks the subclass to build and bind its content
 * view, and sizes the window to full width and content height. showAtBottom places the popup,
 * restarts the timer and fades in; the timer's onFinish, or a direct call, runs dismiss, which
 * fades out and closes the window when the animation ends. mIsDismiss is the shared flag that
 * keeps dismiss from running twice and lets a new showAtBottom stop a pending close.
 */
package com.garnebex.djcoreview.widget.toast;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds.ColorIds;

public abstract class BasePopup extends PopupWindow {
    protected final static int DEFAULT_HIDE_MILLISECOND = 2000;
    protected final static int MAX_HIDE_MILLISECOND = 5000;

    protected final static int DEFAULT_ANIME_MILLISECOND = 500;

    protected boolean mIsAlwaysShow = false;
    /**
     * Starts at 3000 ms; setHideTime replaces it.
     */
    protected long mHideTime = 3000;
    protected boolean mIsDismiss = false;

    protected Context mContext;
    protected View mContentView;
    protected CountDownTimer mHideTimer;

    public BasePopup(Context context) {
        super(context);
        mContext = context;

        // The timer is created before the content view, so it exists even if a subclass calls
        // methods that use it during createContentView or bindViews.
        createHideTimer(mHideTime);

        mContentView = createContentView(context);
        bindViews(mContentView);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mContentView);
        setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(context, ColorIds.color_default_transparent)));
    }

    /**
     * Only onFinish does anything, calling dismiss once the duration has passed; the 500 ms tick
     * interval has no effect because onTick is empty.
     */
    private void createHideTimer(long duration) {
        mHideTimer = new CountDownTimer(duration, DEFAULT_ANIME_MILLISECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
    }

    /**
     * Only read by showAtBottom, so it affects the next show, not one already on screen.
     */
    public void setAlwaysShow(boolean isAlwaysShow) {
        mIsAlwaysShow = isAlwaysShow;
    }

    public void showAtBottom(View view) {
        mIsDismiss = false;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Lifts the popup by one sixth of the screen height above the bottom edge, for example 320
        // px on a 1920 px tall display.
        int offsetY = (int) (dm.heightPixels * (1.f / 6));

        showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, offsetY);

        resetHideTimer(mIsAlwaysShow);

        cancelAnimation(mContentView);
        fadeIn(mContentView, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    protected void cancelAnimation(View view) {
        if (null != view.getAnimation()) {
            view.getAnimation().cancel();
        }
    }

    /**
     * Cancelling first means each show starts the countdown from the full duration; when
     * always-show is set, the popup stays until dismiss is called.
     */
    protected void resetHideTimer(boolean isAlwaysShow) {
        mHideTimer.cancel();

        if (!isAlwaysShow) {
            mHideTimer.start();
        }
    }

    /**
     * Caps the value at 5000 ms and then adds 1000 ms: 2000 becomes 3000 and 8000 becomes 6000.
     * The rebuilt timer is started by the next showAtBottom.
     */
    public void setHideTime(long mSecond) {
        if (mSecond > MAX_HIDE_MILLISECOND)
            mSecond = MAX_HIDE_MILLISECOND;

        final long hideMs = mHideTime;
        mSecond += 1000;
        if (hideMs != mSecond)
            mHideTime = mSecond;

        createHideTimer(mHideTime);
    }

    @Override
    public void dismiss() {
        // Repeated calls, such as a timeout after an action tap, return here until showAtBottom
        // clears the flag.
        if (mIsDismiss)
            return;

        mIsDismiss = true;
        mHideTimer.cancel();

        cancelAnimation(mContentView);
        fadeOut(mContentView, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The window really closes only after the 500 ms fade-out ends, unless showAtBottom
                // cancelled the fade-out to show the popup again.
                if (mIsDismiss)
                    BasePopup.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void fadeIn(View v, Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DEFAULT_ANIME_MILLISECOND);
        animation.setAnimationListener(listener);
        v.startAnimation(animation);
    }

    private void fadeOut(View v, Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DEFAULT_ANIME_MILLISECOND);
        animation.setAnimationListener(listener);
        v.startAnimation(animation);
    }

    /**
     * call all findViewById() inside this method
     */
    protected abstract void bindViews(View contentView);

    /**
     * Called from BasePopup's constructor to build the view that becomes the popup's content.
     */
    protected abstract View createContentView(Context context);
}
