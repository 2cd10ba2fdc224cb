/*
 * Holds one SpotRefStatus message as public fields that a key-code codec reads and writes through
 * GetValueByKeyCode and SetValueByKeyCode. Code 1 gives the packet type and codes 2 to 13 give the
 * fields in declaration order. Eight fields carry a boolean omit flag, which the constructor and
 * the set_ methods raise when Omits.isOmit recognises the omit sentinel. seq, sid, mid and status
 * have no flag, so they always count as present.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class SpotRefStatusPacket extends BasePacket implements Serializable
{
	public SpotRefStatusPacket()
	{
		super(PacketDef.SpotRefStatus);
	}

	/**
	 * Unlike the set_ methods, this constructor stores every argument even when it is the omit
	 * sentinel, so an omitted field ends up holding the sentinel value with its flag set.
	 */
	public SpotRefStatusPacket(int seq, int sorder, int sid, int mid, int spid, String mode, int start, int end, int status, String err, String msg, int init)
	{
		this();
		m_seq = seq;
		if (Omits.isOmit(sorder)) m_omit_sorder = true; else m_omit_sorder = false;
		m_sorder = sorder;
		m_sid = sid;
		m_mid = mid;
		if (Omits.isOmit(spid)) m_omit_spid = true; else m_omit_spid = false;
		m_spid = spid;
		if (Omits.isOmit(mode)) m_omit_mode = true; else m_omit_mode = false;
		m_mode = mode;
		if (Omits.isOmit(start)) m_omit_start = true; else m_omit_start = false;
		m_start = start;
		if (Omits.isOmit(end)) m_omit_end = true; else m_omit_end = false;
		m_end = end;
		m_status = status;
		if (Omits.isOmit(err)) m_omit_err = true; else m_omit_err = false;
		m_err = err;
		if (Omits.isOmit(msg)) m_omit_msg = true; else m_omit_msg = false;
		m_msg = msg;
		if (Omits.isOmit(init)) m_omit_init = true; else m_omit_init = false;
		m_init = init;
	}


	public int m_seq;


	public boolean m_omit_sorder = false;

	public int m_sorder;


	public int m_sid;


	public int m_mid;


	public boolean m_omit_spid = false;

	public int m_spid;


	public boolean m_omit_mode = false;

	public String m_mode;


	public boolean m_omit_start = false;

	public int m_start;


	public boolean m_omit_end = false;

	public int m_end;


	public int m_status;


	public boolean m_omit_err = false;

	public String m_err;


	public boolean m_omit_msg = false;

	public String m_msg;


	public boolean m_omit_init = false;

	public int m_init;


	/**
	 * When sorder is the omit sentinel, only the flag is raised and m_sorder keeps its previous
	 * value; each set_ method below follows the same pattern for its own field.
	 */
	public void set_sorder(int sorder)
	{
		if (Omits.isOmit(sorder))
		{
			m_omit_sorder = true;
		}
		else
		{
			m_omit_sorder = false;
			m_sorder = sorder;
		}
	}

	public void set_spid(int spid)
	{
		if (Omits.isOmit(spid))
		{
			m_omit_spid = true;
		}
		else
		{
			m_omit_spid = false;
			m_spid = spid;
		}
	}

	public void set_mode(String mode)
	{
		if (Omits.isOmit(mode))
		{
			m_omit_mode = true;
		}
		else
		{
			m_omit_mode = false;
			m_mode = mode;
		}
	}

	public void set_start(int start)
	{
		if (Omits.isOmit(start))
		{
			m_omit_start = true;
		}
		else
		{
			m_omit_start = false;
			m_start = start;
		}
	}

	public void set_end(int end)
	{
		if (Omits.isOmit(end))
		{
			m_omit_end = true;
		}
		else
		{
			m_omit_end = false;
			m_end = end;
		}
	}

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

	public void set_init(int init)
	{
		if (Omits.isOmit(init))
		{
			m_omit_init = true;
		}
		else
		{
			m_omit_init = false;
			m_init = init;
		}
	}

	/**
	 * Stores seq, err and msg together and clears both omit flags without testing the values, so a
	 * sentinel passed here is kept as a present value.
	 */
	public void set_seqerrmsg(int seq, String err, String msg)
	{
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_err = false;
		m_omit_msg = false;
	}

	/**
	 * Field values are returned whether or not their omit flag is set, with ints boxed as Integer;
	 * unknown codes yield null.
	 */
	@Override
	public Object GetValueByKeyCode(int code)
	{
		switch(code)
		{
			case 1: return get_pt(); 
			case 2: return m_seq; 
			case 3: return m_sorder; 
			case 4: return m_sid; 
			case 5: return m_mid; 
			case 6: return m_spid; 
			case 7: return m_mode; 
			case 8: return m_start; 
			case 9: return m_end; 
			case 10: return m_status; 
			case 11: return m_err; 
			case 12: return m_msg; 
			case 13: return m_init; 
			default: return null;
		}
	}

	/**
	 * Code 1 and unknown codes are ignored. A numeric code accepts any Number and keeps its
	 * intValue, so a Long 5L becomes 5, while a null or non-Number value throws. Every flagged
	 * field is marked present, even when the value written is the omit sentinel.
	 */
	@Override
	public void SetValueByKeyCode(int code, Object value)
	{
		switch(code)
		{
			case 2: { m_seq = ((Number)value).intValue(); } break; 
			case 3: { m_sorder = ((Number)value).intValue(); m_omit_sorder = false; } break; 
			case 4: { m_sid = ((Number)value).intValue(); } break; 
			case 5: { m_mid = ((Number)value).intValue(); } break; 
			case 6: { m_spid = ((Number)value).intValue(); m_omit_spid = false; } break; 
			case 7: { m_mode = (String)value; m_omit_mode = false; } break; 
			case 8: { m_start = ((Number)value).intValue(); m_omit_start = false; } break; 
			case 9: { m_end = ((Number)value).intValue(); m_omit_end = false; } break; 
			case 10: { m_status = ((Number)value).intValue(); } break; 
			case 11: { m_err = (String)value; m_omit_err = false; } break; 
			case 12: { m_msg = (String)value; m_omit_msg = false; } break; 
			case 13: { m_init = ((Number)value).intValue(); m_omit_init = false; } break; 
		}
	}
}
