package pkt.def_gen;

import pkt.def.fields.BaseField;

/**
 * Writes the source of one kind of field in a generated packet class: its data member, any inner
 * class and its setters. A part it has none of is null.
 */
abstract class BaseGen
{
	abstract String genDataMember(int nTab, BaseField field);

	abstract String genInnerClass(int nTab, BaseField field);

	abstract String genGetSet(int nTab, BaseField field);
}
