/*
 * Maps a URL entry with a required ID, Text and Url; as a Simple XML Entry, its name, and so its
 * key, is its ID.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Entry;

@Root(strict = false)
public class ElemWebUrlItem implements Entry {

    @Override
    public String getName() {
        return mID;
    }

    @Attribute(name = "ID")
    public String mID;

    @Attribute(name = "Text")
    public String mText;

    @Attribute(name = "Url")
    public String mUrl;
}
