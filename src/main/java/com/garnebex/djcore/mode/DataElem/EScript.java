/*
 * Holds the optional Source child's text, written out as a CDATA section.
 */
package com.garnebex.djcore.mode.DataElem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EScript {
    @Element(required = false , data = true)
    public String Source;
}
