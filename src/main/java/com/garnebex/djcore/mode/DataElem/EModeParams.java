/*
 * Maps the Params element of a mode: optional child elements are read as raw strings and stay null
 * when absent, plus an optional Commands list of command entries.
 */
package com.garnebex.djcore.mode.DataElem;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EModeParams {

    @Element(required = false)
    public String ListID;
    @Element(required = false)
    public String LockListID;
    @Element(required = false)
    public String SaveListID;
    @Element(required = false)
    public String SymbolID;
    @Element(required = false)
    public String LockSymbolID;
    @Element(required = false)
    public String SaveSymbolID;
    @Element(required = false)
    public String CustomSymbolMenu;
    @Element(required = false)
    public String CustomListMenu;
    @Element(required = false)
    public String ShowPageNav;
    @Element(required = false)
    public String ChangeTabIndex;
    @Element(required = false)
    public String LockGroup;
    @Element(required = false)
    public String ModeFlag;

    /**
     * Package-private, so only code in this package reads the command list directly.
     */
    @ElementList(required = false)
    List<ECmdMode> Commands;
}
