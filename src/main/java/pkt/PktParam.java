package pkt;

import pkt.java.CompressMode;

/**
 * Settings shared by the packet codec.
 */
public class PktParam
{
	/** The compress mode a packet is encoded with when its caller names none. */
	public static CompressMode COMPRESS_MODE = CompressMode.AutoSelect;
}
