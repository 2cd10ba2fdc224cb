/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package com.garnebex.djcoreview.view.quote;

public interface ConfirmListener {
}
