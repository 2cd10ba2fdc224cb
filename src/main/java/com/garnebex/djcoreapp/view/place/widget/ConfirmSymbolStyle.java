package com.garnebex.djcoreapp.view.place.widget;

/**
 * How the order confirm view lays out the symbol rows: one symbol, two legs, or an overseas order.
 */
public enum ConfirmSymbolStyle {
    SINGLE,
    MULTI,
    OVERSEA
}
