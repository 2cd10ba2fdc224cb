/*
 * Reads the inline entries of a Result element into an untyped List<Object>, so callers must check
 * and cast each entry.
 */
package com.garnebex.djcore.data.model.result;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Result", strict=false)
public class QuoteResult {
    @ElementList(inline=true, required=false)
    public List<Object> dataList;
} // end of QuoteResult class
