/*
 * A ListView whose constructor, onMeasure and requestLayout only call ListView's own versions. It
 * acts as a plain ListView that can be declared in XML through its (Context, AttributeSet)
 * constructor.
 */
package com.garnebex.djmodetick.view.pvh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PVHListView extends ListView {

    public PVHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

}
