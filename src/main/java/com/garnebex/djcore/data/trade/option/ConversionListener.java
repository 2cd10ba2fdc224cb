/*
 * Callback through which a finished SymbolConversion is handed to a listener.
 */
package com.garnebex.djcore.data.trade.option;

public interface ConversionListener {
    void onSymbolConverted(SymbolConversion conversion);
}
