/*
 * Simple XML mapping of a FunctionHelp element holding optional NotifyKey and PageModeKey
 * children; unknown content is ignored.
 */
package com.garnebex.djcoreapp.controller.setting.xml.help;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "FunctionHelp", strict = false)
public class ElemFunctionHelp {
    @Element(name = "NotifyKey", required = false)
    public ElemNotifyKey NotifyKey;

    @Element(name = "PageModeKey", required = false)
    public ElemPageModekey PageModeKey;
}
