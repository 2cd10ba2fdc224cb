/*
 * Declares a single no-argument release() callback that implementers provide.
 */
package com.garnebex.djcoreview.trade;

public interface Releasable {
    void release();
}
