/*
 * Simple XML mapping for a Data element. Its ID and DBType attributes are optional and default to
 * empty strings, and its inline Date children fill a list that stays null when none appear.
 */
package com.garnebex.djmodesymbol.supportpressure.table;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Data", strict = false)
public class PressureData {

    @Attribute(name = "ID", required = false)
    public String mSymbolID = "";

    @Attribute(name = "DBType", required = false)
    public String mDBType = "";

    @ElementList(name = "Date", required = false, inline = true)
    public List<PressureDate> mDateList;
}
