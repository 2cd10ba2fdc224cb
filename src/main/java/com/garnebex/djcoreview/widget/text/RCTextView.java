/*
 * Text view that hands attribute parsing, background setup and sizing to a TextViewHelper.
 * Attributes are applied at construction, the background once inflation finishes, and the size
 * before every measure pass.
 */
package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.garnebex.djcoreview.widget.helper.TextViewHelper;

public class RCTextView extends AppCompatTextView {
    protected TextViewHelper mHelper;

    public RCTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper = new TextViewHelper(this);
        if (attrs != null) {
            mHelper.applyAttributes(attrs);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHelper.applyBackground();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure, so any size the helper applies counts in this same pass.
        mHelper.applySize();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCustomizedSizeUpdated(boolean updated) {
        mHelper.setCustomizedSizeUpdated(updated);
    }
}
