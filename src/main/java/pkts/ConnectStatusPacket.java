/*
 * Carries the connect reply for PacketDef.ConnectStatus: m_seq, m_err and m_msg, plus m_serverid,
 * with key codes 2 to 5 in that order and key 1 reading get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ConnectStatusPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_err;
	public String m_msg;
	public int m_serverid;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_serverid = false;
	public ConnectStatusPacket() { super(PacketDef.ConnectStatus); }
	/**
	 * m_serverid is not a parameter, so it stays 0 with its omit flag false until
	 * SetValueByKeyCode writes key 5.
	 */
	public ConnectStatusPacket(int seq, String err, String msg)
	{
		this();
		m_seq = seq;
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
	/**
	 * Sets seq, err and msg together and marks err and msg present without consulting Omits.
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
				return m_err;
			case 4:
				return m_msg;
			case 5:
				return m_serverid;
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
				m_err = (String)val;
				m_omit_err = false;
				break;
			case 4:
				m_msg = (String)val;
				m_omit_msg = false;
				break;
			case 5:
				// Key 5 is the only path in this class that assigns m_serverid, and it clears
				// m_omit_serverid like the other optional keys.
				m_serverid = ((Number)val).intValue();
				m_omit_serverid = false;
				break;
		}
	}
}
