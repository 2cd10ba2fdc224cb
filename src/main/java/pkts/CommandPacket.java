/*
 * Builds and exposes the fields of a PacketDef.Command packet: m_seq, m_sid, m_mid, m_cmd,
 * m_param, the m_vaparams list of name/value pairs, an ICarry payload in m_data and m_timeout.
 * Five of them have an m_omit_ flag that the constructor raises when given an omit marker and that
 * SetValueByKeyCode clears whenever a value is written by key. Key codes run from 1, which reads
 * get_pt(), to 9 for m_timeout, following the field order.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.ICarry;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class CommandPacket extends BasePacket implements Serializable
{
	public int m_seq;
	public int m_sid;
	public int m_mid;
	public String m_cmd;
	public String m_param;
	/**
	 * Defaults to an empty list that is distinct from VAParams.Omit, so m_omit_vaparams starting
	 * false matches it.
	 */
	public VAParams m_vaparams = new VAParams();
	public ICarry m_data;
	public int m_timeout;
	public boolean m_omit_mid = false;
	public boolean m_omit_param = false;
	public boolean m_omit_vaparams = false;
	public boolean m_omit_data = false;
	public boolean m_omit_timeout = false;
	public CommandPacket() { super(PacketDef.Command); }
	public CommandPacket(int seq, int sid, int mid, String cmd, String param, VAParams vaparams, ICarry data, int timeout)
	{
		this();
		m_seq = seq;
		m_sid = sid;
		if (Omits.isOmit(mid))
			m_omit_mid = true;
		else
			m_omit_mid = false;
		m_mid = mid;
		m_cmd = cmd;
		if (Omits.isOmit(param))
			m_omit_param = true;
		else
			m_omit_param = false;
		m_param = param;
		// Vaparams is tested by identity against the shared VAParams.Omit instance, not through
		// Omits, so an empty list passed here counts as present.
		if (vaparams == VAParams.Omit)
			m_omit_vaparams = true;
		else
			m_omit_vaparams = false;
		m_vaparams = vaparams;
		if (Omits.isOmit(data))
			m_omit_data = true;
		else
			m_omit_data = false;
		m_data = data;
		if (Omits.isOmit(timeout))
			m_omit_timeout = true;
		else
			m_omit_timeout = false;
		m_timeout = timeout;
	}
	/**
	 * Overrides a BasePacket hook; an omit marker sets m_omit_mid but keeps the previous m_mid.
	 */
	@Override
	public void set_mid(int mid)
	{
		if (Omits.isOmit(mid))
			m_omit_mid = true;
		else
		{
			m_omit_mid = false;
			m_mid = mid;
		}
	}
	public void set_param(String param)
	{
		if (Omits.isOmit(param))
			m_omit_param = true;
		else
		{
			m_omit_param = false;
			m_param = param;
		}
	}
	public void set_timeout(int timeout)
	{
		if (Omits.isOmit(timeout))
			m_omit_timeout = true;
		else
		{
			m_omit_timeout = false;
			m_timeout = timeout;
		}
	}
	/**
	 * One name/value pair addressed by its own key codes, 1 for m_name and 2 for m_value,
	 * independent of the packet's codes.
	 */
	public static class VAParam extends GetMember implements Serializable
	{
		public static VAParam Omit = new VAParam();
		public String m_name;
		public String m_value;
		public VAParam() {}
		public VAParam(String name, String value)
		{
			this();
			m_name = name;
			m_value = value;
		}
		@Override
		public Object GetValueByKeyCode(int keyCode)
		{
			switch(keyCode)
			{
				case 1:
					return m_name;
				case 2:
					return m_value;
				default:
					return null;
			}
		}
		@Override
		public void SetValueByKeyCode(int keyCode, Object val)
		{
			switch(keyCode)
			{
				case 1:
					m_name = (String)val;
					break;
				case 2:
					m_value = (String)val;
					break;
			}
		}
		public boolean isOmit() { return this==Omit; }
	}
	/**
	 * Ordered list of VAParam entries; omission is signalled only by using the Omit instance
	 * itself.
	 */
	public static class VAParams extends ArrayFieldObject<VAParam> implements Serializable
	{
		public static VAParams Omit = new VAParams();
		public VAParams() {}
		public VAParams(VAParam... items)
		{
			for(VAParam item: items) { add(item); }
		}
		@Override
		public void add(VAParam item)
		{
			super.add(item);
		}
		public boolean isOmit() { return this==Omit; }
	}
	@Override
	public Object GetValueByKeyCode(int keyCode)
	{
		switch(keyCode)
		{
			case 1:
				return get_pt();
			case 2:
				return m_seq;
			case 3:
				return m_sid;
			case 4:
				return m_mid;
			case 5:
				return m_cmd;
			case 6:
				return m_param;
			case 7:
				return m_vaparams;
			case 8:
				return m_data;
			case 9:
				return m_timeout;
			default:
				return null;
		}
	}
	@Override
	public void SetValueByKeyCode(int keyCode, Object val)
	{
		switch(keyCode)
		{
			case 2:
				m_seq = ((Number)val).intValue();
				break;
			case 3:
				m_sid = ((Number)val).intValue();
				break;
			case 4:
				m_mid = ((Number)val).intValue();
				m_omit_mid = false;
				break;
			case 5:
				m_cmd = (String)val;
				break;
			case 6:
				m_param = (String)val;
				m_omit_param = false;
				break;
			case 7:
				// A val of any other type throws ClassCastException, while null is accepted and
				// stored.
				m_vaparams = ((VAParams)val);
				m_omit_vaparams = false;
				break;
			case 8:
				m_data = ((ICarry)val);
				m_omit_data = false;
				break;
			case 9:
				// Unlike set_timeout, no Omits check runs here, so even a marker value is stored
				// and flagged present.
				m_timeout = ((Number)val).intValue();
				m_omit_timeout = false;
				break;
		}
	}
}
