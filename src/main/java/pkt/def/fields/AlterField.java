package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * One of several object branches (its fields); the chosen branch's members stand in the parent
 * object itself, and the decoder picks the branch whose fields match the data.
 */
public class AlterField extends ObjectField
{
	public AlterField(String sClassName, FieldInfo def, int nKeyCode, String sPropName, String sJsonKey, BaseField... listFields)
	{
		super(sClassName, def, nKeyCode, sPropName, sJsonKey, listFields);
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitAlter(this);
	}
}
