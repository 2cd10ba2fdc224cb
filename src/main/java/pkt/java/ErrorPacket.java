/*
 * Base error packet: a PacketDef kind plus a message that getMsg returns.
 */
package pkt.java;

import pkt.def.PacketDef;

//错误包
public class ErrorPacket extends BasePacket
{
	String m_sMsg;
	
	public ErrorPacket(PacketDef def, String s)
	{
		super(def);
		m_sMsg = s;
	}
	
	public String getMsg()
	{
		return m_sMsg;
	}
}
