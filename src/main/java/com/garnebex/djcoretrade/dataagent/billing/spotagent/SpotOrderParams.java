/*
 * Carries spot query parameters, keeping string extras in a map and reporting fixed query and
 * request codes of -1.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;

import java.util.HashMap;

/**
 * 現貨查詢參數
 */

public class SpotOrderParams extends BillingQueryParam
{
    public HashMap<String, String> mParamMap = new HashMap<>();

    public SpotOrderParams(){}

    /**
     * Shares the source's extra map instead of copying it, so extras set on either object show up
     * in both.
     */
    public SpotOrderParams(SpotOrderParams spotOrderParams) {
        super(spotOrderParams);
        mParamMap = spotOrderParams.mParamMap;
    }

    @Override
    public void setExtra(String key, String value) {
        mParamMap.put(key, value);
    }

    @Override
    public String getExtra(String key) {
        // A missing map or key reads as the empty string, never null.
        if(mParamMap == null){
            return "";
        }
        String value = mParamMap.get(key);
        if(value == null){
            value = "";
        }
        return value;
    }

    @Override
    public int getQueryCode() {
        return -1;
    }

    @Override
    public int getRequestCode() {
        return -1;
    }
}
