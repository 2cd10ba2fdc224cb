/*
 * Related-quote page that passes every constructor argument to RelatedQuotePage and supplies its
 * own row adapter for the list.
 */
package com.garnebex.djcoreapp.mode.symbol.info;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.mode.quote2.QuoteDefaultAdapter;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodetick.related.RelatedQuotePage;

public class RelatedTickListController  extends RelatedQuotePage {


    public RelatedTickListController(Context context, QuoteListView listView, String titleID, String styleID, String statusRange, TitleTableManager gemTitleTable, FieldTableLoader fieldItemTable, ModeHost modeHost, SymbolKey symbolKey, int ctrlID) {
        super(context, listView, titleID, styleID, statusRange, gemTitleTable, fieldItemTable, modeHost, symbolKey, ctrlID);
    }

    @Override
    public QuoteRowAdapter createAdapter() {
        // Built from the page's current style key and its field-scroll, multi-line and
        // selection-highlight flags; the symbol-status setting is read from app preferences at
        // creation, so a later preference change reaches only adapters created afterwards.
        final QuoteDefaultAdapter adapter =  new QuoteDefaultAdapter(mContext, mCurrentStyleKey, mEnableFieldScroll, mEnableMultiLine, mEnableSelectSymbolHighlight);
        adapter.setShowSymbolStatus(((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isShowSymbolStatus());
        return adapter;
    }
}
