/*
 * Holds one name/value pair of a combination, read from the JSON fields Name and Value.
 */
package com.garnebex.djmodestockstrategy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Param implements Cloneable {

    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Value")
    private String value;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyDeep();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Both fields are immutable Strings, so the field-by-field copy from Object.clone already
     * gives an independent Param.
     */
    protected Param copyDeep() throws CloneNotSupportedException {
        return (Param) super.clone();
    }
}
