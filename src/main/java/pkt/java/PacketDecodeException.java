/*
 * Checked exception for a failure while decoding a packet, carrying only a message.
 */
package pkt.java;

public class PacketDecodeException extends Exception
{
	public PacketDecodeException(String err) {
		super(err);
	}
}
