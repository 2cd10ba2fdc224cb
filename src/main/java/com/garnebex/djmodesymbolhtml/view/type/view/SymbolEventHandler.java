/*
 * Sends two notifications to the host when a symbol is picked from the quote list. The first
 * returns the view to the symbol summary, and the second asks the host to switch to the new symbol
 * id.
 */
package com.garnebex.djmodesymbolhtml.view.type.view;

import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolEventHandler extends QuoteListNavigator {
    protected static final Logger logger = LoggerFactory.getLogger(SymbolEventHandler.class);

    public SymbolEventHandler(ModeWindowListener listener) {
        super(listener);
    }

    @Override
    public void onSymbolIdReceived(String symbolId, String name, int marketId, int seriesId, int symbolKind) {
        logger.debug("changeSymbol, symbolId={}", symbolId);

        // return to the symbol summary.
        mHost.onModeWindowNotify(this, ModeAction.clickSymbolSUMMARY, null, null);

        // change to other symbol
        List<String> dataList = new ArrayList<>();
        dataList.add(symbolId);
        // The second slot of the list is sent as an empty string, so only slot 0 carries data.
        dataList.add("");
        mHost.onModeWindowNotify(this, ModeAction.ChangeSymbolID, dataList, null);
    }
}
