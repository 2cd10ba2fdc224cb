/*
 * Progress bar that can take its width and height from resource ids read from layout attributes.
 * It resolves them to pixels through the theme manager once, on the first measure pass that has
 * layout params. After that it measures normally.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.widget.helper.AttributeResolver;

public class XProgressBar extends ProgressBar {
    protected int mResourceIDWidth;
    protected int mResourceIDHeight;
    protected boolean mCustomizedSizeUpdated = false;

    public XProgressBar(Context context) {
        this(context, null);
    }

    public XProgressBar(Context context, AttributeSet attrs) {
        // The three-argument constructor zeroes both ids, so they must be read after this
        // delegation or they would be lost.
        this(context, attrs, android.R.attr.progressBarStyle);
        if (attrs != null) {
            // A value of zero or less means that dimension keeps its normal layout size.
            mResourceIDWidth = AttributeResolver.readLayoutWidth(attrs);
            mResourceIDHeight = AttributeResolver.readLayoutHeight(attrs);
        }
    }

    public XProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mResourceIDWidth = 0;
        mResourceIDHeight = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies only once; mCustomizedSizeUpdated stops params from being rewritten on every
        // measure.
        if ((mResourceIDWidth > 0 || mResourceIDHeight > 0) && !mCustomizedSizeUpdated) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // With no layout params yet, the flag stays false and the sizes are applied on a later
            // measure.
            if (params == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            if (mResourceIDWidth > 0)
                params.width = ThemeManager.getInstance().getDimensionPixels(mResourceIDWidth);
            if (mResourceIDHeight > 0)
                params.height = ThemeManager.getInstance().getDimensionPixels(mResourceIDHeight);
            // This pass still measures with the incoming specs; setLayoutParams requests another
            // layout that uses the new size.
            setLayoutParams(params);

            mCustomizedSizeUpdated = true;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
