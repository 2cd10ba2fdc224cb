package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * The attributes of a spot model, held as a Struct.
 */
public class AttrField extends BaseField
{
	public AttrField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitAttr(this);
	}
}
