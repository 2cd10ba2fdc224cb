/*
 * Collects the settings for connecting: an ordered list of BrokerEntry groups, an optional
 * ConnAuthConfig, and public timeout and retry fields with defaults. Setting the auth config also
 * switches useHandshake on, so callers need not set both.
 */
package com.garnebex.djcoretrade.net.endpoint;

import java.util.ArrayList;
import java.util.List;

public class ConnSetting 
{
  private final List<BrokerEntry> m_sl = new ArrayList<BrokerEntry>();
  private ConnAuthConfig m_authSetting;

  public boolean useHandshake = false;
  public int timeoutNetwork = 10000;
  public int timeoutHandshaking = 10000;
  public int timeoutAlive = 30000;
  /**
   * Evaluates to 90000, twice the 45000 base.
   */
  public int timeoutServerIdle = 45000 * 2;
  public int timeoutResumeAck = 5000;
  public int retryInterval = 2000;
  public int retryCount = 3;
  
  public void addGroup(BrokerEntry group)
  {
    m_sl.add(group);
  }
  public int getGroupCount()
  {
    return m_sl.size();
  }
  public BrokerEntry getGroup(int index)
  {
    if (index < 0 || index >= m_sl.size())
      throw new IllegalArgumentException("index out of bound");
    return m_sl.get(index);
  }
  
  public void setAuthSetting(ConnAuthConfig authSetting)
  {
    m_authSetting = authSetting;
    // Turned on even when authSetting is null.
    useHandshake = true;
  }
  public ConnAuthConfig getAuthSetting()
  {
    return m_authSetting;
  }
}
