/*
 * Carries a SunRise message made of an id, a channel with an omit flag, a map-valued data field
 * and an int tdate. The codec reaches the top-level fields through key codes 2 to 5. Data holds
 * integer-keyed strings and answers no key codes itself, so its contents move through the
 * MapFieldObject map methods rather than a key-code switch.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;

public class SunRisePacket extends BasePacket implements Serializable
{
	public SunRisePacket()
	{
		super(PacketDef.SunRise);
	}

	/**
	 * Only ch is tested for omission here; data is stored as given, with no flag, even if it is
	 * Data.Omit.
	 */
	public SunRisePacket(String id, int ch, Data data, int tdate)
	{
		this();
		m_id = id;
		if (Omits.isOmit(ch)) m_omit_ch = true; else m_omit_ch = false;
		m_ch = ch;
		m_data = data;
		m_tdate = tdate;
	}


	public String m_id;


	public boolean m_omit_ch = false;

	public int m_ch;


	public Data m_data = new Data();


	public int m_tdate;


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
			case 5: return m_tdate; 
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
			case 5: { m_tdate = ((Number)value).intValue(); } break; 
		}
	}

// Inner class Data
	public static class Data extends MapFieldObject<Integer, String> implements Serializable
	{
		public String get(final int key)
		{
			return super.get(key);
		}

		public void put(final int key, final String value)
		{
			super.put(key, value);
		}

		/**
		 * Stores the number as its decimal text, so put(7, 42) keeps the string "42" under key 7.
		 */
		public void put(final int key, int value)
		{
			put(key, Integer.toString(value));
		}

		public void remove(int key)
		{
			super.remove(key);
		}

		@Override
		public void clear()
		{
			super.clear();
		}

		@Override
		public Integer[] keys()
		{
			return super.keys(Integer.class);
		}

		/**
		 * Shared sentinel instance; isOmit compares by identity, so an empty Data made with new is
		 * not treated as omitted.
		 */
		public static Data Omit = new Data();
		public boolean isOmit()
		{
			return this == Omit;
		}

		@Override
		public Object GetValueByKeyCode(int code)
		{
			return null;
		}

		@Override
		public void SetValueByKeyCode(int code, Object value)
		{
		}
	}
}
