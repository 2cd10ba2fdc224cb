package com.garnebex.djcoreview.widget.numerickeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit field typed into through the app's own numeric keyboard (NumericKeyboard) rather than
 * the system soft keyboard. The keyboard controller starts and stops editing and tells the
 * listener when the keyboard opens or closes on this field.
 */
public class NumericEditText extends EditText {

    public interface KeyboardEventListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private KeyboardEventListener mKeyboardEventListener;

    /** Text colour while editing; 0 means none was given. */
    private int mEditColor = 0;

    private boolean mEditing = false;

    public NumericEditText(Context context) {
        this(context, null);
    }

    public NumericEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public NumericEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The numeric keyboard types into this field, so focus must not bring up the system one.
        setShowSoftInputOnFocus(false);
    }

    public void setOnKeyboardEventListener(KeyboardEventListener listener) {
        mKeyboardEventListener = listener;
    }

    public int getEditColor() {
        return mEditColor;
    }

    /**
     * Sets the text colour; 0 keeps the present colour.
     */
    public void setEditColor(int color) {
        mEditColor = color;
        if (color != 0) {
            setTextColor(color);
        }
    }

    public boolean isEditing() {
        return mEditing;
    }

    /**
     * The keyboard now edits this field; the listener hears onKeyboardShow once per start.
     */
    public void startEditing() {
        if (!mEditing) {
            mEditing = true;
            if (mKeyboardEventListener != null) {
                mKeyboardEventListener.onKeyboardShow();
            }
        }
    }

    /**
     * The keyboard left this field; the listener hears onKeyboardHide once per stop.
     */
    public void stopEditing() {
        if (mEditing) {
            mEditing = false;
            if (mKeyboardEventListener != null) {
                mKeyboardEventListener.onKeyboardHide();
            }
        }
    }

    public void attachKeyboard() {
        startEditing();
    }

    public void detachKeyboard() {
        stopEditing();
    }

    /**
     * Replaces the text and puts the cursor after it, where the keyboard types next.
     */
    public void setTextValue(String value) {
        setText(value);
        setSelection(length());
    }

    public String getValueString() {
        return getText().toString();
    }
}
