/*
 * Variant of BasePriceStep whose price step follows the spread table's tick sizes. updateRange
 * starts as its parent does, but it raises the step to the tick size at maxPrice when the computed
 * step is finer. In forced mode findPricePair snaps to the table's own spreads. formatRange rounds
 * with a multiplier of 1 at the stored exponent. formatWithDigits either picks the nearest table
 * spread or moves through coarser steps until a candidate falls inside a span. Time and change
 * formatting are also replaced.
 */
package price.step;

import java.math.BigDecimal;

import app.chart.PriceFormatter;
import app.chart.data.ChartInfo;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;

public class SpreadPriceStep extends BasePriceStep {
    
    public SpreadPriceStep(Spread spreadTable, ChartInfo volumeTable, int st, int sst, int exchange) {
        super(spreadTable, volumeTable, st, sst, exchange);
    }

    /**
     * The step is not capped by the table's scale here; instead it is raised to the tick size at
     * maxPrice. digis other than -1 overrides the display digits.
     */
    @Override
    public void updateRange(double maxPrice, double minPrice, int priceRanges, double basePrice, int digis) {

        double diff = Math.abs((maxPrice - minPrice) / priceRanges);
        double logValue = Math.log10(diff);
        double spreadPrice = Math.log10(Math.abs(minPrice));

        if(!isFiniteValue(logValue) || !isFiniteValue(spreadPrice)){
            if(!isFiniteValue(logValue)) {
                if(isFiniteValue(spreadPrice)){
                    logValue = spreadPrice;
                }else{
                    logValue = 0;
                }
            }
        }else{
            logValue = Math.min(logValue, spreadPrice);
        }

        Pair2<Integer, Integer> priceStep = PriceStepValidator.computeStep(logValue, basePrice);
        mExceptDp = priceStep.first;
        mExceptStep = priceStep.second;
        double exceptValue = (mExceptStep / Math.pow(10, mExceptDp));
        double tickValue = mSpreadTable.getTickSize(maxPrice);
        // the step must not be finer than the tick size of the spread table
        if(exceptValue < tickValue) {
            // The tick's plain decimal text gives the exponent, and the tick scaled by it gives
            // the multiplier. Tick 0.25 reads "0.25", so dp 2 and step 25. Tick 5.0 reads "5.0",
            // so dp 1 and step 50, still a value of 5. Text with no point gives dp 0.
            String ret = BigDecimal.valueOf(tickValue).toPlainString();
            int idx = ret.indexOf(".");

            int digitLen;
            if (idx > 0) {
                digitLen = (ret.length() - 1) - idx;
            } else {
                digitLen = 0;
            }
            mExceptDp = digitLen;
            mExceptStep = (int) Math.round(tickValue * Math.pow(10, digitLen));
        }
        if(digis != -1) {
            mStepDigital = digis;
        }else{
            if(mExceptDp < 0) {
                mStepDigital = 0;
            }else{
                mStepDigital = mExceptDp;
            }
        }
    }

    @Override
    protected Pair2<Double, String> findPricePair(double price, boolean isGreat, boolean isForce) {

        // Forced mode with a non-empty table returns the table's nearest spread above or below,
        // looked up with the price narrowed to float. Otherwise the price is rounded with
        // multiplier 1 at the current exponent.
        if ((mSpreadTable.count() > 0) && isForce) {
            double nearestSpread = mSpreadTable.nearestSpread((float) price, isGreat);
            String text = mSpreadTable.formatSpread(nearestSpread);

            return new Pair2<>(nearestSpread, text);
        }

        return findBasicPricePair(price, isGreat);

    }

    /**
     * Candidates come from findBoundedPricePair, which ignores forced mode and rejects a lower
     * candidate equal to minPrice.
     */
    @Override
    public Pair2<Double, String> formatRange(double mPrice, double maxPrice, double minPrice, boolean bUsedFlag_BuySell) {
        Pair2<Double, String> gtPriceTuple = findBoundedPricePair(mPrice, true, maxPrice);
        Pair2<Double, String> ltPriceTuple = findBoundedPricePair(mPrice, false, minPrice);
        Pair2<Double, String> retPricePair = gtPriceTuple;
        if ((gtPriceTuple == PriceFormatter.InvalidPricePair) && (ltPriceTuple == PriceFormatter.InvalidPricePair)) {
            retPricePair = PriceFormatter.InvalidPricePair;
        } else if (gtPriceTuple == PriceFormatter.InvalidPricePair) {
            retPricePair = ltPriceTuple;
        } else if (ltPriceTuple == PriceFormatter.InvalidPricePair) {
        } else {
            double gtDiff = gtPriceTuple.first - mPrice;
            double ltDiff = mPrice - ltPriceTuple.first;
            // The nearer candidate wins, and on a tie bUsedFlag_BuySell keeps the upper one.
            if (gtDiff < ltDiff) {

            } else if (gtDiff > ltDiff) {
                retPricePair = ltPriceTuple;
            } else if (bUsedFlag_BuySell) {

            } else {
                retPricePair = ltPriceTuple;
            }
        }

        // Final check against both bounds, since each candidate was tested against only one limit.
        if( retPricePair != PriceFormatter.InvalidPricePair && (retPricePair.first > maxPrice || retPricePair.first < minPrice)) {

            retPricePair = PriceFormatter.InvalidPricePair;

        }

        return retPricePair;
    }

    @Override
    public Pair2<Double, String> formatWithDigits(double mPrice, double unit, int gtCount, boolean bUsedFlag_BuySell){
        // In forced mode the result is always the table's nearest spread above or below mPrice.
        // The lower one is chosen when it is strictly closer to mPrice. Otherwise the
        // price is searched on a grid within ±unit*gtCount.
        if ((mSpreadTable.count() > 0) && bUsedFlag_BuySell) {
            double gtSpread = mSpreadTable.nearestSpread(mPrice, true);
            double ltSpread = mSpreadTable.nearestSpread(mPrice, false);

            // Price 10.2 between spreads 10.5 and 10.0 gives 0.3 against 0.2, so 10.0 is chosen.
            // On a tie the upper spread stays.
            if ((gtSpread - mPrice) > (mPrice - ltSpread)) {
                gtSpread = ltSpread;
            }

            String text = mSpreadTable.formatSpread(gtSpread);
            return new Pair2<>(gtSpread, text);
        }
        // The span is unit times gtCount; 0.05 with 4 allows ±0.2 around mPrice.
        return searchGridPrice(mPrice, unit * gtCount);
    }

    @Override
    public String formatTime(TimeOfDay time, boolean withSecond)
    {
        // With withSecond the text is hours and minutes; without it, only the hour in the 1–24
        // form of the "kk" pattern.
        if(withSecond){
            return DateUtils.getFormat("HH:mm").format(time.getDate());
        }else
        {
            return  DateUtils.getFormat("kk").format(time.getDate());
        }
    }

    @Override
    public String formatTimeShort(TimeOfDay time, boolean withSecond) {
        // Seconds are shown only when withSecond is set.
        return withSecond ? DateUtils.getFormat("HH:mm:ss").format(time.getDate()) : DateUtils.getFormat("HH:mm").format(time.getDate());
    }
    /**
     * The difference uses the spread table's scale, and + is prefixed only when rising.
     */
    @Override
    public Pair2<Integer, String> rangeOf(double base, double mPrice)
    {
        int trend;
        String text;

        int decimal = mSpreadTable.getScale();
        
        double range = mPrice- base;
        text = mSpreadTable.format(range, decimal);
        if (range < 0) {
            trend = -1;
        } else if (range > 0) {
            trend = 1;

            text = "+" + text;
        } else {
            trend = 0;
        }

        return new Pair2(trend, text);
    }
    /**
     * A lower candidate is rejected even when it equals limitPrice, while an upper one equal to
     * its limit is kept.
     */
    private Pair2<Double, String> findBoundedPricePair(double price, boolean isGreat, double limitPrice) {
        Pair2<Double, String> pair = findBasicPricePair(price, isGreat);
        if (isGreat) {
            if (pair.first > limitPrice) {
                pair = PriceFormatter.InvalidPricePair;
            }
        } else {
            if (pair.first <= limitPrice) {
                pair = PriceFormatter.InvalidPricePair;
            }
        }
        return pair;
    }

    /**
     * Starts at the stored exponent and multiplier and moves to PriceStepValidator.nextStep
     * whenever the nearer rounded candidate lies outside currentPrice ± span. Once the step value
     * is at or below the tick size at currentPrice, currentPrice itself is returned, formatted by
     * the table.
     */
    private Pair2<Double, String> searchGridPrice(double currentPrice, double span) {
        int exp = mExceptDp;
        int startVal = mExceptStep;
        double upperLimit = currentPrice + span;
        double lowerLimit = currentPrice - span;
        double stepValue = mSpreadTable.getTickSize(currentPrice);

        while (true) {
            // A negative exponent uses 0 decimals and also sets the field mStepDigital to 0, which
            // later findPricePair calls read.
            int precision = (exp < 0) ? (mStepDigital = 0) : exp;

            double scale = Math.pow(10, exp);
            Pair2<Double, String> upperPair = PriceStepValidator.roundToStep(currentPrice, true, exp, startVal, precision);
            int workingExp = exp;
            Pair2<Double, String> lowerPair = PriceStepValidator.roundToStep(currentPrice, false, exp, startVal, precision);

            double baseValue = startVal;
            // The price is compared directly with the rounded
            // candidates.
            double normalizedPrice = currentPrice;
            double upperDiff = (upperPair.first - normalizedPrice);
            double lowerDiff = (normalizedPrice - lowerPair.first);

            // On equal distance the upper candidate is taken.
            Pair2<Double, String> selectedCandidate = (upperDiff > lowerDiff) ? lowerPair : upperPair;
            double candidatePrice = selectedCandidate.first;
            String candidateString = selectedCandidate.second;

            double currentStepValue = baseValue / Math.pow(10, exp);
            // This tick test runs before the range test, so a fine enough step returns the price
            // unrounded even if the candidates fall outside the span.
            if (currentStepValue <= stepValue) {
                candidatePrice = currentPrice;
                candidateString = mSpreadTable.formatSpread(candidatePrice);
            } else if (!(candidatePrice <= upperLimit) || !(candidatePrice >= lowerLimit)) {
                // out of range: widen the step and try again
                Pair2<Integer, Integer> steps = PriceStepValidator.nextStep(workingExp, startVal);
                exp = steps.first;
                startVal = steps.second;
                continue;
            }
            return Pair2.of(candidatePrice, candidateString);
        }
    }

    private Pair2<Double, String> findBasicPricePair(double price, boolean isGreat) {
        // Passes 1 as the multiplier in place of mExceptStep, keeping only the exponent.
        return PriceStepValidator.roundToStep(price, isGreat, mExceptDp, 1, mStepDigital);
    }
}
