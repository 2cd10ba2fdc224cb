/*
 * EditText that hands XML attribute parsing, background setup and the resize-handled flag to a
 * TextViewHelper. Both constructors create the helper and apply the attributes before any subclass
 * code runs. The background is applied in onFinishInflate, once inflation of this view is
 * complete.
 */
package com.garnebex.djcoreview.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garnebex.djcoreview.widget.helper.TextViewHelper;

public class RCEditText extends EditText {

    protected TextViewHelper mHelper;

    public RCEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mHelper = new TextViewHelper(this);
        mHelper.applyAttributes(attributeSet);
    }

    public RCEditText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mHelper = new TextViewHelper(this);
        mHelper.applyAttributes(attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHelper.applyBackground();
    }

    /**
     * Only delegates to super; XEdittext replaces this with its own sizing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set if the resize has handled
     * @param updated Whether the resize has handled
     */
    public void setCustomizedSizeUpdated(boolean updated) {
        mHelper.setCustomizedSizeUpdated(updated);
    }
}
