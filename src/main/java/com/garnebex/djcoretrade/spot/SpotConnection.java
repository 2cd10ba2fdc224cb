package com.garnebex.djcoretrade.spot;

/**
 * The states only move forward: each later step is reached only after the earlier one succeeds,
 * and any failure ends in Disconnected.
 */
public interface SpotConnection
{
	public enum ConnectState
	{
		None,					//初始化狀態

		ChannelConnecting,	//原始通道連線中
		ChannelConnected,		//原始通道連線成功
		ChannelConnectError,	//原始通道連線失敗

		SpotConnected,			//現貨成功
		SpotConnectError,		//現貨失敗

		Disconnected,			//已斷線
	}
}
