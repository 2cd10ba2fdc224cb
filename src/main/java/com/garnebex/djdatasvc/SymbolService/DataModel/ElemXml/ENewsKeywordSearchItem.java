/*
 * Maps a Keyword element; its text content becomes keyword.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Keyword", strict = false)
public class ENewsKeywordSearchItem
{
	@Text
	public String keyword;
}
