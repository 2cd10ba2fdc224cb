/*
 * Round-trips packets through three payload codecs: the binary one (toBytes and
 * Decoder.fromBytes), JSON, and MsgPack. quoteUpdate and helloStatus build fixed packets, and
 * assertQuoteUpdate and assertHelloStatus check a decoded packet value by value. Each builder and
 * its assert helper must therefore change together. Further tests cover cloning and equality on
 * the same builders, the type of each decoded MsgPack value, packets nested in a ContinuePacket,
 * and that every generated PacketDef has its Java class and omit-flag members. One test covers two
 * definitions that share one packet type but decode to their own classes.
 */
package pkt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkt.codec.Decoder;
import pkt.codec.MsgPackDecoder;
import pkt.codec.MsgPackEncoder;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;
import pkt.java.CompressMode;
import pkts.AlivePacket;
import pkts.ContinuePacket;
import pkts.GetXsSensorSymbolSummaryPacketV2;
import pkts.HelloStatusPacket;
import pkts.QuoteUpdatePacket;
import pkts.QuoteUpdatePacket.Data;
import pkts.QuoteUpdatePacket.NonTimeData;
import pkts.QuoteUpdatePacket.QuoteNonTimeTick;
import pkts.QuoteUpdatePacket.QuoteTick;
import pkts.QuoteUpdatePacket.QuoteTimeTick;
import pkts.QuoteUpdatePacket.QuteHeader;
import pkts.QuoteUpdatePacket.Ticks;
import pkts.ServiceRefPacket;
import pkts.TickUpdatePacket;

/**
 * Packets written and read back through each payload codec (Mson, JSON, MsgPack, with and
 * without compression).
 * Robolectric supplies android.util.SparseArray, which PacketDef uses.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

	/** A quote update with a nested object, a map, an array of alter ticks (both branches) and omitted fields. */
	static QuoteUpdatePacket quoteUpdate(int nTicks) {
		// The header gets a string at key 7001 and an int at key 3, so both value kinds go through
		// each codec; assertQuoteUpdate expects key 3 back as the string "42".
		QuteHeader header = new QuteHeader();
		header.put(7001, "TSMC");
		header.put(3, 42);
		Ticks ticks = new Ticks();
		// Each pass adds two ticks, one per alter branch, so nTicks gives 2 * nTicks entries. For
		// i = 1 the time tick is (931, 1) at index 2 and the non-time tick is 932 at index 3.
		for (int i = 0; i < nTicks; i++) {
			QuoteTimeTick time = new QuoteTimeTick(930 + i, i);
			time.put(4, "601.5");
			QuoteTick t1 = new QuoteTick();
			t1.m_time = time;
			// enable_time marks m_time as the chosen branch, and assertQuoteUpdate checks it with
			// is_time_select; enable_nontime does the same for the second tick.
			t1.enable_time();
			QuoteTick t2 = new QuoteTick();
			t2.m_nontime = new QuoteNonTimeTick(931 + i, -5, new NonTimeData("a", "12"));
			t2.enable_nontime();
			ticks.add(t1);
			ticks.add(t2);
		}
		// The two Omits values fill the fields whose flags, m_omit_seq and m_omit_err,
		// assertQuoteUpdate expects set after decoding; msg, id and ch carry real values.
		QuoteUpdatePacket p = new QuoteUpdatePacket(Omits.OmitInt, Omits.OmitString, "訊息", "TSE:2330", 3,
				new Data(header, ticks, 20240102));
		// The snap flag has no constructor argument, so it is set here; a decoded packet must keep
		// it set.
		p.m_omit_snap = true;
		return p;
	}

	/**
	 * Expects exactly what quoteUpdate(nTicks) built: even indexes hold time-branch ticks and odd
	 * indexes hold non-time ticks, with tick numbers counting up from 930 and 931.
	 */
	static void assertQuoteUpdate(int nTicks, BasePacket decoded) {
		QuoteUpdatePacket p = (QuoteUpdatePacket) decoded;
		assertTrue(p.m_omit_seq);
		assertTrue(p.m_omit_err);
		assertTrue(p.m_omit_snap);
		assertFalse(p.m_omit_msg);
		assertEquals("訊息", p.m_msg);
		assertEquals("TSE:2330", p.m_id);
		assertEquals(3, p.m_ch);
		assertEquals(20240102, p.m_data.m_tdate);
		assertEquals("TSMC", p.m_data.m_header.get(7001));
		// The integer 42 put at key 3 is read back as its string form.
		assertEquals("42", p.m_data.m_header.get(3));
		assertEquals(2 * nTicks, p.m_data.m_ticks.size());
		for (int i = 0; i < nTicks; i++) {
			QuoteTick t1 = p.m_data.m_ticks.get(2 * i);
			assertTrue(t1.is_time_select());
			assertEquals(930 + i, t1.m_time.m_tick);
			assertEquals(i, t1.m_time.m_idx);
			assertEquals("601.5", t1.m_time.get(4));
			QuoteTick t2 = p.m_data.m_ticks.get(2 * i + 1);
			assertTrue(t2.is_nontime_select());
			assertEquals(931 + i, t2.m_nontime.m_tick);
			assertEquals(-5, t2.m_nontime.m_fieldno);
			assertEquals("a", t2.m_nontime.m_list.get(0));
			assertEquals("12", t2.m_nontime.m_list.get(1));
		}
	}

	static HelloStatusPacket helloStatus() {
		// The byte array includes 0xFF, which Java holds as -1, so a signed byte must survive the
		// codec unchanged.
		HelloStatusPacket p = new HelloStatusPacket(7, 0, Omits.OmitString, Omits.OmitString, "cid-1", 1,
				new byte[] {0, 1, 2, (byte) 0xFF, 0x02}, 5, "20240102-093015");
		// m_address is set after construction; assertHelloStatus checks it came through.
		p.m_address = "127.0.0.1";
		return p;
	}

	static void assertHelloStatus(BasePacket decoded) {
		HelloStatusPacket p = (HelloStatusPacket) decoded;
		assertEquals(7, p.m_seq);
		assertEquals(0, p.m_status);
		assertTrue(p.m_omit_err);
		assertEquals("cid-1", p.m_cid);
		assertEquals(1, p.m_cont);
		assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xFF, 0x02}, p.m_kila);
		assertEquals(5, p.m_ack_pno);
		assertEquals("127.0.0.1", p.m_address);
	}

	@Test
	public void msonRoundTrip() throws Exception {
		// The plain binary encoding of both sample packets must decode to equal values.
		assertQuoteUpdate(1, Decoder.fromBytes(quoteUpdate(1).toBytes(CompressMode.NoCompress)));
		assertHelloStatus(Decoder.fromBytes(helloStatus().toBytes(CompressMode.NoCompress)));
	}

	@Test
	public void msonCompressedRoundTrip() throws Exception {
		// Large enough that automatic selection compresses the tick object as well.
		QuoteUpdatePacket p = quoteUpdate(60);
		// Sixty ticks give 120 alter entries, enough text for gzip and for automatic selection to
		// each come out shorter than the uncompressed bytes.
		byte[] gzip = p.toBytes(CompressMode.GzipCompress);
		byte[] auto = quoteUpdate(60).toBytes(CompressMode.AutoSelect);
		byte[] plain = quoteUpdate(60).toBytes(CompressMode.NoCompress);
		assertTrue(gzip.length < plain.length);
		assertTrue(auto.length < plain.length);
		assertQuoteUpdate(60, Decoder.fromBytes(gzip));
		assertQuoteUpdate(60, Decoder.fromBytes(auto));
		// BCD packs digits and codes two to a byte; the Chinese text goes in escaped form.
		byte[] bcd = quoteUpdate(2).toBytes(CompressMode.BCDCompress);
		assertTrue(bcd.length < quoteUpdate(2).toBytes(CompressMode.NoCompress).length);
		assertQuoteUpdate(2, Decoder.fromBytes(bcd));
	}

	@Test
	public void jsonRoundTrip() throws Exception {
		String json = quoteUpdate(1).toJsonString();
		assertQuoteUpdate(1, BasePacket.fromJson(json));
		// Re-encoding the decoded packet must give the identical JSON text, so field order and
		// value formatting are stable over a round trip.
		assertEquals(json, BasePacket.fromJson(json).toJsonString());
		assertHelloStatus(BasePacket.fromJson(helloStatus().toJsonString()));
	}

	@Test
	public void msgPackRoundTrip() throws Exception {
		byte[] plain = quoteUpdate(60).toMsgPack(CompressMode.NoCompress);
		byte[] gzip = quoteUpdate(60).toMsgPack(CompressMode.GzipCompress);
		// The first byte of the MsgPack output is an ASCII mode marker: '0' for no compression and
		// '2' for gzip.
		assertEquals('0', plain[0]);
		assertEquals('2', gzip[0]);
		assertTrue(gzip.length < plain.length);
		assertQuoteUpdate(60, BasePacket.fromMsgPack(plain));
		assertQuoteUpdate(60, BasePacket.fromMsgPack(gzip));
		assertHelloStatus(BasePacket.fromMsgPack(helloStatus().toMsgPack(CompressMode.NoCompress)));
	}

	/** An alter field whose chosen branch stands in its parent object, each branch through each codec. */
	@Test
	public void alterBranchInParentRoundTrip() throws Exception {
		// The Omits.OmitInt argument fills the field whose m_omit_ls flag is checked after
		// decoding; m_end 8 and the list's "930" check the fields around it.
		TickUpdatePacket.Tick time = new TickUpdatePacket.Tick();
		time.m_time = new TickUpdatePacket.TimeTick(5, 20240102, Omits.OmitInt, 1, 9, 0, 8, 1, 47, new TickUpdatePacket.TimeTickList("930", "1"));
		time.enable_time();
		TickUpdatePacket.Tick nontime = new TickUpdatePacket.Tick();
		nontime.m_nontime = new TickUpdatePacket.NonTimeTick(6, 20240102, 2, 30, 12, new TickUpdatePacket.NonTimeTickList("x"));
		nontime.enable_nontime();
		// Each branch goes through all three codecs, so six decoded packets are checked.
		for (TickUpdatePacket.Tick tick : new TickUpdatePacket.Tick[] {time, nontime}) {
			TickUpdatePacket p = new TickUpdatePacket(1, Omits.OmitString, Omits.OmitString, "TSE:2330", Omits.OmitInt, new TickUpdatePacket.Data(tick));
			for (BasePacket back : new BasePacket[] {
					Decoder.fromBytes(p.toBytes(CompressMode.NoCompress)),
					BasePacket.fromJson(p.toJsonString()),
					BasePacket.fromMsgPack(p.toMsgPack(CompressMode.NoCompress))}) {
				TickUpdatePacket.Tick t = ((TickUpdatePacket) back).m_data.m_tick;
				// A reference comparison with the original tick chooses which branch's
				// expectations apply.
				if (tick == time) {
					assertTrue(t.is_time_select());
					assertTrue(t.m_time.m_omit_ls);
					assertEquals(8, t.m_time.m_end);
					assertEquals("930", t.m_time.m_list.get(0));
				} else {
					assertTrue(t.is_nontime_select());
					assertEquals(30, t.m_nontime.m_total);
					assertEquals("x", t.m_nontime.m_list.get(0));
				}
			}
		}
	}

	/** The quote cache keeps its own copy of an update (clonePacket), equal and not shared. */
	@Test
	public void cloneIsEqualAndIndependent() {
		QuoteUpdatePacket p = quoteUpdate(2);
		// The clone must compare equal and pass the same value checks. Changing its header at 7001
		// must leave the original's "TSMC", so the header map is not shared.
		QuoteUpdatePacket c = (QuoteUpdatePacket) p.clonePacket();
		assertTrue(p.isEqual(c));
		assertQuoteUpdate(2, c);
		c.m_data.m_header.put(7001, "X");
		assertEquals("TSMC", p.m_data.m_header.get(7001));
	}

	/** A field null in both packets does not end the comparison: a later field that differs counts. */
	@Test
	public void isEqualGoesPastFieldsNullInBoth() {
		QuoteUpdatePacket p = quoteUpdate(1);
		QuoteUpdatePacket c = quoteUpdate(1);
		// m_msg is null in both packets, and isEqual must keep going to reach the differing m_id.
		p.m_msg = c.m_msg = null;
		c.m_id = "TSE:2317";
		assertFalse(p.isEqual(c));
	}

	@Test
	public void msgPackValuesKeepTheirTypes() throws Exception {
		// Keys 1 to 8 each hold a different Java type. Since back.get returns Object, each
		// assertEquals compares boxed values, so the decoder must return the same box type: an
		// Integer for -1 or 300 would not equal a Long.
		pkt.codec.MsgPackObject obj = new pkt.codec.MsgPackObject();
		obj.put(1, -1);
		obj.put(2, 300);
		obj.put(3, 1L << 40);
		obj.put(4, 1.5d);
		obj.put(5, 2.5f);
		obj.put(6, true);
		obj.put(7, new byte[] {9});
		obj.put(8, java.util.Arrays.asList("x", null));
		java.util.Map<?, ?> back = MsgPackDecoder.decode(MsgPackEncoder.encode(obj, CompressMode.NoCompress));
		assertEquals(-1, back.get(1));
		assertEquals(300, back.get(2));
		// 1L << 40 is 1099511627776, larger than any int, so it must come back as a Long.
		assertEquals(1L << 40, back.get(3));
		assertEquals(1.5d, back.get(4));
		assertEquals(2.5f, back.get(5));
		assertEquals(true, back.get(6));
		assertArrayEquals(new byte[] {9}, (byte[]) back.get(7));
		assertEquals(java.util.Arrays.asList("x", null), back.get(8));
	}

	/** Packets nested in a Continue packet, through every codec. */
	@Test
	public void nestedPacketsRoundTrip() throws Exception {
		ContinuePacket c = new ContinuePacket();
		c.m_packets.add(helloStatus());
		// The second nested packet is an AlivePacket; only its m_count of 4 is checked after
		// decoding.
		c.m_packets.add(new AlivePacket(3, 4));
		for (BasePacket back : new BasePacket[] {
				Decoder.fromBytes(c.toBytes(CompressMode.NoCompress)),
				BasePacket.fromJson(c.toJsonString()),
				BasePacket.fromMsgPack(c.toMsgPack(CompressMode.NoCompress))}) {
			ContinuePacket cc = (ContinuePacket) back;
			assertEquals(2, cc.m_packets.size());
			assertHelloStatus(cc.m_packets.get(0));
			assertEquals(4, ((AlivePacket) cc.m_packets.get(1)).m_count);
		}
	}

	/**
	 * The decoder builds each packet from the class its definition names and the codecs read and
	 * set the omit flag of every optional field by reflection: each must exist.
	 */
	@Test
	public void everyDefinitionHasItsClassAndOmitFlags() throws Exception {
		// Definitions with needCodeGen false have no generated class and are skipped.
		for (PacketDef def : PacketDef.values()) {
			if (!def.needCodeGen())
				continue;
			// def.name() is the failure message, so a failing run names the definition without a
			// class.
			assertTrue(def.name(), def.getJavaClass() != null && BasePacket.class.isAssignableFrom(def.getJavaClass()));
			// getDeclaredField throws NoSuchFieldException when a field's omit member is absent
			// from its enclosing class, which fails the test without an explicit assertion.
			for (pkt.def.fields.BaseField f : def.getAllFields()) {
				if (f.isOptional())
					f.getJavaEnclosingClass().getDeclaredField(f.getOmitDataMember());
			}
		}
	}

	/** pt 961 is ServiceRef on the trade server and GetXsSensorSymbolSummaryV2 on the quote server. */
	@Test
	public void sharedPacketTypeDecodesByFields() throws Exception {
		// Every optional field left unset has its omit flag raised, so only m_seq, m_uri and m_sid
		// carry values.
		ServiceRefPacket ref = new ServiceRefPacket();
		ref.m_seq = 1;
		ref.m_uri = "djs:trade.V1";
		ref.m_sid = 9;
		ref.m_omit_param = true;
		ref.m_omit_vaparams = true;
		ref.m_omit_schemaUpdate = true;
		ref.m_omit_dataUpdate = true;
		ref.m_omit_initOnRef = true;
		ref.m_omit_updateOnAttr = true;
		ref.m_omit_updateOnRowCount = true;
		ref.m_omit_shash = true;
		ref.m_omit_snapshot = true;
		ref.m_omit_spotRefs = true;
		GetXsSensorSymbolSummaryPacketV2 v2 = new GetXsSensorSymbolSummaryPacketV2(2, "S1", Omits.OmitInt, 10, "f", 1);
		// Both definitions report the same pt, so the decoders must tell the two apart by the
		// fields present.
		assertEquals(PacketDef.ServiceRef.get_pt(), PacketDef.GetXsSensorSymbolSummaryV2.get_pt());
		assertSame(GetXsSensorSymbolSummaryPacketV2.class, PacketDef.GetXsSensorSymbolSummaryV2.getJavaClass());

		// ServiceRef is decoded through MsgPack and the binary codec, and the V2 packet through
		// MsgPack and JSON; each must come back as its own class.
		assertEquals("djs:trade.V1", ((ServiceRefPacket) BasePacket.fromMsgPack(ref.toMsgPack(CompressMode.NoCompress))).m_uri);
		assertEquals(9, ((ServiceRefPacket) Decoder.fromBytes(ref.toBytes(CompressMode.NoCompress))).m_sid);
		assertEquals("S1", ((GetXsSensorSymbolSummaryPacketV2) BasePacket.fromMsgPack(v2.toMsgPack(CompressMode.NoCompress))).m_id);
		assertEquals("S1", ((GetXsSensorSymbolSummaryPacketV2) BasePacket.fromJson(v2.toJsonString())).m_id);
	}
}
