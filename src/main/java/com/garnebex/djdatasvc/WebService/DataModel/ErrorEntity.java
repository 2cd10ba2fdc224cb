/*
 * Reads an error Code and Msg from JSON and turns them into display text or an app-domain
 * ErrorInfo.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.google.gson.annotations.SerializedName;
import com.garnebex.djcore.event.ErrorInfo;

public class ErrorEntity {

    @SerializedName("Code")
    public String   Code;

    @SerializedName("Msg")
    public String   Msg;

    /**
     * Formats the error as "[Code]Msg", e.g. Code "E01" and Msg "Fail" give "[E01]Fail"; a null
     * part is written as "null".
     */
    public String getErrorMessage(){
        StringBuilder msg = new StringBuilder();
        msg.append("[").append(Code).append("]").append(Msg);
        return msg.toString();
    }

    static public ErrorInfo createErrorMessage(ErrorEntity pEntity){
        ErrorInfo   pErrorInfo = new ErrorInfo();
        pErrorInfo.mErrCode = pEntity.Code;
        pErrorInfo.mErrDomain = ErrorInfo.ErrorDomain.AppDoamin;
        pErrorInfo.mErrMsg = pEntity.Msg;
        return pErrorInfo;
    }
}
