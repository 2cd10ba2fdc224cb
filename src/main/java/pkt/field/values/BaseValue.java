/*
 * Serializable base for field values; it holds no state of its own.
 */
package pkt.field.values;

import java.io.Serializable;

public class BaseValue implements Serializable
{
	private static final long serialVersionUID = 1L;


	public BaseValue()
	{
	}
}
