/*
 * Holds the HelpItem elements written directly inside NotifyKey, with no wrapper element because
 * the list is inline.
 */
package com.garnebex.djcoreapp.controller.setting.xml.help;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "NotifyKey", strict = false)
public class ElemNotifyKey {
    @ElementList(name = "HelpItem", inline = true, required = false)
    List<ElemHelpItem> HelpItemList;
}
