/*
 * Holds a GridSpotUpdate packet made of sid, mid and total, an optional IAttr, and an optional
 * list of RowData entries that each pair an index with an IRow. Callers read fields by key code
 * through GetValueByKeyCode, with code 1 giving get_pt(). They write through SetValueByKeyCode,
 * which clears the matching omit flag. RowData exposes its own two fields through the same pair of
 * key-code methods.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.IRow;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class GridSpotUpdatePacket extends BasePacket implements Serializable
{
	public GridSpotUpdatePacket()
	{
		super(PacketDef.GridSpotUpdate);
	}
	
	public GridSpotUpdatePacket(int sid, int mid, int total, IAttr attr, pkts.GridSpotUpdatePacket.Rows rows)
	{
		this();
		m_sid = sid;
		m_mid = mid;
		m_total = total;
		// Omits.isOmit is asked about the IAttr object itself, and m_attr is stored either way, so
		// the flag decides whether it counts.
		if(Omits.isOmit(attr)){
			m_omit_attr = true;
		}else{
			m_omit_attr = false;
		}
		m_attr = attr;
		// Only the shared Rows.Omit instance, compared by identity, marks rows as omitted.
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
		case 5: return m_attr;
		case 6: return m_rows;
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
		// A null value passes the cast, so it is stored and the flag is still cleared.
		case 5: m_attr = (IAttr)value; m_omit_attr = false; break;
		case 6: m_rows = (pkts.GridSpotUpdatePacket.Rows)value; m_omit_rows = false; break;
		default: break;
		}
	}
	
	public boolean m_omit_attr = false;
	public boolean m_omit_rows = false;
	
	public int m_sid;
	public int m_mid;
	public int m_total;
	public IAttr m_attr;
	public pkts.GridSpotUpdatePacket.Rows m_rows = new pkts.GridSpotUpdatePacket.Rows();
	
	/**
	 * Key 1 is m_ndx and key 2 is m_value; other codes read null and write nothing. The shared
	 * RowData.Omit instance marks an omitted entry by identity.
	 */
	public static class RowData extends GetMember implements Serializable
	{
		public RowData(){}
		public RowData(int ndx, IRow value){ this(); this.m_ndx = ndx; this.m_value = value; }
		public int m_ndx;
		public IRow m_value;
		@Override
		public Object GetValueByKeyCode(int keyCode){ switch(keyCode){ case 1: return m_ndx; case 2: return m_value; } return null; }
		@Override
		public void SetValueByKeyCode(int keyCode, Object value){ switch(keyCode){ case 1: m_ndx = ((Number)value).intValue(); break; case 2: m_value = (IRow)value; break; default: break; } }
		public boolean isOmit(){ return (this == Omit); }
		public static RowData Omit = new RowData();
	}
	
	
	/**
	 * The varargs constructor adds each entry in the order given.
	 */
	public static class Rows extends ArrayFieldObject<RowData> implements Serializable
	{
		public Rows(){}
		public Rows(RowData... items){ for(RowData item: items) this.add(item); }
		@Override
		public void add(RowData item){ super.add(item); }
		public boolean isOmit(){ return (this == Omit); }
		public static Rows Omit = new Rows();
	}
}
