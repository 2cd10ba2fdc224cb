/*
 * A ScrollView that notifies an optional listener after each scroll position change without
 * passing offsets, so the listener reads positions from the view itself.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class XScrollView extends ScrollView
{
    private OnScrollListener mOnScrollChangeListener;

    public XScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollListener listener)
    {
        this.mOnScrollChangeListener = listener;
    }

    public interface OnScrollListener
    {
        public void onScrollChange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener set, it behaves as a plain ScrollView.
        if (mOnScrollChangeListener != null)
        {
            mOnScrollChangeListener.onScrollChange();
        }
    }
}
