/*
 * Chooses which endpoint a spot connection uses and builds a new channel for it. The constructor
 * flattens the endpoints of each BrokerEntry group, in group order and then endpoint order,
 * keeping only TCP and WebSocket ones. A cursor marks the current endpoint. Callers report each
 * attempt through reportResult, which moves the cursor on after retryCount failures in a row and
 * wraps back to the start. The list must not be empty, since the getters index it directly.
 */
package com.garnebex.djcoretrade.spot.connection;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcoretrade.spot.channel.Channel2;
import com.garnebex.djcoretrade.spot.transport.SpotLongPollingChannel;
import com.garnebex.djcoretrade.spot.transport.SpotTcpChannel;
import com.garnebex.djcoretrade.spot.transport.WebSocketClient;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.ConnSetting;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djcoretrade.net.endpoint.LongPollingEndPoint;
import com.garnebex.djcoretrade.net.endpoint.TcpEndPoint;
import com.garnebex.djcoretrade.net.endpoint.WebSocketEndPoint;

import java.net.URL;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotEndPointSelector {
	private static final Logger logger = LoggerFactory.getLogger(SpotEndPointSelector.class);

	private final ConnSetting mSetting;
	private final ArrayList<ConnectionInfo> mListEP;
	private int mCurrentIdx = 0;
	private int mErrorCount = 0;
	/**
	 * Counts failures since the last success, across endpoint switches.
	 */
	private int mTotalErrorCount = 0;
	
	public SpotEndPointSelector(ConnSetting setting) {
		mSetting = setting;
		mListEP = this.buildEndPointList(setting);
	}
	
	/**
	 * Each call builds a fresh, unconnected channel for the endpoint under the cursor, using the
	 * setting's network timeout as the connect timeout.
	 */
	public Channel2 getCurrentConnection() {
		ConnectionInfo cp = mListEP.get(mCurrentIdx);
		if (cp.getType() == EndPointType.TCP) {
			TcpEndPoint tcpEP = (TcpEndPoint)cp;
			SpotTcpChannel n = new SpotTcpChannel();
			n.setHost(tcpEP.getIp());
			n.setPort(tcpEP.getPort());
			n.setConnectTimeout(mSetting.timeoutNetwork);
			return n;
		}
		else if (cp.getType() == EndPointType.WebSocket) {
			WebSocketEndPoint wsEP = (WebSocketEndPoint)cp;
			WebSocketClient client = new WebSocketClient();
			client.setHost(wsEP.getIp());
			client.setPort(wsEP.getPort());
			try{
				// If the URI or protocol cannot be set, the error is logged and an
				// IllegalStateException is thrown instead of returning the client.
				client.setUri(wsEP.toUrl());
				client.setProtocol(wsEP.getProtocol());
			} catch (Exception ex) {
				logger.error("Websocket protocol error : set uri error", ex);
				throw new IllegalStateException("Websocket protocol error : set uri error", ex);
			}

			client.setConnectTimeout(mSetting.timeoutNetwork);
			return client;
		}
		else if (cp.getType() == EndPointType.LongPolling) {
			LongPollingEndPoint llp = (LongPollingEndPoint) cp;
			SpotLongPollingChannel channel = new SpotLongPollingChannel();
			URL server = null;
			try {
				server = new URL(llp.getAddress());
				channel.setHost(server.getHost());
				channel.setPort(server.getPort());
				channel.setUri(llp.getAddress());				
				
				channel.setProtocol(server.getProtocol().toLowerCase());
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("LongPolling protocol error : set uri error");
			}
			channel.setConnectTimeout(mSetting.timeoutNetwork);

			return channel;
		}
		
		throw new IllegalStateException("Internal error: Unkown protocol");
	}
	
	/**
	 * A success clears both counters. Example with retryCount 3 and two endpoints: the first and
	 * second failures stay on endpoint 0, the third moves to endpoint 1 and restarts the count,
	 * and three more failures wrap back to 0. A retryCount of zero or less moves on after every
	 * failure.
	 */
	public void reportResult(boolean failed) {
		if (!failed) {
			mErrorCount = 0;
			mTotalErrorCount = 0;
			return;
		}
		
		mErrorCount++;
		mTotalErrorCount++;
		if (mErrorCount >= mSetting.retryCount) {
			mCurrentIdx++;
			if (mCurrentIdx >= mListEP.size()) {
				mCurrentIdx = 0;
			}
			mErrorCount = 0;
		}
	}
	
	public ConnectionInfo getCurrentEndPoint() {
		return mListEP.get(mCurrentIdx);
	}
	
	private ArrayList<ConnectionInfo> buildEndPointList(ConnSetting setting) {
		ArrayList<ConnectionInfo> all = new ArrayList<ConnectionInfo>();
		
		for (int i=0; i<setting.getGroupCount(); ++i) {
			BrokerEntry group = setting.getGroup(i);
			for (int j=0; j<group.getEndPointCount(); ++j) {
				ConnectionInfo ep = group.getEndPoint(j);
				EndPointType epType = ep.getType();
				switch (epType) {
				case TCP: {
					all.add(ep);
					break;
					}
				case WebSocket: {
					all.add(ep);
					break;
				}
				// Any other endpoint type, long polling included, is left out of the list and is
				// only logged in debuggable builds.
				default: {
					if (AppDebug.isDebuggable()) {
						logger.debug("Internal error: EndPoint ignored. 錯誤的protocol.{}", ep.toString());
					}
				}
				}	
			}
		}
		return all;
	}

	public void dispose() {}

	/**
	 * Clears only the consecutive count, which gives the current endpoint a full retryCount again
	 * while the total count keeps running.
	 */
	public void resetErrors() {
		mErrorCount = 0;
	}
}
