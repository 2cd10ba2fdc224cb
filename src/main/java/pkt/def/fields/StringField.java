/*
 * Marks a string member of a packet definition; it adds no state, and visitors take it in
 * visitString.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * A string value.
 */
public class StringField extends BaseField
{
	public StringField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitString(this);
	}
}
