/*
 * Shows the soft keyboard when this field gains focus and hides it when focus is lost, then tells
 * an optional listener. The listener calls follow the request, not a confirmed keyboard state. If
 * the input method manager cannot be obtained, neither the keyboard nor the listener is touched.
 */
package com.garnebex.djcoreview.widget.clearable.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XKeyboardEditText extends EditText {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    static final String TAG = "XKeyboardEditText";

    public interface OnKeyboardEventListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }
    private OnKeyboardEventListener mOnKeyboardEventListener;

    public XKeyboardEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XKeyboardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardEventListener(OnKeyboardEventListener listener) {
        mOnKeyboardEventListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The parent handles the focus change first, so the view's focus state is updated before
        // the keyboard is requested.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        final Context ctx = getContext();
        InputMethodManager mngr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mngr != null) {
            logger.debug("onFocusChanged, gainFocus={}", gainFocus);
            if (gainFocus) {
                mngr.showSoftInput(this, 0);
                if (mOnKeyboardEventListener != null) {
                    mOnKeyboardEventListener.onKeyboardShown();
                }
            } else {
                // Hiding is requested for the whole window this view is attached to, through its
                // window token.
                mngr.hideSoftInputFromWindow(getWindowToken(), 0);
                if (mOnKeyboardEventListener != null) {
                    mOnKeyboardEventListener.onKeyboardHidden();
                }
            }
        }
    }
}
