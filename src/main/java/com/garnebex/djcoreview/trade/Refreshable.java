/*
 * Declares a single no-argument refresh() callback that implementers provide.
 */
package com.garnebex.djcoreview.trade;

public interface Refreshable {
    void refresh();
}
