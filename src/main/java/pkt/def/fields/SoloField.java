package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * The value of a solo spot model, held as a Struct.
 */
public class SoloField extends BaseField
{
	public SoloField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitSolo(this);
	}
}
