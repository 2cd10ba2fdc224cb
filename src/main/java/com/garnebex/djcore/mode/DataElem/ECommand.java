/*
 * Binds an element whose ID and Url attributes must both be present.
 */
package com.garnebex.djcore.mode.DataElem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ECommand {
    @Attribute
    public String ID;

    @Attribute
    public String Url;
}
