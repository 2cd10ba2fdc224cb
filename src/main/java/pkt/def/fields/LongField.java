/*
 * Marks a long member of a packet definition; it adds no state, and visitors take it in visitLong.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * A long value.
 */
public class LongField extends BaseField
{
	public LongField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitLong(this);
	}
}
