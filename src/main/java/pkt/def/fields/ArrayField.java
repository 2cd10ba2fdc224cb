/*
 * Describes a list field of a packet definition. The constructor links the element field back to
 * it as parent. getJavaClass, once setPacketDef has been called, looks up the nested element class
 * by reflection on first use and caches it.
 */
package pkt.def.fields;

import dj.logger.DJLog;

import pkt.def.FieldInfo;

/**
 * A list whose elements are all described by one element field, held in the packet class's
 * nested class named by sClassName.
 */
public class ArrayField extends BaseField
{
	String m_sClassName;
	BaseField m_elementField;
	transient Class<?> m_javaClass;

	public ArrayField(String sClassName, FieldInfo def, int nKeyCode, String sPropName, String sJsonKey, BaseField elementField)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
		m_sClassName = sClassName;
		m_elementField = elementField;
		// With this parent, BaseField.getJavaEnclosingClass gives the element its own class rather
		// than a parent's.
		elementField.setParentField(this);
	}

	public String getClassName()
	{
		return m_sClassName;
	}

	public BaseField getElementField()
	{
		return m_elementField;
	}

	@Override
	public Class<?> getJavaClass()
	{
		if (m_javaClass == null)
		{
			String sName = getPacketDef().getFullClassName() + "$" + m_sClassName;
			try
			{
				m_javaClass = Class.forName(sName);
			}
			catch (ClassNotFoundException e)
			{
				// The class stays null after a failed lookup, so the next call tries the lookup
				// again.
				DJLog.assertException(e);
			}
		}
		return m_javaClass;
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitArray(this);
	}

	@Override
	public String toDocString(int nTab)
	{
		return super.toDocString(nTab) + " " + m_sClassName + "\n" + m_elementField.toDocString(nTab + 1);
	}
}
