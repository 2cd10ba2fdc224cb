/*
 * Carries a SpotUnref message of four int fields, none of which can be marked omitted. Key code 1
 * yields the packet type and codes 2 to 5 map seq, sid, mid and spid in declaration order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class SpotUnrefPacket extends BasePacket implements Serializable
{
	public SpotUnrefPacket()
	{
		super(PacketDef.SpotUnref);
	}

	public SpotUnrefPacket(int seq, int sid, int mid, int spid)
	{
		this();
		m_seq = seq;
		m_sid = sid;
		m_mid = mid;
		m_spid = spid;
	}


	public int m_seq;


	public int m_sid;


	public int m_mid;


	public int m_spid;


	@Override
	public Object GetValueByKeyCode(int code)
	{
		switch(code)
		{
			case 1: return get_pt(); 
			case 2: return m_seq; 
			case 3: return m_sid; 
			case 4: return m_mid; 
			case 5: return m_spid; 
			default: return null;
		}
	}

	/**
	 * Code 1 and unknown codes are ignored; a value that is not a Number throws
	 * ClassCastException.
	 */
	@Override
	public void SetValueByKeyCode(int code, Object value)
	{
		switch(code)
		{
			case 2: { m_seq = ((Number)value).intValue(); } break; 
			case 3: { m_sid = ((Number)value).intValue(); } break; 
			case 4: { m_mid = ((Number)value).intValue(); } break; 
			case 5: { m_spid = ((Number)value).intValue(); } break; 
		}
	}
}
