/*
 * Carries a PVHRef packet's seq, id and channel, with an omit flag only for the channel. Fields
 * are exchanged with the codec by numbered key, where key 1 maps to the base class's get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class PVHRefPacket extends BasePacket implements Serializable
{
	// Members
	public int m_seq;
	public String m_id;
	public int m_ch;

	// Omits
	public boolean m_omit_ch = false;

	// Constructors
	public PVHRefPacket()
	{
		super(PacketDef.PVHRef);
	}

	public PVHRefPacket(int seq, String id, int ch)
	{
		this();
		m_seq = seq;
		m_id = id;
		if (Omits.isOmit(ch)) m_omit_ch = true;
		else m_omit_ch = false;
		m_ch = ch;
	}

	// Setters
	public void set_ch(int ch)
	{
		// On the omit marker only the flag changes; m_ch keeps its earlier value.
		if (Omits.isOmit(ch)) m_omit_ch = true;
		else
		{
			m_omit_ch = false;
			m_ch = ch;
		}

	}

	// Access field values by keyCode
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1: return get_pt();
			case 2: return m_seq;
			case 3: return m_id;
			case 4: return m_ch;

			default: return null;
		}
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		// Unknown keys and key 1 are ignored; writing key 4 always clears the channel's omit flag.
		switch(keyCode)
		{
			case 2: m_seq = ((Number)value).intValue(); break;
			case 3: m_id = (String)value; break;
			case 4:
				m_ch = ((Number)value).intValue();
				m_omit_ch = false;
				break;
		}
	}
}
