/*
 * A LinearLayoutListView subclass used as the lookup window's row list. It adds only constructors
 * and an onMeasure override that defers entirely to the parent class, so measuring behaves as in
 * the base view.
 */
package com.garnebex.djcoreview.ta;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoreview.widget.linearlayout.LinearLayoutListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookupWindowListView extends LinearLayoutListView {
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
