/*
 * Defines the handshake contract: call start with a session, feed received packets to handlePacket
 * until isOk is true, then pass ordinary traffic through encrypt and decrypt.
 */
package com.garnebex.djcoretrade.handshake;

import java.util.Date;

import pkt.java.BasePacket;

import com.garnebex.djcoretrade.session.SessionInfo;

public interface Handshaker  {
    AbstractHandshaker.State getState();

    void setCallback(HandshakeCallback callback);

    SessionInfo getSession();

    void start(SessionInfo sessionInfo);

    boolean handlePacket(BasePacket basePacket);

    Date getServerTime();

    BasePacket encrypt(BasePacket packet);

    BasePacket decrypt(BasePacket packet);

    boolean isOk();


}
