package com.garnebex.djdatasvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.net.ConnectionManager;
import com.garnebex.djdatasvc.net.ServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkt.java.InterfacePacket;
import pkts.AlivePacket;

/**
 * The quote connection's choice of end point after each failure (TCP, then WebSocket, then the next
 * quote server, round and round), and its queue of requests waiting for a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFailoverTest {

    /** Two TCP tries, two WebSocket tries, then the next server; after the last server the first again. */
    @Test
    public void endPointsAfterFailures() throws Exception {
        ServerManager.applyLoginResult(DjHelper.readXmlString(DJLoginResultMSvc.class, ServerChoiceTest.LOGIN_REPLY));
        ServerManager.resetMarketIndex();
        ConnectionManager cm = new ConnectionManager();

        String[] expected = {
                "TCP 127.0.0.1:14530", "TCP 127.0.0.1:14530",
                "WebSocket wss://127.0.0.1/rt", "WebSocket wss://127.0.0.1/rt",
                "TCP localhost:4530", "TCP localhost:4530",
                "WebSocket ws://localhost:9001/rt", "WebSocket ws://localhost:9001/rt",
                "TCP 127.0.0.1:14530"};
        for (String step : expected) {
            cm.advanceEndPoint();
            assertEquals(step, cm.mEndPoint + " " + cm.getServerAddress());
        }
        assertEquals("M1", cm.mServerGroupItem.mID);

        // a fresh start goes back to TCP on the current server
        cm.mEndPoint = EndPointType.None;
        cm.advanceEndPoint();
        assertEquals(EndPointType.TCP, cm.mEndPoint);
        assertEquals(0, cm.mRetryCount);
    }

    static InterfacePacket request(int seq) {
        AlivePacket p = new AlivePacket();
        p.m_seq = seq;
        return new InterfacePacket("C3", seq, p);
    }

    /** A request waits under its key until the reply with its seq; a second one under the same key is refused. */
    @Test
    public void requestsWaitForTheirReply() {
        ConnectionManager cm = new ConnectionManager();
        InterfacePacket first = request(5);
        assertTrue(cm.queuePacket("QuoteRef:2330", first));
        assertFalse(cm.queuePacket("QuoteRef:2330", request(6)));
        assertTrue(cm.queuePacket("QuoteRef:2317", request(7)));

        assertNull(cm.removeQueuedPacket(6));
        assertSame(first, cm.removeQueuedPacket(5));
        assertTrue(cm.queuePacket("QuoteRef:2330", request(8)));   // the key is free again

        // a seq seen again (the numbers wrapped) drops everything still waiting
        assertTrue(cm.queuePacket("QuoteRef:1101", request(7)));
        assertNull(cm.removeQueuedPacket(8));
        assertFalse(cm.queuePacket("QuoteRef:1101", request(9)));
    }
}
