/*
 * Maps an Item XML element's five optional attributes to strings and offers a field-by-field copy.
 */
package com.garnebex.djcore.data.warrant.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Item", strict = false)
public class ConditionItem
{
    @Attribute(required=false)
    public String Type;
    @Attribute(required=false)
    public String Param;
    @Attribute(required=false)
    public String Key;
    @Attribute(required=false)
    public String Value;
    @Attribute(required=false)
    public String Name;

    /**
     * Strings are immutable, so sharing them is enough for an independent copy.
     */
    public ConditionItem copy()
    {
        ConditionItem copy = new ConditionItem();
        copy.Type = Type;
        copy.Param = Param;
        copy.Key = Key;
        copy.Value = Value;
        copy.Name = Name;
        return copy;
    }
}
