package com.garnebex.djappbase.service.report;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.ElemErr;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The web service's answer to a bug report: an error block (Code "0" or none on success) and the
 * sequence number the report was filed under.
 */
@Root(strict = false, name = "Result")
public class ReportReply {
    @Element(required = false)
    public ElemErr Err;

    @Element(required = false)
    public String SeqNo;
}
