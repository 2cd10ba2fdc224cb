/*
 * Maps one caption Item: Text, Url and Icon are required, while ID, Class, TID, Ver and AlertUrl
 * stay null when absent.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "Item")
public class ElemMenuCaptionItem {
    /**
     * ID and TID are both optional; ElemMenuCaption.findMenuCaptionItem matches a lookup against
     * either one.
     */
    @Attribute(name = "ID", required = false)
    public String mID;
    @Attribute(name = "Text")
    public String mText;
    @Attribute(name = "Url")
    public String mUrl;
    @Attribute(name = "Icon")
    public String mIcon;
    @Attribute(name = "Class", required = false)
    public String mClass;
    @Attribute(name = "TID", required = false)
    public String mTID;
    @Attribute(name = "Ver", required = false)
    public String mVer;
    @Attribute(name = "AlertUrl", required = false)
    public String mAlertUrl;
}
