/*
 * Lists the endpoint kinds returned by getType, and holds shared URL scheme names and port numbers
 * as static constants.
 */
package com.garnebex.djcoretrade.net.endpoint;

public enum EndPointType
{
  None, 
  TCP,
  WebSocket,
  LongPolling,  
  
  Normal,
  
  /**
   * The lone semicolon ends the constant list so the static fields can follow.
   */
  ;
  
  public static final String SchemeWS = "ws";
  public static final String SchemeWSS = "wss";
  public static final String SchemeHTTP = "http";
  public static final String SchemeHTTPs = "https";

  public static final int HTTPPORT = 80;
  public static final int SSLPORT = 443;
  public static final int RTTCPPORT = 4530;
}
