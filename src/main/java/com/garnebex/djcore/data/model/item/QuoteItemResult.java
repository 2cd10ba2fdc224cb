/*
 * Wraps the QuoteItem entries placed directly under a Result element; dataList stays null when
 * there are none.
 */
package com.garnebex.djcore.data.model.item;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Result", strict=false)
public class QuoteItemResult {
    @ElementList(inline = true, required=false)
    public List<QuoteItem> dataList;
} // end of QuoteItemResult class
