/*
 * Marks an int member; visitors take it in visitInt, though the FixIntField subclass dispatches to
 * visitFixInt.
 */
package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * An int value.
 */
public class IntField extends BaseField
{
	public IntField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitInt(this);
	}
}
