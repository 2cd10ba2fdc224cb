package com.garnebex.djcoreview.view.quote;

/**
 * Receives a QuoteMarker once symbol information is ready.
 */
public interface SymbolInfoListener
{
    void onSymbolInfoReady(QuoteMarker info);

    /** The quote view the listener works for; QuoteBaseView sets itself when it builds its presenter. */
    void setQuoteView(QuoteBaseView view);
}
