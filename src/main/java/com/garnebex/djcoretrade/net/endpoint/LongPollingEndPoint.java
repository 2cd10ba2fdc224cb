/*
 * Long-polling endpoint that keeps its address string exactly as given, with no parsing or
 * checking, and reports type LongPolling.
 */
package com.garnebex.djcoretrade.net.endpoint;

public class LongPollingEndPoint extends ConnectionInfo
{
  protected String m_sAddress;
    
  public LongPollingEndPoint(String sAddress)
  {
    m_sAddress = sAddress;
  }

  @Override
  public EndPointType getType()
  {
    return EndPointType.LongPolling;
  }

  @Override
  public String getAddress()
  {
    return m_sAddress;
  }
}
