/*
 * Maps a WarrantSearch XML element to auto-value and default-history condition lists and a default
 * ConditionList, all required by Simple XML's defaults.
 */
package com.garnebex.djcore.data.warrant.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="WarrantSearch", strict = false)
public class WarrantSearch
{
    @ElementList(name="AutoValueList")
    public List<Condition> mAutoValueList;

    @Element(name="ConditionList")
    public ConditionList mDefaultConditionList;

    @ElementList(name="DefaultHistoryList")
    public List<Condition> mDefaultHistoryList;

}
