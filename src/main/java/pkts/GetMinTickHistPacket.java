/*
 * Holds one PacketDef.GetMinTickHist request with seq, id and mtype, plus ch, freq, tdate, start
 * and end. Each of those last five has an omit flag. The constructor and the four setters raise a
 * flag from Omits.isOmit, and SetValueByKeyCode clears it whenever it writes the matching field.
 * Generic code reads fields by key codes 1 to 9 and writes keys 2 to 9.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class GetMinTickHistPacket extends BasePacket implements Serializable
{
  public int m_seq;
  public String m_id;
  public String m_mtype;
  public int m_ch;
  public int m_freq;
  public int m_tdate;
  public int m_start;
  public int m_end;
  /**
   * Each omit flag pairs with the field of the same suffix. A true flag marks that field as
   * omitted, while the value field may still hold a number.
   */
  public boolean m_omit_ch = false;
  public boolean m_omit_freq = false;
  public boolean m_omit_tdate = false;
  public boolean m_omit_start = false;
  public boolean m_omit_end = false;
  /**
   *CTOR
   */
  public GetMinTickHistPacket()
  {
    super(PacketDef.GetMinTickHist);
  }
  /**
   *Parameter CTOR
   */
  public GetMinTickHistPacket(int seq, String id, String mtype, int ch, int freq, int tdate, int start, int end)
  {
    // this() runs first so that BasePacket receives the PacketDef entry before any field is
    // assigned. Each omittable argument is stored even when it is an omit value.
    this();
    this.m_seq = seq;
    this.m_id = id;
    this.m_mtype = mtype;
    if (Omits.isOmit(ch))
      this.m_omit_ch = true;
    else
      this.m_omit_ch = false;
    this.m_ch = ch;
    if (Omits.isOmit(freq))
      this.m_omit_freq = true;
    else
      this.m_omit_freq = false;
    this.m_freq = freq;
    // m_tdate has an omit flag and the constructor sets it, but no set_tdate exists and
    // SetValueByKeyCode clears the flag.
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
    // Unlike the constructor, this setter leaves m_ch as it was for an omit value and only raises
    // the flag. set_freq, set_start and set_end behave the same way.
    if (Omits.isOmit(ch))
      this.m_omit_ch = true;
    else
    {
      this.m_omit_ch = false;
      this.m_ch = ch;
    }
  }
  /**
   *Setter for the 'freq' value
   */
  public void set_freq(int freq)
  {
    if (Omits.isOmit(freq))
      this.m_omit_freq = true;
    else
    {
      this.m_omit_freq = false;
      this.m_freq = freq;
    }
  }
  /**
   *Setter for the 'start' value
   */
  public void set_start(int start)
  {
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
      // Keys follow declaration order, from 2 for seq through 9 for end. An unknown key returns
      // null, and omitted fields still return their stored value.
      case 1 : fldValue = this.get_pt(); break;
      case 2 : fldValue = this.m_seq; break;
      case 3 : fldValue = this.m_id; break;
      case 4 : fldValue = this.m_mtype; break;
      case 5 : fldValue = this.m_ch; break;
      case 6 : fldValue = this.m_freq; break;
      case 7 : fldValue = this.m_tdate; break;
      case 8 : fldValue = this.m_start; break;
      case 9 : fldValue = this.m_end; break;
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
      // Int fields need a Number and id and mtype need a String, or a ClassCastException follows.
      // A Double 3.9 written to seq is truncated to 3. Key 1 has no case and cannot be written
      // here.
      case 2 : this.m_seq = 
              ((Number) value).intValue();
        break;
      case 3 : this.m_id = 
              (String) value;
        break;
      case 4 : this.m_mtype = 
              (String) value;
        break;
      case 5 : this.m_ch = 
              ((Number) value).intValue();
        this.m_omit_ch = false;
        break;
      case 6 : this.m_freq = 
              ((Number) value).intValue();
        this.m_omit_freq = false;
        break;
      // Like the other omittable fields, setting tdate here clears m_omit_tdate.
      case 7 : this.m_tdate = 
              ((Number) value).intValue();
        this.m_omit_tdate = false;
        break;
      case 8 : this.m_start = 
              ((Number) value).intValue();
        this.m_omit_start = false;
        break;
      case 9 : this.m_end = 
              ((Number) value).intValue();
        this.m_omit_end = false;
        break;
    }
  }
}
