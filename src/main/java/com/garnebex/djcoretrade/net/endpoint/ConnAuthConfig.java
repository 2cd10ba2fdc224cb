/*
 * Holds the application id, user id and version strings plus the magic and certificate byte arrays
 * used to authenticate a connection.
 */
package com.garnebex.djcoretrade.net.endpoint;

public class ConnAuthConfig 
{
  public final String appid;
  public final String uid;
  public final String version;
  public final byte[] magic;
  public final byte[] certificate;
  
  public ConnAuthConfig(String appid, String uid, String version, byte[] magic, byte[] certificate)
  {
    this.appid = appid;
    this.uid = uid;
    this.version = version;
    // The arrays are kept by reference, so later changes by the caller show through here.
    this.magic = magic;
    this.certificate = certificate;
  }
}
