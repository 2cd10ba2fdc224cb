/*
 * Receives the outcome of a symbol-list sync: error events, loaded or updated symbol trees, and a
 * final completion notice.
 */
package com.garnebex.djdatasvc.SymbolService.listsync;

import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.event.ErrorInfo;

import java.util.LinkedList;

public interface SymbolListCallback {
    void addPushEvent(ErrorInfo result);

    void onDataLoaded(LinkedList<SymbolTree> changed);
    void onDataUpdated(LinkedList<SymbolTree> changed);
    void onComplete();
}
