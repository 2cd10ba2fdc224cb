/*
 * Maps codec strings to a serialization format and a few flags; any unlisted string, such as "E3",
 * falls through to MsgPack.
 */
package pkt.java;

public enum CodecFormat 
{
	BytesJson, 
	Bytes, 
	MsgPack;
	
	
	public static CodecFormat getFormat(String sCodec)
	{
		// A null sCodec throws NullPointerException here.
		if(sCodec.equalsIgnoreCase("C1"))
		{
			return BytesJson;
		}
		else if(   sCodec.equalsIgnoreCase("C2") 
				|| sCodec.equalsIgnoreCase("E1")
				|| sCodec.equalsIgnoreCase("E2")
				|| sCodec.equalsIgnoreCase("1")
				|| sCodec.equalsIgnoreCase("2"))
		{
			return Bytes;
		}
		else
		{
			return MsgPack;
		}
	}
	
	public static boolean isOmitProtoInfo(String sCodec)
	{
		// Case-sensitive: "E2" gives false, while "e2" and "C1" give true.
		return !sCodec.startsWith("E");
	}
	
	public static boolean isRealTime(String sCodec)
	{
		return "E1".equalsIgnoreCase(sCodec);
	}
	
	public static boolean isSnapShot(String sCodec)
	{
		return "E2".equalsIgnoreCase(sCodec);
	}
	
	public static String getBinaryRealTimeCodec()
	{
		return "E1";
	}
	public static String getBinarySnapShotCodec()
	{
		return "E2";
	}
}
