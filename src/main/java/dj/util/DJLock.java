/*
 * Wraps a ReentrantReadWriteLock behind a flag fixed at construction. When the flag is false, all
 * four methods do nothing, so the same calling code runs with or without locking. When it is true,
 * each method passes the matching read or write side to ReadLockMethodUtil or WriteLockMethodUtil.
 * Callers must pair each lock call with its unlock.
 */
package dj.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DJLock {
	ReentrantReadWriteLock m_lock;
	final boolean m_bEnableLock;

	public DJLock(boolean bEnableLock) {
		m_lock = new ReentrantReadWriteLock();
		m_bEnableLock = bEnableLock;
	}

	public void readLock() {
		if (m_bEnableLock) {
			ReadLockMethodUtil.l_ock(m_lock.readLock());
		}
	}

	public void readUnlock() {
		if (m_bEnableLock) {
			ReadLockMethodUtil.unl_ock(m_lock.readLock());
		}
	}

	public void writeLock() {
		if (m_bEnableLock) {
			WriteLockMethodUtil.l_ock(m_lock.writeLock());
		}
	}

	public void writeUnlock() {
		if (m_bEnableLock) {
			WriteLockMethodUtil.unl_ock(m_lock.writeLock());
		}
	}
}
