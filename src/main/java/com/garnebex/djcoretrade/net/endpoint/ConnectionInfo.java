/*
 * Abstract base for endpoints; each subclass supplies a type and an address string, and toString
 * joins the two.
 */
package com.garnebex.djcoretrade.net.endpoint;

public abstract class ConnectionInfo 
{
  public abstract EndPointType getType();
  public abstract String getAddress();
  
  @Override
  public String toString()
  {
    // A TCP endpoint gives "EndPointType = TCP, address = host:4530".
    return "EndPointType = " + getType() + ", address = " + getAddress();
  }
}
