/*
 * Maps one option Contract element: required Name and ID, optional ListID, FutureID and SpotID,
 * and its Month children read as EMonth.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 選擇權單一合約個體。
 *
 */
@Root(name = "Contract", strict = false)
public class EOptionContract {

	/**
	 * Name and ID are required; a Contract without either one fails to read.
	 */
	@Attribute(name = "Name")
	public String mName;

	@Attribute(name = "ID")
	public String mID;

	@Attribute(name = "ListID", required = false)
	public String mListID;


	@Attribute(name = "FutureID", required = false)
	public String mFutureID;

	@Attribute(name = "SpotID", required = false)
	public String mSpotID;

	// INLINE
	@ElementList(inline = true, required = false, name = "Month")
	public List<EMonth> mMonths;
}
