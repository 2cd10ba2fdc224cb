/*
 * Builds an auto-reset event on a Semaphore that holds at most one permit. signal adds a permit
 * only when none is free, and each successful await consumes it, so one wait resets the event.
 */
package com.garnebex.djcore.sync;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

//用Semaphore模擬event行為
public class SemaphoreEvent {
	private final Semaphore event;
	private final Integer mutex;

	public SemaphoreEvent(boolean isSignaled) {
		event = new Semaphore(isSignaled ? 1 : 0);
		mutex = new Integer(-1);
	}

	public void signal() {
		synchronized (mutex) {
			if (event.availablePermits() == 0) {
				event.release();
			}
		}
	}

	public void await() throws InterruptedException {
		event.acquire();
	}

	public boolean await(int timeout, TimeUnit unit)
			throws InterruptedException {
		return event.tryAcquire(timeout, unit);
	}
}
