/*
 * Wraps a whole packet so it can be stored as a single field value.
 */
package pkt.field.values;

import pkt.java.BasePacket;

public class PktValue extends SimpleValue
{


	public PktValue(BasePacket oValue)
	{
		super(oValue);
	}

}
