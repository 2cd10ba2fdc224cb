/*
 * Maps a Relation element with a required Type attribute.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Relation", strict = false)
public class ENewsRelation {

	@Attribute
	public String Type;

	/**
	 * Not inline, so entries are read from inside a wrapping Item element rather than directly
	 * under Relation.
	 */
	@ElementList(required = false, name = "Item")
	List<ENewsRelationItem> Item;
}
