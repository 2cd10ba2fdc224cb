package pkt.codec;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Adapts an org.json JSONArray to DArray, converting every element to a DValue afresh on each
 * getValue call.
 */
class JsonDArray extends DArray
{
    JSONArray m_jsonarray;
    JsonDArray(JSONArray jsonarray)
    {
        m_jsonarray = jsonarray;
    }

    @Override
    public ArrayList<DValue<?>> getValue()
    {
        ArrayList<DValue<?>> array_list = new ArrayList<>();
        int size = m_jsonarray.length();
        for(int i=0 ; i<size ; i++)
        {
            Object obj = m_jsonarray.opt(i);
            // A null slot is kept as null rather than converted, so the indexes of the list match
            // the JSON array.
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
