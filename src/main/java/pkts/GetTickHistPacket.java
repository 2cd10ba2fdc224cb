/*
 * Holds one PacketDef.GetTickHist request with seq, id, ch, tick, tdate, start and end, where
 * every field except seq, id and tick has an omit flag. The constructor and set_ch, set_start and
 * set_end raise these flags from Omits.isOmit. Key codes run from 1 to 8, and because tick sits at
 * 5, tdate, start and end move to 6, 7 and 8.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class GetTickHistPacket extends BasePacket implements Serializable
{
  public int m_seq;
  public String m_id;
  public int m_ch;
  public int m_tick;
  public int m_tdate;
  public int m_start;
  public int m_end;
  /**
   * A true flag marks the matching field as omitted. Raising a flag never resets the value field.
   */
  public boolean m_omit_ch = false;
  public boolean m_omit_tdate = false;
  public boolean m_omit_start = false;
  public boolean m_omit_end = false;
  /**
   *CTOR
   */
  public GetTickHistPacket()
  {
    super(PacketDef.GetTickHist);
  }
  /**
   *Parameter CTOR
   */
  public GetTickHistPacket(int seq, String id, int ch, int tick, int tdate, int start, int end)
  {
    this();
    this.m_seq = seq;
    this.m_id = id;
    if (Omits.isOmit(ch))
      this.m_omit_ch = true;
    else
      this.m_omit_ch = false;
    this.m_ch = ch;
    // tick has no omit flag and is stored without any check.
    this.m_tick = tick;
    // m_omit_tdate is set here; SetValueByKeyCode clears it.
    if (Omits.isOmit(tdate))
      this.m_omit_tdate = true;
    else
      this.m_omit_tdate = false;
    this.m_tdate = tdate;
    if (Omits.isOmit(start))
      this.m_omit_start = true;
    else
      this.m_omit_start = false;
    this.m_start = start;
    if (Omits.isOmit(end))
      this.m_omit_end = true;
    else
      this.m_omit_end = false;
    this.m_end = end;
  }
  /**
   *Setter for the 'ch' value
   */
  public void set_ch(int ch)
  {
    if (Omits.isOmit(ch))
      this.m_omit_ch = true;
    else
    {
      this.m_omit_ch = false;
      this.m_ch = ch;
    }
  }
  /**
   *Setter for the 'start' value
   */
  public void set_start(int start)
  {
    // An omit value raises m_omit_start and keeps the former m_start. set_ch and set_end behave
    // the same for their own fields.
    if (Omits.isOmit(start))
      this.m_omit_start = true;
    else
    {
      this.m_omit_start = false;
      this.m_start = start;
    }
  }
  /**
   *Setter for the 'end' value
   */
  public void set_end(int end)
  {
    if (Omits.isOmit(end))
      this.m_omit_end = true;
    else
    {
      this.m_omit_end = false;
      this.m_end = end;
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
      // Unknown keys return null, and values come back as stored whether or not their omit flag is
      // set.
      case 1 : fldValue = this.get_pt(); break;
      case 2 : fldValue = this.m_seq; break;
      case 3 : fldValue = this.m_id; break;
      case 4 : fldValue = this.m_ch; break;
      case 5 : fldValue = this.m_tick; break;
      case 6 : fldValue = this.m_tdate; break;
      case 7 : fldValue = this.m_start; break;
      case 8 : fldValue = this.m_end; break;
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
      // Key 1 has no case, so this method cannot change what get_pt() returns.
      case 2 : this.m_seq = 
              ((Number) value).intValue();
        break;
      case 3 : this.m_id = 
              (String) value;
        break;
      // Setting by key code clears the omit flag for ch, tdate, start and end.
      case 4 : this.m_ch = 
              ((Number) value).intValue();
        this.m_omit_ch = false;
        break;
      // tick is written without touching any flag. A non-Number value throws ClassCastException,
      // and a Double is truncated toward zero.
      case 5 : this.m_tick = 
              ((Number) value).intValue();
        break;
      case 6 : this.m_tdate = 
              ((Number) value).intValue();
        this.m_omit_tdate = false;
        break;
      case 7 : this.m_start = 
              ((Number) value).intValue();
        this.m_omit_start = false;
        break;
      case 8 : this.m_end = 
              ((Number) value).intValue();
        this.m_omit_end = false;
        break;
    }
  }
}
