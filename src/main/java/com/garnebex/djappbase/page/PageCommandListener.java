/*
 * Callback for a UrlCommand directed at a page.
 */
package com.garnebex.djappbase.page;

import com.garnebex.djcore.util.UrlCommand;

public interface PageCommandListener {
    void onCommand(UrlCommand command);
}
