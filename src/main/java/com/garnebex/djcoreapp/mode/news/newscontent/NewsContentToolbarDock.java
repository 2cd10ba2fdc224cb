/*
 * LinearLayout whose width is forced to a fixed share of the screen width whenever its parent
 * measures its height as AT_MOST.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class NewsContentToolbarDock extends LinearLayout {
    public NewsContentToolbarDock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // When the height is AT_MOST, the width is fixed to 4/5 of the screen width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        getMeasuredWidth();

        // Example: on a screen 1080 pixels wide, the width spec becomes 864 pixels EXACTLY; when
        // the height mode is EXACTLY or UNSPECIFIED, the parent's width spec is kept.
        if(heightMode == MeasureSpec.AT_MOST) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(metrics.widthPixels*4/5,MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
