/*
 * Simple XML mapping of a Panel element with optional Description and ImageID text children.
 */
package com.garnebex.djcoreapp.controller.setting.xml.help;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Panel", strict = false)
public class ElemPanel {
    @Element(name = "Description", required = false)
    public String Description;
    @Element(name = "ImageID", required = false)
    public String ImageID;
}
