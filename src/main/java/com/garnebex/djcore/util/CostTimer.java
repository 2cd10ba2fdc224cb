/*
 * Logs, at debug level, the milliseconds since construction or since the previous logLap call,
 * then restarts the interval so that each lap is timed on its own.
 */
package com.garnebex.djcore.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CostTimer {
	private static final Logger logger = LoggerFactory.getLogger(CostTimer.class);
	long t1 = System.currentTimeMillis();
	String who;
	
	public CostTimer(String alias) {
		who = alias;
	}
	
	public void logLap(String what)
	{
		long t2 = System.currentTimeMillis();
		logger.debug("{} {} cost[{}]", who, what, t2-t1);
		t1 = System.currentTimeMillis();
	}
}
