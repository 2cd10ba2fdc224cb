/*
 * Describes one launcher menu item as string fields mapped by Gson, each defaulting to the empty
 * string. The property-name constants are also used by MyFavoriteList.MenuItemAdapter when it
 * reads fields by hand. kila is the key that LauncherMenu2 indexes items by. copy builds a new
 * instance through copyFrom, and matchesExch tests the item's exchange codes against a filter
 * list.
 */
package com.garnebex.djcore.data.launcher;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class MenuItem2
{
    public static final String TEXT_PROPERTY = "Text";
    public static final String ID_PROPERTY = "ID";
    public static final String TYPE_PROPERTY = "Type";
    public static final String KEY_PROPERTY = "Key";
    public static final String AUTH_PROPERTY = "Auth";
    public static final String IMAGE_PATH_PROPERTY = "ImgPath";
    public static final String URL_PROPERTY = "Url";
    public static final String URL2_PROPERTY = "Url2";
    public static final String PROMOTE_TIME_PROPERTY = "PromoteTime";
    public static final String EXCH_PROPERTY = "Exch";
    public static final String CUSTOM_URL = "CustomUrl";

    private static final double _VERSION = 1;

    @Since(_VERSION)
    @SerializedName(TEXT_PROPERTY)
    public String text = "";

    @Since(_VERSION)
    @SerializedName(ID_PROPERTY)
    public String id = "";

    @Since(_VERSION)
    @SerializedName(TYPE_PROPERTY)
    public String type = "";

    /**
     * Serialized as "Key"; favorites are stored and resolved by this value.
     */
    @Since(_VERSION)
    @SerializedName(KEY_PROPERTY)
    public String kila = "";

    @Since(_VERSION)
    @SerializedName(AUTH_PROPERTY)
    public String auth = "";

    @Since(_VERSION)
    @SerializedName(IMAGE_PATH_PROPERTY)
    public String imgPath = "";

    @Since(_VERSION)
    @SerializedName(URL_PROPERTY)
    public String url = "";

    @Since(_VERSION)
    @SerializedName(URL2_PROPERTY)
    public String url2 = "";

    @Since(_VERSION)
    @SerializedName(PROMOTE_TIME_PROPERTY)
    public String promoteTime = "";

    @Since(_VERSION)
    @SerializedName(EXCH_PROPERTY)
    public String exchs = "";

    @Since(_VERSION)
    @SerializedName(CUSTOM_URL)
    public String customUrl = "";

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        MenuItem2 retval;

        retval = copy();
        return retval;
    } //clone()

    /**
     * Strings are immutable, so copying references yields an independent item; menuItem2 must not
     * be null.
     */
    public void copyFrom(MenuItem2 menuItem2)
    {
        //copy simple variables directly.
        this.text = menuItem2.text;
        this.id = menuItem2.id;
        this.type = menuItem2.type;
        this.kila = menuItem2.kila;
        this.auth = menuItem2.auth;
        this.imgPath = menuItem2.imgPath;
        this.url = menuItem2.url;
        this.url2 = menuItem2.url2;
        this.promoteTime = menuItem2.promoteTime;
        this.exchs = menuItem2.exchs;
        this.customUrl = menuItem2.customUrl;
    } //copyFrom(menuItem2)

    /**
     * @return This object's dupe.
     */
    public MenuItem2 copy()
    {
        MenuItem2 retval;

        retval = new MenuItem2();
        retval.copyFrom(this);
        return retval;
    } //copy()

	public boolean matchesExch(String[] exchList) {
		// A null or empty filter, or an item without exchange codes, matches everything.
		if (exchList == null || exchList.length <= 0 || exchs == null || exchs.isEmpty()) {
			return true;
		}

		// Splits on runs of commas and whitespace; e.g. "A, B" gives "A" and "B" and matches a
		// filter holding "B". Comparison is exact and case-sensitive.
		String[] list = this.exchs.split("[,\\s]+");
		for (String key : list) {
			for (String exch : exchList) {
				if (key.equals(exch)) return true;
			}
		}
		return false;
	}

}
