/*
 * Gson model of one strategy package: ID, name, a list of strategy strings and a description, each
 * serialized under its capitalized JSON name. Only setters exist, so instances are filled in and
 * written out rather than read back here.
 */
package com.garnebex.djmodestockstrategy.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure for 併檔
 */
public class StrategyPackage {

    public StrategyPackage()
    {
        // Starts empty, so an untouched list serializes as [] instead of being dropped as a null
        // field.
        strategyList = new ArrayList<>();
    }

    @SerializedName("ID")
    @Expose
    private String iD;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("StrategyList")
    @Expose
    private List<String> strategyList;
    @SerializedName("Desc")
    @Expose
    private String desc;

    public void setID(String ID) {
        this.iD = ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStrategyList(List<String> strategyList) {
        this.strategyList = strategyList;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
