/*
 * Holds a UserDataUpdate packet with seven string fields on keys 2 to 8: app, jduser, user, type,
 * last update, file type and update data, read and written by key code for the codec. Last update,
 * file type and update data are optional and each has an omit flag; the first four fields have
 * none.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class UserDataUpdatePacket extends BasePacket implements Serializable {
  public boolean m_omit_lastUpdate = false;
  public boolean m_omit_fileType = false;
  public boolean m_omit_updatedata = false;
  
  // field:'2'
  public String m_app;
  // field:'3'
  public String m_jduser;
  // field:'4'
  public String m_user;
  // field:'5'
  public String m_userdata_type;
  // field:'6'
  public String m_lastUpdate;
  // field:'7'
  public String m_fileType;
  // field:'8'
  public String m_updatedata;
  
  /**
   * All fields stay null after this; the base constructor receives only the packet type.
   */
  public UserDataUpdatePacket() {
    super(PacketDef.UserDataUpdate);
  }
  /**
   * The update data is not a parameter, so it stays null and its flag stays false until key 8 is
   * written.
   */
  public UserDataUpdatePacket(String _app, String _jduser, String _user, String _userdata_type, String _lastUpdate, String _fileType) {
    this();
    m_app = _app;
    m_jduser = _jduser;
    m_user = _user;
    m_userdata_type = _userdata_type;
    // Both optional strings are stored even when they are omit markers; the flag records the
    // omission.
    if(Omits.isOmit(_lastUpdate)) {
      m_omit_lastUpdate=true;
    } else {
      m_omit_lastUpdate=false;
    }
    m_lastUpdate = _lastUpdate;
    if(Omits.isOmit(_fileType)) {
      m_omit_fileType=true;
    } else {
      m_omit_fileType=false;
    }
    m_fileType = _fileType;
  }
  
  /**
   * An omit marker raises the flag and keeps the previous value.
   */
  public void set_lastUpdate(String _lastUpdate) {
    if(Omits.isOmit(_lastUpdate)) {
      m_omit_lastUpdate = true;
    } else {
      m_omit_lastUpdate = false;
      m_lastUpdate = _lastUpdate;
    }
  }
  public void set_fileType(String _fileType) {
    if(Omits.isOmit(_fileType)) {
      m_omit_fileType = true;
    } else {
      m_omit_fileType = false;
      m_fileType = _fileType;
    }
  }

  @Override
  public Object GetValueByKeyCode(int ndxField) {
    switch(ndxField) {
      case 1:
        return get_pt();
      case 2:
        return m_app;
      case 3:
        return m_jduser;
      case 4:
        return m_user;
      case 5:
        return m_userdata_type;
      case 6:
        return m_lastUpdate;
      case 7:
        return m_fileType;
      case 8:
        return m_updatedata;
    }
    return null;
  }
  
  @Override
  public void SetValueByKeyCode(int ndxField, Object _oVal) {
    switch(ndxField) {
      case 1:
        break;
      case 2:
        m_app = (String)_oVal;
        break;
      case 3:
        m_jduser = (String)_oVal;
        break;
      case 4:
        m_user = (String)_oVal;
        break;
      case 5:
        m_userdata_type = (String)_oVal;
        break;
      case 6:
        m_lastUpdate = (String)_oVal;
        m_omit_lastUpdate = false;
        break;
      case 7:
        m_fileType = (String)_oVal;
        m_omit_fileType = false;
        break;
      case 8:
        m_updatedata = (String)_oVal;
        m_omit_updatedata = false;
        break;
    }
  }

}
