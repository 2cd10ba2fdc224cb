package com.garnebex.djcoretrade.spot.channel;

import com.garnebex.djcoretrade.spot.session.SpotWriteListener;

/**
 * Channel of the spot transports (TCP, WebSocket, long polling) that a SpotSession drives:
 * connect3() starts the connection, disconnect2() ends it; the states and received bytes go to
 * the one ChannelListener set on it.
 */
public abstract class Channel2 extends Channel
{
	/**
	 * 與Server進行連線動作。
	 */
	public abstract void connect3() throws Exception;

	/**
	 * 中斷與Server的連線。
	 */
	public abstract void disconnect2();

	@Override
	public void connect() throws Exception
	{
		connect3();
	}

	@Override
	public void disconnect()
	{
		disconnect2();
	}

	@Override
	public abstract void send(byte[] data, SpotWriteListener listener) throws Exception;
}
