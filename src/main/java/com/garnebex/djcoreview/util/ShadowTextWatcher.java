/*
 * Keeps an EditText's shadow colour matched to what is on screen: the text colour while the field
 * has content, the hint colour while it is empty. The constructor applies this once, and
 * afterTextChanged applies it again after each edit. Radius and offsets are left unchanged.
 */
package com.garnebex.djcoreview.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class ShadowTextWatcher implements TextWatcher {

    private EditText mEditText = null;

    public ShadowTextWatcher(EditText editText) {
        mEditText = editText;
        updateShadow(mEditText.getText().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateShadow(s.length() > 0);
    }

    private void updateShadow(boolean needShadow) {
        // Comparing colours first skips setShadowLayer when the colour is already correct.
        if (needShadow && mEditText.getShadowColor() != mEditText.getCurrentTextColor()) {
            mEditText.setShadowLayer(mEditText.getShadowRadius(), mEditText.getShadowDx(), mEditText.getShadowDy(), mEditText.getCurrentTextColor());
        } else if (!needShadow && mEditText.getShadowColor() != mEditText.getCurrentHintTextColor()) {
            mEditText.setShadowLayer(mEditText.getShadowRadius(), mEditText.getShadowDx(), mEditText.getShadowDy(), mEditText.getCurrentHintTextColor());
        }
    }
}
