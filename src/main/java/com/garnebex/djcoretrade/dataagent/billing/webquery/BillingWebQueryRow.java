/*
 * Row type for billing web queries that declares no fields: buildField yields an empty array, and
 * every fid or schema-name lookup resolves to position 0.
 */
package com.garnebex.djcoretrade.dataagent.billing.webquery;

import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.dataagent.billing.SpotFieldRow;

public class BillingWebQueryRow extends SpotFieldRow{

    @Override
    protected TextField[] buildField() {
        return new TextField[0];
    }

    @Override
    protected int getFidRowPos(int fid) {
        return 0;
    }

    @Override
    protected int getIndexOfFid(int fid) {
        return 0;
    }

    @Override
    protected int getIndexOfSchemaName(String schema) {
        return 0;
    }
}
