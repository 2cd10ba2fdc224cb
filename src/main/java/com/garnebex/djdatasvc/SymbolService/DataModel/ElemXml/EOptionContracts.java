/*
 * Maps a Contracts element: a Cat attribute and the EOptionContract entries listed directly under
 * it, both required.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Contracts", strict = false)
public class EOptionContracts {

	// INLINE
	@ElementList(inline = true, name = "Contract")
	public List<EOptionContract> mContracts;

	/**
	 * Required, so Contracts without Cat fails to read.
	 */
	@Attribute(name = "Cat")
	public String mCat;
}
