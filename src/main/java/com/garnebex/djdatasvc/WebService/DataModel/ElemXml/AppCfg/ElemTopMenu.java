/*
 * Combines the menu identifiers, the caption items and the list of Menu elements, and finds a menu
 * by its ID.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemTopMenu {
    @Element(name = "MenuInfo")
    public ElemMenuInfo mMenuInfo;

    @Element(name = "MenuCaption")
    public ElemMenuCaption mMenuCaption;

    @ElementList(required = false, inline = true, name = "Menu")
    public List<ElemMenu> mMenus;

    /**
     * Returns the first menu whose ID equals id ignoring case, or null when none does. Menus
     * without an ID never match, and id must not be null.
     */
    public ElemMenu findTopMenu(String id) {
        for (ElemMenu menu : mMenus) {
            // a menu may come without an ID attribute
            if (menu.mID != null && id.compareToIgnoreCase(menu.mID) == 0)
                return menu;
        }
        return null;
    }
}
