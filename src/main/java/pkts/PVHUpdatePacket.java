/*
 * Holds a PVHUpdate packet: seq, err, msg, id and ch, a nested Data block and a trailing count,
 * all exchanged with the codec by numbered key, with key 1 mapping to the base class's get_pt().
 * Optional fields keep a value and an m_omit_* flag side by side. The constructors and setters
 * raise a flag when Omits.isOmit recognises the argument, while SetValueByKeyCode always clears
 * it. Data holds a PVHData list of strings plus range and paging integers, and each nested type
 * has a shared Omit instance tested by identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class PVHUpdatePacket extends BasePacket implements Serializable
{
	// Members
	public int m_seq;
	public String m_err;
	public String m_msg;
	public String m_id;
	public int m_ch;
	public Data m_data;
	/**
	 * Sits at key 8, outside both constructors and with no omit flag, so it is set only directly
	 * or through SetValueByKeyCode.
	 */
	public int m_count;

	// Omits
	public boolean m_omit_seq = false;
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_ch = false;
	public boolean m_omit_data = false;

	// Constructors
	public PVHUpdatePacket()
	{
		super(PacketDef.PVHUpdate);
		// Default construction creates an empty Data whose own constructor creates an empty
		// PVHData, so nothing in the tree is null until assigned.
		m_data = new Data();
	}

	public PVHUpdatePacket(int seq, String err, String msg, String id, int ch, Data data)
	{
		this();
		if (Omits.isOmit(seq)) m_omit_seq = true;
		else m_omit_seq = false;
		m_seq = seq;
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
		// The flag is set only for the shared Data.Omit instance; the reference is stored either
		// way.
		if (data == Data.Omit) m_omit_data = true;
		else m_omit_data = false;
		m_data = data;
	}

	// Setters
	@Override
	public void set_seq(int seq)
	{
		// This overrides the base class's set_seq; on the omit marker the previous m_seq is kept.
		if (Omits.isOmit(seq)) m_omit_seq = true;
		else
		{
			m_omit_seq = false;
			m_seq = seq;
		}

	}
	public void set_err(String err)
	{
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
	 * Assigns all three without an omit check and clears all three flags.
	 */
	public void set_seqerrmsg(int seq, String err, String msg)
	{
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_seq = false;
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
			case 8: return m_count;

			default: return null;
		}
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object value)
	{
		switch(keyCode)
		{
			case 2:
				m_seq = ((Number)value).intValue();
				m_omit_seq = false;
				break;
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
			case 8: m_count = ((Number)value).intValue(); break;
		}
	}
	// List of string entries; integers are stored as their decimal text
	public static class PVHData extends ArrayFieldObject<String> implements Serializable
	{
		public static PVHData Omit = new PVHData();

		// Constructors
		public PVHData()
		{
		}
		public PVHData(String... ary)
		{
			for(String ele:ary)
			{
				add(ele);
			}
		}

		// Setters
		@Override
		public void add(String ele)
		{
			super.add(ele);
		}

		// Accessors
		public boolean isOmit() { return this == Omit; }

		/**
		 * 42 becomes "42" and -7 becomes "-7", passed through Integer.toString to the String add.
		 */
		public void add(int ulicValue)
		{
			add(Integer.toString(ulicValue));
		}

	} // class PVHData
	public static class Data extends GetMember implements Serializable
	{
		// Members
		public int m_tdate;
		public int m_ls;
		public int m_start;
		public int m_end;
		public int m_odd;
		public PVHData m_list;
		public int m_totalpkts;
		public int m_pktid;

		// Omits
		public boolean m_omit_ls = false;
		public boolean m_omit_odd = false;
		public boolean m_omit_totalpkts = false;
		public boolean m_omit_pktid = false;

		public static Data Omit = new Data();

		// Constructor
		public Data()
		{
			m_list = new PVHData();
		}
		/**
		 * Only ls and odd can be flagged here; totalpkts and pktid are not parameters, so they
		 * keep 0 with their flags false.
		 */
		public Data(int tdate, int ls, int start, int end, int odd, PVHData list)
		{
			this();
			m_tdate = tdate;
			if (Omits.isOmit(ls)) m_omit_ls = true;
			else m_omit_ls = false;
			m_ls = ls;
			m_start = start;
			m_end = end;
			if (Omits.isOmit(odd)) m_omit_odd = true;
			else m_omit_odd = false;
			m_odd = odd;
			m_list = list;
		}

		// Setters
		public void set_ls(int ls)
		{
			if (Omits.isOmit(ls)) m_omit_ls = true;
			else
			{
				m_omit_ls = false;
				m_ls = ls;
			}

		}
		/**
		 * Same rule as set_ls: the omit marker leaves m_odd unchanged and only raises m_omit_odd.
		 */
		public void set_odd(int odd)
		{
			if (Omits.isOmit(odd)) m_omit_odd = true;
			else
			{
				m_omit_odd = false;
				m_odd = odd;
			}

		}

		// Access field values by keyCode
		@Override
		public Object GetValueByKeyCode(int keyCode)
		{
			switch(keyCode)
			{
				case 1: return m_tdate;
				case 2: return m_ls;
				case 3: return m_start;
				case 4: return m_end;
				case 5: return m_odd;
				case 6: return m_list;
				case 7: return m_totalpkts;
				case 8: return m_pktid;

				default: return null;
			}
		}
		@Override
		public void SetValueByKeyCode(int keyCode, Object value)
		{
			switch(keyCode)
			{
				case 1: m_tdate = ((Number)value).intValue(); break;
				case 2:
					m_ls = ((Number)value).intValue();
					m_omit_ls = false;
					break;
				case 3: m_start = ((Number)value).intValue(); break;
				case 4: m_end = ((Number)value).intValue(); break;
				case 5:
					m_odd = ((Number)value).intValue();
					m_omit_odd = false;
					break;
				// Replaces the list by reference; a value of another type throws
				// ClassCastException.
				case 6: m_list = (PVHData)value; break;
				// totalpkts and pktid have omit flags but no setters; this method is the only
				// shown place that writes them, and it clears their flags.
				case 7:
					m_totalpkts = ((Number)value).intValue();
					m_omit_totalpkts = false;
					break;
				case 8:
					m_pktid = ((Number)value).intValue();
					m_omit_pktid = false;
					break;
			}
		}
		public boolean isOmit() { return this == Omit; }

	} // class Data
}
