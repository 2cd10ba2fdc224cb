/*
 * Exposes the ModeContainer that an implementing view holds.
 */
package com.garnebex.djcoreview.mode.layout;

import com.garnebex.djcoreview.mode.container.ModeContainer;

public interface ModeContainerProvider {
    /**
     * Mode container provider
     */
    public ModeContainer getModeContainerBase();
}
