/*
 * Holds a MinTickRef packet with seq, id, mtype, ch and freq at key codes 2 to 6, and the packet
 * type at code 1. Only ch and freq carry omit flags, set from Omits.isOmit by the constructor and
 * set_ methods and cleared when SetValueByKeyCode writes them. toString gives a short label built
 * from the id.
 */
package pkts;

import java.io.Serializable;

import pkt.java.BasePacket;

/**
 * 介绍： MinTickRef<BR>
 * 
 * set_XXX 方法：参数为Omit值时，字段标记为Omit状态，否则写入字段
 * 
 */
public class MinTickRefPacket extends BasePacket implements Serializable {
	
	public int m_seq;
	public String m_id;
	public String m_mtype;
	public int m_ch;
	public int m_freq;
	
	// 字段是否处于Omit状态
	public boolean m_omit_ch = false;
	public boolean m_omit_freq = false;
	
	public MinTickRefPacket() {
		super(pkt.def.PacketDef.MinTickRef);
	}
	
	public MinTickRefPacket(
			int _seq
			, String _id
			, String _mtype
	        , int _ch
	        , int _freq
	) {
		this();
		
		m_seq = _seq;
		m_id = _id;
		m_mtype = _mtype;
		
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
		
	}
	
	/**
	 * An omitted ch only raises the flag, and the previous m_ch stays in place.
	 */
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
			return m_seq;
		case 3:
			return m_id;
		case 4:
			return m_mtype;
		case 5:
			return m_ch;
		case 6:
			return m_freq;
		default:
			break;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int code, Object val) { 
		// Unknown codes and code 1 fall through without effect.
		switch (code) {
		case 2:
			m_seq = ((Number)val).intValue();
			break;
		case 3:
			m_id = (String)val;
			break;
		case 4:
			m_mtype = (String)val;
			break;
		case 5:
			m_ch = ((Number)val).intValue();
			m_omit_ch = false;
			break;
		case 6:
			m_freq = ((Number)val).intValue();
			m_omit_freq = false;
			break;
		}
	}
	
	@Override
	public String toString() { 
		return "Ref "+m_id;
	}
	
}
