package com.garnebex.djcoretrade.net.endpoint;

import java.net.URL;

public class WebSocketEndPoint extends ConnectionInfo
{
  private static final String DEFAULT_PROTOCOL = "ws";

  private final int mPort;
  private final String mProtocol;
  private final String mIP;
  private final String mPath;
  
  public WebSocketEndPoint(String address) throws Exception 
  {
    String[] tokens = address.split("://");
    if (tokens.length != 2)
      throw new Exception("Invalid format");

    // Parse the part after the scheme as an http URL
    mProtocol = tokens[0].toLowerCase();
    // A malformed remainder makes the URL constructor throw MalformedURLException.
    URL url = new URL("http://"+tokens[1]);
    mIP = url.getHost();
    int port = url.getPort();
    if (port < 0)
    {
      if (mProtocol.equalsIgnoreCase(DEFAULT_PROTOCOL))
        mPort = 80;
      else
        mPort = 443;
    }
    else
      mPort = url.getPort();
    
    // Empty when nothing follows the host, and toUrl then ends at the port.
    mPath = url.getPath();
  }
  public String getProtocol()
  {
    return mProtocol;
  }
  
  public int getPort()
  {
    return mPort;
  }
  public String getIp()
  {
    return mIP;
  }
  public String toUrl()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(mProtocol);
    sb.append("://");
    sb.append(mIP);
    sb.append(':');
    sb.append(mPort);
    sb.append(mPath);
    return sb.toString();
  }

  @Override
  public EndPointType getType()
  {
    return EndPointType.WebSocket;
  }

  @Override
  public String getAddress()
  {
    return mIP + ':' + mPort;
  }
}
