/*
 * Maps a single Item with required Text and Url and an optional Type that stays null when absent.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class ElemDefaultUrlSetItem {
    @Attribute(name = "Type", required = false)
    public String mType;

    @Attribute(name = "Text")
    public String mText;

    @Attribute(name = "Url")
    public String mUrl;
}
