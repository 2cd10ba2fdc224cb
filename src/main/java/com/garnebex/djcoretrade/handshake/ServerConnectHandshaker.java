/*
 * Performs a plain handshake with no encryption: start sends a ServerConnect packet without a cid,
 * and a ServerConnectStatus reply sets Ok. Packets pass through encrypt and decrypt unchanged,
 * there is no session, and the server time is the local clock.
 */
package com.garnebex.djcoretrade.handshake;

import java.util.Date;

import org.slf4j.LoggerFactory;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

import pkts.ServerConnectPacket;

import com.garnebex.djcoretrade.session.SessionInfo;

public class ServerConnectHandshaker extends AbstractHandshaker {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(ServerConnectHandshaker.class);

    @Override
    public void start(SessionInfo sessionInfo) {
        ServerConnectPacket pkt = new ServerConnectPacket();
        pkt.m_omit_cid = true;
        sendPacket(pkt);
    }

    @Override
    public SessionInfo getSession() {
        return null;
    }

    /**
     * Any other packet type returns false and leaves the state as it was, so this handshake never
     * reaches Failure.
     */
    @Override
    public boolean handlePacket(BasePacket basePacket) {
        if (basePacket.getPacketType() == PacketDef.ServerConnectStatus) {
            this.mState = State.Ok;
            return true;
        }
        return false;
    }

    @Override
    public Date getServerTime() {
        return new Date();
    }

    @Override
    public BasePacket encrypt(BasePacket packet) {
        return packet;
    }

    @Override
    public BasePacket decrypt(BasePacket packet) {
        return packet;
    }

}
