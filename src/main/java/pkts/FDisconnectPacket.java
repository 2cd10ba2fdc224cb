/*
 * Carries no fields of its own: key code 1 returns get_pt(), every other key reads as null, and
 * all writes are ignored.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class FDisconnectPacket extends BasePacket implements Serializable {

  public FDisconnectPacket() {
    super(PacketDef.FDisconnect);
  }

  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	default:
    		return null;
    }
  }

  @Override
  public void SetValueByKeyCode(int kc, Object v) {
    switch(kc) {
    	case 1:
    		return;
    }
  }

}
