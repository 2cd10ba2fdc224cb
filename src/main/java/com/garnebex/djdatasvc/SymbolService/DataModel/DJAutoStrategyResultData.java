/*
 * Maps a Result element with optional MID and Time attributes. The element's text body goes into
 * contentText and is written back as CDATA when serialized.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Result", strict = false)
public class DJAutoStrategyResultData {
    @Attribute(required = false)
    public String MID;
    @Attribute(required = false)
    public String Time;
    @Text(data = true)
    public String contentText;
}
