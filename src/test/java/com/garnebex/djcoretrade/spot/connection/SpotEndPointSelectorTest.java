/*
 * Checks SpotEndPointSelector over two groups with retryCount 2. The first group holds a TCP, a
 * long-polling and a WebSocket end point, and the second group holds one TCP end point. In this
 * test reportResult(true) counts a failure and reportResult(false) a success. Two failures in a
 * row move to the next end point, passing over long-polling, and after the last end point it wraps
 * to the first. getCurrentConnection builds the transport that matches the kind of the current end
 * point.
 */
package com.garnebex.djcoretrade.spot.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.ConnSetting;
import com.garnebex.djcoretrade.net.endpoint.LongPollingEndPoint;
import com.garnebex.djcoretrade.net.endpoint.TcpEndPoint;
import com.garnebex.djcoretrade.net.endpoint.WebSocketEndPoint;
import com.garnebex.djcoretrade.spot.transport.SpotTcpChannel;
import com.garnebex.djcoretrade.spot.transport.WebSocketClient;

import org.junit.Test;

/**
 * Fail-over between the trade server's end points: TCP and WebSocket end points of every group in
 * turn, the next one after retryCount failures in a row, back to the first after the last.
 */
public class SpotEndPointSelectorTest {

    private static SpotEndPointSelector selector() throws Exception {
        ConnSetting setting = new ConnSetting();
        // Two failures in a row are needed before the selector leaves an end point.
        setting.retryCount = 2;
        BrokerEntry first = new BrokerEntry("g1", "first");
        first.addEndPoint(new TcpEndPoint("a.example:4000"));
        // This entry sits between the TCP and WebSocket entries, and the selector never stops on
        // it.
        first.addEndPoint(new LongPollingEndPoint("http://c.example/lp"));
        first.addEndPoint(new WebSocketEndPoint("wss://b.example/spot"));
        BrokerEntry second = new BrokerEntry("g2", "second");
        second.addEndPoint(new TcpEndPoint("d.example:4001"));
        setting.addGroup(first);
        setting.addGroup(second);
        return new SpotEndPointSelector(setting);
    }

    @Test
    public void movesOnAfterRetryCountFailuresSkipsLongPollingAndWraps() throws Exception {
        SpotEndPointSelector s = selector();
        // At the start, the first end point of the first group is current.
        assertEquals("a.example:4000", s.getCurrentEndPoint().getAddress());

        s.reportResult(true);
        assertEquals("a.example:4000", s.getCurrentEndPoint().getAddress());
        s.reportResult(true);
        // The second failure moves on, past the long-polling entry, to the WebSocket end point.
        assertTrue(s.getCurrentEndPoint() instanceof WebSocketEndPoint);

        // A success clears the count, so one more failure does not move on.
        s.reportResult(true);
        s.reportResult(false);
        s.reportResult(true);
        assertTrue(s.getCurrentEndPoint() instanceof WebSocketEndPoint);
        s.reportResult(true);
        assertEquals("d.example:4001", s.getCurrentEndPoint().getAddress());

        // Two failures at the last end point of the last group wrap back to the very first one.
        s.reportResult(true);
        s.reportResult(true);
        assertEquals("a.example:4000", s.getCurrentEndPoint().getAddress());
    }

    @Test
    public void buildsTheTransportOfTheCurrentEndPoint() throws Exception {
        SpotEndPointSelector s = selector();
        // The TCP end point yields a SpotTcpChannel whose text names its host.
        assertTrue(s.getCurrentConnection() instanceof SpotTcpChannel);
        assertTrue(s.getCurrentConnection().toString().contains("a.example"));

        s.reportResult(true);
        s.reportResult(true);
        // After moving on, the transport is built for the WebSocket end point instead.
        assertTrue(s.getCurrentConnection() instanceof WebSocketClient);
        assertTrue(s.getCurrentConnection().toString().contains("b.example"));
    }
}
