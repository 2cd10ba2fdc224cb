package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * Data carried for a service, held as a Struct.
 */
public class CarryField extends BaseField
{
	public CarryField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitCarry(this);
	}
}
