/*
 * Carries a PHello packet's sequence number, byte array, app and version strings, read and written
 * by numbered key; key 1 maps to get_pt() from the base class, and there are no omit flags.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class PHelloPacket extends BasePacket implements Serializable
{
	// Members
	public int m_seq;
	public byte[] m_magic;
	public String m_app;
	public String m_ver;

	// Constructors
	public PHelloPacket()
	{
		super(PacketDef.PHello);
	}

	public PHelloPacket(int seq, byte[] magic, String app, String ver)
	{
		this();
		m_seq = seq;
		// The array reference is kept as passed, so later changes made by the caller show in the
		// packet.
		m_magic = magic;
		m_app = app;
		m_ver = ver;
	}
	// Access field values by keyCode
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1: return get_pt();
			case 2: return m_seq;
			case 3: return m_magic;
			case 4: return m_app;
			case 5: return m_ver;

			default: return null;
		}
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode)
		{
			case 2: m_seq = ((Number)value).intValue(); break;
			case 3: m_magic = (byte[])value; break;
			case 4: m_app = (String)value; break;
			case 5: m_ver = (String)value; break;
		}
	}
}
