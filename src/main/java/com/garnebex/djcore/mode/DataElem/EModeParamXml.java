/*
 * Holds one ParamXml child as a key and a text value, both starting as empty strings; reading goes
 * through the custom converter.
 */
package com.garnebex.djcore.mode.DataElem;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(strict = false)
@Convert(EModeParamXmlConverter.class)
public class EModeParamXml {
    public String value = "";
    public String key = "";
}
