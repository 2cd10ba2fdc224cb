/*
 * Maps a PList root whose entries sit inside a PListArray wrapper element, because the list is not
 * inline.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemItem;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "PList", strict = false)
public class ElemNameServer
{
    @ElementList
    public List<ElemItem> PListArray;
}
