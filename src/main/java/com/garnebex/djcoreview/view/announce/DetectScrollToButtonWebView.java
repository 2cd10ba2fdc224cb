/*
 * WebView that notifies its listeners once each time vertical over-scrolling is clamped at a
 * positive offset, normally the bottom edge. The startedOverScrollingY flag latches after a
 * notification, so repeated over-scroll events stay silent. An upward scroll in onScrollChanged
 * clears the flag, so the next arrival at the edge fires again.
 */
package com.garnebex.djcoreview.view.announce;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Vector;

public class DetectScrollToButtonWebView extends WebView {

	boolean startedOverScrollingY = false;
	/**
	 * Listeners are called in the order they were added; adding the same listener twice makes it
	 * fire twice per event.
	 */
	private Vector<OverScrollListener> mListenerVector = new Vector<OverScrollListener>();

    public DetectScrollToButtonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectScrollToButtonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(t < oldt) {
            startedOverScrollingY = false;
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // scrollY > 0 excludes clamping at the top edge, where scrollY is 0. Listeners run before
        // the base class handles the over-scroll.
        if(scrollY > 0 && clampedY && !startedOverScrollingY) {
            startedOverScrollingY = true;
            notifyOverScrollListeners();
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void addOverScrollListener(OverScrollListener listener) {
        mListenerVector.add(listener);
    }

    private void notifyOverScrollListeners() {
    	for(OverScrollListener listener : this.mListenerVector) {
    		listener.onOverScroll();
    	}
    }
    

}
