package com.garnebex.djcoreview.widget.numerickeyboard;

/**
 * Look of the numeric keyboard that the trade keyboard controller shows; each style has its own
 * keyboard view in the controller's layout, cached by its version code.
 */
public enum KeyboardStyle {
    STYLE1(0),
    STYLE2(1),
    STYLE3(2),
    STYLE4(3);

    private final int mVersionCode;

    KeyboardStyle(int versionCode) {
        mVersionCode = versionCode;
    }

    /**
     * Index of the style, from 0 up to values().length - 1.
     */
    public int getVersionCode() {
        return mVersionCode;
    }
}
