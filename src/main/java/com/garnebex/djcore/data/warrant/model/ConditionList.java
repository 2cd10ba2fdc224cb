/*
 * Maps a ConditionList XML element with a name and inline Condition items, offering lookup by
 * StockField and a deep copy that recurses through Condition.copy.
 */
package com.garnebex.djcore.data.warrant.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import com.garnebex.djcore.data.field.StockField;

@Root(name="ConditionList", strict = false)
public class ConditionList
{
    @Attribute(required=false)
    public String Name;
    @ElementList(inline = true, name = "Item", required=false)
    public List<Condition> conditions;

    /**
     * Returns the first condition whose ID resolves through StockField.fromValue to the same
     * constant as requestField, or null if none does.
     */
    public Condition findCondition(StockField requestField) {
        // Requires a non-null conditions list with non-null entries, unlike copy, which tolerates
        // both.
        for(Condition condition : conditions) {
            StockField field = StockField.fromValue(condition.ID);
            if (field == requestField) return condition;
        }
        return null;
    }

    public ConditionList copy()
    {
        ConditionList copy = new ConditionList();
        copy.Name = Name;
        if (conditions != null) {
            copy.conditions = new ArrayList<>();
            for (int i=0; i < conditions.size(); i++) {
                Condition condition = conditions.get(i);
                Condition conditionCopy = null;
                if (condition != null) conditionCopy = condition.copy();
                copy.conditions.add(conditionCopy);
            }
        }
        return copy;
    }
}
