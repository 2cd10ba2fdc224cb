/*
 * Empty marker interface, implemented by TradeModeState.
 */
package com.garnebex.djmodetrade2;

public interface ModeMarker {
}
