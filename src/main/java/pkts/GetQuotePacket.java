/*
 * Holds one PacketDef.GetQuote request with seq, an omittable id and an omittable ch. The String
 * overload of Omits.isOmit is used for id.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class GetQuotePacket extends BasePacket implements Serializable
{
  public int m_seq;
  public String m_id;
  public int m_ch;
  public boolean m_omit_id = false;
  public boolean m_omit_ch = false;
  /**
   *CTOR
   */
  public GetQuotePacket()
  {
    super(PacketDef.GetQuote);
  }
  /**
   *Parameter CTOR
   */
  public GetQuotePacket(int seq, String id)
  {
    // The constructor takes no ch, so m_ch stays 0 and m_omit_ch stays false until set_ch or key
    // code 4 writes it.
    this();
    this.m_seq = seq;
    if (Omits.isOmit(id))
      this.m_omit_id = true;
    else
      this.m_omit_id = false;
    this.m_id = id;
  }
  /**
   *Setter for the 'id' value
   */
  public void set_id(String id)
  {
    // An omit id only raises m_omit_id, and m_id keeps its previous String.
    if (Omits.isOmit(id))
      this.m_omit_id = true;
    else
    {
      this.m_omit_id = false;
      this.m_id = id;
    }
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
   *Returns the value of the field with the given key code, or null
   */
  @Override
  public Object GetValueByKeyCode(int fldKeyCode)
  {
    Object fldValue = null;
    switch(fldKeyCode)
    {
      case 1 : fldValue = this.get_pt(); break;
      // Key 3 returns m_id, which may be null, and key 4 returns m_ch. Keys other than 1 to 4 give
      // null.
      case 2 : fldValue = this.m_seq; break;
      case 3 : fldValue = this.m_id; break;
      case 4 : fldValue = this.m_ch; break;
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
      // Any String, null included, is stored and clears m_omit_id without an omit check. A
      // non-String value throws ClassCastException.
      case 3 : this.m_id = 
              (String) value;
        this.m_omit_id = false;
        break;
      case 4 : this.m_ch = 
              ((Number) value).intValue();
        this.m_omit_ch = false;
        break;
    }
  }
}
