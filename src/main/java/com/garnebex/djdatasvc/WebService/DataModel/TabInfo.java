/*
 * Gson model of a StockStrategy JSON object: a name and a list of items, each item holding ST and
 * SST strings and a tree of Type nodes nested through their List fields.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TabInfo {
    @SerializedName("StockStrategy")
    public RootType mStockStrategy;

    public static class RootType {
        @SerializedName("Name")
        public String Name;
        @SerializedName("Item")
        public List<Item> Items;
    }

    public static class Item {
        @SerializedName("ST")
        public String ST;

        @SerializedName("SST")
        public String SST;

        // List:item的子節點
        @SerializedName("List")
        public List<Type> Types;

        /**
         * Searches only the top-level Types, not their SubTypes, and returns the Name of the first
         * whose Type equals typeID, or "" when none matches.
         */
        public String getTypeName(int typeID) {
            String tag = "";
            List<Type> typeList = Types;
            for (Type type : typeList) {
                if (type.Type == typeID) {
                    tag = type.Name;
                    break;
                }
            }
            return tag;
        }
    }

    public static class Type {
        @SerializedName("ID")
        public int ID;
        @SerializedName("Name")
        public String Name;

        @SerializedName("Type")
        public int Type;
        @SerializedName("List")
        public List<Type> SubTypes;
    }
}
