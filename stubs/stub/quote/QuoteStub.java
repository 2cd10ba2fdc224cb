package stub.quote;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.ScheduledFuture;

import pkt.java.BasePacket;
import pkt.java.InterfacePacket;

/**
 * Stand-in for the quote server ("MRT"), the server that the app's market data comes from
 * (djdatasvc's ConnectionManager, SymbolPacketHandler). It speaks the project's binary packet
 * protocol with the project's codec (pkt, pkts) over TCP, and over WebSocket with one whole frame
 * in each binary message, on loopback only, at ports chosen at start (0 = any free port). Its
 * market comes from the data files in stubs/stub/quote/data (see Market). Trades are played every
 * `playMillis` ms (0: only when playNext() is called), and each played trade's updates are
 * pushed to the connections that ref its symbol.
 *
 * Alone, inside the Robolectric sandbox that the codec needs: {@code mvn -q test -Dtest=StubServe
 * -Dstub.main=stub.quote.QuoteStub -Dstub.args="[tcpPort [wsPort [playMillis [dataDir]]]]"}.
 */
public class QuoteStub implements Market.Listener {

	static final AttributeKey<QuoteSession> SESSION = AttributeKey.valueOf("quoteSession");
	public static final String HOST = "127.0.0.1";

	private final Market market;
	private final List<QuoteSession> sessions = new CopyOnWriteArrayList<>();
	private EventLoopGroup boss, workers;
	private Channel tcp, ws;
	private ScheduledFuture<?> player;
	private static volatile QuoteStub running;

	public QuoteStub(Market market) {
		this.market = market;
		market.setListener(this);
	}

	public Market market() {
		return market;
	}

	/** Starts listening; 0 for a port picks a free one (see tcpPort(), wsPort()). */
	public QuoteStub start(int tcpPort, int wsPort, long playMillis) throws InterruptedException {
		boss = new NioEventLoopGroup(1);
		workers = new NioEventLoopGroup(2);
		tcp = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new FrameCutter(), new PacketHandler(false));
					}
				}).bind(HOST, tcpPort).sync().channel();
		ws = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						// The client asks for its own subprotocol name and checks that it comes back.
						ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
								new WebSocketServerProtocolHandler(WebSocketServerProtocolConfig.newBuilder()
										.websocketPath("/").subprotocols("*").checkStartsWith(true).maxFramePayloadLength(65542).build()),
								new PacketHandler(true));
					}
				}).bind(HOST, wsPort).sync().channel();
		// Where the other stand-ins (the web stand-in's login reply: Server Type RT and WS) find it.
		System.setProperty("stub.quote.rt", HOST + ":" + tcpPort());
		System.setProperty("stub.quote.ws", wsUrl());
		running = this;
		if (playMillis > 0) {
			player = workers.next().scheduleAtFixedRate(() -> {
				if (market.hasMoreTrades()) market.playNext();
			}, playMillis, playMillis, TimeUnit.MILLISECONDS);
		}
		return this;
	}

	/** The stand-in started last in this JVM and not yet stopped, or null. */
	public static QuoteStub running() {
		return running;
	}

	public int tcpPort() {
		return ((java.net.InetSocketAddress) tcp.localAddress()).getPort();
	}

	public int wsPort() {
		return ((java.net.InetSocketAddress) ws.localAddress()).getPort();
	}

	/** The WebSocket address, as the login reply's "WS" server entry names it. */
	public String wsUrl() {
		return "ws://" + HOST + ":" + wsPort() + "/";
	}

	public int connections() {
		return sessions.size();
	}

	/** Plays the next trade (the day's, then their repeats) and pushes its updates; false when the market has no trades. */
	public boolean playNext() {
		return market.playNext() != null;
	}

	/**
	 * Tells the user's connections that their saved data changed (UserDataUpdate), as the quote
	 * server does when the web service stores user data: for the web stand-in to call.
	 */
	public void pushUserData(String jdUserId, String type, String lastUpdate, String fileType) {
		for (QuoteSession s : sessions) s.pushUserData(jdUserId, type, lastUpdate, fileType);
	}

	public void stop() {
		if (running == this) running = null;
		if (player != null) player.cancel(false);
		if (tcp != null) tcp.close().syncUninterruptibly();
		if (ws != null) ws.close().syncUninterruptibly();
		if (workers != null) workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
		if (boss != null) boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
	}

	@Override
	public void onTrade(Market.Book book, Market.Trade trade) {
		for (QuoteSession s : sessions) s.push(book, trade);
	}

	@Override
	public void onNews(String topic, Market.News item) {
		for (QuoteSession s : sessions) s.pushNews(topic);
	}

	@Override
	public void onAlert(Market.Alert alert, Market.Trade trade) {
		for (QuoteSession s : sessions) s.pushAlert(alert);
	}

	/** Cuts frames (0x01, hex length, 0x00, p_no, 0x00, p_ver, 0x00, payload, 0x02) out of the TCP stream (the trade stand-in's too). */
	public static class FrameCutter extends ByteToMessageDecoder {
		@Override
		protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
			while (true) {
				int start = in.indexOf(in.readerIndex(), in.writerIndex(), (byte) 0x01);
				if (start < 0) {
					in.skipBytes(in.readableBytes());
					return;
				}
				in.readerIndex(start);
				int zero = in.indexOf(start, Math.min(in.writerIndex(), start + 6), (byte) 0);
				if (zero < 0) {
					if (in.readableBytes() >= 6) in.skipBytes(1);   // no length field: not a frame start
					else return;
					continue;
				}
				int len;
				try {
					len = Integer.parseInt(in.toString(start + 1, zero - start - 1, java.nio.charset.StandardCharsets.US_ASCII), 16);
				} catch (NumberFormatException e) {
					in.skipBytes(1);
					continue;
				}
				int total = len + (zero - start - 1) + 3;
				if (in.readableBytes() < total) return;
				byte[] frame = new byte[total];
				in.readBytes(frame);
				out.add(frame);
			}
		}
	}

	/** Decodes a frame, hands its packet to the connection's session and writes the replies. */
	class PacketHandler extends SimpleChannelInboundHandler<Object> {
		final boolean webSocket;

		PacketHandler(boolean webSocket) {
			this.webSocket = webSocket;
		}

		QuoteSession open(ChannelHandlerContext ctx) {
			QuoteSession s = ctx.channel().attr(SESSION).get();
			if (s == null) {
				final Channel ch = ctx.channel();
				s = new QuoteSession(market, new QuoteSession.Sink() {
					int pno = 0;

					@Override
					public void send(BasePacket p) {
						// Framed on the channel's own thread, so the frame numbers run in the
						// order the frames go out, replies and pushes alike. The frames are of
						// version "C3" (MsgPack), as the client sends them; the client reads
						// replies by seq, not by frame number.
						ch.eventLoop().execute(() -> {
							byte[] raw = new InterfacePacket("C3", pno, p).toBinary();
							pno = (pno + 1) % 100;
							ch.writeAndFlush(webSocket ? new BinaryWebSocketFrame(Unpooled.wrappedBuffer(raw)) : Unpooled.wrappedBuffer(raw));
						});
					}
				});
				ctx.channel().attr(SESSION).set(s);
				sessions.add(s);
			}
			return s;
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			if (!webSocket) open(ctx);
			super.channelActive(ctx);
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) open(ctx);
			super.userEventTriggered(ctx, evt);
		}

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
			byte[] raw;
			if (msg instanceof byte[]) {
				raw = (byte[]) msg;
			} else if (msg instanceof BinaryWebSocketFrame) {
				ByteBuf b = ((BinaryWebSocketFrame) msg).content();
				raw = new byte[b.readableBytes()];
				b.readBytes(raw);
			} else {
				return;
			}
			BasePacket p;
			try {
				p = InterfacePacket.fromBinary(raw).getPacket();
			} catch (Exception e) {
				return;   // a frame that does not decode is dropped, as the client drops them
			}
			if (!open(ctx).onPacket(p)) ctx.close();
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			QuoteSession s = ctx.channel().attr(SESSION).get();
			if (s != null) sessions.remove(s);
			super.channelInactive(ctx);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			ctx.close();
		}
	}

	public static void main(String[] args) throws Exception {
		int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		long play = args.length > 2 ? Long.parseLong(args[2]) : 1000;
		Market m = args.length > 3 ? Market.load(new File(args[3])) : Market.load();
		QuoteStub stub = new QuoteStub(m).start(tcpPort, wsPort, play);
		System.out.println("quote stand-in: tcp " + HOST + ":" + stub.tcpPort() + ", " + stub.wsUrl());
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		Thread.currentThread().join();
	}
}
