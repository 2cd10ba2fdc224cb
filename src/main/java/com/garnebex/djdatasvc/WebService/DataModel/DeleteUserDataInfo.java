/*
 * Gson model of a DeleteList JSON array, where each entry carries a DataType, an Encode value and
 * an ItemID, all read as strings.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteUserDataInfo {
    @SerializedName("DeleteList")
    public List<DeleteData> DeleteList;
    public static class DeleteData{
        @SerializedName("DataType")
        public String DataType;
        @SerializedName("Encode")
        public String Encode;
        @SerializedName("ItemID")
        public String ItemID;
    }
}
