/*
 * Carries m_seq, m_time and m_count for PacketDef.AliveStatus, with key codes 1 to 4 mapping to
 * get_pt() and then to those three fields in order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class AliveStatusPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_time;
	public int m_count;
	public boolean m_omit_count = false;
	public AliveStatusPacket() { super(PacketDef.AliveStatus); }
	public AliveStatusPacket(int seq, String time, int count)
	{
		this();
		m_seq = seq;
		m_time = time;
		if (Omits.isOmit(count))
			m_omit_count = true;
		else
			m_omit_count = false;
		m_count = count;
	}
	public void set_count(int count)
	{
		if (Omits.isOmit(count))
			m_omit_count = true;
		else
		{
			m_omit_count = false;
			m_count = count;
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
				return m_time;
			case 4:
				return m_count;
			default:
				return null;
		}
	}
	/**
	 * Key 1 has no case, so get_pt() cannot be written here, and unknown keys are ignored
	 * silently; a null val for key 2 or 4 throws NullPointerException when intValue is called.
	 */
	@Override
	public void SetValueByKeyCode(int keyCode, Object val)
	{
		switch(keyCode)
		{
			case 2:
				m_seq = ((Number)val).intValue();
				break;
			case 3:
				m_time = (String)val;
				break;
			case 4:
				// Clears the flag because a value written by key counts as present.
				m_count = ((Number)val).intValue();
				m_omit_count = false;
				break;
		}
	}
}
