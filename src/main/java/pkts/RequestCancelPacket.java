/*
 * Carries the RequestCancel packet: its own seq on key 2 and a second number, pseq, on key 3, both
 * plain ints with no omit flags.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class RequestCancelPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public int m_pseq;


	public RequestCancelPacket()
	{
		super(PacketDef.RequestCancel);
	}

	public RequestCancelPacket( int seq, int pseq )
	{
		this();


		this.m_seq = seq;
		this.m_pseq = pseq;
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
				return this.m_pseq;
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
				// Both keys take any Number and narrow it with intValue; a null Value throws
				// NullPointerException.
				this.m_seq = ((Number)Value).intValue();
				break;
			}
			case  3:
			{
				this.m_pseq = ((Number)Value).intValue();
				break;
			}
			
		}
	}

}
