/*
 * Query parameters for billing web queries that carry free-form key/value extras instead of fixed
 * request or query codes; both codes report -1.
 */
package com.garnebex.djcoretrade.dataagent.billing.webquery;

import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;

import java.util.HashMap;

public class BillingWebQueryParams extends BillingQueryParam {

    public HashMap<String, String> mParamMap;

    public BillingWebQueryParams() {
        super();
        mParamMap = new HashMap<>();
    }

    public BillingWebQueryParams(BillingWebQueryParams param) {
        super(param);
        // Shares the source's map rather than copying it, so extras set on either instance show up
        // in both.
        this.mParamMap = param.mParamMap;
    }

    @Override
    public int getRequestCode() {
        return -1;
    }

    @Override
    public int getQueryCode() {
        return -1;
    }

    @Override
    public void setExtra(String key, String value) {
        mParamMap.put(key, value);
    }

    @Override
    public String getExtra(String key) {
        // A missing map and a missing key both yield an empty string, never null.
        if(mParamMap == null) {
            return "";
        }
        String result = mParamMap.get(key);
        if(result == null) {
            result = "";
        }
        return result;
    }
}
