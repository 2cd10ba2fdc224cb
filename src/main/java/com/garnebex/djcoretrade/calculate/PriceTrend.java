/*
 * Names price-movement states. Each pairs an up/down code with a color code, and getValue exposes
 * the color code through IntegerProvider.
 */
package com.garnebex.djcoretrade.calculate;

import com.garnebex.djcore.theme.IntegerProvider;

public enum PriceTrend implements IntegerProvider {
    PriceUp(2, 2),
    PriceDown(3, 3),
    PriceEven(1, 1),

    PriceUpLimit(2, 4),
    PriceDownLimit(3, 5),

    PauseUp(2, 14),
    PauseDown(3, 15),

    /**
     * These share color codes with PriceUp, PriceDown and PriceEven, but the first two carry
     * up/down codes 4 and 5. PriceChangeEven matches PriceEven in both codes.
     */
    PriceChangeUp(4, 2),
    PriceChangeDown(5, 3),
    PriceChangeEven(1, 1);

    int updown;
    int color;

    PriceTrend(int updown, int color) {
        this.updown = updown;
        this.color = color;
    }

    public int getUpDown() {
        return updown;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int getValue() {
        return color;
    }
}
