/*
 * Receives the outcome of a SymbolInfoWrapper lookup: the built info or an error.
 */
package com.garnebex.djcoretrade.dataagent.symbolInfo;

public interface SymbolInfoCallback {
    void onSymbolInfoReady(String id, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo);
    void onSymbolInfoError(String id, String recvCmdId, String errorMsg);
}
