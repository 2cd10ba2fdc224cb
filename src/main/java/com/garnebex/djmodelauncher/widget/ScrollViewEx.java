/*
 * Scroll view that restores a saved vertical offset on its next layout pass. saveScrollPosition
 * records getScrollY, and onLayout scrolls back to that offset once.
 */
package com.garnebex.djmodelauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView
{
    protected int mLastScrollPos = 0;

    public ScrollViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void saveScrollPosition()
    {
        mLastScrollPos = getScrollY();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The value -1 marks that no restore is pending, so later layouts leave the position
        // alone. The initial 0 makes the first layout scroll to the top.
        if( mLastScrollPos >= 0 )
        {
            scrollTo(0, mLastScrollPos);
            mLastScrollPos = -1;
        }
    }
}
