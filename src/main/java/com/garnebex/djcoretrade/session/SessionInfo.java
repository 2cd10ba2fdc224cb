/*
 * Plain mutable holder for session values, passed to start2 and reported on connect.
 */
package com.garnebex.djcoretrade.session;

public class SessionInfo
{
    public String cid;
    public String serverAddress;
    public boolean isContinue;
    public int lastClientPNO;
    public int lastServerAckPNO;
}
