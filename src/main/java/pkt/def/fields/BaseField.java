package pkt.def.fields;

import dj.util.MyString;
import dj.util.Tab;

import java.lang.reflect.Field;
import java.util.ArrayList;

import pkt.def.FieldInfo;
import pkt.def.PacketDef;

/**
 * One field of a packet definition: its FieldInfo, key code (binary formats), property name (the
 * Java member is "m_" + name, its omit flag "m_omit_" + name) and JSON key. Container fields link
 * their children back to themselves as parent.
 */
public abstract class BaseField
{
	FieldInfo m_def;
	int m_nKeyCode;
	String m_sPropName;
	String m_sJsonKey;
	BaseField m_parent;
	PacketDef m_packetDef;
	transient Field m_javaField;
	transient Field m_omitJavaField;

	protected BaseField(FieldInfo def, int nKeyCode, String sPropName, String sJsonKey)
	{
		m_def = def;
		m_nKeyCode = nKeyCode;
		m_sPropName = sPropName;
		m_sJsonKey = sJsonKey;
	}

	public FieldInfo getDef()           { return m_def; }
	public int getKeyCode()             { return m_nKeyCode; }
	public String getPropName()         { return m_sPropName; }
	public String getJsonKey()          { return m_sJsonKey; }
	public String getDataMember()       { return "m_" + m_sPropName; }
	public String getOmitDataMember()   { return "m_omit_" + m_sPropName; }
	public BaseField getParentField()   { return m_parent; }
	public PacketDef getPacketDef()     { return m_packetDef; }
	public void setPacketDef(PacketDef def) { m_packetDef = def; }

	public Field getJavaField()              { return m_javaField; }
	public void setJavaField(Field f)        { m_javaField = f; }
	public Field getOmitJavaField()          { return m_omitJavaField; }
	public void setOmitJavaField(Field f)    { m_omitJavaField = f; }

	/** A field may be left out of a packet when its FieldInfo says so. */
	public boolean isOptional()
	{
		return m_def != null && m_def.isOptional();
	}

	public boolean isPt()
	{
		return false;
	}

	void setParentField(BaseField parent)
	{
		m_parent = parent;
	}

	/**
	 * The class of the object that holds this field's Java member: the packet class for a
	 * top-level field, the element class itself for an array element, else the parent's class.
	 */
	public Class<?> getJavaEnclosingClass()
	{
		if (m_parent == null)
			return m_packetDef.getJavaClass();
		if (m_parent instanceof ArrayField)
			return getJavaClass();
		return m_parent.getJavaClass();
	}

	/** The class of this field's own value; only containers have one of their own. */
	public Class<?> getJavaClass()
	{
		return null;
	}

	/**
	 * Steps down the path from the top-level field to this one: null gives the top-level field,
	 * any field on the path gives the one below it.
	 */
	public BaseField getTopField_until(BaseField f)
	{
		ArrayList<BaseField> path = new ArrayList<BaseField>();
		for (BaseField x = this; x != null; x = x.m_parent)
			path.add(0, x);
		if (f == null)
			return path.get(0);
		int i = path.indexOf(f);
		if (i < 0 || i + 1 >= path.size())
			return this;
		return path.get(i + 1);
	}

	public abstract void accept(FieldVisitor<?> visitor);

	public <T> T getVisitResult(FieldVisitor<T> visitor)
	{
		accept(visitor);
		return visitor.getResult();
	}

	String getTypeName()
	{
		String s = getClass().getSimpleName();
		return s.endsWith("Field") ? s.substring(0, s.length() - 5) : s;
	}

	public String toDocString(int nTab)
	{
		MyString str = new MyString();
		str.print(Tab.tab(nTab) + m_nKeyCode + " " + m_sJsonKey + " (" + m_sPropName + ") " + getTypeName()
				+ (isOptional() ? " optional" : ""));
		return str.toString();
	}

	@Override
	public String toString()
	{
		return getTypeName() + "(" + m_nKeyCode + "," + m_sJsonKey + ")";
	}
}
