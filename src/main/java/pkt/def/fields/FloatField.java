/*
 * Marks a float member of a packet definition; it adds no state, and visitors take it in
 * visitFloat.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * A float value.
 */
public class FloatField extends BaseField
{
	public FloatField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitFloat(this);
	}
}
