/*
 * Carries m_seq, m_id and m_ch for PacketDef.AllRef; key codes 2 to 4 address those fields and key
 * 1 reads get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class AllRefPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_id;
	public int m_ch;
	public boolean m_omit_ch = false;
	public AllRefPacket() { super(PacketDef.AllRef); }
	public AllRefPacket(int seq, String id, int ch)
	{
		this();
		m_seq = seq;
		m_id = id;
		// The flag follows whether ch is an omit marker, but m_ch receives ch either way, so
		// callers should test m_omit_ch rather than the value.
		if (Omits.isOmit(ch))
			m_omit_ch = true;
		else
			m_omit_ch = false;
		m_ch = ch;
	}
	public void set_ch(int ch)
	{
		if (Omits.isOmit(ch))
			m_omit_ch = true;
		else
		{
			m_omit_ch = false;
			m_ch = ch;
		}
	}
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1:
				return get_pt();
			case 2:
				return m_seq;
			case 3:
				return m_id;
			case 4:
				return m_ch;
			default:
				return null;
		}
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object val)
	{
		switch(keyCode)
		{
			case 2:
				m_seq = ((Number)val).intValue();
				break;
			case 3:
				m_id = (String)val;
				break;
			case 4:
				// Any Number is narrowed by intValue, so a Long of 4294967297 becomes 1.
				m_ch = ((Number)val).intValue();
				m_omit_ch = false;
				break;
		}
	}
}
