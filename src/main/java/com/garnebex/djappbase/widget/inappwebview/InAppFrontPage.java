/*
 * A FrameLayout subclass that only this package or subclasses can build, holding an optional
 * listener of a nested interface with no methods.
 */
package com.garnebex.djappbase.widget.inappwebview;

import android.content.Context;
import android.widget.FrameLayout;

public class InAppFrontPage extends FrameLayout {

	protected InAppFrontPage(Context context) {
		super(context);
	}

	public interface UrlClickListener {
	}
	
	UrlClickListener mOnUrlClickListener;
}
