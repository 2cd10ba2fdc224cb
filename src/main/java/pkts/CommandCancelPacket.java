/*
 * Carries three int fields, m_seq, m_sid and m_pseq, for PacketDef.CommandCancel; none can be
 * omitted, and key codes 2 to 4 map to them in that order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class CommandCancelPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public int m_sid;
	public int m_pseq;
	public CommandCancelPacket() { super(PacketDef.CommandCancel); }
	public CommandCancelPacket(int seq, int sid, int pseq)
	{
		this();
		m_seq = seq;
		m_sid = sid;
		m_pseq = pseq;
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
				return m_sid;
			case 4:
				return m_pseq;
			default:
				return null;
		}
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object val)
	{
		// Key 1 and any code above 4 fall through with no effect; val must be a non-null Number.
		switch(keyCode)
		{
			case 2:
				m_seq = ((Number)val).intValue();
				break;
			case 3:
				m_sid = ((Number)val).intValue();
				break;
			case 4:
				m_pseq = ((Number)val).intValue();
				break;
		}
	}
}
