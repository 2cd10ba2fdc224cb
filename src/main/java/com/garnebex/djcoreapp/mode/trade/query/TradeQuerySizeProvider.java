/*
 * Contract for supplying an integer maximum and minimum size on request.
 */
package com.garnebex.djcoreapp.mode.trade.query;

public interface TradeQuerySizeProvider {
    int getMaxSize();

    int getMinSize();
}
