/*
 * Keeps an ordered list of feature processors and runs each one, in insertion order, on a quote
 * table with a shared context.
 */
package com.garnebex.djcoretrade.calculate;

import java.util.ArrayList;
import java.util.List;

public class FeatureChain {

    /**
     * Duplicates are allowed; a processor added twice runs twice.
     */
    private List<FeatureProcessor> mFeatureList = new ArrayList<FeatureProcessor>();

    public void addFeature(FeatureProcessor feature){
        mFeatureList.add(feature);
    }

    /**
     * A runtime exception from one processor ends the loop, so later processors do not run and the
     * exception reaches the caller.
     */
    public void processAll(SymbolQuoteTable quoteTable, FeatureContext context) throws Exception {
        for(FeatureProcessor feature:mFeatureList){
            feature.process(quoteTable, context);
        }
    }
}
