/*
 * Gson model of the reply to a stop command. Callers only ask isError, which is true when Result
 * is missing or carries an Err object.
 */
package com.garnebex.djcoreapp.mode.xsat.model;

import com.google.gson.annotations.SerializedName;
import com.garnebex.djdatasvc.WebService.DataModel.ErrorEntity;

public class StopStrategyResponse {
    @SerializedName("Result")
    private ResultStatus mResult;

    public boolean isError() {
        return mResult == null || mResult.mError != null;
    }

    public static class ResultStatus {
        @SerializedName("MID")
        private int mMID;
        @SerializedName("Time")
        private String mTime;
        @SerializedName("Msg")
        private String mMsg;
        @SerializedName("Err")
        private ErrorEntity mError;
    }
}
