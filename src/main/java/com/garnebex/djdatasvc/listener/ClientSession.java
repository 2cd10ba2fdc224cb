/*
 * Callbacks a channel handler uses to reach its owning session: sending packets, fetching the
 * connect packet (whose key WebSocketInitializer puts in the handshake headers), and receiving
 * decoded packets or raw bytes.
 */
package com.garnebex.djdatasvc.listener;

import com.garnebex.djcoretrade.net.endpoint.EndPointType;

import io.netty.channel.ChannelHandlerContext;

import pkt.def.PacketDef;
import pkt.java.BasePacket;
import pkt.java.InterfacePacket;

import pkts.ConnectPacket;

public interface ClientSession {

    InterfacePacket sendPacket(PacketDef packetDef, Object... arg);

    ConnectPacket getConnectPacket();

    void setEndPointType(EndPointType type);

    void handlePacket(ChannelHandlerContext ctx, BasePacket frame);

    void handleBytes(ChannelHandlerContext ctx, byte[] bytes);

}
