/*
 * Simple XML binding for a Result reply whose PublicKey element, read as CDATA, and MaximumSizeKB
 * element are both required; the size comes from that element's Value attribute.
 */
package com.garnebex.djcore.util.userlogger.datamodel;

import com.garnebex.djcore.util.userlogger.datamodel.elemxml.EUserLogMaxSize;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Result", strict=false)
public class PublicKeyResult {
    @Attribute(required = false)
    public String Code;
    @Attribute(required = false)
    public String ServerTime;
    @Element(data=true, name = "PublicKey", required = true)
    public String PublicKey;
    @Element(name = "MaximumSizeKB")
    public EUserLogMaxSize EMaxSize;
}
