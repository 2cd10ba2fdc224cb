/*
 * Result passed back from a view: a TradeRequestType kind, a NamedItem error and an untyped
 * payload object.
 */
package com.garnebex.djmodetrade2.view.model;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djmodetrade2.TradeRequestType;

public class ViewResult {

    public TradeRequestType mKind;
    public NamedItem        mError;
    public Object           mTypeObj;
}
