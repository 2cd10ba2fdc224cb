/*
 * Maps one Item element of a quote reply to twenty-five optional string attributes, V1 through
 * V25, named after the fields. Values stay raw strings, so any numeric parsing and the meaning of
 * each position are left to the reader.
 */
package com.garnebex.djcore.data.model.item;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Item", strict=false)
public class QuoteItem {
    /**
     * Each attribute is optional, so a missing one leaves its field null instead of failing the
     * parse; readers must check for null before parsing.
     */
    @Attribute(required=false)
    public String V1;

    @Attribute(required=false)
    public String V2;

    @Attribute(required=false)
    public String V3;

    @Attribute(required=false)
    public String V4;

    @Attribute(required=false)
    public String V5;

    @Attribute(required=false)
    public String V6;

    @Attribute(required=false)
    public String V7;

    @Attribute(required=false)
    public String V8;

    @Attribute(required=false)
    public String V9;

    @Attribute(required=false)
    public String V10;

    @Attribute(required=false)
    public String V11;

    @Attribute(required=false)
    public String V12;

    @Attribute(required=false)
    public String V13;

    @Attribute(required=false)
    public String V14;

    @Attribute(required=false)
    public String V15;

    @Attribute(required=false)
    public String V16;

    @Attribute(required=false)
    public String V17;

    @Attribute(required=false)
    public String V18;

    @Attribute(required=false)
    public String V19;

    @Attribute(required=false)
    public String V20;

    @Attribute(required=false)
    public String V21;

    @Attribute(required=false)
    public String V22;

    @Attribute(required=false)
    public String V23;

    @Attribute(required=false)
    public String V24;

    /**
     * Attributes other than V1 through V25 are skipped because the root is not strict.
     */
    @Attribute(required=false)
    public String V25;
} // end of QuoteItem class
