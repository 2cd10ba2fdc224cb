/*
 * Detects whether the soft keyboard is open by watching global layout changes on a root view and
 * comparing the root height with the visible window frame. It then informs a listener and can
 * shift a target view so the keyboard does not cover it. onGlobalLayout schedules
 * checkKeyboardState after a delay. That method acts only when the open/closed state flips,
 * notifying first and then adjusting or restoring the target. Each instance joins a static list on
 * construction and leaves it on release, so releaseAll can tear down every live helper.
 */
package com.garnebex.djcoreview.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.ViewUtils;

import java.util.Vector;

public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final int DEFAULT_KEYBOARD_DP = 100;
    protected static Vector<SoftKeyboardHelper> gGlobalList = new Vector<>();
    /**
     * Threshold in dp: 100, or 148 from Lollipop on. A height gap smaller than this counts as
     * keyboard closed.
     */
    final int ESTIMATED_KEYBOARD_DP = DEFAULT_KEYBOARD_DP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
    private Context mContext;
    private AdjustType mAdjustType;
    private View mTargetView = null;
    private boolean mIsAutoMoveUI = false;
    /**
     * True while the target view is shifted or padded, so restoreLayout knows there is something
     * to undo by mNeedMoveDist.
     */
    private boolean mIsNeedMoved = false;
    private int mNeedMoveDist;
    private int mMaxKeyboardHeight;
    private View mActivityRootView = null;
    private InputMethodManager mInputMethodMgr = null;
    private boolean mIsSoftKeyboardOpened = false;
    protected int mKeyboardHeight = 0;
    /**
     * Total delay from a layout change to onKeyboardShown/Hidden. A plain listener gets the whole
     * delay before the check. A DelayedKeyboardListener is checked after mPreNotifyActiveTime,
     * gets onPre* then, and gets the final callback after the remaining 300 - 50 = 250 ms.
     */
    protected long mNotifyDelayTime = 300;
    protected long mPreNotifyActiveTime = 50;
    protected KeyboardStateListener mKeyboardStateListener;

    public static interface KeyboardStateListener {
        public void onKeyboardShown();

        public void onKeyboardHidden();
    }

    public interface DelayedKeyboardListener extends KeyboardStateListener {
        public void onPreShow();

        public void onPreHide();
    }

    public enum AdjustType {
        ZOOM_OUT, MOVE_UP
    }

    public static void releaseAll() {
        while (gGlobalList.size() > 0) {
            // release removes the instance from gGlobalList, so the list shrinks on each pass and
            // the loop ends.
            gGlobalList.lastElement().release();
        }
    }

    public SoftKeyboardHelper(View viewTreeObserverView,
                              KeyboardStateListener listener) {
        mActivityRootView = viewTreeObserverView;
        mKeyboardStateListener = listener;
        // Requires FullScreenHelper.getActivity() to return an activity at construction time.
        mInputMethodMgr = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        gGlobalList.add(this);
    }

    /**
     * Enables automatic adjustment and switches calcKeyboardHeight to the bottom-edge formula. It
     * must be called before the keyboard opens for adjustForKeyboard to run. mContext is used only
     * to read the screen height.
     */
    public void setAdjustType(Context context, View healthcareView, AdjustType type) {
        mIsAutoMoveUI = true;
        mContext = context;
        mTargetView = healthcareView;
        mAdjustType = type;
    }

    public void setListening(boolean active) {
        if (active) {
            attachListener();
        } else {
            detachListener();
        }
    }

    public void attachListener() {
        // Detaching first stops repeated attach calls from registering this listener twice.
        detachListener();
        ViewTreeObserver vto = mActivityRootView
                .getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
    }

    public void detachListener() {
        if (mActivityRootView != null) {
            ViewUtils.removeOnGlobalLayoutListener(mActivityRootView, this);
        }
    }

    // Runs on main thread when layout changes
    @Override
    public void onGlobalLayout() {
        // Each layout pass posts its own check. Several passes within the delay produce several
        // checks, but only one that sees a changed state does anything.
        long delay = mNotifyDelayTime;
        if (mKeyboardStateListener instanceof DelayedKeyboardListener) {
            delay = mPreNotifyActiveTime;
        }
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkKeyboardState();
            }
        }, delay);
    }

    private void checkKeyboardState() {
        if (mActivityRootView == null || mActivityRootView.getRootView() == null) {
            return;
        }
        // estimated dp to px
        float estimatedDp = ESTIMATED_KEYBOARD_DP;
        DisplayMetrics met = mActivityRootView.getRootView().getResources().getDisplayMetrics();
        int estimatedPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, estimatedDp, met);

        boolean keyboardOpened;

        Rect rect = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(rect);

        final int heightDiff = calcKeyboardHeight(mActivityRootView.getRootView().getHeight(), rect);

        mKeyboardHeight = heightDiff;
        // Example: at density 2 on Lollipop or later, 148 dp becomes 296 px, so a 900 px gap
        // counts as open.
        keyboardOpened = (heightDiff >= estimatedPx);
        // Callbacks and layout changes happen only on a transition, never on repeated layouts in
        // the same state.
        if (keyboardOpened == mIsSoftKeyboardOpened) {
            return;
        }
        mIsSoftKeyboardOpened = keyboardOpened;

        if (keyboardOpened) {
            notifyKeyboardOpened();
            if (mIsAutoMoveUI) {
                adjustForKeyboard();
            }
        } else {
            notifyKeyboardClosed();
            if (mIsAutoMoveUI) {
                restoreLayout();
            }
        }
    }

    protected int calcKeyboardHeight(int rootViewHeight, Rect visibleArea) {
        // Example: root height 2000, frame top 80, bottom 1100. Auto-move mode gives 2000 - 1100 =
        // 900. The other mode gives 2000 - 1020 = 980, because the area above the frame also
        // counts.
        if (mIsAutoMoveUI) { // physical coordinate
            return rootViewHeight - visibleArea.bottom;
        } else { // logic coordinate
            return rootViewHeight - (visibleArea.bottom - visibleArea.top);
        }
    }

    protected void notifyKeyboardOpened() {
        if (mKeyboardStateListener != null) {
            if (mKeyboardStateListener instanceof DelayedKeyboardListener) {
                // onPreShow fires right away; onKeyboardShown follows 300 - 50 = 250 ms later,
                // about 300 ms after the layout change.
                final long notifyTime = mNotifyDelayTime - mPreNotifyActiveTime;
                final DelayedKeyboardListener listener = (DelayedKeyboardListener) mKeyboardStateListener;
                listener.onPreShow();
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onKeyboardShown();
                    }
                }, notifyTime);
            } else {
                mKeyboardStateListener.onKeyboardShown();
            }
        }
    }

    protected void notifyKeyboardClosed() {
        if (mKeyboardStateListener != null) {
            if (mKeyboardStateListener instanceof DelayedKeyboardListener) {
                final long notifyTime = mNotifyDelayTime - mPreNotifyActiveTime;
                final DelayedKeyboardListener listener = (DelayedKeyboardListener) mKeyboardStateListener;
                listener.onPreHide();
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onKeyboardHidden();
                    }
                }, notifyTime);
            } else {
                mKeyboardStateListener.onKeyboardHidden();
            }
        }
    }

    public void setKeyboardVisible(boolean visible) {
        // Acts only when the request differs from the last detected state, because toggleSoftInput
        // flips the keyboard rather than setting it.
        if (visible != mIsSoftKeyboardOpened) {
            if (visible) {
                mInputMethodMgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                if (mActivityRootView != null) {
                    mInputMethodMgr.hideSoftInputFromWindow(mActivityRootView.getWindowToken(), 0);
                }
            }
        }
    }

    public boolean isKeyboardOpened() {
        return mIsSoftKeyboardOpened;
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    public void release() {
        // restoreLayout runs first, while the flags and target view it reads are still set.
        restoreLayout();
        detachListener();
        mActivityRootView = null;
        mInputMethodMgr = null;
        mKeyboardStateListener = null;
        gGlobalList.remove(this);
    }

    private int getScreenHeight() {
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        // From API 17 the real display metrics give the full physical height; older versions fall
        // back to getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        } else {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display mDisplay = windowManager.getDefaultDisplay();
            mDisplay.getMetrics(realDisplayMetrics);
        }

        return realDisplayMetrics.heightPixels;
    }

    private void adjustForKeyboard() {
        int screenHeight = getScreenHeight();

        // Keeps the largest keyboard height seen so far, so a later smaller measurement does not
        // shrink the shift.
        mMaxKeyboardHeight = mMaxKeyboardHeight > getKeyboardHeight() ? mMaxKeyboardHeight : getKeyboardHeight();

        int[] location = new int[2];
        mTargetView.getLocationOnScreen(location);
        int targetViewBottomY = location[1] + mTargetView.getMeasuredHeight();

        int unCoverView = screenHeight - targetViewBottomY;
        // Example: screen 2000 and target bottom 1600 leave 400 px uncovered. With a 900 px
        // keyboard the target must move 500 px.
        int needMoveDist = mMaxKeyboardHeight - unCoverView;

        // Applies the shift only if it is positive and not smaller than the previous one. MOVE_UP
        // translates the view; ZOOM_OUT adds bottom padding.
        if (needMoveDist > 0 && needMoveDist >= mNeedMoveDist) {
            mNeedMoveDist = needMoveDist;
            mIsNeedMoved = true;
            if (mAdjustType.equals(AdjustType.MOVE_UP)) {
                mTargetView.setY(mTargetView.getY() - mNeedMoveDist);
            } else if (mAdjustType.equals(AdjustType.ZOOM_OUT)) {
                mTargetView.setPadding(mTargetView.getPaddingLeft(), mTargetView.getPaddingTop(), mTargetView.getPaddingRight(), mTargetView.getPaddingBottom() + mNeedMoveDist);
            }
        }
    }

    private void restoreLayout() {
        if (mIsNeedMoved) {
            if (mAdjustType.equals(AdjustType.MOVE_UP)) {
                // Reverses exactly the applied amount. mNeedMoveDist is kept, so the next
                // adjustment is compared against it.
                mTargetView.setY(mTargetView.getY() + mNeedMoveDist);
            } else if (mAdjustType.equals(AdjustType.ZOOM_OUT)) {
                mTargetView.setPadding(mTargetView.getPaddingLeft(), mTargetView.getPaddingTop(), mTargetView.getPaddingRight(), mTargetView.getPaddingBottom() - mNeedMoveDist);
            }
            mIsNeedMoved = false;
        }
    }
}
