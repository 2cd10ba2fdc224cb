package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <NewsAuth>
 *      <News ID="DJ" Desc="1.00" Delay="N" EOD="N" Substitute="Y" />
 *      <News ID="BI" ShortDesc="BI" Desc="1.00" Delay="N" EOD="N" Substitute="Y" />
 * </NewsAuth>
 */

@Root(name = "NewsAuth", strict = false)
public class NewsElemAuthItemList
{
    /**
     * Inline and optional, so the list stays null when NewsAuth has no News entries.
     */
    @SerializedName("News")
    @Since(1.0)
    @ElementList(name = "News", inline = true, required = false)
    public List<NewsElemAuthItem> items;
}
