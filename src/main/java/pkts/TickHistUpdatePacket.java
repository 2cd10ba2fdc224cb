/*
 * Carries a TickHistUpdate message made of an id, an omittable channel and a nested Data record of
 * six int fields. The packet answers key codes 2 to 4 after code 1 for the packet type. Data, as a
 * GetMember, answers its own codes 1 to 6, so a codec can read code 4 from the packet and then
 * query the returned Data for its fields.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class TickHistUpdatePacket extends BasePacket implements Serializable
{
	public TickHistUpdatePacket()
	{
		super(PacketDef.TickHistUpdate);
	}

	/**
	 * data is stored without a check against Data.Omit and has no omit flag; only ch is tested.
	 */
	public TickHistUpdatePacket(String id, int ch, Data data)
	{
		this();
		m_id = id;
		if (Omits.isOmit(ch)) m_omit_ch = true; else m_omit_ch = false;
		m_ch = ch;
		m_data = data;
	}


	public String m_id;


	public boolean m_omit_ch = false;

	public int m_ch;


	public Data m_data = new Data();


	public void set_ch(int ch)
	{
		if (Omits.isOmit(ch))
		{
			m_omit_ch = true;
		}
		else
		{
			m_omit_ch = false;
			m_ch = ch;
		}
	}

	@Override
	public Object GetValueByKeyCode(int code)
	{
		switch(code)
		{
			case 1: return get_pt(); 
			case 2: return m_id; 
			case 3: return m_ch; 
			case 4: return m_data; 
			default: return null;
		}
	}

	@Override
	public void SetValueByKeyCode(int code, Object value)
	{
		switch(code)
		{
			case 2: { m_id = (String)value; } break; 
			case 3: { m_ch = ((Number)value).intValue(); m_omit_ch = false; } break; 
			case 4: { m_data = (Data)value; } break; 
		}
	}

	/**
	 * Numbers its fields from 1, since it has no packet-type slot; all six are plain ints without
	 * omit flags, and each write needs a Number value.
	 */
	public static class Data extends GetMember implements Serializable
	{
		public Data()
		{
		}

		public Data(int tick, int tdate, int first, int last, int start, int end)
		{
			this();
			m_tick = tick;
			m_tdate = tdate;
			m_first = first;
			m_last = last;
			m_start = start;
			m_end = end;
		}

		public int m_tick;


		public int m_tdate;


		public int m_first;


		public int m_last;


		public int m_start;


		public int m_end;


		@Override
		public Object GetValueByKeyCode(int code)
		{
			switch(code)
			{
				case 1: return m_tick; 
				case 2: return m_tdate; 
				case 3: return m_first; 
				case 4: return m_last; 
				case 5: return m_start; 
				case 6: return m_end; 
				default: return null;
			}
		}

		@Override
		public void SetValueByKeyCode(int code, Object value)
		{
			switch(code)
			{
				case 1: { m_tick = ((Number)value).intValue(); } break; 
				case 2: { m_tdate = ((Number)value).intValue(); } break; 
				case 3: { m_first = ((Number)value).intValue(); } break; 
				case 4: { m_last = ((Number)value).intValue(); } break; 
				case 5: { m_start = ((Number)value).intValue(); } break; 
				case 6: { m_end = ((Number)value).intValue(); } break; 
			}
		}

		/**
		 * isOmit is true only for this shared instance, so a Data whose fields are all zero still
		 * counts as present.
		 */
		public static Data Omit = new Data();
		public boolean isOmit()
		{
			return this == Omit;
		}
	}
}
