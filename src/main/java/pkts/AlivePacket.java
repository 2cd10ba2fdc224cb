/*
 * Carries m_seq and m_count for PacketDef.Alive and lets generic code read and write them by key
 * code: 1 gives get_pt(), 2 gives m_seq and 3 gives m_count.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class AlivePacket extends BasePacket implements Serializable
{
	public int m_seq;
	public int m_count;
	public boolean m_omit_count = false;
	public AlivePacket() { super(PacketDef.Alive); }
	public AlivePacket(int seq, int count)
	{
		this();
		m_seq = seq;
		if (Omits.isOmit(count))
			m_omit_count = true;
		else
			m_omit_count = false;
		m_count = count;
	}
	/**
	 * An omit marker only raises m_omit_count and leaves the earlier m_count in place, unlike the
	 * constructor, which stores the marker too.
	 */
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
				return m_count;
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
				m_count = ((Number)val).intValue();
				m_omit_count = false;
				break;
		}
	}
}
