/*
 * Carries a SpotUnrefStatus message made of five int fields that are always present, plus err and
 * msg, each paired with an omit flag set from Omits.isOmit. Key code 1 yields the packet type and
 * codes 2 to 8 expose the fields in declaration order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class SpotUnrefStatusPacket extends BasePacket implements Serializable
{
	public SpotUnrefStatusPacket()
	{
		super(PacketDef.SpotUnrefStatus);
	}

	/**
	 * err and msg are stored even when they are the omit sentinel, with the matching flag set.
	 */
	public SpotUnrefStatusPacket(int seq, int sid, int mid, int spid, int status, String err, String msg)
	{
		this();
		m_seq = seq;
		m_sid = sid;
		m_mid = mid;
		m_spid = spid;
		m_status = status;
		if (Omits.isOmit(err)) m_omit_err = true; else m_omit_err = false;
		m_err = err;
		if (Omits.isOmit(msg)) m_omit_msg = true; else m_omit_msg = false;
		m_msg = msg;
	}


	public int m_seq;


	public int m_sid;


	public int m_mid;


	public int m_spid;


	public int m_status;


	public boolean m_omit_err = false;

	public String m_err;


	public boolean m_omit_msg = false;

	public String m_msg;


	public void set_err(String err)
	{
		if (Omits.isOmit(err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
			m_err = err;
		}
	}

	public void set_msg(String msg)
	{
		if (Omits.isOmit(msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
			m_msg = msg;
		}
	}

	/**
	 * Stores all three values and clears both omit flags unconditionally, whereas set_err and
	 * set_msg leave the old text in place when given the sentinel.
	 */
	public void set_seqerrmsg(int seq, String err, String msg)
	{
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_err = false;
		m_omit_msg = false;
	}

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
			case 6: return m_status; 
			case 7: return m_err; 
			case 8: return m_msg; 
			default: return null;
		}
	}

	/**
	 * Writing err or msg through a key code always marks that field present; numeric codes need a
	 * Number value.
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
			case 6: { m_status = ((Number)value).intValue(); } break; 
			case 7: { m_err = (String)value; m_omit_err = false; } break; 
			case 8: { m_msg = (String)value; m_omit_msg = false; } break; 
		}
	}
}
