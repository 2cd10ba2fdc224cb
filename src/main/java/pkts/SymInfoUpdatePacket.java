/*
 * Carries a SymInfoUpdate message with seq, err, msg, id, two integer-keyed string maps (Info and
 * InfoExtend) and a checksum string. Every field except id has an omit flag. The scalars are
 * tested with Omits.isOmit, while the two maps are tested by identity against their own static
 * Omit instances. Key code 1 yields the packet type and codes 2 to 8 expose the fields in
 * declaration order. The nested maps answer no key codes and carry their contents through the
 * MapFieldObject map methods.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;

public class SymInfoUpdatePacket extends BasePacket implements Serializable
{
	public SymInfoUpdatePacket()
	{
		super(PacketDef.SymInfoUpdate);
	}

	/**
	 * info and infoExtend count as omitted only when they are exactly the Omit singletons; an
	 * empty map passed in is treated as present.
	 */
	public SymInfoUpdatePacket(int seq, String err, String msg, String id, Info info, InfoExtend infoExtend, String chksum)
	{
		this();
		if (Omits.isOmit(seq)) m_omit_seq = true; else m_omit_seq = false;
		m_seq = seq;
		if (Omits.isOmit(err)) m_omit_err = true; else m_omit_err = false;
		m_err = err;
		if (Omits.isOmit(msg)) m_omit_msg = true; else m_omit_msg = false;
		m_msg = msg;
		m_id = id;
		if (info == Info.Omit) m_omit_info = true; else m_omit_info = false;
		m_info = info;
		if (infoExtend == InfoExtend.Omit) m_omit_infoExtend = true; else m_omit_infoExtend = false;
		m_infoExtend = infoExtend;
		if (Omits.isOmit(chksum)) m_omit_chksum = true; else m_omit_chksum = false;
		m_chksum = chksum;
	}


	public boolean m_omit_seq = false;

	public int m_seq;


	public boolean m_omit_err = false;

	public String m_err;


	public boolean m_omit_msg = false;

	public String m_msg;


	public String m_id;


	public boolean m_omit_info = false;

	/**
	 * Starts as an empty map, so a packet built with the no-argument constructor can be filled
	 * with put calls without first assigning a map.
	 */
	public Info m_info = new Info();


	public boolean m_omit_infoExtend = false;

	public InfoExtend m_infoExtend = new InfoExtend();


	public boolean m_omit_chksum = false;

	public String m_chksum;


	/**
	 * Overrides the BasePacket setter so that the omit sentinel raises m_omit_seq and keeps the
	 * earlier seq instead of storing the sentinel.
	 */
	@Override
	public void set_seq(int seq)
	{
		if (Omits.isOmit(seq))
		{
			m_omit_seq = true;
		}
		else
		{
			m_omit_seq = false;
			m_seq = seq;
		}
	}

	public void set_err(String err)
	{
		if (Omits.isOmit(err))
		{
			m_omit_err = true;
		}
		else
		{
			m_omit_err = false;
			m_err = err;
		}
	}

	public void set_msg(String msg)
	{
		if (Omits.isOmit(msg))
		{
			m_omit_msg = true;
		}
		else
		{
			m_omit_msg = false;
			m_msg = msg;
		}
	}

	public void set_chksum(String chksum)
	{
		if (Omits.isOmit(chksum))
		{
			m_omit_chksum = true;
		}
		else
		{
			m_omit_chksum = false;
			m_chksum = chksum;
		}
	}

	/**
	 * Clears the seq, err and msg omit flags without checking the values, so all three are marked
	 * present even when a sentinel is passed.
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

	@Override
	public Object GetValueByKeyCode(int code)
	{
		switch(code)
		{
			case 1: return get_pt(); 
			case 2: return m_seq; 
			case 3: return m_err; 
			case 4: return m_msg; 
			case 5: return m_id; 
			case 6: return m_info; 
			case 7: return m_infoExtend; 
			case 8: return m_chksum; 
			default: return null;
		}
	}

	/**
	 * Every flagged field is marked present when written here, even info or infoExtend set to its
	 * Omit singleton, because the constructor's identity check is not repeated. A non-Number for
	 * seq or a mismatched type for the others throws ClassCastException.
	 */
	@Override
	public void SetValueByKeyCode(int code, Object value)
	{
		switch(code)
		{
			case 2: { m_seq = ((Number)value).intValue(); m_omit_seq = false; } break; 
			case 3: { m_err = (String)value; m_omit_err = false; } break; 
			case 4: { m_msg = (String)value; m_omit_msg = false; } break; 
			case 5: { m_id = (String)value; } break; 
			case 6: { m_info = (Info)value; m_omit_info = false; } break; 
			case 7: { m_infoExtend = (InfoExtend)value; m_omit_infoExtend = false; } break; 
			case 8: { m_chksum = (String)value; m_omit_chksum = false; } break; 
		}
	}

// Inner class Info
	public static class Info extends MapFieldObject<Integer, String> implements Serializable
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
		 * Converts the int with Integer.toString, so put(2, -15) stores "-15".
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
		 * Identity sentinel: the constructor compares against this instance to decide m_omit_info,
		 * and isOmit does the same.
		 */
		public static Info Omit = new Info();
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

// Inner class InfoExtend
	public static class InfoExtend extends MapFieldObject<Integer, String> implements Serializable
	{
		public String get(final int key)
		{
			return super.get(key);
		}

		public void put(final int key, final String value)
		{
			super.put(key, value);
		}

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

		public static InfoExtend Omit = new InfoExtend();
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
