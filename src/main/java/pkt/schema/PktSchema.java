/*
 * Lists the members of an array-element class annotated with ElementField, found through
 * SchemaCache with the prefix "Elm", and maps them to their annotation values.
 */
package pkt.schema;

import java.lang.reflect.AccessibleObject;

import pkt.annot.ElementField;
import pkt.field.values.array.ObjectArrayElement;

public class PktSchema {

	static public AccessibleObject[] getElementMembers( Class<? extends ObjectArrayElement> oelmClass, boolean onMemory ) {
		return SchemaCache.getAnnotMembers(oelmClass, "Elm", ElementField.class, onMemory);
	}

	public static String[] getAnnotElements( Class<? extends ObjectArrayElement> oelmCls ) {
		AccessibleObject[] mbs = getElementMembers( oelmCls, false );
		// A null member array from SchemaCache passes through as null; otherwise the names come
		// out in member order.
		if( mbs == null )
			return null;
		String[] res = new String[ mbs.length ];
		int i=0;
		for( AccessibleObject mb : mbs ) {
			ElementField elm = mb.getAnnotation(ElementField.class);
			res[i++] = elm.value();
		}
		return res;
	}

}
