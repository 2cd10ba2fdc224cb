/*
 * Carries a device token upload as plain public fields, with key 1 answered by BasePacket's
 * get_pt() and keys 2 to 8 mapped to the remaining fields. There are no omit flags, so each field
 * is read and written exactly as stored.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class XsSensorTokenUploadPacket extends BasePacket implements Serializable {

    public String m_devID;
    public String m_devToken;
    public String m_devEnable;
    public String m_devVer;
    public int m_seq;
    public String m_app;
    public String m_user;


    public XsSensorTokenUploadPacket() {
        super(PacketDef.XsSensorTokenUpload);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode) {
        // Key order is seq, app, user, then devID, devToken, devEnable and devVer, which differs
        // from declaration order. Unknown keys return null.
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_seq;
            case 3:
                return m_app;
            case 4:
                return m_user;
            case 5:
                return m_devID;
            case 6:
                return m_devToken;
            case 7:
                return m_devEnable;
            case 8:
                return m_devVer;
            default:
                return null;
        }

    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object val) {
        // Key 1 can't be written here, and unknown keys are ignored. Key 2 narrows any Number with
        // intValue, and the string keys need a String or null.
        switch (keyCode) {
            case 2:
                m_seq = ((Number) val).intValue();
                break;
            case 3:
                m_app = (String) val;
                break;
            case 4:
                m_user = (String) val;
                break;
            case 5:
                m_devID = (String) val;
                break;
            case 6:
                m_devToken = (String) val;
                break;
            case 7:
                m_devEnable = (String) val;
                break;
            case 8:
                m_devVer = (String) val;
                break;

        }
    }

}
