/*
 * Lists the stages a connection can be in, from none to disconnected.
 */
package com.garnebex.djdatasvc.net;

public enum ConnectState {
    None, Connecting, ConnectOK, ConnectError, Disconnected
}
