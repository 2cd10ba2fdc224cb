/*
 * Kinds of bundle; BundleManager maps each to request ids and a folder, with Base falling to each
 * default case.
 */
package com.garnebex.djappbase.service.bundle;

public enum BundleType {

    Base(0),
    Page(1),
    Trade(2),
    Data(3),
    DataSet(4),
    Resolution(5),
    Group(6),
    Data2(7),
    WebIcon(8),
    DataX(9),
    TempUpdate(10),
    GroupX(11),
    DataSetX(12);

    private int value = 0;

    BundleType(int value) {
        this.value = value;
    }
}
