/*
 * Receives a Channel2's connection state changes, incoming byte data and errors.
 */
package com.garnebex.djcoretrade.spot.channel;

public interface ChannelListener
{
	public void onConnectStateChanged(Channel2 channel, Channel.ChannelState connectState);

	public void onDataReceived(Channel2 channel, byte[] data);

	public void onError(Channel2 channel, Exception e);
}
