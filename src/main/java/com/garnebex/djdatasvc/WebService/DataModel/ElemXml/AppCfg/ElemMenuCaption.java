/*
 * Holds the caption items for menus and finds one of them by identifier.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "MenuCaption")
public class ElemMenuCaption {
    @Attribute(name = "MenuType")
    public String mMenuType;

    @Attribute(name = "PopupMenuType")
    public String mPopupMenuType;

    @ElementList(inline = true, name = "Item")
    public List<ElemMenuCaptionItem> mItems;

    /**
     * Scans items in order and returns the first one whose ID, or failing that TID, equals id
     * ignoring case, so "abc" matches ID "ABC". An item lacking either attribute is skipped for
     * that check, and null means no match. id must not be null.
     */
    public ElemMenuCaptionItem findMenuCaptionItem(String id) {
        for (ElemMenuCaptionItem item : mItems) {
            if (item.mID != null) {
                if (id.compareToIgnoreCase(item.mID) == 0)
                    return item;
            }
            if (item.mTID != null) {
                if (id.compareToIgnoreCase(item.mTID) == 0)
                    return item;
            }
        }
        return null;
    }
}
