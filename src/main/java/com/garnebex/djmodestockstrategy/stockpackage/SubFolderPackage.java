/*
 * A stock package that also carries a subfolder name and index, with -1 as the default index.
 */
package com.garnebex.djmodestockstrategy.stockpackage;

public class SubFolderPackage extends StockPackage {

    private String subFolder;
    private Integer subFolderIdx = -1;

    public void setSubFolder(String subFolder) {
        this.subFolder = subFolder;
    }

    public Integer getSubFolderIdx() {
        return subFolderIdx;
    }

    public void setSubFolderIdx(Integer subFolderIdx) {
        this.subFolderIdx = subFolderIdx;
    }

    /**
     * Requires a non-empty strategy list whose first item has a Strategy attached; returns that
     * strategy's own ID, not a combination's realID.
     */
    public String getFirstStrategyId() {
        return getSimpleStrategyList().get(0).getOriStrategy().getStrategyId();
    }
}
