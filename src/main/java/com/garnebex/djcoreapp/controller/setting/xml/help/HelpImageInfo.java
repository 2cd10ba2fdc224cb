/*
 * Root mapping of a Help document: repeated FunctionHelp and Panel elements sit directly under
 * Help and collect into two lists, either of which may be absent.
 */
package com.garnebex.djcoreapp.controller.setting.xml.help;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Help", strict = false)
public class HelpImageInfo {
    @ElementList(name = "FunctionHelp", inline = true, required = false)
    public List<ElemFunctionHelp> FuntionHelpList;
    @ElementList(name = "Panel", inline = true, required = false)
    public List<ElemPanel> PanelList;
}
