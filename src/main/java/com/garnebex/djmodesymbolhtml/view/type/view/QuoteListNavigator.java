/*
 * Turns a list id reported by the view into a host command that opens the quote page for that
 * list; subclasses supply the rest of the event listener.
 */
package com.garnebex.djmodesymbolhtml.view.type.view;

import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.UrlScheme;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract  class QuoteListNavigator implements SAViewV2.ISAViewEventListener {

	protected static final Logger logger = LoggerFactory.getLogger(QuoteListNavigator.class);

	private static final String LIST_ID = "ListID";
	private static final String QUOTE_PAGE = "A05";
    private static final String FORCE_CHANGE = "forceChange";
    protected ModeWindowListener mHost;
    public QuoteListNavigator(ModeWindowListener host) {
        mHost = host;
    }

    @Override
    public void onListIdReceived(String listId) {

        // For list id L1 the query reads ListID=L1&forceChange=true, after the SYSPAGE scheme and
        // the QUOTE_PAGE host.
        String urlCommand = String.format("%s://%s?%s=%s&%s=%s", UrlScheme.SYSPAGE.toString(),
                QUOTE_PAGE, LIST_ID, listId, FORCE_CHANGE,true);
        logger.debug("changeQuoteList, command={}", urlCommand);

        mHost.onModeWindowNotify(this, ModeAction.Command, null, urlCommand);
    }
}
