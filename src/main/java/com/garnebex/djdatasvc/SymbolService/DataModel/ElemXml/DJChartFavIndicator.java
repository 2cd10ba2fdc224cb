/*
 * Maps a <FavIndicator> element with an optional Version and optional IndicatorType children
 * directly under it, each read as DJChartFavIndicatorChartType.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "FavIndicator", strict = false)
public class DJChartFavIndicator {
    @Attribute(required = false) public String Version;
    @ElementList(required = false, inline = true) public List<DJChartFavIndicatorChartType> mIndicatorTypeList;
}
