/*
 * CodedItem holding an error code and message, built from a Throwable, from two strings or from
 * another CodedItem; subclasses can change the fields.
 */
package com.garnebex.djcore.error;

import com.garnebex.djcore.event.CodedItem;

public class ErrorInfo implements CodedItem
{
    protected String m_errCode;		// 錯誤代碼
    protected String m_errMsg;		// 錯誤訊息

    /**
     * Uses E_EXCEPTION's code with the throwable's message, which may be null.
     */
    public ErrorInfo(Throwable ex)
    {
    	m_errCode = ErrorCode.E_EXCEPTION.getCode();
    	m_errMsg = ex.getMessage();
    }
    
    public ErrorInfo(String code, String msg)
    {
    	m_errCode = code;
    	m_errMsg = msg;
    }
 
    public ErrorInfo(CodedItem e)
    {
    	m_errCode = e.getCode();
    	m_errMsg = e.getName();
    }
    
    /**
     * Keeps the item's code but takes the message from the cause instead of the item's name.
     */
    public ErrorInfo(CodedItem e, Throwable cause)
    {
    	m_errCode = e.getCode();
    	m_errMsg = cause.getMessage();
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

	@Override
	public String toString()
	{
		return "XError{Code='" + m_errCode + "', Msg='" + m_errMsg + "'}";
	}
}
