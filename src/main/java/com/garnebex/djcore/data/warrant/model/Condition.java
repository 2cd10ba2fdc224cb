/*
 * Maps a Condition XML element, through Simple XML, to its attributes, its inline Item children
 * and an optional nested Condition, and provides a deep copy.
 */
package com.garnebex.djcore.data.warrant.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false makes Simple XML ignore unmapped attributes and elements, and every field is
 * optional, so absent ones stay null.
 */
@Root(name="Condition", strict = false)
public class Condition
{
    @Attribute(required=false)
    public String ID;
    @Attribute(required=false)
    public String Name;
    @Attribute(required=false)
    public String Key;
    @Attribute(required=false)
    public String SetValue;
    @Attribute(required=false)
    public String AllValue;
    @ElementList(inline = true, name = "Item", required=false)
    public List<ConditionItem> items;

    @Element(name="Condition", required = false)
    public Condition actionSheetCondition;

    /**
     * Shares the immutable strings and rebuilds items and the nested condition recursively, so
     * changing the copy's lists never touches the original. Null item entries stay null, which
     * keeps their positions.
     */
    public Condition copy()
    {
        Condition copy = new Condition();
        copy.ID = ID;
        copy.Name = Name;
        copy.Key = Key;
        copy.AllValue = AllValue;
        copy.SetValue = SetValue;
        if (items != null) {
            copy.items = new ArrayList<>();
            for (int i=0; i < items.size(); i++) {
                ConditionItem item = items.get(i);
                ConditionItem itemCopy = null;
                if (item != null) {
                    itemCopy = item.copy();
                }
                copy.items.add(itemCopy);
            }
        }
        if (actionSheetCondition != null) copy.actionSheetCondition = actionSheetCondition.copy();
        return copy;
    }
}
