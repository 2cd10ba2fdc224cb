/*
 * Marks a double member of a packet definition; it adds no state, and visitors take it in
 * visitDouble.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * A double value.
 */
public class DoubleField extends BaseField
{
	public DoubleField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitDouble(this);
	}
}
