/*
 * Holds the required NonSortable text, kept as one unparsed string, alongside every Title child in
 * document order.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemTitleList {
    @Element(name = "NonSortable")
    public String mNonSortIDs;

    @ElementList(inline = true, name = "Title")
    public List<ElemTitle> mTitles;
}
