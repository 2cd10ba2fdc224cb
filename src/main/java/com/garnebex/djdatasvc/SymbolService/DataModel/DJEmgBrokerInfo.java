package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root that collects each inline Data child, parsed as DJEmgBrokerData, into mData.
 */
@Root(strict = false)
public class DJEmgBrokerInfo {

    /**
     * Data
     */
    @ElementList(inline = true)
    public List<DJEmgBrokerData> mData;
}
