package com.garnebex.djcoretrade.spot.channel;

/**
 * Callbacks for a Channel's connection state, received bytes and errors.
 */
public interface ChannelListener
{
	public void onConnectStateChanged(Channel channel, Channel.ChannelState connectState);

	public void onDataReceived(Channel channel, byte[] data);

	public void onError(Channel channel, Exception e);
}
