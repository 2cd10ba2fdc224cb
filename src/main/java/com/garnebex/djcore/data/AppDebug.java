/*
 * Holds process-wide debug state. setContext stores the application context, reads the debuggable
 * flag from the app's manifest flags, and passes that flag on to PacketLogger and the logback root
 * level. isLogEnabled joins that flag with the separate dump-log switch.
 */
package com.garnebex.djcore.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppDebug {

    private static Context gContext = null;
    /**
     * Starts true and changes only when setContext gets a non-null context, so checks made before
     * that call behave as in a debuggable build.
     */
    public static boolean mDebuggable = true;
    //dump log switch
    public static boolean mDumpLog = false;

    public static void setContext(Context context) {
        gContext = context;
        if (gContext != null) {
            mDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            PacketLogger.setEnableLog(mDebuggable);
            // Builds that are not debuggable raise the logback root logger to INFO, which drops
            // debug-level lines from every logger.
            if (!mDebuggable) {
                ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
                root.setLevel(ch.qos.logback.classic.Level.INFO);
            }
        }
    }

    public static Context getContext() {
        return gContext;

    }

    public static boolean isDebuggable() {
        return mDebuggable;
    }

    private static boolean isDumpLog() {
        return mDumpLog;
    }

    public static void setDumpLog(boolean enable) {
        mDumpLog = enable;
    }

    public static boolean isLogEnabled() {
        return isDebuggable() || isDumpLog();
    }

}
