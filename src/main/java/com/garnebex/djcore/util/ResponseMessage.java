/*
 * Carries a reply from sender holding an id, an error code and message, or a payload in param,
 * depending on which constructor is used. Fields are public, and any that a constructor leaves
 * unset stay null; error is not set by any constructor here.
 */
package com.garnebex.djcore.util;

import com.garnebex.djcore.event.NamedItem;

public class ResponseMessage {
    public Object sender;
    public String id;
    public String errCode;
    public String errMsg;
    public Object param;
    public NamedItem error;

    public ResponseMessage(Object sender, String id) {
        this.sender = sender;
        this.id = id;
    }

    public ResponseMessage(Object sender, Object setPayload) {
        this.sender = sender;
        this.param = setPayload;
    }

    public ResponseMessage(Object sender, String id, String errCode, String errMsg) {
        this.sender = sender;
        this.id = id;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
    public ResponseMessage(Object sender,String errCode,String errMsg) {
        this.sender = sender;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
