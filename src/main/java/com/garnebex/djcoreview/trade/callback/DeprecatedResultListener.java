package com.garnebex.djcoreview.trade.callback;

/**
 * Same contract as LegacyResultListener, under a separate type.
 */
public interface DeprecatedResultListener extends LegacyResultListener {
    // No additional methods - inherits onLegacyResult from LegacyResultListener
}
