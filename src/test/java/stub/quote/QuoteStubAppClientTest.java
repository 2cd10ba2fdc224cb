package stub.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.PvhItem;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSnapshot;
import com.garnebex.djdatasvc.SymbolService.cache.SymbolStore;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.listener.ClientSession;
import com.garnebex.djdatasvc.net.ConnectState;
import com.garnebex.djdatasvc.net.ConnectionManager;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.net.ServerManager;

import io.netty.channel.ChannelHandlerContext;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;
import pkt.java.InterfacePacket;
import pkts.AlivePacket;
import pkts.ConnectPacket;
import pkts.ConnectStatusPacket;
import pkts.DisconnectPacket;
import pkts.MinTickRefPacket;
import pkts.MinTickUpdatePacket;
import pkts.PVHRefPacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteRefPacket;
import pkts.QuoteUpdatePacket;
import pkts.RefStatusPacket;
import pkts.TickRefPacket;
import pkts.TickUpdatePacket;

/**
 * The quote stand-in reached by the app's own client code: the market server of a login reply
 * (ServerManager), the connection manager with its TCP and WebSocket initializers, frame decoder
 * and channel handler (NetManager, ConnectionManager, TcpInitializer, WebSocketInitializer,
 * FrameDecoder, SocketChannelHandler), and the symbol caches that the packets go to (SymbolStore:
 * QuoteHolder, TickCache, PvhState) with the quote snapshot and series the screens read.
 * Session below does SymbolPacketHandler's part (decoding the frames, clearing each request the
 * client queued when the reply with its seq comes) so that the minute bars, the histogram and the
 * WebSocket fail-over are reached without the whole data manager (QuoteStubSymbolDataManagerTest
 * goes through that).
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteStubAppClientTest {

	QuoteStub stub;
	final Session session = new Session();
	final int retryInterval = NetworkConfig.RetryInterval;

	/** What SymbolPacketHandler does for the connection: the connect packet, decoding, the reply queue. */
	static class Session implements ClientSession {
		final LinkedBlockingQueue<BasePacket> got = new LinkedBlockingQueue<>();
		final Set<Integer> answered = ConcurrentHashMap.newKeySet();
		int pno = 0;

		ConnectionManager mgr() {
			return NetManager.getInstance().getNetMrtMgr();
		}

		@Override
		public InterfacePacket sendPacket(PacketDef def, Object... args) {
			switch (def) {
				case Connect: return new InterfacePacket("C3", 0, getConnectPacket());
				case Alive: return new InterfacePacket("C3", ++pno, new AlivePacket(pno, 0));
				case Disconnect: return new InterfacePacket("C3", ++pno, new DisconnectPacket());
				default: return null;
			}
		}

		@Override
		public ConnectPacket getConnectPacket() {
			return new ConnectPacket(0, "app", "user", "key", "token", "session", "1.0", "zh_TW", Omits.OmitString);
		}

		@Override
		public void setEndPointType(EndPointType type) {
		}

		@Override
		public void handlePacket(ChannelHandlerContext ctx, BasePacket p) {
			if (p instanceof ConnectStatusPacket) {
				if (((ConnectStatusPacket) p).m_omit_err) {
					mgr().setConnState(ConnectState.ConnectOK);
					mgr().resendQueuedPackets();
				}
			} else if (p.get_seq() >= 0 && mgr().removeQueuedPacket(p.get_seq()) != null) {
				answered.add(p.get_seq());
			}
			got.add(p);
		}

		@Override
		public void handleBytes(ChannelHandlerContext ctx, byte[] bytes) {
			try {
				handlePacket(ctx, InterfacePacket.fromBinary(bytes).getPacket());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/** Sends a request the way SymbolPacketHandler does: queued under a key until its reply. */
		void request(BasePacket p) {
			mgr().sendPacket(new InterfacePacket("C3", p.get_seq(), p), p.getPacketType().name() + p.get_seq(), null);
		}

		<T extends BasePacket> T next(Class<T> type) throws InterruptedException {
			while (true) {
				BasePacket p = got.poll(10, TimeUnit.SECONDS);
				if (p == null) throw new AssertionError("no " + type.getSimpleName());
				if (type.isInstance(p)) return type.cast(p);
			}
		}
	}

	@Before
	public void start() throws Exception {
		stub = new QuoteStub(Market.load()).start(0, 0, 0);
	}

	@After
	public void stop() throws Exception {
		NetManager.getInstance().disconnect(false);
		for (int i = 0; i < 100 && stub.connections() > 0; i++) Thread.sleep(20);
		stub.stop();
		NetworkConfig.RetryInterval = retryInterval;
	}

	/** Logs in with a reply whose MarketData location names these RT and WS servers, and connects. */
	void connect(String rt, String ws) throws Exception {
		String xml = "<Result MID=\"1\" Time=\"20240102-091000\"><Services><Service Type=\"MarketData\" TS=\"1\">"
				+ "<ServiceLocation ID=\"1\" Name=\"stub\"><Server Type=\"RT\" Value=\"" + rt + "\"/><Server Type=\"WS\" Value=\"" + ws + "\"/>"
				+ "</ServiceLocation></Service></Services></Result>";
		ServerManager.applyLoginResult(new Persister().read(DJLoginResultMSvc.class, xml));
		NetManager.getInstance().connect(session);
		session.next(ConnectStatusPacket.class);
		assertEquals(ConnectState.ConnectOK, session.mgr().mConnState);
	}

	/** Quote, ticks, one-minute bars and the histogram, as the app's caches keep and show them. */
	@Test
	public void computedMarketInTheAppsCaches() throws Exception {
		connect(System.getProperty("stub.quote.rt"), stub.wsUrl());
		assertEquals(EndPointType.TCP, session.mgr().mEndPoint);
		assertEquals(System.getProperty("stub.quote.rt"), session.mgr().getServerAddress());
		SymbolId id = SymbolId.parseKey("2330,1", true);
		SymbolStore store = new SymbolStore();
		session.request(new QuoteRefPacket(1, "2330,1", 1, "0", 0, ""));
		store.applyQuote(id, session.next(QuoteUpdatePacket.class));
		session.request(new TickRefPacket(2, "2330,1", 1, QuoteDataType.Price.getVersionCode(), 150));
		store.setTick(id, session.next(TickUpdatePacket.class));
		session.request(new MinTickRefPacket(3, "2330,1", MinTickType.Close.getName(), 1, FreqType.MIN_1.getVersionCode()));
		store.setMinTick(id, session.next(MinTickUpdatePacket.class));
		session.request(new PVHRefPacket(4, "2330,1", 1));
		store.setPvh(session.next(PVHUpdatePacket.class));
		// every request was answered under its own seq, so none is left waiting
		assertEquals(Set.of(1, 2, 3, 4), session.answered);

		stub.playNext();
		stub.playNext();   // 2330,1 at 607.00, 09:12:03, 120 shares
		store.applyQuote(id, session.next(QuoteUpdatePacket.class));
		store.setTick(id, session.next(TickUpdatePacket.class));
		store.setMinTick(id, session.next(MinTickUpdatePacket.class));
		store.setPvh(session.next(PVHUpdatePacket.class));

		QuoteSnapshot quote = new QuoteSnapshot(id.mBaseID, Exchange.TW, MarketType.TW_STOCK, 0);
		store.notifyQuote(quote);
		assertEquals(SettleState.Normal, quote.getSettleFlag());
		assertEquals("60700", quote.getValue(48));
		assertEquals("60700", quote.getValue(8));
		assertEquals("60200", quote.getValue(7));
		assertEquals("2883", quote.getValue(52));
		assertEquals("20240102", quote.getValue(3));

		QuoteSeries ticks = new QuoteSeries(id.mBaseID, Exchange.TW, MarketType.TW_STOCK, 0, QuoteDataType.Price);
		store.updateTick(ticks, 0, 0);
		assertEquals(8, ticks.getRecordCount());
		assertEquals("60200", ticks.getRecord(1).getValue(48));
		assertEquals("91203", ticks.getRecord(8).getValue(47));
		assertEquals("120", ticks.getRecord(8).getValue(51));

		QuoteSeries bars = new QuoteSeries(id.mBaseID, Exchange.TW, MarketType.TW_STOCK, 0, FreqType.MIN_1, MinTickType.Close);
		store.updateMinTick(bars, 0, 0);
		// one-minute slots from 09:00: 09:00, 09:01, 09:02, 09:05, 09:07, 09:09, 09:12
		assertEquals(7, bars.getRecordCount());
		assertEquals(90900, bars.getRecord(10).getValue(47));
		assertEquals(60600, bars.getRecord(10).getValue(48));
		assertEquals(410L, bars.getRecord(10).getValue(51));
		assertEquals(60700, bars.getRecord(13).getValue(48));
		assertEquals(60700, bars.getHighInfo().get1().intValue());

		PvhItem at607 = store.getPvhItem().mPvhMap.get("60700");
		assertEquals("120", at607.mOutVolume);
		assertEquals("0", at607.mInVolume);
		assertEquals("1520", store.getPvhItem().mPvhMap.get("60200").mAvgVolume);
	}

	/** With the TCP server down, the client's fail-over (two TCP tries, then WebSocket) reaches the stand-in's WebSocket. */
	@Test
	public void failsOverToWebSocket() throws Exception {
		int closed;
		try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName(QuoteStub.HOST))) {
			closed = s.getLocalPort();
		}
		NetworkConfig.RetryInterval = 50;
		connect(QuoteStub.HOST + ":" + closed, stub.wsUrl());
		assertEquals(EndPointType.WebSocket, session.mgr().mEndPoint);
		session.request(new QuoteRefPacket(7, "0050,1;9999,1", 1, "0", 0, ";"));
		assertEquals("13005", session.next(QuoteUpdatePacket.class).m_data.m_header.get(48));
		assertEquals("9999,1", session.next(RefStatusPacket.class).m_esym.get(0));
		assertTrue(session.answered.contains(7));
	}
}
