/*
 * Holds a Gson-mapped, titled list of menu items together with a transient map from each item's
 * kila to the item, used for lookup. The map exists only after rebuildItemMap, which copy,
 * copyFrom and addMenuItem call. Whenever menuItems is replaced from outside, the caller must
 * rebuild the map, or findMenuItem and removeMenuItem work on stale or missing entries.
 * addMenuItem and removeMenuItem update the list and the map together. copy and copyFrom give each
 * item its own copy.
 */
package com.garnebex.djcore.data.launcher;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.HashMap;
import java.util.LinkedList;

public class LauncherMenu2
{
    private static final double _VERSION = 1;

    @Since(_VERSION)
    @SerializedName("Title")
    public String title = "";

    @Since(_VERSION)
    @SerializedName("Desc")
    public String desc = "";

    @Since(_VERSION)
    @SerializedName("Note")
    public String note = "";

    @Since(_VERSION)
    @SerializedName("LastUpdated")
    public String lastUpdated = "";

    @Since(_VERSION)
    @SerializedName("TradeMenuItem")
    public LinkedList<MenuItem2> menuItems = new LinkedList<>();

    /**
     * Null until the first rebuildItemMap; being transient, it is never read from or written to
     * JSON.
     */
    protected transient HashMap<String, MenuItem2> menuItemHashMap = null;  //auto-rebuilt

    //region [] function

    /**
     * (re)populate internal MenuItem-lookup Map.
     */
    public void rebuildItemMap() {
        menuItemHashMap = new HashMap<>();
        for (MenuItem2 menuItem : menuItems) {
            if (menuItem == null) continue;
            // When two items share a kila value, the later item in list order holds the map slot.
            menuItemHashMap.put(menuItem.kila, menuItem);
        } //foreach
    } //rebuildItemMap()

    //endregion

    //region [ctor]

    /**
     * invoke copy-constructor copy().
     *
     * @return new-instanced clone of this object.
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        LauncherMenu2 retval;
        retval = copy();
        return retval;
    } //clone()

    /**
     * True Duplicate constructor.
     *
     * @return new-instanced clone of this object.
     */
    public LauncherMenu2 copy() {
        LauncherMenu2 retval;
        retval = new LauncherMenu2();

        retval.title = this.title;
        retval.desc = this.desc;
        retval.lastUpdated = this.lastUpdated;
        retval.note = this.note;
        retval.menuItems = this.copyMenuItems();
        retval.rebuildItemMap();

        return retval;
    } //copy()

    public void copyFrom(LauncherMenu2 source) {
        this.title = source.title;
        this.desc = source.desc;
        this.lastUpdated = source.lastUpdated;
        this.note = source.note;
        this.menuItems = source.copyMenuItems();
        this.rebuildItemMap();
    } //copyFrom(source)

    public MenuItem2 findMenuItem(String itemKey) {
        // Before any rebuild, every lookup yields null, even for items already in menuItems.
        if(menuItemHashMap==null) return null;  //protect against: NullPointerException
        return menuItemHashMap.get(itemKey);
    } //findMenuItem


    /**
     * Returns the live list; callers that change it must call rebuildItemMap to keep lookups in
     * step.
     */
    public LinkedList<MenuItem2> getMenuItems() {
        return menuItems;
    } //getMenuItems()

    /**
     * create DUPLICATE of MenuItems from own list of internal list.
     * @return DUPLICATE of MenuItems.
     */
    public LinkedList<MenuItem2> copyMenuItems()
    {
        LinkedList<MenuItem2> retval;

        retval = new LinkedList<>();
        // Each element goes through MenuItem2.copy, so a null entry throws NullPointerException.
        for(MenuItem2 outerItem : menuItems) retval.add(outerItem.copy());
        return retval;
    } //copyMenuItems()


    public void addMenuItem(MenuItem2 menuItem, int position) {
        // A position equal to size appends; e.g. with 3 items, position 3 inserts at the end, and
        // -1 or 4 also append through the fallback.
        if (position >= 0 && position <= menuItems.size()) {
            menuItems.add(position, menuItem);
        } else //if...
        {
            //fallback mode
            menuItems.add(menuItem);
        }

        //update internal menu-item map
        if (menuItemHashMap == null) rebuildItemMap();
        menuItemHashMap.put(menuItem.kila, menuItem);
    } //addMenuItem()


    public MenuItem2 removeMenuItem(String itemKey) {
        MenuItem2 retval;
        retval = findMenuItem(itemKey);
        if (retval != null) {
            // MenuItem2 does not override equals, so this removes the exact instance held by the
            // map.
            menuItems.remove(retval);
            menuItemHashMap.remove(itemKey);
        } //endif
        return retval;
    } //removeMenuItem()

    //endregion
}
