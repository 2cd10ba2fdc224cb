package pkt.codec;

/**
 * Conversions shared by the encoders and decoders.
 */
public class CodecUtil
{
	public static String base64(byte[] bytes)
	{
		return PktBase64.encode(bytes);
	}

	public static byte[] unbase64(String s)
	{
		return PktBase64.decode(s);
	}
}
