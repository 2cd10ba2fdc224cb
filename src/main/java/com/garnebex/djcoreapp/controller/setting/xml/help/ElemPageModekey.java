/*
 * Collects HelpItem children written directly inside a PageModeKey element; inline means no
 * wrapping list element.
 */
package com.garnebex.djcoreapp.controller.setting.xml.help;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "PageModeKey", strict = false)
public class ElemPageModekey {
    @ElementList(name = "HelpItem", inline = true, required = false)
    public List<ElemHelpItem> HelpItemList;
}
