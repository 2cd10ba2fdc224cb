/*
 * Maps a <Contracts> element with a required Cat attribute and Contract children directly under
 * it, each read as EFutureContract.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Contracts", strict = false)
public class EFutureContracts {

    @Attribute(name = "Cat") public String mCat;
    @ElementList(inline = true, name = "Contract") public List<EFutureContract> mContracts;
}
