/*
 * Marks a boolean member of a packet definition; it adds no state, and visitors take it in
 * visitBoolean.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * A boolean value.
 */
public class BooleanField extends BaseField
{
	public BooleanField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitBoolean(this);
	}
}
