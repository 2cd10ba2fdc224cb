/*
 * Wraps a single value, converted once by SimpleValue.obj2StructElement, and encodes it by passing
 * the unwrapped value straight to the matching StructCodec call.
 */
package pkt.field.values.struct;

import org.json.JSONException;

import pkt.codec.StructCodec;
import pkt.field.values.Omits;
import pkt.field.values.SimpleValue;

public class SimpleStruct extends Struct {
	private static final long serialVersionUID = 1L;
	
	SimpleValue m_value;
	
	public SimpleStruct(Object uo) {
		m_value = SimpleValue.obj2StructElement(uo);
	}
	
	
	public Object getValue() {
		return m_value.getValue();
	}

	@Override
	public String toString() {
		// An omitted value prints as the marker [Omit] instead of its own text.
		if(Omits.isOmit(m_value)) {
			return "[Omit]";
		}
		return m_value.toString();
	}
	
	@Override
	public Object encode2Json() throws JSONException{  

		return StructCodec.structElement2Json(getValue());
	}
	
	@Override
	public Object encode2MsgPack() {
		return StructCodec.structElement2MsgPack(getValue());
	}
	
	@Override
	public Object encode2Mson() {
		return StructCodec.structElement2Mson(getValue());
	}
	
}
