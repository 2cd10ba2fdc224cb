/*
 * Fixed general error codes, each pairing a code string with a display message returned through
 * the CodedItem getters.
 */
package com.garnebex.djcore.error;

import com.garnebex.djcore.event.CodedItem;

public enum ErrorCode implements CodedItem
{
	E_UNEXPECTED("E_0001", "Unexpected"),						// 未預期的例外
	E_EXCEPTION("E_0002", "Exception"),						// 例外
	E_NOTIMPL("E_0003", "Not implemented"),
	/**
	 * E_TIMEOUT uses the numeric code "-99" instead of the E_ pattern the other codes follow.
	 */
	E_TIMEOUT("-99", "網路連線逾時")
	;
	
	final private String m_errCode;
    final private String m_errMsg;
    
    private ErrorCode(String code, String msg) {
    	m_errCode = code;
    	m_errMsg = msg;
	}

	@Override
	public String getCode() {
		return m_errCode;
	}

	@Override
	public String getName() {
		return m_errMsg;
	}
}
