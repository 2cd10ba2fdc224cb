/*
 * Carries one calculation's results: price label fields, volume axis labels and the other result
 * fields. When run, it hands itself to mCallback if one is set, so it can be posted to any
 * Runnable executor.
 */
package com.garnebex.djmodesymbol.pvh.calc;

public class PvhTask implements Runnable {
    public String mSymbolID = "";

    public Object[] result = null;
    // 現價
    public int currentPriceIndex = -1;
    public PvhCallback mCallback = null;
    public boolean allPvhDownload = false;

    public FieldLongPair[]  priceFieldList = null;

    public double largestVolumeRatio;
    public StringDoublePair[] volumeList = null;

    @Override
    public void run() {
        if ( mCallback != null ) {
            mCallback.onResult(this);
        }
    }
}
