/*
 * Groups one broker's id and name with an ordered list of ConnectionInfo endpoints. addEndPoint
 * appends to the list, and getEndPointCount and getEndPoint read it back by position.
 */
package com.garnebex.djcoretrade.net.endpoint;

import java.util.ArrayList;
import java.util.List;

public class BrokerEntry 
{
  private final String m_id;
  private final String m_name;
  private final List<ConnectionInfo> m_listEP = new ArrayList<ConnectionInfo>();
  
  public BrokerEntry(String id, String name)
  {
    m_id = id;
    m_name = name;
  }
  public String getName()
  {
    return m_name;
  }
  public void addEndPoint(ConnectionInfo ep)
  {
    m_listEP.add(ep);
  }
  public int getEndPointCount()
  {
    return m_listEP.size();
  }
  public ConnectionInfo getEndPoint(int index)
  {
    // A bad index throws IllegalArgumentException instead of the list's own
    // IndexOutOfBoundsException; with two endpoints only 0 and 1 pass.
    if (index < 0 || index >= m_listEP.size())
      throw new IllegalArgumentException("index out of bound");
    return m_listEP.get(index);
  }
}
