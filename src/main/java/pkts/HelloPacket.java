/*
 * Carries a Hello packet's sequence number, magic bytes, app name and version, exposed by key
 * codes 2 to 5, with code 1 returning get_pt() and no optional fields.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class HelloPacket extends BasePacket implements Serializable
{
	public HelloPacket()
	{
		super(PacketDef.Hello);
	}
	
	public HelloPacket(int seq, byte[] magic, String app, String ver)
	{
		this();
		m_seq = seq;
		m_magic = magic;
		m_app = app;
		m_ver = ver;
	}
	
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode){
		case 1: return get_pt();
		case 2: return m_seq;
		case 3: return m_magic;
		case 4: return m_app;
		case 5: return m_ver;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode){
		case 2: m_seq = ((Number)value).intValue(); break;
		// The same array object is kept, so later changes by the caller show up in the packet.
		case 3: m_magic = (byte[])value; break;
		case 4: m_app = (String)value; break;
		case 5: m_ver = (String)value; break;
		default: break;
		}
	}
	
	
	public int m_seq;
	public byte[] m_magic;
	public String m_app;
	public String m_ver;
}
