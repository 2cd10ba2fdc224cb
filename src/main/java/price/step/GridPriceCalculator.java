/*
 * Computes a price step for a chart grid from a price range and rounds prices onto it, serving the
 * PriceConverter interface. updateRange stores the step exponent and multiplier, capped by the
 * spread table's scale, and must run before formatPair or formatRange. formatRange rounds a price
 * up and down, drops a candidate outside its limit and returns the nearer one, with isUp deciding
 * ties. rangeOf and spread build change and percent text for a base and a price, sharing the trend
 * codes -1, 0 and 1.
 */
package price.step;

import app.chart.PriceConverter;
import app.chart.data.ChartInfo;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridPriceCalculator implements PriceConverter {
    private static final Logger logger = LoggerFactory.getLogger(GridPriceCalculator.class);
    protected Spread mSpreadTable;                  //差價
    protected ChartInfo mVolumeTable;               //格線
    /**
     * The step value is mExceptStep / 10^mExceptDp; both fields are rewritten by each updateRange
     * call.
     */
    protected int mExceptDp = 0;
    protected int mExceptStep = 1;
    protected int mStepDigital = 0;

    public GridPriceCalculator(ChartInfo volumeTable, Spread spreadTable) {
        this.mVolumeTable = volumeTable;
        this.mSpreadTable = spreadTable;
    }


    /**
     * Uses the same derivation as BasePriceStep.updateRange, except that the display digits always
     * follow the exponent. Example: max 50, min 40 and 5 ranges give diff 2 and log 0.301, while
     * log10(40) is 1.602, so 0.301 is passed to computeStep with basePrice.
     */
    @Override
    public void updateRange(double maxPrice, double minPrice, int priceRanges, double basePrice) {

        double diff = Math.abs((maxPrice - minPrice) / priceRanges);
        double logValue = Math.log10(diff);
        double spreadPrice = Math.log10(Math.abs(minPrice));

        // A zero-height range or a zero minimum makes its log non-finite. The other value is then
        // used, or 0 when both fail. When only the minimum's log is non-finite, the range log
        // stays.
        if(!isFiniteGridValue(logValue) || !isFiniteGridValue(spreadPrice)){
            if(!isFiniteGridValue(logValue)) {
                if(isFiniteGridValue(spreadPrice)){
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
        int decimal = mSpreadTable.getScale();
        //漲跌表的位數高於聯盟計算
        if (decimal < mExceptDp) {
            mExceptDp = decimal;
            mExceptStep = 1;
        }

        // A negative exponent means a whole-number step, so the text carries no decimals.
        if(mExceptDp < 0) {
            mStepDigital = 0;
        }else{
            mStepDigital = mExceptDp;
        }

        logger.debug("calculateGridGreatStep upPrice = " + maxPrice + ", lowPrice = " + minPrice + ", mExceptDp = " + mExceptDp + ", mExceptStep = " + mExceptStep);
    }

    protected boolean isFiniteGridValue(double value){
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    @Override
    public double getValue() {
        return mExceptStep / Math.pow(10, mExceptDp);
    }

    /**
     * Rounds the price one way onto the current step, with no limit check.
     */
    public Pair2<Double, String> findGridPricePair(double price, boolean isGreat) {

        return findBasicGridPair(price, isGreat);

    }

    /**
     * Upper candidates above limitPrice and lower ones below it become the shared InvalidPricePair
     * sentinel, which formatRange detects by identity.
     */
    @Override
    public  Pair2<Double,String> formatPair(double price, boolean isUp, double limitPrice) {
        Pair2<Double,String> pair = findGridPricePair(price,isUp);
        if(isUp) {
            if (pair.first > limitPrice) {
                pair = PriceConverter.InvalidPricePair;
            }
        }else {
            // A lower candidate that equals limitPrice is kept, as an upper one that equals
            // its limit is kept.
            if (pair.first < limitPrice) {
                pair = PriceConverter.InvalidPricePair;
            }
        }
        return pair;
    }

    /**
     * Each candidate is only checked against its own limit; no final check against both bounds
     * follows.
     */
    @Override
    public Pair2<Double, String> formatRange(double price, double limitUpPrice, double limitDownPrice, boolean isUp) {
        Pair2<Double, String> upPair = formatPair(price, true, limitUpPrice);
        Pair2<Double, String> downPair = formatPair(price, false, limitDownPrice);

        Pair2<Double, String> retPricePair = upPair;

        logger.debug("getGridGreatPrice mPrice = " + price
                + " tradableLargerPrice = " + upPair.second
                + ", tradableSmallerPrice = " + downPair.second);
        if ((upPair == PriceConverter.InvalidPricePair) && (downPair == PriceConverter.InvalidPricePair)) {
            retPricePair = PriceConverter.InvalidPricePair;
        } else {
            if (upPair == PriceConverter.InvalidPricePair) {
                retPricePair = downPair;
            } else {
                if (downPair == PriceConverter.InvalidPricePair) {

                } else {
                    double gtDiff = upPair.first - price;
                    double ltDiff = price - downPair.first;
                    // The nearer candidate wins; on equal distance isUp keeps the upper one,
                    // otherwise the lower. A price of 7.2 between 7.5 and 7.0 gives diffs 0.3 and
                    // 0.2, so 7.0 is returned.
                    if (gtDiff < ltDiff) {

                    } else if (gtDiff > ltDiff) {
                        retPricePair = downPair;
                    } else if (isUp) {

                    } else {
                        retPricePair = downPair;
                    }
                }
            }
        }

        return retPricePair;
    }

    private Pair2<Double, String> findBasicGridPair(double price, boolean isGreat) {
        return PriceStepValidator.roundToStep(price, isGreat, mExceptDp, mExceptStep, mStepDigital);
    }

    @Override
    public String formatTime(int displayType, TimeOfDay time)
    {
        String formatWord = "yyyy/MM/dd";
        // displayType 1 to 6 show month, day and time, and 7 to 12 keep the full date pattern. Any
        // other value passes an empty pattern to DateUtils.getFormat.
        switch (displayType)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                formatWord = "MM/dd HH:mm";
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                break;
            default:
                formatWord = "";
                break;
        }

        return DateUtils.getFormat(formatWord).format(time.getDate());
    }

    @Override
    public String formatPrice(double price) {
        return mSpreadTable.formatSpread(price);
    }

    @Override
    public double getScale()
    {
        int count = mSpreadTable.getScale();
        double value = PriceLimitCalculator.divideWithEpsilon(1.0, Math.pow(10, count)).doubleValue();
        return PriceLimitCalculator.round(value, count);
    }

    @Override
    public Pair2<Integer, String> rangeOf(double mRngBase, double mPrice){
        int trend;
        String text;

        int decimal = mSpreadTable.getScale();

        // The difference is formatted at the spread table's own scale. A + is added only when
        // rising, and the trend is 0 when equal.
        double range = mPrice - mRngBase;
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

    @Override
    public Pair2<Integer, String> spread(double mRngBase, double mPrice){
        int trend;
        String text;
        double mfRangePer = 0;
        if( mRngBase == mPrice){

        }else {
            // Percent change relative to |mRngBase|: base 50 and price 45 give -10.00% with trend
            // -1. Equal values skip the division, so two zeros give 0.00%.
            mfRangePer = ((mPrice - mRngBase) / Math.abs(mRngBase) * 100);
        }
        text = String.format(Locale.US, "%.2f", mfRangePer) + "%";
        if (mfRangePer < 0) {
            trend = -1;
        } else if (mfRangePer > 0) {
            trend = 1;

            text = "+" + text;
        } else {
            trend = 0;
        }
        return new Pair2(trend, text);
    }
}
