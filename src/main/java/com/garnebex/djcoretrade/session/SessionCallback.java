/*
 * Receives a SessionHandler's events: connection with session info and a date, connection failure,
 * and later session exceptions.
 */
package com.garnebex.djcoretrade.session;

import java.util.Date;

public interface SessionCallback
{
	public abstract void onSessionConnected(SessionHandler session, SessionInfo sessionInfo, Date date);
	public abstract void onSessionConnectError(SessionHandler session, Exception exception);
	public abstract void onSessionException(SessionHandler session, Exception exception);
}
