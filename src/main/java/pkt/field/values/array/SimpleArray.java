/*
 * Base for arrays of plain values. Each encoder passes every element through the matching
 * StructCodec converter and collects the results in list order into a JSONArray, a plain list or a
 * MsonArray.
 */
package pkt.field.values.array;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pkt.codec.Mson;
import pkt.codec.MsonArray;
import pkt.codec.StructCodec;

public class SimpleArray<E> extends BaseArray<E> {
    private static final long serialVersionUID = 1L;

    @Override
    public JSONArray encode2Json() throws JSONException {
        JSONArray jarr = new JSONArray();
        for (E element : this) {
            // A JSONException from any element propagates out, so no partial array is returned.
            jarr.put(StructCodec.arrayElement2Json(element));
        }

        return jarr;
    }

    @Override
    public ArrayList<Object> encode2MsgPack() {
        ArrayList<Object> arr = new ArrayList<Object>();
        for (E element : this) {
            arr.add(StructCodec.arrayElement2MsgPack(element));
        }

        return arr;
    }

    @Override
    public Mson encode2Mson() {
        MsonArray marr = new MsonArray();
        for (E element : this) {
            Object json = StructCodec.arrayElement2Mson(element);
            // Every element is printed with the same label, whatever its position.
            marr.printElement("SimpleArray", json);
        }

        return marr;
    }
}
