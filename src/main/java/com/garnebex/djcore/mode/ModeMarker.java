package com.garnebex.djcore.mode;

/**
 * Marker interface.
 */
public interface ModeMarker {
}
