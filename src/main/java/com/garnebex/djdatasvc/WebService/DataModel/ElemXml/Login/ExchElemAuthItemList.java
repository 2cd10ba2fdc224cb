package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <ExchAuth>
 *      <Exch ID="NYSE" Desc="1.00" Delay="N" EOD="N" Substitute="Y" />
 *      <Exch ID="NASDAQ" Desc="9.01" Delay="N" EOD="N" Substitute="N" />
 *      <Exch ID="401000" Desc="FUT" Delay="Y" EOD="N" Substitute="N" ShortDesc="JPM" />
 *      <Exch ID="401000" Desc="FUT" Delay="Y" EOD="N" Substitute="N" ShortDesc="NYM" />
 *      <Exch ID="405000" Desc="FUT" Delay="Y" EOD="N" Substitute="N" ShortDesc="NASDAQ" />
 *      <Exch ID="405000" Desc="FUT" Delay="Y" EOD="N" Substitute="N" ShortDesc="NYSE" />
 * </ExchAuth>
 */

@Root(name = "ExchAuth", strict = false)
public class ExchElemAuthItemList
{
    /**
     * Inline and optional, so the list is null when ExchAuth is empty, and duplicate IDs are kept
     * as separate items, as in the 401000 rows told apart by ShortDesc.
     */
    @SerializedName("Exch")
    @Since(1.0)
    @ElementList(name = "Exch", inline = true, required = false)
    public List<ExchElemAuthItem> items;
}
