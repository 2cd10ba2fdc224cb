/*
 * Drives SpotChannel over the in-memory Transport to check the handshake, encryption, refusal and
 * resend paths. connect() wires Transport into a SpotSession, a SpotSessionHandler and a
 * SpotChannel. The handler carries a SecureHandshaker built from a fresh RSA key pair, and the
 * channel's callback is Events, which records states and packets. The test plays the server: it
 * feeds packets in through Transport.fromServer and reads the client's frames back from
 * Transport.sent. The recording lists are copy-on-write and results are polled with waitFor, so
 * the assertions still hold if delivery happens on a thread other than the test's. The resend test
 * replaces the handshake with PlainSession and chains the old channel into the new one.
 */
package com.garnebex.djcoretrade.spot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcoretrade.handshake.HandshakeFactory;
import com.garnebex.djcoretrade.handshake.SecureHandshaker;
import com.garnebex.djcoretrade.net.endpoint.ConnAuthConfig;
import com.garnebex.djcoretrade.session.SessionCallback;
import com.garnebex.djcoretrade.session.SessionHandler;
import com.garnebex.djcoretrade.session.SessionInfo;
import com.garnebex.djcoretrade.session.SpotSessionHandler;
import com.garnebex.djcoretrade.spot.SpotConnection.ConnectState;
import com.garnebex.djcoretrade.spot.channel.Channel;
import com.garnebex.djcoretrade.spot.channel.Channel2;
import com.garnebex.djcoretrade.spot.channel.ChannelListener;
import com.garnebex.djcoretrade.spot.session.SpotSession;
import com.garnebex.djcoretrade.spot.session.SpotWriteListener;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkt.cipher.Alg;
import pkt.cipher.ClientPktCipher;
import pkt.enums.PayloadType;
import pkt.field.values.Omits;
import pkt.java.BasePacket;
import pkt.java.CodecFormat;
import pkt.java.InterfacePacket;
import pkts.AlivePacket;
import pkts.EncryptPacket;
import pkts.HelloChallengePacket;
import pkts.HelloPacket;
import pkts.HelloResponsePacket;
import pkts.HelloStatusPacket;

/**
 * Connecting to the trade (spot) server: the transport comes up, the secure handshake runs
 * (Hello, challenge, RSA response, encrypted HelloStatus with the AES key), then packets travel
 * AES-encrypted; a refused handshake ends the connection; sent packets are resent after the
 * server's last acknowledged number on a new connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotChannelTest {

    /** The transport: keeps what is sent, hands the session what the server sends. */
    static class Transport extends Channel2 {
        /**
         * SpotSession sets this through setListener. Both up and fromServer push through it, so
         * they only work once the session has been built over this transport.
         */
        ChannelListener listener;
        Channel.ChannelState state = Channel.ChannelState.None;
        /**
         * Each array is one frame the client wrote, in write order; sentPacket(i) decodes the i-th
         * frame.
         */
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        /**
         * Packet number stamped on the next server frame. It is incremented on each fromServer
         * call, so server frames are numbered 0, 1, 2 and so on.
         */
        int serverPno;
        /**
         * Counts disconnect2 calls so a test can check that the transport was torn down exactly
         * once.
         */
        int disconnects;

        @Override public void setListener(ChannelListener l) { listener = l; }
        /**
         * Only moves to Connecting. The test reports ConnectOK itself through up(), which keeps
         * the connect request separate from the transport coming up.
         */
        @Override public void connect3() {
            state = Channel.ChannelState.Connecting;
            listener.onConnectStateChanged(this, state);
        }
        @Override public void disconnect2() { disconnects++; }
        @Override public void send(byte[] data, SpotWriteListener l) { sent.add(data); }
        @Override public Channel.ChannelState getState() { return state; }
        @Override public Exception getError() { return null; }

        /**
         * Reports the transport as connected, which is what leads the client to write its Hello as
         * frame 0.
         */
        void up() {
            state = Channel.ChannelState.ConnectOK;
            listener.onConnectStateChanged(this, state);
        }

        void fromServer(BasePacket packet) {
            // Wraps the packet in a C3 frame with the next server number and hands the raw bytes
            // to the listener, the same way a socket read would.
            listener.onDataReceived(this, new InterfacePacket("C3", serverPno++, packet).toBinary());
        }

        BasePacket sentPacket(int index) throws Exception {
            // Waits until the client has written at least index+1 frames, then decodes that frame.
            waitFor(() -> sent.size() > index);
            return InterfacePacket.fromBinary(sent.get(index)).getPacket();
        }
    }

    /**
     * Records every connection state and every decoded packet the channel reports; the error,
     * exception and raw-packet callbacks are ignored.
     */
    static class Events implements SpotChannelCallback {
        final List<ConnectState> states = new CopyOnWriteArrayList<>();
        final List<BasePacket> packets = new CopyOnWriteArrayList<>();

        @Override public void onConnectStateChanged(SpotConnection c, ConnectState s) { states.add(s); }
        @Override public void onPacketAvailable(SpotConnection c, BasePacket p) { packets.add(p); }
        @Override public void onPacketError(SpotConnection c, BasePacket p) { }
        @Override public void onException(SpotConnection c, Exception e) { }
        @Override public void onRawPacketReceived(SpotConnection c, BasePacket p) { }
    }

    interface Condition { boolean met(); }

    /**
     * Polls up to 500 times at 10 ms intervals, about five seconds in all, then fails the test if
     * the condition still does not hold.
     */
    static void waitFor(Condition c) throws InterruptedException {
        for (int i = 0; i < 500 && !c.met(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", c.met());
    }

    private static final PayloadType BIN = PayloadType.Binary;
    private static final CodecFormat MSGPACK = CodecFormat.MsgPack;

    private KeyPair keys;
    private Transport transport;
    private Events events;
    private SpotChannel spot;

    private void connect() throws Exception {
        // A new 1024-bit RSA pair is made on each connect. The private half goes into the client's
        // auth config, and the fake server works with the public half.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        keys = kpg.generateKeyPair();

        transport = new Transport();
        SpotSession session = new SpotSession(transport);
        SpotSessionHandler.SessionTimeouts timeouts = new SpotSessionHandler.SessionTimeouts();
        // All four timeouts are set to 60 seconds so that no session timer fires during a test.
        timeouts.ConnectTimeout = 60000;
        timeouts.AliveTimeout = 60000;
        timeouts.IdleTimeout = 60000;
        timeouts.ResumeTimeout = 60000;
        SpotSessionHandler handler = new SpotSessionHandler(timeouts);
        SecureHandshaker handshaker = new SecureHandshaker();
        handshaker.setChannel(session);
        // The app id, the version C3 and the magic bytes given here are what the Hello must carry,
        // as helloAndChallenge checks.
        handshaker.setFactory(new HandshakeFactory(new ConnAuthConfig("app7", "", "C3",
                "MAGIC".getBytes(), keys.getPrivate().getEncoded())));
        handler.setHandshake(handshaker);

        // No previous channel is given, so there is nothing to resend from.
        spot = new SpotChannel(session, handler, null);
        events = new Events();
        spot.setSpotChannelCallback(events);
        // Connects with no session info; the transport stays at Connecting until up() below.
        spot.connect(null);
        transport.up();
    }

    /** Runs Hello and the challenge; returns the server's half of the RSA pair. */
    private ClientPktCipher helloAndChallenge(byte[] random) throws Exception {
        // Frame 0 must be the client's Hello, sent once the transport has come up.
        HelloPacket hello = (HelloPacket) transport.sentPacket(0);
        assertEquals("app7", hello.m_app);
        assertEquals("C3", hello.m_ver);
        assertArrayEquals("MAGIC".getBytes(), hello.m_magic);

        // The challenge carries the random bytes the client must echo back, and it names RSA as
        // the cipher.
        transport.fromServer(new HelloChallengePacket(0, random, "RSA"));
        ClientPktCipher server = new ClientPktCipher();
        server.initAsymKila(Alg.RSA, keys.getPublic().getEncoded());
        // Frame 1 is the client's HelloResponse encrypted under RSA. Decrypting it with the public
        // half shows that the client signed with the configured private half.
        EncryptPacket enc = (EncryptPacket) transport.sentPacket(1);
        assertEquals("RSA", enc.m_etype);
        HelloResponsePacket response = (HelloResponsePacket) server.de_crypt(enc, BIN, MSGPACK);
        assertArrayEquals(random, response.m_random);
        assertTrue(response.m_omit_cid);
        return server;
    }

    @Test
    public void secureHandshakeConnectsAndPacketsTravelUnderTheSessionKey() throws Exception {
        connect();
        ClientPktCipher server = helloAndChallenge(new byte[] {9, 8, 7, 6});

        byte[] key = new byte[16];
        // The fixed seed 3 gives the same 16-byte AES key on every run.
        new java.util.Random(3).nextBytes(key);
        // The status carries the client id, continue flag 1, the AES key and 4 as the server's
        // last acknowledged number; getSessionData reads these back below.
        HelloStatusPacket status = new HelloStatusPacket(0, 0, Omits.OmitString, Omits.OmitString,
                "cid-1", 1, key, 4, "20261213-101500");
        status.m_address = "10.0.0.1";
        // The success status is sent RSA-encrypted. The second test shows that the same status
        // sent in plain form does not connect.
        transport.fromServer(server.encryptAsym(status, Alg.RSA, BIN, MSGPACK));
        waitFor(() -> events.states.contains(ConnectState.SpotConnected));

        // The transport states come first, Connecting then Connected, ahead of the spot-level
        // SpotConnected.
        assertEquals(ConnectState.ChannelConnecting, events.states.get(0));
        assertEquals(ConnectState.ChannelConnected, events.states.get(1));
        SessionInfo session = spot.getSessionData();
        assertEquals("cid-1", session.cid);
        assertTrue(session.isContinue);
        assertEquals(4, session.lastServerAckPNO);
        assertEquals("10.0.0.1", session.serverAddress);

        // The fake server switches to the key it handed out, so both directions can be checked
        // under AES.
        server.initAESKila(key);
        spot.sendPacket(new AlivePacket(1, 55), true);
        // Frame 2, the first frame after the handshake, is AES-encrypted.
        EncryptPacket out = (EncryptPacket) transport.sentPacket(2);
        assertEquals("AES", out.m_etype);
        assertEquals(55, ((AlivePacket) server.de_crypt(out, BIN, MSGPACK)).m_count);

        // A server packet encrypted under the same key reaches the callback decrypted, as the only
        // packet delivered.
        transport.fromServer(server.encryptAES(new AlivePacket(2, 66), BIN, MSGPACK));
        waitFor(() -> events.packets.size() == 1);
        assertEquals(66, ((AlivePacket) events.packets.get(0)).m_count);
    }

    @Test
    public void plainSuccessStatusIsRefusedAndAnErrorStatusEndsTheConnection() throws Exception {
        connect();
        helloAndChallenge(new byte[] {1, 2, 3});

        // This status has the same success fields as the first test's but is sent unencrypted, and
        // it must not lead to SpotConnected.
        transport.fromServer(new HelloStatusPacket(0, 0, Omits.OmitString, Omits.OmitString,
                "cid-2", 0, new byte[16], 0, "20261213-101500"));
        // Status code 3 with an error name and text is the refusal that has to end the connection.
        HelloStatusPacket error = new HelloStatusPacket(0, 3, "E_AUTH", "refused",
                "", 0, new byte[0], 0, "20261213-101500");
        transport.fromServer(error);
        waitFor(() -> events.states.contains(ConnectState.SpotConnectError));

        assertFalse(events.states.contains(ConnectState.SpotConnected));
        // The refusal tears the transport down exactly once.
        assertEquals(1, transport.disconnects);
        // Nothing is sent once the connection has failed.
        int sent = transport.sent.size();
        spot.sendPacket(new AlivePacket(3, 1), false);
        assertEquals(sent, transport.sent.size());
    }

    /** A session layer that lets packets through and connects when told to. */
    static class PlainSession implements SessionHandler {
        @Override public void suspend() { }
        @Override public void setChannel(SpotSession conn) { }
        @Override public void setCallback(SessionCallback notify) { }
        @Override public void start2(SessionInfo info) { }
        @Override public void stop(boolean notifyserver) { }
        @Override public boolean handlePacket(BasePacket packet) { return false; }
        @Override public BasePacket encode(BasePacket packet) { return packet; }
        @Override public void resume() { }
        @Override public BasePacket decode(BasePacket packet) { return packet; }
    }

    /**
     * Builds a channel over t, chained to previous. It marks the channel connected by calling
     * onSessionConnected directly, with lastServerAck as the server's last acknowledged number, so
     * no handshake runs.
     */
    private SpotChannel connectedPlain(Transport t, SpotChannel previous, int lastServerAck) throws Exception {
        SpotSession session = new SpotSession(t);
        PlainSession handler = new PlainSession();
        SpotChannel channel = new SpotChannel(session, handler, previous);
        channel.setSpotChannelCallback(new Events());
        channel.connect(new SessionInfo());
        t.up();
        SessionInfo info = new SessionInfo();
        info.lastServerAckPNO = lastServerAck;
        channel.onSessionConnected(handler, info, new Date());
        return channel;
    }

    @Test
    public void aNewConnectionResendsWhatFollowsTheLastAcknowledgedPacket() throws Exception {
        Transport first = new Transport();
        // A last ack of -1 means nothing on the first connection has been acknowledged.
        SpotChannel old = connectedPlain(first, null, -1);
        for (int i = 0; i < 4; i++) {
            // Four packets with sequence 0 to 3 go out on the first transport, and the channel
            // keeps them so they can be resent later.
            old.sendPacket(new AlivePacket(i, 0), false);
        }
        old.disconnect(false);

        Transport second = new Transport();
        // The server has acknowledged up to 1, so only packets 2 and 3 should go out again on the
        // second transport.
        SpotChannel renewed = connectedPlain(second, old, 1);
        renewed.resendAfterLastAck();

        List<Integer> resent = new ArrayList<>();
        for (byte[] b : second.sent) {
            // Each resent frame's m_seq shows which original packet it is.
            resent.add(((AlivePacket) InterfacePacket.fromBinary(b).getPacket()).m_seq);
        }
        assertEquals(java.util.Arrays.asList(2, 3), resent);

        // The queue is cleared: a second resend sends nothing more.
        renewed.resendAfterLastAck();
        assertEquals(2, second.sent.size());
    }
}
