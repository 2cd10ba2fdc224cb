package com.garnebex.djcoreview.view.quote;

/**
 * Receives a QuoteMarker once symbol information is ready.
 */
public interface SymbolInfoListener
{
    void onSymbolInfoReady(QuoteMarker info);
}
