/*
 * Stand-in for the Firebase Analytics SDK (com.google.firebase:firebase-analytics), which no
 * registry here serves: only the members this app calls (djcore's FirebaseUserLogger). It keeps the
 * user id and user properties it is given and writes each logged event, with them, to the app log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FirebaseAnalytics {
    private static final Logger logger = LoggerFactory.getLogger(FirebaseAnalytics.class);
    private static FirebaseAnalytics sInstance;

    private String mUserId;
    private final Map<String, String> mUserProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    /** One instance per process. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void setUserId(String id) {
        mUserId = id;
    }

    /** A null value removes the property. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            mUserProperties.remove(name);
        } else {
            mUserProperties.put(name, value);
        }
    }

    public synchronized void logEvent(String name, Bundle params) {
        logger.info("analytics event {} user={} properties={} params={}", name, mUserId, mUserProperties, params);
    }
}
