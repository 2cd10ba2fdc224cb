/*
 * Groups other BasePacket instances under m_sid for PacketDef.Batch, with key 2 mapping to m_sid
 * and key 3 to the Packets list.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class BatchPacket extends BasePacket implements Serializable
{
	public int m_sid;
	/**
	 * Starts as a fresh empty list, which is not the same object as Packets.Omit.
	 */
	public Packets m_packets = new Packets();
	public BatchPacket() { super(PacketDef.Batch); }
	public BatchPacket(int sid, Packets packets)
	{
		this();
		m_sid = sid;
		m_packets = packets;
	}
	public static class Packets extends ArrayFieldObject<BasePacket> implements Serializable
	{
		public static Packets Omit = new Packets();
		public Packets() {}
		public Packets(BasePacket... items)
		{
			for(BasePacket item: items) { add(item); }
		}
		@Override
		public void add(BasePacket pkt)
		{
			super.add(pkt);
		}
		/**
		 * Identity test only: an empty list made with new Packets() is not omitted; only the
		 * shared Omit instance is.
		 */
		public boolean isOmit() { return this==Omit; }
	}
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1:
				return get_pt();
			case 2:
				return m_sid;
			case 3:
				return m_packets;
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
				m_sid = ((Number)val).intValue();
				break;
			case 3:
				// Stores the caller's list reference itself, so later changes to that list show
				// through this packet.
				m_packets = ((Packets)val);
				break;
		}
	}
}
