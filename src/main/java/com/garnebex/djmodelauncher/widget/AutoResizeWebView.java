/*
 * Web view whose measured height follows the mWidth:mHeight ratio once both are positive. It keeps
 * the width it was given and derives the height from that width. Otherwise it measures as a plain
 * web view.
 */
package com.garnebex.djmodelauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AutoResizeWebView extends WebView {

    public int mWidth = 0;
    public int mHeight = 0;

    public AutoResizeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if( mWidth > 0 && mHeight > 0 ) {
            final int width = getMeasuredWidth();
            // For example, mWidth 16, mHeight 9 and a measured width of 320 give a height of 180.
            // The float result is truncated toward zero.
            final int height = (int)(((float)width / mWidth) * mHeight);

            setMeasuredDimension(width, height);
        }
    }
}
