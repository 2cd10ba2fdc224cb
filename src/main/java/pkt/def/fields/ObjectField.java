package pkt.def.fields;

import dj.logger.DJLog;
import dj.util.MyString;

import pkt.def.FieldInfo;

/**
 * An object with fields of its own, held in the packet class's nested class named by sClassName.
 */
public class ObjectField extends BaseField
{
	String m_sClassName;
	BaseField[] m_listFields;
	transient Class<?> m_javaClass;

	public ObjectField(String sClassName, FieldInfo def, int nKeyCode, String sPropName, String sJsonKey, BaseField... listFields)
	{
		super(def, nKeyCode, sPropName, sJsonKey);
		m_sClassName = sClassName;
		m_listFields = listFields;
		for (BaseField f : listFields)
			f.setParentField(this);
	}

	public String getClassName()
	{
		return m_sClassName;
	}

	public BaseField[] getFields()
	{
		return m_listFields;
	}

	/** Whether one of the fields has a value fixed by the definition. */
	public boolean hasFixField()
	{
		for (BaseField f : m_listFields)
		{
			if (f instanceof FixIntField)
				return true;
		}
		return false;
	}

	/** The nested class (PacketClass$ClassName) that holds this object's value. */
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
				DJLog.assertException(e);
			}
		}
		return m_javaClass;
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitObject(this);
	}

	@Override
	public String toDocString(int nTab)
	{
		MyString str = new MyString();
		str.print(super.toDocString(nTab) + " " + m_sClassName);
		for (BaseField f : m_listFields)
		{
			str.println();
			str.print(f.toDocString(nTab + 1));
		}
		return str.toString();
	}
}
