/*
 * Contract for a packet session. Give it a channel and a callback, then start it with start2 and
 * feed incoming packets to handlePacket. It encodes and decodes packets, and can suspend, resume
 * or stop.
 */
package com.garnebex.djcoretrade.session;

import pkt.java.BasePacket;

import com.garnebex.djcoretrade.spot.session.SpotSession;

public interface SessionHandler
{
	public abstract void suspend();

	public abstract void setChannel(SpotSession conn);

	public abstract void setCallback(SessionCallback notify);

	public abstract void start2(SessionInfo info);

	public abstract void stop(boolean notifyserver);

	public abstract boolean handlePacket(BasePacket packet);

	public abstract BasePacket encode(BasePacket packet) throws Exception;

	public abstract void resume();

	public abstract BasePacket decode(BasePacket packet);
}
