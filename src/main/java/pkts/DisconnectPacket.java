/*
 * Represents PacketDef.Disconnect with no fields of its own: only key 1 reads get_pt(), and every
 * write by key is ignored.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DisconnectPacket extends BasePacket implements Serializable
{
	public DisconnectPacket() { super(PacketDef.Disconnect); }
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1:
				return get_pt();
			default:
				return null;
		}
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object val)
	{
		switch(keyCode)
		{
		}
	}
}
