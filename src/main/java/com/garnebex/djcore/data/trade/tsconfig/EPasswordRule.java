/*
 * Maps a "PasswordRule" element to an optional FilterID attribute and Text child, both null when
 * missing, with other content skipped.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PasswordRule", strict = false)

public class EPasswordRule
{

    @Attribute(name = "FilterID", required = false)
    public String FilterID;

    @Element(name="Text",required = false)
    public String Text;

}
