/*
 * Manages one spot connection by driving a SpotSession transport and a SessionHandler, which both
 * report back to this object, and forwards the events to one SpotChannelCallback. The callback
 * must be set before connect(). The channel opens first, which starts the session handshake, and
 * the handshake's success sets the SpotConnected state. mLock guards the state and the disconnect
 * flag, and callbacks are invoked after the lock is released. Sent packets are kept in a bounded
 * queue, which a later channel can take over to resend what the server has not acknowledged.
 */
package com.garnebex.djcoretrade.spot;

import com.garnebex.djcore.data.PacketLogger;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcoretrade.session.SessionCallback;
import com.garnebex.djcoretrade.session.SessionHandler;
import com.garnebex.djcoretrade.session.SessionInfo;
import com.garnebex.djcoretrade.spot.channel.Channel.ChannelState;
import com.garnebex.djcoretrade.spot.session.SpotSession;
import com.garnebex.djcoretrade.spot.session.SpotSessionListener;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;
import pkt.java.InterfacePacket;

/**
 * 現貨網路模組抽象化的連線通道，專門用於現貨的溝通通道。
 * <p>
 * 接收到網路數據會通知{@link SpotChannelCallback}。
 * <p>
 * 使用步驟：
 * <ol>
 *	<li>設定{@link SpotChannelCallback}</li>
 *	<li>{@link #connect(SessionInfo)}連線</li>
 *	<li>連線狀態改變事件{@link SpotChannelCallback#onConnectStateChanged(SpotConnection, SpotConnection.ConnectState)}</li>
 *	<li>若連線成功，可使用函式{@link #sendPacket(BasePacket, boolean)}來送出封包</li>
 *	<li>接收網路封包事件{@link SpotChannelCallback#onPacketAvailable(SpotConnection, BasePacket)}</li>
 *  <li>使用{@link #disconnect(boolean)}來關閉連線</li>
 * </ol>
 * <p>設計要點：
 * <p>送出的封包會保留在佇列中（最多100個），新的通道可接手前一個通道的佇列，
 * 並重送Server最後確認封包之後的封包。
 */
public class SpotChannel implements SpotConnection, SpotSessionListener, SessionCallback
{

	private static final Logger logger = LoggerFactory.getLogger(SpotChannel.class);

	SpotSession mChannel;
	SessionHandler mSessionHandler;
	Object mLock = new Object();
	/**
	 * Once true it is never reset, and every entry point then returns early, so an instance is
	 * single-use.
	 */
	boolean mDisconnect= false;
	boolean mSuspended= false;
	/**
	 * Read and written under mLock, except in notifyConnectStateChanged, which reads it after the
	 * lock is released.
	 */
	ConnectState mState= ConnectState.None;
	Exception mConnErrorException;
	SessionInfo mSessionData;
	Date mServerTime;
	SpotChannelCallback mSpotChannelCB;

	private PacketQueue mSentPacketQueue = new PacketQueue();

	/**
	 * Registers this object as the callback of both the session and the handler, so all their
	 * events arrive here.
	 */
	public SpotChannel(SpotSession channel, SessionHandler sessionHandler, SpotChannel preChannel)
	{
		mChannel = channel;
		mSessionHandler = sessionHandler;
		mChannel.setCallback(this);
		mSessionHandler.setCallback(this);
		mSessionHandler.setChannel(channel);
		if (preChannel != null)
		{
			// 接手前一個通道已送出的封包
			PacketQueue sent = preChannel.getSentPacketQueue();
			if (sent != null)
			{
				setSentPacketQueue(sent);
				// The previous channel is left with a null queue, so its sendPacket stops sending
				// and its resend or clear does nothing.
				preChannel.setSentPacketQueue(null);
			}
		}
	}

	/**
	 * Walks the queue in send order up to the packet numbered lastServerAckPno, then resends every
	 * packet after it. For example, with 5,6,7,8 queued and an ack of 6, packets 7 and 8 are
	 * resent. If the ack number is not in the queue, nothing is resent. The queue is cleared in
	 * every case, and resent packets are not queued again.
	 */
	private void resendLostPackets(SpotSession connetion, int lastServerAckPno) {
		logger.info("Resend lost packets: last server ack pno {}", lastServerAckPno);
		if (mSentPacketQueue == null) {
			return;
		}
		final Iterator<InterfacePacket> it = mSentPacketQueue.iterator();
		boolean found = false;
		while (it.hasNext()) {
			InterfacePacket packet = it.next();
			if (packet.getPacketNum() == lastServerAckPno) {
				found = true;
				break;
			}
		}

		// 找到後才需要重送，後續的都要重送
		if (found) {
			while (it.hasNext()) {
				InterfacePacket packet = it.next();
				int pno = packet.getPacketNum();
				try {
					BasePacket pkt = packet.getPacket();
					logger.info("Resend PNO {} {} {}", pno, pkt, PacketLogger.packetToJson(pkt));
					connetion.send(pkt);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mSentPacketQueue.clear();
	}

	public PacketQueue getSentPacketQueue() {
		return mSentPacketQueue;
	}

	public void setSentPacketQueue(PacketQueue sent) {
		mSentPacketQueue = sent;
	}

	/**
	 * 設定回調介面，只能設定一次。
	 */
	public void setSpotChannelCallback(SpotChannelCallback listener)
	{
		// Rejects a null listener and any second call, keeping the first listener.
		if (listener==null || mSpotChannelCB!=null)
		{
			logger.error("callback can be set exactly once.");
			return;
		}
		mSpotChannelCB= listener;
	}

	/**
	 * Connect Spot.
	 */
	public void connect(SessionInfo sessionData) throws Exception
	{
		if (mSpotChannelCB==null)
		{
			logger.error("callback is not set properly");
			return;
		}
		// Only the first call from the initial state proceeds. The outcome arrives later through
		// onConnectStateChanged2.
		if (mState!=ConnectState.None)
		{
			logger.error("connect() is called more than once.");
			return;
		}

		mSessionData = sessionData;
		mChannel.connect2();
	}


	/**
	 * 中斷現貨網路連線
	 * <p><b>注意：即使重複執行不會有副作用。</b>
	 *
	 * @param graceful Graceful disconnect or not.
	 * 					close channel right now or not.
	 */
	public void disconnect(boolean graceful)
	{
		// Java monitors are reentrant, so onConnectStateChanged2 can call this while already
		// holding mLock.
		synchronized (mLock)
		{
			if (mDisconnect)
				return;
			mDisconnect=true;

			mSessionHandler.stop(graceful);
			mChannel.disconnect();
			mState= ConnectState.Disconnected;
		}

	}

	/**
	 * 傳送封包至現貨通道。
	 * <p>僅在現貨連線成功時送出，送出的封包會保留以便重送。
	 *
	 * @param packet 欲傳送的現貨通道封包。
	 * @param encrypt 需要加密與否；加密失敗時只記錄錯誤，不送出。
	 * @throws Exception 送出封包時發生的錯誤。
	 */
	public void sendPacket(BasePacket packet, boolean encrypt) throws Exception
	{
		// Checked without the lock, and encoding runs before the lock is taken. The state check
		// inside the lock is the one that decides whether the packet is sent.
		if (mDisconnect)
			return;

		BasePacket pkt= packet;
		if (encrypt)
		{
			try
			{
				pkt= mSessionHandler.encode(packet);
			}catch(Exception e)
			{
				logger.error("call encrypt() throws exception={}", e);
				return;
			}
		}

		synchronized (mLock)
		{
			if (mState!= ConnectState.SpotConnected)
				return;
			if (mSentPacketQueue == null) {
				return;
			}
			// The queue keeps the result of send for a possible resend, and drops its oldest entry
			// once 100 are held.
			mSentPacketQueue.add(mChannel.send(pkt));
		}

	}

	/**
	 * Retrieve Session information.
	 * @return SessionData or null
	 */
	public SessionInfo getSessionData() {
		return mSessionData;
	}

	/**
	 * Retrieve Server time when connected.
	 * @return Date is Server's time when connected
	 */
	public Date getServerTime() {
		return mServerTime;
	}

	/**
	 * 掛起現貨網路業務
	 * <p>僅在現貨連線成功時有效。
	 * <p>即使重複執行也可確保正常。
	 */
	public void suspend()
	{
		synchronized (mLock)
		{
			if (mDisconnect) return;
			if (mSuspended) return;
			if (mState!= ConnectState.SpotConnected) return;

			mSuspended= true;
			mSessionHandler.suspend();
		}
	}

	/**
	 * 恢復現貨網路業務
	 * <p>用於恢復已掛起的現貨網路。
	 * <p>即使重複執行也可確保正常。
	 */
	public void resume()
	{
		synchronized (mLock)
		{
			if (mDisconnect) return;
			if (!mSuspended) return;
			if (mState!= ConnectState.SpotConnected) return;

			mSuspended= false;
			mSessionHandler.resume();
		}
	}

	//////////////////////////////////////////////////
	// SpotSessionListener Implementation
	//////////////////////////////////////////////////
	@Override
	public void onConnectStateChanged2(SpotSession connection, ChannelState connectState)
	{
		// Records whether to notify, so the callback runs only after mLock is released.
		boolean changed= false;
		synchronized (mLock)
		{
			if (mDisconnect) return;

			if (AppDebug.isDebuggable())
				logger.debug("onConnectStateChanged connectState = {}", connectState);

			if (connectState== ChannelState.Connecting)
			{
				if (mState== ConnectState.None)
				{
					mState= ConnectState.ChannelConnecting;
					changed= true;
				}
			}
			else if (connectState== ChannelState.ConnectError)
			{
				if (mState== ConnectState.None || mState== ConnectState.ChannelConnecting)
				{
					mState= ConnectState.ChannelConnectError;
					mConnErrorException= mChannel.getException();

					changed= true;
					// disconnect sets mState to Disconnected, so the notification reports
					// Disconnected, while mConnErrorException keeps the cause.
					disconnect(true);
				}
			}
			else if (connectState== ChannelState.ConnectOK)
			{
				if (mState== ConnectState.None || mState== ConnectState.ChannelConnecting)
				{
					mState= ConnectState.ChannelConnected;
					changed= true;

					// Starts the session handshake, whose result arrives in onSessionConnected or
					// onSessionConnectError.
					mSessionHandler.start2(mSessionData);
				}
			}
			else if (connectState== ChannelState.Disconnected)
			{
				// mDisconnect was already checked at the top, so this branch always runs.
				if (!mDisconnect)
				{
					disconnect(false);
					changed= true;
					mState= ConnectState.Disconnected;
				}
			}

		} // End of synchronized()

		if (changed)
			notifyConnectStateChanged();
	}

	@Override
	public void onPacket(SpotSession conn, BasePacket packet)
	{
		if (mDisconnect)
			return;

		try {
			// The raw callback sees every packet before the handler, including packets the handler
			// consumes.
			mSpotChannelCB.onRawPacketReceived(this, packet);
		} catch (Exception e) {
			logger.error("call onReceiveRawPacket() throws exception={}", e);
		}

		// Session handler先有機會處理
		if (mSessionHandler.handlePacket(packet))
			return;

		// 解密現貨封包
		BasePacket pkt = mSessionHandler.decode(packet);
		if (pkt == null)
		{
			logger.error("Decrypt packet error. Packet={}", packet);
			return;
		}

		try
		{
			mSpotChannelCB.onPacketAvailable(this, pkt);
    	}catch(Exception e)
    	{
			logger.error("call onPacketAvailable() throws exception={}", e);
    	}
	}

	@Override
	public void onErrorPacket(SpotSession conn, BasePacket packet)
	{
		if (mDisconnect)
			return;

		try
		{
			mSpotChannelCB.onPacketError(this, packet);
		}catch(Exception e)
		{
			logger.error("call onPacketError() throws exception={}", e);
		}
	}

	@Override
	public void onException2(SpotSession connection, Exception e)
	{
		if (mDisconnect)
			return;

		notifyException(e);
	}

	//////////////////////////////////////////////////
	// SessionCallback Implementation
	//////////////////////////////////////////////////
	@Override
	public void onSessionConnected(SessionHandler handler, SessionInfo sessionData, Date serverTime)
	{
		synchronized (mLock)
		{
			if (mDisconnect)
				return;
			// A success is accepted only after the channel-level connect, so a late or repeated
			// success is logged and ignored.
			if (mState!= ConnectState.ChannelConnected)
			{
				logger.error("Receive onSessionConnectOK when in state[{}].", mState);
                return;
			}

			mState= ConnectState.SpotConnected;
			mSessionData = sessionData;
			mServerTime= serverTime;
		}

		notifyConnectStateChanged();
	}

	@Override
	public void onSessionConnectError(SessionHandler handler, Exception exception)
	{
		synchronized (mLock)
		{
			if (mDisconnect)
				return;
			// The flag is set before the state check, so the channel ignores all later events even
			// when the state check returns early.
			mDisconnect= true;
			if (mState!= ConnectState.ChannelConnected)
			{
				logger.error("Receive onSessionConnectError when in state[{}].", mState);
				return;
			}

			mState= ConnectState.SpotConnectError;
			mConnErrorException= exception;

			mSessionHandler.stop(false);
			mChannel.disconnect();
		}

		notifyConnectStateChanged();
	}

	@Override
	public void onSessionException(SessionHandler handler, Exception e)
	{
		if (mDisconnect)
			return;

		notifyException(e);
	}

	private void notifyConnectStateChanged()
	{
		try
		{
			mSpotChannelCB.onConnectStateChanged(this, mState);
		}catch(Exception e)
		{
			logger.error("callback onConnectStateChanged() has exception={}", e);
		}
	}

	private void notifyException(Exception e)
	{
		try
		{
			mSpotChannelCB.onException(this, e);
		}catch(Exception ex)
		{
			logger.error("call onException() throws exception={}", ex);
		}
	}

	@Override
	public String toString() {
		return String.format("%s", mChannel);
	}

	/**
	 * Resend packets after last server ack packet number.
	 */
	public void resendAfterLastAck() {
		// Needs connect() to have run, since the ack number comes from mSessionData.
		resendLostPackets(mChannel, mSessionData.lastServerAckPNO);
	}

	public void clearSentPackets() {
		// The queue may be null after being handed to a newer channel.
		if (mSentPacketQueue != null) {
			mSentPacketQueue.clear();
		}
	}

	private static class PacketQueue {
		/**
		 * A fixed cap, so only the latest 100 sent packets can be resent.
		 */
		private final int mCapacity = 100;	// 最多保留100個已送出的封包
		private LinkedBlockingQueue<InterfacePacket> mQueue = null;

		public PacketQueue() {
			mQueue = new LinkedBlockingQueue<>(mCapacity);
		}

		public void add(InterfacePacket packet) {
			// Removing the oldest entry first keeps add from throwing, because
			// LinkedBlockingQueue.add throws IllegalStateException when the queue is full.
			if (mQueue.size() >= mCapacity) {
				mQueue.poll();
			}
			mQueue.add(packet);
		}

		public void clear() {
			mQueue.clear();
		}

		Iterator<InterfacePacket> iterator() {
			return mQueue.iterator();
		}
	}
}
