/*
 * Drives one session over a SpotSession. start2 runs the handshake, or reports it at once if it is
 * already ok, and then posts a timer to the main thread. The timer first runs after one second and
 * then every two seconds. Until the handshake is ok, every incoming packet goes to the handshaker;
 * after that, only alive and resume status packets are consumed. Each timer tick checks the
 * connect, resume, alive and idle deadlines and reports at most one error to the single
 * SessionCallback. mLock guards stop, suspend, resume and the tick; stop and suspend cancel the
 * timer, and resume restarts it.
 */
package com.garnebex.djcoretrade.session;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.error.BusinessException;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcoretrade.defaults.SpotPacketDumper;
import com.garnebex.djcoretrade.handshake.AbstractHandshaker;
import com.garnebex.djcoretrade.handshake.Handshaker;
import com.garnebex.djcoretrade.handshake.HandshakeCallback;
import com.garnebex.djcoretrade.spot.error.SpotErrorCode;
import com.garnebex.djcoretrade.spot.session.SpotSession;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;

import pkts.AlivePacket;
import pkts.AliveStatusPacket;
import pkts.DisconnectPacket;
import pkts.ResumePacket;
import pkts.ResumeStatusPacket;
import pkts.SuspendPacket;

public class SpotSessionHandler
	implements HandshakeCallback, SessionHandler
{
	/**
	 * None until start2, Connecting during the handshake, Connected once it succeeds, ConnectFail
	 * on failure or timeout, and Disconnected after stop with notifyserver.
	 */
	@SuppressWarnings("unused")
	private static enum SessionState
	{
		None,
		Connecting,
		Connected,
		ConnectFail,
		Disconnected;
	}

	/**
	 * Values are in milliseconds and are compared with elapsed times in checkTimeouts; a value
	 * left at zero makes its check fire on every tick.
	 */
	public static class SessionTimeouts
	{
		public int ConnectTimeout;
		
		public int ResumeTimeout;
		public int AliveTimeout;
		public int IdleTimeout;
		
		public SessionTimeouts()
		{
			
		}
	}
	
    private static final Logger logger = LoggerFactory.getLogger(SpotSessionHandler.class);

	/**
	 * After an idle report, the last-packet time moves this far forward. With IdleTimeout 30000
	 * and the last packet at 0, the tick at 30000 reports and moves the reference to 10000, so the
	 * next report waits until 40000 instead of 32000.
	 */
	private static final int IDLE_CHECKAGAIN_PERIOD = 10000;

	SpotSession mChannel;
	/**
	 * Once true it stays true: later stop calls return at once, and handlePacket drops packets.
	 */
	boolean mStop;
	boolean mSuspended;

	SessionCallback mCallback;

	SessionState mState;
	Handshaker mHandshake;

	Object mLock;
	/**
	 * Volatile so that writes made outside mLock, such as in handlePacket, are seen by the timer
	 * tick.
	 */
	volatile Date mTimeLastPacket;
	volatile Date mTimeLastAlive;
	volatile Date mTimeLastHandshake;
	/**
	 * Non-null only while a ResumeStatus reply is awaited: resume() sets it, and
	 * handleResumeStatus clears it.
	 */
	volatile Date mTimeLastResume;
	
	SessionTimeouts mSessionTimeoutValue;
	
	private SessionTimer mTimerClass;
	
	public SpotSessionHandler(SessionTimeouts timeout_values)
	{
		mStop = false;
		mSuspended = false;

		mState = SessionState.None;

		mLock = new Object();

		mTimeLastPacket = new Date();
		mTimeLastAlive = new Date();
		mTimeLastHandshake = new Date();
		
		mTimerClass = new SessionTimer();
		
		mSessionTimeoutValue = timeout_values;
	}

	@Override
	public void setCallback(SessionCallback notify)
	{
		// Only the first non-null callback is kept; null or a second call logs and leaves the
		// field as it was.
		if ((notify != null) && (mCallback == null))
		{
			mCallback = notify;
		}
		else
		{
			logger.error("callback can be set exactly once.");
		}
	}

	@Override
	public void setChannel(SpotSession conn)
	{
		// Same rule as setCallback: the first non-null channel wins.
		if ((conn != null) && (mChannel == null))
		{
			mChannel = conn;
		}
		else
		{
			logger.error("channel can be set exactly once.");
		}
	}

	public void setHandshake(Handshaker handshake)
	{
		mHandshake = handshake;
		// The handler registers itself for the handshaker's callbacks, so a null argument throws
		// NullPointerException here.
		mHandshake.setCallback(this);
	}
	
	@Override
	public void start2(SessionInfo info)
	{
		// Each failed precondition logs and returns with the state still None, so start2 can be
		// called again once the missing piece is set.
		if (mCallback == null)
		{
			logger.error("callback is not set properly.");
			return;
		}
		if (mChannel == null)
		{
			logger.error("channel is not set properly.");
			return;
		}
		if (mState != SessionState.None)
		{
			logger.error("start() is called more than once.");
			return;
		}

		if (mHandshake == null)
		{
			logger.error("handshaker is not set properly.");
			return;
		}
		
		mState = SessionState.Connecting;
		
		// An already completed handshake is reported as connected at once, then the timer starts.
		if( mHandshake.isOk() == false )
		{
			// The connect timeout is measured from this moment.
			mTimeLastHandshake = new Date();
			
			mHandshake.start(info);
		}
		else
		{
			onHandshakeOk();
		}
		
		// The timer starts in both branches, and startTimer also resets the alive and last-packet
		// times.
		startTimer();
	}
	
	@Override
	public void stop(boolean notifyserver)
	{
		synchronized (mLock)
		{
			if (mStop)
			{
				return;
			}
			mStop = true;

			// The disconnect packet is sent only on request and only when connected; a failed send
			// is just logged, and shutdown still follows.
			if (notifyserver)
			{
				if (mState == SessionState.Connected)
				{
					sendPacket(new DisconnectPacket());

					mState = SessionState.Disconnected;
				}
			}

			shutdown();
		}
	}

	@Override
	public boolean handlePacket(BasePacket packet)
	{
		
		if (mStop)
		{
			return false;
		}

		// Every packet, handled or not, counts as activity for the idle timeout.
		mTimeLastPacket = new Date();
		
		// During the handshake, the handshaker gets the packet; a true return followed by state Ok
		// or Failure fires the matching connect callback.
		if (mHandshake.isOk() == false)
		{
			boolean ret = mHandshake.handlePacket(packet);

			if (ret)
			{
				if (mHandshake.getState() ==  AbstractHandshaker.State.Ok )
				{
					onHandshakeOk();
				}
				else
				if (mHandshake.getState() == AbstractHandshaker.State.Failure )
				{
					onHandshakeFail();
				}
			}

			return ret;
		}
		else
		if (packet instanceof AliveStatusPacket)
		{
			return handleAliveStatus((AliveStatusPacket) packet);
		}
		else
		if (packet instanceof ResumeStatusPacket)
		{
			return handleResumeStatus((ResumeStatusPacket) packet);
		}

		// After the handshake, any other packet type returns false so the caller can handle it.
		return false;
	}
	
	/**
	 * Returns false instead of throwing; suspend, resume and the alive check turn false into
	 * SpotSessionWriteError, while stop ignores it.
	 */
	private boolean sendPacket(BasePacket packet)
	{
		try
		{
			mChannel.send(packet);

			SpotPacketDumper.enqueueSend(packet, mChannel.toString());

			return true;
		}
		catch (Exception ex)
		{
			logger.error("call writePacket() throws exception:[{}]", ex);
		}

		return false;
	}

	private boolean handleAliveStatus(AliveStatusPacket p)
	{
		SpotPacketDumper.enqueueRecv(p, mChannel.toString());

		return true;
	}

	private boolean handleResumeStatus(ResumeStatusPacket p)
	{
        logger.info("Receive {} ResumeStatusPacket:{}",mChannel, p.toJsonString());
		synchronized (mLock)
		{
			// Clearing this ends the resume-timeout check.
			mTimeLastResume = null;
			return true;
		}
	}

	private void checkTimeouts()
	{
		// now is taken once, so every comparison in one tick uses the same instant.
		Date now = new Date();

		// The error is built under the lock but delivered after the lock is released, so
		// onSessionException runs without holding mLock.
		Exception error = null;

		synchronized (mLock)
		{
			if (mStop)
			{
				return;
			}
			// A tick that still runs after stop or suspend does nothing.
			if (mSuspended)
			{
				return;
			}
			
			// While connecting, only the handshake deadline is checked. With ConnectTimeout 10000
			// and the handshake started at 0, the first tick at or after 10000 fails the connect.
			if( mState == SessionState.Connecting )
			{
			    if( DateUtils.millisBetween(now, mTimeLastHandshake) >= mSessionTimeoutValue.ConnectTimeout )
			    {
			    	onHandshakeTimeout();
			    }
			}
			else
			{
				// a failed alive write skips the idle check
				boolean writeFailed = false;

				// An overdue resume reply takes priority, and no alive packet is sent in that
				// tick.
				if( mTimeLastResume != null && DateUtils.millisBetween(now, mTimeLastResume) >= mSessionTimeoutValue.ResumeTimeout )
				{
				    logger.error("does not receive ResumeStatus packet");
				    	  
				    error = new BusinessException(SpotErrorCode.SpotSessionResumeTimeout);
				}
				else		    
				if( DateUtils.millisBetween(now, mTimeLastAlive) >= mSessionTimeoutValue.AliveTimeout )
				{
				    // The alive time is reset before sending, so after a failed send the next
				    // attempt still waits a full AliveTimeout.
				    mTimeLastAlive = now;

				    if( sendPacket(new AlivePacket()) == false )
				    {
						error = new BusinessException(SpotErrorCode.SpotSessionWriteError);
						writeFailed = true;
				    }
				}

				if (!writeFailed)
				{
				    if( DateUtils.millisBetween(now, mTimeLastPacket) >= mSessionTimeoutValue.IdleTimeout )
				    {
						logger.error("spot server is idle.");
						// If a resume timeout was set in this tick, the idle error replaces it,
						// because only one error is reported per tick.
						error = new BusinessException(SpotErrorCode.SpotSessionServerIdle);
						mTimeLastPacket = new Date(mTimeLastPacket.getTime() + IDLE_CHECKAGAIN_PERIOD);
						if (AppDebug.isDebuggable())
						    logger.debug("adjust lastpackettime:[{}]", mTimeLastPacket);
				    }
				}
			}
		}
		if (error != null)
		{
			notifyException(error);
		}
	}

	/**
	 * Callback exceptions are logged and swallowed here and in the two notify methods below, so
	 * they never escape into the handshake or timer path.
	 */
	private void notifyConnected(SessionInfo sessionInfo, Date timeConnectOk)
	{
		try
		{
			mCallback.onSessionConnected(this, sessionInfo, timeConnectOk);
		}
		catch (Exception ex)
		{
			logger.error("call onSessionConnectOK() throws exception={}", ex);
		}
	}

	private void notifyConnectError(Exception ex)
	{
		try
		{
			logger.info("fireSessionConnectError {}", ex);

			mCallback.onSessionConnectError(this, ex);
		}
		catch (Exception ex2)
		{
			logger.error("call onSessionConnectError() throws exception={}", ex2);
		}
	}

	private void notifyException(Exception ex)
	{
		try
		{
			mCallback.onSessionException(this, ex);
		}
		catch (Exception ex2)
		{
			logger.error("call onSessionException() throws exception={}", ex2);
		}
	}

	private void shutdown()
	{
		// This only cancels the timer; the channel itself is not closed here.
		stopTimer();
	}

	@Override
	public BasePacket encode(BasePacket packet)
	{
		// Encoding and decoding are delegated to the handshaker, so both need setHandshake first.
		return mHandshake.encrypt(packet);
	}

	@Override
	public BasePacket decode(BasePacket packet)
	{
		return mHandshake.decrypt(packet);
	}

	@Override
	public void suspend()
	{
		if (AppDebug.isDebuggable())
			logger.debug("SpotSessionHandler.suspend()");

		synchronized (mLock)
		{
			if (mStop)
			{
				return;
			}
			if (mSuspended)
			{
				return;
			}
			// Only a running, unsuspended, connected session sends SuspendPacket.
			if (mState != SessionState.Connected)
			{
				return;
			}

			if (sendPacket(new SuspendPacket()) == false)
			{
				notifyException(new BusinessException(SpotErrorCode.SpotSessionWriteError));

				return;
			}

			// The flag is set only after a successful send; on failure the session stays
			// unsuspended and its timer keeps running.
			mSuspended = true;

			stopTimer();
		}
	}

	@Override
	public void resume()
	{
		if (AppDebug.isDebuggable())
			logger.debug("SpotSessionHandler.resume()");

		synchronized (mLock)
		{
			if (mStop)
			{
				return;
			}
			if (!mSuspended)
			{
				return;
			}
			if (mState != SessionState.Connected)
			{
				return;
			}

			if (sendPacket(new ResumePacket()) == false)
			{
				notifyException(new BusinessException(SpotErrorCode.SpotSessionWriteError));

				return;
			}

			// This starts the resume deadline; if no ResumeStatus arrives within ResumeTimeout, a
			// later tick reports SpotSessionResumeTimeout.
			mTimeLastResume = new Date();
			mSuspended = false;

			// startTimer resets the alive and last-packet times, so time spent suspended never
			// counts as idle.
			startTimer();
		}
	}

	/**
	 * Called by the handshaker, and also directly by start2 when the handshake is already ok.
	 */
	public void onHandshakeOk()
	{
		// The alive clock starts at connection, so the first AlivePacket goes out about one
		// AliveTimeout later.
		mTimeLastAlive = new Date();
		mState = SessionState.Connected;
		
		notifyConnected(mHandshake.getSession(), mHandshake.getServerTime());
	}
	
	public void onHandshakeFail()
	{
		logger.error("Handshake fail!");
		
		mState = SessionState.ConnectFail;
		
		notifyConnectError(new BusinessException(SpotErrorCode.SpotSessionHandshakeError));
	}
	
	/**
	 * Called from checkTimeouts while mLock is held, so this connect error callback runs under the
	 * lock.
	 */
	public void onHandshakeTimeout()
	{
		mState = SessionState.ConnectFail;
		
		notifyConnectError(new BusinessException(SpotErrorCode.SpotSessionHandshakeTimeout));
	}
	
	public void startTimer()
	{
		mTimeLastAlive = new Date();

		mTimeLastPacket = new Date();

		// The first check comes after 1000 ms, and SessionTimer then reposts itself every 2000 ms.
		MainThread.postDelayed(mTimerClass, 1000);
	}
	
	private void stopTimer()
	{
		MainThread.cancel(mTimerClass);
	}

	private class SessionTimer implements Runnable
	{
		@Override
		public void run()
		{
			checkTimeouts();
			
			synchronized (mLock)
			{
				// The tick reposts itself only while the session is neither stopped nor suspended,
				// so the loop ends after either.
				if (!mStop && !mSuspended)
				{
					MainThread.postDelayed(this, 2000);
				}
			}
		}
	}
}
