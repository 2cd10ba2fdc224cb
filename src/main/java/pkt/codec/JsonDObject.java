package pkt.codec;

import org.json.JSONObject;

/**
 * Wraps a JSONObject as a DObject; each getValue call builds a new JsonDMap view over the same
 * JSONObject.
 */
class JsonDObject extends DObject<String>
{
    JSONObject m_json;
    JsonDObject(JSONObject json)
    {
        m_json = json;
    }

    @Override
    public JsonDMap getValue()
    {
        return new JsonDMap(m_json);
    }
}
