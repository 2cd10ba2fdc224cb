/*
 * Carries the spot channel over a WebSocket with Netty. initBootstrap builds the client handshaker
 * and a pipeline of optional TLS, HTTP codec, aggregator and SocketConnectionHandler. When the TCP
 * channel becomes active, the upgrade request is sent. The first read must be the HTTP upgrade
 * response, which completes the upgrade and moves the state from Connecting to ConnectOK. Later
 * reads are frames: binary and text payloads go to the callback as byte arrays, pongs are ignored,
 * and a close frame runs the unregister path.
 */
package com.garnebex.djcoretrade.spot.transport;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djcoretrade.spot.channel.Channel.ChannelState;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.net.URI;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketClient extends SpotSocketChannel {

	private final static Logger logger = LoggerFactory.getLogger(WebSocketClient.class);

	public WebSocketClient() {
		super(EndPointType.WebSocket);
	}

	@Override
	protected boolean initBootstrap() {

		DefaultHttpHeaders headers = new DefaultHttpHeaders();
		headers.add(HttpHeaderNames.CACHE_CONTROL, "private");
		headers.add(HttpHeaderNames.PRAGMA, "private");
		mHandshaker = WebSocketClientHandshakerFactory.newHandshaker(
				mUri, WebSocketVersion.V13, null, false, headers
		);

		final String host = mHost;
		final int port = mPort;
		final SslContext sslCtx;
		// Only a wss scheme gets TLS. If building the context fails, sslCtx stays null and the
		// pipeline is built without TLS.
		if ("wss".equalsIgnoreCase(mProtocol)) {
			SslContext tmpSslContext = null;
			try {
				tmpSslContext = SslContextBuilder.forClient().build();
			} catch (SSLException e) {
				e.printStackTrace();
				logger.error("WSS could not create SSL context!");
			}
			sslCtx = tmpSslContext;
		} else {
			sslCtx = null;
		}

		final WebSocketClient self = this;
		mBootstrap.handler(new ChannelInitializer() {
			@Override
			protected void initChannel(Channel ch) throws Exception {
				addHandlers((SocketChannel)ch);
			}

			protected void addHandlers(SocketChannel ch) {
				ChannelPipeline pipeline = ch.pipeline();
				if (sslCtx != null) {
					// TLS goes first so the HTTP codec sees decrypted bytes; host and port are
					// given to the SSL engine as the peer.
					pipeline.addLast(sslCtx.newHandler(ch.alloc(), host, port));
				}
				// The aggregator joins the upgrade response into one FullHttpResponse of at most
				// 65536 bytes, which is the type onChannelRead casts the first message to.
				pipeline.addLast(new HttpClientCodec(), new HttpObjectAggregator(65536), new SocketConnectionHandler(self));
			}
		});

		return true;
	}

	//接收
	@Override
	protected void onChannelRead(ChannelHandlerContext ctx, Object msg) {
		// Reads that arrive after a disconnect are dropped.
		if (mDisconnect) return;

		// check if handshake complete
		if (!mHandshaker.isHandshakeComplete()) {
			FullHttpResponse res = (FullHttpResponse) msg;
			try {
				mHandshaker.finishHandshake(ctx.channel(), res);
				if (AppDebug.isDebuggable()) {
					logger.debug("**Spot finish handshake {}", mUri);
				}
				boolean doNotify = false;
				// The state is checked and changed under the lock, while listeners are notified
				// outside it. A response that arrives in any state other than Connecting is only
				// logged.
				synchronized (this) {
					if (this.mConnState == ChannelState.Connecting) {
						this.mConnState = ChannelState.ConnectOK;
						doNotify = true;
					} else {
						logger.error("**Spot onMessageReceived at state:[{}]", this.mConnState);
					}
				}
				if (doNotify) {
					this.notifyConnectState();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("**Spot WebSocket finishHandshake Fail! {}\r\n {}", mUri, res.toString());
				// Rethrowing hands the upgrade failure on to the Netty pipeline.
				throw e;
			}
			return;
		}

		// Check base type (as frame seems directly received, not full http request).
		WebSocketFrame frame = (WebSocketFrame) msg;
		if (frame instanceof BinaryWebSocketFrame) {
			BinaryWebSocketFrame textFrame = (BinaryWebSocketFrame) frame;
			try {
				// Callback exceptions are logged and not rethrown, so reading continues with the
				// next frame.
				mCallback.onDataReceived(this, io.netty.buffer.ByteBufUtil.getBytes(textFrame.content()));
			} catch (Exception e) {
				logger.error("callback onDataAvailable() has exception={}", e);
			}
		} else if (frame instanceof TextWebSocketFrame) {
			TextWebSocketFrame binaryFrame = (TextWebSocketFrame) frame;
			try {
				mCallback.onDataReceived(this, io.netty.buffer.ByteBufUtil.getBytes(binaryFrame.content()));
			} catch (Exception e) {
				logger.error("callback onDataAvailable() has exception={}", e);
			}
		} else if (frame instanceof PongWebSocketFrame) {
			if (AppDebug.isDebuggable()) {
				logger.debug("WebSocket Client received pong");
			}
		} else if (frame instanceof CloseWebSocketFrame) {
			onChannelUnregistered(ctx);
		}

	}

	@Override
	protected void onChannelActive(ChannelHandlerContext ctx) {
		if (mDisconnect) return;
		try {
			// Sends the upgrade request; the response arrives in onChannelRead while
			// isHandshakeComplete is still false.
			mHandshaker.handshake(mChannel);
		} catch (Exception e) {
			logger.error("Websocket handshaking error {}", e);
			throw e;
		}
	}

}
