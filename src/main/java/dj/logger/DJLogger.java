/*
 * Wraps an SLF4J logger, adding an optional fixed prefix to every message, and supplies assertion
 * helpers that log a failure with its full stack trace at error level. A JVM-wide switch, read
 * once at class load, decides whether those helpers also throw AssertionError.
 */
package dj.logger;

import dj.util.ExcpUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJLogger {
  /**
   * Set by the DJAssert system property: any value other than "false", in any case, enables it,
   * while an absent property leaves it off.
   */
  static boolean s_bDJAssertEnable = false;

  static {
    String djassert = System.getProperty("DJAssert");
    if (djassert != null && !djassert.equalsIgnoreCase("false"))
      s_bDJAssertEnable = true;
  }

  protected String m_sPrefix = "";
  protected Logger m_logger;

  private DJLogger(Logger logger) {
    m_logger = logger;
    m_sPrefix = "";
  }

  private DJLogger(Logger logger, String sPrefix) {
    m_logger = logger;
    m_sPrefix = sPrefix;
  }

  public static DJLogger getLogger(Class<?> clazz) {
    return new DJLogger(LoggerFactory.getLogger(clazz));
  }

  public static DJLogger getLogger(String name) {
    return new DJLogger(LoggerFactory.getLogger(name));
  }

  public static DJLogger getLogger(Logger logger, String sPrefix) {
    return new DJLogger(logger, sPrefix);
  }

  public Logger getRealLogger() {
    return m_logger;
  }

  public boolean isDebugEnabled() {
    return m_logger.isDebugEnabled();
  }

  public boolean isInfoEnabled() {
    return m_logger.isInfoEnabled();
  }

  public boolean isTraceEnabled() {
    return m_logger.isTraceEnabled();
  }

  public void trace(Object msg) {
    m_logger.trace(m_sPrefix + msg);
  }

  public void trace(Object msg, Throwable tr) {
    m_logger.trace(m_sPrefix + msg, tr);
  }

  public void debug(Object msg) {
    m_logger.debug(m_sPrefix + msg);
  }

  public void debug(Object msg, Throwable tr) {
    m_logger.debug(m_sPrefix + msg, tr);
  }

  public void info(Object msg) {
    m_logger.info(m_sPrefix + msg);
  }

  public void info(Object msg, Throwable tr) {
    m_logger.info(m_sPrefix + msg, tr);
  }

  public void warn(Object msg) {
    m_logger.warn(m_sPrefix + msg);
  }

  public void warn(Object msg, Throwable tr) {
    m_logger.warn(m_sPrefix + msg, tr);
  }

  public void error(Object msg) {
    m_logger.error(m_sPrefix + msg);
  }

  public void error(Object msg, Throwable tr) {
    m_logger.error(m_sPrefix + msg, tr);
  }

  public String getName() {
    return m_logger.getName();
  }

  /**
   * Logged at error level with the elapsed t2 - t1 appended, in whatever unit the caller measured.
   */
  public void perfLog(long t1, long t2, String m) {
    error(m + "\uff0c [time = " + (t2 - t1) + "]");
  }

  public void assertLog(boolean b, Object msg) {
    if (b) return;
    assertFalse("DJAssert Fail\uff1a " + msg);
  }

  /**
   * With assertions enabled, the error is logged first and then AssertionError is thrown with tx
   * as its cause; otherwise the call just returns.
   */
  public void assertException(Throwable tx) {
    error("DJAssert Fail\uff1a " + ExcpUtil.getStackTrace(tx));
    if (s_bDJAssertEnable) {
      throw new AssertionError(tx);
    }
  }

  public void assertException(String msg, Throwable tx) {
    error("DJAssert Fail\uff1a " + msg + "\r\n" + ExcpUtil.getStackTrace(tx));
    if (s_bDJAssertEnable) {
      throw new AssertionError(tx);
    }
  }

  /**
   * Wrapping msg in an Exception gives the log a stack trace pointing at this call.
   */
  public void assertFalse(String msg) {
    assertException(new Exception(msg));
  }
}
