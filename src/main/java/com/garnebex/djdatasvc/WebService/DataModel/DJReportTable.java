/*
 * Wraps an optional Report element; other elements are ignored, and a missing Report leaves the
 * field null.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Report.ElemReportTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJReportTable {

    @Element(name = "Report", required = false)
    public ElemReportTable Report;
}
