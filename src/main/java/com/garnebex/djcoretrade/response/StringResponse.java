/*
 * Wraps a response string, which is null until setResponse is called, together with a public
 * NamedItem error slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

public class StringResponse {
    private String mResponse;
    public NamedItem error;

    public void setResponse(String response) {
        mResponse = response;
    }

    public String getResponse() {
        return mResponse;
    }
}
