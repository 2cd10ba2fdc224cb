package com.garnebex.djappbase.widget.inappwebview;

import android.widget.FrameLayout;

/**
 * Only the URL click listener hook is defined here.
 */
public class InAppFrontPage extends FrameLayout {

	protected InAppFrontPage() {
		super(null);
	}

	public interface UrlClickListener {
	}
	
	UrlClickListener mOnUrlClickListener;
}
