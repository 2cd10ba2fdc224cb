/*
 * Error packet for a failed fragment decode, carrying either raw bytes or JSON text; the
 * constructor used sets m_bBinary to match.
 */
package pkt.java;

import pkt.def.PacketDef;

//分片解码错误包
public class CutErrorPacket extends ErrorPacket
{
	boolean m_bBinary;
	String m_sErrorJson;
	byte[] m_byErrorData;
	
	public CutErrorPacket(String s, byte[] aErrorData)
	{
		super(PacketDef.CutError, s);
		m_bBinary = true;
		m_byErrorData = aErrorData;
	}
	
	public CutErrorPacket(String s, String sErrorJson)
	{
		super(PacketDef.CutError, s);
		m_bBinary = false;
		m_sMsg = s;
		m_sErrorJson = sErrorJson;
	}
	
	public byte[] getErrorBytes()
	{
		return m_byErrorData;
	}
	
	public String getErrorJson()
	{
		return m_sErrorJson;
	}
	
	/**
	 * Only the JSON form is printed, so a binary packet shows error_json=null.
	 */
	public String toJsonString()
	{
		return "DecodeErrorPacket error_json="+m_sErrorJson;
	}
}
