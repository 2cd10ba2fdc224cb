package pkt.codec;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a list decoded from MessagePack to DArray, converting each element to a DValue on every
 * getValue call. Null entries stay null so the indexes match the source list.
 */
class MsgPackDArray extends DArray
{
    List m_array;
    MsgPackDArray(List array)
    {
        m_array = array;
    }

    @Override
    public ArrayList<DValue<?>> getValue()
    {
        ArrayList<DValue<?>> array_list = new ArrayList<>();
        int size = m_array.size();
        for(int i=0 ; i<size ; i++)
        {
            Object obj = m_array.get(i);
            if(obj == null)
            {
                array_list.add(null);
            }
            else
            {
                array_list.add(DValue.object2DValue(obj));
            }
        }
        return array_list;
    }
}
