/*
 * Maps a Data element of relation data: required DBType and ID, then ItemGroup children read
 * inline, null when none are present.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// 關聯個體 DB 資料
@Root(name = "Data", strict = false)
public class ERelationData {
	@Attribute
	public String DBType;

	@Attribute
	public String ID;

	@ElementList(inline = true, required = false)
	public List<ERelationItemGroup> ItemGroup;
}
