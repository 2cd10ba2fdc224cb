/*
 * One step that the feature chain runs on a quote table with its context.
 */
package com.garnebex.djcoretrade.calculate;

public interface FeatureProcessor {

    void process(SymbolQuoteTable layout, FeatureContext context);

}
