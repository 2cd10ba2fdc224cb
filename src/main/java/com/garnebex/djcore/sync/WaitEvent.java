/*
 * Builds a manual-reset event on a CountDownLatch. signal releases current and later waiters until
 * reset installs a fresh one-count latch. reset does nothing while the event is unsignaled.
 */
package com.garnebex.djcore.sync;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WaitEvent {
	private final Integer mutex;
	/**
	 * Volatile, so that a latch swapped in by reset is visible to other threads.
	 */
	private volatile CountDownLatch event;

	public WaitEvent(boolean isSignaled) {
		mutex = new Integer(-1);
		if (isSignaled) {
			event = new CountDownLatch(0);
		} else {
			event = new CountDownLatch(1);
		}
	}

	public void signal() {
		event.countDown();
	}

	public void reset() {
		synchronized (mutex) {
			if (event.getCount() == 0) {
				event = new CountDownLatch(1);
			}
		}
	}

	public void await() throws InterruptedException {
		event.await();
	}

	public boolean await(int timeout, TimeUnit unit)
			throws InterruptedException {
		return event.await(timeout, unit);
	}
}
