/*
 * Maps a Tabs element with a required Active attribute and inline Tab children, which are also
 * required by default.
 */
package com.garnebex.djcore.mode.DataElem;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ETabs {

    @Attribute
    public int Active;

    @ElementList(inline = true, entry = "Tab")
    public List<ETab> Tabs;
}
