/*
 * Maps a Menu element with an optional ID and Text and its PopupMenu children, read inline in
 * document order; ElemTopMenu.findTopMenu looks menus up by this ID.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "Menu")
public class ElemMenu {
    @Attribute(name = "ID", required = false)
    public String mID;

    @Attribute(name = "Text", required = false)
    public String mText;

    @ElementList(inline = true, name = "PopupMenu")
    public List<ElemMenuPopup> mPopups;
}
