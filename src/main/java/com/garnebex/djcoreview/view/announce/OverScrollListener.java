package com.garnebex.djcoreview.view.announce;

/**
 * Trigger an action on an overscroll of the Webview
 *
 */
public interface OverScrollListener {

    /**
     * Called once per bottom overscroll, and again only after scrolling up.
     */
    void onOverScroll();

}
