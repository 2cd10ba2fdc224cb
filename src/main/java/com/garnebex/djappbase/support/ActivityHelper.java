/*
 * Looks up Activity.getIntent once by reflection when the class loads and exposes a static wrapper
 * that calls it on a given activity, logging and returning null when the call fails.
 */
package com.garnebex.djappbase.support;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityHelper
{
	private static final Logger logger = LoggerFactory.getLogger(ActivityHelper.class);

	private static final AtomicInteger	gScreenShotDisableCount = new AtomicInteger(1);
	// Activity#getIntent is invoked through reflection
	private static Method getIntentMethod = getActivityIntentMethod();

	private static Method getActivityIntentMethod() {
		try {
			return Activity.class.getMethod("getIntent");
		} catch (Exception e) {
			// A failed lookup leaves the cached method null, so every later getActivityIntent call
			// fails inside invoke and returns null.
			return null;
		}
	}
	public static Intent getActivityIntent(Activity activity)
	{
		try {
			// Any exception from invoke, including a null cached method, is logged and turned into
			// a null result.
			return (Intent)getIntentMethod.invoke(activity);
		} catch (Exception e) {
			logger.error("g_intent error {}", e.getLocalizedMessage());
			return null;
		}
	}
	
	public static void setScreenShotDisabled(Activity activity, boolean isDisabled) {
		// no-op
	}
}
