/*
 * Holds the top-level UI settings, with an optional DefaultSymbol section and an optional
 * DefaultURL section; each field is null when its element is missing.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemUIConfig {

    @Element(required = false, name = "DefaultSymbol")
    public ElemDefaultSymbol mDefaultSymbol;

    @Element(required = false, name = "DefaultURL")
    public ElemDefaultUrl mDefaultUrl;
}
