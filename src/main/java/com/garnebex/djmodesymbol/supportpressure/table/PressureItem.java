package com.garnebex.djmodesymbol.supportpressure.table;

import com.garnebex.djcore.field.PriceField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One Item element; V1, V2 and V3 map to type, price and description.
 */
@Root(name = "Item", strict = false)
public class PressureItem {

    private static final Logger logger = LoggerFactory.getLogger(PressureItem.class);

    @Attribute(name = "V1", required = false)
    public String mType = "";

    @Attribute(name = "V2", required = false)
    public String mPrice = "";

    @Attribute(name = "V3", required = false)
    public String mDesc = "";

    /**
     * Stays -1 unless set by PressureTable.addItem; parsed items keep -1.
     */
    public long mIntPrice = -1;

    public PriceField mPriceField = new PriceField();

    public boolean mCurrentPrice = false;

    /**
     * 以本Item的類別與說明, 將以逗號分隔的第一個報價加入PressureTable內.
     *
     * @param table 要加入的PressureTable
     */
    public void addTo(PressureTable table) {

        if (mPrice == null || mPrice.isEmpty()) {
            return;
        }

        // V2 may hold several comma-separated prices; split returns an empty array
        // when the string holds only commas.
        String[] prices = mPrice.split(",");

        // The loop runs at most once, so only the first price is added.
        for (int i = 0; i < 1 && i < prices.length; i++) {
            table.addItem(false, mType, prices[i], mDesc);
        }
    }
}
