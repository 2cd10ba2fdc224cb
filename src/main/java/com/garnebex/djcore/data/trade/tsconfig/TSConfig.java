/*
 * Root XML binding that collects optional configuration sections: password rules both as a
 * structured group and as plain CDATA text, pre-order messages, currency items, warnings and two
 * further CDATA messages. Every child is optional, so any field may be null after parsing, and
 * unknown elements are skipped.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)

public class TSConfig
{

    @Element(name="PasswordRuleGroup",required = false)
    public EPasswordRuleGroup PasswordGroup;

    @Element(name="ActivateCAMsg",required = false,data = true)
    public String ActivateCAMsg;

    @Element(name="PreOrderMsg",required = false)
    public EPreOrderMsg PreOrderMsg;

    @Element(name="Currency",required = false)
    public ECurrency Currency;

    @Element(name = "Warning", required = false)
    public EWarning Warning;

    @Element(name = "PasswordRule", required = false,data = true)
    public String PasswordRule;

    @Element(name="StockOddFeeMsg",required = false,data = true)
    public String StockOddFeeMsg;

}
