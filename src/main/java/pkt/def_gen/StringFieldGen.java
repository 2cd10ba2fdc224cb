/*
 * Produces Java source text for a packet's String field: the declaration of its member and, for
 * optional fields, a setter that keeps an omit flag in step with the value; it supplies no inner
 * class.
 */
package pkt.def_gen;

import dj.util.MyString;
import dj.util.Tab;

import pkt.def.fields.BaseField;

class StringFieldGen extends BaseGen
{

	@Override
	String genDataMember(int nTab, BaseField field)
	{
		// Optional fields become private only when the global PacketGen option is on; every other
		// case is declared public.
		if (PacketGen.sm_bOptionUsePrivate && field.isOptional())
			return Tab.tab(nTab) + "private " + "String " + field.getDataMember() + ";";
		else
		{
			return Tab.tab(nTab) + "public " + "String " + field.getDataMember() + ";";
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
		// Required fields get no setter, so callers receive null and emit nothing for them.
		if (!field.isOptional())
			return null;
		MyString sb = new MyString();
		sb.println(Tab.tab(nTab) + "public void set_" + field.getPropName() + "(String " + field.getPropName()
				+ ")");
		sb.println(Tab.tab(nTab) + "{");
		if (field.isOptional())
		{
			// The generated setter marks the field omitted when Omits.isOmit sees null or an empty
			// string, and leaves the stored value untouched in that case.
			sb.println(Tab.tab(nTab + 1) + "if(Omits.isOmit(" + field.getPropName() + "))");
			sb.println(Tab.tab(nTab + 2) + field.getOmitDataMember() + " = true;");
			sb.println(Tab.tab(nTab + 1) + "else");
			sb.println(Tab.tab(nTab + 1) + "{");
			sb.println(Tab.tab(nTab + 2) + field.getOmitDataMember() + " = false;");
			sb.println(Tab.tab(nTab + 2) + field.getDataMember() + " = " + field.getPropName() + ";");
			sb.println(Tab.tab(nTab + 1) + "}");
		}
		else
		{
			sb.println(Tab.tab(nTab + 1) + field.getDataMember() + " = " + field.getPropName() + ";");
		}
		sb.print(Tab.tab(nTab) + "}");
		return sb.toString();
	}

}
