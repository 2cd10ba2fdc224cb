/*
 * Bundle entry states: Init until fetched, then Done or FAIL.
 */
package com.garnebex.djappbase.service.bundle;

public enum BundleStatus {

    Init(0),
    Done(1),
    FAIL(2);

    private int value = 0;

    BundleStatus(int value) {
        this.value = value;
    }
}
