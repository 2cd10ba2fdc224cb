/*
 * Maps a "PasswordRuleGroup" element, collecting its direct EPasswordRule children inline into
 * PasswordRuleItems, or null when none exist.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "PasswordRuleGroup", strict = false)

public class EPasswordRuleGroup
{

    @ElementList(required = false, inline = true)
    public List<EPasswordRule> PasswordRuleItems;


}
