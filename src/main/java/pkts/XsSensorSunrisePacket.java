/*
 * Empty packet: it only carries the XsSensorSunrise definition and has no fields.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**XsSensorSunrisePacket :`XsSensorSunrise`
 */
public class XsSensorSunrisePacket extends BasePacket implements Serializable
{
    /**XsSensorSunrisePacket null ctor*/
    public XsSensorSunrisePacket()
    {
        super(PacketDef.XsSensorSunrise);
    }
}
