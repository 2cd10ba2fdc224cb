/*
 * Keeps a server string and a map from flow code to API name; buildData here always reports
 * FAILURE.
 */
package com.garnebex.djcoretrade.data.cert;

import java.util.HashMap;

public class CAUrlBulder {

    protected String mServer;
    protected HashMap<CertFlowContext.FlowCode, String> mAPIs;

    public CAUrlBulder(String server) {
        mServer = server;
    }

    public void setAPIMap(HashMap<CertFlowContext.FlowCode, String> map) {
        mAPIs = map;
    }

    /**
     * setAPIMap must be called first, since a null map makes containsKey throw.
     */
    public void setAPI(CertFlowContext.FlowCode flow, String api) {
        if (mAPIs.containsKey(flow)) {
            mAPIs.remove(flow);
        }
        mAPIs.put(flow, api);
    }

    public String getAPI(CertFlowContext.FlowCode flow) {
        return mAPIs.get(flow);
    }

    public ICertOperationCallback.CertFlowStatus buildData(String data, CertFlowContext ctx) {
        return ICertOperationCallback.CertFlowStatus.FAILURE;
    }
}
