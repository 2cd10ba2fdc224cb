/*
 * Same shape as StringResponse: a response string that is null until setResponse is called, plus a
 * public NamedItem error slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

public class TextResponse {
    private String mResponse;
    public NamedItem error;

    public void setResponse(String response) {
        mResponse = response;
    }

    public String getResponse() {
        return mResponse;
    }
}
