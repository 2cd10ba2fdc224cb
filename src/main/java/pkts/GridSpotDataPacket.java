/*
 * Holds the fields of a GridSpotData packet and exposes them by numeric key code:
 * GetValueByKeyCode reads them and SetValueByKeyCode writes them, with code 1 returning get_pt()
 * and accepting no write. Start, end and rows are optional, and each has an m_omit_ flag. The full
 * constructor and the set_ methods set that flag, and any keyed write to the field clears it. Rows
 * is a list of IRow values, and its shared Omit instance marks the whole list as absent.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.IRow;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class GridSpotDataPacket extends BasePacket implements Serializable
{
	/**
	 * Sets only the packet definition, so the numeric fields stay zero and m_rows starts as an
	 * empty list that is not omitted.
	 */
	public GridSpotDataPacket()
	{
		super(PacketDef.GridSpotData);
	}
	
	public GridSpotDataPacket(int seq, int sid, int mid, int spid, int total, int start, int end, IAttr attr, pkts.GridSpotDataPacket.Rows rows)
	{
		this();
		m_seq = seq;
		m_sid = sid;
		m_mid = mid;
		m_spid = spid;
		m_total = total;
		// The raw start value is stored below even when it is the omit marker, so readers must
		// check m_omit_start rather than m_start.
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
		m_attr = attr;
		// This is an identity test, so only the shared Rows.Omit instance marks rows absent; a
		// freshly built empty Rows counts as present.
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
		// Any code outside 1 to 10 returns null.
		switch(keyCode){
		case 1: return get_pt();
		case 2: return m_seq;
		case 3: return m_sid;
		case 4: return m_mid;
		case 5: return m_spid;
		case 6: return m_total;
		case 7: return m_start;
		case 8: return m_end;
		case 9: return m_attr;
		case 10: return m_rows;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode){
		// A null value fails when unboxed and a non-Number fails the cast; code 1 and unknown
		// codes reach default and change nothing.
		case 2: m_seq = ((Number)value).intValue(); break;
		case 3: m_sid = ((Number)value).intValue(); break;
		case 4: m_mid = ((Number)value).intValue(); break;
		case 5: m_spid = ((Number)value).intValue(); break;
		case 6: m_total = ((Number)value).intValue(); break;
		// A keyed write always clears the omit flag, even when the value passed is the omit
		// marker, which set_start would treat differently.
		case 7: m_start = ((Number)value).intValue(); m_omit_start = false; break;
		case 8: m_end = ((Number)value).intValue(); m_omit_end = false; break;
		case 9: m_attr = (IAttr)value; break;
		case 10: m_rows = (pkts.GridSpotDataPacket.Rows)value; m_omit_rows = false; break;
		default: break;
		}
	}
	
	public boolean m_omit_start = false;
	public boolean m_omit_end = false;
	public boolean m_omit_rows = false;
	
	public int m_seq;
	public int m_sid;
	public int m_mid;
	public int m_spid;
	public int m_total;
	public int m_start;
	public int m_end;
	public IAttr m_attr;
	public pkts.GridSpotDataPacket.Rows m_rows = new pkts.GridSpotDataPacket.Rows();
	
	public void set_start(int val)
	{
		// When val is the omit marker only the flag changes, and m_start keeps its previous value.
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
	 * The varargs constructor appends each item in order through add.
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
