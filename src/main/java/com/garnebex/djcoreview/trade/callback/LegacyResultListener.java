/*
 * Callback contract that hands a SymbolQuery to its implementor through a deprecated method.
 */
package com.garnebex.djcoreview.trade.callback;

import com.garnebex.djcore.util.symbol.SymbolQuery;

public interface LegacyResultListener {

    @Deprecated
    void onLegacyResult(SymbolQuery query);
}
