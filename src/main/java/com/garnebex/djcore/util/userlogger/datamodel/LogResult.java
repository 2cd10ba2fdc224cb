/*
 * Simple XML binding for a Result reply: the Code attribute is required, Error and ServerTime are
 * optional, and unknown content is ignored.
 */
package com.garnebex.djcore.util.userlogger.datamodel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Result", strict=false)
public class LogResult {
    @Attribute
    public String Code;
    @Element(name = "Error", required = false)
    public String EPostErrorMsg;
    @Attribute(required = false)
    public String ServerTime;
}
