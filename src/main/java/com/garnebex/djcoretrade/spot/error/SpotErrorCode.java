/*
 * Defines the error codes for the spot channel and session layers, each pairing a short code
 * string with a message, exposed through the CodedItem getters. SpotSocketChannel builds
 * BusinessExceptions from ChannelException and ChannelConnectError.
 */
package com.garnebex.djcoretrade.spot.error;

import com.garnebex.djcore.event.CodedItem;

public enum SpotErrorCode implements CodedItem {
    // Netty channel
    ChannelException("C_0001", "netty exception"),
    ChannelConnectError("C_0002", "netty connect error"),
    // Spot connection
    SpotConnectWriteError("C_S1001", "spotchannel write error"),
    SpotConnectTimeout("C_S1002", "spotchannel connect timeout"),
    SpotConnectFailReturn("C_S1003", "spotchannel connect fail"),
    // Spot session
    SpotSessionServerIdle("C_S2001", "spotchannel server idle"),
    SpotSessionWriteError("C_S2002", "spotchannel write error"),
    SpotSessionHandshakeError("C_S2003", "spotchannel handshake error"),
    SpotSessionHandshakeTimeout("C_S2004", "spotchannel hanshake timeout"),
    SpotSessionResumeTimeout("C_S2005", "spotchannel resume timeout");



    /**
     * Code string such as "C_S1002". Groups are marked by prefix: C_0 for the Netty channel, C_S1
     * for connection, C_S2 for session.
     */
    private final String m_errCode;
    private final String m_errMsg;


    SpotErrorCode(String code, String message) {
        m_errCode = code;
        m_errMsg = message;
    }

    @Override
    public String getCode() {
        return m_errCode;
    }


    /**
     * Returns the message text, not the constant name: ChannelConnectError gives "netty connect
     * error".
     */
    @Override
    public String getName() {
        return m_errMsg;
    }



}
