/*
 * Maps a benchmark element with one optional List attribute, kept as a string.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "benchmark", strict = false)
public class ESymbolBenchmark {
	@Attribute(required = false)
	public String List;
}
