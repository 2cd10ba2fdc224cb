package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * A whole packet nested in another one.
 */
public class PacketField extends BaseField
{
	public PacketField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitPacket(this);
	}
}
