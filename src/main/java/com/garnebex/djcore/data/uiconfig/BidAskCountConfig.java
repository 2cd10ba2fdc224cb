/*
 * Resolves an st code and an exchange code to a configured rowNum, using a list of entries that
 * Gson deserializes. initialize flattens every entry into "st,exch" string keys in a HashMap.
 * getRowNum then tries the exact pair, then st alone, then the global key ",". initialize must run
 * after deserialization, or every lookup returns null.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BidAskCountConfig {

    private final String TAG = getClass().getSimpleName();

    private static class StRowEntry {
        @Since(1.0)
        public String st;

        @Since(1.0)
        public Integer[] exch;

        @Since(1.0)
        public Integer rowNum;

        /**
         * Builds one key per listed exchange, or a single "st," key when exch is null; a null st
         * becomes empty, so an entry with neither field yields ",", the fallback key. Example: st
         * "3", exch [1, 2] gives "3,1" and "3,2".
         */
        public List<String> getKeys() {
            final String xx_st = (st != null) ? st : "";
            final List<String> keys = new ArrayList<>();
            if (exch == null) {
                keys.add(buildKey(xx_st, ""));
            } else {
                for (int i = 0, length = exch.length; i < length; i++) {
                    final int v = exch[i];
                    keys.add(buildKey(xx_st, String.format("%d", v)));
                }
            }
            return keys;
        }
    }

    @SerializedName("bidAskCount")
    @Since(1.0)
    private ArrayList<StRowEntry> mBidAskCountList = new ArrayList<>();

    /**
     * Transient, so Gson neither reads nor writes it; only initialize fills it.
     */
    private transient HashMap<String, Integer> mStRowNumMap = new HashMap<>();

    public void initialize() {
        rebuildRowNumMap();
    }

    private void rebuildRowNumMap() {
        for (final StRowEntry entry : mBidAskCountList) {
            for (final String key : entry.getKeys()) {
                // A later entry producing the same key overwrites the earlier rowNum.
                mStRowNumMap.put(key, entry.rowNum);
            }
        }
    }

    // 根據商品 產品別 交易所設定 取得BA顯示檔數
    public Integer getRowNum(int exch, int st, int support) {
        Integer rowNum = null;
        // Example: exch 1, st 3 tries "3,1" then "3,"; the first non-null hit wins, and an entry
        // stored with a null rowNum counts as a miss.
        for (final String key : buildKeys(exch, st, support)) {
            rowNum = mStRowNumMap.get(key);
            if (rowNum != null) {
                break;
            }
        }
        return (rowNum == null) ? mStRowNumMap.get(",") : rowNum;
    }

    private static List<String> buildKeys(int exch, int st, int support) {
        final List<String> keys = new ArrayList<>();
        final String str_st = String.format("%d", st);
        keys.add(buildKey(str_st, String.format("%d", exch)));
        keys.add(buildKey(str_st, ""));

        return keys;
    }

    private static String buildKey(String st, String exch) {
        return String.format("%s,%s", st, exch);
    }
}
