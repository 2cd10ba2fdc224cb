/*
 * Holds the reply fields of a PacketDef.CommandStatus packet, from m_seq, m_sorder and m_sid
 * through m_status and m_finish to the text fields and an ICarry m_data. Seven fields are
 * optional: the constructor sets each m_omit_ flag from Omits.isOmit yet stores the argument
 * regardless, the set_ methods raise a flag without overwriting the field, and SetValueByKeyCode
 * always lowers the flag. Key codes 2 to 12 follow field declaration order, and key 1 only reads
 * get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.ICarry;
import pkt.java.BasePacket;

public class CommandStatusPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public int m_sorder;
	public int m_sid;
	public int m_mid;
	public int m_status;
	public int m_finish;
	public String m_err;
	public String m_msg;
	public String m_mime;
	public String m_resp;
	public ICarry m_data;
	/**
	 * Each m_omit_ flag marks whether the matching field is absent; the field value alone does not
	 * tell, since it may still hold a marker or an older value.
	 */
	public boolean m_omit_mid = false;
	public boolean m_omit_finish = false;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_mime = false;
	public boolean m_omit_resp = false;
	public boolean m_omit_data = false;
	public CommandStatusPacket() { super(PacketDef.CommandStatus); }
	public CommandStatusPacket(int seq, int sorder, int sid, int mid, int status, int finish, String err, String msg, String mime, String resp, ICarry data)
	{
		this();
		m_seq = seq;
		m_sorder = sorder;
		m_sid = sid;
		if (Omits.isOmit(mid))
			m_omit_mid = true;
		else
			m_omit_mid = false;
		m_mid = mid;
		m_status = status;
		if (Omits.isOmit(finish))
			m_omit_finish = true;
		else
			m_omit_finish = false;
		m_finish = finish;
		if (Omits.isOmit(err))
			m_omit_err = true;
		else
			m_omit_err = false;
		m_err = err;
		if (Omits.isOmit(msg))
			m_omit_msg = true;
		else
			m_omit_msg = false;
		m_msg = msg;
		if (Omits.isOmit(mime))
			m_omit_mime = true;
		else
			m_omit_mime = false;
		m_mime = mime;
		if (Omits.isOmit(resp))
			m_omit_resp = true;
		else
			m_omit_resp = false;
		m_resp = resp;
		if (Omits.isOmit(data))
			m_omit_data = true;
		else
			m_omit_data = false;
		m_data = data;
	}
	/**
	 * Also overrides the BasePacket hook; passing a marker keeps whatever m_mid held before.
	 */
	@Override
	public void set_mid(int mid)
	{
		if (Omits.isOmit(mid))
			m_omit_mid = true;
		else
		{
			m_omit_mid = false;
			m_mid = mid;
		}
	}
	public void set_finish(int finish)
	{
		if (Omits.isOmit(finish))
			m_omit_finish = true;
		else
		{
			m_omit_finish = false;
			m_finish = finish;
		}
	}
	public void set_err(String err)
	{
		if (Omits.isOmit(err))
			m_omit_err = true;
		else
		{
			m_omit_err = false;
			m_err = err;
		}
	}
	public void set_msg(String msg)
	{
		if (Omits.isOmit(msg))
			m_omit_msg = true;
		else
		{
			m_omit_msg = false;
			m_msg = msg;
		}
	}
	public void set_mime(String mime)
	{
		if (Omits.isOmit(mime))
			m_omit_mime = true;
		else
		{
			m_omit_mime = false;
			m_mime = mime;
		}
	}
	public void set_resp(String resp)
	{
		if (Omits.isOmit(resp))
			m_omit_resp = true;
		else
		{
			m_omit_resp = false;
			m_resp = resp;
		}
	}
	/**
	 * Writes all three fields directly with no Omits check and marks err and msg present, so a
	 * marker string passed here is treated as real content.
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
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1:
				return get_pt();
			case 2:
				return m_seq;
			case 3:
				return m_sorder;
			case 4:
				return m_sid;
			case 5:
				return m_mid;
			case 6:
				return m_status;
			case 7:
				return m_finish;
			case 8:
				return m_err;
			case 9:
				return m_msg;
			case 10:
				return m_mime;
			case 11:
				return m_resp;
			case 12:
				return m_data;
			default:
				return null;
		}
	}
	/**
	 * Key 1 is absent, so get_pt() is read-only through this path; codes below 2 or above 12 do
	 * nothing.
	 */
	@Override
	public void SetValueByKeyCode(int keyCode, Object val)
	{
		switch(keyCode)
		{
			case 2:
				// Numeric keys accept any Number; a Long of 4294967298 is narrowed to 2 by
				// intValue, and a null val throws NullPointerException.
				m_seq = ((Number)val).intValue();
				break;
			case 3:
				m_sorder = ((Number)val).intValue();
				break;
			case 4:
				m_sid = ((Number)val).intValue();
				break;
			case 5:
				m_mid = ((Number)val).intValue();
				m_omit_mid = false;
				break;
			case 6:
				m_status = ((Number)val).intValue();
				break;
			case 7:
				m_finish = ((Number)val).intValue();
				m_omit_finish = false;
				break;
			case 8:
				m_err = (String)val;
				m_omit_err = false;
				break;
			case 9:
				m_msg = (String)val;
				m_omit_msg = false;
				break;
			case 10:
				m_mime = (String)val;
				m_omit_mime = false;
				break;
			case 11:
				m_resp = (String)val;
				m_omit_resp = false;
				break;
			case 12:
				// Stores the ICarry reference exactly as given.
				m_data = ((ICarry)val);
				m_omit_data = false;
				break;
		}
	}
}
