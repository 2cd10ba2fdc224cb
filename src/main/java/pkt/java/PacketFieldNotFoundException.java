/*
 * Decode failure for a missing field, so any handler catching PacketDecodeException also catches
 * it.
 */
package pkt.java;

public class PacketFieldNotFoundException extends PacketDecodeException
{
	public PacketFieldNotFoundException(String err)
	{
		super(err);
	}
}
