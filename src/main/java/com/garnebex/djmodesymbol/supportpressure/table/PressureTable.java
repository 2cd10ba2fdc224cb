/*
 * Groups PressureItem rows by price in a TreeMap keyed by the price scaled to a long, so iteration
 * runs from the lowest price to the highest and equal prices share one list. addItem appends each
 * new item to the list for its key, and only the first item in a list shows its price.
 */
package com.garnebex.djmodesymbol.supportpressure.table;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PressureTable extends TreeMap<Long, List<PressureItem>> {

    /**
     * Multiplies by one million and then truncates, so "12.5" becomes 12500000. Unparsable or null
     * text returns Long.MIN_VALUE, which puts every such item under one key at the start of the
     * map.
     */
    public static long parsePrice(String price) {
        try {
            Double value = Double.valueOf(price);
            return Double.valueOf(value * 1000000).longValue();
        } catch (Exception e) {
        }
        return Long.MIN_VALUE;
    }

    /**
     * Reverses parsePrice, so 12500000 gives "12.5". A null argument fails inside the try and
     * returns an empty string.
     */
    public static String formatPrice(Long price) {
        try {
            Double value = Double.valueOf(price);
            return Double.valueOf(value / 1000000).toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 將新的PressureItem加入本表裡, 如果找不到相同價格的清單, 則建立新的清單加入表裡.
     * 若設定bFullMode, 已存在的清單會先複製成新的清單再放回表裡.
     *
     * @param bFullMode 是否使用Full模式
     * @param type      報價類別
     * @param price     報價
     * @param desc      報價內說明
     * @return 新建立的PressureItem
     */
    public PressureItem addItem(boolean bFullMode, String type, String price, String desc) {

        long lPrice = parsePrice(price);

        List<PressureItem> pressureItemList = get(lPrice);

        if (pressureItemList == null) {
            pressureItemList = new ArrayList<>();
            put(lPrice, pressureItemList);
        } else if (bFullMode) {
            pressureItemList = new ArrayList<>(pressureItemList);
            put(lPrice, pressureItemList);
        }

        // 建立PressureItem並設定資料
        PressureItem pressureItem = new PressureItem();
        pressureItem.mType = type;
        pressureItem.mDesc = desc;
        pressureItem.mPrice = price;

        // 同價格只有第一筆顯示價格
        if (pressureItemList.size() == 0) {
            pressureItem.mPriceField.value = price;
        } else {
            pressureItem.mPriceField.value = "";
        }

        pressureItem.mIntPrice = parsePrice(price);

        pressureItemList.add(pressureItem);

        return pressureItem;
    }

}
