/*
 * Behaves as a plain FrameLayout: its onLayout, onMeasure and requestLayout overrides each call
 * the superclass first, so children are measured and laid out exactly as FrameLayout would do it.
 */
package com.garnebex.djappbase.page;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.AppDebug;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreventLayoutFrameLayout extends FrameLayout {
	private static final Logger logger = LoggerFactory.getLogger(PreventLayoutFrameLayout.class);

	public PreventLayoutFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PreventLayoutFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
		// The debug check runs after the superclass call, so layout is requested the same way in
		// debuggable and release builds.
		if(AppDebug.isDebuggable()) {
			Exception exception = new Exception();
		}
	}
}
