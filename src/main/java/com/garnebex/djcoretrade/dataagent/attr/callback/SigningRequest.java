/*
 * Query parameters for the contract list: both codes are -1, and the source name is the document
 * id set by the caller.
 */
package com.garnebex.djcoretrade.dataagent.attr.callback;

import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;

public class SigningRequest extends BillingQueryParam
{
    /**
     * Both codes are -1, so getQueryCode and getRequestCode give the same value.
     */
    protected int FILTER_NONE = -1;
    protected int QUERY_LIST = -1;
    private String mQueryDocumentId = "";

    public SigningRequest(){
        super();
    }
    public SigningRequest(SigningRequest param){
        super(param);
        this.mQueryDocumentId = param.mQueryDocumentId;
    }

    @Override
    public int getQueryCode()
    {
        return FILTER_NONE;
    }

    @Override
    public int getRequestCode()
    {
        return QUERY_LIST;
    }

    /**
     * Returns the empty default until setQueryDocumentId is called, and the copy constructor keeps
     * it.
     */
    @Override
    public String getSourceName()
    {
        return mQueryDocumentId;
    }

    public void setQueryDocumentId(String queryDocumentId) {
        this.mQueryDocumentId = queryDocumentId;
    }
}
