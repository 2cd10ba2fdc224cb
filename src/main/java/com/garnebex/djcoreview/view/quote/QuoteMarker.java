package com.garnebex.djcoreview.view.quote;

/**
 * Marks the symbol information a SymbolInfoListener is handed when it is ready.
 */
public interface QuoteMarker
{
}
