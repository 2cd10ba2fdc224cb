/*
 * Extends the shared quote toolbar contract with a view interface that also accepts symbol data
 * and toggles the visibility of the back, search and more buttons.
 */
package com.garnebex.djcoreapp.mode.quote2.toolbar;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoreapp.mode.quote.toolbar.QuoteToolbarContract;

public class Quote2ToolbarContract extends QuoteToolbarContract {

    public interface IQuoteToolbarView extends ToolbarView {
        void setQuoteData(SymbolNode symbolNode);

        void setButtonVisible(ToolbarButton buttonEnum, boolean isVisible);

        enum ToolbarButton {
            BACK, SEARCH, MORE
        }
    }
}
