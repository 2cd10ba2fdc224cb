/*
 * Holds a GridUpdate packet made of sid, mid and total, optional start and end, an optional IAttr,
 * and an optional Rows list of IRow values. GetValueByKeyCode exposes the fields by key code, with
 * code 1 returning get_pt(). SetValueByKeyCode writes codes 2 to 8 and marks the written field
 * present. Omission is tracked by m_omit_ flags beside the values, set from Omits.isOmit for
 * scalars and attr, and by identity with Rows.Omit for rows.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.IRow;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class GridUpdatePacket extends BasePacket implements Serializable
{
	public GridUpdatePacket()
	{
		super(PacketDef.GridUpdate);
	}
	
	public GridUpdatePacket(int sid, int mid, int total, int start, int end, IAttr attr, pkts.GridUpdatePacket.Rows rows)
	{
		this();
		m_sid = sid;
		m_mid = mid;
		m_total = total;
		// Start is stored even when it is the omit marker, so the flag, not m_start, decides
		// presence.
		if(Omits.isOmit(start)){
			m_omit_start = true;
		}else{
			m_omit_start = false;
		}
		m_start = start;
		if(Omits.isOmit(end)){
			m_omit_end = true;
		}else{
			m_omit_end = false;
		}
		m_end = end;
		if(Omits.isOmit(attr)){
			m_omit_attr = true;
		}else{
			m_omit_attr = false;
		}
		m_attr = attr;
		// This is an identity check against the shared Rows.Omit, so a new empty Rows is not
		// treated as omitted.
		if(rows == Rows.Omit){
			m_omit_rows = true;
		}else{
			m_omit_rows = false;
		}
		m_rows = rows;
	}
	
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode){
		case 1: return get_pt();
		case 2: return m_sid;
		case 3: return m_mid;
		case 4: return m_total;
		case 5: return m_start;
		case 6: return m_end;
		case 7: return m_attr;
		case 8: return m_rows;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode){
		case 2: m_sid = ((Number)value).intValue(); break;
		case 3: m_mid = ((Number)value).intValue(); break;
		case 4: m_total = ((Number)value).intValue(); break;
		// Clearing the flag here happens regardless of value, so writing the omit marker through a
		// key code makes start present with that value.
		case 5: m_start = ((Number)value).intValue(); m_omit_start = false; break;
		case 6: m_end = ((Number)value).intValue(); m_omit_end = false; break;
		case 7: m_attr = (IAttr)value; m_omit_attr = false; break;
		case 8: m_rows = (pkts.GridUpdatePacket.Rows)value; m_omit_rows = false; break;
		default: break;
		}
	}
	
	public boolean m_omit_start = false;
	public boolean m_omit_end = false;
	public boolean m_omit_attr = false;
	public boolean m_omit_rows = false;
	
	public int m_sid;
	public int m_mid;
	public int m_total;
	public int m_start;
	public int m_end;
	public IAttr m_attr;
	public pkts.GridUpdatePacket.Rows m_rows = new pkts.GridUpdatePacket.Rows();
	
	public void set_start(int val)
	{
		// Unlike the keyed write, an omit-marker val only sets the flag and leaves m_start
		// unchanged.
		if( Omits.isOmit(val) ) { this.m_omit_start = true; return; }
		this.m_omit_start = false;
		this.m_start = val;
	}
	public void set_end(int val)
	{
		if( Omits.isOmit(val) ) { this.m_omit_end = true; return; }
		this.m_omit_end = false;
		this.m_end = val;
	}
	
	/**
	 * A list of IRow values; the varargs constructor appends items one by one through add.
	 */
	public static class Rows extends ArrayFieldObject<IRow> implements Serializable
	{
		public Rows(){}
		public Rows(IRow... items){ for(IRow item: items) this.add(item); }
		@Override
		public void add(IRow item){ super.add(item); }
		public boolean isOmit(){ return (this == Omit); }
		public static Rows Omit = new Rows();
	}
}
