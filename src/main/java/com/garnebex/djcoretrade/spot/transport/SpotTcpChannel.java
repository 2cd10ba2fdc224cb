/*
 * Plain TCP end type of SpotSocketChannel. initBootstrap gives each new socket a
 * SocketConnectionHandler that reports back to this object. Reads are copied into byte arrays for
 * the listener. The first activation moves the state from Connecting to ConnectOK, which is the
 * only place a TCP channel becomes ready for send.
 */
package com.garnebex.djcoretrade.spot.transport;

import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djcoretrade.spot.channel.Channel2;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing of Non-SSL protocol connection
 */
public class SpotTcpChannel extends SpotSocketChannel {

	private static final Logger logger = LoggerFactory.getLogger(SpotTcpChannel.class);

	public SpotTcpChannel() {
		super(EndPointType.TCP);
	}

	/*
		Bootstrap Initializing
	 */
	@Override
	protected boolean initBootstrap() {
		final SpotTcpChannel self = this;
		// The initializer runs for each channel the bootstrap creates, so every connect gets a
		// fresh handler bound to this instance.
		mBootstrap.handler(new ChannelInitializer() {
			@Override
			protected void initChannel(Channel ch) throws Exception {
				SocketChannel sc = (SocketChannel)ch;

				addSocketHandler(sc);
			}

			protected void addSocketHandler(SocketChannel sc)
			{
				sc.pipeline().addLast(new SocketConnectionHandler((SpotSocketChannel)self));
			}
		});

		// True lets connect3 go on to set Connecting and open the connection.
		return true;
	}

	@Override
	protected void onChannelRead(ChannelHandlerContext ctx, Object msg) {
		if (mDisconnect) {
			return;
		}

		byte[] data = null;
		ByteBuf bb = (ByteBuf)msg;
		// SimpleChannelInboundHandler releases the buffer after channelRead0 returns, so the
		// readable bytes are copied out first.
		data  = new byte[bb.readableBytes()];
		bb.readBytes(data);

		try {
			mCallback.onDataReceived(this, data);
		} catch (Exception e) {
			logger.error("callback onDataAvailable() has exception={}", e);
		}

	}

	@Override
	protected void onChannelActive(ChannelHandlerContext ctx) {
		// The base call stores the context and channel before the state is promoted.
		super.onChannelActive(ctx);
		if (mDisconnect) {
			return;
		}

		boolean needNotify = false;
		synchronized(this)
		{
			// Connection established
			if (mConnState == Channel2.ChannelState.Connecting) {
				// Only a Connecting channel is promoted; activation in any other state is logged
				// and not reported.
				mConnState = ChannelState.ConnectOK;
				needNotify = true;
			}
			else {
				logger.error("**Spot Received onChannelConnected at state:[{}]", mConnState);
			}
		}

		// notify only when state changed
		if (needNotify) {
			// The listener is notified outside the lock, and only when the state actually changed.
			notifyConnectState();
		}
	}

}
