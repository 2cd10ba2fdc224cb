package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * A byte array (base64 text in JSON).
 */
public class BytesField extends BaseField
{
	public BytesField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitBytes(this);
	}
}
