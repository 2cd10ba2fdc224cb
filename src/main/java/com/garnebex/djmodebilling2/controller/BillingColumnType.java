/*
 * Four constants naming billing column kinds, passed with a header to the billing accessor's
 * lookups.
 */
package com.garnebex.djmodebilling2.controller;

public enum BillingColumnType {
    GENERAL_ROW,
    GENERAL_ATTR,
    DETAILS,
    DETAILS_ATTR,
}
