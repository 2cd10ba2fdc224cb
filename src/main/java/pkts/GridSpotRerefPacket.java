/*
 * Holds the fields of a GridSpotReref packet, with the same layout and key codes as the Ref
 * packet. GetValueByKeyCode reads the fields, and code 1 returns get_pt() and takes no writes.
 * SetValueByKeyCode writes them. Fixstart, fixend, anchor and init are optional. The constructor
 * and the set_ methods set each one's m_omit_ flag from Omits.isOmit, and a keyed write to the
 * field clears the flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class GridSpotRerefPacket extends BasePacket implements Serializable
{
	public GridSpotRerefPacket()
	{
		super(PacketDef.GridSpotReref);
	}
	
	public GridSpotRerefPacket(int seq, int sid, int mid, int spid, int start, int end, int fixstart, int fixend, String mode, int anchor, int init)
	{
		this();
		m_seq = seq;
		m_sid = sid;
		m_mid = mid;
		m_spid = spid;
		m_start = start;
		m_end = end;
		// The field is assigned below whatever the check says, so an omitted fixstart still holds
		// the marker value and only the flag marks it absent.
		if(Omits.isOmit(fixstart)){
			m_omit_fixstart = true;
		}else{
			m_omit_fixstart = false;
		}
		m_fixstart = fixstart;
		if(Omits.isOmit(fixend)){
			m_omit_fixend = true;
		}else{
			m_omit_fixend = false;
		}
		m_fixend = fixend;
		// Mode carries no omit flag; null is stored unchanged.
		m_mode = mode;
		if(Omits.isOmit(anchor)){
			m_omit_anchor = true;
		}else{
			m_omit_anchor = false;
		}
		m_anchor = anchor;
		if(Omits.isOmit(init)){
			m_omit_init = true;
		}else{
			m_omit_init = false;
		}
		m_init = init;
	}
	
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		// Unknown codes, such as 0 or 13, fall through and return null.
		switch(keyCode){
		case 1: return get_pt();
		case 2: return m_seq;
		case 3: return m_sid;
		case 4: return m_mid;
		case 5: return m_spid;
		case 6: return m_start;
		case 7: return m_end;
		case 8: return m_fixstart;
		case 9: return m_fixend;
		case 10: return m_mode;
		case 11: return m_anchor;
		case 12: return m_init;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode){
		// Each integer code accepts any Number narrowed by intValue, so a Double of 7.9 stores 7;
		// null or a non-Number throws.
		case 2: m_seq = ((Number)value).intValue(); break;
		case 3: m_sid = ((Number)value).intValue(); break;
		case 4: m_mid = ((Number)value).intValue(); break;
		case 5: m_spid = ((Number)value).intValue(); break;
		case 6: m_start = ((Number)value).intValue(); break;
		case 7: m_end = ((Number)value).intValue(); break;
		// A keyed write marks the field present even if the value is the omit marker, whereas
		// set_fixstart would raise the flag instead.
		case 8: m_fixstart = ((Number)value).intValue(); m_omit_fixstart = false; break;
		case 9: m_fixend = ((Number)value).intValue(); m_omit_fixend = false; break;
		case 10: m_mode = (String)value; break;
		case 11: m_anchor = ((Number)value).intValue(); m_omit_anchor = false; break;
		case 12: m_init = ((Number)value).intValue(); m_omit_init = false; break;
		default: break;
		}
	}
	
	public boolean m_omit_fixstart = false;
	public boolean m_omit_fixend = false;
	public boolean m_omit_anchor = false;
	public boolean m_omit_init = false;
	
	public int m_seq;
	public int m_sid;
	public int m_mid;
	public int m_spid;
	public int m_start;
	public int m_end;
	public int m_fixstart;
	public int m_fixend;
	public String m_mode;
	public int m_anchor;
	public int m_init;
	
	public void set_fixstart(int val)
	{
		// For the omit marker only the flag changes and m_fixstart is left as it was, so a stale
		// value may remain underneath.
		if( Omits.isOmit(val) ) { this.m_omit_fixstart = true; return; }
		this.m_omit_fixstart = false;
		this.m_fixstart = val;
	}
	public void set_fixend(int val)
	{
		if( Omits.isOmit(val) ) { this.m_omit_fixend = true; return; }
		this.m_omit_fixend = false;
		this.m_fixend = val;
	}
	public void set_anchor(int val)
	{
		if( Omits.isOmit(val) ) { this.m_omit_anchor = true; return; }
		this.m_omit_anchor = false;
		this.m_anchor = val;
	}
	public void set_init(int val)
	{
		if( Omits.isOmit(val) ) { this.m_omit_init = true; return; }
		this.m_omit_init = false;
		this.m_init = val;
	}
}
