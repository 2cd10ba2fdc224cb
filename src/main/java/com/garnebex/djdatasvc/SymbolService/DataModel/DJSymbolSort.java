/*
 * Maps a reply with an optional Time attribute and a required ID child element whose text is
 * stored as a string.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJSymbolSort {
    @Attribute(required = false)
    public String Time;
    @Element
    public String ID;
}
