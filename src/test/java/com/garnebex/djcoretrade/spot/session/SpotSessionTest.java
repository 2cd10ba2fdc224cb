/*
 * Exercises SpotSession over RecordingChannel, which only records connects, disconnects and sent
 * bytes. Outgoing packets go through send, which numbers each packet and writes its C3 frame to
 * the channel. Incoming bytes are pushed by calling onDataReceived directly; the session cuts them
 * into frames and reports the packets to a SpotSessionListener. RecordingListener counts down a
 * latch for each delivered or error packet, so a test awaits the expected count before asserting.
 * connect2 needs setCallback to have been called first, and disconnect stops data delivery but not
 * state reports.
 */
package com.garnebex.djcoretrade.spot.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcoretrade.spot.channel.Channel;
import com.garnebex.djcoretrade.spot.channel.Channel2;
import com.garnebex.djcoretrade.spot.channel.ChannelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkt.java.BasePacket;
import pkt.java.InterfacePacket;
import pkts.AlivePacket;
import pkts.AliveStatusPacket;
import pkts.ContinuePacket;

/**
 * The trade (spot) server session: packet numbering, cutting of received bytes into packets,
 * delivery to the listener, connecting once and disconnecting.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotSessionTest {

    /** A channel that records what the session asks of it. */
    static class RecordingChannel extends Channel2 {
        ChannelListener listener;
        Channel.ChannelState state = Channel.ChannelState.None;
        /**
         * Counts connect3 calls, used to check that connect2 reaches the channel at most once.
         */
        int connects;
        int disconnects;
        /**
         * Raw bytes of each send, in order.
         */
        final List<byte[]> sent = new ArrayList<>();

        @Override public void setListener(ChannelListener l) { listener = l; }
        @Override public void connect3() { connects++; state = Channel.ChannelState.Connecting; }
        @Override public void disconnect2() { disconnects++; }
        @Override public void send(byte[] data, SpotWriteListener l) { sent.add(data); }
        @Override public Channel.ChannelState getState() { return state; }
        @Override public Exception getError() { return null; }
    }

    /** Counts down once per packet or error packet delivered. */
    static class RecordingListener implements SpotSessionListener {
        final List<BasePacket> packets = new ArrayList<>();
        final List<BasePacket> errors = new ArrayList<>();
        final List<Channel.ChannelState> states = new ArrayList<>();
        /**
         * Sized when constructed to the number of packets a test expects; await fails if fewer
         * have arrived after five seconds.
         */
        CountDownLatch latch;

        RecordingListener(int expected) { latch = new CountDownLatch(expected); }

        /**
         * States are recorded but do not count down the latch.
         */
        @Override public void onConnectStateChanged2(SpotSession s, Channel.ChannelState st) { states.add(st); }
        @Override public void onException2(SpotSession s, Exception e) { }
        @Override public synchronized void onPacket(SpotSession s, BasePacket p) { packets.add(p); latch.countDown(); }
        @Override public synchronized void onErrorPacket(SpotSession s, BasePacket p) { errors.add(p); latch.countDown(); }

        void await() throws InterruptedException {
            assertTrue("packets not delivered", latch.await(5, TimeUnit.SECONDS));
        }
    }

    /**
     * Builds the bytes of one C3 frame with the given packet number, as the server would send
     * them.
     */
    private static byte[] frame(int pno, BasePacket packet) {
        return new InterfacePacket("C3", pno, packet).toBinary();
    }

    @Test
    public void sentPacketsAreNumberedFrom0To99ThenWrapToZero() throws Exception {
        RecordingChannel channel = new RecordingChannel();
        SpotSession session = new SpotSession(channel);

        List<Integer> numbers = new ArrayList<>();
        // There are 102 sends so that numbering passes 99 and wraps; send returns the frame with
        // the number it was given.
        for (int i = 0; i < 102; i++) {
            numbers.add(session.send(new AlivePacket(i, 0)).getPacketNum());
        }

        assertEquals(Arrays.asList(0, 1, 2), numbers.subList(0, 3));
        assertEquals(Integer.valueOf(99), numbers.get(99));
        // Sends 100 and 101 are numbered 0 and 1.
        assertEquals(Arrays.asList(0, 1), numbers.subList(100, 102));
        // What reaches the channel is the C3 frame of that packet and number.
        InterfacePacket onWire = InterfacePacket.fromBinary(channel.sent.get(5));
        assertEquals(5, onWire.getPacketNum());
        assertEquals("C3", onWire.getVersion());
        assertEquals(5, ((AlivePacket) onWire.getPacket()).m_seq);
    }

    @Test
    public void bytesSplitAcrossReadsAreJoinedAndAContinuePacketIsUnpacked() throws Exception {
        RecordingChannel channel = new RecordingChannel();
        SpotSession session = new SpotSession(channel);
        RecordingListener listener = new RecordingListener(3);
        session.setCallback(listener);

        AliveStatusPacket first = new AliveStatusPacket();
        first.m_seq = 7;
        first.m_time = "20261213-101500";
        first.m_omit_count = true;
        AlivePacket second = new AlivePacket(8, 0);
        // One frame whose ContinuePacket holds two packets, followed by a plain frame, so three
        // packets must come out.
        byte[] continued = frame(0, new ContinuePacket(new ContinuePacket.Packets(first, second)));
        byte[] single = frame(1, new AlivePacket(9, 0));

        byte[] all = new byte[continued.length + single.length];
        System.arraycopy(continued, 0, all, 0, continued.length);
        System.arraycopy(single, 0, all, continued.length, single.length);
        // Cutting halfway through the first frame forces the session to keep the partial bytes and
        // join them with the next read.
        int cut = continued.length / 2;
        session.onDataReceived(channel, Arrays.copyOfRange(all, 0, cut));
        session.onDataReceived(channel, Arrays.copyOfRange(all, cut, all.length));
        listener.await();

        assertEquals(0, listener.errors.size());
        // The packets inside the continue frame arrive in their own order, ahead of the packet
        // from the following frame.
        assertEquals(7, ((AliveStatusPacket) listener.packets.get(0)).m_seq);
        assertEquals(8, ((AlivePacket) listener.packets.get(1)).m_seq);
        assertEquals(9, ((AlivePacket) listener.packets.get(2)).m_seq);
    }

    @Test
    public void bytesBeforeAFrameAndAnOutOfOrderNumberGoToErrorPackets() throws Exception {
        RecordingChannel channel = new RecordingChannel();
        SpotSession session = new SpotSession(channel);
        RecordingListener listener = new RecordingListener(4);
        session.setCallback(listener);

        byte[] good = frame(0, new AlivePacket(1, 0));
        byte[] junkThenGood = new byte[good.length + 2];
        // Two bytes that start no frame, placed ahead of a valid frame.
        junkThenGood[0] = 'x';
        junkThenGood[1] = 'y';
        System.arraycopy(good, 0, junkThenGood, 2, good.length);
        session.onDataReceived(channel, junkThenGood);
        // Number 5 does not follow 0: reported, and the packet is still delivered.
        session.onDataReceived(channel, frame(5, new AlivePacket(2, 0)));
        listener.await();

        // Four callbacks are expected: the junk bytes and the numbering jump each give an error
        // packet, and both real packets are still delivered.
        assertEquals(2, listener.errors.size());
        assertEquals(2, listener.packets.size());
        assertEquals(2, ((AlivePacket) listener.packets.get(1)).m_seq);
    }

    @Test
    public void connectsOnlyWithACallbackAndOnlyOnce() throws Exception {
        RecordingChannel channel = new RecordingChannel();
        SpotSession session = new SpotSession(channel);

        session.connect2();
        // No callback has been set yet, so connect2 does nothing.
        assertEquals(0, channel.connects);

        session.setCallback(new RecordingListener(0));
        session.connect2();
        session.connect2();
        // The second connect2, made while the channel is already connecting, does not reach the
        // channel again.
        assertEquals(1, channel.connects);
    }

    @Test
    public void afterDisconnectDataIsDroppedButStatesStillReachTheListener() throws Exception {
        RecordingChannel channel = new RecordingChannel();
        SpotSession session = new SpotSession(channel);
        RecordingListener listener = new RecordingListener(1);
        session.setCallback(listener);

        session.disconnect();
        session.disconnect();
        // The repeated disconnect does not reach the channel a second time.
        assertEquals(1, channel.disconnects);

        session.onDataReceived(channel, frame(0, new AlivePacket(1, 0)));
        session.onConnectStateChanged(channel, Channel.ChannelState.Disconnected);

        assertEquals(Arrays.asList(Channel.ChannelState.Disconnected), listener.states);
        // There is no latch here because nothing should arrive; the short pause gives any stray
        // delivery time to show up before the check that none did.
        Thread.sleep(200);
        assertEquals(0, listener.packets.size());
    }
}
