/*
 * Holds a HelloResponse packet and exposes it to generic codec code through integer key codes: 1
 * is the packet type from get_pt, and 2 to 5 are seq, random, cid and ack_pno. Both cid and
 * ack_pno carry omit flags, which are raised when Omits.isOmit matches the argument given to the
 * constructor or a set_ method, and cleared by SetValueByKeyCode on any write.
 */
package pkts;

import java.io.Serializable;

import pkt.java.BasePacket;

/**
 * 介绍： HelloResponse<BR>
 * 
 * set_XXX 方法：参数为Omit值时，字段标记为Omit状态，否则写入字段
 * 
 */
public class HelloResponsePacket extends BasePacket implements Serializable {
	
	public int m_seq;
	public byte[] m_random;
	public String m_cid;
	public int m_ack_pno;
	
	// 字段是否处于Omit状态
	public boolean m_omit_cid = false;
	public boolean m_omit_ack_pno = false;
	
	public HelloResponsePacket() {
		super(pkt.def.PacketDef.HelloResponse);
	}
	
	public HelloResponsePacket(
			int _seq
			, byte[] _random
	        , String _cid
	        , int _ack_pno
	) {
		this();
		
		m_seq = _seq;
		m_random = _random;
		
		if (pkt.field.values.Omits.isOmit(_cid)) {
			m_omit_cid = true;
		} else {
			m_omit_cid = false;
		}
		// The value is stored even when omitted, whereas set_cid keeps the old m_cid in that case.
		m_cid = _cid;
		
		if (pkt.field.values.Omits.isOmit(_ack_pno)) {
			m_omit_ack_pno = true;
		} else {
			m_omit_ack_pno = false;
		}
		m_ack_pno = _ack_pno;
		
	}
	
	public void set_cid(String _cid) {
		if (pkt.field.values.Omits.isOmit(_cid)) {
			m_omit_cid = true;
		} else {
			m_omit_cid = false;
			m_cid = _cid;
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
	
	@Override
	public Object GetValueByKeyCode(int code) { 
		switch (code) {
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_random;
		case 4:
			return m_cid;
		case 5:
			return m_ack_pno;
		default:
			break;
		}
		return null;
	}
	
	@Override
	public void SetValueByKeyCode(int code, Object val) { 
		// Code 1 and unknown codes are ignored, since the packet type is fixed by the constructor.
		switch (code) {
		case 2:
			m_seq = ((Number)val).intValue();
			break;
		case 3:
			m_random = (byte[])val;
			break;
		case 4:
			m_cid = (String)val;
			m_omit_cid = false;
			break;
		case 5:
			m_ack_pno = ((Number)val).intValue();
			m_omit_ack_pno = false;
			break;
		}
	}
	
}
