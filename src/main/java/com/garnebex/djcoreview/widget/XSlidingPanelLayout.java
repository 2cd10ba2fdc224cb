/*
 * Sliding pane layout that adds its own touch routing and soft-keyboard handling. While a pane is
 * opening or closing, it intercepts all touches. Once open, a tap on the visible main content
 * closes the pane. If the keyboard is showing, that tap first hides the keyboard and closes the
 * pane when the keyboard-hidden callback arrives. While closed, touches reaching this layout are
 * forwarded to the main child. The layout registers itself as the only slide listener and forwards
 * slide events to the listener set by callers.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.garnebex.djcoreview.util.SoftKeyboardHelper;

public class XSlidingPanelLayout extends SlidingPaneLayout implements GestureDetector.OnGestureListener, SlidingPaneLayout.PanelSlideListener, SoftKeyboardHelper.KeyboardStateListener {
    private GestureDetector mGestureDetector;
    private SlidingPaneLayout.PanelSlideListener mPanelSlideListener;

    private boolean mInterceptTouch;
    private boolean mbInEditMode;
    private boolean mIsClickOutside;

    /**
     * The keyboard watcher listens only while a pane is open, switched in openPane and closePane.
     */
    private SoftKeyboardHelper mKeyboardStateWatcher = new SoftKeyboardHelper(this,this);

    public XSlidingPanelLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        mGestureDetector = new GestureDetector(context, this);
        // Calls the superclass method because this class's override only stores the caller's
        // listener.
        super.setPanelSlideListener(this);
    }

    public XSlidingPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // mInterceptTouch stays true from openPane or closePane until the matching opened or
        // closed callback.
        return mInterceptTouch || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In edit mode, every touch reaching this layout is consumed and none are handled.
        if (mbInEditMode)
            return true;

        if (isOpen()) {
            mGestureDetector.onTouchEvent(ev);
            return true;
        } else {
            // Child 1 is the main content of the sliding pane; a closed layout hands it the event
            // directly.
            View mainView = getChildAt(1);
            if (mainView != null)
                mainView.dispatchTouchEvent(ev);
            return true;
        }
    }

    @Override
    public boolean openPane() {
        // Returns true without side effects when already open, and the same holds for closing an
        // already closed pane.
        if (isOpen())
            return true;

        mInterceptTouch = true;
        mKeyboardStateWatcher.setListening(true);
        return super.openPane();
    }

    @Override
    public boolean closePane() {
        if (!isOpen())
            return true;

        mKeyboardStateWatcher.setListening(false);
        mInterceptTouch = true;
        return super.closePane();
    }

    /**
     * The caller's listener is only stored; this layout stays registered with the superclass and
     * forwards to it.
     */
    @Override
    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void setInEditMode(boolean edit) {
        mbInEditMode = edit;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View mainView = getChildAt(1);
        float mainViewX = 0;
        if (mainView != null)
            mainViewX = mainView.getX();

        // The main view's x is how far it has slid, so a tap right of it lands on the visible main
        // content.
        if (e.getX() > mainViewX) {
            if (mKeyboardStateWatcher.isKeyboardOpened())
            {
                // Records that the tap came from outside the pane, so onKeyboardHidden knows to
                // close it once the keyboard is gone.
                mIsClickOutside = true;
                toggleKeyboard();
            }
            else
                closePane();

            return true;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onKeyboardShown() {

    }

    @Override
    public void onKeyboardHidden() {
        // Closes the pane only when the keyboard was hidden by an outside tap, and clears the mark
        // so it happens once.
        if (mIsClickOutside) {
            mIsClickOutside = false;
            closePane();
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (mPanelSlideListener != null)
            mPanelSlideListener.onPanelSlide(panel, slideOffset);
    }

    @Override
    public void onPanelOpened(View panel) {
        // Ends the intercept period started in openPane or closePane.
        mInterceptTouch = false;
        if (mPanelSlideListener != null)
            mPanelSlideListener.onPanelOpened(panel);
    }

    @Override
    public void onPanelClosed(View panel) {
        mInterceptTouch = false;
        if (mPanelSlideListener != null)
            mPanelSlideListener.onPanelClosed(panel);
    }

    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
