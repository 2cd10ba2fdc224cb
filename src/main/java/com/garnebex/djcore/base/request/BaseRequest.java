/*
 * Base for service requests: subclasses supply the body and override parseResponse, and
 * handleStatus turns a finished CommandStatus into mSucceed, mRawResponse and mError. A zero
 * status with data is parsed as JSON. Bad JSON text or a throwing parseResponse leaves mSucceed
 * false with a format or parse error.
 */
package com.garnebex.djcore.base.request;

import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.NetworkConfig;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class BaseRequest {

    private static final Logger logger = LoggerFactory.getLogger(BaseRequest.class);
    
    protected static final int LOGIN_TIMEOUT = 30;
    
    public String mRawResponse;
    public boolean mSucceed;
    public NamedItem mError;

    public String buildRequestBody() {
        return "";
    }

    public String getExtraParam() {
        return null;
    }
    
    /**
     * Returns the network timeout in seconds from NetworkConfig, not a clock value.
     */
    public int getTimeStamp() {
        return NetworkConfig.getTimeoutNetworkSeconds();
    }
    
    public void handleStatus(CommandStatus cs) {

            if (cs.statusCode == 0) {
                if (cs.data != null) {
                    // caller can get raw json as String
                    if (cs.data instanceof Object[]) {
                        // For an array, element 1 must be the String reply; data of any other type
                        // leaves mRawResponse as it was.
                        mRawResponse = (String) ((Object[]) cs.data)[1];
                    } else if (cs.data instanceof String) {
                        mRawResponse = (String) cs.data;
                    }


                    JSONObject jo;
                    try {
                        jo = new JSONObject(mRawResponse);
                    } catch (Exception e) {
                        logger.error("login response does not return json array:{}", e);
                        setError(new ErrorInfo(ServiceErrorCode.E_LOGINFORMATERROR, e));
                        return;
                    }

                    try {
                        parseResponse(jo);
                    } catch (Exception e) {
                        logger.error("login parse error:{}", e);
                        setError(new ErrorInfo(ServiceErrorCode.E_LOGINPARSEERROR, e));
                        return;
                    }
                }
                // Reached only when there was no error: either data was null, so nothing was
                // parsed, or both JSON steps passed.
                mSucceed = true;
            } else {
                // handle general error, or use sub class specific error if needed.
                setError(new ErrorInfo(cs.errCode, cs.errMessage));
            }
    }

    /**
     * Also clears mSucceed, so a request that had succeeded reports failure after this call.
     */
    public void setError(NamedItem error) {
        mSucceed = false;
        mError = error;
    }

    protected void parseResponse(JSONObject jo) throws Exception {
        AppDebug.isLogEnabled();
    }
}
