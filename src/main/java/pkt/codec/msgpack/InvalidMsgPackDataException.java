package pkt.codec.msgpack;

/**
 * Data that MsgPack cannot pack (an unsupported type) or unpack (bytes that are not MsgPack).
 */
public class InvalidMsgPackDataException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidMsgPackDataException(String msg)
	{
		super(msg);
	}

	public InvalidMsgPackDataException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
