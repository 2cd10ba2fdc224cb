/*
 * Maps a pane element whose ID attribute, Params element and Tabs element are all required.
 */
package com.garnebex.djcore.mode.DataElem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EPane {
    @Attribute
    public String ID;

    @Element
    public EPaneParams Params;

    @Element
    public ETabs Tabs;
}
