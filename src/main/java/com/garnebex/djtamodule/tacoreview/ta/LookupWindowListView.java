/*
 * A LinearLayoutListView with the two constructors used by XML inflation; its onMeasure passes the
 * specs unchanged to the superclass.
 */
package com.garnebex.djtamodule.tacoreview.ta;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoreview.widget.linearlayout.LinearLayoutListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookupWindowListView extends LinearLayoutListView {

    /**
     * The logger is registered under the LookupWindow class name, so its output is grouped with
     * LookupWindow's.
     */
    private static final Logger logger = LoggerFactory.getLogger(LookupWindow.class);

    public LookupWindowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LookupWindowListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
