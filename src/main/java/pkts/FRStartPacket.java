/*
 * Carries a date and a long start index, each with an omit flag set through Omits.isOmit in the
 * constructor and in set_date and set_sindex. Writes through key codes 2 and 3 store the number
 * and mark it present; key 1 returns get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class FRStartPacket extends BasePacket implements Serializable {

  public boolean m_omit_date = false;
  public int m_date;
  public boolean m_omit_sindex = false;
  public long m_sindex;

  public FRStartPacket() {
    super(PacketDef.FRStart);
  }

  public FRStartPacket(int date, long sindex) {
    this();
    if (Omits.isOmit(date)) {
      m_omit_date = true;
    } else {
      m_omit_date = false;
    }
    // Stored even when date is the omit marker, while set_date keeps the previous value in that
    // case.
    m_date = date;
    if (Omits.isOmit(sindex)) {
      m_omit_sindex = true;
    } else {
      m_omit_sindex = false;
    }
    m_sindex = sindex;
  }

  public void set_date(int date) {
    if (Omits.isOmit(date)) {
      m_omit_date = true;
    } else {
      m_omit_date = false;
      m_date = date;
    }
  }

  public void set_sindex(long sindex) {
    if (Omits.isOmit(sindex)) {
      m_omit_sindex = true;
    } else {
      m_omit_sindex = false;
      m_sindex = sindex;
    }
  }

  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	case 2:
    		return m_date;
    	case 3:
    		return m_sindex;
    	default:
    		return null;
    }
  }

  @Override
  public void SetValueByKeyCode(int kc, Object v) {
    switch(kc) {
    	case 1:
    		return;
    	case 2:
    		m_date = ((Number) v).intValue();
    		m_omit_date = false;
    		break;
    	case 3:
    		// A Number is converted with longValue, so an Integer 12 stores 12L; null throws.
    		m_sindex = ((Number) v).longValue();
    		m_omit_sindex = false;
    		break;
    }
  }

}
