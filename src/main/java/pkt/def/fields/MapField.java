package pkt.def.fields;

import pkt.def.FieldInfo;
import pkt.def.XType;

/**
 * A map of key to value (int to string in every definition), which may also hold fields of its
 * own. Entries whose keys are not fields are the map's entries.
 */
public class MapField extends ObjectField
{
	XType m_keyType;
	XType m_valueType;

	public MapField(String sClassName, FieldInfo def, int nKeyCode, String sPropName, String sJsonKey, XType keyType, XType valueType, BaseField... listFields)
	{
		super(sClassName, def, nKeyCode, sPropName, sJsonKey, listFields);
		m_keyType = keyType;
		m_valueType = valueType;
	}

	public XType getKeyType()
	{
		return m_keyType;
	}

	public XType getValueType()
	{
		return m_valueType;
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitMap(this);
	}
}
