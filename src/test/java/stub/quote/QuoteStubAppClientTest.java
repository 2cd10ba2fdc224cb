package stub.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSnapshot;
import com.garnebex.djdatasvc.SymbolService.cache.SymbolStore;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServiceLocation;
import com.garnebex.djdatasvc.codec.frame.FrameDecoder;
import com.garnebex.djdatasvc.net.ServerManager;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import pkt.field.values.Omits;
import pkt.java.BasePacket;
import pkt.java.InterfacePacket;
import pkts.ConnectPacket;
import pkts.ConnectStatusPacket;
import pkts.MinTickRefPacket;
import pkts.MinTickUpdatePacket;
import pkts.PVHRefPacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteRefPacket;
import pkts.QuoteUpdatePacket;
import pkts.TickRefPacket;
import pkts.TickUpdatePacket;

/**
 * The quote stand-in read by the app's own client code: the market server entry of a login reply
 * (ServerManager.MarketServer), the TCP pipeline's FrameDecoder, and the symbol caches that
 * SymbolPacketHandler hands the packets to (SymbolStore: QuoteHolder, TickCache, PvhState) and
 * the quote snapshot and series the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteStubAppClientTest {

	QuoteStub stub;
	EventLoopGroup group;
	Channel channel;
	final LinkedBlockingQueue<BasePacket> got = new LinkedBlockingQueue<>();

	@Before
	public void connect() throws Exception {
		stub = new QuoteStub(Market.load()).start(0, 0, 0);
		// The login reply's MarketData location, as the web stand-in gives it.
		String xml = "<ServiceLocation ID=\"1\" Name=\"stub\"><Server Type=\"RT\" Value=\"" + System.getProperty("stub.quote.rt")
				+ "\"/><Server Type=\"WS\" Value=\"" + System.getProperty("stub.quote.ws") + "\"/></ServiceLocation>";
		ServerManager.MarketServer server = new ServerManager.MarketServer(new Persister().read(ElemServiceLocation.class, xml));
		assertEquals(stub.wsPort(), server.mWSPort);
		group = new NioEventLoopGroup(1);
		// TcpInitializer's pipeline: the frame decoder, then the handler that decodes each frame.
		channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) {
				ch.pipeline().addLast(FrameDecoder.CODECID, new FrameDecoder());
				ch.pipeline().addLast(new SimpleChannelInboundHandler<ByteBuf>() {
					@Override
					protected void channelRead0(ChannelHandlerContext ctx, ByteBuf b) throws Exception {
						byte[] bytes = new byte[b.readableBytes()];
						b.readBytes(bytes);
						got.add(InterfacePacket.fromBinary(bytes).getPacket());
					}
				});
			}
		}).connect(server.mRTServer, server.mRTPort).sync().channel();
		send(new ConnectPacket(0, "app", "user", "key", "token", "session", "1.0", "zh_TW", Omits.OmitString));
		assertTrue(next(ConnectStatusPacket.class).m_omit_err);
	}

	@After
	public void close() {
		channel.close().syncUninterruptibly();
		group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
		stub.stop();
	}

	void send(BasePacket p) {
		channel.writeAndFlush(Unpooled.wrappedBuffer(new InterfacePacket("C3", p.get_seq(), p).toBinary()));
	}

	<T extends BasePacket> T next(Class<T> type) throws InterruptedException {
		while (true) {
			BasePacket p = got.poll(5, TimeUnit.SECONDS);
			if (p == null) throw new AssertionError("no " + type.getSimpleName());
			if (type.isInstance(p)) return type.cast(p);
		}
	}

	/** Quote, ticks, one-minute bars and the histogram, as the app's caches keep and show them. */
	@Test
	public void computedMarketInTheAppsCaches() throws Exception {
		SymbolId id = SymbolId.parseKey("2330,1", true);
		SymbolStore store = new SymbolStore();
		send(new QuoteRefPacket(1, "2330,1", 1, "0", 0, ""));
		store.applyQuote(id, next(QuoteUpdatePacket.class));
		send(new TickRefPacket(2, "2330,1", 1, QuoteDataType.Price.getValue(), 150));
		store.setTick(id, next(TickUpdatePacket.class));
		send(new MinTickRefPacket(3, "2330,1", MinTickType.Close.getName(), 1, FreqType.MIN_1.getVersionCode()));
		store.setMinTick(id, next(MinTickUpdatePacket.class));
		send(new PVHRefPacket(4, "2330,1", 1));
		store.setPvh(next(PVHUpdatePacket.class));

		stub.playNext();
		stub.playNext();   // 2330,1 at 607.00, 09:12:03, 120 shares
		store.applyQuote(id, next(QuoteUpdatePacket.class));
		store.setTick(id, next(TickUpdatePacket.class));
		store.setMinTick(id, next(MinTickUpdatePacket.class));
		store.setPvh(next(PVHUpdatePacket.class));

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
}
