package pkt.codec;

import java.util.Map;

/**
 * Wraps a key-code map as a DObject. put stores DValues under integer key codes, and getValue
 * exposes that same map through a MsgPackDMap view.
 */
class MsgPackDObject extends DObject<Object>
{
    Map m_msp;
    MsgPackDObject(Map msp)
    {
        m_msp = msp;
    }

    void put(int key_code, DValue value)
    {
        m_msp.put(key_code, value);
    }

    @Override
    public MsgPackDMap getValue()
    {
        return new MsgPackDMap(m_msp);
    }

    public int size()
    {
        return m_msp.size();
    }

}
