/*
 * Unchecked exception that carries a CodedItem error plus a sorted set of diagnostic properties.
 * getMessage reports the error's name, and printStackTrace writes the error, the properties, the
 * stack and the cause chain between separator lines.
 */
package com.garnebex.djcore.error;

import com.garnebex.djcore.event.CodedItem;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

public class BusinessException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * The TreeMap keeps keys sorted so they print in key order; putProperty overwrites a duplicate
	 * key and returns this so calls can be chained.
	 */
	private final Map<String, Object> properties =new TreeMap<String, Object>();

	private CodedItem m_error;

	public BusinessException(CodedItem error)
	{
		m_error = error;
	}

	public BusinessException(CodedItem error, Throwable cause)
	{
		super(cause);
		m_error = error;
	}

	/**
	 * The one message is used as both the code and the name.
	 */
	public BusinessException(String msg)
	{
		m_error = new ErrorInfo(msg, msg);
	}

	public BusinessException(String errCode, String errMsg)
	{
		m_error = new ErrorInfo(errCode, errMsg);
	}

	@Override
	public String getMessage()
	{
		// A non-null error always wins, so the Throwable message, including one taken from a
		// cause, shows only when the error is null.
		if (m_error != null)
			return m_error.getName();

		return super.getMessage();
	}

	public CodedItem getError()
	{
		return m_error;
	}

	public BusinessException putProperty(String key, Object val)
	{
		properties.put(key, val);
		return this;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		synchronized (s) {
			// Wraps the stream so both overloads share one format; the PrintWriter overload
			// flushes at the end, so the output reaches the stream.
			printStackTrace(new PrintWriter(s));
		}
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		synchronized (s) {
			// Printing this goes through toString and so through getMessage, which makes the first
			// line show the error name.
			s.println(this);
			s.println("\t-------------------------------");
			if (m_error != null)
				s.println("\t" + m_error + ":" + m_error.getClass().getName());

			for (String k : properties.keySet()) {
				s.println("\t" + k + "=[" + properties.get(k) + "]");
			}

			s.println("\t-------------------------------");
			StackTraceElement[] trace = getStackTrace();
			for (int i=0; i < trace.length; i++)
				s.println("\tat " + trace[i]);

			Throwable ourCause = getCause();
			if (ourCause != null) {
				ourCause.printStackTrace(s);
			}
			s.flush();
		}
	}
}
