/*
 * Maps a PopupMenu with a required Text caption and its MenuItem children listed directly beneath
 * it, in document order.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "PopupMenu")
public class ElemMenuPopup {
    @Attribute(name = "Text")
    public String mText;

    @ElementList(inline = true, name = "MenuItem")
    public List<ElemMenuItem> mItems;
}
