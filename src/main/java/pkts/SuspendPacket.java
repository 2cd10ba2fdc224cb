/*
 * Carries a Suspend message with no fields: key code 1 yields the packet type, and
 * SetValueByKeyCode ignores every write.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class SuspendPacket extends BasePacket implements Serializable
{
	public SuspendPacket()
	{
		super(PacketDef.Suspend);
	}

	@Override
	public Object GetValueByKeyCode(int code)
	{
		switch(code)
		{
			case 1: return get_pt(); 
			default: return null;
		}
	}

	@Override
	public void SetValueByKeyCode(int code, Object value)
	{
	}
}
