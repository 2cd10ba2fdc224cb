/*
 * Single-method callback interface; InAppWebViewOptions keeps one instance of it in a field.
 */
package com.garnebex.djappbase.widget.inappwebview;

public interface CloseListener {
	void onClose();
}
