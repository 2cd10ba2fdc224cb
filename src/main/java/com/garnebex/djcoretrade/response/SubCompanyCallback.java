/*
 * Single-method interface that delivers a SubCompanyResult to a listener.
 */
package com.garnebex.djcoretrade.response;

public interface SubCompanyCallback {
    void onResult(SubCompanyResult response);
}
