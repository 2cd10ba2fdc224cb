/*
 * Netty-based client channel for TCP and WebSocket end types. Subclasses install their pipeline in
 * initBootstrap, and connect3 moves the state from None to Connecting and starts an asynchronous
 * connect. SocketConnectionHandler forwards Netty events to onChannelActive, onChannelRead,
 * onChannelUnregistered and onExceptionCaught, which update mConnState and notify the
 * ChannelListener. disconnect2 closes the socket and shuts down the event loop. resetChannelGroup
 * must have created the shared static group before connect3 or disconnect2 touch a channel,
 * because both use it without a null check.
 */
package com.garnebex.djcoretrade.spot.transport;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.error.BusinessException;

import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djcoretrade.spot.channel.Channel2;
import com.garnebex.djcoretrade.spot.channel.ChannelListener;
import com.garnebex.djcoretrade.spot.error.SpotErrorCode;
import com.garnebex.djcoretrade.spot.session.SpotWriteListener;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.ChannelGroupFuture;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 直接透过netty, 使用Socket Channel的封装类(TCP, WebSocket)
 */
public class SpotSocketChannel extends Channel2 {

	private static final Logger logger = LoggerFactory.getLogger(SpotSocketChannel.class);

	/**
	 * Counter behind group names; the first resetChannelGroup produces "xqm4-0x1".
	 */
	private static final AtomicInteger _nextId = new AtomicInteger();
	/**
	 * Shared by all instances; each connected channel is added so closeChannelGroup can close them
	 * together.
	 */
	private static ChannelGroup _channelGroup = null;

	protected String mHost      = null;     // 连接的host位址
	protected int mPort         = 0;     // 连接的port位址

	protected URI						mUri		= null;
	protected String					mProtocol	= null;

	protected Bootstrap mBootstrap = null;
	protected EventLoopGroup mEventLoop = null;
	protected Channel mChannel = null;
	protected ChannelHandlerContext mCtx = null;
	protected WebSocketClientHandshaker mHandshaker = null;

	protected boolean mDisconnect  = false;

	protected ChannelState mConnState = ChannelState.None;
	protected Exception mConnErrorException;

	protected ChannelListener mCallback;

	private int mConnectTimeout;

	private int 						mSeqNo = 0;
	private static int 					mSeqNoSeed = 1;
	protected EndPointType mEndType;

	public static void resetChannelGroup() {
		String name = "xqm4-0x" + Integer.toHexString(_nextId.incrementAndGet());
		// Replaces the group reference; channels in the previous group are not closed here.
		_channelGroup = new DefaultChannelGroup(name, GlobalEventExecutor.INSTANCE);
	}

	public static boolean closeChannelGroup(int timeoutMillis) {
		boolean ret = false;
		try {
			// wait until all channels disconnected.
			if (_channelGroup != null) {
				ChannelGroupFuture future = _channelGroup.close();
				// Returns true only if every channel in the group closed within timeoutMillis. It
				// returns false when no group exists or closing throws.
				ret = future.awaitUninterruptibly(timeoutMillis);
			}
		} catch (Exception e) {
			logger.error("SocketChannel shutdown exception:{}", e);
		}
		return ret;
	}

	protected SpotSocketChannel(EndPointType endType) {
		mEndType = endType;
		synchronized(SpotSocketChannel.class) {
			// mSeqNoSeed is shared by all channels, so each channel gets its own mSeqNo.
			mSeqNo = ++mSeqNoSeed;
		}
	}

	/**
	 * One is created per Netty channel by the subclass's initializer, and it forwards events to
	 * the owning SpotSocketChannel.
	 */
	protected class SocketConnectionHandler extends SimpleChannelInboundHandler<Object> {

		SpotSocketChannel mHost = null;

		public SocketConnectionHandler(SpotSocketChannel host) {
			mHost = host;
		}

		@Override // ChannelInboundHandlerAdapter
		public void channelActive(ChannelHandlerContext ctx) {
			logger.info("**Spot ++ SocketConnectionHandler.channelActive");
			mHost.onChannelActive(ctx);
		}

		@Override // ChannelInboundHandlerAdapter
		public void channelInactive(ChannelHandlerContext ctx) {
			// Only logs; the state change for a lost or failed connection happens in
			// channelUnregistered.
			logger.info("**Spot -- SocketConnectionHandler.channelInactive");
		}

		@Override // ChannelInboundHandlerAdapter
		public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
			logger.info("**Spot -- SocketConnectionHandler.channelUnregistered");
			mHost.onChannelUnregistered(ctx);

		}

		@Override // SimpleChannelInboundHandler
		public void channelRead0(ChannelHandlerContext ctx, Object msg) {
			mHost.onChannelRead(ctx, msg);
		}

		@Override // ChannelInboundHandlerAdapter
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			logger.info("**Spot -- SocketConnectionHandler.exceptionCaught {}", cause);
			mHost.onExceptionCaught(cause);
		}

	}

	@Override //
	public String toString() {
		// Produces for example "<TCP somehost @2>".
		return String.format("<%s %s @%d>", mEndType.name(), mHost, mSeqNo);
	}

	public void setHost(String host) {
		mHost = host;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public void setUri(String uri) throws URISyntaxException {
		mUri = new URI(uri);
	}

	public void setProtocol(String protocol) {
		mProtocol = protocol;
	}

	public void setConnectTimeout(int connectTimeout) {
		mConnectTimeout = connectTimeout;
	}

	@Override
	public void setListener(ChannelListener listener) {
		// Only the first non-null listener is stored; later calls are logged and ignored.
		if (listener != null & mCallback == null)
			mCallback = listener;
		else
			logger.error("callback can only be set once");
	}


	/**
	 * 真正连接到服务器的函式
	 */
	@Override
	public void connect3() throws Exception {

		// Host, port and listener are checked first; on failure the method only logs and the state
		// stays None.
		if (mHost == null || mHost.isEmpty()) {
			logger.error("host is not set properly.");
			return;
		}
		if (mPort <= 0) {
			logger.error("port is not set properly.");
			return;
		}

		if (mCallback == null) {
			logger.error("callback is not set properly.");
			return;
		}

		logger.info("SocketChannel[{}] connect()", this);

		// init bootstrap
		if (mBootstrap == null) {

			// The bootstrap, its options and the NIO event loop are built once and kept for later
			// connect3 calls. The buffers are 1048576 bytes, which is 1 MiB.
			mBootstrap = new Bootstrap();
			mBootstrap.option(ChannelOption.TCP_NODELAY, true);
			mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
			mBootstrap.option(ChannelOption.SO_REUSEADDR, true);
			mBootstrap.option(ChannelOption.SO_SNDBUF, 1048576);
			mBootstrap.option(ChannelOption.SO_RCVBUF, 1048576);

			mEventLoop = new NioEventLoopGroup();

			mBootstrap.group(mEventLoop);
			mBootstrap.channel(NioSocketChannel.class);
		}

		// Zero or negative leaves Netty's default connect timeout in place.
		if (mConnectTimeout > 0) {
			/*
				Set the time, in milliseconds, to wait for a connection to establish.
			 */
			mBootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, mConnectTimeout);
		}


		// A false result means the subclass installed no handler, so nothing connects and the
		// state is left unchanged.
		if (!initBootstrap() ) {
			return;
		}

		// A previous connect error is cleared and Connecting is reported before the asynchronous
		// connect starts.
		mConnErrorException = null;
		mConnState = ChannelState.Connecting;

		notifyConnectState();

		// connect returns at once with an unconnected channel; success and failure arrive later
		// through onChannelActive or onChannelUnregistered.
		mChannel = mBootstrap.connect(new InetSocketAddress(mHost, mPort)).channel();
		if (mChannel != null) {
			_channelGroup.add(mChannel);
			if (AppDebug.isDebuggable()) { logger.debug("===== channel group count (add): {}", _channelGroup.size()); }
		}
		else {
			logger.error("connect results a null channel.");
		}

	}

	@Override
	public void disconnect2() {
		synchronized(this) {
			// Runs once per instance; the flag also makes every later event handler and send
			// return early.
			if (mDisconnect)
				return;
			mDisconnect = true;

			logger.info("SocketChannel[{}] disconnect()", this);

			if (mChannel != null) {
				try {
					// Flushes an empty buffer and then closes the channel when that write
					// completes.
					mChannel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);

					// CLOSE 是异步的, 所以在此直接标记为已断线
					mConnState = ChannelState.Disconnected;

				} catch (Exception e) {
					logger.error("channel.close() has exception={}", e);
				} finally {
					if (AppDebug.isDebuggable()) { logger.debug("===== channel group count (del): {}", _channelGroup.size()); }
					// The channel leaves the group and the field even if the write above threw.
					_channelGroup.remove(mChannel);
					mChannel = null;
				}
			}

			// No state notification is sent from here; callers that need one, such as
			// onChannelUnregistered, send it themselves.
			shutdownEventLoop();
		}
	}

	protected void shutdownEventLoop() {
		if (mEventLoop != null) {
			// The field is nulled so a second call is a no-op.
			mEventLoop.shutdownGracefully();
			mEventLoop = null;
		}
	}


	@Override
	public ChannelState getState() {
		return mConnState;
	}

	@Override
	public Exception getError() {
		return mConnErrorException;
	}


	@Override
	public void send(byte[] b, SpotWriteListener listener) throws Exception {

		// 判断 channel & 连接状态
		synchronized(this) {
			// Outside ConnectOK the bytes are logged and dropped without throwing, and the write
			// listener is never called.
			if (mDisconnect || mChannel == null || mConnState != ChannelState.ConnectOK ) {
				logger.error("**Spot Connection is not established. m_disconnect = " + mDisconnect +
						", mChannel = " + mChannel +", m_connState = " + mConnState);
				return;
			}

			// write
			io.netty.channel.ChannelFuture future = null;
			if (mEndType == EndPointType.TCP) {
				// wrappedBuffer shares the caller's array instead of copying it, so the array must
				// not be changed while the write is pending.
				future = mChannel.writeAndFlush(Unpooled.wrappedBuffer(b));
			} else if (mEndType == EndPointType.WebSocket) {
				try {
					ByteBuf buf = Unpooled.wrappedBuffer(b);
					io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame frame =
							new io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame(buf);
					// WebSocket sends the bytes as one binary frame. Any other end type, such as
					// LongPolling, writes nothing, so no listener is attached.
					future = mChannel.writeAndFlush(frame);
				} catch (Exception e) {
					logger.error("**Spot channel.write() has exception={}", e);
				}
			}

			if (future != null) {
				if (listener != null) {
					future.addListener(listener);
				}
			}
		}
	}


	/*
		子类安装 Channel Handler; 返回 false 时不进行连接
	 */
	protected boolean initBootstrap() {
		// Base default: no handler is installed, so connect3 on a plain SpotSocketChannel never
		// connects.
		return false;
	}

	protected void onChannelActive(ChannelHandlerContext ctx)
	{
		if (mDisconnect) {
			return;
		}

		// Keeps the context for later use.
		mCtx = ctx;
		// On a fast link the channel can be active before connect() has stored it: the handshake's
		// first write comes from here.
		if (mChannel == null) mChannel = ctx.channel();
	}


	protected void onChannelUnregistered(ChannelHandlerContext ctx)
	{
		if (mDisconnect) {
			return;
		}

		// The notify call is made after the lock is released, so the listener runs without holding
		// this channel's monitor.
		boolean needNotify = false;
		synchronized (this) {

			// Maybe Connection failed
			if (mConnState == ChannelState.Connecting) {
				// Unregistered while still Connecting means the connect failed, e.g. when the TCP
				// connect is refused or times out.
				mConnErrorException = createException(SpotErrorCode.ChannelConnectError);
				mConnState = ChannelState.ConnectError;
				needNotify = true;
			}
			// Connection lost
			else if (mConnState == ChannelState.ConnectOK) {
				mConnState = ChannelState.Disconnected;
				needNotify = true;
			} else {
				// Any other state, such as None or Disconnected after a local disconnect, changes
				// nothing and sends no notification.
				logger.error("Received onChannelConnected at state:[{}]", mConnState);
			}

			// disconnect2 forces the state to Disconnected when a channel is still held, so the
			// state is saved and restored. This way the listener sees ConnectError for a failed
			// connect.
			ChannelState state = mConnState;
			// Also sets mDisconnect and releases the event loop, so this instance takes no further
			// events or sends.
			disconnect2();
			mConnState = state;
			mChannel = null;
			mCtx = null;
		}

		if (needNotify) {
			notifyConnectState();
		}
	}



	protected void onExceptionCaught(Throwable cause)
	{
		// The cause is logged even after disconnect, but the listener only hears of it while
		// connected or connecting.
		logger.info("ExceptionCaught: {}", cause);
		if (mDisconnect) {
			return;
		}

		// notify the listener of the error
		notifyException(createException(SpotErrorCode.ChannelException, cause));
	}

	protected void onChannelRead(ChannelHandlerContext ctx, Object msg) {
		if (mDisconnect) {
			return;
		}
	}

	protected void notifyConnectState() {
		try {
			// Reports the current mConnState, so callers set the state before calling; listener
			// exceptions are logged and swallowed.
			mCallback.onConnectStateChanged(this, mConnState);
		} catch (Exception e) {
			logger.error("callback onConnectStateChanged() has exception={}", e);
		}
	}

	private void notifyException(Exception e) {
		try {
			mCallback.onError(this, e);
		} catch (Exception e1) {
			logger.error("callback onException() has exception={}", e1);
		}
	}

	private Exception createException(SpotErrorCode errCode) {
		// The property key is the end type name and the value comes from getEndpointDescription.
		return new BusinessException(errCode).putProperty(mEndType.name(), getEndpointDescription());
	}

	private Exception createException(SpotErrorCode errCode, Throwable cause) {
		return new BusinessException(errCode, cause).putProperty(mEndType.name(), getEndpointDescription());
	}

	private String getEndpointDescription() {
		// Produces for example "TCP@[somehost:443]".
		return String.format("%s@[%s:%d]", mEndType.name(), mHost, mPort);
	}



}
