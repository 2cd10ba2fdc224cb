/*
 * Locks and unlocks a ReentrantReadWriteLock write lock through reflection, using Method handles
 * that the static block looks up once; every exception from the lookup or the call is swallowed.
 */
package dj.util;

import java.lang.reflect.Method;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

/**
 * Write-lock calls made through reflection, with all failures ignored.
 */
public class WriteLockMethodUtil {

	private static Method mMethodLock,mMethodUnlock;
	static{
		try {
			mMethodLock=ReentrantReadWriteLock.WriteLock.class.getMethod("lock");
			mMethodUnlock=ReentrantReadWriteLock.WriteLock.class.getMethod("unlock");
		} catch (Exception e) {
		}
	}

	/**
	 * As with WriteLock itself, each l_ock needs a matching unl_ock on the same lock from the same
	 * thread.
	 */
	public static void l_ock( WriteLock r){
		try {
			mMethodLock.invoke(r);
		} catch (Exception e) {
		}
	}
	public static void unl_ock( WriteLock r){
		try {
			mMethodUnlock.invoke(r);
		} catch (Exception e) {
		}
		
	}
}
