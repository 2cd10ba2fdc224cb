package com.garnebex.djdatasvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garnebex.djdatasvc.codec.frame.FrameDecoder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkt.java.InterfacePacket;
import pkts.AlivePacket;

/**
 * The quote client's frame decoder on the channel: whole frames out of a byte stream that arrives
 * in pieces, and bad bytes dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameDecoderTest {

    static byte[] frame(int pno) {
        AlivePacket p = new AlivePacket();
        p.m_seq = pno;
        return new InterfacePacket("C3", pno, p).toBinary();
    }

    static byte[] read(EmbeddedChannel ch) {
        ByteBuf b = ch.readInbound();
        if (b == null) return null;
        byte[] out = ByteBufUtil.getBytes(b);
        b.release();
        return out;
    }

    /** Two frames split across three reads come out whole, one each, with nothing left over. */
    @Test
    public void framesOutOfPieces() throws Exception {
        byte[] a = frame(1), b = frame(0x3FF);
        byte[] stream = new byte[a.length + b.length];
        System.arraycopy(a, 0, stream, 0, a.length);
        System.arraycopy(b, 0, stream, a.length, b.length);

        EmbeddedChannel ch = new EmbeddedChannel(new FrameDecoder());
        ch.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(stream, 0, 3)));
        assertNull(read(ch));                                   // length not yet complete
        ch.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(stream, 3, a.length + 2)));
        assertArrayEquals(a, read(ch));
        assertNull(read(ch));
        ch.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(stream, a.length + 2, stream.length)));
        assertArrayEquals(b, read(ch));
        assertEquals(0x3FF, InterfacePacket.fromBinary(b).getPacketNum());
        ch.finishAndReleaseAll();
    }

    /** Bytes before the start byte are skipped; a frame whose last byte is not the end byte is dropped. */
    @Test
    public void badBytesDropped() {
        byte[] good = frame(2);
        byte[] broken = frame(3);
        broken[broken.length - 1] = 'x';

        EmbeddedChannel ch = new EmbeddedChannel(new FrameDecoder());
        byte[] junk = {'z', 'z'};
        ch.writeInbound(Unpooled.wrappedBuffer(junk, broken, good));
        assertArrayEquals(good, read(ch));
        assertNull(read(ch));
        ch.finishAndReleaseAll();
    }
}
