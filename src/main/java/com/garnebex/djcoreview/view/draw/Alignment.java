/*
 * Holds horizontal and vertical alignment as two nested enums, each constant carrying the matching
 * android.view.Gravity flag. getValue gives that flag to drawing code, and fromValue maps an int
 * back to a constant, so an alignment stored as an int can be turned back into the enum.
 */
package com.garnebex.djcoreview.view.draw;

import android.view.Gravity;

public class Alignment {
    /**
     * Enum that specifies the <b>horizontal</b> alignment modes.
     */
public enum HorizontalAlignment {
        LEFT(Gravity.LEFT),
        CENTER(Gravity.CENTER_HORIZONTAL),
        RIGHT(Gravity.RIGHT);

    protected int mValue;

        HorizontalAlignment(int drawableValue) {
            mValue = drawableValue;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Converts from integer value to enum
         */
        public static HorizontalAlignment fromValue(int value) {
            // Only the exact LEFT or RIGHT flag matches; any other value, such as 0 or a combined
            // gravity, falls back to CENTER.
            if (value == LEFT.mValue)
                return LEFT;
            else if (value == RIGHT.mValue)
                return RIGHT;
            else
                return CENTER;
        }

        @Override
        public String toString() {
            // Returns the Gravity number rather than the constant name, so printing LEFT shows an
            // int.
            return String.valueOf(mValue);
        }
}

    /**
     * Enum that specifies the <b>vertical</b> alignment modes.
     */
public enum VerticalAlignment {
        TOP(Gravity.TOP),
        CENTER(Gravity.CENTER_VERTICAL),
        BOTTOM(Gravity.BOTTOM);

    protected int mValue;

        VerticalAlignment(int drawableValue) {
            mValue = drawableValue;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Converts from integer value to enum
         */
        public static VerticalAlignment fromValue(int value) {
            // Only the exact TOP or BOTTOM flag matches; anything else, for example
            // Gravity.CENTER, yields CENTER.
            if (value == TOP.mValue)
                return TOP;
            else if (value == BOTTOM.mValue)
                return BOTTOM;
            else
                return CENTER;
        }

        @Override
        public String toString() {
            return String.valueOf(mValue);
        }
    }
}
