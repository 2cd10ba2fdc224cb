/*
 * Maps a MenuItem inside a PopupMenu: Text, Url and Icon are required, and ID, Ver and MID stay
 * null when the document omits them.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "MenuItem")
public class ElemMenuItem {
    @Attribute(name = "ID", required = false)
    public String mID;
    @Attribute(name = "Text")
    public String mText;
    @Attribute(name = "Url")
    public String mUrl;
    @Attribute(name = "Icon")
    public String mIcon;
    @Attribute(name = "Ver", required = false)
    public String mVer;
    @Attribute(name = "MID", required = false)
    public String mMID;
}
