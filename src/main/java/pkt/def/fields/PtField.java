package pkt.def.fields;

import pkt.def.FieldInfo;

/**
 * The packet type, key code 1 ("pt" in JSON). Its value comes from the packet's definition, so it
 * is never set from decoded data.
 */
public class PtField extends BaseField
{
	public PtField()
	{
		super(FieldInfo.pt, FieldInfo.PT, "pt", FieldInfo.PT_JSON);
	}

	@Override
	public boolean isPt()
	{
		return true;
	}

	@Override
	public void accept(FieldVisitor<?> visitor)
	{
		visitor.visitPt(this);
	}
}
