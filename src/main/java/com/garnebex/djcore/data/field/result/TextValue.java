/*
 * Holds one element's optional MID and Time attributes and its text body, which Simple XML writes
 * as a CDATA section.
 */
package com.garnebex.djcore.data.field.result;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class TextValue {
    @Attribute(required=false)
    public String MID;
    @Attribute(required=false)
    public String Time;
    @Text(data=true)
    public String CDATA;
} // end of TextValue class
