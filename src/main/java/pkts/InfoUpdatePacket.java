/*
 * Holds an InfoUpdate packet with sid, mid, cmd, param, mime and an ICarry data payload, mapped to
 * key codes 2 to 7 after the packet type at code 1. Every field except sid and cmd has an omit
 * flag. That flag is set from Omits.isOmit in the constructor and the set_ methods, and cleared
 * whenever SetValueByKeyCode writes the field.
 */
package pkts;

import java.io.Serializable;

import pkt.java.BasePacket;

/**
 * 介绍： InfoUpdate<BR>
 * 
 * set_XXX 方法：参数为Omit值时，字段标记为Omit状态，否则写入字段
 * 
 */
public class InfoUpdatePacket extends BasePacket implements Serializable {
	
	public int m_sid;
	public int m_mid;
	public String m_cmd;
	public String m_param;
	public String m_mime;
	public pkt.field.values.struct.ICarry m_data;
	
	// 字段是否处于Omit状态
	public boolean m_omit_mid = false;
	public boolean m_omit_param = false;
	public boolean m_omit_mime = false;
	public boolean m_omit_data = false;
	
	public InfoUpdatePacket() {
		super(pkt.def.PacketDef.InfoUpdate);
	}
	
	public InfoUpdatePacket(
			int _sid
	        , int _mid
			, String _cmd
	        , String _param
	        , String _mime
	        , pkt.field.values.struct.ICarry _data
	) {
		this();
		
		m_sid = _sid;
		
		if (pkt.field.values.Omits.isOmit(_mid)) {
			m_omit_mid = true;
		} else {
			m_omit_mid = false;
		}
		m_mid = _mid;
		
		m_cmd = _cmd;
		
		if (pkt.field.values.Omits.isOmit(_param)) {
			m_omit_param = true;
		} else {
			m_omit_param = false;
		}
		m_param = _param;
		
		if (pkt.field.values.Omits.isOmit(_mime)) {
			m_omit_mime = true;
		} else {
			m_omit_mime = false;
		}
		m_mime = _mime;
		
		// The data payload has no set_ method of its own, so among these methods only this
		// constructor and key code 7 touch its omit flag.
		if (pkt.field.values.Omits.isOmit(_data)) {
			m_omit_data = true;
		} else {
			m_omit_data = false;
		}
		m_data = _data;
		
	}
	
	/**
	 * Overrides a set_mid declared by BasePacket; an omitted mid raises the flag and keeps the
	 * previous m_mid.
	 */
	@Override
	public void set_mid(int _mid) {
		if (pkt.field.values.Omits.isOmit(_mid)) {
			m_omit_mid = true;
		} else {
			m_omit_mid = false;
			m_mid = _mid;
		}
	}
	
	public void set_param(String _param) {
		if (pkt.field.values.Omits.isOmit(_param)) {
			m_omit_param = true;
		} else {
			m_omit_param = false;
			m_param = _param;
		}
	}
	
	public void set_mime(String _mime) {
		if (pkt.field.values.Omits.isOmit(_mime)) {
			m_omit_mime = true;
		} else {
			m_omit_mime = false;
			m_mime = _mime;
		}
	}
	
	@Override
	public Object GetValueByKeyCode(int code) { 
		switch (code) {
		case 1:
			return get_pt();
		case 2:
			return m_sid;
		case 3:
			return m_mid;
		case 4:
			return m_cmd;
		case 5:
			return m_param;
		case 6:
			return m_mime;
		case 7:
			return m_data;
		default:
			break;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int code, Object val) { 
		switch (code) {
		case 2:
			// Numeric cases narrow any Number with intValue, and a null val there throws
			// NullPointerException. Unknown codes, including 1, are ignored.
			m_sid = ((Number)val).intValue();
			break;
		case 3:
			m_mid = ((Number)val).intValue();
			m_omit_mid = false;
			break;
		case 4:
			m_cmd = (String)val;
			break;
		case 5:
			m_param = (String)val;
			m_omit_param = false;
			break;
		case 6:
			m_mime = (String)val;
			m_omit_mime = false;
			break;
		case 7:
			// The cast accepts null, which leaves m_data null yet marked present.
			m_data = (pkt.field.values.struct.ICarry)val;
			m_omit_data = false;
			break;
		}
	}
	
}
