/*
 * Quote row model whose only addition writes a symbol into field 30002 of the inherited field map.
 */
package com.garnebex.djmodetick.related;

import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcoreview.quote.row.QuoteRowModel;

public class RelatedSymbolRow extends QuoteRowModel
{
    public RelatedSymbolRow(PageStyle pageStyle)
    {
        super(pageStyle);
    }

    public void setSymbolField(String symbol)
    {
        mFieldMap.get(30002).value = symbol;
    }
}
