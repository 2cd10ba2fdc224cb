/*
 * Maps one symbol Item: only ID is required, and every other attribute is optional and held as a
 * raw string, so callers must parse and null-check them. Child elements go into three parts:
 * Relation entries, an optional Benchmark and any Ext entries.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class ESymbolItemData
{
	/**
	 * The only required attribute; an Item without ID fails to read.
	 */
	@Attribute
	public String ID;
	@Attribute(required = false)
	public String Name;
	@Attribute(required = false)
	public String C1Y;
	@Attribute(required = false)
	public String C1M;
	@Attribute(required = false)
	public String C1Q;
	@Attribute(required = false)
	public String C1H;
	@Attribute(required = false)
	public String C1W;
	@Attribute(required = false)
	public String CFull;
	@Attribute(required = false)
	public String CName;
	@Attribute(required = false)
	public String DP;
	@Attribute(required = false)
	public String Up;
	@Attribute(required = false)
	public String EX;
	@Attribute(required = false)
	public String Dn;
	@Attribute(required = false)
	public String ST;
	@Attribute(required = false)
	public String SST;
	@Attribute(required = false)
	public String SS;
	@Attribute(required = false)
	public String PC;
	@Attribute(required = false)
	public String Sector;
	@Attribute(required = false)
	public String EndDate;
	@Attribute(required = false)
	public String SpotID;
	@Attribute(required = false)
	public String TradeTime;
	@Attribute(required = false)
	public String SP;
	@Attribute(required = false)
	public String CPY;
	@Attribute(required = false)
	public String DT;
	@Attribute(required = false)
	public String TDate;
	@Attribute(required = false)
	public String LT;
	@Attribute(required = false)
	public String Currency;
	@Attribute(required = false)
	public String Exch;
	
	/**
	 * Inline with entry Relation, so capitalized Relation children are matched here even though
	 * the root name of ESymbolRelation is lowercase.
	 */
	@ElementList(entry = "Relation", type = ESymbolRelation.class, inline = true, required = false)
	public List<ESymbolRelation> Relation;
	
	/**
	 * The name Benchmark overrides the lowercase benchmark root of ESymbolBenchmark; when the
	 * element is absent the field stays null.
	 */
	@Element(name = "Benchmark", required = false)
	public ESymbolBenchmark mBenchmark;
	
	// INLINE
	@ElementList(inline = true, required = false)
	public List<ESymbolExt> mExt;
}
