/*
 * Parses an attribute of the form "a,b;c,d" into string pairs, then returns the pairs that match a
 * text filter, with their two halves swapped. Setting the attribute reparses it at once and clears
 * the earlier pairs.
 */
package com.garnebex.djcoreview.view.quote;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.List;

public class SymbolFilterList {
    private String mCommListAttr;
    private List<Pair2<String, String>> mSymbolFilterList = new ArrayList<Pair2<String, String>>();

    public void setCommListAttr(String commListAttr) {
        mCommListAttr = commListAttr;
        parseCommListAttr();
    }

    public void parseCommListAttr() {
        mSymbolFilterList.clear();
        if (DjHelper.isNullOrEmpty(mCommListAttr))
            return;

        String[] groupArray = mCommListAttr.split(";");
        String[] eachSet;
        Pair2<String, String> eachPair;
        for (String eachGroup : groupArray) {
            if (DjHelper.isNullOrEmpty(eachGroup))
                continue;
            eachSet = eachGroup.split(",");
            // A group that does not have exactly two comma-separated parts, or that has an empty
            // part, is dropped, so "a,b,c" and "a," both yield nothing.
            if (eachSet.length != 2)
                continue;
            if (DjHelper.isNullOrEmpty(eachSet[0]) || DjHelper.isNullOrEmpty(eachSet[1]))
                continue;

            eachPair = new Pair2<String, String>(eachSet[0], eachSet[1]);
            mSymbolFilterList.add(eachPair);
        }
    }

    public List<Pair2<String, String>> filterReversedPairs(String filter) {
        List<Pair2<String, String>> result = new ArrayList<Pair2<String, String>>();
        for (Pair2<String, String> eachPair : mSymbolFilterList) {
            if (eachPair == null && DjHelper.isNullOrEmpty(eachPair.first) || DjHelper.isNullOrEmpty(eachPair.second))
                continue;
            // A null or empty filter matches every pair. Otherwise the filter must appear as a
            // case-sensitive substring in either half. With the pair (AAPL, Apple) and the filter
            // "App", the result holds (Apple, AAPL).
            if (DjHelper.isNullOrEmpty(filter) || eachPair.first.contains(filter) || eachPair.second.contains(filter)) {
                result.add(new Pair2<String, String>(eachPair.second, eachPair.first));
            }
        }
        return result;
    }
}
