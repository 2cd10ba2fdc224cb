/*
 * Simple XML mapping for a Result element that holds Data children. buildTable uses only the items
 * of the first Date inside the first Data and passes each one through PressureItem.addTo into a
 * new PressureTable. Any further Data or Date entries are ignored.
 */
package com.garnebex.djmodesymbol.supportpressure.table;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Result", strict = false)
public class PressureResult {

    @Attribute(name = "Expires", required = false)
    public String mExpires = "";

    public PressureTable mTableData = new PressureTable();
    public Date mExpireDate = null;
    @ElementList(name = "Data", required = false, inline = true)
    public List<PressureData> mDataList;

    public void buildTable() {

        // The table is replaced before any check, so an empty or partial response leaves an empty
        // table instead of the rows from the previous build.
        mTableData = new PressureTable();

        if (mDataList == null || mDataList.size() == 0) {
            return;
        }

        PressureData data = mDataList.get(0);

        if (data.mDateList == null || data.mDateList.size() == 0) {
            return;
        }

        PressureDate date = data.mDateList.get(0);

        if (date.mItemList == null || date.mItemList.size() == 0) {
            return;
        }

        for (PressureItem item : date.mItemList) {
            item.addTo(mTableData);
        }
    }

}
