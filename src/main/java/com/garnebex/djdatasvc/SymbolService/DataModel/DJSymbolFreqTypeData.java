/*
 * Root wrapper whose SymbolTypeList child holds the EFreqTypeSymbol entries; other content is
 * ignored because strict is off.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EFreqTypeSymbol;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJSymbolFreqTypeData {
    @ElementList public List<EFreqTypeSymbol> SymbolTypeList;
}
