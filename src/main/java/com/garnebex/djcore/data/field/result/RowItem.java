/*
 * One Row element read by Simple XML: ID and UpdateTime come from attributes of the same names,
 * stay null when absent, and unknown content is ignored.
 */
package com.garnebex.djcore.data.field.result;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Row", strict = false)
public class RowItem {
    @Attribute(required = false)
    public String ID;                    //ID

    @Attribute(required = false)
    public String UpdateTime;                    //UpdateTime
} // end of RowItem class
