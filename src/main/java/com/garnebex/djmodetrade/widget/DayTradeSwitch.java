/*
 * Recomputes the switch width after base measurement so the wider of the on and off labels fits.
 */
package com.garnebex.djmodetrade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.garnebex.djcoreview.widget.compat.switcher.Switch;

public class DayTradeSwitch
        extends Switch {
    public DayTradeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxTextWidth = Math.max(mOnLayout.getWidth(), mOffLayout.getWidth());
        // Width is label plus four paddings plus rect insets, floored at minimum; e.g. labels 40
        // and 60, padding 5, insets 2 and 2 give 84, kept over minimum 80.
        int switchWidth =
                Math.max(mSwitchMinWidth, maxTextWidth + mThumbTextPadding * 4 + mTempRect.left + mTempRect.right);

        Log.d("Switch456", "switchWidth=" + switchWidth + ", mSwitchMinWidth=" + mSwitchMinWidth + ", maxTextWidth=" + maxTextWidth+", mThumbTextPadding="+mThumbTextPadding+", mTempRect.left="+mTempRect.left+", mTempRect.right="+mTempRect.right);

        mSwitchWidth = switchWidth;
    }
}
