package pkt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkt.cutter.BinPacketCutter;
import pkt.cutter.JsonPacketCutter;
import pkt.java.BasePacket;
import pkt.java.CutErrorPacket;
import pkt.java.CutPnoErrorPacket;
import pkt.java.InterfacePacket;
import pkt.java.PacketDecodeException;
import pkts.AlivePacket;
import pkts.QuoteUpdatePacket;

/**
 * Frames (START, hex length, p_no, p_ver, payload, END) written and read back, cut out of a byte
 * stream, and refused when cut short or malformed.
 */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

	static byte[] frame(String pVer, int pNo, BasePacket p) {
		return new InterfacePacket(pVer, pNo, p).toBinary();
	}

	static byte[] concat(byte[]... parts) {
		java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
		for (byte[] b : parts) bo.write(b, 0, b.length);
		return bo.toByteArray();
	}

	/** Each p_ver picks its payload codec: C1 JSON, C2 Mson, C3 MsgPack. */
	@Test
	public void frameRoundTripPerCodec() throws Exception {
		for (String ver : new String[] {"C1", "C2", "C3"}) {
			byte[] raw = frame(ver, 0x2A, PacketCodecTest.quoteUpdate(2));
			String text = new String(raw, "ISO-8859-1");
			int nDelimit = text.indexOf('\0');
			assertEquals(0x01, raw[0]);
			assertEquals(0x02, raw[raw.length - 1]);
			assertEquals(raw.length - nDelimit - 2, Integer.parseInt(text.substring(1, nDelimit), 16));
			assertTrue(text.startsWith("\u00002A\u0000" + ver + "\u0000", nDelimit));
			InterfacePacket ip = InterfacePacket.fromBinary(raw);
			assertEquals(ver, ip.getVersion());
			assertEquals(0x2A, ip.getPacketNum());
			assertEquals(0x2A, ip.getPacket().getPNO());
			PacketCodecTest.assertQuoteUpdate(2, ip.getPacket());
		}
	}

	/** A WebSocket text frame carries the envelope as JSON, the packet as an object under "p". */
	@Test
	public void jsonEnvelopeRoundTrip() throws Exception {
		String json = new InterfacePacket("C1", 7, PacketCodecTest.quoteUpdate(1)).toJsonString();
		org.json.JSONObject obj = new org.json.JSONObject(json);
		assertEquals(2, obj.getJSONObject("p").getInt("pt"));
		InterfacePacket ip = InterfacePacket.fromJson(json);
		assertEquals("C1", ip.getVersion());
		assertEquals(7, ip.getPacketNum());
		PacketCodecTest.assertQuoteUpdate(1, ip.getPacket());
	}

	/** An error packet's envelope (p_no -1) reads back from JSON. */
	@Test
	public void errorPacketJsonEnvelope() throws Exception {
		String json = InterfacePacket.createErrorPacket(PacketCodecTest.quoteUpdate(1)).toJsonString();
		assertEquals(-1, InterfacePacket.fromJson(json).getPacketNum());
	}

	/** The quote server echoes request numbers up to 0x400, three hex digits. */
	@Test
	public void packetNumberOfThreeHexDigits() throws Exception {
		InterfacePacket ip = InterfacePacket.fromBinary(frame("C3", 0x400, new AlivePacket(0x400, 1)));
		assertEquals(0x400, ip.getPacketNum());
		assertEquals(0x400, ((AlivePacket) ip.getPacket()).m_seq);
	}

	@Test
	public void malformedFramesAreRefused() throws Exception {
		byte[] good = frame("C3", 1, new AlivePacket(1, 2));
		byte[] noStart = good.clone();
		noStart[0] = 'x';
		byte[] noEnd = good.clone();
		noEnd[good.length - 1] = 0;
		byte[] wrongLength = good.clone();
		wrongLength[1] = (byte) (wrongLength[1] == '9' ? '8' : '9');
		byte[] shortPayload = concat(java.util.Arrays.copyOf(good, good.length - 3), new byte[] {2});
		byte[] noDelimiters = new byte[] {1, 'A', 2};
		byte[] badPayload = InterfacePacket.toRaw(1, "C3", new byte[] {'0', (byte) 0xC1});
		for (byte[] bad : new byte[][] {new byte[0], noStart, noEnd, wrongLength, shortPayload, noDelimiters, badPayload}) {
			try {
				InterfacePacket.fromBinary(bad);
				fail("accepted " + new pkt.util.BArray(bad).toHexString());
			} catch (PacketDecodeException | pkt.codec.msgpack.InvalidMsgPackDataException expected) {
			}
		}
	}

	/** The cutter keeps a frame cut short until the rest arrives and checks that p_no runs in order. */
	@Test
	public void cutterJoinsPiecesAndChecksOrder() throws Exception {
		byte[] f0 = frame("C3", 0, new AlivePacket(0, 10));
		byte[] f1 = frame("C2", 1, PacketCodecTest.quoteUpdate(1));
		byte[] f3 = frame("C3", 3, new AlivePacket(3, 13));
		byte[] stream = concat(f0, f1, f3);

		BinPacketCutter cutter = new BinPacketCutter();
		int cut = f0.length + 5;
		cutter.putData(java.util.Arrays.copyOf(stream, cut));
		List<BasePacket> first = cutter.cut();
		assertEquals(1, first.size());
		assertEquals(10, ((AlivePacket) first.get(0)).m_count);

		cutter.putData(java.util.Arrays.copyOfRange(stream, cut, stream.length));
		List<BasePacket> rest = cutter.cut();
		assertEquals(3, rest.size());
		PacketCodecTest.assertQuoteUpdate(1, (QuoteUpdatePacket) rest.get(0));
		CutPnoErrorPacket gap = (CutPnoErrorPacket) rest.get(1);
		assertEquals(1, gap.getPrevNo());
		assertEquals(3, gap.getCurrentNo());
		assertEquals(13, ((AlivePacket) rest.get(2)).m_count);
		assertEquals(0, cutter.cut().size());
	}

	/** A first frame numbered above 99 is reported and kept; JSON frames sent back to back are each cut once. */
	@Test
	public void cuttersTakeHighFirstNumberAndJoinedJson() throws Exception {
		BinPacketCutter bin = new BinPacketCutter();
		bin.putData(frame("C3", 0x400, new AlivePacket(0x400, 1)));
		List<BasePacket> out = bin.cut();
		assertEquals(0x400, ((CutPnoErrorPacket) out.get(0)).getCurrentNo());
		assertEquals(1, ((AlivePacket) out.get(1)).m_count);

		JsonPacketCutter json = new JsonPacketCutter();
		json.putData((new InterfacePacket("C1", 1, new AlivePacket(1, 11)).toJsonString()
				+ new InterfacePacket("C1", 2, new AlivePacket(2, 12)).toJsonString()).getBytes("UTF-8"));
		out = json.cut();
		assertEquals(2, out.size());
		assertEquals(12, ((AlivePacket) out.get(1)).m_count);
		assertEquals(0, json.cut().size());
	}

	@Test
	public void cutterReportsBadBytes() throws Exception {
		byte[] f0 = frame("C3", 0, new AlivePacket(0, 10));
		byte[] badEnd = frame("C3", 1, new AlivePacket(1, 11));
		badEnd[badEnd.length - 1] = 0x07;
		BinPacketCutter cutter = new BinPacketCutter();
		cutter.putData(concat(new byte[] {'j', 'u', 'n', 'k'}, f0, badEnd));
		List<BasePacket> out = cutter.cut();
		assertEquals(3, out.size());
		assertArrayEquals(new byte[] {'j', 'u', 'n', 'k'}, ((CutErrorPacket) out.get(0)).getErrorBytes());
		assertEquals(10, ((AlivePacket) out.get(1)).m_count);
		assertArrayEquals(badEnd, ((CutErrorPacket) out.get(2)).getErrorBytes());
	}
}
