/*
 * Global counters held in public static int fields, each starting at zero, that any code may read
 * or increment directly with no locking. Each is named for an encode mode, a decode mode, or a
 * packet cache that served a request.
 */
package pkt.java;

public class Statis
{
	public static int sm_nAutoBCDEncode	= 0;
	public static int sm_nAutoUncompressEncode	= 0;
	public static int sm_nAutoGzipEncode	= 0;
	public static int sm_nForceBCDEncode	= 0;
	public static int sm_nForceUncompressEncode	= 0;
	public static int sm_nForceGzipEncode	= 0;
	public static int sm_nBCDDecode	= 0;
	public static int sm_nGzipDecode	= 0;
	public static int sm_nBasePacket_UseBytesCache	= 0;
	public static int sm_nBasePacket_UseJsonCache	= 0;
	public static int sm_nBasePacket_UseMsgPackCache	= 0;
	public static int sm_nInterfacePacket_UseBytesCache	= 0;
	public static int sm_nInterfacePacket_UseJsonCache	= 0;
	public static int sm_nInterfacePacket_UseMsgPackCache	= 0;
}
