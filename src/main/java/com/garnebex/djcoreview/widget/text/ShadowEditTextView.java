/*
 * Edit text whose shadow, when enabled, always uses the current text color, so the shadow follows
 * color changes. The shadow radius and offsets come from dimension resources, not from the XML
 * values. A positive XML shadowRadius only switches the shadow on, and it is off when the
 * attribute is absent.
 */
package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * setText後就是設定成新的文字
 */
public class ShadowEditTextView extends EditText {

    protected float mShadowRadius = 0.0f, mShadowDx = 0.0f, mShadowDy = 0.0f;

    /**
     * Color the shadow layer was last built with. onDraw rebuilds the layer only when the text
     * color differs.
     */
    protected int mLastTextColor = Color.TRANSPARENT;

    public ShadowEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ShadowTextView);
        boolean hasShadow = (ta.getFloat(ResourceIds.Styleable.ShadowTextView_android_shadowRadius, 0) > 0);
        if (hasShadow) {
            setShadowEnabled(true);
        }
        ta.recycle();
    }

    /**
     * 設定要不要shadow
     */
    public void setShadowEnabled(boolean enable) {
        // Enabling only stores the values, and the layer is applied on the next draw. Disabling
        // clears the layer at once and resets mLastTextColor, so a later re-enable rebuilds the
        // shadow for any non-transparent text color.
        if (enable) {
            mShadowRadius = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_radius);
            mShadowDx = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_dx);
            mShadowDy = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_dy);
        } else {
            setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
            mLastTextColor = Color.TRANSPARENT;
            mShadowRadius = 0.0f;
            mShadowDx = 0.0f;
            mShadowDy = 0.0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero radius means the shadow is off. setShadowLayer is called only when the color has
        // changed since the last build.
        if (mShadowRadius > 0.0f) {
            final int currentTextColor = getCurrentTextColor();
            if (currentTextColor != mLastTextColor) {
                setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, currentTextColor);
                mLastTextColor = currentTextColor;
            }
        }
        super.onDraw(canvas);
    }
}
