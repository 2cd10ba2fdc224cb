package stub.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkt.cutter.BinPacketCutter;
import pkt.field.values.Omits;
import pkt.java.BasePacket;
import pkt.java.InterfacePacket;
import pkts.AlivePacket;
import pkts.AliveStatusPacket;
import pkts.ConnectPacket;
import pkts.ConnectStatusPacket;
import pkts.GetMinTickHistPacket;
import pkts.GetNewsStatusPacket;
import pkts.GetTickHistPacket;
import pkts.MinTickHistUpdatePacket;
import pkts.MinTickUpdatePacket;
import pkts.NewsRefPacket;
import pkts.NewsStatusUpdatePacket;
import pkts.NewsUpdatePacket;
import pkts.PVHRefPacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteRefPacket;
import pkts.QuoteUpdatePacket;
import pkts.RefStatusPacket;
import pkts.SymInfoUpdatePacket;
import pkts.TickHistUpdatePacket;
import pkts.TickRefPacket;
import pkts.TickUpdatePacket;
import pkts.UserDataUpdatePacket;
import pkts.XsSensorRefPacket;
import pkts.XsSensorUpdatePacket;

/**
 * The quote stand-in at the packet level, through a client that sends what the app's
 * SymbolPacketHandler sends (C3 frames, seq = p_no). Its data (stubs/stub/quote/data) start with
 * the trades up to 09:10:00 played; 2330,1 then stands at open 602.00, high 606.00, low 601.00,
 * last 606.00, volume 2763; the next trades are 2317,1 at 09:11:02 and 2330,1 at 607.00 at 09:12:03.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteStubTest {

	QuoteStub stub;

	@Before
	public void start() throws Exception {
		stub = new QuoteStub(Market.load()).start(0, 0, 0);
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** A TCP client of the stand-in that keeps what it has read and not yet asked for. */
	static class Client implements AutoCloseable {
		final Socket socket;
		final OutputStream out;
		final InputStream in;
		final BinPacketCutter cutter = new BinPacketCutter();
		final List<BasePacket> read = new ArrayList<>();
		int seq = 0;

		Client(int port) throws Exception {
			socket = new Socket(QuoteStub.HOST, port);
			socket.setSoTimeout(5000);
			out = socket.getOutputStream();
			in = socket.getInputStream();
		}

		int send(BasePacket p, int seq) throws Exception {
			out.write(new InterfacePacket("C3", seq, p).toBinary());
			out.flush();
			return seq;
		}

		/** The next packet of a type, reading on until it comes; the others stay in `read`. */
		<T extends BasePacket> T next(Class<T> type) throws Exception {
			while (true) {
				for (int i = 0; i < read.size(); i++) {
					if (type.isInstance(read.get(i))) return type.cast(read.remove(i));
				}
				byte[] buf = new byte[8192];
				int n = in.read(buf);
				if (n < 0) throw new java.io.EOFException();
				cutter.putData(java.util.Arrays.copyOf(buf, n));
				read.addAll(cutter.cut());
			}
		}

		boolean has(Class<?> type) {
			for (BasePacket p : read) if (type.isInstance(p)) return true;
			return false;
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}

	static List<String> list(pkt.fields.ArrayFieldObject<String> a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.size(); i++) l.add(a.get(i));
		return l;
	}

	static Client connect(QuoteStub stub) throws Exception {
		Client c = new Client(stub.tcpPort());
		c.send(new ConnectPacket(5, "app", "user", "key", "token", "session", "1.0", "zh_TW", Omits.OmitString), 5);
		ConnectStatusPacket s = c.next(ConnectStatusPacket.class);
		assertEquals(5, s.m_seq);
		assertTrue(s.m_err == null || s.m_err.isEmpty());
		return c;
	}

	@Test
	public void connectAliveAndQuoteRefWithAnUnknownSymbol() throws Exception {
		try (Client c = connect(stub)) {
			c.send(new AlivePacket(6, 0), 6);
			AliveStatusPacket a = c.next(AliveStatusPacket.class);
			assertEquals(6, a.m_seq);
			assertEquals("20240102-091000", a.m_time);

			c.send(new QuoteRefPacket(7, "2330,1;9999,1", 1, "0", 0, ";"), 7);
			SymInfoUpdatePacket info = c.next(SymInfoUpdatePacket.class);
			assertEquals(7, info.m_seq);
			assertEquals("台積電", info.m_info.get(7001));
			assertEquals("2", info.m_info.get(7005));
			QuoteUpdatePacket q = c.next(QuoteUpdatePacket.class);
			assertEquals(7, q.m_seq);
			QuoteUpdatePacket.QuteHeader h = q.m_data.m_header;
			assertEquals("60200", h.get(7));
			assertEquals("60600", h.get(8));
			assertEquals("60100", h.get(9));
			assertEquals("60600", h.get(48));
			assertEquals("2763", h.get(52));
			assertEquals("600", h.get(78));
			assertEquals("60000", h.get(6));
			// five levels around the last price, sized by what traded there
			assertEquals("60600", h.get(17));
			assertEquals("410", h.get(22));
			assertEquals("60700", h.get(27));
			assertEquals("1", h.get(32));
			assertEquals("60200", h.get(21));
			assertEquals(20240102, q.m_data.m_tdate);

			SymInfoUpdatePacket unknown = c.next(SymInfoUpdatePacket.class);
			assertEquals("9999,1", unknown.m_id);
			assertFalse(unknown.m_err == null || unknown.m_err.isEmpty());
			RefStatusPacket r = c.next(RefStatusPacket.class);
			assertEquals(7, r.m_seq);
			assertEquals("9999,1", r.m_esym.get(0));
			assertFalse(c.has(QuoteUpdatePacket.class));
		}
	}

	/** Each played trade goes to the connections that ref its symbol, and no longer after an unref. */
	@Test
	public void playedTradesArePushedToTheirRefs() throws Exception {
		try (Client a = connect(stub); Client b = connect(stub)) {
			a.send(new QuoteRefPacket(1, "2330,1", 1, "0", 0, ""), 1);
			a.next(RefStatusPacket.class);
			a.send(new TickRefPacket(2, "2330,1", 1, 1, 2), 2);
			TickUpdatePacket prefetch = a.next(TickUpdatePacket.class);
			assertEquals(2, prefetch.m_seq);
			assertEquals(6, prefetch.m_data.m_tick.m_time.m_start);
			assertEquals(7, prefetch.m_data.m_tick.m_time.m_end);
			a.send(new PVHRefPacket(3, "2330,1", 1), 3);
			assertEquals(3, a.next(PVHUpdatePacket.class).m_seq);
			b.send(new QuoteRefPacket(1, "2317,1", 1, "0", 0, ""), 1);
			b.next(RefStatusPacket.class);
			a.read.clear();
			b.read.clear();

			assertTrue(stub.playNext());    // 2317,1
			assertTrue(stub.playNext());    // 2330,1 at 607.00
			QuoteUpdatePacket q = a.next(QuoteUpdatePacket.class);
			assertEquals("60700", q.m_data.m_header.get(48));
			assertEquals("60700", q.m_data.m_header.get(8));
			assertEquals("2883", q.m_data.m_header.get(52));
			assertTrue(q.m_omit_seq);
			TickUpdatePacket.TimeTick t = a.next(TickUpdatePacket.class).m_data.m_tick.m_time;
			assertEquals(8, t.m_start);
			assertEquals(8, t.m_last);
			assertEquals("91203", t.m_list.get(3));
			assertEquals("60700", t.m_list.get(4));
			PVHUpdatePacket p = a.next(PVHUpdatePacket.class);
			assertEquals("60700", p.m_data.m_list.get(0));
			assertEquals("120", p.m_data.m_list.get(2));   // outer: above the last price

			assertEquals("10200", b.next(QuoteUpdatePacket.class).m_data.m_header.get(48));
			b.send(new AlivePacket(2, 0), 2);
			b.next(AliveStatusPacket.class);
			assertFalse(b.has(QuoteUpdatePacket.class));

			a.send(new QuoteRefPacket(4, "-2330,1", 1, "0", 0, ""), 4);
			a.next(RefStatusPacket.class);
			a.read.clear();
			while (stub.market().book("2330,1").ticks.size() < 9) stub.playNext();
			a.send(new AlivePacket(5, 0), 5);
			a.next(AliveStatusPacket.class);
			assertFalse(a.has(QuoteUpdatePacket.class));
		}
	}

	@Test
	public void tickAndMinuteBarHistories() throws Exception {
		try (Client c = connect(stub)) {
			c.send(new GetTickHistPacket(1, "2330,1", 1, 1, 20240102, 2, 3), 1);
			TickHistUpdatePacket h = c.next(TickHistUpdatePacket.class);
			assertEquals(7, h.m_data.m_last);
			TickUpdatePacket t = c.next(TickUpdatePacket.class);
			assertEquals(1, t.m_seq);
			// three field ids, then two trades
			assertEquals(9, t.m_data.m_tick.m_time.m_list.size());
			assertEquals("90012", t.m_data.m_tick.m_time.m_list.get(3));
			assertEquals("90105", t.m_data.m_tick.m_time.m_list.get(6));

			c.send(new GetTickHistPacket(2, "2330,1", 1, 4, 20240102, 1, 3), 2);
			assertEquals("T003", c.next(TickUpdatePacket.class).m_err);

			// five-minute OHLC bars: 09:00 602/604/601/604 and 09:05 605/606/603/606
			c.send(new GetMinTickHistPacket(3, "2330,1", "OHLC", 1, 3, 20240102, Omits.OmitInt, Omits.OmitInt), 3);
			MinTickHistUpdatePacket mh = c.next(MinTickHistUpdatePacket.class);
			assertEquals(900, mh.m_data.m_tradetime);
			assertEquals(5, mh.m_data.m_last);
			MinTickUpdatePacket m = c.next(MinTickUpdatePacket.class);
			assertEquals(3, m.m_seq);
			assertEquals(java.util.Arrays.asList("0", "60200", "60400", "60100", "60400", "2125-" + (60200L * 1520 + 60300 * 210 + 60100 * 95 + 60400 * 300),
					"5", "60500", "60600", "60300", "60600", "638-" + (60500L * 88 + 60300 * 140 + 60600 * 410)), list(m.m_data.m_list));
			assertEquals(60100, m.m_data.m_low);
			assertEquals(1, m.m_data.m_lowtime);   // HHMM from the open, as the bar times
		}
	}

	/**
	 * News lists come from the news file as the clock reaches them; alerts when a trade meets a
	 * condition; user-data changes go to the user's connections.
	 */
	@Test
	public void newsAlertsAndUserData() throws Exception {
		stub.market().setAlert("S1", "1001", "2330,1", ">=", "607");
		try (Client c = connect(stub)) {
			c.send(new GetNewsStatusPacket(1, "TW", 1), 1);
			assertEquals(1, c.next(NewsStatusUpdatePacket.class).m_data.m_total);
			c.send(new NewsRefPacket(2, "TW", 1), 2);
			NewsUpdatePacket n = c.next(NewsUpdatePacket.class);
			assertEquals(2, n.m_seq);
			assertEquals("台股開盤前瞻：電子權值股受關注", n.m_data.m_news.get(0).m_title);
			c.send(new XsSensorRefPacket(3, "S1"), 3);
			c.next(RefStatusPacket.class);

			stub.playNext();
			assertTrue(stub.market().hits("S1").isEmpty());
			stub.playNext();
			XsSensorUpdatePacket x = c.next(XsSensorUpdatePacket.class);
			assertEquals("2330,1", x.m_symbol_id);
			assertEquals("60700", x.m_price);
			assertEquals("20240102-091203", x.m_time);

			while (stub.market().clock() < 91500) stub.playNext();
			NewsUpdatePacket pushed = c.next(NewsUpdatePacket.class);
			assertTrue(pushed.m_omit_seq);
			assertEquals(2, pushed.m_data.m_last);
			assertEquals("加權指數早盤走高", pushed.m_data.m_news.get(0).m_title);

			stub.pushUserData("someone else", "1", "1", null);
			stub.pushUserData("user", "1", "20240102093000", null);
			UserDataUpdatePacket u = c.next(UserDataUpdatePacket.class);
			assertEquals("20240102093000", u.m_lastUpdate);
			assertEquals("user", u.m_jduser);
		}
	}

	/** Over WebSocket (the client's own subprotocol name echoed), one binary message per frame. */
	@Test
	public void webSocketCarriesTheSameSession() throws Exception {
		LinkedBlockingQueue<BasePacket> got = new LinkedBlockingQueue<>();
		WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder().subprotocols("YOUR_WS_SUBPROTOCOL")
				.buildAsync(URI.create(stub.wsUrl()), new WebSocket.Listener() {
					java.io.ByteArrayOutputStream part = new java.io.ByteArrayOutputStream();

					@Override
					public CompletionStage<?> onBinary(WebSocket w, ByteBuffer data, boolean last) {
						byte[] b = new byte[data.remaining()];
						data.get(b);
						part.write(b, 0, b.length);
						if (last) {
							try {
								got.add(InterfacePacket.fromBinary(part.toByteArray()).getPacket());
							} catch (Exception e) {
								throw new IllegalStateException(e);
							}
							part.reset();
						}
						w.request(1);
						return null;
					}
				}).get(5, TimeUnit.SECONDS);
		assertEquals("YOUR_WS_SUBPROTOCOL", ws.getSubprotocol());
		ws.sendBinary(ByteBuffer.wrap(new InterfacePacket("C3", 9, new ConnectPacket(9, "app", "u", "k", "t", "s", "1", "zh_TW", Omits.OmitString)).toBinary()), true).get(5, TimeUnit.SECONDS);
		assertEquals(9, ((ConnectStatusPacket) got.poll(5, TimeUnit.SECONDS)).m_seq);
		ws.sendBinary(ByteBuffer.wrap(new InterfacePacket("C3", 10, new QuoteRefPacket(10, "0050,1", 1, "0", 0, "")).toBinary()), true).get(5, TimeUnit.SECONDS);
		assertEquals(10, ((SymInfoUpdatePacket) got.poll(5, TimeUnit.SECONDS)).m_seq);
		assertEquals("13005", ((QuoteUpdatePacket) got.poll(5, TimeUnit.SECONDS)).m_data.m_header.get(48));
		ws.abort();
	}
}
