/*
 * Long-polling end type of SpotSocketChannel. It keeps the base initBootstrap, which returns
 * false, so connect3 returns before any connect, and its read and active handlers do nothing.
 */
package com.garnebex.djcoretrade.spot.transport;

import com.garnebex.djcoretrade.net.endpoint.EndPointType;

import io.netty.channel.ChannelHandlerContext;

/**
 * Implementing  of Long Polling(HTTP) WEB connection
 */
public class SpotLongPollingChannel extends SpotSocketChannel {

	/**
	 * Tags the channel as LongPolling; the tag shows in toString and in error properties.
	 */
	public SpotLongPollingChannel() {
		super(EndPointType.LongPolling);
	}


	@Override
	protected void onChannelRead(ChannelHandlerContext ctx, Object msg) {
		if (mDisconnect) {
			return;
		}
	}



	@Override
	protected void onChannelActive(ChannelHandlerContext ctx) {
		if (mDisconnect) {
			return;
		}
	}
}
