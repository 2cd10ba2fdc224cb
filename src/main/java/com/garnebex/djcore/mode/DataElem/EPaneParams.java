/*
 * Maps the optional settings of a pane. Most flags are kept as raw strings, while EnableTabBar,
 * TabBarAlignment and TabBarColorStyle are parsed as ints and stay 0 when absent. Two optional
 * lists hold command entries.
 */
package com.garnebex.djcore.mode.DataElem;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EPaneParams {

    @Element(required = false)
    public String EnablePaneBar;

    @Element(required = false)
    public String EnableTabMoreBar;

    @Element(required = false)
    public String FloatingToolBar;

    /**
     * Parsed as an int, so non-numeric text fails the read instead of being kept as a string.
     */
    @Element(required = false)
    public int EnableTabBar;

    @Element(required = false)
    public String EnableFullScreen;

    @Element(required = false)
    public String EnableActionPanel;

    @Element(required = false)
    public String InnerSync;

    @Element(required = false)
    public String EnableSymbolSearch;

    @Element(required = false)
    public String EnableSymbolWebData;

    @Element(required = false)
    public String EnableAddPortfolio;

    @Element(required = false)
    public String EnableFunctionView;

    @Element(required = false)
    public String MergeToolBar;

    @Element(required = false)
    public int TabBarAlignment;

    @Element(required = false)
    public int TabBarColorStyle;

    @ElementList(name = "LeadViewCommands", required = false)
    public List<ECmdMode> LeadViewCommands;

    @ElementList(name = "TabBarMoreViewCommands", required = false)
    public List<ECmdMode> TabBarMoreViewCommands;
}
