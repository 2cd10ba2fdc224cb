/*
 * Plain holder for the six attribute values that AttributeParser.parseAttributes reads from one
 * row. The fields are public and are set one by one after construction, so any of them may still
 * be null.
 */
package com.garnebex.djcoretrade.dataagent.attr.callback;

import com.garnebex.djcoretrade.dataagent.billing.BillingAttr;

public class QueryAttributes extends BillingAttr {
    public String lastModifyTime;
    public String filterKind;
    public String sortName;
    public String sortDirection;
    public Integer query;
    public String queryParam;

    public QueryAttributes() {
    }

    @Override
    public String toString() {
        // Prints null when query is null; queryParam is not printed.
        return String.format("lastModifyTime = %s, filterKind = %s, sortName = %s, sortDirection = %s,  query = %d",
                lastModifyTime, filterKind, sortName, sortDirection, query);
    }
}
