/*
 * Holds one PacketDef.FReplicate packet with clone, ldate and lindex, which can be read and
 * written directly or by numeric key code through the BasePacket overrides. ldate and lindex carry
 * omit flags. The constructor and setters raise these flags from Omits.isOmit, and
 * SetValueByKeyCode clears them.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class FReplicatePacket extends BasePacket implements Serializable
{
  public int m_clone;
  public int m_ldate;
  public long m_lindex;
  public boolean m_omit_ldate = false;
  public boolean m_omit_lindex = false;
  /**
   *CTOR
   */
  public FReplicatePacket()
  {
    super(PacketDef.FReplicate);
  }
  /**
   *Parameter CTOR
   */
  public FReplicatePacket(int clone, int ldate, long lindex)
  {
    this();
    this.m_clone = clone;
    if (Omits.isOmit(ldate))
      this.m_omit_ldate = true;
    else
      this.m_omit_ldate = false;
    this.m_ldate = ldate;
    if (Omits.isOmit(lindex))
      this.m_omit_lindex = true;
    else
      this.m_omit_lindex = false;
    this.m_lindex = lindex;
  }
  /**
   *Setter for the 'ldate' value
   */
  public void set_ldate(int ldate)
  {
    // An omit value only raises the flag and leaves m_ldate unchanged, whereas the constructor
    // stores the argument either way.
    if (Omits.isOmit(ldate))
      this.m_omit_ldate = true;
    else
    {
      this.m_omit_ldate = false;
      this.m_ldate = ldate;
    }
  }
  /**
   *Setter for the 'lindex' value
   */
  public void set_lindex(long lindex)
  {
    if (Omits.isOmit(lindex))
      this.m_omit_lindex = true;
    else
    {
      this.m_omit_lindex = false;
      this.m_lindex = lindex;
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
      // Key 1 returns get_pt() from BasePacket and any other unlisted key gives null. Values come
      // back boxed, whatever the omit flags say.
      case 1 : fldValue = this.get_pt(); break;
      case 2 : fldValue = this.m_clone; break;
      case 3 : fldValue = this.m_ldate; break;
      case 4 : fldValue = this.m_lindex; break;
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
      // Any Number is narrowed, so a Long 4294967297 becomes int 1, and a null or non-Number value
      // throws. Key 1 and unknown keys are ignored.
      case 2 : this.m_clone = 
              ((Number) value).intValue();
        break;
      case 3 : this.m_ldate = 
              ((Number) value).intValue();
        this.m_omit_ldate = false;
        break;
      case 4 : this.m_lindex = 
              ((Number) value).longValue();
        this.m_omit_lindex = false;
        break;
    }
  }
}
