/*
 * Text view with the same color-following shadow as the edit-text variant, built on RCTextView and
 * so also on its helper-driven sizing and background. When the XML has no shadowRadius, the
 * default shadow radius dimension decides. The shadow is therefore on unless that dimension, or an
 * explicit XML radius, is zero or less.
 */
package com.garnebex.djcoreview.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * setText後就是設定成新的文字<br/>
 * 支援設定字的背影色
 */
public class ShadowTextView extends RCTextView {
    private static final Logger logger = LoggerFactory.getLogger(ShadowTextView.class);

    protected float mShadowRadius = 0.0f, mShadowDx = 0.0f, mShadowDy = 0.0f;

    protected int mLastTextColor = Color.TRANSPARENT;

    public ShadowTextView(Context context) {
        this(context, null);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ShadowTextView);
        float defaultShadowRadius = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_radius);
        // The XML radius only decides on or off. The radius actually drawn is always reread from
        // the dimension resource by setShadowEnabled.
        float shadowRadius = ta.getFloat(ResourceIds.Styleable.ShadowTextView_android_shadowRadius, defaultShadowRadius);
        setShadowEnabled((shadowRadius > 0.0f));
        ta.recycle();
    }

    /**
     * 設定要不要shadow
     */
    public void setShadowEnabled(boolean enable) {
        if (enable) {
            mShadowRadius = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_radius);
            mShadowDx = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_dx);
            mShadowDy = ViewUtils.getDimension(getContext(), ResourceIds.DimenIds.dimen_shadow_dy);
        } else {
            // Disabling zeroes the values, clears the layer and resets mLastTextColor, so
            // re-enabling rebuilds the shadow on the next draw.
            logger.debug("disable shadow {}", this);
            mShadowRadius = 0.0f;
            mShadowDx = 0.0f;
            mShadowDy = 0.0f;
            setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
            mLastTextColor = Color.TRANSPARENT;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShadowRadius > 0.0f) {
            final int currentTextColor = getCurrentTextColor();
            // Rebuilds the shadow only when the text color has changed since the last build, for
            // example when a selector switches color on press or selection.
            if (currentTextColor != mLastTextColor) {
                setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, currentTextColor);
                mLastTextColor = currentTextColor;
            }
        }

        super.onDraw(canvas);
    }
}
