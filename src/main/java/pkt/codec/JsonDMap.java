package pkt.codec;

import dj.logger.DJLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pkt.def.fields.BaseField;

/**
 * Adapts a JSONObject to a string-keyed DMap. Fields are looked up by their JSON key, and values
 * are converted to DValue on each read. The first constructor keeps the given JSONObject itself,
 * so remove changes the caller's object.
 */
class JsonDMap extends DMap<String>
{
    JSONObject m_json;
    JsonDMap(JSONObject json)
    {
        m_json = json;
    }
    /**
     * On invalid JSON the error is logged and the map starts out empty.
     */
    JsonDMap(String sJson)
    {
        try
        {
            m_json = new JSONObject(sJson);
        }
        catch (JSONException e)
        {
            DJLog.assertException(e);
            m_json = new JSONObject();
        }
    }

    /**
     * The copy goes through toString and a fresh parse, so the clone does not share its JSONObject
     * with this map.
     */
    public JsonDMap cloneMap()
    {
        return  new JsonDMap(m_json.toString());
    }
    @Override
    public DValue get(BaseField field)
    {
        return get_byKey(field.getJsonKey());
    }

    @Override
    public void remove(BaseField field)
    {
        m_json.remove(field.getJsonKey());
    }


    @Override
    public int size() {
        return m_json.length();
    }

    @Override
    public List<String> keys()
    {
        ArrayList<String> array_list = new ArrayList<>();
        Iterator<String> iter = m_json.keys();
        while (iter.hasNext())
        {
            array_list.add(iter.next());
        }
        return array_list;
    }

    @Override
    public DValue get_byKey(String key)
    {
        // A missing key makes opt return null, and that null is passed on to DValue.object2DValue.
        return DValue.object2DValue(m_json.opt(key));
    }
}
