/*
 * Base for elements held in an ObjectArray. An element reads its model through its array and
 * exposes its annotated members as ordered name-value pairs, which toJson and the array encoders
 * use. A synchronized static cache records for each subclass whether every ElementField member has
 * a simple field type.
 */
package pkt.field.values.array;

import dj.collection.Pair;
import dj.logger.DJLog;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pkt.annot.ElementField;
import pkt.annot.IModel;
import pkt.codec.StructCodec;
import pkt.enums.SpotFieldType;
import pkt.schema.PktMem;
import pkt.schema.PktSchema;

public abstract class ObjectArrayElement implements Serializable {
    private static final long serialVersionUID = 1L;

    ObjectArray<?> m_array;

    public IModel getModel() {
        // setArray must have run first, or m_array is null and this call throws; the array's model
        // can itself be null.
        return m_array.getModel();
    }

    public void setArray(ObjectArray<?> array) {
        this.m_array = array;
    }

    public ObjectArray<?> getArray() {
        return this.m_array;
    }

    /**
     * Holds one verdict for each class; a stored false still counts as checked, so a failing class
     * is reported only once.
     */
    static HashMap<Class<? extends ObjectArrayElement>, Boolean> sm_hmCheck = new HashMap<>();

    synchronized static void checkFiedls(Class<? extends ObjectArrayElement> cls) {
        if (sm_hmCheck.get(cls) != null) {
            return;
        }

        Field[] fields = cls.getDeclaredFields();

        boolean bok = true;
        for (Field field : fields) {
            ElementField ele = field.getAnnotation(ElementField.class);
            if (ele == null) {
                //Not ElementField
                continue;
            }

            Class<?> cls2 = field.getType();
            SpotFieldType ft = SpotFieldType.getType(cls2);
            // A type with no SpotFieldType mapping counts as not simple. The loop stops at the
            // first bad field, so later fields are not checked.
            if (ft == null || !ft.isSimpleType()) {
                String s = "Class:" + cls.getName() + " field:" + field.getName() + " is not simple type!";
                DJLog.assertFalse(s);
                bok = false;
                break;
            }

        }
        sm_hmCheck.put(cls, bok);
    }

    @Override
    public String toString() {
        try {
            Object r = StructCodec.arrayElement2Json(this);

            // If the codec returns this same object, calling r.toString would recurse back into
            // this method, so Object.toString is used instead.
            if (r != this)
                return r.toString();
            else
                return super.toString();

        } catch (JSONException e) {
            // A JSON failure falls back to Object.toString.
            return super.toString();
        }
    }

    public JSONObject toJson() {
        // Copies getValues into a JSONObject; on a JSONException the error is logged and null is
        // returned.
        try {
            JSONObject result = new JSONObject();

            for (Pair<String, Object> p : getValues()) {
                result.put(p.first, p.second);
            }

            return result;

        } catch (JSONException e) {
            DJLog.assertException(e);
            return null;
        }
    }

    public ArrayList<Pair<String, Object>> getValues() {
        ArrayList<Pair<String, Object>> vals = new ArrayList<>();

        Class<? extends ObjectArrayElement> cls = this.getClass();

        // The member array and the name array are read in parallel by index, so the names must
        // match the members in order and be at least as many.
        AccessibleObject[] ms = PktSchema.getElementMembers(cls, false);
        String[] names = PktSchema.getAnnotElements(cls);

        for (int i = 0; i < ms.length; i++) {
            AccessibleObject m = ms[i];
            String name = names[i];

            Object v = PktMem.getMemberValue(this, m);
            vals.add(Pair.of(name, v));
        }

        return vals;
    }
}
