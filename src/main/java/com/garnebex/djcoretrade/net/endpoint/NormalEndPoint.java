/*
 * Endpoint of type Normal that stores its address string unchanged; nothing is parsed, so any
 * string, including null, is accepted.
 */
package com.garnebex.djcoretrade.net.endpoint;

public class NormalEndPoint extends ConnectionInfo
{
  protected String m_sAddress;
  
  public NormalEndPoint(String sAddress)
  {
    m_sAddress = sAddress;
  }

  @Override
  public EndPointType getType()
  {
    return EndPointType.Normal;
  }

  @Override
  public String getAddress()
  {
    return m_sAddress;
  }
}
