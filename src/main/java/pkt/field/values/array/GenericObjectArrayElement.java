/*
 * Element of an object array whose fields come from a DMap instead of annotated members: each key
 * becomes a field name and each DValue gives the value. Two elements are equal when their JSON
 * forms match, and a constant hash keeps hashing consistent with that rule.
 */
package pkt.field.values.array;

import dj.collection.Pair;
import dj.logger.DJLog;
import dj.util.MyString;

import java.util.ArrayList;

import org.json.JSONException;

import pkt.codec.DMap;
import pkt.codec.DValue;
import pkt.codec.EqualUtil;

public class GenericObjectArrayElement<Key> extends ObjectArrayElement {
    private static final long serialVersionUID = 1L;

    DMap<Key> m_map;

    public GenericObjectArrayElement(DMap<Key> map) {
        this.m_map = map;
    }

    public DMap<Key> getMap() {
        return m_map;
    }

    @Override
    public String toString() {
        MyString str = new MyString();
        String s = "";
        for (Key k : m_map.keys()) {
            DValue<?> v = m_map.get_byKey(k);
            // Entries are joined by a bare comma, so two keys come out as (a->x),(b->y).
            str.print(s + "(" + k + "->" + v + ")");
            s = ",";
        }
        return str.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Objects of any other class, and null, skip this branch and give false.
        if (obj instanceof GenericObjectArrayElement<?>) {
            try {
                // hashCode is kept constant so that elements equal here always hash alike.
                return EqualUtil.isJsonEqual(this.toJson(), ((GenericObjectArrayElement<?>) obj).toJson());
            } catch (JSONException e) {
                // A JSON failure is logged, and the method then returns false, as it does for a
                // mismatch.
                DJLog.assertException(e);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The JSON form gives no order-independent hash, so a constant keeps hashCode
        // consistent with equals.
        return GenericObjectArrayElement.class.getName().hashCode();
    }

    @Override
    public ArrayList<dj.collection.Pair<String, Object>> getValues() {
        ArrayList<dj.collection.Pair<String, Object>> vals = new ArrayList<>();

        for (Key k : m_map.keys()) {
            DValue<?> v = m_map.get_byKey(k);
            vals.add(Pair.of(k.toString(), v.getValue()));
        }

        return vals;
    }
}
