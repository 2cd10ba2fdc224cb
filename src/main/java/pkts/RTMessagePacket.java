/*
 * Carries the RTMessage packet: message type, app id, id type, id, language, time and text on keys
 * 2 to 8 and seq on key 9, with key 1 reading the base packet type. Only seq has an omit flag; the
 * other fields are stored as given and always treated as present.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class RTMessagePacket extends BasePacket implements Serializable
{
	public int m_msgtype;
	public String m_appid;
	public int m_idtype;
	public String m_id;
	public String m_lang;
	public String m_time;
	public String m_text;
	public int m_seq;
	public boolean m_omit_seq = false;


	public RTMessagePacket()
	{
		super(PacketDef.RTMessage);
	}

	public RTMessagePacket( int msgtype, String appid, int idtype, String id, String lang, String time, String text, int seq )
	{
		this();


		this.m_msgtype = msgtype;
		this.m_appid = appid;
		this.m_idtype = idtype;
		this.m_id = id;
		this.m_lang = lang;
		this.m_time = time;
		this.m_text = text;
		// The constructor keeps the seq value even when Omits.isOmit flags it, while the
		// overriding set_seq below leaves the old seq in place when given an omit value.
		if ( Omits.isOmit( seq ) ) {m_omit_seq = true;} else {m_omit_seq = false;} 
		this.m_seq = seq;
	}
	@Override
	public void set_seq( int seq )
	{
		if ( Omits.isOmit( seq ) ) {m_omit_seq = true;} 
		else 
			{m_omit_seq = false; this.m_seq = seq; }
	}


	@Override
	public Object GetValueByKeyCode(int Key)
	{
		switch(  Key )
		{
			case  1:
			{
				return this.get_pt();
			}
			case  2:
			{
				return this.m_msgtype;
			}
			case  3:
			{
				return this.m_appid;
			}
			case  4:
			{
				return this.m_idtype;
			}
			case  5:
			{
				return this.m_id;
			}
			case  6:
			{
				return this.m_lang;
			}
			case  7:
			{
				return this.m_time;
			}
			case  8:
			{
				return this.m_text;
			}
			case  9:
			{
				return this.m_seq;
			}
			
		}
		return null;
	}


	@Override
	public void SetValueByKeyCode(int Key, Object Value)
	{
		// Numeric keys require a Number value, string keys accept null without error, and key 1 is
		// not writable.
		switch( Key )
		{
			case  2:
			{
				this.m_msgtype = ((Number)Value).intValue();
				break;
			}
			case  3:
			{
				this.m_appid = (String)Value;
				break;
			}
			case  4:
			{
				this.m_idtype = ((Number)Value).intValue();
				break;
			}
			case  5:
			{
				this.m_id = (String)Value;
				break;
			}
			case  6:
			{
				this.m_lang = (String)Value;
				break;
			}
			case  7:
			{
				this.m_time = (String)Value;
				break;
			}
			case  8:
			{
				this.m_text = (String)Value;
				break;
			}
			case  9:
			{
				this.m_seq = ((Number)Value).intValue();
				this.m_omit_seq = false;
				break;
			}
			
		}
	}

}
