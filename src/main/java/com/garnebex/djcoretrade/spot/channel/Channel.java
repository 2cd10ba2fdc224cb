package com.garnebex.djcoretrade.spot.channel;

import com.garnebex.djcoretrade.spot.session.SpotWriteListener;

/**
 * Abstract Channel for sending/receiving data.
 * <p>溝通通道抽象類別，定義與使用Socket發送/接收 資料。
 */
public abstract class Channel
{
	/**
	 * The raw transport state; SpotChannel maps it onto SpotConnection.ConnectState.
	 */
	public enum ChannelState
	{
		None,

		Connecting,		// 連線中
		ConnectOK,		// 連線成功
		ConnectError,	// 連線失敗

		Disconnected	// 已斷線
	}

	/**
	 * 設定溝通通道事件回呼監聽器。
	 * @param listener 接收Channel溝通事件的監聽器。
	 */
	public abstract void setListener(ChannelListener listener);

	/**
	 * 與Server進行連線動作。
	 */
	public abstract void connect() throws Exception;

	/**
	 * 中斷與Server的連線。
	 */
	public abstract void disconnect();

	/**
	 * 發送資料至Server。
	 * @param data 欲發送的二進制資料。
	 */
	public abstract void send(byte[] data, SpotWriteListener listener) throws Exception;

	/**
	 * 取得目前連線狀態。
	 * @return 目前連線狀態。
	 */
	public abstract ChannelState getState();

	/**
	 * If {@link #getState()} returns {@link ChannelState#ConnectError},
	 * the exception that occurred in communication can be retrieved here.
	 *
	 * @return Exception or null
	 */
	public abstract Exception getError();
}
