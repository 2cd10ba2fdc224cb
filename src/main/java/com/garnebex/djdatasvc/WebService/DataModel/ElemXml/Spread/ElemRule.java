/*
 * Maps a Rule element's Min, Max and Step attributes as ints. A missing attribute leaves its field
 * at 0, and a non-numeric value fails parsing.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Spread;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Rule", strict = false)
public class ElemRule {
    @Attribute(name = "Min", required = false)
    public int min;

    @Attribute(name = "Max", required = false)
    public int max;

    @Attribute(name = "Step", required = false)
    public int step;
}
