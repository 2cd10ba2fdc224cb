/*
 * Maps a Frame element that names a pane and may hold nested Frameset children, so frames and
 * framesets can nest inside each other.
 */
package com.garnebex.djcore.mode.DataElem;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Frame", strict = false)
public class EFrame {
    @Attribute(required = false)
    public String PaneID;

    @ElementList(inline = true, name = "Frameset", required = false)
    public List<EFrameset> mFramesets;

    /**
     * Returns false both when no Frameset children were read and when the list is empty.
     */
    public boolean hasChild() {
        if (mFramesets == null) {
            return false;
        }
        return mFramesets.size() > 0;
    }
}
