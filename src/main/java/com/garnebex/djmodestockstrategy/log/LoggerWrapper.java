/*
 * Adapts slf4j for this module by holding one delegate Logger, fetched from LoggerFactory in the
 * constructor, and forwarding every Logger method to it with the same arguments. No level check,
 * formatting or buffering happens here, so which messages appear, how {} placeholders are filled
 * and where output goes are all decided by the slf4j binding present at runtime. Each construction
 * asks LoggerFactory again for the named logger.
 */
package com.garnebex.djmodestockstrategy.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * The module's logger: every call goes to the slf4j logger named after the given class.
 */
public class LoggerWrapper implements Logger {

    /**
     * The delegate every call is sent to; final and set once, so an instance never switches
     * loggers.
     */
    private final Logger mLogger;

    /**
     * LoggerFactory.getLogger(Class) names the logger after the class's fully qualified name,
     * which is what getName returns and what logging configuration matches against.
     */
    public LoggerWrapper(Class<?> cls) {
        mLogger = LoggerFactory.getLogger(cls);
    }

    @Override
    public String getName() {
        return mLogger.getName();
    }

    /**
     * Level checks just report the delegate's setting; guarding costly message building with them
     * avoids that work when the level is off.
     */
    @Override
    public boolean isTraceEnabled() {
        return mLogger.isTraceEnabled();
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return mLogger.isTraceEnabled(marker);
    }

    /**
     * Plain-message overloads pass the text through as is, with no placeholder substitution.
     */
    @Override
    public void trace(String msg) {
        mLogger.trace(msg);
    }

    @Override
    public void trace(Marker marker, String msg) {
        mLogger.trace(marker, msg);
    }

    @Override
    public void trace(String format, Object arg) {
        mLogger.trace(format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        mLogger.trace(marker, format, arg);
    }

    /**
     * Format overloads hand pattern and arguments over unformatted; the delegate fills each {} in
     * order, so trace("id={} ok={}", 7, true) yields id=7 ok=true when trace is enabled and builds
     * no string otherwise.
     */
    @Override
    public void trace(String format, Object arg1, Object arg2) {
        mLogger.trace(format, arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        mLogger.trace(marker, format, arg1, arg2);
    }

    /**
     * The varargs form allocates an argument array at the call site even when the level is off,
     * unlike the one- and two-argument overloads.
     */
    @Override
    public void trace(String format, Object... arguments) {
        mLogger.trace(format, arguments);
    }

    @Override
    public void trace(Marker marker, String format, Object... arguments) {
        mLogger.trace(marker, format, arguments);
    }

    /**
     * The throwable travels as its own argument so the delegate can log its stack trace along with
     * the message.
     */
    @Override
    public void trace(String msg, Throwable t) {
        mLogger.trace(msg, t);
    }

    /**
     * Marker overloads pass the marker through for binding filters or layouts that select by
     * marker; this class never inspects it.
     */
    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        mLogger.trace(marker, msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return mLogger.isDebugEnabled();
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return mLogger.isDebugEnabled(marker);
    }

    @Override
    public void debug(String msg) {
        mLogger.debug(msg);
    }

    @Override
    public void debug(Marker marker, String msg) {
        mLogger.debug(marker, msg);
    }

    @Override
    public void debug(String format, Object arg) {
        mLogger.debug(format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        mLogger.debug(marker, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        mLogger.debug(format, arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        mLogger.debug(marker, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... arguments) {
        mLogger.debug(format, arguments);
    }

    @Override
    public void debug(Marker marker, String format, Object... arguments) {
        mLogger.debug(marker, format, arguments);
    }

    @Override
    public void debug(String msg, Throwable t) {
        mLogger.debug(msg, t);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        mLogger.debug(marker, msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return mLogger.isInfoEnabled();
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return mLogger.isInfoEnabled(marker);
    }

    @Override
    public void info(String msg) {
        mLogger.info(msg);
    }

    @Override
    public void info(Marker marker, String msg) {
        mLogger.info(marker, msg);
    }

    @Override
    public void info(String format, Object arg) {
        mLogger.info(format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        mLogger.info(marker, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        mLogger.info(format, arg1, arg2);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        mLogger.info(marker, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        mLogger.info(format, arguments);
    }

    @Override
    public void info(Marker marker, String format, Object... arguments) {
        mLogger.info(marker, format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        mLogger.info(msg, t);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        mLogger.info(marker, msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return mLogger.isWarnEnabled();
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return mLogger.isWarnEnabled(marker);
    }

    @Override
    public void warn(String msg) {
        mLogger.warn(msg);
    }

    @Override
    public void warn(Marker marker, String msg) {
        mLogger.warn(marker, msg);
    }

    @Override
    public void warn(String format, Object arg) {
        mLogger.warn(format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        mLogger.warn(marker, format, arg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        mLogger.warn(format, arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        mLogger.warn(marker, format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object... arguments) {
        mLogger.warn(format, arguments);
    }

    @Override
    public void warn(Marker marker, String format, Object... arguments) {
        mLogger.warn(marker, format, arguments);
    }

    @Override
    public void warn(String msg, Throwable t) {
        mLogger.warn(msg, t);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        mLogger.warn(marker, msg, t);
    }

    /**
     * The error group mirrors the trace group overload for overload; only the level the delegate
     * logs at differs.
     */
    @Override
    public boolean isErrorEnabled() {
        return mLogger.isErrorEnabled();
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return mLogger.isErrorEnabled(marker);
    }

    @Override
    public void error(String msg) {
        mLogger.error(msg);
    }

    @Override
    public void error(Marker marker, String msg) {
        mLogger.error(marker, msg);
    }

    @Override
    public void error(String format, Object arg) {
        mLogger.error(format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        mLogger.error(marker, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        mLogger.error(format, arg1, arg2);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        mLogger.error(marker, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        mLogger.error(format, arguments);
    }

    @Override
    public void error(Marker marker, String format, Object... arguments) {
        mLogger.error(marker, format, arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        mLogger.error(msg, t);
    }

    /**
     * No call here catches anything, so whatever the delegate throws reaches the caller unchanged.
     */
    @Override
    public void error(Marker marker, String msg, Throwable t) {
        mLogger.error(marker, msg, t);
    }
}
