/*
 * Maps a Command XML element onto four optional attributes; absent ones stay null, or 0 for Pos,
 * and unknown attributes are ignored.
 */
package com.garnebex.djcore.mode.DataElem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Command", strict = false)
public class ECmdMode {
    @Attribute(required = false)
    public int Pos;

    @Attribute(required = false)
    public String ID;

    @Attribute(required = false)
    public String IconID;

    @Attribute(required = false)
    public String Text;
}
