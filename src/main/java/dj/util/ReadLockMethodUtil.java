/*
 * l_ock and unl_ock invoke lock and unlock on a read lock reflectively. All exceptions, such as an
 * unlock by a thread holding no read lock, are swallowed silently, so callers must pair the calls
 * themselves.
 */
package dj.util;

import java.lang.reflect.Method;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;

public class ReadLockMethodUtil {

	private static Method mMethodLock,mMethodUnlock;
	static{
		try {
			mMethodLock=ReentrantReadWriteLock.ReadLock.class.getMethod("lock");
			mMethodUnlock=ReentrantReadWriteLock.ReadLock.class.getMethod("unlock");
		} catch (Exception e) {
		}
	}

	public static void l_ock( ReadLock r){
		try {
			mMethodLock.invoke(r);
		} catch (Exception e) {
		}
	}
	public static void unl_ock( ReadLock r){
		try {
			mMethodUnlock.invoke(r);
		} catch (Exception e) {
		}
		
	}
}
