/*
 * Gson model of the strategy list reply. It holds a Result object with monitor flags, time
 * strings, the computer name and the item list. Only some result fields have getters. isEmpty
 * folds a missing result, a missing list and an empty list into one test. StoppedStrategyItem is
 * the only part with a setter, setState, which presenters use to mark items STOPPING locally.
 */
package com.garnebex.djcoreapp.mode.xsat.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoppedListResponse {
    @SerializedName("Result")
    private StoppedListResult mResult;

    public StoppedListResult getResult() {
        return mResult;
    }

    /**
     * This is true even when Result itself is null, so it says nothing about whether getResult()
     * can be dereferenced.
     */
    public boolean isEmpty() {
        return mResult == null || mResult.mList == null || mResult.mList.isEmpty();
    }

    public static class StoppedListResult {
        /**
         * Compact date-time string, parsed by the fragment's showUpdateTime. If it cannot be
         * parsed, the shown time is left unchanged.
         */
        @SerializedName("Time")
        private String mTime;
        /**
         * 0 is read as monitoring inactive. When the key is absent, Gson leaves the field at 0.
         */
        @SerializedName("IsMonitor")
        private int mIsMonitor;
        @SerializedName("ComputerName")
        private String mComputerName;
        @SerializedName("AppID")
        private String mAppID;
        @SerializedName("UserID")
        private String mUserID;
        @SerializedName("XQLang")
        private String mXQLang;
        @SerializedName("StartMonitorTime")
        private String mStartMonitorTime;
        @SerializedName("NextReloadTime")
        private String mNextReloadTime;
        @SerializedName("EndMonitorTime")
        private String mEndMonitorTime;
        /**
         * Also read as inactive when 0, so either flag at 0 triggers the connection error.
         */
        @SerializedName("IsSentWarnMsg")
        private int mIsSentWarnMsg;
        @SerializedName("LastAliveTime")
        private String mLastAliveTime;
        @SerializedName("List")
        private List<StoppedStrategyItem> mList;

        public String getTime() {
            return mTime;
        }

        public int getIsMonitor() {
            return mIsMonitor;
        }

        public int getIsSentWarnMsg() {
            return mIsSentWarnMsg;
        }

        public String getComputerName() {
            return mComputerName;
        }

        public List<StoppedStrategyItem> getList() {
            return mList;
        }

        public static class StoppedStrategyItem {
            @SerializedName("ID")
            private String mID;
            @SerializedName("Name")
            private String mName;
            @SerializedName("AccType")
            private String mAccType;
            @SerializedName("StartTime")
            private String mStartTime;
            @SerializedName("EndTime")
            private String mEndTime;
            /**
             * One of the StrategyStatus codes "0" to "5". It is always compared as a string.
             */
            @SerializedName("State")
            private String mState;
            @SerializedName("TSID")
            private String mTSID;
            @SerializedName("AccDisplayName")
            private String mAccDisplayName;
            @SerializedName("TradeAccount")
            private String mTradeAccount;

            public String getId() {
                return mID;
            }

            public String getName() {
                return mName;
            }

            public String getAccDisplayName() {
                return mAccDisplayName;
            }

            public String getStartTime() {
                return mStartTime;
            }

            public String getEndTime() {
                return mEndTime;
            }

            public String getState() {
                return mState;
            }

            /**
             * Changes only this local object. The next reload replaces the items with fresh ones
             * from the reply.
             */
            public void setState(String state) {
                this.mState = state;
            }
        }
    }


}
