/*
 * Pairs a system-level event kind with an untyped payload. Receivers switch on mKind to decide how
 * to read mTypeObj.
 */
package com.garnebex.djcore.event;

public class SystemEvent extends BaseEvent {
    public enum SystemEventKind {
        AppState,
        ShowError,
        ShowWaiting,
        ConnectState,
        RTMsg,
        DupUser,
        ReUploadPortfolio,
        WebUserApi,
        SwitchQuoteServer,
    }

    public SystemEventKind mKind;
    public Object mTypeObj;

    public SystemEvent(SystemEventKind kind, Object typeObj) {
        mKind = kind;
        this.mTypeObj = typeObj;
    }
}
