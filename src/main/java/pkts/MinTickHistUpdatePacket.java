/*
 * Holds a MinTickHistUpdate packet made of id, ch and freq plus a nested Data record of six int
 * values, which the codec reaches through its own key codes 1 to 6. Packet key codes are 1 for the
 * packet type, then 2 to 5 for id, ch, freq and data. Only ch and freq carry packet-level omit
 * flags. An omitted Data is recognised instead by identity with the shared Data.Omit instance.
 */
package pkts;

import java.io.Serializable;

import pkt.java.BasePacket;

/**
 * 介绍： MinTickHistUpdate<BR>
 * 
 * set_XXX 方法：参数为Omit值时，字段标记为Omit状态，否则写入字段
 * 
 */
public class MinTickHistUpdatePacket extends BasePacket implements Serializable {
	
	public static class Data extends pkt.codec.GetMember implements Serializable {
		/**
		 * This sentinel is compared by reference in isOmit, so a separately built Data with all
		 * fields zero still counts as present.
		 */
		public static Data Omit = new Data();
		public int m_tdate;
		public int m_tradetime;
		public int m_first;
		public int m_last;
		public int m_start;
		public int m_end;
		
		public Data(
			int _tdate
			, int _tradetime
			, int _first
			, int _last
			, int _start
			, int _end
		) {
			super();
			
			m_tdate = _tdate;
			m_tradetime = _tradetime;
			m_first = _first;
			m_last = _last;
			m_start = _start;
			m_end = _end;
		}
		
		public Data() {
			super();
		}
		
		public boolean isOmit() {
			return this==Data.Omit;
		}
		
		@Override
		public Object GetValueByKeyCode(int code) { 
			switch (code) {
			case 1:
				return m_tdate;
			case 2:
				return m_tradetime;
			case 3:
				return m_first;
			case 4:
				return m_last;
			case 5:
				return m_start;
			case 6:
				return m_end;
			default:
				break;
			}
			return null;
		}
		
		@Override
		public void SetValueByKeyCode(int code, Object val) { 
			switch (code) {
			case 1:
				m_tdate = ((Number)val).intValue();
				break;
			case 2:
				m_tradetime = ((Number)val).intValue();
				break;
			case 3:
				m_first = ((Number)val).intValue();
				break;
			case 4:
				m_last = ((Number)val).intValue();
				break;
			case 5:
				m_start = ((Number)val).intValue();
				break;
			case 6:
				m_end = ((Number)val).intValue();
				break;
			}
		}
		
	}
	
	public String m_id;
	public int m_ch;
	public int m_freq;
	/**
	 * Starts as a fresh Data rather than Data.Omit, so a packet built with the no-argument
	 * constructor reports its data as present with every field zero.
	 */
	public Data m_data = new Data();
	
	// 字段是否处于Omit状态
	public boolean m_omit_ch = false;
	public boolean m_omit_freq = false;
	
	public MinTickHistUpdatePacket() {
		super(pkt.def.PacketDef.MinTickHistUpdate);
	}
	
	public MinTickHistUpdatePacket(
			String _id
	        , int _ch
	        , int _freq
			, Data _data
	) {
		this();
		
		m_id = _id;
		
		if (pkt.field.values.Omits.isOmit(_ch)) {
			m_omit_ch = true;
		} else {
			m_omit_ch = false;
		}
		m_ch = _ch;
		
		if (pkt.field.values.Omits.isOmit(_freq)) {
			m_omit_freq = true;
		} else {
			m_omit_freq = false;
		}
		m_freq = _freq;
		
		// Stored without an omit check, so Data.Omit or null is kept as given.
		m_data = _data;
	}
	
	public void set_ch(int _ch) {
		if (pkt.field.values.Omits.isOmit(_ch)) {
			m_omit_ch = true;
		} else {
			m_omit_ch = false;
			m_ch = _ch;
		}
	}
	
	public void set_freq(int _freq) {
		if (pkt.field.values.Omits.isOmit(_freq)) {
			m_omit_freq = true;
		} else {
			m_omit_freq = false;
			m_freq = _freq;
		}
	}
	
	@Override
	public Object GetValueByKeyCode(int code) { 
		switch (code) {
		case 1:
			return get_pt();
		case 2:
			return m_id;
		case 3:
			return m_ch;
		case 4:
			return m_freq;
		case 5:
			return m_data;
		default:
			break;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int code, Object val) { 
		// Code 5 casts to Data, so the codec must hand over a Data instance. Int cases narrow any
		// Number with intValue, and code 1 or unknown codes are ignored.
		switch (code) {
		case 2:
			m_id = (String)val;
			break;
		case 3:
			m_ch = ((Number)val).intValue();
			m_omit_ch = false;
			break;
		case 4:
			m_freq = ((Number)val).intValue();
			m_omit_freq = false;
			break;
		case 5:
			m_data = (Data)val;
			break;
		}
	}
	
}
