/*
 * Carries a date, a long index and a nested Data record, each with an omit flag. Data groups an
 * int-keyed map of byte arrays (Bdata) and a list of byte arrays (Sdata), and each nested type has
 * a shared static Omit instance recognised by identity. Key codes 2 to 4 map to date, index and
 * data, Data maps its own keys 1 and 2 to the map and the list, and key 1 of the packet returns
 * get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.fields.MapFieldObject;
import pkt.java.BasePacket;

public class FRDataPacket extends BasePacket implements Serializable {

  public boolean m_omit_date = false;
  public int m_date;
  public boolean m_omit_lindex = false;
  public long m_lindex;
  public boolean m_omit_data = false;
  /**
   * Starts as an empty Data rather than Data.Omit, so a default packet carries a present but empty
   * record.
   */
  public Data m_data = new Data();

  public FRDataPacket() {
    super(PacketDef.FRData);
  }

  public FRDataPacket(int date, long lindex, Data data) {
    this();
    if (Omits.isOmit(date)) {
      m_omit_date = true;
    } else {
      m_omit_date = false;
    }
    m_date = date;
    if (Omits.isOmit(lindex)) {
      m_omit_lindex = true;
    } else {
      m_omit_lindex = false;
    }
    m_lindex = lindex;
    // Omission of data is detected by reference to Data.Omit, not by Omits.isOmit; a null argument
    // is neither, so m_omit_data stays false and m_data becomes null.
    if (data == Data.Omit) {
      m_omit_data = true;
    } else {
      m_omit_data = false;
    }
    m_data = data;
  }

  public void set_date(int date) {
    if (Omits.isOmit(date)) {
      m_omit_date = true;
    } else {
      m_omit_date = false;
      m_date = date;
    }
  }

  public void set_lindex(long lindex) {
    if (Omits.isOmit(lindex)) {
      m_omit_lindex = true;
    } else {
      m_omit_lindex = false;
      m_lindex = lindex;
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
    		return m_lindex;
    	case 4:
    		return m_data;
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
    		m_lindex = ((Number) v).longValue();
    		m_omit_lindex = false;
    		break;
    	case 4:
    		// Marks data present even if v is Data.Omit itself.
    		m_data = (Data) v;
    		m_omit_data = false;
    		break;
    }
  }

  /**
   * List of byte arrays; the varargs constructor adds each array in argument order.
   */
  public static class Sdata extends ArrayFieldObject<byte[]> implements Serializable {
    public static Sdata Omit = new Sdata();

    public Sdata(byte[] ... vs) {
      for (byte[] v : vs) {
        add(v);
      }
    }
    public Sdata() { }

    @Override
    public void add(byte[] v) {
      super.add(v);
    }

    public boolean isOmit() {
      return (this == Omit);
    }
  }
  
  /**
   * Map from int keys to byte arrays whose key-code accessors return null and ignore writes, so
   * its entries are reached through get, put, remove and keys instead.
   */
  public static class Bdata extends MapFieldObject<Integer, byte[]> implements Serializable {
    public static Bdata Omit = new Bdata();

    @Override
    public Object GetValueByKeyCode(int kc) {
      return null;
    }

    @Override
    public void SetValueByKeyCode(int kc, Object v) {
    }

    public byte[] get(int k) {
      return super.get(k);
    }

    public void put(int k, byte[] v) {
      super.put(k, v);
    }

    public void remove(int k) {
      super.remove(k);
    }

    @Override
    public void clear() {
      super.clear();
    }

    @Override
    public Integer[] keys() {
      return super.keys(Integer.class);
    }

    public boolean isOmit() {
      return (this == Omit);
    }
  }

  public static class Data extends GetMember implements Serializable {
    public static Data Omit = new Data();
    public Bdata m_bdata = new Bdata();
    public Sdata m_sdata = new Sdata();

    /**
     * Calls this() first, so default empty Bdata and Sdata are created and then replaced by the
     * arguments, which may be null.
     */
    public Data(Bdata bdata, Sdata sdata) {
      this();
      m_bdata = bdata;
      m_sdata = sdata;
    }
    public Data() { }

    @Override
    public Object GetValueByKeyCode(int kc) {
      switch(kc) {
      	case 1:
      		return m_bdata;
      	case 2:
      		return m_sdata;
      	default:
      		return null;
      }
    }

    @Override
    public void SetValueByKeyCode(int kc, Object v) {
      switch(kc) {
      	case 1:
      		m_bdata = (Bdata) v;
      		break;
      	case 2:
      		m_sdata = (Sdata) v;
      		break;
      }
    }

    public boolean isOmit() {
      return (this == Omit);
    }
  }

}
