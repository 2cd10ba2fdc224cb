/*
 * Carries the connection request fields for PacketDef.Connect: m_seq, then m_appid, m_jduserid,
 * m_jdkey, m_token, m_session, m_ver and m_lang, which have no omit flag, and m_extra, the only
 * omittable field. Key codes 2 to 10 map to those fields in that order, and key 1 reads get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ConnectPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_appid;
	public String m_jduserid;
	public String m_jdkey;
	public String m_token;
	public String m_session;
	public String m_ver;
	public String m_lang;
	public String m_extra;
	public boolean m_omit_extra = false;
	public ConnectPacket() { super(PacketDef.Connect); }
	public ConnectPacket(int seq, String appid, String jduserid, String jdkey, String token, String session, String ver, String lang, String extra)
	{
		this();
		m_seq = seq;
		m_appid = appid;
		m_jduserid = jduserid;
		m_jdkey = jdkey;
		m_token = token;
		m_session = session;
		m_ver = ver;
		m_lang = lang;
		// The marker check is the only logic in the constructor; m_extra still receives extra even
		// when it is an omit marker.
		if (Omits.isOmit(extra))
			m_omit_extra = true;
		else
			m_omit_extra = false;
		m_extra = extra;
	}
	/**
	 * A marker leaves the old m_extra untouched and just raises the flag.
	 */
	public void set_extra(String extra)
	{
		if (Omits.isOmit(extra))
			m_omit_extra = true;
		else
		{
			m_omit_extra = false;
			m_extra = extra;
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
				return m_appid;
			case 4:
				return m_jduserid;
			case 5:
				return m_jdkey;
			case 6:
				return m_token;
			case 7:
				return m_session;
			case 8:
				return m_ver;
			case 9:
				return m_lang;
			case 10:
				return m_extra;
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
				m_appid = (String)val;
				break;
			case 4:
				m_jduserid = (String)val;
				break;
			case 5:
				m_jdkey = (String)val;
				break;
			case 6:
				m_token = (String)val;
				break;
			case 7:
				m_session = (String)val;
				break;
			case 8:
				m_ver = (String)val;
				break;
			case 9:
				m_lang = (String)val;
				break;
			case 10:
				// Every string key casts with (String), so a non-String val throws
				// ClassCastException while null is stored as is.
				m_extra = (String)val;
				m_omit_extra = false;
				break;
		}
	}
}
