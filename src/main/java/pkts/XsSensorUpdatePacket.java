/*
 * Holds one sensor-update message as a flat set of public fields, most of them strings, and lets
 * generic code read and write them by numeric key code instead of by name. The key codes follow
 * field declaration order: code 1 is the inherited pt value, and codes 2 to 43 run from m_type to
 * m_label. GetValueByKeyCode and SetValueByKeyCode share this numbering, so a value written under
 * a code is read back under the same code. Each m_omit_ flag pairs with the field of the same
 * suffix, and writing that field through SetValueByKeyCode clears its flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**
 * The packet kind is fixed by the constructor. Serializable lets the public fields, including the
 * omit flags, go through Java serialization.
 */
public class XsSensorUpdatePacket extends BasePacket implements Serializable{

/**
 * Prices, volumes and ratios are kept as strings, so this class never parses them as numbers. The
 * int fields are m_gidx, m_msgidx, m_condtype, m_condstatus, m_hascontent, m_seqno, m_msgtype,
 * m_subtype and m_buysell, and GetValueByKeyCode returns them boxed as Integer.
 */
public String  m_type;
public int  m_gidx;
public String  m_sensor_id;
public String  m_symbol_id;
public String  m_time;
public String m_triggertime;
public String  m_price;
public String  m_total;
public String  m_vol;
public String  m_ratio;
public String  m_ratiochange;
public String  m_preclose;
public String  m_bid;
public String  m_ask;
public String  m_currentkvolume;
public String m_uplimit;  //漲停到價
public String m_downlimit; //下限到價
public String  m_msg;
public String  m_bsFlag;     // B S
public String  m_symbol_name;
public String  m_price2;
public String  m_ratio2;
public String  m_sensor_name;
public int  m_msgidx;
public String  m_desc;
public String  m_condid;             // 觸發條件
public String  m_condsubid;          // 觸發策略
public int  m_condtype;                // 單式or複式
public int  m_condstatus;              // 暫停中:1
public String  m_useridlist;
public String  m_customname;
public String  m_refstrategyguid;
public String  m_msgid;
public int  m_hascontent;   //  判斷是否有詳細敘述
public String  m_detail;
public String  m_provider;
public int  m_seqno;
public String m_guid;
public int  m_msgtype;
public int  m_subtype;
public int  m_buysell; //SymbolPositionType 1:看多 2:看空 3:震盪
public String  m_label; //若buysell有值為"1,2"看多+看空
/**
 * Omit flags exist for the fields from m_triggertime onward, except m_symbol_name. The fields
 * m_type, m_gidx, m_sensor_id, m_symbol_id, m_time, m_price and m_symbol_name have none. Every
 * flag starts false, and this class only ever sets flags back to false.
 */
public boolean m_omit_triggertime = false;
public boolean m_omit_total = false;
public boolean m_omit_vol = false;
public boolean m_omit_ratio = false;
public boolean m_omit_ratiochange = false;
public boolean m_omit_preclose = false;
public boolean m_omit_bid = false;
public boolean m_omit_ask = false;
public boolean m_omit_currentkvolume = false;
public boolean m_omit_uplimit = false;
public boolean m_omit_downlimit = false;
public boolean m_omit_msg = false;
/**
 * It has no initializer, but a boolean field defaults to false, so it starts in the same state as
 * the other flags.
 */
public boolean m_omit_bsFlag;
public boolean m_omit_price2 = false;
public boolean m_omit_ratio2 = false;
public boolean m_omit_sensor_name = false;
public boolean m_omit_msgidx = false;
public boolean m_omit_desc = false;
public boolean m_omit_condid = false;
public boolean m_omit_condsubid = false;
public boolean m_omit_condtype = false;
public boolean m_omit_condstatus = false;
public boolean m_omit_useridlist = false;
public boolean m_omit_customname = false;
public boolean m_omit_refstrategyguid = false;
public boolean m_omit_msgid = false;
public boolean m_omit_hascontent = false;
public boolean m_omit_detail = false;
public boolean m_omit_provider = false;
public boolean m_omit_seqno = false;
public boolean m_omit_guid = false;
public boolean m_omit_msgtype = false;
public boolean m_omit_subtype = false;
public boolean m_omit_buysell = false;
public boolean m_omit_label = false;

  /**
   * A new packet has null strings, zero ints and every omit flag false until values are set.
   */
  public XsSensorUpdatePacket()
  {
    super(  PacketDef.XsSensorUpdate );
  }



  /**
   * Maps a key code to its field's current value. Code 1 defers to the inherited get_pt(), int
   * fields are autoboxed, and any code outside 1 to 43 gives null. A string field can also hold
   * null, so a null result does not by itself mean the code was unknown. For example, after
   * SetValueByKeyCode(9, "1200"), GetValueByKeyCode(9) returns "1200".
   */
  @Override
  public Object GetValueByKeyCode( int keyCode)
  {
    switch(keyCode)
    {
      // pt is only read here. SetValueByKeyCode has no case 1, so it cannot be written back under
      // this code.
      case 1: // pt
        return get_pt();

      case 2: // m_type
        return m_type;

      case 3: // m_gidx
        return m_gidx;

      case 4: // m_sensor_id
        return m_sensor_id;

      case 5: // m_symbol_id
        return m_symbol_id;

      case 6: // m_time
        return m_time;

      case 7: // m_triggertime
        return m_triggertime;

      case 8: // m_price
        return m_price;

      case 9: // m_total
        return m_total;

      case 10: // m_vol
        return m_vol;

      case 11: // m_ratio
        return m_ratio;

      case 12: // m_ratiochange
        return m_ratiochange;

      case 13: // m_preclose
        return m_preclose;

      case 14: // m_bid
        return m_bid;

      case 15: // m_ask
        return m_ask;

      case 16: // m_currentkvolume
        return m_currentkvolume;

      case 17: // m_uplimit
        return m_uplimit;

      case 18: // m_downlimit
        return m_downlimit;

      case 19: // m_msg
        return m_msg;

      case 20: // m_bsFlag
        return m_bsFlag;

      case 21: // m_symbol_name
        return m_symbol_name;

      case 22: // m_price2
        return m_price2;

      case 23: // m_ratio2
        return m_ratio2;

      case 24: // m_sensor_name
        return m_sensor_name;

      case 25: // m_msgidx
        return m_msgidx;

      case 26: // m_desc
        return m_desc;

      case 27: // m_condid
        return m_condid;

      case 28: // m_condsubid
        return m_condsubid;

      case 29: // m_condtype
        return m_condtype;

      case 30: // m_condstatus
        return m_condstatus;

      case 31: // m_useridlist
        return m_useridlist;

      case 32: // m_customname
        return m_customname;

      case 33: // m_refstrategyguid
        return m_refstrategyguid;

      case 34: // m_msgid
        return m_msgid;

      case 35: // m_hascontent
        return m_hascontent;

      case 36: // m_detail
        return m_detail;

      case 37: // m_provider
        return m_provider;

      case 38: // m_seqno
        return m_seqno;

      case 39: // m_guid
        return m_guid;

      case 40: // m_msgtype
        return m_msgtype;

      case 41: // m_subtype
        return m_subtype;
      // Codes 42 and 43 have no label comments but continue the same order: 42 reads m_buysell and
      // 43 reads m_label.
      case 42:
          return m_buysell;
      case 43:
          return m_label;
    }
    // Reached only when no case matched, for example code 0 or 44.
    return null;
  }

  /**
   * Writes the value for a key code into its field and, where the field has an omit flag, clears
   * that flag. Unknown codes, and code 1, fall through the switch and change nothing, with no
   * error. Each case's cast decides the accepted type: a string field needs a String or null, and
   * any other type throws ClassCastException.
   */
  @Override
  public void SetValueByKeyCode( int keyCode, Object v)
  {
    switch(keyCode)
    {
      case 2: // m_type
        m_type = (String)  v;
        break;

      case 3: // m_gidx
        // Goes through Number, so any numeric box is accepted here. For example, a Long 5 stores
        // 5, and a Double 5.9 stores 5 because intValue truncates. A null value throws
        // NullPointerException.
        m_gidx = ((Number)  v).intValue();
        break;

      case 4: // m_sensor_id
        m_sensor_id = (String)  v;
        break;

      case 5: // m_symbol_id
        m_symbol_id = (String)  v;
        break;

      case 6: // m_time
        m_time = (String)  v;
        break;

      case 7: // m_triggertime
        m_triggertime = (String)  v;
        // The flag is cleared right after the assignment, so a field that was marked omitted is no
        // longer marked once it gets a value, even a null one.
        m_omit_triggertime = false;
        break;

      case 8: // m_price
        m_price = (String)  v;
        break;

      case 9: // m_total
        m_total = (String)  v;
        m_omit_total = false;
        break;

      case 10: // m_vol
        m_vol = (String)  v;
        m_omit_vol = false;
        break;

      case 11: // m_ratio
        m_ratio = (String)  v;
        m_omit_ratio = false;
        break;

      case 12: // m_ratiochange
        m_ratiochange = (String)  v;
        m_omit_ratiochange = false;
        break;

      case 13: // m_preclose
        m_preclose = (String)  v;
        m_omit_preclose = false;
        break;

      case 14: // m_bid
        m_bid = (String)  v;
        m_omit_bid = false;
        break;

      case 15: // m_ask
        m_ask = (String)  v;
        m_omit_ask = false;
        break;

      case 16: // m_currentkvolume
        m_currentkvolume = (String)  v;
        m_omit_currentkvolume = false;
        break;

      case 17: // m_uplimit
        m_uplimit = (String)  v;
        m_omit_uplimit = false;
        break;

      case 18: // m_downlimit
        m_downlimit = (String)  v;
        m_omit_downlimit = false;
        break;

      case 19: // m_msg
        m_msg = (String)  v;
        m_omit_msg = false;
        break;

      case 20: // m_bsFlag
        m_bsFlag = (String)  v;
        m_omit_bsFlag = false;
        break;

      case 21: // m_symbol_name
        m_symbol_name = (String)  v;
        break;

      case 22: // m_price2
        m_price2 = (String)  v;
        m_omit_price2 = false;
        break;

      case 23: // m_ratio2
        m_ratio2 = (String)  v;
        m_omit_ratio2 = false;
        break;

      case 24: // m_sensor_name
        m_sensor_name = (String)  v;
        m_omit_sensor_name = false;
        break;

      case 25: // m_msgidx
        // Unlike m_gidx, this cast needs exactly an Integer. A Long or Short throws
        // ClassCastException, and null throws NullPointerException on unboxing. The same holds for
        // every other int field set below.
        m_msgidx = (Integer)  v;
        m_omit_msgidx = false;
        break;

      case 26: // m_desc
        m_desc = (String)  v;
        m_omit_desc = false;
        break;

      case 27: // m_condid
        m_condid = (String)  v;
        m_omit_condid = false;
        break;

      case 28: // m_condsubid
        m_condsubid = (String)  v;
        m_omit_condsubid = false;
        break;

      case 29: // m_condtype
        m_condtype = (Integer)  v;
        m_omit_condtype = false;
        break;

      case 30: // m_condstatus
        m_condstatus = (Integer)  v;
        m_omit_condstatus = false;
        break;

      case 31: // m_useridlist
        m_useridlist = (String)  v;
        m_omit_useridlist = false;
        break;

      case 32: // m_customname
        m_customname = (String)  v;
        m_omit_customname = false;
        break;

      case 33: // m_refstrategyguid
        m_refstrategyguid = (String)  v;
        m_omit_refstrategyguid = false;
        break;

      case 34: // m_msgid
        m_msgid = (String)  v;
        m_omit_msgid = false;
        break;

      case 35: // m_hascontent
        m_hascontent = (Integer)  v;
        m_omit_hascontent = false;
        break;

      case 36: // m_detail
        m_detail = (String)  v;
        m_omit_detail = false;
        break;

      case 37: // m_provider
        m_provider = (String)  v;
        m_omit_provider = false;
        break;

      case 38: // m_seqno
        m_seqno = (Integer)  v;
        m_omit_seqno = false;
        break;

      case 39: // m_guid
        m_guid = (String)  v;
        m_omit_guid = false;
        break;

      case 40: // m_msgtype
        m_msgtype = (Integer)  v;
        m_omit_msgtype = false;
        break;

      case 41: // m_subtype
        m_subtype = (Integer)  v;
        m_omit_subtype = false;
        break;
        // Codes 42 and 43 follow the same pattern as the rest: m_buysell takes an Integer, m_label
        // takes a String, and each clears its own omit flag.
        case 42:
            m_buysell = (Integer) v;
            m_omit_buysell = false;
            break;
        case 43:
            m_label = (String) v;
            m_omit_label = false;
            break;

    }
  }



}
