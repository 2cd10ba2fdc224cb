/*
 * Click handler that empties the given EditText and moves focus to it; a null EditText makes the
 * click do nothing.
 */
package com.garnebex.djcoreview.widget.clearable.edittext;

import android.view.View;
import android.widget.EditText;

public class ClearClickListener implements View.OnClickListener {
    protected EditText mEditText;

    public ClearClickListener(EditText edittext) {
        this.mEditText = edittext;
    }

    @Override
    public void onClick(View v) {
        if (mEditText != null) {
            mEditText.setText("");
            mEditText.requestFocus();
        }
    }
}
