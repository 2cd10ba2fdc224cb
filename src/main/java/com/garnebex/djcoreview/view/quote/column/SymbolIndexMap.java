/*
 * Maps each symbol id to all of its positions, so duplicate ids keep each occurrence.
 * indexOriginal records the positions in the full list, and filterIndexed then uses that record to
 * pick items for a requested id sequence and reindexes the result as the current map. getIndices
 * answers from the current map, that is, positions in the last filtered list.
 */
package com.garnebex.djcoreview.view.quote.column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SymbolIndexMap {
    private HashMap<String, List<Integer>> mCurrentIndexMap = new HashMap<String, List<Integer>>();
    private HashMap<String, List<Integer>> mOriIndexMap = new HashMap<String, List<Integer>>();
    public SymbolIndexMap () {
    }

    /**
     * 取代碼 在 filteredList 的位置
     */
    public List<Integer> getIndices(String symbolId) {
        return mCurrentIndexMap.get(symbolId);
    }

    /**
     * Also rebuilds the current map from oriList, so right after this both maps describe the full
     * list.
     */
    public void indexOriginal(List<QuoteSymbolItem> oriList) {
        mOriIndexMap.clear();
        indexCurrent(oriList);
        mOriIndexMap.putAll(mCurrentIndexMap);
    }

    public void indexCurrent(List<QuoteSymbolItem> list) {
        List<Integer> indexes;
        mCurrentIndexMap.clear();
        QuoteSymbolItem item;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            // A repeated id adds its later position to the same list, so positions stay in
            // ascending order.
            indexes = mCurrentIndexMap.get(item.getSymbolID());
            if (indexes == null) {
                indexes = new ArrayList<Integer>();
                mCurrentIndexMap.put(item.getSymbolID(), indexes);
            }
            indexes.add(i);
        }
    }

    /**
     * 依代碼列表自原始列表取出對應項目填入 retFilteredList，重複代碼依序取下一個位置
     * @param retSymbolIdList 過濾用的代碼列表
     * @param retFilteredList 過濾後的結果列表
     * @param allSymbolIdList 要過濾的原始報價資料列表
     */
    public void filterIndexed(List<String> retSymbolIdList, List<QuoteSymbolItem> retFilteredList, List<QuoteSymbolItem> allSymbolIdList) {
        // Takes items in the order of retSymbolIdList; a repeated id consumes its next original
        // position. With original [A, B, A], A maps to [0, 2]; the request [A, A, A] yields items
        // 0 and 2, and the third A is skipped because offset 2 is not below size 2.
        if (retFilteredList.size() != 0) {
            retFilteredList.clear();
        }
        HashMap<String, Integer> repeatedMap = new HashMap<String, Integer>();
        Integer offset;
        for (String symbolId: retSymbolIdList) {
            offset = repeatedMap.get(symbolId);
            offset = offset == null ? 0 : offset;
            List<Integer> indexes = mOriIndexMap.get(symbolId);
            if (indexes != null && offset < indexes.size()) {
                int idx = indexes.get(offset).intValue();
                retFilteredList.add(allSymbolIdList.get(idx));
                repeatedMap.put(symbolId, new Integer(++offset));
            }
        }

        // The current map then holds positions in the filtered result; for the example above, A
        // maps to [0, 1].
        indexCurrent(retFilteredList);
    }

    public void clear() {
        mCurrentIndexMap.clear();
        mOriIndexMap.clear();
    }

    /**
     * Sets both maps to null, so no other method may be called after release.
     */
    public void release() {
        if (mCurrentIndexMap != null) {
            mCurrentIndexMap.clear();
            mCurrentIndexMap = null;
        }
        if (mOriIndexMap != null) {
            mOriIndexMap.clear();
            mOriIndexMap = null;
        }
    }
}
