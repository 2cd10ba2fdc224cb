/*
 * Variant of QuoteSymbolGroup in which a null or "RECENTSYMBOL" group ID loads the recent-symbol
 * tree, with no category, and copies its pairs as rows. That path skips SL handling and the
 * default sort. Any other ID uses the base loading and then drops pairs whose symbol ID is empty.
 */
package com.garnebex.djcoreview.view.quote.column;

import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.util.Pair2;

import java.util.List;

public class RecentSymbolGroup extends QuoteSymbolGroup {
    @Override
    public List getRowsFor(DataCategory category, String groupID)
    {
        // Compares the string by value, so a null ID or any "RECENTSYMBOL" ID takes the recent-symbols
        // path.
        if(groupID == null || "RECENTSYMBOL".equals(groupID))
        {
            // Unlike the base path, this returns null even though the rows are filled.
            return loadRecentSymbols();
        }
        // The base call has already copied the tree's pairs, so the removal below changes only the
        // rows, not the tree.
        List ret = super.getRowsFor(category, groupID);
        if(mISymbolGroup != null)
        {
            List<Pair2<String,String>> list = mISymbolGroup.getPairs();
            for(int i=0; i<list.size(); i++)
            {
                Pair2<String,String> item = list.get(i);
                if(item.first.equals(""))
                    mSymbolIDList.remove(item);
            }
        }
        return ret;
    }
    private List loadRecentSymbols()
    {
        mSymbolIDList.clear();
        releaseSymbolGroup();
        mISymbolGroup = mSymbolService.findRequestWithOptions(null, new SymbolType("RECENTSYMBOL"));
        if( mISymbolGroup!=null && mISymbolGroup.getPairs() != null) {
            mSymbolIDList.addAll(mISymbolGroup.getPairs());
        }
        return null;
    }
}
