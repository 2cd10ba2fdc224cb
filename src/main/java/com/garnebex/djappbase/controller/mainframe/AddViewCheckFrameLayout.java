/*
 * FrameLayout whose one-argument addView logs the child, its parent and one of its children, then
 * ignores the call when the child is already attached to this layout.
 */
package com.garnebex.djappbase.controller.mainframe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 覆寫 addView 方法，避免重複addView的問題
 */
public class AddViewCheckFrameLayout extends FrameLayout {
    protected static final Logger logger = LoggerFactory.getLogger(AddViewCheckFrameLayout.class);
    public AddViewCheckFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        // The child must be a ViewGroup for this cast; pos picks the second grandchild when there
        // are at least two, else the first.
        ViewGroup childView = (ViewGroup) child;
        int pos = 0;
        if (childView.getChildCount() > 1) {
            pos =1;
        }
        String log = String.format("view %s has a parent %s, child is %s",
                child, child.getParent(), childView.getChildAt(pos));
        logger.info(log);

        // 已加入此layout的view不再重複加入
        if (child.getParent() != null && child.getParent() == this) {
            return;
        }
        super.addView(child);
    }
}
