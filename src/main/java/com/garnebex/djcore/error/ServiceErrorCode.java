/*
 * Error codes for service calls such as spot data parsing, server lookup, app file download and
 * login, each with an X_-prefixed code and a message returned through CodedItem.
 */
package com.garnebex.djcore.error;

import com.garnebex.djcore.event.CodedItem;

public enum ServiceErrorCode implements CodedItem
{
	E_SPOTPARSEERROR("X_0001", "spot data parse error"),
	E_QUERYSPOTSVC("X_0002", "spotsvc getserver error"),
	E_SPOTSVCFORMATERROR("X_0003", "spotsvc getserver parse error"),
	E_DOWNLOADAPPFILE("X_0004", "appsvc download error"),
	E_LOGINFORMATERROR("X_0005", "login with invalid return"),
	E_LOGINPARSEERROR("X_0006","login response parse error")
	;
	
    /**
     * These fields are package-private, unlike ErrorCode's private ones, so code in the same
     * package can read them directly.
     */
    final String m_errCode;
    final String m_errMsg;
    
    private ServiceErrorCode(String code, String msg)
    {
    	m_errCode = code;
    	m_errMsg  = msg;
	}
    
	@Override
	public String getCode()
	{
		return m_errCode;
	}
    
	@Override
	public String getName()
	{
		return m_errMsg;
	}

}
