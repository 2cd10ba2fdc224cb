package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * Key codes run 1 to 3; neither field can be omitted, so m_id is stored as given, including null.
 */
public class GetSymInfoPacket extends BasePacket implements Serializable
{
  public int m_seq;
  public String m_id;
  /**
   *CTOR
   */
  public GetSymInfoPacket()
  {
    super(PacketDef.GetSymInfo);
  }
  /**
   *Parameter CTOR
   */
  public GetSymInfoPacket(int seq, String id)
  {
    this();
    this.m_seq = seq;
    this.m_id = id;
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
      case 2 : fldValue = this.m_seq; break;
      case 3 : fldValue = this.m_id; break;
    }
    return fldValue;
  }
  /**
   *Sets the field with the given key code
   */
  @Override
  public void SetValueByKeyCode(int fldKeyCode, Object value)
  {
    // A null or non-Number value for key 2 throws; a non-String value for key 3 throws
    // ClassCastException.
    switch(fldKeyCode)
    {
      case 2 : this.m_seq = 
              ((Number) value).intValue();
        break;
      case 3 : this.m_id = 
              (String) value;
        break;
    }
  }
}
