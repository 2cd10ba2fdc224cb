/*
 * Declares an empty interface that handshakers accept through setCallback.
 */
package com.garnebex.djcoretrade.handshake;

public interface HandshakeCallback {
}
