package com.garnebex.djcoretrade.spot;

import pkt.java.BasePacket;

/**
 * 用於回應{@link SpotChannel}所有事件的Call back介面。
 */
public interface SpotChannelCallback
{
	/**
	 * 網路連線狀態改變事件。
	 * <p>
	 * 連線過程中分成2大步驟，後面的步驟都是以前面的成功為基礎。
	 * <ol>
	 * <li>通道開啟 (<code>ChannelConnecting -> ChannelConnected, ChannelConnectError</code>)</li>
	 * <li>現貨連線 (<code>SpotConnected, SpotConnectError</code>)</li>
	 * </ol>
	 * @param channel SpotChannel
	 * @param connectState 現貨連線狀態。
	 */
	public void onConnectStateChanged(SpotConnection channel, SpotConnection.ConnectState connectState);

	/**
	 * 現貨通道在連線狀態下的收到封包事件。
	 *
	 * @param channel SpotChannel
	 * @param packet 收到的現貨封包（已解密）
	 */
	public void onPacketAvailable(SpotConnection channel, BasePacket packet);

	/***
	 * 現貨通道收到Session error事件。
	 * <p>IMPL注意：禁止在本事件執行block的動作，應立即返回。</p>
	 *
	 * @param channel SpotChannel
	 * @param packet Error packet
	 */
	public void onPacketError(SpotConnection channel, BasePacket packet);

	/**
	 * 網路Exception發生事件。
	 * <p>如果收到這個事件，表示Connection已經發生異常情形需要處理，
	 * 此時應呼叫{@link SpotChannel#disconnect(boolean)}中斷連線。</p>
	 *
	 * @param channel SpotChannel
	 * @param e Exception
	 */
	public void onException(SpotConnection channel, Exception e);

    /***
     * 本事件通知每次收到Server封包時的原始封包（尚未解密）。
     * <p>IMPL注意：禁止在本事件執行block的動作，應立即返回。</p>
     *
     * @param channel SpotChannel
     * @param packet Raw packet
     */
    public void onRawPacketReceived(SpotConnection channel, BasePacket packet);
}
