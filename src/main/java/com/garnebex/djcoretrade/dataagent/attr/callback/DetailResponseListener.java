/*
 * Callback contract that delivers either detail data or an error, each with the caller's token.
 */
package com.garnebex.djcoretrade.dataagent.attr.callback;

import com.garnebex.djcore.event.NamedItem;

public interface DetailResponseListener {
    void onDetailData(Object token, Object attribute);

    void onDetailError(Object token, NamedItem error);
}
