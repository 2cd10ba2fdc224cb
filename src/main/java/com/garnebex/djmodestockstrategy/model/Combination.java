/*
 * Holds one combination read from JSON, made of an ID string and an ordered list of name/value
 * params. It can deep-copy itself, so a copy's param list can change without touching the source.
 */
package com.garnebex.djmodestockstrategy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Combination implements Cloneable {

    @Expose
    @SerializedName("RealID")
    private String realID;

    @Expose
    @SerializedName("Param")
    private List<Param> param = new ArrayList<>();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyDeep();
    }

    public List<Param> getParam() {
        return param;
    }

    public void setParam(List<Param> param) {
        this.param = param;
    }

    public String getRealId() {
        return realID;
    }

    /**
     * Object.clone shares the param list, so the copy gets a fresh list filled with copies of each
     * param in source order; realID is an immutable String and stays shared.
     */
    protected Combination copyDeep() throws CloneNotSupportedException {
        Combination newInfo = (Combination) super.clone();
        newInfo.setParam(new ArrayList<Param>());
        for (Param param : getParam()) {
            newInfo.getParam().add(param.copyDeep());
        }
        return newInfo;
    }
}
