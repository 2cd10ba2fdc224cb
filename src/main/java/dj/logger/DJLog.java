/*
 * Static logging front end that needs no logger field: each call finds the calling class from the
 * current stack trace and asks DJLogger for a logger named after that class. For the level methods
 * it wraps that logger in a StackLogger, which prefixes the caller's class and line number.
 * Assertion helpers follow the same path but add the catching method and hand off to DJLogger's
 * assertion handling, which may throw. Each call builds a fresh logger and stack trace.
 */
package dj.logger;

public class DJLog {
  /**
   * Returns the first frame whose class is not DJLog, which is the code that called into this
   * class. Every shown caller creates the Throwable inside a DJLog method, so the leading DJLog
   * frames are skipped. Returns null only if every frame belongs to DJLog.
   */
  static StackTraceElement _getCaller(Throwable tx) {
    String name = DJLog.class.getName();
    StackTraceElement[] stArray = tx.getStackTrace();
    for (StackTraceElement stElement : stArray) {
      String cls = stElement.getClassName();
      if (!cls.equals(name)) return stElement;
    }
    return null;
  }

  private static void _assertException(Throwable tx) {
    StackTraceElement stElement = _getCaller(new Exception());
    String cls = stElement.getClassName();
    // Records which class and method reported the exception, e.g. "--> catched by: com.x.Foo
    // load".
    String loc2 = "--> catched by: " + cls + " " + stElement.getMethodName();
    DJLogger.getLogger(cls).assertException(loc2, tx);
  }

  public static DJLogger getLogger() {
    StackTraceElement stElement = _getCaller(new Exception());
    return DJLogger.getLogger(stElement.getClassName());
  }

  static StackLogger getStackLogger() {
    StackTraceElement stElement = _getCaller(new Exception());
    DJLogger logger = DJLogger.getLogger(stElement.getClassName());
    return new StackLogger(stElement, logger);
  }

  /**
   * Binds one caller frame to its logger so each message starts with "Class(line)  ", e.g.
   * "com.x.Foo(42)  started"; perfLog passes its message through without that prefix.
   */
  static class StackLogger {
    StackTraceElement m_stElement;
    DJLogger          m_logger;

    StackLogger(StackTraceElement stElement, DJLogger logger) {
      m_stElement = stElement;
      m_logger = logger;
    }

    String getLoc() {
      return m_stElement.getClassName() + "(" + m_stElement.getLineNumber() + ")  ";
    }

    public void trace(Object msg) {
      m_logger.trace(getLoc() + msg);
    }

    public void debug(Object msg) {
      m_logger.debug(getLoc() + msg);
    }

    public void info(Object msg) {
      m_logger.info(getLoc() + msg);
    }

    public void warn(Object msg) {
      m_logger.warn(getLoc() + msg);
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

    public void trace(Object msg, Throwable tr) {
      m_logger.trace(getLoc() + msg, tr);
    }

    public void debug(Object msg, Throwable tr) {
      m_logger.debug(getLoc() + msg, tr);
    }

    public void warn(Object msg, Throwable tr) {
      m_logger.warn(getLoc() + msg, tr);
    }

    public void error(Object msg) {
      m_logger.error(getLoc() + msg);
    }

    public void error(Object msg, Throwable tr) {
      m_logger.error(getLoc() + msg, tr);
    }

    public void perfLog(long t1, long t2, String msg) {
      m_logger.perfLog(t1, t2, msg);
    }

    public void info(Object msg, Throwable tr) {
      m_logger.info(getLoc() + msg, tr);
    }
  }

  public static void assertException(Throwable tx) {
    _assertException(tx);
  }

  public static void assertException(String msg, Throwable tx) {
    // Unlike the one-argument form, the message is logged without the catching class and method.
    getLogger().assertException(msg, tx);
  }

  public static void assertFalse(String msg) {
    _assertException(new Exception(msg));
  }

  public static void trace(Object msg) {
    getStackLogger().trace(msg);
  }

  public static void trace(Object msg, Throwable tx) {
    getStackLogger().trace(msg, tx);
  }

  public static void debug(Object msg) {
    getStackLogger().debug(msg);
  }

  public static void debug(Object msg, Throwable tx) {
    getStackLogger().debug(msg, tx);
  }

  public static void info(Object msg) {
    getStackLogger().info(msg);
  }

  public static void info(Object msg, Throwable tx) {
    getStackLogger().info(msg, tx);
  }

  public static void warn(Object msg) {
    getStackLogger().warn(msg);
  }

  public static void warn(Object msg, Throwable tx) {
    getStackLogger().warn(msg, tx);
  }

  public static void error(Object msg) {
    getStackLogger().error(msg);
  }

  public static void error(Object msg, Throwable tx) {
    getStackLogger().error(msg, tx);
  }

  public static boolean isDebugEnabled() {
    return getStackLogger().isDebugEnabled();
  }

  public static boolean isInfoEnabled() {
    return getStackLogger().isInfoEnabled();
  }

  public static boolean isTraceEnabled() {
    return getStackLogger().isTraceEnabled();
  }

  public static void perfLog(long t1, long t2, String msg) {
    getStackLogger().perfLog(t1, t2, msg);
  }

  /**
   * Only a false condition is reported; the message becomes an Exception so that a stack trace is
   * logged.
   */
  public static void assertLog(boolean b, String msg) {
    if (!b) {
      assertFalse(msg);
    }
  }
}
