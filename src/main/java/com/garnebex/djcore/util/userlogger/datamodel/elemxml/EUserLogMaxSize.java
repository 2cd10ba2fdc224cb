/*
 * Binds an element's required Value attribute as a string.
 */
package com.garnebex.djcore.util.userlogger.datamodel.elemxml;

import org.simpleframework.xml.Attribute;

public class EUserLogMaxSize {
    @Attribute public String Value;
}
