package com.garnebex.djcoretrade.spotlistener;

/**
 * Session resume state after the transport connects.
 */
public enum SessionState {
	None,
	/**
	 * Connection 初次建立後尚未收到中心回應, 可視為連線尚未完成
	 */
	First,
	/**
	 * SessionContinue 成功
	 */
	OK,
	/**
	 * SessionContinue 失敗, 等同重新 Login
	 */
	Fail,
}
