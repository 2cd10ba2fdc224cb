/*
 * A mode window listener that also receives URL commands.
 */
package com.garnebex.djappbase.page;

import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.UrlCommand;

public interface ModePageListener extends ModeWindowListener {
    void onCommand(UrlCommand command);
}
