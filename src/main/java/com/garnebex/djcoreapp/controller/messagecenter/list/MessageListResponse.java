/*
 * Gson model of the announcement service reply: a status code, a time string and a Result list of
 * message items, of which AnnounceView renders the title and msg of the first.
 */
package com.garnebex.djcoreapp.controller.messagecenter.list;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageListResponse {

    @SerializedName("Status")
    public int status;

    @SerializedName("Time")
    public String time;

    @SerializedName("Result")
    public List<MessageItem> result;

    /**
     * Treats a missing Result key, which Gson leaves null, the same as an empty list.
     */
    public boolean isEmpty() {
        return result == null || result.isEmpty();
    }

    /**
     * Fields absent from the JSON keep their Java defaults: null, 0 or false.
     */
    public static class MessageItem {
        @SerializedName("MsgID")
        public String msgID;

        @SerializedName("MsgIdx")
        public long msgIdx;

        @SerializedName("AppIDs")
        public String appIDs;

        @SerializedName("StartDate")
        public String startDate;

        @SerializedName("EndDate")
        public String endDate;

        @SerializedName("GIndex")
        public int gIndex;

        @SerializedName("CreateTime")
        public String createTime;

        @SerializedName("RecvUserIDs")
        public String recvUserIDs;

        @SerializedName("Type")
        public String type;

        @SerializedName("Title")
        public String title;

        @SerializedName("Msg")
        public String msg;

        @SerializedName("IsLaunched")
        public boolean isLaunched;

        @SerializedName("PushNotify")
        public boolean pushNotify;
    }
}
