/*
 * Records whether a user is logged in as one boolean in multi-process shared preferences, written
 * synchronously.
 */
package com.garnebex.djappbase.service.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginStatusStore {
	private final static Logger logger = LoggerFactory.getLogger(LoginStatusStore.class);
	private static final String PREFS_NAME = "LoginStatus";

	public static void setLoginStatus(Context context, boolean status) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        // The key has the same name as the preference file.
        editor.putBoolean(PREFS_NAME, status);

        editor.commit();

        logger.info("setLoginStatus {}", status);
    }
}
