package com.garnebex.djcore.util;

/**
 * All values are public mutable statics shared process-wide, so a change applies to every later
 * connection.
 */
public class NetworkConfig {
	/**
     * TCP 請求 Protocol Timeout (milliseconds)
     */
    public static int TimeoutNetwork = 15000;

    /**
     * Name Server Timeout (milliseconds)
     */
    public static int TimeoutNameServer = 5000;

    /**
     * WebSocket 資料 KeepAlive Timeout (milliseconds)
     */
    public static int TimeoutAlive = 30000;

    /**
     * WebSocket Handshaking Timeout (milliseconds)
     */
    public static int TimeoutHandshaking = 10000;
    
    /**
     * HTTP 請求 Timeout (milliseconds)
     */
    public static int TimeoutHttp = 15000;

    /**
     * TCP Protocol Retry Max
     */
    public static int RetryTCPMax = 2;

    /**
     * WebSocket Handshaking Retry Max
     */
    public static int RetryWebSocketMax = 2;

    /**
     * Retry Interval (milliseconds)
     */
    public static int RetryInterval = 2000;

    /**
     * 連線 Idle Timeout (milliseconds)
     */
    public static int TimeoutIdle = 90000;

    /**
     * Resume Timeout (milliseconds)
     */
    public static int TimeoutResume = 5000;

    /**
     * Kept as a public mutable static like the other settings here; any code may reassign it at
     * runtime.
     */
    public static String MagicToken = "magic";
    
    
  /**
   * Integer division truncates, e.g. 15000 ms gives 15 and 1500 ms would give 1.
   */
  public static int getTimeoutNetworkSeconds()
  {
	  return TimeoutNetwork / 1000;
  }
}
