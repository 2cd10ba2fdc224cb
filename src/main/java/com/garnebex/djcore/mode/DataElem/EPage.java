/*
 * Maps a page element with four optional string attributes, caption, version, class and
 * back-navigation icon; absent ones stay null.
 */
package com.garnebex.djcore.mode.DataElem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EPage {
    @Attribute(required = false)
    public String Caption;

    @Attribute(required = false)
    public String Version;

    @Attribute(required = false)
    public String Class;

    @Attribute(required = false)
    public String NavBackIcon;

}
