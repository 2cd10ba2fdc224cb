/*
 * Callbacks a SpotSession makes to its owner: state changes, exceptions from the channel, ordinary
 * packets, and ErrorPackets, which get their own method.
 */
package com.garnebex.djcoretrade.spot.session;

import com.garnebex.djcoretrade.spot.channel.Channel2;

import pkt.java.BasePacket;

/**
 * SpotSession 的连接状态和消息回调
 */
public interface SpotSessionListener {

    void onConnectStateChanged2(SpotSession session, Channel2.ChannelState channelState);

    void onException2(SpotSession session, Exception e);

    /**
     * Called once for each packet inside a ContinuePacket, rather than once for the container.
     */
    void onPacket(SpotSession session, BasePacket packet);

    /**
     * 处理 ErrorPacket
     */
    void onErrorPacket(SpotSession session, BasePacket packet);

}
