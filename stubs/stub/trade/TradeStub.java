package stub.trade;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.util.AttributeKey;

import pkt.java.BasePacket;
import pkt.java.InterfacePacket;

import stub.ca.CaGatewayStub;
import stub.quote.QuoteStub.FrameCutter;

/**
 * Stand-in for the broker's trade ("spot") server, the server the app's trading runs against
 * (djcoretrade's SpotConnectionManager, SpotService, SecureHandshaker, ServiceRef and the
 * trade data agents). It speaks the project's binary packet protocol with the project's codec
 * and cipher (pkt, pkts) over TCP, and over WebSocket with one whole frame in each binary
 * message, on loopback only, at ports chosen at start (0 = any free port); the sessions are
 * TradeSession, the accounts, rules, prices and orders are TradeBook's (stubs/stub/trade/data).
 * It makes an RSA key pair at start (or reads one given): the app holds the private half as its
 * asset config/RSA/private_key.der.&lt;tsid&gt; (TradeServiceHost.loadPrivateKeys), which
 * writePrivateKey writes; the stand-in keeps the public half to read the client's handshake.
 *
 * Alone, inside the Robolectric sandbox that the codec needs: {@code mvn -q test -Dtest=StubServe
 * -Dstub.main=stub.trade.TradeStub -Dstub.args="[tcpPort [wsPort [dataDir [keyFile [appFilesDir]]]]]"}; the key file
 * defaults to the app's (appKeyFile()); with a key file that does not exist yet, a new pair's
 * private key is written there for the app. The CA providers' camgm, camgmfs and camgmtw commands
 * (dj:information.V1, TradeInfo) go to the CA stand-in given by caGateway(...) (alone: one on
 * stubs/stub/ca/data).
 */
public class TradeStub implements TradeBook.Listener {

	static final AttributeKey<TradeSession> SESSION = AttributeKey.valueOf("tradeSession");
	public static final String HOST = "127.0.0.1";

	private final TradeBook book;
	private final KeyPair keys;
	private final List<TradeSession> sessions = new CopyOnWriteArrayList<>();
	private byte[] magic;
	private File appFilesDir = new File("src/main/assets/appfiles");
	private final java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();
	private EventLoopGroup boss, workers;
	private Channel tcp, ws;

	public TradeStub(TradeBook book, KeyPair keys) {
		this.book = book;
		this.keys = keys;
		book.setListener(this);
	}

	/** A new 1024-bit RSA pair, as the app's cipher reads it (PKCS#8 private, X.509 public). */
	public static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/** The pair whose private half (PKCS#8 DER) is in the file; the public half derived from it. */
	public static KeyPair readKeyPair(File privateKeyFile) throws Exception {
		java.security.KeyFactory f = java.security.KeyFactory.getInstance("RSA");
		java.security.interfaces.RSAPrivateCrtKey k = (java.security.interfaces.RSAPrivateCrtKey) f.generatePrivate(
				new java.security.spec.PKCS8EncodedKeySpec(Files.readAllBytes(privateKeyFile.toPath())));
		return new KeyPair(f.generatePublic(new java.security.spec.RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())), k);
	}

	/**
	 * The key the app ships (src/main/assets/config/RSA/private_key.der, the shared key that
	 * TradeServiceHost.loadPrivateKeys files under "" for every trade system), made by this
	 * stand-in; the stand-in reads its pair from it when started alone.
	 */
	public static File appKeyFile() {
		File f = new File("src/main/assets/config/RSA/private_key.der");
		return f.isFile() ? f : new File(System.getProperty("user.dir"), "src/main/assets/config/RSA/private_key.der");
	}

	/** Writes the private key the app reads: dir/private_key.der.&lt;tsid&gt; (dir = .../config/RSA). */
	public File writePrivateKey(File dir, String tsid) throws IOException {
		dir.mkdirs();
		File f = new File(dir, "private_key.der." + tsid);
		Files.write(f.toPath(), keys.getPrivate().getEncoded());
		return f;
	}

	private Map<String, byte[]> brokerKeys;

	/**
	 * The public halves of the brokers' own keys beside the shared one (private_key.der.&lt;tsid&gt;
	 * that differ from it; a broker's connection is named by the key that opens its handshake).
	 */
	synchronized Map<String, byte[]> brokerKeys() {
		if (brokerKeys == null) {
			brokerKeys = new LinkedHashMap<>();
			File[] files = appKeyFile().getParentFile().listFiles((d, n) -> n.startsWith("private_key.der."));
			try {
				for (File f : files == null ? new File[0] : files) {
					byte[] pub = readKeyPair(f).getPublic().getEncoded();
					if (!java.util.Arrays.equals(pub, keys.getPublic().getEncoded()))
						brokerKeys.put(f.getName().substring("private_key.der.".length()), pub);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return brokerKeys;
	}

	public byte[] privateKey() {
		return keys.getPrivate().getEncoded();
	}

	public TradeBook book() {
		return book;
	}

	/** Where the app's data files are (dj:app.V1); default src/main/assets/appfiles. */
	public TradeStub appFilesDir(File dir) {
		this.appFilesDir = dir;
		return this;
	}

	/** The app's data files by id: the plain files of the folder and the ids its filemap.xml names. */
	Map<String, File> appFiles() {
		Map<String, File> out = new LinkedHashMap<>();
		File[] list = appFilesDir.listFiles();
		if (list != null) {
			java.util.Arrays.sort(list);
			for (File f : list) if (f.isFile() && !f.getName().equals("filemap.xml")) out.put(f.getName(), f);
		}
		File map = new File(appFilesDir, "filemap.xml");
		if (map.isFile()) {
			try {
				org.w3c.dom.NodeList nodes = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(map).getElementsByTagName("File");
				for (int i = 0; i < nodes.getLength(); i++) {
					org.w3c.dom.Element e = (org.w3c.dom.Element) nodes.item(i);
					File f = new File(appFilesDir, e.getAttribute("Path"));
					if (f.isFile()) out.put(e.getAttribute("ID"), f);
				}
			} catch (Exception e) {
				// an unreadable file map lists nothing more
			}
		}
		return out;
	}

	private TradeInfo info;

	/** dj:information.V1's gettradeid (symbols.txt in TradeBook.defaultDataDir()) and the CA relay. */
	public synchronized TradeInfo info() {
		if (info == null) {
			try {
				info = new TradeInfo(book, TradeBook.defaultDataDir());
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return info;
	}

	private TradeCampus campus;

	/** djs:auth's campus groups and branches (campus.txt in TradeBook.defaultDataDir()). */
	synchronized TradeCampus campus() {
		if (campus == null) {
			try {
				campus = new TradeCampus(TradeBook.defaultDataDir());
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return campus;
	}

	/** The CA stand-in that the CA providers' camgm, camgmfs and camgmtw commands are relayed to. */
	public TradeStub caGateway(CaGatewayStub ca) {
		info().setCa(ca);
		return this;
	}

	/** Only Hellos carrying this magic token are answered (null: any). */
	public TradeStub requireMagic(byte[] magic) {
		this.magic = magic;
		return this;
	}

	/** Starts listening; 0 for a port picks a free one (see tcpPort(), wsPort()). */
	public TradeStub start(int tcpPort, int wsPort) throws InterruptedException {
		boss = new NioEventLoopGroup(1);
		workers = new NioEventLoopGroup(2);
		// a fixed port is taken again at once after a stop, while the last connections linger
		tcp = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
				.option(io.netty.channel.ChannelOption.SO_REUSEADDR, true)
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
						ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
								new WebSocketServerProtocolHandler(WebSocketServerProtocolConfig.newBuilder()
										.websocketPath("/").subprotocols("*").checkStartsWith(true).maxFramePayloadLength(65542).build()),
								new PacketHandler(true));
					}
				}).bind(HOST, wsPort).sync().channel();
		// Where the web stand-in's service points (XQMSpot: TCP, WS) find it.
		System.setProperty("stub.spot.tcp", HOST + ":" + tcpPort());
		System.setProperty("stub.spot.ws", wsUrl());
		return this;
	}

	public int tcpPort() {
		return ((java.net.InetSocketAddress) tcp.localAddress()).getPort();
	}

	public int wsPort() {
		return ((java.net.InetSocketAddress) ws.localAddress()).getPort();
	}

	public String wsUrl() {
		return "ws://" + HOST + ":" + wsPort() + "/";
	}

	/** How many connections the stand-in has refused (failed handshakes, protocol errors). */
	public int refused() {
		return refused.get();
	}

	public int connections() {
		return sessions.size();
	}

	public void stop() {
		if (tcp != null) tcp.close().syncUninterruptibly();
		if (ws != null) ws.close().syncUninterruptibly();
		if (workers != null) workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
		if (boss != null) boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
	}

	@Override
	public void onOrderChanged(TradeBook.Account account, TradeBook.Order order, TradeBook.Fill fill) {
		for (TradeSession s : sessions) s.onOrderChanged(account, order, fill);
	}

	/** Decodes a frame, hands its packet to the connection's session and writes the replies. */
	class PacketHandler extends SimpleChannelInboundHandler<Object> {
		final boolean webSocket;

		PacketHandler(boolean webSocket) {
			this.webSocket = webSocket;
		}

		TradeSession open(ChannelHandlerContext ctx) {
			TradeSession s = ctx.channel().attr(SESSION).get();
			if (s == null) {
				final Channel ch = ctx.channel();
				s = new TradeSession(book, keys.getPublic().getEncoded(), magic, TradeStub.this::appFiles, new TradeSession.Sink() {
					int pno = 0;

					@Override
					public void send(BasePacket p) {
						// Framed on the channel's thread so the frame numbers (0..99, as the
						// client's cutter checks) run in the order the frames go out.
						ch.eventLoop().execute(() -> {
							byte[] raw = new InterfacePacket("C3", pno, p).toBinary();
							pno = (pno + 1) % 100;
							ch.writeAndFlush(webSocket ? new BinaryWebSocketFrame(Unpooled.wrappedBuffer(raw)) : Unpooled.wrappedBuffer(raw));
						});
					}

					@Override
					public void close() {
						refused.incrementAndGet();
						ch.eventLoop().execute(ch::close);
					}
				});
				s.info = info();
				s.campus = campus();
				s.brokerKeys = brokerKeys();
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
				return;   // a frame that does not decode is dropped
			}
			open(ctx).onPacket(p);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			TradeSession s = ctx.channel().attr(SESSION).get();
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
		TradeBook book = args.length > 2 ? TradeBook.load(new File(args[2])) : TradeBook.load();
		KeyPair keys = newKeyPair();
		File keyFile = args.length > 3 ? new File(args[3]) : appKeyFile();
		if (keyFile != null && keyFile.isFile()) keys = readKeyPair(keyFile);
		TradeStub stub = new TradeStub(book, keys);
		if (args.length > 4) stub.appFilesDir(new File(args[4]));
		stub.caGateway(new CaGatewayStub(new File("stubs/stub/ca/data")));   // the CA the camgm commands are relayed to
		stub.start(tcpPort, wsPort);
		if (keyFile != null && !keyFile.isFile()) {
			keyFile.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(keyFile.toPath(), stub.privateKey());
			System.out.println("trade stand-in: private key for the app written to " + keyFile);
		}
		System.out.println("trade stand-in: tcp " + HOST + ":" + stub.tcpPort() + ", " + stub.wsUrl());
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		Thread.currentThread().join();
	}
}
