/*
 * Callback that AnnounceManagerImpl.dismiss invokes after asking its host to end the popup.
 */
package com.garnebex.djappbase.controller.announce;

public interface AnnounceViewListener {

	void onDismissed();
}
