/*
 * Maps the Result reply of a device-token request. The MID and Time attributes are required, the
 * body is read from a CDATA data element, and an optional Err element carries a failure.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.ElemErr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Result", strict = false)
public class DJDeviceTokenResult {
    @Attribute
    public String MID;
    @Attribute
    public String Time;

    @Element(required = false,data = true)
    public String data;

    @Element(name = "Err", required = false)
    public ElemErr error;
}
