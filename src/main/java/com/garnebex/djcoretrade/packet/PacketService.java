/*
 * Contract for a packet connection: callers queue PacketRequest objects, receive inbound packets
 * through one PacketCallback, and identify the session by TSID.
 */
package com.garnebex.djcoretrade.packet;

import pkt.java.BasePacket;

public interface PacketService {

    String getTsid();

    void sendRequest(PacketRequest req);

    void setPacketCallback(PacketCallback callback);

    interface PacketCallback {
        void onPacket(BasePacket pkt);
    }

    interface PacketRequest {
        boolean isValid();
        BasePacket getPacket();
    }
}
