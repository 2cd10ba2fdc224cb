/*
 * Reads the ID attribute of three nested child elements, LogoMenu, FavMenu and SettingMenu, into
 * flat fields through @Path; each one is required.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemMenuInfo {
    @Path("LogoMenu")
    @Attribute(name = "ID")
    public String mLogoMenuID;

    @Path("FavMenu")
    @Attribute(name = "ID")
    public String mFavMenuID;

    @Path("SettingMenu")
    @Attribute(name = "ID")
    public String mSettingMenuID;
}
