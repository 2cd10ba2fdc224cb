/*
 * Gson-mapped launcher menu with an id, title, image path and a list of MenuItem2 entries, plus a
 * lookup map keyed by each item's kila. findMenuItem only sees items that indexMenuItems has put
 * into the map, so indexing must run before any lookup. copy builds new items and re-indexes them
 * for the new menu.
 */
package com.garnebex.djcore.data.launcher;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.HashMap;
import java.util.LinkedList;

public class LauncherMenu {
    @SerializedName("ID")
    @Since(1.0)
    public String id;

    @SerializedName("Title")
    public String title;

    @SerializedName("ImgPath")
    public String imgPath;

    @SerializedName("TradeMenuItem")
    @Since(1.0)
    public LinkedList<MenuItem2> menuItems;

    protected HashMap<String, MenuItem2> menuItemHashMap;

    public LauncherMenu() {
        id = "";
        title = "";
        imgPath = "";
        menuItems = new LinkedList<MenuItem2>();
        menuItemHashMap = new HashMap<>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void indexMenuItems() {
        // Items that share a kila overwrite earlier ones, so the last one wins; running this again
        // adds entries without clearing the old ones.
        for (MenuItem2 item : menuItems)
            menuItemHashMap.put(item.kila, item);
    }

    public MenuItem2 findMenuItem(String kila) {
        return menuItemHashMap.get(kila);
    }

    public LinkedList<MenuItem2> copyMenuItems() {
        LinkedList<MenuItem2> items = new LinkedList<MenuItem2>();
        for (MenuItem2 item : menuItems)
            items.add(item.copy());
        return items;
    }

    public LauncherMenu copy() {
        LauncherMenu copy = new LauncherMenu();
        copy.id = id;
        copy.title = title;
        copy.imgPath = imgPath;
        copy.menuItems = copyMenuItems();
        // The copy's map is rebuilt from its own copied items, so its lookups return those copies
        // and not this menu's items.
        copy.indexMenuItems();
        return copy;
    }
}
