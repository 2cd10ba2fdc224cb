/*
 * Callback contract that receives either data or an error, with the caller's token passed back.
 */
package com.garnebex.djcoretrade.dataagent.attr.callback;

import com.garnebex.djcore.event.NamedItem;

public interface ResponseListener {
    void onData(Object token, Object attribute);

    void onError2(Object token, NamedItem error);
}
