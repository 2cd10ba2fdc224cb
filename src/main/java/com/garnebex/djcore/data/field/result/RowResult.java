/*
 * Maps a Result element with an optional UpdateTime attribute and Row elements placed directly
 * under it without a wrapper; mRows stays null when none appear.
 */
package com.garnebex.djcore.data.field.result;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Result", strict=false)
public class RowResult {
    @Attribute(required = false)
    public String UpdateTime;

    @ElementList(inline = true, name="Row", required = false)
    public List<RowItem> mRows;
} // end of RowResult class
