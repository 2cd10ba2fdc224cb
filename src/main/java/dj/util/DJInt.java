/*
 * Wraps an AtomicInteger as a counter, where each method other than nextOrClear is one atomic
 * call; dec and prev do the same, as do inc and next.
 */
package dj.util;

import java.util.concurrent.atomic.AtomicInteger;

public class DJInt {
	AtomicInteger m_nSeq;
	
	public DJInt(final String sName) {
		m_nSeq = new AtomicInteger();
	}

	public DJInt(int nValue, final String sName) {
		m_nSeq = new AtomicInteger(nValue);
	}

	public int getAndNext() {
		return m_nSeq.getAndIncrement();
	}

	public int getAndPrev() {
		return m_nSeq.getAndDecrement();
	}

	public int dec() {
		return m_nSeq.decrementAndGet();
	}

	public int prev() {
		return m_nSeq.decrementAndGet();
	}

	public int inc() {
		return m_nSeq.incrementAndGet();
	}

	public int next() {
		return m_nSeq.incrementAndGet();
	}

	public int get() {
		return m_nSeq.get();
	}

	public void set(int nValue) {
		m_nSeq.set(nValue);
	}

	/**
	 * Increments, and if the result exceeds nMax stores and returns nClearTo: with nMax 3 and
	 * nClearTo 0, a value of 3 moves to 4 and is reset to 0. The synchronized keyword only orders
	 * nextOrClear calls among themselves, so the other methods may change the value in between.
	 */
	synchronized public int nextOrClear(final int nMax, final int nClearTo) {
		int nValue = next();
		if (nValue > nMax) {
			set(nClearTo);
			return nClearTo;
		} else {
			return nValue;
		}
	}

}
