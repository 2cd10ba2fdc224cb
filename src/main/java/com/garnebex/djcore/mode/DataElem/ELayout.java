/*
 * Maps a Layout element whose ID picks a vertical or horizontal orientation, with an active index
 * and a list of framesets.
 */
package com.garnebex.djcore.mode.DataElem;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Layout", strict = false)
public class ELayout {

    @Attribute(required = false)
    public String ID;//Vert , Hori

    @Attribute(required = false)
    public int Active;

    @ElementList(inline = true, name = "Frameset", required = false)
    public List<EFrameset> mFramesets;

    /**
     * Matches only the exact, case-sensitive ID "Vert"; a null ID yields false rather than
     * throwing.
     */
    public boolean isVerticalLayout(){
        return ID != null && !ID.isEmpty() && ID.equals("Vert");
    }

    public boolean isHorizontalLayout(){
        return ID != null && !ID.isEmpty() && ID.equals("Hori");
    }
}
