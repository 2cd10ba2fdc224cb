package pkt.def.fields;

import pkt.def.XType;

/**
 * The element of an array of plain values, all of one XType.
 */
public class ElementValueField extends BaseField
{
	XType m_type;

	public ElementValueField(XType type)
	{
		super(null, 1, "element", "element");
		m_type = type;
	}

	public XType getType()
	{
		return m_type;
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitElement(this);
	}

	@Override
	public String toDocString(int nTab)
	{
		return super.toDocString(nTab) + " " + m_type;
	}
}
