package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * One row of a grid spot model, held as a Struct.
 */
public class RowField extends BaseField
{
	public RowField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitRow(this);
	}
}
