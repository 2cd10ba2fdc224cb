/*
 * Supplies request objects with the ServiceRef used to send and cancel commands.
 */
package com.garnebex.djcoretrade.dataagent.order;

import com.garnebex.djcoretrade.spotref.ServiceRef;

public interface OrderHost {
    ServiceRef getSvcRef();
}
