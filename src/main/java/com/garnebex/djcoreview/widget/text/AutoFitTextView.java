package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * A UIFontTextView (theme font, colour key, text shrunk to fit) that can also draw a text shadow
 * in its own text colour and dim itself while pressed.
 */
public class AutoFitTextView extends UIFontTextView {

    private static final float PRESSED_ALPHA = 0.5f;

    protected float mShadowRadius = 0.0f, mShadowDx = 0.0f, mShadowDy = 0.0f;

    protected int mLastShadowColor = Color.TRANSPARENT;

    protected boolean mEnableClickEffect = false;

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With the shadow on, radius and offsets come from the shared shadow dimensions.
     */
    public void setShadowEnabled(boolean enable) {
        if (enable) {
            mShadowRadius = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_radius);
            mShadowDx = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_dx);
            mShadowDy = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_dy);
        } else {
            mShadowRadius = 0.0f;
            mShadowDx = 0.0f;
            mShadowDy = 0.0f;
            if (mLastShadowColor != Color.TRANSPARENT) {
                setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
                mLastShadowColor = Color.TRANSPARENT;
            }
        }
        invalidate();
    }

    /**
     * When enabled, the view is drawn dimmed while pressed.
     */
    public void setEnableClickEffect(boolean enable) {
        mEnableClickEffect = enable;
        if (!enable) {
            setAlpha(1.0f);
        }
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mEnableClickEffect) {
            setAlpha(isPressed() ? PRESSED_ALPHA : 1.0f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShadowRadius > 0.0f) {
            final int currentTextColor = getCurrentTextColor();
            // setShadowLayer asks for a new layout and draw, so it is called only when the colour
            // changed.
            if (currentTextColor != mLastShadowColor) {
                setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, currentTextColor);
                mLastShadowColor = currentTextColor;
            }
        }
        super.onDraw(canvas);
    }
}
