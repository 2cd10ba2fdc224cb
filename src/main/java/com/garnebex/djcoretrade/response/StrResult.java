/*
 * Holds a request's string parameter, its string result and an error slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

public class StrResult {
    public String strParam;
    public String strResult;
    public NamedItem error;
}
