/*
 * Keeps the user's favorite menu items as a LauncherMenu2, plus an integer counter,
 * autoShortcutNameIndex, and converts them to and from a custom JSON layout through
 * FavoriteListAdapter. The layout is an object with a "list" array whose first element holds
 * "item", plus "autoNameIndex" and "lastUpdated" strings. Writing emits "item" as a comma-joined
 * key string. Reading accepts either that string, resolving each key through
 * LauncherData.findMenuItem, or an array of item objects decoded by MenuItemAdapter. Both adapters
 * hold a LauncherData whose menus must already be indexed, as refreshMenus does, so that keys
 * resolve.
 */
package com.garnebex.djcore.data.launcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

public class MyFavoriteList extends LauncherMenu2
{
    static final String TAG_LIST = "list";
    static final String TAG_ITEM = "item";
    static final String TAG_AUTO_NAME_INDEX = "autoNameIndex";
    static final String TAG_LAST_UPDATED = "lastUpdated";

    /**
     * Starting value of autoShortcutNameIndex; reading raises any stored value below 1 back to
     * this, and serializing an empty list resets the counter to it.
     */
    static final int DEFAULT_BOOKMARK_START_INDEX = 1;

    //region [] function
    public transient Integer autoShortcutNameIndex; //for storing favorite into preference

    /**
     * Starts empty with the counter at 1; the item map stays null until rebuildItemMap runs.
     */
    public MyFavoriteList() {
        super();
        this.autoShortcutNameIndex = DEFAULT_BOOKMARK_START_INDEX;
    }
    //endregion

    //region [ctor]

    /**
     * create a duplicate object.
     * @return the duplicate object.
     */
    @Override
    public LauncherMenu2 copy() {
        // Overriding keeps copies typed as MyFavoriteList instead of plain LauncherMenu2.
        return duplicate();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    /**
     * create a strict-duplicate object.
     * @return the duplicate object.
     */
    public MyFavoriteList duplicate()
    {
        MyFavoriteList retval;

        retval = new MyFavoriteList();
        // copyFrom copies title, desc, note, lastUpdated and per-item copies and rebuilds the map,
        // but not autoShortcutNameIndex, so the duplicate's counter starts at 1.
        retval.copyFrom(this);
        return retval;
    } //clone() 's replacing routine

    //endregion

    //region [protected-types]

    static class FavoriteListAdapter implements JsonDeserializer, JsonSerializer
    {
        private static final double _VERSION = 1;
        /**
         * Static, so shared by every adapter; it starts true and reading a string-form "item" sets
         * it true again, and while it is true serializeFavorites writes the comma-joined key form.
         */
        private static boolean itemsToListString = true;

        /**
         * Resolves stored keys to menu items during reading.
         */
        LauncherData mLauncherData = null;
        /**
         * serializeFavorites writes this list, not the object Gson passes in; LauncherData passes
         * its myFavorite for both, and reading ignores this field.
         */
        MyFavoriteList mLauncherFavoriteList = null;

        public FavoriteListAdapter(LauncherData launcherData, MyFavoriteList launcherFavoriteList)
        {
            mLauncherData = launcherData;
            mLauncherFavoriteList = launcherFavoriteList;
        } //FavoriteListAdapter(launcherData, launcherFavoriteList)

        private String getStringProperty(JsonObject jsonObject, String name)
        {
            // A missing property yields an empty string, never null.
            if(jsonObject.get(name)!=null) return jsonObject.get(name).getAsString();
            else return "";
        } //getStringProperty(jsonObject, name)

        private Gson buildGson()
        {
            Gson retval;
            GsonBuilder builder;

            builder = new GsonBuilder();
            builder.setVersion(_VERSION);
            // Array-form items are read through MenuItemAdapter, so each one is matched against
            // the launcher menus first.
            builder.registerTypeAdapter(MenuItem2.class, new MenuItemAdapter(mLauncherData));
            retval = builder.create();
            return retval;
        } //buildGson()

        @Override
        public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
        {
            Object retval;

            retval = deserializeFavorites(jsonElement, type, jsonDeserializationContext);
            return retval;
        } //deserialize(jsonElement, type, jsonDeserializationContext)

        public MyFavoriteList deserializeFavorites(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
        {
            MyFavoriteList retval;
            JsonObject jsonObject, itemObj;
            JsonArray jsonArray;

            //validate json-struct if null returns
            if (!jsonElement.isJsonObject()) return null;

            //construct return value (return object)
            retval = new MyFavoriteList();
            jsonObject = jsonElement.getAsJsonObject();
            // Returns null when "list" is absent, so size() then throws;
            // LauncherData.parseFavorites catches such exceptions and keeps its previous
            // myFavorite.
            jsonArray = jsonObject.getAsJsonArray(TAG_LIST);
            if(jsonArray.size()>0)
            {
                // Only the first element of "list" is read; any later elements are ignored.
                itemObj = jsonArray.get(0).getAsJsonObject();
                //detect if item-list is Array or single-string
                JsonElement itemElement = itemObj.get(TAG_ITEM);
                // A missing "item" is null, fits neither branch, and leaves the list empty.
                if(itemElement instanceof JsonArray)
                {
                    //Array detected, return to previous (original) behavior
                    retval.menuItems = buildGson().fromJson(itemElement, new TypeToken<LinkedList<MenuItem2>>(){}.getType());
                }
                else
                if(itemElement instanceof JsonPrimitive)
                {
                    //single-string detected, resolve each code to a MenuItem copy from LauncherData.
                    JsonPrimitive jsonPrimitive;
                    LinkedList<MenuItem2> tmpList;
                    tmpList = new LinkedList<>();

                    jsonPrimitive = (JsonPrimitive)itemElement;
                    if(jsonPrimitive.isString())
                    {
                        // Remembers the string form so later writes keep using it.
                        itemsToListString = true;
                        String[] codes = jsonPrimitive.getAsString().split(",");

                        //fetch MenuItems from provided codes (previous-favorites)
                        if (codes!=null && codes.length>0) for(String code : codes)
                        {
                            // e.g. "A, B" yields keys "A" and "B" after trimming; keys no longer
                            // found in any launcher menu are dropped, and found items are copied
                            // so favorites do not share instances with the menus.
                            MenuItem2 tempItem = mLauncherData.findMenuItem(code.trim());
                            if (tempItem != null) tmpList.add(tempItem.copy());
                        } //go to next code
                    } //fi
                    retval.menuItems = tmpList;
                } // (jsonPrimitive)

            } //fi

            // Built before returning so lookups work on the result;
            // LauncherData.applyFavoritesExchFilter rebuilds it again after filtering.
            retval.rebuildItemMap();
            String title;
            //original, hash-code method.
            title = getStringProperty(jsonObject, TAG_AUTO_NAME_INDEX);
            if(title!=null && !title.isEmpty())
            {
                // e.g. "5" sets the counter to 5, and a stored "0" is then raised to 1;
                // non-numeric text throws NumberFormatException.
                retval.autoShortcutNameIndex = Integer.valueOf(title);
            }
            //ensure autoShortcutNameIndex starts from at least the default index
            if(retval.autoShortcutNameIndex<1) retval.autoShortcutNameIndex = DEFAULT_BOOKMARK_START_INDEX;

            // A missing or empty value becomes "", so lastUpdated is never null afterwards.
            title = getStringProperty(jsonObject, TAG_LAST_UPDATED);
            if (title != null && !title.isEmpty()) {
                retval.lastUpdated = title;
            } else {
                retval.lastUpdated = "";
            }
            return retval;
        } //deserializeFavorites(jsonObject, type, jsonDeserializationContext)

        @Override
        public JsonElement serialize(Object o, Type type, JsonSerializationContext jsonSerializationContext)
        {
            JsonElement retval;

            // The cast assumes Gson routes only MyFavoriteList values here.
            retval = serializeFavorites((MyFavoriteList)o, type, jsonSerializationContext);
            return retval;
        } //serialize(o, type, jsonSerializationContext)

        public JsonElement serializeFavorites(MyFavoriteList srcFavorite, Type type, JsonSerializationContext jsonSerializationContext)
        {
            JsonObject retval;
            JsonObject itemObj;
            ArrayList<JsonObject> listObjects;
            Gson gson;

            retval = new JsonObject();
            itemObj = new JsonObject();
            listObjects = new ArrayList<>();
            // A single item holder is wrapped in a one-element array under "list", mirroring how
            // deserializeFavorites reads element 0 back.
            listObjects.add(itemObj);
            gson = buildGson();

            if(itemsToListString)
            {
                StringBuilder sb = new StringBuilder();
                for(MenuItem2 tempItem : mLauncherFavoriteList.menuItems)
                {
                    if(tempItem == null) continue;
                    // e.g. keys A and B give "A,B"; an empty list gives "".
                    if(sb.length()>0) sb.append(",");
                    // Null items are skipped; keys that contain commas would be split apart on
                    // reading.
                    sb.append(tempItem.kila);
                } //for
                itemObj.addProperty(TAG_ITEM, sb.toString());
            }
            else
            {
                //set-item property:
                //the original, array-method
                itemObj.add(TAG_ITEM, gson.toJsonTree(
                    mLauncherFavoriteList.menuItems, new TypeToken<ArrayList<MenuItem2>>(){}.getType()
                )); //set-property
            } //endif (itemsToListString)
            //set-list property:
            retval.add(TAG_LIST, gson.toJsonTree(listObjects)); //set-property
            // An emptied list resets the counter to 1 on the live object, not only in the output.
            if(mLauncherFavoriteList.menuItems.size()==0) mLauncherFavoriteList.autoShortcutNameIndex = DEFAULT_BOOKMARK_START_INDEX;
            //original hash-code method
            retval.addProperty(TAG_AUTO_NAME_INDEX, mLauncherFavoriteList.autoShortcutNameIndex.toString());
            // Carries the time LauncherData.serializeFavorites set just before, or the previous
            // value when no save time was given.
            retval.addProperty(TAG_LAST_UPDATED, mLauncherFavoriteList.lastUpdated);

            return retval;
        } //serializeFavorites(srcFavorite, type, jsonSerializationContext)
    } //class::FavoriteListAdapter


    /**
     * Reads one stored item. A key present in the launcher menus yields a copy of that menu item.
     * Otherwise an item is rebuilt from the stored properties, unless its Type marks the shortcut
     * or function area.
     */
    static class MenuItemAdapter implements JsonDeserializer
    {
        LauncherData mLauncherData = null;

        public MenuItemAdapter(LauncherData launcherData)
        {
            mLauncherData = launcherData;
        } //MenuItemAdapter(launcherData)

        private String getStringProperty(JsonObject jsonObject, String name)
        {
            if(jsonObject.get(name)!=null) return jsonObject.get(name).getAsString();
            else return "";
        } //getStringProperty(jsonObject, name)

        @Override
        public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
        {
            Object retval;

            retval = deserializeMenuItem(jsonElement, type, jsonDeserializationContext);
            return retval;
        } //deserialize(jsonElement, type, jsonDeserializationContext)

        public MenuItem2 deserializeMenuItem(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
        {
            MenuItem2 retval;
            JsonObject jsonObject;
            retval = null;

            // Such null results land in the list as null entries, which rebuildItemMap and
            // LauncherData.filterByExch skip.
            if (!jsonElement.isJsonObject()) return null;
            jsonObject = jsonElement.getAsJsonObject();

            String key = getStringProperty(jsonObject, MenuItem2.KEY_PROPERTY);
            String text = getStringProperty(jsonObject, MenuItem2.TEXT_PROPERTY);
            String srcType = getStringProperty(jsonObject, MenuItem2.TYPE_PROPERTY);
            // Local menus take priority, so stored text and URLs are ignored while the key still
            // exists; e.g. a key found in appStore returns a fresh copy of that item.
            MenuItem2 localMenuItem = mLauncherData.findMenuItem(key);
            if (localMenuItem != null) retval = localMenuItem.copy();
            else
            {
                if (srcType != null)
                {
                    // Items of Type "2" or "0" that are missing from the menus are dropped by
                    // returning null.
                    if(srcType.equals(LauncherData.LauncherArea.APP_FUNCTION.getName())
                            || srcType.equals(LauncherData.LauncherArea.APP_SHORTUCT.getName()))
                    {
                        return null; //assign this as null to bypass following construction step.
                    } //endif //skip APP-FUNCTION and APP-SHORTCUT items
                } //endif
                // promoteTime and customUrl are not read and keep their empty defaults.
                retval = new MenuItem2();
                retval.text = text;
                retval.kila = key;
                retval.type = srcType;
                retval.id = getStringProperty(jsonObject, MenuItem2.ID_PROPERTY);
                retval.url = getStringProperty(jsonObject, MenuItem2.URL_PROPERTY);
                retval.url2 = getStringProperty(jsonObject, MenuItem2.URL2_PROPERTY);
                retval.imgPath = getStringProperty(jsonObject, MenuItem2.IMAGE_PATH_PROPERTY);
                retval.auth = getStringProperty(jsonObject, MenuItem2.AUTH_PROPERTY);
                retval.exchs = getStringProperty(jsonObject, MenuItem2.EXCH_PROPERTY);
            } //endif
            return retval;
        } //deserializeMenuItem(jsonElement, type, jsonDeserializationContext)

    } //class::MenuItemAdapter

    //endregion


} //class::MyFavoriteList
