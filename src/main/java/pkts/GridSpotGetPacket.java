/*
 * Carries the four integer fields of a GridSpotGet packet and maps them to key codes 2 through 5,
 * with code 1 returning get_pt(); none of the fields can be omitted.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class GridSpotGetPacket extends BasePacket implements Serializable
{
	public GridSpotGetPacket()
	{
		super(PacketDef.GridSpotGet);
	}
	
	public GridSpotGetPacket(int seq, int sid, int mid, int spid)
	{
		this();
		m_seq = seq;
		m_sid = sid;
		m_mid = mid;
		m_spid = spid;
	}
	
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode){
		case 1: return get_pt();
		case 2: return m_seq;
		case 3: return m_sid;
		case 4: return m_mid;
		case 5: return m_spid;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode){
		// A null or non-Number value throws, and code 1 or an unknown code is ignored.
		case 2: m_seq = ((Number)value).intValue(); break;
		case 3: m_sid = ((Number)value).intValue(); break;
		case 4: m_mid = ((Number)value).intValue(); break;
		case 5: m_spid = ((Number)value).intValue(); break;
		default: break;
		}
	}
	
	
	public int m_seq;
	public int m_sid;
	public int m_mid;
	public int m_spid;
}
