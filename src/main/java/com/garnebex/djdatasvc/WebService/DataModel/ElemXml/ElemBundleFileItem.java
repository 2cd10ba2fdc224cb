/*
 * Maps a File entry whose attribute names match its field names; LastModified and ID are required,
 * and HashCode is optional.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false, name = "File")
public class ElemBundleFileItem
{
	/**
	 * Returns HashCode when that attribute is present and falls back to LastModified otherwise.
	 */
	public String getLastModified() {
		if (HashCode != null) {
			return HashCode;
		}
		return LastModified;
	}

	@Attribute
	private String LastModified;


	@Attribute(required = false)
	private String HashCode;


	@Attribute
	public String ID;
}
