package com.garnebex.djcore.event;

/**
 * An error or result item: its code and its name (the message shown to the user).
 */
public interface NamedItem
{
	String getCode();

	String getName();

	/**
	 * The message of an error item is its name.
	 */
	default String getMessage()
	{
		return getName();
	}

	default String getErrorCode()
	{
		return getCode();
	}

	default String getErrorMessage()
	{
		return getName();
	}

	default String getErrorMsg()
	{
		return getName();
	}

	default String getMsg()
	{
		return getName();
	}
}
