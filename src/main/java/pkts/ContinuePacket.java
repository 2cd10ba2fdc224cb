/*
 * Wraps a list of BasePacket instances for PacketDef.Continue with no other fields, so key 2 maps
 * to m_packets and key 1 to get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class ContinuePacket extends BasePacket implements Serializable
{
	public Packets m_packets = new Packets();
	public ContinuePacket() { super(PacketDef.Continue); }
	public ContinuePacket(Packets packets)
	{
		this();
		m_packets = packets;
	}
	/**
	 * Mirrors BatchPacket.Packets but is a distinct type, so a list cannot be handed from one
	 * packet kind to the other without copying its entries.
	 */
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
				// The cast rejects any other list type with ClassCastException; null is stored.
				m_packets = ((Packets)val);
				break;
		}
	}
}
