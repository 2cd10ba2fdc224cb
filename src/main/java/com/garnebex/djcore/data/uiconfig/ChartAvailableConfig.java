/*
 * Decides whether an indicator, keyed by mid, applies to a product with symbol type st on exchange
 * exch. Gson fills the item list. prepare then indexes the items by mid and flattens each item's
 * rules into "st,exch" strings, and matchesIndicator compares a product's candidate strings
 * against them. prepare must run before any matchesIndicator call, because the transient map
 * starts empty and every lookup would return false.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

/**
 * 可用指標清單
 * 1. 商品分類設定
 * 2. 各類商品可用指標ID
 * 3. 各指標可用時間週期ID
 */
public class ChartAvailableConfig {
    @Since(1.0)
    @SerializedName("availableList")
    private ArrayList<IndicatorItem> mIndictatorItem = new ArrayList<IndicatorItem>();
    private transient SparseArray<IndicatorItem> mMIDIndicatorMap = new SparseArray<IndicatorItem>();

    public void prepare() {
        buildIndicatorMap();
        buildSymbolKeys();
    }

    // 依商品st及交易所分類(exch) 加上 st做為判斷條件 此區判斷條件(有設定商品與無設定商品)
    public boolean matchesIndicator(int mid, int st, int exch) {
        // When unProduct is set, the rules form a deny list: a match gives false and a miss gives
        // true. When only product is set, they form an allow list: a match gives true and a miss
        // gives false. When neither is set, isProduct stays true and mSymbolTypeKey is empty, so
        // the result is false. Example: a product rule with st "1" and exch [2] yields "1,2", so
        // matchesIndicator(mid, 1, 2) is true and matchesIndicator(mid, 1, 3) is false.
        boolean isProduct = true;
        IndicatorItem indicatorItem = mMIDIndicatorMap.get(mid);

        if (indicatorItem != null) {
            if(indicatorItem.supportAll==true) {
                return true;
            }

            if (indicatorItem.unProduct != null && indicatorItem.unProduct.size() > 0) {
                isProduct = false;
            } else if (indicatorItem.product != null && indicatorItem.product.size() > 0) {
                isProduct = true;
            }

            for (String key : buildKeys(exch, st)) {
                for (String indicatorKey : indicatorItem.mSymbolTypeKey) {
                    if (key.equals(indicatorKey)) {
                        return isProduct;
                    }
                }
            }
            return !isProduct;
        } else {
            // An unknown mid, or any mid before prepare has run, always gives false.
            return false;
        }
    }

    private void buildIndicatorMap()
    {
        // Clearing first lets prepare run again on the same data. When two items share a mid, the
        // later item replaces the earlier one.
        mMIDIndicatorMap.clear();
        for(IndicatorItem item : mIndictatorItem) {
            mMIDIndicatorMap.put(item.mid, item);
        }
    }

    /**
     * Flattens each item's rules into "st,exch" strings once, so matchesIndicator compares strings
     * instead of walking rules. Uses the same precedence as matchesIndicator: unProduct wins when
     * an item sets both lists.
     */
    private void buildSymbolKeys() {
        IndicatorItem item;
        List<String> keys;

        for (int i = 0; i < mMIDIndicatorMap.size(); i++) {
            item = mMIDIndicatorMap.valueAt(i);
            item.mSymbolTypeKey = new ArrayList<String>();
            if (item.product != null && item.product.size() > 0
                    && (item.unProduct == null || item.unProduct.size() == 0)) {
                for (KeyRule rule : item.product) {
                    keys = rule.getKeys();
                    item.mSymbolTypeKey.addAll(keys);
                }
            } else if (item.unProduct != null && item.unProduct.size() > 0) {
                for (KeyRule rule : item.unProduct) {
                    keys = rule.getKeys();
                    item.mSymbolTypeKey.addAll(keys);
                }
            }
        }
    }

    private static String joinKey(String st, String exch) {
        return String.format("%s,%s", st, exch);
    }

    /**
     * Builds the exact key "st,exch" and the wildcard "st,", so a rule without exch matches any
     * exchange. Because st is a formatted int, a rule key built from a null st starts with a comma
     * and never matches.
     */
    private static List<String> buildKeys(int exch, int st) {
        List<String> keys = new ArrayList<String>();

        String key_st = String.format("%d", st);
        String key_exch = String.format("%d", exch);
        keys.add(joinKey(key_st, key_exch));
        keys.add(joinKey(key_st, ""));

        return keys;
    }


    public class KeyRule
    {
        @Since(1.0)
        public String st;
        @Since(1.0)
        public int exch[];

        public List<String> getKeys() {
            // A null exch yields one key with an empty exchange part, while an empty exch array
            // yields no keys.
            String _st = (st != null) ? st : "";
            List<String> list = new ArrayList<String>();
            if (exch == null) {
                list.add(joinKey(_st, ""));
            } else {
                for (int e : exch) {
                    list.add(joinKey(_st, String.format("%d", e)));
                }
            }
            return list;
        }
    }

    public class IndicatorItem
    {
        @Since(1.0)
        public int mid;

        @Since(1.0)
        public boolean supportAll;

        // 產品不選取限制
        @Since(1.0)
        public ArrayList<KeyRule> unProduct;
        // 產品選取限制
        @Since(1.0)
        public ArrayList<KeyRule> product;

        // 可用週期設定
        @Since(1.0)
        public ArrayList<Integer> supportFreq;

        // 快取產品種類(特殊儲存格式 方便存取)
        protected transient ArrayList<String> mSymbolTypeKey;
    }
}
