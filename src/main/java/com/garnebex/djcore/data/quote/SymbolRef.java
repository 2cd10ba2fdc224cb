/*
 * Ties the subscription of one symbol on a QuoteService to a single on/off flag. Retain subscribes
 * once, release unsubscribes once, and repeating a call in the same direction does nothing. The
 * flag is not a counter, so one release undoes two retains.
 */
package com.garnebex.djcore.data.quote;

import java.util.LinkedList;

public class SymbolRef {
    protected Boolean mRef = false;
    protected QuoteService mQuoteService;
    protected LinkedList<String> mSymbolIDList = new LinkedList<>();
    protected String mSymbolID;

    public SymbolRef(QuoteService service, String symbolId) {
        this.mQuoteService = service;
        this.mSymbolID = symbolId;
    }

    public void retain() {
        if (this.mRef) {
            return;
        }
        this.mRef = true;
        this.mQuoteService.subscribe(this.mSymbolID);
    }

    public void release() {
        if (!this.mRef) {
            return;
        }
        this.mRef = false;
        this.mQuoteService.unsubscribe(this.mSymbolID);
    }

    /**
     * mRef is cleared after this, so a later release does not unsubscribe mSymbolID again.
     */
    public void releaseAll() {
        // Acts only while retained. It unsubscribes the main symbol, then each id held in
        // mSymbolIDList, and then empties that list.
        if (!this.mRef) {
            return;
        }
        this.mRef = false;
        this.mQuoteService.unsubscribe(this.mSymbolID);
        for (String str : this.mSymbolIDList) {
            this.mQuoteService.unsubscribe(str);
        }
        this.mSymbolIDList.clear();
    }

    /**
     * Asks for a refresh of the main symbol only while it is subscribed through this object.
     */
    public void requestRefresh() {
        if (!this.mRef) {
            return;
        }
        this.mQuoteService.requestRefresh(this.mSymbolID);
    }
}
