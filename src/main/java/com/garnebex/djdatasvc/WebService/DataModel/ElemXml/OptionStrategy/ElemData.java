/*
 * Simple XML root mapping a Data element to the Group elements nested directly inside it.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.OptionStrategy;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Data", strict = false)
public class ElemData {
    /**
     * Stays null when no Group element appears.
     */
    @ElementList(name = "Group", inline = true, required = false)
    public List<ElemGroup> mGroupList;
}
