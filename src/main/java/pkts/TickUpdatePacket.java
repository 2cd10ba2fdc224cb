/*
 * Models a TickUpdate packet whose keyed fields 1 to 7 carry the packet type, sequence, error,
 * message, id, channel and a nested Data payload, so a generic codec can walk it through
 * GetValueByKeyCode and SetValueByKeyCode. The payload is a tree: Data holds one Tick, a choice
 * object that selects either a TimeTick or a NonTimeTick, and each of those holds a string list.
 * Optional scalar values carry a boolean omit flag set from Omits.isOmit. Nested objects instead
 * use a shared static Omit instance recognised by reference identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.AlterFieldObject;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class TickUpdatePacket extends BasePacket implements Serializable {
  /**
   * One flag per optional field; id on key 5 has none.
   */
  public boolean m_omit_seq = false;
  public boolean m_omit_err = false;
  public boolean m_omit_msg = false;
  public boolean m_omit_ch = false;
  public boolean m_omit_data = false;
  
  // field:'2'
  public int m_seq;
  // field:'3'
  public String m_err;
  // field:'4'
  public String m_msg;
  // field:'5'
  public String m_id;
  // field:'6'
  public int m_ch;
  // field:'7'
  public Data m_data;
  
  /**
   * Pre-fills m_data with an empty Data tree, so a fresh packet has a non-null payload down to
   * both tick lists, while err, msg and id stay null.
   */
  public TickUpdatePacket() {
    super(PacketDef.TickUpdate);
    m_seq = 0;
    m_ch = 0;
    m_data = new Data();
  }
  public TickUpdatePacket(int _seq, String _err, String _msg, String _id, int _ch, Data _data) {
    this();
    // For the scalar fields the value is stored even when it is the omit marker; only the flag
    // records the omission.
    if(Omits.isOmit(_seq)) {
      m_omit_seq=true;
    } else {
      m_omit_seq=false;
    }
    m_seq = _seq;
    if(Omits.isOmit(_err)) {
      m_omit_err=true;
    } else {
      m_omit_err=false;
    }
    m_err = _err;
    if(Omits.isOmit(_msg)) {
      m_omit_msg=true;
    } else {
      m_omit_msg=false;
    }
    m_msg = _msg;
    m_id = _id;
    if(Omits.isOmit(_ch)) {
      m_omit_ch=true;
    } else {
      m_omit_ch=false;
    }
    m_ch = _ch;
    // Data is checked by reference identity with the shared Data.Omit, not by Omits.isOmit.
    // Passing Data.Omit raises the flag and also stores that shared instance as m_data.
    if(_data==Data.Omit) {
      m_omit_data=true;
    } else {
      m_omit_data=false;
    }
    m_data = _data;
  }
  
  /**
   * Overrides the base version so the omit flag is kept in step; an omit marker leaves the
   * previous sequence in place.
   */
  @Override
  public void set_seq(int _seq) {
    if(Omits.isOmit(_seq)) {
      m_omit_seq = true;
    } else {
      m_omit_seq = false;
      m_seq = _seq;
    }
  }
  public void set_err(String _err) {
    if(Omits.isOmit(_err)) {
      m_omit_err = true;
    } else {
      m_omit_err = false;
      m_err = _err;
    }
  }
  public void set_msg(String _msg) {
    if(Omits.isOmit(_msg)) {
      m_omit_msg = true;
    } else {
      m_omit_msg = false;
      m_msg = _msg;
    }
  }
  public void set_ch(int _ch) {
    if(Omits.isOmit(_ch)) {
      m_omit_ch = true;
    } else {
      m_omit_ch = false;
      m_ch = _ch;
    }
  }
  /**
   * Sets all three values at once and clears their flags without consulting Omits.isOmit, so even
   * an omit-marker value is stored as present.
   */
  public void set_seqerrmsg(int _seq, String _err, String _msg) {
 m_seq = _seq;
 m_err = _err;
 m_msg = _msg;
 m_omit_seq = false;
 m_omit_err = false;
 m_omit_msg = false;
  }

  @Override
  public Object GetValueByKeyCode(int ndxField) {
    switch(ndxField) {
      case 1:
        return get_pt();
      case 2:
        return m_seq;
      case 3:
        return m_err;
      case 4:
        return m_msg;
      case 5:
        return m_id;
      case 6:
        return m_ch;
      case 7:
        return m_data;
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
        m_omit_seq = false;
        break;
      case 3:
        m_err = (String)_oVal;
        m_omit_err = false;
        break;
      case 4:
        m_msg = (String)_oVal;
        m_omit_msg = false;
        break;
      case 5:
        m_id = (String)_oVal;
        break;
      case 6:
        m_ch = ((Number)_oVal).intValue();
        m_omit_ch = false;
        break;
      case 7:
        m_data = (Data)_oVal;
        m_omit_data = false;
        break;
    }
  }
  
  /**
   * String list for the non-time branch. Omit is a shared empty instance, and isOmit is true only
   * for that exact object, not for any other empty list.
   */
  public static class NonTimeTickList extends ArrayFieldObject<String> implements Serializable {
    public static NonTimeTickList Omit = new NonTimeTickList();
    
    public NonTimeTickList(){
    }
    public NonTimeTickList(String... _items) {
      for (String _item : _items) {
        add(_item);
      }
    }
    
    @Override
    public void add(String _item) {
      super.add(_item);
    }
    
    public boolean isOmit(){
      return this == Omit;
    }
    
    /**
     * Integers are stored as decimal text, e.g. add(42) appends "42".
     */
    public void add(int _item) {
      add(Integer.toString(_item));
    }
  }
  
  /**
   * Non-time tick record addressed by keys 1 to 6; only ls on key 3 is optional.
   */
  public static class NonTimeTick extends GetMember implements Serializable {
    public static NonTimeTick Omit = new NonTimeTick();
    public boolean m_omit_ls = false;
    
    public NonTimeTick() {
      super();
      m_tick = 0;
      m_tdate = 0;
      m_ls = 0;
      m_total = 0;
      m_fieldno = 0;
      m_list = new NonTimeTickList();
    }
    // field:'1'
    public int m_tick;
    // field:'2'
    public int m_tdate;
    // field:'3'
    public int m_ls;
    // field:'4'
    public int m_total;
    // field:'5'
    public int m_fieldno;
    // field:'6'
    public NonTimeTickList m_list;
    
    /**
     * The list reference is kept as given, so the caller's list is shared and a null replaces the
     * empty default.
     */
    public NonTimeTick(int _tick, int _tdate, int _ls, int _total, int _fieldno, NonTimeTickList _list) {
      this();
      m_tick = _tick;
      m_tdate = _tdate;
      if(Omits.isOmit(_ls)) {
        m_omit_ls=true;
      } else {
        m_omit_ls=false;
      }
      m_ls = _ls;
      m_total = _total;
      m_fieldno = _fieldno;
      m_list = _list;
    }
    
    public void set_ls(int _ls) {
      if(Omits.isOmit(_ls)) {
        m_omit_ls = true;
      } else {
        m_omit_ls = false;
        m_ls = _ls;
      }
    }
  
    /**
     * Keys outside 1 to 6 return null; int values come back boxed as Integer.
     */
    @Override
    public Object GetValueByKeyCode(int ndxField) {
      switch(ndxField) {
        case 1:
          return m_tick;
        case 2:
          return m_tdate;
        case 3:
          return m_ls;
        case 4:
          return m_total;
        case 5:
          return m_fieldno;
        case 6:
          return m_list;
      }
      return null;
    }
    
    @Override
    public void SetValueByKeyCode(int ndxField, Object _oVal) {
      switch(ndxField) {
        case 1:
          m_tick = ((Number)_oVal).intValue();
          break;
        case 2:
          m_tdate = ((Number)_oVal).intValue();
          break;
        case 3:
          m_ls = ((Number)_oVal).intValue();
          m_omit_ls = false;
          break;
        case 4:
          m_total = ((Number)_oVal).intValue();
          break;
        case 5:
          m_fieldno = ((Number)_oVal).intValue();
          break;
        case 6:
          m_list = (NonTimeTickList)_oVal;
          break;
      }
    }
    
    public boolean isOmit(){
      return this == Omit;
    }
  }
  
  /**
   * Same shape as NonTimeTickList but a distinct type, so key 10 of TimeTick rejects a
   * NonTimeTickList with ClassCastException.
   */
  public static class TimeTickList extends ArrayFieldObject<String> implements Serializable {
    public static TimeTickList Omit = new TimeTickList();
    
    public TimeTickList(){
    }
    public TimeTickList(String... _items) {
      for (String _item : _items) {
        add(_item);
      }
    }
    
    @Override
    public void add(String _item) {
      super.add(_item);
    }
    
    public boolean isOmit(){
      return this == Omit;
    }
    
    public void add(int _item) {
      add(Integer.toString(_item));
    }
  }
  
  /**
   * Time-based tick record on keys 1 to 10, with ls on key 3 and more on key 8 optional.
   */
  public static class TimeTick extends GetMember implements Serializable {
    public static TimeTick Omit = new TimeTick();
    public boolean m_omit_ls = false;
    public boolean m_omit_more = false;
    
    public TimeTick() {
      super();
      m_tick = 0;
      m_tdate = 0;
      m_ls = 0;
      m_first = 0;
      m_last = 0;
      m_start = 0;
      m_end = 0;
      m_more = 0;
      m_fieldno = 0;
      m_list = new TimeTickList();
    }
    // field:'1'
    public int m_tick;
    // field:'2'
    public int m_tdate;
    // field:'3'
    public int m_ls;
    // field:'4'
    public int m_first;
    // field:'5'
    public int m_last;
    // field:'6'
    public int m_start;
    // field:'7'
    public int m_end;
    // field:'8'
    public int m_more;
    // field:'9'
    public int m_fieldno;
    // field:'10'
    public TimeTickList m_list;
    
    /**
     * As in the packet constructor, ls and more are stored even when they are omit markers, with
     * the flags marking the omission.
     */
    public TimeTick(int _tick, int _tdate, int _ls, int _first, int _last, int _start, int _end, int _more, int _fieldno, TimeTickList _list) {
      this();
      m_tick = _tick;
      m_tdate = _tdate;
      if(Omits.isOmit(_ls)) {
        m_omit_ls=true;
      } else {
        m_omit_ls=false;
      }
      m_ls = _ls;
      m_first = _first;
      m_last = _last;
      m_start = _start;
      m_end = _end;
      if(Omits.isOmit(_more)) {
        m_omit_more=true;
      } else {
        m_omit_more=false;
      }
      m_more = _more;
      m_fieldno = _fieldno;
      m_list = _list;
    }
    
    public void set_ls(int _ls) {
      if(Omits.isOmit(_ls)) {
        m_omit_ls = true;
      } else {
        m_omit_ls = false;
        m_ls = _ls;
      }
    }
    /**
     * An omit marker raises the flag and keeps the previous m_more.
     */
    public void set_more(int _more) {
      if(Omits.isOmit(_more)) {
        m_omit_more = true;
      } else {
        m_omit_more = false;
        m_more = _more;
      }
    }
  
    @Override
    public Object GetValueByKeyCode(int ndxField) {
      switch(ndxField) {
        case 1:
          return m_tick;
        case 2:
          return m_tdate;
        case 3:
          return m_ls;
        case 4:
          return m_first;
        case 5:
          return m_last;
        case 6:
          return m_start;
        case 7:
          return m_end;
        case 8:
          return m_more;
        case 9:
          return m_fieldno;
        case 10:
          return m_list;
      }
      return null;
    }
    
    @Override
    public void SetValueByKeyCode(int ndxField, Object _oVal) {
      switch(ndxField) {
        case 1:
          m_tick = ((Number)_oVal).intValue();
          break;
        case 2:
          m_tdate = ((Number)_oVal).intValue();
          break;
        case 3:
          m_ls = ((Number)_oVal).intValue();
          m_omit_ls = false;
          break;
        case 4:
          m_first = ((Number)_oVal).intValue();
          break;
        case 5:
          m_last = ((Number)_oVal).intValue();
          break;
        case 6:
          m_start = ((Number)_oVal).intValue();
          break;
        case 7:
          m_end = ((Number)_oVal).intValue();
          break;
        case 8:
          m_more = ((Number)_oVal).intValue();
          m_omit_more = false;
          break;
        case 9:
          m_fieldno = ((Number)_oVal).intValue();
          break;
        case 10:
          m_list = (TimeTickList)_oVal;
          break;
      }
    }
    
    public boolean isOmit(){
      return this == Omit;
    }
  }
  
  /**
   * Choice between a TimeTick and a NonTimeTick. Both branches are filled, and m_objSelect,
   * inherited from AlterFieldObject, points at the chosen one.
   */
  public static class Tick extends AlterFieldObject implements Serializable {
    public static Tick Omit = new Tick();
    
    public Tick() {
      super();
      m_time = new TimeTick();
      m_nontime = new NonTimeTick();
    }
    // field1:'1'
    public TimeTick m_time;
    // field2:'2'
    public NonTimeTick m_nontime;
    
    /**
     * Passing branches here does not pick one; enable_time or enable_nontime must be called
     * afterwards to set m_objSelect.
     */
    public Tick(TimeTick _time, NonTimeTick _nontime) {
      this();
      m_time = _time;
      m_nontime = _nontime;
    }
    
    /**
     * Selection stores the current m_time reference, so assigning a new m_time later makes
     * is_time_select false until enable_time is called again.
     */
    public void enable_time() {
      m_objSelect = m_time;
    }
    public boolean is_time_select() {
      return (m_objSelect == m_time);
    }
    public void enable_nontime() {
      m_objSelect = m_nontime;
    }
    public boolean is_nontime_select() {
      return (m_objSelect == m_nontime);
    }
    
    public boolean isOmit(){
      return this == Omit;
    }
  }
  
  /**
   * Payload wrapper with a single key, 1, holding the Tick. Its Omit instance is what the packet
   * constructor compares against.
   */
  public static class Data extends GetMember implements Serializable {
    public static Data Omit = new Data();
    
    public Data() {
      super();
      m_tick = new Tick();
    }
    // field:'1'
    public Tick m_tick;
    
    /**
     * Replaces the default Tick, so the Tick built by this() is discarded.
     */
    public Data(Tick _tick) {
      this();
      m_tick = _tick;
    }
  
    @Override
    public Object GetValueByKeyCode(int ndxField) {
      switch(ndxField) {
        case 1:
          return m_tick;
      }
      return null;
    }
    
    @Override
    public void SetValueByKeyCode(int ndxField, Object _oVal) {
      switch(ndxField) {
        case 1:
          m_tick = (Tick)_oVal;
          break;
      }
    }
    
    /**
     * Identity test against the shared Omit, so an equal-looking Data built separately is not
     * treated as omitted.
     */
    public boolean isOmit(){
      return this == Omit;
    }
  }

}
