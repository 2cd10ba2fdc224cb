/*
 * Maps one web item: ID, Text and APIID are required, while iOSUrl and AndroidUrl may be omitted
 * and then stay null.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemWebItem {
    @Attribute(name = "ID")
    public String mID;

    @Attribute(name = "Text")
    public String mText;

    @Attribute(name = "APIID")
    public String mApiID;

    @Attribute(name = "iOSUrl", required = false)
    public String mIOSUrl;

    @Attribute(name = "AndroidUrl", required = false)
    public String mAndroidUrl;
}
