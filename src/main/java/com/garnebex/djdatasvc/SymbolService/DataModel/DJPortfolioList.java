/*
 * One List entry of a portfolio list, where every attribute is an optional string. The NoChanged,
 * NoData and Delete flags count as set only when they equal YES. copyAttributeFrom merges another
 * entry into this one, either selectively or wholesale depending on whether the IDs match, and
 * duplicate builds a copy through that same merge. The ID and Version comparisons use exact string
 * equality.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djcore.util.DjHelper;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "List", strict = false)
public class DJPortfolioList {
    @Attribute(required = false)
    public String ID;
    @Attribute(required = false)
    public String Name;
    @Attribute(required = false)
    public String Value;
    @Attribute(required = false)
    public String Flag;
    @Attribute(required = false)
    public String SortIdx;
    @Attribute(required = false)
    public String Version;
    @Attribute(required = false)
    public String NoChanged;
    @Attribute(required = false)
    public String Delete;
    @Attribute(required = false)
    public String NoData;

    static final String YES = "1";

    public DJPortfolioList() {

    }

    /**
     * With matching IDs, a source marked NoChanged leaves this entry untouched. Otherwise only
     * non-empty Name, Flag, SortIdx and Version overwrite this entry. With different or missing
     * IDs, six fields are replaced outright, nulls included. NoChanged, Delete and NoData are
     * never copied in either branch.
     */
    public void copyAttributeFrom(final DJPortfolioList srcItem) {
        if (this.equals_ID(srcItem) == true) {
            if (!DjHelper.isNullOrEmpty(srcItem.NoChanged) && srcItem.NoChanged.equals(YES)) {
                return;
            }
            if (!DjHelper.isNullOrEmpty(srcItem.Name)) {
                this.Name = srcItem.Name;
            }
            if (!DjHelper.isNullOrEmpty(srcItem.Flag)) {
                this.Flag = srcItem.Flag;
            }
            if (!DjHelper.isNullOrEmpty(srcItem.SortIdx)) {
                this.SortIdx = srcItem.SortIdx;
            }
            if (!DjHelper.isNullOrEmpty(srcItem.Value)) {
                this.Value = srcItem.Value;
            }
            // Any non-null Value is copied, so an empty-string Value also replaces the current
            // one, which the check above alone would skip.
            if (srcItem.Value != null) {
                this.Value = srcItem.Value;
            }
            if (!DjHelper.isNullOrEmpty(srcItem.Version)) {
                this.Version = srcItem.Version;
            }
        } else {
            this.ID = srcItem.ID;
            this.Name = srcItem.Name;
            this.Value = srcItem.Value;
            this.Flag = srcItem.Flag;
            this.SortIdx = srcItem.SortIdx;
            this.Version = srcItem.Version;
        }
    }

    public boolean isNoChanged() {
        // Only the exact string "1" counts as set; null, "" or "true" all read as false. The same
        // holds for the two checks below.
        return NoChanged == null ? false : NoChanged.equals(YES);
    }

    public boolean isNoData() {
        return NoData == null ? false : NoData.equals(YES);
    }

    public boolean isDeleted() {
        return Delete == null ? false : Delete.equals(YES);
    }

    public void setDelete() {
        Delete = YES;
    }

    public boolean hasSortIdx() {
        return (SortIdx == null || SortIdx.isEmpty()) ? false : true;
    }

    public int getSortIdx0Based() {
        // Example: SortIdx "3" gives 2, and a missing or empty SortIdx gives -1. "0" also gives
        // -1, and a non-numeric value throws NumberFormatException.
        return hasSortIdx() == true ? Integer.parseInt(SortIdx) - 1 : -1;
    }

    public boolean equals_ID(DJPortfolioList destInfo) {
        // A null or empty ID never matches, even against another empty ID, so such entries always
        // take the wholesale branch of copyAttributeFrom.
        if ((ID == null) || (ID.isEmpty() == true)) {
            return false;
        }
        if ((destInfo.ID == null) || (destInfo.ID.isEmpty() == true)) {
            return false;
        }
        return ID.equals(destInfo.ID) == true ? true : false;
    }

    public boolean equals_Version(DJPortfolioList destInfo) {
        // A null Version on either side counts as not equal, even when both are null.
        if ((this.Version == null) || (destInfo.Version == null)) {
            return false;
        }
        return this.Version.equals(destInfo.Version) == true ? true : false;
    }

    public DJPortfolioList duplicate() {
        DJPortfolioList destInfo = new DJPortfolioList();
        // The new entry has no ID, so the wholesale branch runs. The copy gets ID, Name, Value,
        // Flag, SortIdx and Version, but not NoChanged, Delete or NoData.
        destInfo.copyAttributeFrom(this);
        return destInfo;
    }
}
