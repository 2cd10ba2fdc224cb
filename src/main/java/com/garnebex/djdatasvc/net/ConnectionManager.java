/*
 * Keeps one market-data connection alive over Netty and chooses how to reach the server. connect
 * stores the session and calls startConnect, which builds an event loop, lets advanceEndPoint pick
 * the end point and its initializer, and builds a Bootstrap around that initializer; doConnect
 * then hands the attempt to the initializer. After a failure, advanceEndPoint counts retries and
 * moves from TCP to WebSocket, then to the next server group on TCP. Keyed packets wait in two
 * shared maps until removeQueuedPacket matches a reply or resendQueuedPackets sends them on a new
 * channel.
 */
package com.garnebex.djdatasvc.net;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;
import com.garnebex.djdatasvc.initializer.EndPointInitializer;
import com.garnebex.djdatasvc.initializer.LongPollingInitializer;
import com.garnebex.djdatasvc.initializer.TcpInitializer;
import com.garnebex.djdatasvc.initializer.WebSocketInitializer;
import com.garnebex.djdatasvc.transport.handler.SocketChannelHandler;
import com.garnebex.djdatasvc.listener.ClientSession;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFactory;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.def.PacketDef;
import pkt.java.InterfacePacket;

public class ConnectionManager {
	private static final Logger logger = LoggerFactory.getLogger(ConnectionManager.class);

	///////////////////////////////////////////////////////////////////////////////////////
	// 網路資料
	///////////////////////////////////////////////////////////////////////////////////////

	public ServerManager.MarketServer mServerGroupItem; // 目前連線的行情伺服器資料
	public EndPointType mEndPoint = EndPointType.None; // 目前連線的 EndPoint Type (TCP, WebSocket, LongPolling)
	public String mServerID = ""; // 目前連線行情伺服器ID
	public int mRetryCount = 0; // 重連次數計數器
	/**
	 * Read by logStatus: a negative value logs each message as an error marked server down,
	 * otherwise as debug with the seconds elapsed since this time.
	 */
	public long mStartTime = -1; // 連線時間 < 0 表示未連線

	public ConnectState mConnState = ConnectState.None; // 連線狀態

	///////////////////////////////////////////////////////////////////////////////////////
	// 網路相關物件
	///////////////////////////////////////////////////////////////////////////////////////
	EventLoopGroup mEventLoop = null;
	Bootstrap mBootstrap = null; // Netty 物件

	EndPointInitializer mMrtChannels = null;	// EndPoint 初始設定
	ClientSession mHost = null;					// Client Session 介面
	ScheduledFuture mReconnectFuture = null; 	// 重連用 runnable task

	/**
	 * Maps a caller's key to the sequence number of its pending request, so a second request with
	 * the same key is refused while the first waits.
	 */
	ConcurrentHashMap<String, Integer> mRequestKeys = new ConcurrentHashMap<>();	// 等待回應的 request index, key map
	/**
	 * Sorted by sequence number, so resendQueuedPackets sends pending requests in ascending
	 * sequence order.
	 */
	protected ConcurrentSkipListMap<Integer, InterfacePacket> mRequestQueue = new ConcurrentSkipListMap<>();	// 等待回應的 request 相應 InterfacePacket

	///////////////////////////////////////////////////////////////////////////////////////
	// 內部元件
	///////////////////////////////////////////////////////////////////////////////////////

	public void logStatus(String msg)
	{
		String logMsg;
		if (mStartTime < 0)
		{
			logMsg = String.format("[SERVER IS DOWN] %s", msg);
			logger.error(logMsg);
		}
		else{
			// Elapsed milliseconds divided by 1000, e.g. 2500 ms logs an uptime of 2.5.
			float uptime = (System.currentTimeMillis() - mStartTime)/1000.0f;
			logMsg = String.format("[UPTIME: %f] %s", uptime, msg);
			logger.debug(logMsg);
		}
	}

	public void setConnState(ConnectState state)
	{
		// Only ConnectOK resets the retry counter and the reconnect future, so advanceEndPoint
		// counts from zero again and isReconnecting reports false; every state is still posted to
		// the EventBus as a ConnectState SystemEvent.
		if (state == ConnectState.ConnectOK) {
			// Connect OK, clear error counts
			mRetryCount = 0; // 清除重連次數
			mReconnectFuture = null;
		}
		mConnState = state;
		logger.debug("DJEvent fire ConnectState Event [{}] ..........", state.toString());
		EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.ConnectState, mConnState));
	}

	public void reset() {

	}

	/**
	 * Address of the end point in use: "host:port" over TCP, the URL over WebSocket or long
	 * polling, "" before the first connect.
	 */
	public String getServerAddress() {
		ServerManager.MarketServer server = mServerGroupItem;
		if (server == null) {
			return "";
		}
		switch (mEndPoint) {
			case TCP:
				return server.mRTServer + ":" + server.mRTPort;
			case WebSocket:
				return server.mWSServer;
			case LongPolling:
				return server.mRTPullServer;
			default:
				return "";
		}
	}

	public void disconnect(boolean reconnect)
	{
		// The heartbeat is stopped first, whether or not a Disconnect packet can be sent.
		if (mMrtChannels != null)
		{
			SocketChannelHandler handler = mMrtChannels.getClient();
			if (handler != null)
			{
				handler.stopAlive();	// Stop heart beat...
			}
		}
		if (mHost != null && mMrtChannels != null && mMrtChannels.getClient() != null)
		{
			// Send Disconnect Packet
			sendPacket(mHost.sendPacket(PacketDef.Disconnect, null), "", new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future) throws Exception {
					onDisconnectComplete(future);
				}
				public void onDisconnectComplete(ChannelFuture future) throws Exception {
					logger.info("send Disconnect packet complete!");
					if (reconnect) {
						// 為了重新取得適用的 EndPoint
						mEndPoint = EndPointType.None;
					} else {
						stopEventLoop();
					}
				}
			});
		}
		else if (mHost == null || !reconnect)
		{
			stopEventLoop();
		}
		// Without reconnect the session is dropped at once, so reconnect and resumeCheck return
		// early from then on.
		if (!reconnect)
			mHost = null;	// Release External Session
	}

	public void stopEventLoop() {
		// Shut down EventLoop Group
		shutdownGroup(mEventLoop);
		// A null group tells reconnect and resumeCheck that no loop is running.
		mEventLoop = null;
	}

	public void shutdownGroup(EventLoopGroup group) {
		if (group != null) {
			group.shutdownGracefully();
		}
	}

	public Bootstrap configureBootstrap(Bootstrap b, EventLoopGroup g) {
		// Send buffer 1 MiB, receive buffer 5 MiB; the connect timeout comes from
		// NetworkConfig.TimeoutNetwork.
		b.option(ChannelOption.TCP_NODELAY, true)
				.option(ChannelOption.SO_KEEPALIVE, true)
				.option(ChannelOption.SO_REUSEADDR, true)
				.option(ChannelOption.SO_SNDBUF, 1048576)
				.option(ChannelOption.SO_RCVBUF, 5242880);
		b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, NetworkConfig.TimeoutNetwork);

		// Group, handler and channel factory are only set when an initializer exists, so
		// advanceEndPoint has to run before this method.
		if (mMrtChannels != null) {
			b.group(g)
					.handler((ChannelHandler) mMrtChannels)
					.channelFactory(new ChannelFactory<Channel>() {
						@Override
						public Channel newChannel() {
							return createSocketChannel();
						}

						public NioSocketChannel createSocketChannel() {
							logger.debug("NioSocketChannel newChannel()");
							return new NioSocketChannel();
						}
					});
		}

		return b;
	}

	public void connect(ClientSession session)
	{
		mHost = session;
		startConnect(true);
	}

	public void startConnect(boolean reset)
	{
		if (reset)
			mEndPoint = EndPointType.None;
		// A new group is made on each call, and advanceEndPoint runs before configureBootstrap
		// because the bootstrap's handler is the initializer it creates.
		mEventLoop = new NioEventLoopGroup();
		advanceEndPoint();
		mBootstrap = configureBootstrap(new Bootstrap(), mEventLoop);
		// 連線
		final int nDelay = 0;
		// A zero delay still moves the connect onto the event loop's thread instead of the
		// caller's.
		mEventLoop.schedule(new Runnable() {
			@Override
			public void run() {
				doConnect(mBootstrap);
			}

		}, nDelay, TimeUnit.MILLISECONDS);
	}

	public void reconnect()
	{
		if (mHost == null)
			return;
		// No retry is scheduled while the network is suspended; NetManager.resume later restarts
		// the connection through resumeCheck.
		if (NetManager.getInstance().isSuspended())
			return;
		advanceEndPoint();
		// advanceEndPoint has just made a new initializer, so the stored bootstrap's handler is
		// swapped to it before the retry.
		mBootstrap.handler((ChannelHandler) mMrtChannels);		// 連線重試
		final int nReconnectDelay = NetworkConfig.RetryInterval;	// 重試間隔
		if (mEventLoop != null)
		{
			// The stored future keeps isReconnecting true until setConnState(ConnectOK) clears it.
			mReconnectFuture = mEventLoop.schedule(new Runnable() {
				@Override
				public void run() {
					logger.debug("... After "+nReconnectDelay+ " ms reconnecting");
					doConnect(mBootstrap);
				}
			}, nReconnectDelay, TimeUnit.MILLISECONDS);
			setReconnectFuture(mReconnectFuture);
		}
	}

	public void setReconnectFuture(ScheduledFuture future) {
		mReconnectFuture = future;
	}

	public boolean isReconnecting() {
		return mReconnectFuture != null;
	}

	public void doConnect(Bootstrap b)
	{
		// With no initializer nothing is attempted and no Connecting state is posted.
		if (mMrtChannels != null) {
			mMrtChannels.connect(b, mServerGroupItem, mHost);
			setConnState(ConnectState.Connecting);
		}
	}

	// 切換 IP
	public void advanceEndPoint()
	{
		if (mEndPoint == EndPointType.None)	// startup connect, never failed
		{
			mServerGroupItem = ServerManager.getCurrentMarketServer();
			mEndPoint = EndPointType.TCP;
			mRetryCount = 0;
		}
		else {
			// TCP 重試達上限改用 WebSocket,
			// WebSocket 或 LongPolling 重試達上限則切換下一組伺服器並改回 TCP
			if (mEndPoint == EndPointType.TCP)
			{
				mRetryCount++;
				// With RetryTCPMax of 2, the first failure retries TCP and the second switches to
				// WebSocket, which leaves the server unchanged.
				if (mRetryCount >= NetworkConfig.RetryTCPMax) {
					mEndPoint = EndPointType.WebSocket;
					mRetryCount = 0;
				}
			}
			else if (mEndPoint == EndPointType.WebSocket) {
				// With RetryWebSocketMax of 3, the first two WebSocket failures retry WebSocket
				// and the third moves to the next server group, or back to the first when none is
				// left, on TCP with the count reset.
				mRetryCount++;
				if (mRetryCount >= NetworkConfig.RetryWebSocketMax) {
					if (!ServerManager.nextMarketServer()) // move next market server group if any
						ServerManager.resetMarketIndex();
					mServerGroupItem = ServerManager.getCurrentMarketServer();
					mEndPoint = EndPointType.TCP;
					mRetryCount = 0;
				}
			} else if (mEndPoint == EndPointType.LongPolling) {
				// LongPolling uses the same limit, RetryWebSocketMax, and the same move to the
				// next server group on TCP.
				mRetryCount++;
				if (mRetryCount >= NetworkConfig.RetryWebSocketMax) {
					if (!ServerManager.nextMarketServer()) // move next market server group if any
						ServerManager.resetMarketIndex();
					mServerGroupItem = ServerManager.getCurrentMarketServer();
					mEndPoint = EndPointType.TCP;
					mRetryCount = 0;
				}
			}
		}

		// Connection 與 Session 關連
		if (mEndPoint == EndPointType.TCP)
		{
			// A new initializer is created on every call, even when the end point type stays the
			// same.
			mMrtChannels = new TcpInitializer();
		}
		else if (mEndPoint == EndPointType.WebSocket)
		{
			mMrtChannels = new WebSocketInitializer();
		}
		else if (mEndPoint == EndPointType.LongPolling)
		{
			mMrtChannels = new LongPollingInitializer();
		}

		if (mHost != null)
			mHost.setEndPointType(mEndPoint);
	}

	/**
	 * 發送封包到後端
	 * @param packet
	 * @param key if not empty and queued Is Ok, if empty is necessary packet!!
	 */
	public void sendPacket(InterfacePacket packet, String key, ChannelFutureListener listener)
	{
		if (mMrtChannels == null) {
			logger.error("sendPacket mMrtChannels is null");
			return;
		}
		// A non-empty key is queued first and the send is dropped if that key is still pending; an
		// empty key sends without queuing, as the Disconnect packet does.
		if (!DjHelper.isNullOrEmpty(key)) {
			if (!queuePacket(key, packet)) {
				logger.info("packet is in queue, skip! {}", packet.toJsonString());
				return;
			}
		} else
		if (AppDebug.isLogEnabled()) {
			logger.debug("===== Null Key Packet: {}", packet.toJsonString());
		}
		// With no client channel the packet is not sent now, but a keyed packet stays queued for
		// resendQueuedPackets.
		SocketChannelHandler handler = mMrtChannels.getClient();
		if (handler != null)
			handler.sendPacket(packet, listener);
	}


	public void resumeCheck()
	{
		// Acts only with a session and a live event loop; a missing client handler also leaves the
		// connection as it is.
		if (mHost == null || mEventLoop == null)
			return;
		if (mMrtChannels != null)
		{
			SocketChannelHandler handler = mMrtChannels.getClient();
			if (handler != null && !handler.isConnected())
			{
				// Resetting to None and zero restarts on TCP with the current market server, and a
				// fresh bootstrap is built because advanceEndPoint replaced the initializer.
				mEndPoint = EndPointType.None;
				mRetryCount = 0;
				advanceEndPoint();
				// 連線重試
				mEventLoop.schedule(new Runnable() {
					@Override
					public void run() {
						logger.debug("... resume check channel!");
						doConnect(configureBootstrap(new Bootstrap(), mEventLoop));
					}
				}, 0, TimeUnit.MILLISECONDS);
			}
		}
	}
	
	public boolean queuePacket(String key, InterfacePacket packet)
	{
		// True only when the packet was newly queued; false for an empty key, a null packet or a
		// key already waiting.
		if (DjHelper.isNullOrEmpty(key) || packet == null)
			return false;
		if (mRequestKeys.containsKey(key))
			return false;
		Integer seq = packet.getPacket().get_seq();
		// 序號重複時清空整個等待佇列
		if (mRequestQueue.containsKey(seq)) {
			mRequestQueue.clear();
			mRequestKeys.clear();
		}
		mRequestQueue.put(seq, packet);
		mRequestKeys.put(key, seq);
		return true;
	}
	
	public InterfacePacket removeQueuedPacket(int request_id)
	{
		InterfacePacket packet = null;
		// Negative ids and an empty queue return null without touching the keys.
		if(request_id < 0)
			return packet;
		
		if (mRequestQueue.size() <= 0)
			return packet;
		
		if (mRequestQueue.size() > 0) {
			packet = mRequestQueue.remove(request_id);
			// Keys are found by a linear scan of values, and only the first key mapped to this
			// sequence number is removed.
			for (Map.Entry<String, Integer> entry : mRequestKeys.entrySet()) {
				Integer value = entry.getValue();
				if ((int)value == request_id) {
					mRequestKeys.remove(entry.getKey());
					break;
				}
			}
		}
		return packet;
	}

	public void resendQueuedPackets()
	{
		logger.info("..... Channel established resend queue packets Count: {}", mRequestQueue.size());
		// Needs an initializer; with no client handler both maps are kept for a later call.
		SocketChannelHandler handler = mMrtChannels.getClient();
		if (handler != null) {
			// Packets are resent without a listener and both maps are cleared afterwards, so
			// removeQueuedPacket no longer finds them.
			for (InterfacePacket packet : mRequestQueue.values()) {
				handler.sendPacket(packet, null);
				logger.info(".. resend queue packets {}", packet.getPacketNum());
			}
			mRequestQueue.clear();
			mRequestKeys.clear();
		}
	}

	public void setServerID(int nServerID)
	{
		mServerID = Integer.toString(nServerID);
	}
	
	// 回應目前連線的協定 TCP/WS
	public String getProtocol()
	{
		// The initializer's server description, or an empty string before the first
		// advanceEndPoint.
		if(mMrtChannels!=null)
			return mMrtChannels.getServer();
		
		return "";
	}
	
}
