/*
 * Maps a Result XML element holding one optional ConditionList, left null when absent.
 */
package com.garnebex.djcore.data.warrant.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Result", strict = false)
public class SearchResult
{
    @Element(name="ConditionList", required=false)
    public ConditionList mConditionList;
}
