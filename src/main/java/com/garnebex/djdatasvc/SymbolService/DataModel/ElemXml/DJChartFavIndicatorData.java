/*
 * Root wrapper that requires exactly one FavIndicator child, parsed as DJChartFavIndicator.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJChartFavIndicatorData {
    @Element(name = "FavIndicator")
    public DJChartFavIndicator mFavIndicator;
}
