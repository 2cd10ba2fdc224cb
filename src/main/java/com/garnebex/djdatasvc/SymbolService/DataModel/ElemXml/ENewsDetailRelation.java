/*
 * Maps a Relation element of a news detail: a required Type attribute and any Item children
 * directly under it.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Relation", strict = false)
public class ENewsDetailRelation {
	@Attribute
	public String Type;

	/**
	 * Inline, so Item entries sit directly under Relation; with none, the list stays null.
	 */
	@ElementList(inline = true, required = false)
	public List<ENewsDetailRelationItem> Items;
}
