/*
 * Moves a login view up when the soft keyboard would cover it, then back when the keyboard hides.
 * attachTo creates a SoftKeyboardHelper on the container that calls onKeyboardShown and
 * onKeyboardHidden; the shown handler compares the largest keyboard height seen with the space
 * below the target view and passes the overlap to the listener, and the hidden handler reverses
 * the recorded shift. detach stops and releases the watcher; attachTo must run before any keyboard
 * callback, since the handlers read the watcher and target view.
 */
package com.garnebex.djappbase.controller.login;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.garnebex.djcoreview.util.SoftKeyboardHelper;

public class LoginKeyboardShifter implements SoftKeyboardHelper.KeyboardStateListener {

    private boolean mIsNeedMoved = false;
    private Context mContext = null;
    /**
     * Largest keyboard height seen so far; it is never lowered, so shifts use the tallest
     * keyboard.
     */
    private int mMaxKeyboardHeight;
    /**
     * Last shift sent; a new shift is sent only if it is at least this large, and hiding undoes
     * exactly this amount.
     */
    private int mNeedMoveDist;
    private View mTargetView;
    private KeyboardShiftListener mNeedMovedListener;
    private SoftKeyboardHelper mKeyboardStateWatcher;

    public LoginKeyboardShifter(Context context){
        mContext = context;
    }

    public void attachTo(KeyboardShiftListener listener, View container, View targetView) {
        // With no target view nothing is attached and no watcher is created.
        if (targetView == null) {
            return;
        }

        mTargetView = targetView;

        mKeyboardStateWatcher = new SoftKeyboardHelper(container, this) {
            @Override
            protected int calcKeyboardHeight(int height, Rect rect) {
                // Keyboard height is the part of the given height below the visible rect's bottom.
                return (height - rect.bottom);
            }
        };

        mNeedMovedListener = listener;
        mKeyboardStateWatcher.setListening(true);
    }

    public void detach() {
        mTargetView = null;
        mNeedMovedListener = null;

        if (mKeyboardStateWatcher != null) {
            mKeyboardStateWatcher.setListening(false);
            mKeyboardStateWatcher.release();
            mKeyboardStateWatcher = null;
        }
    }

    public int getScreenHeight() {
        Display display;
        DisplayMetrics dm = new DisplayMetrics();

        // From API 17 the real metrics are used, giving the full display height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            display.getRealMetrics(dm);
        } else {
            display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            display.getMetrics(dm);
        }

        return dm.heightPixels;
    }

    @Override
    public void onKeyboardShown() {
        int screenHeight = getScreenHeight();

        // 1. calculate the moved dist
        mMaxKeyboardHeight = (mMaxKeyboardHeight > mKeyboardStateWatcher.getKeyboardHeight())
                ? mMaxKeyboardHeight : mKeyboardStateWatcher.getKeyboardHeight();

        int[] anchorLoc = new int[2];
        mTargetView.getLocationOnScreen(anchorLoc);
        // Overlap is keyboard height minus the space below the view: screen 1920, view top 1300
        // and height 200 leave 420 below, so an 800 keyboard gives 380.
        int dist = mMaxKeyboardHeight - (screenHeight - (anchorLoc[1] + mTargetView.getMeasuredHeight()));

        // 2. notify parent app
        if (mNeedMovedListener != null && (dist > 0)) {
            // A dist not smaller than the last one, e.g. 380 after 380, is sent again; smaller
            // ones are ignored.
            if (dist >= mNeedMoveDist) {
                mNeedMoveDist = dist;
                mIsNeedMoved = true;

                mNeedMovedListener.shiftBy(dist);
            }
        }
    }

    @Override
    public void onKeyboardHidden() {
        // recover to original position
        if (mIsNeedMoved) {
            // Without a listener the moved flag stays set, so the undo is still pending.
            if (mNeedMovedListener != null) {
                mNeedMovedListener.shiftBy(-mNeedMoveDist);
                mIsNeedMoved = false;
            }
        }
    }

}
