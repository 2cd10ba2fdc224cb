/*
 * Holds one PacketDef.GetPVH request with seq, id, ch, tdate, start and end, and ch is the only
 * field that can be marked omitted. Its flag is raised by the constructor or set_ch and cleared
 * when key code 4 is written.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class GetPVHPacket extends BasePacket implements Serializable
{
  public int m_seq;
  public String m_id;
  public int m_ch;
  public int m_tdate;
  public int m_start;
  public int m_end;
  public boolean m_omit_ch = false;
  /**
   *CTOR
   */
  public GetPVHPacket()
  {
    super(PacketDef.GetPVH);
  }
  /**
   *Parameter CTOR
   */
  public GetPVHPacket(int seq, String id, int ch, int tdate, int start, int end)
  {
    // Only ch goes through Omits.isOmit. tdate, start and end are stored exactly as passed.
    this();
    this.m_seq = seq;
    this.m_id = id;
    if (Omits.isOmit(ch))
      this.m_omit_ch = true;
    else
      this.m_omit_ch = false;
    this.m_ch = ch;
    this.m_tdate = tdate;
    this.m_start = start;
    this.m_end = end;
  }
  /**
   *Setter for the 'ch' value
   */
  public void set_ch(int ch)
  {
    // For an omit value the old m_ch stays in place and only m_omit_ch becomes true.
    if (Omits.isOmit(ch))
      this.m_omit_ch = true;
    else
    {
      this.m_omit_ch = false;
      this.m_ch = ch;
    }
  }
  /**
   *Returns the value of the field with the given key code, or null
   */
  @Override
  public Object GetValueByKeyCode(int fldKeyCode)
  {
    Object fldValue = null;
    switch(fldKeyCode)
    {
      // Keys 2 to 7 follow declaration order. Any other key, including 0 or a negative key,
      // returns null.
      case 1 : fldValue = this.get_pt(); break;
      case 2 : fldValue = this.m_seq; break;
      case 3 : fldValue = this.m_id; break;
      case 4 : fldValue = this.m_ch; break;
      case 5 : fldValue = this.m_tdate; break;
      case 6 : fldValue = this.m_start; break;
      case 7 : fldValue = this.m_end; break;
    }
    return fldValue;
  }
  /**
   *Sets the field with the given key code
   */
  @Override
  public void SetValueByKeyCode(int fldKeyCode, Object value)
  {
    switch(fldKeyCode)
    {
      case 2 : this.m_seq = 
              ((Number) value).intValue();
        break;
      case 3 : this.m_id = 
              (String) value;
        break;
      case 4 : this.m_ch = 
              ((Number) value).intValue();
        this.m_omit_ch = false;
        break;
      // tdate, start and end have no omit flag, so keys 5 to 7 only narrow the Number to int. For
      // example, a Long 5000000000 becomes 705032704.
      case 5 : this.m_tdate = 
              ((Number) value).intValue();
        break;
      case 6 : this.m_start = 
              ((Number) value).intValue();
        break;
      case 7 : this.m_end = 
              ((Number) value).intValue();
        break;
    }
  }
}
