/*
 * Checked exception for a failure while encoding a packet, carrying only a message.
 */
package pkt.java;

public class PacketEncodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public PacketEncodeException(String err) {
		super(err);
	}

}
