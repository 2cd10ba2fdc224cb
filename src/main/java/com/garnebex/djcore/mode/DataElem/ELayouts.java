/*
 * Holds the Layout children of a Layouts element, plus key, template, active-index and orientation
 * attributes. It finds the layout for each orientation by scanning the children's IDs.
 */
package com.garnebex.djcore.mode.DataElem;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Layouts", strict = false)
public class ELayouts {
    @ElementList(inline = true, name = "Layout", required = false)
    public List<ELayout> mList;

    @Attribute(required = false)
    public String Key;

    @Attribute(required = false)
    public String Template;

    @Attribute(required = false)
    public int Active;

    @Attribute(required = false)
    public String Orientation;

    /**
     * Returns the first layout whose ID is "Vert", or null when the list is absent or has no
     * match; later duplicates are never reached.
     */
    public ELayout getVerticalLayout(){
        if (mList == null){
            return null;
        }

        for (ELayout layout : mList){
            if (layout.isVerticalLayout()){
                return layout;
            }
        }

        return null;
    }

    /**
     * Uses the same first-match lookup for the ID "Hori".
     */
    public ELayout getHorizontalLayout(){
        if (mList == null){
            return null;
        }

        for (ELayout layout : mList){
            if (layout.isHorizontalLayout()){
                return layout;
            }
        }

        return null;
    }
}
