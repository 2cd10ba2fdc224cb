/*
 * Simple XML mapping of a HelpItem element whose four attributes are all optional; a missing
 * ModeID stays 0 and missing strings stay null.
 */
package com.garnebex.djcoreapp.controller.setting.xml.help;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "HelpItem", strict = false)
    public class ElemHelpItem {
        @Attribute(name = "Page", required = false)
        public String Page;
        @Attribute(name = "ModeID", required = false)
        public int ModeID;

        @Attribute(name = "NotifyFunName", required = false)
        public String NotifyFunName;
        @Attribute(name = "RefFileKey", required = false)
        public String RefFileKey;
    }
