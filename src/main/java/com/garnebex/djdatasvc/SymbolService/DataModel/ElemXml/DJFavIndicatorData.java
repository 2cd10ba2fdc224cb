/*
 * Root wrapper that requires one FavIndicator child, parsed as DJFavIndicator.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJFavIndicatorData {
    @Element(name = "FavIndicator") public DJFavIndicator mFavIndicator;
}
