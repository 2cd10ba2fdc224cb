/*
 * Mutable outcome of a check, a status plus a user-facing message; validateQty sets only the two
 * plain quantity statuses.
 */
package com.garnebex.djcoretrade.i.c.a.datacenter;

public class QtyCheckResult {
    public QtyCheckStatus result;
    public String msg;

    public enum QtyCheckStatus {
        RESULT_QTY_VALID,
        RESULT_QTY_INVALID,
        RESULT_QTY_INVALID_CONTINUE,
        RESULT_PRICE_VALID,
        RESULT_PRICE_INVALID,
        RESULT_PRICE_INVALID_CONTINUE
    }
}
