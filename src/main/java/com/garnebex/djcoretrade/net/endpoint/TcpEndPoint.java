/*
 * Splits a "host:port" string into an IP part and an integer port for a TCP endpoint; getAddress
 * rebuilds the same form.
 */
package com.garnebex.djcoretrade.net.endpoint;

import dj.util.StringUtil;

public class TcpEndPoint extends ConnectionInfo
{
  private final String m_ip;
  private final int m_port;

  public TcpEndPoint(String address) throws Exception
  {
    String[] tokens = address.split(":");
    // Exactly one colon is required, so "host:4530" passes, while a bare "host" or an IPv6 literal
    // with several colons throws.
    if (tokens.length != 2)
      throw new Exception("Invalid format");
    
    m_ip = tokens[0];
    m_port = StringUtil.fastParseInt(tokens[1]);
  }
    
  public String getIp()
  {
    return m_ip;
  }
  
  public int getPort()
  {
    return m_port;
  }

  @Override
  public EndPointType getType()
  {
    return EndPointType.TCP;
  }

  @Override
  public String getAddress()
  {
    return m_ip + ':' + m_port;
  }
}
