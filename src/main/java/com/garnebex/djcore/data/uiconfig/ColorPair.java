/*
 * Pairs a background and a foreground colour as plain int fields.
 */
package com.garnebex.djcore.data.uiconfig;

public class ColorPair {
    public int background,
            foreground;
}
