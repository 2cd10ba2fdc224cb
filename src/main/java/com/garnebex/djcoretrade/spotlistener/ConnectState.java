package com.garnebex.djcoretrade.spotlistener;

/**
 * Transport-level state, kept separate from the session state in SessionState.
 */
public enum ConnectState {
	None,
	/**
	 * 正在建立連線, 建立連線的動作包括 TCP Connect / WebSocket HandShake
	 */
	Connecting,
	/**
	 * 連線已建立並完成可讀狀態
	 */
	Connected,
	/**
	 * 連線中斷
	 */
	Disconnected,
}
