/*
 * Binds a Tab element that must carry a ModeID attribute.
 */
package com.garnebex.djcore.mode.DataElem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ETab {
    @Attribute
    public String ModeID;
}
