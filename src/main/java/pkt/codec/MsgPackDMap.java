package pkt.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pkt.def.fields.BaseField;

/**
 * Adapts a decoded MessagePack map to DMap. Fields are looked up by their integer key code rather
 * than their JSON key, and remove changes the wrapped map directly.
 */
@SuppressWarnings("unchecked")
class MsgPackDMap extends DMap<Object>
{
    Map m_msp;
    MsgPackDMap(Map msp)
    {
        m_msp = msp;
    }

    /**
     * The clone wraps the same Map instance, so a remove through either map is visible in both.
     */
    public MsgPackDMap cloneMap()
    {
        return new MsgPackDMap(m_msp);
    }

    public DValue get(BaseField field)
    {
        // The lookup uses the field's key code as the map key, so entries must be stored under
        // that code.
        return get_byKey(field.getKeyCode());
    }

    public void remove(BaseField field)
    {
        m_msp.remove(field.getKeyCode());
    }

    @Override
    public int size()
    {
        return m_msp.size();
    }

    @Override
    public List<Object> keys()
    {
        return new ArrayList<>(m_msp.keySet());
    }

    @Override
    public DValue get_byKey(Object key)
    {
        return DValue.object2DValue(m_msp.get(key));
    }
}
