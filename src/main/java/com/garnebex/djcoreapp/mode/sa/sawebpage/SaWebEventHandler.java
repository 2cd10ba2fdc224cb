/*
 * Turns SA page callbacks into app navigation. Opening a symbol is reported to the mode host as an
 * open-symbol request, and choosing a list is dispatched as a quote-page command on the command
 * bus. The host listener can be replaced later through setModeHost. The source type fixed at
 * construction decides whether a back navigation comes before the open.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.content.Context;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlBuilder;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaWebEventHandler implements SaWebPageCallback {

    protected static final Logger logger = LoggerFactory.getLogger(SaWebEventHandler.class);
    private SaApi.SaSource mSaType;

    private ModeWindowListener mModeWindowNotify;

    SaWebEventHandler(ModeWindowListener listener, SaApi.SaSource saSource) {
        this.mModeWindowNotify = listener;
        this.mSaType = saSource;
    }

    @Override
    public void setModeHost(ModeWindowListener listener){
        this.mModeWindowNotify = listener;
    }

    @Override
    public void openWebPage(Context mContext, final String symbolID, final String symbolList) {
        if (mModeWindowNotify == null) {
            logger.error("JumpToSymbolPage：ModeWindowNotify為Null");
            return;
        }
        // For a symbol-level SA page the back command is sent synchronously, while the open
        // request below is posted to the main thread, so the back step is issued first.
        if (mSaType == SaApi.SaSource.SymbolSa) {
            mModeWindowNotify.onModeWindowNotify(this, ModeAction.CommandID, null, CommandId.NAV_BACK);
        }
        // The runnable reads mModeWindowNotify when it runs, not when it is posted, so a host set
        // in between receives the request.
        MainThread.post(new Runnable() {

            @Override
            public void run() {
                OpenSymbolRequest requestData = new OpenSymbolRequest();
                requestData.mSymbolID = symbolID;
                requestData.mModeID = SymbolModes.Mode.SymbolSummary.getName();
                requestData.mForceChangeMode = true;
                // A missing list becomes an empty string, so the request always carries a non-null
                // group value.
                requestData.mGroupSymbolIDs = (symbolList == null ? "" : symbolList);
                mModeWindowNotify.onModeWindowNotify(SaWebEventHandler.this, ModeAction.OpenSymbolPage, null, requestData);
            }
        });
    }

    @Override
    public void setUrl(String listID) {
        // The command is built as a URL, parsed back into a UrlCommand and then given the ListID
        // and forceChange arguments; the logged string is the bare URL without those arguments.
        String urlCmdCluster = UrlBuilder.buildUrl(UrlScheme.DJCMD, CommandId.OPEN_QUOTE_PAGE.getName());
        UrlCommand cmdCluster = UrlParser.parseUrl(urlCmdCluster);
        cmdCluster.putArg("ListID", listID);
        cmdCluster.putArg("forceChange", "true");
        CommandBus.dispatchCommand(cmdCluster);
        logger.debug("changeQuoteList, command={}", urlCmdCluster);
    }
}
