/*
 * Static entry point that hands each logging call to the FirebaseUserLogger and XqmUserLogger
 * singletons, so callers never reach either logger directly. Lifecycle calls and the enable flag
 * go to both loggers. Page events go only to FirebaseUserLogger, always as the PV kind. Field
 * values, headers and posted events go only to XqmUserLogger.
 */
package com.garnebex.djcore.util.userlogger;

import android.content.Context;

import com.garnebex.djcore.event.TrackEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Description: 唯一窗口, hide the implementation, forward every call to FirebaseUserLogger and XqmUserLogger
 */

public class UserLogDispatcher {

    public static void init(Context context){
        // Firebase is initialised before the Xqm logger is started, and both get the same context.
        FirebaseUserLogger.getInstance().init(context);
        XqmUserLogger.getInstance().start(context);
    }

    public static void start() {
        FirebaseUserLogger.getInstance().pause();
        XqmUserLogger.getInstance().flush();
    }

    public static void stop() {
        FirebaseUserLogger.getInstance().resume();
        XqmUserLogger.getInstance().pause();
    }

    public static void startUploadTimer() {
        FirebaseUserLogger.getInstance().end();
        XqmUserLogger.getInstance().stop();
    }

    public static void stopUploadTimer() {
        FirebaseUserLogger.getInstance().clearContext();
        XqmUserLogger.getInstance().destroy();
    }

    /**
     * Sets the same flag on both loggers, so they are switched on or off together.
     */
    public static void setEnabled(boolean enable) {
        FirebaseUserLogger.getInstance().setEnable(enable);
        XqmUserLogger.getInstance().setEnable(enable);
    }

    public static void logEvent(Object instance, int id) {
        // The three logEvent methods differ only in tag and details: each passes empty strings for
        // whichever is not given and null as the last argument.
        FirebaseUserLogger.logPage(TrackEvent.TrackEventKind.PV, instance, id, "", "", null);
    }

    public static void logEventWithTag(Object instance, int id, final String tag) {
        FirebaseUserLogger.logPage(TrackEvent.TrackEventKind.PV, instance, id, tag, "", null);
    }

    public static void logEventWithDetails(Object instance, int id, final String tag, final String details) {
        FirebaseUserLogger.logPage(TrackEvent.TrackEventKind.PV, instance, id, tag, details, null);
    }

    public static void logFields(Object instance, TrackEvent.TrackEventKind kind, HashMap<UserLogInfo.InfoKey, String> args) {
        // HashMap order is unspecified, so fields are stored in no fixed order. Every field is put
        // before postEvent is called, and an empty map still posts the event.
        Iterator keyIterator = args.keySet().iterator();
        UserLogInfo.InfoKey key = null;
        while (keyIterator.hasNext()) {
            key = (UserLogInfo.InfoKey)keyIterator.next();
            logField(instance, key, args.get(key));
        }
        XqmUserLogger.postEvent(kind, null, instance);
    }

    public static void logParams(LinkedHashMap<String, String> headers) {
        XqmUserLogger.getInstance().addHeaders(headers);
    }

    public static void logField(Object instance, UserLogInfo.InfoKey key, String value) {
        XqmUserLogger.putValue(key, value);
    }
}
