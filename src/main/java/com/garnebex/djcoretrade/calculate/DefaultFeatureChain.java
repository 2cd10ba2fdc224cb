/*
 * Builds the standard feature pipeline. The constructor registers seventeen feature processors on
 * the inherited chain. processAll later runs them on a quote table and its context in exactly the
 * order they are added here.
 */
package com.garnebex.djcoretrade.calculate;

import com.garnebex.djcoretrade.calculate.feature.AmountCalc;
import com.garnebex.djcoretrade.calculate.feature.BestBidAskTotalAltCalc;
import com.garnebex.djcoretrade.calculate.feature.BestBidAskTotalCalc;
import com.garnebex.djcoretrade.calculate.feature.BidAskCalculator;
import com.garnebex.djcoretrade.calculate.feature.BuySellRatioCalculator;
import com.garnebex.djcoretrade.calculate.feature.IndexChangeFormatter;
import com.garnebex.djcoretrade.calculate.feature.OddLotMergeCalc;
import com.garnebex.djcoretrade.calculate.feature.PercentCalc;
import com.garnebex.djcoretrade.calculate.feature.PercentFieldFormatter;
import com.garnebex.djcoretrade.calculate.feature.PercentValueFormatter;
import com.garnebex.djcoretrade.calculate.feature.PriceChangeCalculator;
import com.garnebex.djcoretrade.calculate.feature.PriceChangeFeature;
import com.garnebex.djcoretrade.calculate.feature.PriceChangeFormatter;
import com.garnebex.djcoretrade.calculate.feature.QuotePriceCalculator;
import com.garnebex.djcoretrade.calculate.feature.TimeFieldFormatter;
import com.garnebex.djcoretrade.calculate.feature.VolumeFieldFormatter;
import com.garnebex.djcoretrade.calculate.feature.WarrantBuySellRatioCalculator;

public class DefaultFeatureChain extends FeatureChain {
    /**
     * Every chain instance gets its own new processor objects. Order matters because processAll
     * runs them one after another. Any processor that reads a value another processor writes into
     * the table must stay after that processor, so reordering these lines can change results even
     * though each line looks independent.
     */
    public DefaultFeatureChain() {

        addFeature(new BuySellRatioCalculator());

        addFeature(new WarrantBuySellRatioCalculator());

        addFeature(new PriceChangeFormatter());

        addFeature(new IndexChangeFormatter());

        addFeature(new QuotePriceCalculator());

        addFeature(new BidAskCalculator());

        addFeature(new OddLotMergeCalc());

        //金额
        addFeature(new AmountCalc());

        addFeature(new PercentValueFormatter());

        addFeature(new PercentCalc());

        addFeature(new TimeFieldFormatter());

        addFeature(new PriceChangeCalculator());

        addFeature(new VolumeFieldFormatter());

        addFeature(new BestBidAskTotalCalc());

        addFeature(new BestBidAskTotalAltCalc());

        addFeature(new PriceChangeFeature());

        addFeature(new PercentFieldFormatter());
    }
}
