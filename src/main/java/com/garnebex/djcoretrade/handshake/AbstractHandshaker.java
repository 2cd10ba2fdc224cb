/*
 * Holds the state shared by the handshake implementations: the current State, the factory, the
 * session channel and the callback, which callers set before start. Subclasses move mState forward
 * and write through the channel with sendPacket, which reports a failed write as false instead of
 * throwing.
 */
package com.garnebex.djcoretrade.handshake;

import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;

import com.garnebex.djcoretrade.spot.session.SpotSession;

abstract public class AbstractHandshaker implements Handshaker {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(State.class);

    protected AbstractHandshaker() {

    }

    public void setFactory(HandshakeFactory factory) {
        mFactory = factory;
    }

    public void setChannel(SpotSession vaChannel) {
        mChannel = vaChannel;
    }

    /**
     * Starts at Init, and isOk becomes true only once a subclass sets Ok.
     */
    protected State mState = State.Init;
    protected HandshakeFactory mFactory;
    protected SpotSession mChannel;
    protected HandshakeCallback mCallback;

    @Override
    public boolean isOk() {
        return mState == State.Ok;
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public void setCallback(HandshakeCallback callback) {
        mCallback = callback;
    }

    /**
     * Any exception from the send, including one caused by an unset channel, is logged and turned
     * into a false result.
     */
    protected boolean sendPacket(BasePacket pkt) {
        boolean success = false;
        try {
            logger.info("**Spot handshaker write packet. Channel={} Packet={}", mChannel, pkt);
            mChannel.send(pkt);
            success = true;
        } catch (Exception e1) {
            logger.error("**Spot call writePacket() throws exception:[{}]", e1);
        }
        return success;
    }

    public enum State {
        Init,
        Handshaking,
        Ok,
        Failure,
        Timeout
    }
}
