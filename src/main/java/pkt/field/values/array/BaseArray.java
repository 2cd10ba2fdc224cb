/*
 * Abstract ArrayList base for field-value arrays. It holds the annotation type, reflected Field
 * and owning object that an array is mapped to, and makes subclasses encode their elements to
 * JSON, a MessagePack-ready list and Mson.
 */
package pkt.field.values.array;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pkt.codec.Mson;
import pkt.enums.SpotFieldAnnotType;

abstract public class BaseArray<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as UnknownField until setFieldAnnotType runs; this class only stores and returns the
     * three mapping fields and never reads them itself.
     */
    protected SpotFieldAnnotType m_annotType = SpotFieldAnnotType.UnknownField;
    protected Field m_field = null;
    protected Object m_base = null;

    public void setFieldAnnotType(SpotFieldAnnotType annotType) {
        this.m_annotType = annotType;
    }

    public void setMappedField(Field field) {
        this.m_field = field;
    }

    public void setMappedBase(Object base) {
        this.m_base = base;
    }

    public SpotFieldAnnotType getFieldAnnotType() {
        return m_annotType;
    }

    public Field getMappedField() {
        return m_field;
    }

    public Object getMappedBase() {
        return m_base;
    }

    public abstract JSONArray encode2Json() throws JSONException;

    public abstract ArrayList<Object> encode2MsgPack();

    public abstract Mson encode2Mson();
}
