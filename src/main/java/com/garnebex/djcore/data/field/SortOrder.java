/*
 * The two sort values withOrder takes, each carrying its own name as its string.
 */
package com.garnebex.djcore.data.field;

public enum SortOrder {
    A("A"), D("D");
    private String mValue;
    SortOrder(String value) {
        this.mValue = value;
    }

    public String getValue() { return mValue; }
} // end of SortOrder
