package com.garnebex.djcoretrade.dataagent.billing;

import com.garnebex.djcore.field.IDataRow;

/**
 * 憑證列資料
 */
public abstract class BillingRow {

    /**
     * 憑證列解析
     *
     * @param row spot
     */
    public abstract void parseSpotRow(IDataRow row) throws Exception;
}
