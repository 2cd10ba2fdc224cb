package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * An int field whose value is fixed by the definition. It tells the branches of an AlterField
 * apart, and its decoded value is only compared, never stored.
 */
public class FixIntField extends IntField
{
	int m_nValue;

	public FixIntField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey, int nValue)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
		m_nValue = nValue;
	}

	public int getValue()
	{
		return m_nValue;
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitFixInt(this);
	}
}
