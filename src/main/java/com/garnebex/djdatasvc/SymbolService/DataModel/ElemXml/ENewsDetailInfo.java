package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "News", strict = false)
public class ENewsDetailInfo {
    /**
     * Date uses the digit format shown in the sample comment, and is kept as a string.
     */
    @Attribute public String Date; //<News Date="20140902223355" SeqNo="133081" Provider="CX" Guid="df54da87-ed75-4067-85b3-39aaca6ae9fe">
    @Attribute(required = false)
    public String Provider; //<News Date="20140902223355" SeqNo="133081" Provider="CX" Guid="df54da87-ed75-4067-85b3-39aaca6ae9fe">
    /**
     * Guid is required, as is Date. Provider and SeqNo may be null.
     */
    @Attribute public  String Guid; //<News Date="20140902223355" SeqNo="133081" Provider="CX" Guid="df54da87-ed75-4067-85b3-39aaca6ae9fe">
    @Attribute(required = false)
    public String SeqNo; //<News Date="20140902223355" SeqNo="133081" Provider="CX" Guid="df54da87-ed75-4067-85b3-39aaca6ae9fe">

    /**
     * Detail is read as CDATA text and may be absent.
     */
    @Element(required = false, data = true)
    public String Detail;

    /**
     * Relations is null when the News element has no Relation children.
     */
    @ElementList(required = false, inline = true)
    public List<ENewsDetailRelation> Relations; //<Relation Name="02058" ID="ES" Type="Stock"></Relation>
}
