package com.garnebex.djcoreview.trade.callback;

/**
 * Same contract as ResultListener, under a separate type.
 */
public interface ExtendedResultListener extends ResultListener {
    // No additional methods - inherits onResult from ResultListener
}
