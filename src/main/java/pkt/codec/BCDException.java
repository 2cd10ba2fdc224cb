package pkt.codec;

import pkt.java.PacketDecodeException;

/**
 * Data that BCD cannot pack, or a packed block that is not valid.
 */
public class BCDException extends PacketDecodeException
{
	private static final long serialVersionUID = 1L;

	public BCDException(String msg)
	{
		super(msg);
	}
}
