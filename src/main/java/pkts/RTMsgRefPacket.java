/*
 * Carries the RTMsgRef packet: a seq number on key 2 and an id string on key 3 behind the base
 * packet type on key 1, with no omit flags, so both are always present.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class RTMsgRefPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public String m_id;


	public RTMsgRefPacket()
	{
		super(PacketDef.RTMsgRef);
	}

	public RTMsgRefPacket( int seq, String id )
	{
		this();


		this.m_seq = seq;
		this.m_id = id;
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
				return this.m_seq;
			}
			case  3:
			{
				return this.m_id;
			}
			
		}
		return null;
	}


	@Override
	public void SetValueByKeyCode(int Key, Object Value)
	{
		switch( Key )
		{
			case  2:
			{
				this.m_seq = ((Number)Value).intValue();
				break;
			}
			case  3:
			{
				this.m_id = (String)Value;
				break;
			}
			
		}
	}

}
