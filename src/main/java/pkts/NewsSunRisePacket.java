/*
 * Holds a NewsSunRise packet's id, channel and nested Data, readable and writable by numbered key,
 * with key 1 mapped to the base class's get_pt(). Only m_ch has an omit flag. m_data is stored as
 * passed, so passing Data.Omit sets no flag and only m_data.isOmit() would reveal it.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class NewsSunRisePacket extends BasePacket implements Serializable
{
	// Members
	public String m_id;
	public int m_ch;
	public Data m_data;

	// Omits
	public boolean m_omit_ch = false;

	// Constructors
	public NewsSunRisePacket()
	{
		super(PacketDef.NewsSunRise);
		m_data = new Data();
	}

	public NewsSunRisePacket(String id, int ch, Data data)
	{
		this();
		m_id = id;
		if (Omits.isOmit(ch)) m_omit_ch = true;
		else m_omit_ch = false;
		m_ch = ch;
		m_data = data;
	}

	// Setters
	public void set_ch(int ch)
	{
		// On the omit marker the old m_ch is kept and only the flag is set.
		if (Omits.isOmit(ch)) m_omit_ch = true;
		else
		{
			m_omit_ch = false;
			m_ch = ch;
		}

	}

	// Access field values by keyCode
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1: return get_pt();
			case 2: return m_id;
			case 3: return m_ch;
			case 4: return m_data;

			default: return null;
		}
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode)
		{
			// Key 1 is not writable and unknown keys are ignored; a value of the wrong type throws
			// ClassCastException.
			case 2: m_id = (String)value; break;
			case 3:
				m_ch = ((Number)value).intValue();
				m_omit_ch = false;
				break;
			case 4: m_data = (Data)value; break;
		}
	}
	public static class Data extends GetMember implements Serializable
	{
		// Members
		public int m_tdate;

		public static Data Omit = new Data();

		// Constructor
		public Data()
		{
		}
		public Data(int tdate)
		{
			this();
			m_tdate = tdate;
		}

		// Access field values by keyCode
		@Override
		public Object GetValueByKeyCode(int keyCode)
		{
			switch(keyCode)
			{
				case 1: return m_tdate;

				default: return null;
			}
		}
		@Override
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			switch(keyCode)
			{
				case 1: m_tdate = ((Number)value).intValue(); break;
			}
		}
		/**
		 * Compares by identity with the shared Omit instance.
		 */
		public boolean isOmit() { return this == Omit; }

	} // class Data
}
