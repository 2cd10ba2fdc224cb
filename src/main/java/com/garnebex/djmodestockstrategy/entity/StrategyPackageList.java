/*
 * Gson model that carries three kinds of package change in one payload: the package strings to
 * delete, the new sort order, and the edited StrategyPackage objects. The delete and sort lists
 * are replaced through setters, while edits are added to the list returned by
 * getEditStocksPackageList.
 */
package com.garnebex.djmodestockstrategy.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure for the deleted, sorted and edited strategy packages
 */
public class StrategyPackageList {

    public StrategyPackageList()
    {
        // All three lists start empty, so unused ones serialize as []; passing null to a setter
        // makes Gson omit that field by default.
        delStocksPackageList = new ArrayList<>();
        sortStocksPackageList = new ArrayList<>();
        editStocksPackageList = new ArrayList<>();
    }

    @SerializedName("DelStocksPackageList")
    @Expose
    private List<String> delStocksPackageList;
    @SerializedName("SortStocksPackageList")
    @Expose
    private List<String> sortStocksPackageList;
    @SerializedName("EditStocksPackageList")
    @Expose
    private List<StrategyPackage> editStocksPackageList;

    public void setDelStocksPackageList(List<String> delStocksPackageList) {
        this.delStocksPackageList = delStocksPackageList;
    }

    public void setSortStocksPackageList(List<String> sortStocksPackageList) {
        this.sortStocksPackageList = sortStocksPackageList;
    }

    /**
     * Returns the live list, not a copy, so callers add their edits directly to it.
     */
    public List<StrategyPackage> getEditStocksPackageList() {
        return editStocksPackageList;
    }

}
