/*
 * Collects the root element's Type children into ElemReport entries, read inline. The list stays
 * null when none appear.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Report;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemReportTable {
    @ElementList(inline = true, required = false)
    public List<ElemReport> Type;
}
