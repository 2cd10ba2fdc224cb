/*
 * Maps a URL group whose Caption and Url attributes may be missing and then stay null, and whose
 * Item children are listed directly beneath it.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemDefaultUrlSet {

    @Attribute(name = "Caption", required = false)
    public String mCaption;

    @Attribute(name = "Url", required = false)
    public String mUrl;

    @ElementList(inline = true, name = "Item")
    public List<ElemDefaultUrlSetItem> mItems;
}
