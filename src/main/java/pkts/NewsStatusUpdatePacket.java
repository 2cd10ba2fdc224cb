/*
 * Holds the fields of a NewsStatusUpdate packet and exposes them to the packet codec by numbered
 * key: keys 2 to 7 follow member order, and key 1 returns the base class's get_pt(). Values arrive
 * through the constructors, the setters or SetValueByKeyCode. Omit flags sit beside the values
 * rather than replacing them, so a writer must read m_omit_* to know whether to skip a field. The
 * nested Data uses one shared Omit instance as its marker.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class NewsStatusUpdatePacket extends BasePacket implements Serializable
{
	// Members
	public int m_seq;
	public String m_err;
	public String m_msg;
	public String m_id;
	public int m_ch;
	public Data m_data;

	// Omits
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_ch = false;
	public boolean m_omit_data = false;

	// Constructors
	public NewsStatusUpdatePacket()
	{
		super(PacketDef.NewsStatusUpdate);
		m_data = new Data();
	}

	public NewsStatusUpdatePacket(int seq, String err, String msg, String id, int ch, Data data)
	{
		this();
		m_seq = seq;
		// The value is stored even when Omits.isOmit accepts it as the marker; only the flag
		// records that choice.
		if (Omits.isOmit(err)) m_omit_err = true;
		else m_omit_err = false;
		m_err = err;
		if (Omits.isOmit(msg)) m_omit_msg = true;
		else m_omit_msg = false;
		m_msg = msg;
		m_id = id;
		if (Omits.isOmit(ch)) m_omit_ch = true;
		else m_omit_ch = false;
		m_ch = ch;
		if (data == Data.Omit) m_omit_data = true;
		else m_omit_data = false;
		m_data = data;
	}

	// Setters
	public void set_err(String err)
	{
		// When given the omit marker, only the flag changes and the previous m_err is kept.
		if (Omits.isOmit(err)) m_omit_err = true;
		else
		{
			m_omit_err = false;
			m_err = err;
		}

	}
	public void set_msg(String msg)
	{
		if (Omits.isOmit(msg)) m_omit_msg = true;
		else
		{
			m_omit_msg = false;
			m_msg = msg;
		}

	}
	public void set_ch(int ch)
	{
		if (Omits.isOmit(ch)) m_omit_ch = true;
		else
		{
			m_omit_ch = false;
			m_ch = ch;
		}

	}
	/**
	 * Stores all three without an omit check and clears both flags, unlike the single-field
	 * setters.
	 */
	public void set_seqerrmsg(int seq, String err, String msg)
	{
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_err = false;
		m_omit_msg = false;
	}

	// Access field values by keyCode
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1: return get_pt();
			case 2: return m_seq;
			case 3: return m_err;
			case 4: return m_msg;
			case 5: return m_id;
			case 6: return m_ch;
			case 7: return m_data;

			default: return null;
		}
	}
	/**
	 * There is no case for key 1, so get_pt() is read-only here, and unknown keys are ignored. Any
	 * Number is narrowed by intValue, so a Double 3.9 becomes 3.
	 */
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode)
		{
			case 2: m_seq = ((Number)value).intValue(); break;
			case 3:
				m_err = (String)value;
				m_omit_err = false;
				break;
			case 4:
				m_msg = (String)value;
				m_omit_msg = false;
				break;
			case 5: m_id = (String)value; break;
			case 6:
				m_ch = ((Number)value).intValue();
				m_omit_ch = false;
				break;
			case 7:
				m_data = (Data)value;
				m_omit_data = false;
				break;
		}
	}
	public static class Data extends GetMember implements Serializable
	{
		// Members
		public int m_tdate;
		public int m_total;

		public static Data Omit = new Data();

		// Constructor
		public Data()
		{
		}
		public Data(int tdate, int total)
		{
			this();
			m_tdate = tdate;
			m_total = total;
		}

		// Access field values by keyCode
		@Override
		public Object GetValueByKeyCode(int keyCode)
		{
			switch(keyCode)
			{
				case 1: return m_tdate;
				case 2: return m_total;

				default: return null;
			}
		}
		@Override
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			switch(keyCode)
			{
				case 1: m_tdate = ((Number)value).intValue(); break;
				case 2: m_total = ((Number)value).intValue(); break;
			}
		}
		/**
		 * This is an identity test, so a fresh Data() with equal fields is not the marker.
		 */
		public boolean isOmit() { return this == Omit; }

	} // class Data
}
