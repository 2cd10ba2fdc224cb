/*
 * Typed list of ObjectArrayElement items tied to one IModel. It encodes each element as a keyed
 * object built from that element's getValues pairs. JSON gives a JSONObject for each element,
 * MessagePack a MsgPackObject and Mson the element's JSON text, and every path keeps the list
 * order.
 */
package pkt.field.values.array;

import dj.collection.Pair;
import dj.logger.DJLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkt.annot.IModel;
import pkt.codec.MsgPackObject;
import pkt.codec.Mson;
import pkt.codec.MsonArray;
import pkt.codec.MsonObject;

public class ObjectArray<T extends ObjectArrayElement> extends BaseArray<T> {
    private static final long serialVersionUID = 1L;

    final IModel m_model;

    @SafeVarargs
    public ObjectArray(IModel model, T... ts) {
        this.m_model = model;
        for (T t : ts) {
            this.add(t);
            // Links each constructor argument back to this array so that its getModel can reach
            // m_model; elements added later through add are not linked here.
            t.setArray(this);
        }
    }

    public IModel getModel() {
        return m_model;
    }

    @Override
    public JSONArray encode2Json() throws JSONException {
        JSONArray jarr = new JSONArray();
        for (T element : this) {
            jarr.put(element2Json(element));
        }

        return jarr;
    }

    @Override
    public ArrayList<Object> encode2MsgPack() {
        ArrayList<Object> arr = new ArrayList<Object>();
        for (T element : this) {
            arr.add(element2MsgPack(element));
        }

        return arr;
    }

    @Override
    public Mson encode2Mson() {
        MsonArray marr = new MsonArray();
        for (T element : this) {
            try {
                // Each element is written as a JSON string; one that fails is logged and the
                // encoding fails, so the result never loses an element.
                marr.printElement("ObjectArray element", element2Mson_useJsonString(element));
            } catch (JSONException e) {
                DJLog.assertException(e);
                throw new IllegalStateException(e);
            }
        }

        return marr;
    }

    public <Key> MsonObject element2Mson_old(ObjectArrayElement element) throws JSONException {
        MsonObject json = new MsonObject();

        for (dj.collection.Pair<String, Object> p : element.getValues()) {
            String key = p.first;
            Object v = p.second;

            json.printElement(p.first, p.second);
        }

        return json;
    }

    /**
     * Serializes the element's JSON form to compact text; any JSONException comes from
     * element2Json.
     */
    public <Key> String element2Mson_useJsonString(ObjectArrayElement element) throws JSONException {
        JSONObject json = element2Json(element);
        return json.toString();
    }

    /**
     * Puts the pairs in order, so a repeated name keeps the last value. With org.json, putting a
     * null value removes the key, so a null field is left out.
     */
    public <Key> JSONObject element2Json(ObjectArrayElement element) throws JSONException {
        JSONObject json = new JSONObject();

        for (dj.collection.Pair<String, Object> p : element.getValues()) {
            json.put(p.first, p.second);
        }

        return json;
    }

    /**
     * Same pair walk as element2Json, but it fills a MsgPackObject and throws no checked
     * exception.
     */
    public <Key> MsgPackObject element2MsgPack(ObjectArrayElement element) {
        MsgPackObject json = new MsgPackObject();

        for (dj.collection.Pair<String, Object> p : element.getValues()) {
            json.put(p.first, p.second);
        }

        return json;
    }
}
