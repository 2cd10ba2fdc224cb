/*
 * Holds a HelloStatus packet whose ten fields map to key codes 2 to 11 in declaration order, with
 * code 1 reserved for the packet type from get_pt. Four of them (err, msg, ack_pno and address)
 * carry an omit flag. The constructor and set_ methods set that flag from Omits.isOmit, while
 * SetValueByKeyCode and set_seqerrmsg clear it on every write. The address field is not a
 * constructor parameter and has no set_ method, so here it is written through key code 11 or by
 * direct assignment.
 */
package pkts;

import java.io.Serializable;

import pkt.java.BasePacket;

/**
 * 介绍： HelloStatus<BR>
 * 
 * set_XXX 方法：参数为Omit值时，字段标记为Omit状态，否则写入字段
 * 
 */
public class HelloStatusPacket extends BasePacket implements Serializable {
	
	public int m_seq;
	public int m_status;
	public String m_err;
	public String m_msg;
	public String m_cid;
	public int m_cont;
	public byte[] m_kila;
	public int m_ack_pno;
	public String m_time;
	public String m_address;
	
	// 字段是否处于Omit状态
	public boolean m_omit_err = false;
	public boolean m_omit_msg = false;
	public boolean m_omit_ack_pno = false;
	public boolean m_omit_address = false;
	
	public HelloStatusPacket() {
		super(pkt.def.PacketDef.HelloStatus);
	}
	
	public HelloStatusPacket(
			int _seq
			, int _status
	        , String _err
	        , String _msg
			, String _cid
			, int _cont
			, byte[] _kila
	        , int _ack_pno
			, String _time
	) {
		this();
		
		m_seq = _seq;
		m_status = _status;
		
		// As with the other omit-checked arguments, the value is still stored when omitted, while
		// set_err leaves m_err unchanged in that case.
		if (pkt.field.values.Omits.isOmit(_err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
		}
		m_err = _err;
		
		if (pkt.field.values.Omits.isOmit(_msg)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
		}
		m_msg = _msg;
		
		m_cid = _cid;
		m_cont = _cont;
		m_kila = _kila;
		
		if (pkt.field.values.Omits.isOmit(_ack_pno)) {
			m_omit_ack_pno = true;
		} else {
			m_omit_ack_pno = false;
		}
		m_ack_pno = _ack_pno;
		
		m_time = _time;
	}
	
	public void set_err(String _err) {
		if (pkt.field.values.Omits.isOmit(_err)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
			m_err = _err;
		}
	}
	
	public void set_msg(String _msg) {
		if (pkt.field.values.Omits.isOmit(_msg)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			m_msg = _msg;
		}
	}
	
	public void set_ack_pno(int _ack_pno) {
		if (pkt.field.values.Omits.isOmit(_ack_pno)) {
			m_omit_ack_pno = true;
		} else {
			m_omit_ack_pno = false;
			m_ack_pno = _ack_pno;
		}
	}
	
	/** 同时设置 seq、err、msg，err 与 msg 不再处于Omit状态 */
	public void set_seqerrmsg(
			int seq,
			String err,
			String msg
	) {
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_err = false;
		m_omit_msg = false;
	}	
	
	@Override
	public Object GetValueByKeyCode(int code) { 
		// Int fields come back boxed as Integer, and any code outside 1 to 11 yields null.
		switch (code) {
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_status;
		case 4:
			return m_err;
		case 5:
			return m_msg;
		case 6:
			return m_cid;
		case 7:
			return m_cont;
		case 8:
			return m_kila;
		case 9:
			return m_ack_pno;
		case 10:
			return m_time;
		case 11:
			return m_address;
		default:
			break;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int code, Object val) { 
		// Each numeric case accepts any Number and narrows it with intValue, so a Long of
		// 4294967297 is stored as 1. A null val in those cases throws NullPointerException, and a
		// value of the wrong type throws ClassCastException.
		switch (code) {
		case 2:
			m_seq = ((Number)val).intValue();
			break;
		case 3:
			m_status = ((Number)val).intValue();
			break;
		case 4:
			m_err = (String)val;
			m_omit_err = false;
			break;
		case 5:
			m_msg = (String)val;
			m_omit_msg = false;
			break;
		case 6:
			m_cid = (String)val;
			break;
		case 7:
			m_cont = ((Number)val).intValue();
			break;
		case 8:
			m_kila = (byte[])val;
			break;
		case 9:
			m_ack_pno = ((Number)val).intValue();
			m_omit_ack_pno = false;
			break;
		case 10:
			m_time = (String)val;
			break;
		case 11:
			m_address = (String)val;
			m_omit_address = false;
			break;
		}
	}
	
}
