/*
 * Produces Java source text for a struct field: only its StructValue member declaration, public
 * unless the PacketGen private option is on and the field is optional; it generates no inner class
 * and no accessor.
 */
package pkt.def_gen;

import dj.util.Tab;

import pkt.def.fields.BaseField;

class StructFieldGen extends BaseGen
{

	@Override
	String genDataMember(int nTab, BaseField field)
	{
		if (PacketGen.sm_bOptionUsePrivate && field.isOptional())
			return Tab.tab(nTab) + "private " + "StructValue " + field.getDataMember() + ";";
		else
		{
			return Tab.tab(nTab) + "public " + "StructValue " + field.getDataMember() + ";";
		}
	}

	@Override
	String genInnerClass(int nTab, BaseField field)
	{
		return null;
	}

	@Override
	String genGetSet(int nTab, BaseField field)
	{
		return null;
	}

}
