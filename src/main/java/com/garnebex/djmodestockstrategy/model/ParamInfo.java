/*
 * Groups a strategy's ranges with the combinations of range values, both read from JSON, and
 * deep-copies them together. In Strategy's lookups, index i of a combination's param list is
 * matched to index i of the range list.
 */
package com.garnebex.djmodestockstrategy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ParamInfo implements Cloneable {

    @SerializedName("Range")
    @Expose
    private List<Range> range = new ArrayList<>();
    @SerializedName("Combination")
    @Expose
    private List<Combination> combination = new ArrayList<>();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyDeep();
    }

    public List<Range> getRange() {
        return range;
    }

    public void setRange(List<Range> range) {
        this.range = range;
    }

    public List<Combination> getCombination() {
        return combination;
    }

    public void setCombination(List<Combination> combination) {
        this.combination = combination;
    }

    /**
     * After Object.clone both lists would still be shared, so each is replaced by a new list of
     * element copies; the copies keep source order, which Strategy's index-based matching depends
     * on.
     */
    protected ParamInfo copyDeep() throws CloneNotSupportedException {
        ParamInfo newInfo = (ParamInfo) super.clone();

        newInfo.setCombination(new ArrayList<Combination>());
        for (Combination combination : getCombination()) {
            newInfo.getCombination().add(combination.copyDeep());
        }

        newInfo.setRange(new ArrayList<Range>());
        for (Range range : getRange()) {
            newInfo.getRange().add(range.copyDeep());
        }

        return newInfo;
    }
}
