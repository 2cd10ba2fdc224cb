/*
 * Holds one replacement pair; both the Match and Replaced attributes are required, or parsing
 * fails.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "Item")
public class ElemSettingItem {

    @Attribute(name = "Match")
    public String mMatch;
    @Attribute(name = "Replaced")
    public String mReplaced;
}
