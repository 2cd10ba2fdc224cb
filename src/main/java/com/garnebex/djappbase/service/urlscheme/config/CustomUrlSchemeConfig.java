/*
 * Maps a CustomURLScheme XML document onto plain objects for the Simple XML framework. The root
 * holds one CustomURL element, a SchemeRule naming a scheme with a flat list of cmdgroup entries;
 * each CmdRule has a cmd attribute and one ActionFormat, whose inline Format entries pair a
 * matchReg pattern with a url. Every attribute and element is optional and each class uses strict
 * = false, so unknown XML is ignored and absent parts leave fields null.
 */
package com.garnebex.djappbase.service.urlscheme.config;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CustomURLScheme", strict = false)
@SuppressWarnings("unused")
public class CustomUrlSchemeConfig {
    @Root(strict = false)
    public static class MatchUrlRule {
        @SuppressWarnings("unused")
        @Attribute(name = "matchReg", required = false)
        public String matchReg;
        @SuppressWarnings("unused")
        @Attribute(name = "url", required = false)
        public String url;
    }

    @Root(strict = false)
    public static class ActionFormatRule {
        @Attribute(name = "defaultMatchReg", required = false)
        public String defaultMatchReg;
        @Attribute(name = "Param", required = false)
        public String param;
        @SuppressWarnings("unused")
        @ElementList(entry="Format", inline = true, required = false)
        public List<MatchUrlRule> matchUrls;
    }

    @Root(strict = false)
    public static class CmdRule {
        @Attribute(name="cmd", required = false)
        public String cmd;
        @SuppressWarnings("unused")
        @Element(name="ActionFormat", required = false)
        public ActionFormatRule actionFormat;
    }

    @Root(strict = false)
    public static class SchemeRule {
        @Attribute(name="scheme", required = false)
        public String scheme;
        @ElementList(entry="cmdgroup", inline = true, required = false)
        public List<CmdRule> cmdGroups;
    }

    @Element(name="CustomURL", required = false)
    public SchemeRule config;
}
