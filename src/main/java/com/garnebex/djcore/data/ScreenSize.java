/*
 * Screen sizes that each carry an integer code; getValue returns 4 for both WH_None and
 * WH_1242_2208.
 */
package com.garnebex.djcore.data;

public enum ScreenSize
{
        WH_None(4),
        WH_640_960(1),
        WH_640_1136(2),
        WH_750_1334(3),
        WH_1242_2208(4);

        private int value = 0;

        private ScreenSize(int value)
        {
                this.value = value;
        }

        public int getValue()
        {
                return this.value;
        }

}
