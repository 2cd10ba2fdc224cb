/*
 * Listener base in which every method is empty. A subclass overrides only the lifecycle, error,
 * status or packet callbacks it needs.
 */
package com.garnebex.djcore.data.pushmsg;

import com.garnebex.webservice.api.RequestCallback;

import pkt.java.BasePacket;

/**
 * 推播監聽的空實作，子類別覆寫所需方法
 */
public class PushMsgListenerAdapter {

	/**
	 * Returns null rather than an empty array; callers must treat null as no items.
	 */
	public Object[] getItems() {
		return null;
	}

    public void onInit() { }
	
    public void onClose() { }
	
	public void onReset() { }
	
	public void onRefresh() { }
	
	public void onDestroy() { }

	public void queryItems(PushMsgType type, RequestCallback<String> callback) { }

	public void onError(long lastConnectTime, long lastReceiveTime, int errorNumber, String errorMessage) { }

    public void onStatus(long lastConnectTime, long lastReceiveTime, int code, String message) { }

    public void onPacketReceived(BasePacket baseBasePacket) { }

    /**
	 * @param baseBasePacket
	 */
	public void onPacket(BasePacket baseBasePacket) { }

    /**
	 * @param baseBasePacket
	 */
	public void onPacketSent(BasePacket baseBasePacket) {
	}
}
