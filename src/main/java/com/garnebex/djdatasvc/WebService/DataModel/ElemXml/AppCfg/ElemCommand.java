/*
 * Maps a Command element: ID, Text and Url must be present or parsing fails, while Icon may be
 * absent and then stays null; unknown content is ignored.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Command", strict = false)
public class ElemCommand {
    @Attribute(name = "ID")
    public String mID;
    @Attribute(name = "Text")
    public String mText;
    @Attribute(name = "Url")
    public String mUrl;
    @Attribute(required = false, name = "Icon")
    public String mIcon;
}
