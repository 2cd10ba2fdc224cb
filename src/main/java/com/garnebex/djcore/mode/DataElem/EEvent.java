/*
 * Binds an element with two required string attributes, ID and Value.
 */
package com.garnebex.djcore.mode.DataElem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EEvent {
    @Attribute
    public String ID;

    @Attribute
    public String Value;
}
