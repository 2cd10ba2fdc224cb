package com.garnebex.djcoreview.widget.numerickeyboard;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The app's numeric keyboard: digits, a decimal point, delete, clear and close keys that type into
 * the NumericEditText given by setNumericExitText.
 */
public class NumericKeyboard extends LinearLayout implements View.OnClickListener {

    public interface CloseListener {
        void onClose();
    }

    public static final String KEY_DELETE = "\u232B";
    public static final String KEY_CLEAR = "C";
    public static final String KEY_POINT = ".";

    private static final String[][] KEY_ROWS = {
            {"1", "2", "3", KEY_DELETE},
            {"4", "5", "6", KEY_CLEAR},
            {"7", "8", "9", null},
            {"00", "0", KEY_POINT, null},
    };

    private NumericEditText mEditText;
    private CloseListener mCloseListener;
    private KeyboardStyle mKeyboardStyle = KeyboardStyle.STYLE1;
    private Button mCloseKey;

    public NumericKeyboard(Context context) {
        this(context, null);
    }

    public NumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        buildKeys(context);
    }

    private void buildKeys(Context context) {
        for (int r = 0; r < KEY_ROWS.length; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (String key : KEY_ROWS[r]) {
                Button button = new Button(context);
                button.setGravity(Gravity.CENTER);
                if (key == null) {
                    // The last column of the lower rows holds the close key, drawn once in row 2.
                    if (mCloseKey != null) {
                        continue;
                    }
                    button.setText(android.R.string.ok);
                    button.setTag(null);
                    mCloseKey = button;
                } else {
                    button.setText(key);
                    button.setTag(key);
                }
                button.setOnClickListener(this);
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setKeyboardStyle(KeyboardStyle style) {
        mKeyboardStyle = style;
    }

    public KeyboardStyle getKeyboardStyle() {
        return mKeyboardStyle;
    }

    public void setOnNumericKeyboardClose(CloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * The field the keys type into; null leaves the keys without effect.
     */
    public void setNumericExitText(NumericEditText editText) {
        mEditText = editText;
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseKey) {
            if (mCloseListener != null) {
                mCloseListener.onClose();
            }
            return;
        }
        pressKey((String) v.getTag());
    }

    /**
     * Applies one key to the field: a digit or point replaces the selection (or goes in at the
     * cursor), delete removes the selection or the character before the cursor, clear empties the
     * field. A second decimal point is refused.
     */
    public void pressKey(String key) {
        if (mEditText == null || key == null || !mEditText.isEnabled()) {
            return;
        }
        Editable text = mEditText.getText();
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
        if (KEY_CLEAR.equals(key)) {
            text.clear();
        } else if (KEY_DELETE.equals(key)) {
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            if (KEY_POINT.equals(key)) {
                String rest = text.subSequence(0, start).toString() + text.subSequence(end, text.length());
                if (rest.contains(KEY_POINT)) {
                    return;
                }
            }
            text.replace(start, end, key);
        }
    }
}
