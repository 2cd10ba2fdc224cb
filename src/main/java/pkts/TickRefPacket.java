/*
 * Holds one TickRef packet as public fields that a generic codec reads and writes by numeric key
 * code. Key 1 maps to the packet type from the base class, and keys 2 to 6 map to sequence, id,
 * channel, tick and prefetch. Channel and prefetch are optional, and each has an omit flag. The
 * constructor and setters raise that flag when Omits.isOmit matches the value, and
 * SetValueByKeyCode clears it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class TickRefPacket extends BasePacket implements Serializable {
  public boolean m_omit_ch = false;
  public boolean m_omit_prefetch = false;
  
  // field:'2'
  public int m_seq;
  // field:'3'
  public String m_id;
  // field:'4'
  public int m_ch;
  // field:'5'
  public int m_tick;
  // field:'6'
  public int m_prefetch;
  
  public TickRefPacket() {
    super(PacketDef.TickRef);
    m_seq = 0;
    m_ch = 0;
    m_tick = 0;
    m_prefetch = 0;
  }
  public TickRefPacket(int _seq, String _id, int _ch, int _tick, int _prefetch) {
    this();
    m_seq = _seq;
    m_id = _id;
    // Unlike set_ch, the constructor stores the value even when it is the omit marker, so m_ch
    // keeps what was passed and only the flag records the omission.
    if(Omits.isOmit(_ch)) {
      m_omit_ch=true;
    } else {
      m_omit_ch=false;
    }
    m_ch = _ch;
    m_tick = _tick;
    if(Omits.isOmit(_prefetch)) {
      m_omit_prefetch=true;
    } else {
      m_omit_prefetch=false;
    }
    m_prefetch = _prefetch;
  }
  
  public void set_ch(int _ch) {
    // An omit marker only raises the flag and leaves the previous m_ch untouched.
    if(Omits.isOmit(_ch)) {
      m_omit_ch = true;
    } else {
      m_omit_ch = false;
      m_ch = _ch;
    }
  }
  public void set_prefetch(int _prefetch) {
    if(Omits.isOmit(_prefetch)) {
      m_omit_prefetch = true;
    } else {
      m_omit_prefetch = false;
      m_prefetch = _prefetch;
    }
  }

  @Override
  public Object GetValueByKeyCode(int ndxField) {
    switch(ndxField) {
      case 1:
        return get_pt();
      case 2:
        return m_seq;
      case 3:
        return m_id;
      case 4:
        return m_ch;
      case 5:
        return m_tick;
      case 6:
        return m_prefetch;
    }
    return null;
  }
  
  @Override
  public void SetValueByKeyCode(int ndxField, Object _oVal) {
    switch(ndxField) {
      case 1:
        break;
      case 2:
        m_seq = ((Number)_oVal).intValue();
        break;
      case 3:
        m_id = (String)_oVal;
        break;
      case 4:
        m_ch = ((Number)_oVal).intValue();
        m_omit_ch = false;
        break;
      case 5:
        m_tick = ((Number)_oVal).intValue();
        break;
      case 6:
        m_prefetch = ((Number)_oVal).intValue();
        m_omit_prefetch = false;
        break;
    }
  }
  
  @Override
  public String toString() {
    // Only id and tick appear: id "A" with tick 5 gives "Ref A 5", and a null id prints as "null".
    return "Ref " + m_id + " " + Integer.toString(m_tick);
  }
}
