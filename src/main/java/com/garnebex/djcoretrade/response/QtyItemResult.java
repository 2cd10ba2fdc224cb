/*
 * Wraps a single QtyItem result together with an error slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

public class QtyItemResult {
    public QtyItem qtyItem;
    public NamedItem error;
}
