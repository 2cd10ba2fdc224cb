/*
 * Turns a chart's price range into a tick step and formats prices, percents, times and change text
 * for the axis. updateRange must run first. It stores the step as an exponent mExceptDp and a
 * multiplier mExceptStep, capped by the spread table's scale. findPricePair, formatPair and
 * formatRangeFull then round prices onto that step. formatRangeFull rounds a price both up and
 * down, drops a candidate past its limit and keeps the nearer one. Percent and spread rounding use
 * the ChartInfo grid step and decimal places rather than the price step.
 */
package price.step;

import app.chart.PriceFormatter;
import app.chart.data.ChartInfo;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.ScaleUnit;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

public class BasePriceStep implements PriceFormatter {

    protected Spread mSpreadTable;              //漲跌表
    protected ChartInfo mVolumeTable;       //週期,單位
    /**
     * Market type code; together with mSST it decides isValid.
     */
    protected int mST;                          //st
    protected int mSST;                         //sst
    protected int mExchange;
    /**
     * The step value is mExceptStep / 10^mExceptDp, so dp 2 and step 5 mean 0.05. Each updateRange
     * call rewrites both fields.
     */
    protected int mExceptDp = 0;
    protected int mExceptStep = 1;
    /**
     * Decimal places used for the text of a rounded price. A negative mExceptDp maps to 0 unless
     * the caller passes explicit digits.
     */
    protected int mStepDigital = 0;

    public BasePriceStep(Spread spreadTable, ChartInfo volumeTable, int st, int sst, int exchange) {
        mSpreadTable = spreadTable;
        mVolumeTable = volumeTable;
        mST = st;
        mSST = sst;
        mExchange = exchange;
    }

    /**
     * Takes the smaller of log10(one range's height) and log10(|minPrice|) as the start exponent.
     * Example: max 110, min 100 and 10 ranges give diff 1 and log 0, while |min| gives log 2, so 0
     * is used. A digis value other than -1 overrides the display digits.
     */
    @Override
    public void updateRange(double maxPrice, double minPrice, int priceRanges, double spread, int digis) {
        double diff = Math.abs((maxPrice - minPrice) / priceRanges);
        double logValue = Math.log10(diff);
        double spreadPrice = Math.log10(Math.abs(minPrice));
        // Equal max and min give log10(0) = -infinity, and a zero or NaN minimum is also
        // non-finite. The finite value is then used alone, or 0 when neither is finite. When only
        // spreadPrice is non-finite, logValue keeps its computed value.
        if(!isFiniteValue(logValue) || !isFiniteValue(spreadPrice)){
            if(!isFiniteValue(logValue)) {
                if(isFiniteValue(spreadPrice)){
                    logValue = spreadPrice;
                }else{
                    logValue = 0;
                }
            }
        }else {
            logValue = Math.min(logValue, spreadPrice);
        }

        Pair2<Integer, Integer> priceStep = PriceStepValidator.computeStep(logValue, spread);
        mExceptDp = priceStep.first;
        mExceptStep = priceStep.second;
        int decimal = mSpreadTable.getScale();
        //漲跌表的位數高於聯盟計算
        if (decimal < mExceptDp) {
            mExceptDp = decimal;
            mExceptStep = 1;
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
    public double getValue() {
        // Step 5 with dp 2 gives 0.05. A negative dp gives a whole step, e.g. dp -1 with step 2
        // gives 20.
        return mExceptStep / Math.pow(10, mExceptDp);
    }

    @Override
    public boolean isValid() {
        // True only for the TW_FUTURE market code with sub-type 1.
        return (mST == MarketType.TW_FUTURE.getVersionCode()) && (mSST == 1);
    }

    protected boolean isFiniteValue(double value){
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    @Override
    public String formatPrice(double price) {
        return mSpreadTable.formatSpread(price);
    }

    protected Pair2<Double, String> findPricePair(double price, boolean isGreat, boolean isForce) {

        // isForce is ignored here; SpreadPriceStep overrides this method to use it.
        return PriceStepValidator.roundToStep(price, isGreat, mExceptDp, mExceptStep, mStepDigital);
    }

    @Override
    public Pair2<Double, String> formatPair(double price, boolean isGreat, double limitPrice, boolean isForce) {
        // A candidate equal to limitPrice is kept. Only one that passes the limit in the rounding
        // direction becomes the shared InvalidPricePair sentinel, which callers detect by
        // identity.
        Pair2<Double, String> pair = findPricePair(price, isGreat, isForce);
        if (isGreat) {
            if (pair.first > limitPrice) {
                pair = PriceFormatter.InvalidPricePair;
            }
        } else {
            if (pair.first < limitPrice) {
                pair = PriceFormatter.InvalidPricePair;
            }
        }
        return pair;
    }

    @Override
    public Pair2<Double, String> formatRange(double price, double maxPrice, double minPrice, boolean isForce) {
        return null;
    }

    @Override
    public Pair2<Double, String> formatRangeFull(double mPrice, double maxPrice, double minPrice, boolean bDetailRoundUp, boolean isForce) {
        // Each candidate is checked against its own limit first. The identity tests below rely on
        // formatPair returning the sentinel instance itself.
        Pair2<Double, String> gtPriceTuple = formatPair(mPrice, true, maxPrice, isForce);
        Pair2<Double, String> ltPriceTuple = formatPair(mPrice, false, minPrice, isForce);

        Pair2<Double, String> retPricePair = gtPriceTuple;
        if ((gtPriceTuple == PriceFormatter.InvalidPricePair) && (ltPriceTuple == PriceFormatter.InvalidPricePair)) {
            retPricePair = PriceFormatter.InvalidPricePair;
        } else if (gtPriceTuple == PriceFormatter.InvalidPricePair) {
            retPricePair = ltPriceTuple;
        } else if (ltPriceTuple == PriceFormatter.InvalidPricePair) {
        } else {
            double gtDiff = gtPriceTuple.first - mPrice;
            double ltDiff = mPrice - ltPriceTuple.first;
            // The nearer candidate wins; on a tie bDetailRoundUp keeps the upper one, otherwise
            // the lower. Candidates 10.05 and 10.00 around 10.03 give diffs 0.02 and 0.03, so
            // 10.05 is kept.
            if (gtDiff < ltDiff) {

            } else if (gtDiff > ltDiff) {
                retPricePair = ltPriceTuple;
            } else if (bDetailRoundUp) {

            } else {
                retPricePair = ltPriceTuple;
            }
        }

        // Checks both bounds again, since the upper candidate was only tested against maxPrice and
        // the lower one only against minPrice.
        if(retPricePair != PriceFormatter.InvalidPricePair && (retPricePair.first > maxPrice || retPricePair.first < minPrice)) retPricePair = PriceFormatter.InvalidPricePair;
        return retPricePair;
    }

    @Override
    public String formatPercent(double value) {


        // The pattern's decimals follow the grid step. Step 5 with 2 decimal places gives 0.05, so
        // the pattern is #0.00 and 12.3 prints as 12.30. A whole value such as 100 with 2 places
        // gives 1.0, which yields the pattern ## and no decimals.
        float fDecimal = (float) mVolumeTable.getGridStep()
                / (float)(Math.pow(10, mVolumeTable.getDecimalPlaces()));



        int intValue = (int) fDecimal;
        StringBuffer sbPattern = new StringBuffer();
        sbPattern.append("#");
        if (fDecimal == (float)intValue) {
            String strIntValue = String.valueOf(intValue);
            sbPattern.append("#");
        } else {
            String[] aryDecimalPart = String.valueOf(fDecimal).split("\\.");
            sbPattern.append("0");
            sbPattern.append(".");
            for (int i = 0; i < aryDecimalPart[1].length(); i++) {
                sbPattern.append("0");
            }
        }

        DecimalFormat x = new DecimalFormat(sbPattern.toString(),
                QuoteFormatUtil.m_symbols_us);
        return x.format(value);

    }

    @Override
    public double spread(double basePrice, double mValue) {



        int volumePrecision = mVolumeTable.getGridStep();
        int decimal = mVolumeTable.getDecimalPlaces();

        // The cast truncates toward zero. A negative basePrice keeps its minus sign, and that sign
        // counts as one digit in the length below.
        String priceString = String.valueOf((int)basePrice);
        // rounding unit grows with the number of integer digits of the value
        double q = 0;
        if (mValue > volumePrecision) {
            int digit = priceString.length();
            if (digit > 1) {
                q = Math.pow((double) 10, digit  + decimal - 2);
            } else {
                q = Math.pow((double) 10, decimal);
            }


        } else {
            // Example for this branch: grid step 5, decimal 2 and mValue of 5 or less give q = 10
            // and maxLen = 50. Then 12.34 becomes round(1234/50) = 25, times 50 and divided by
            // 100, which is 12.5.
            q = Math.pow((double) 10, decimal - 1);
        }
        // Worked example: grid step 5, decimal 2, basePrice 1234, mValue above 5. Then q =
        // 10^(4+2-2) = 10^4, maxLen = 50000, and the result is round(123400/50000)*50000/100 =
        // 1000. maxLen is kept at 1 or more (q below 1 with a small step, or a step of 0), so the
        // division is never by zero.
        int maxLen = Math.max(1, (int)(volumePrecision * q));
        // Math.round returns a long, so the product with maxLen is formed as a long before it is
        // divided by the power of ten.
        double newQuantity = Math.round(basePrice * Math.pow((double) 10, decimal) / maxLen) * maxLen / Math.pow((double) 10, decimal);

        return newQuantity;

    }

    @Override
    public String formatTime(TimeOfDay time, boolean withSecond) {
        // withSecond is ignored; the result is always hours and minutes.
        return DateUtils.getFormat("HH:mm").format(time.getDate());
    }

    @Override
    public String formatTimeShort(TimeOfDay time, boolean withSecond) {
        return DateUtils.getFormat("HH:mm").format(time.getDate());
    }

    @Override
    public Pair2<Integer, String> rangeOf(double y1, double y2) {
        int trend;
        double range;
        String diff;
        double mfRangePer = 0;
        // Equal values skip the division, so y1 = y2 = 0 yields 0.00% rather than NaN.
        if( y1 == y2){

        }else {
            mfRangePer = ((y2 - y1) / Math.abs(y1)*100);
        }

        diff = String.format(Locale.US, "%.2f", mfRangePer) + "%";
        range  = mfRangePer;
        if(range < 0) {
            trend = -1;
        }else if(range > 0){
            trend = 1;
            diff = "+" + diff;
        }else {
            trend = 0;
        }
        return new Pair2<Integer, String>(trend, diff);
    }

    @Override
    public String formatWithScale(double value, int scale) {
        // A scale of -1 or 0 means no unit; the text comes from VolumeScaleCalculator, with
        // mExchange passed in the position of its sst argument. Any other scale rounds half-up to
        // two decimals, drops trailing zeros and appends the unit text, e.g. 3.14159 becomes 3.14
        // plus the unit. NaN or an infinite value throws NumberFormatException from the BigDecimal
        // constructor.
        if(scale == -1 || scale == 0) {
            return VolumeScaleCalculator.formatVolumeText(value, mST, mExchange);
        }else {
            double d = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            return new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(d) + ScaleUnit.fromValue(scale).getText();
        }

    }

    @Override
    public double getScale() {
        // One unit of the table's last decimal, rounded to that many places; scale 3 gives 0.001.
        int count = mSpreadTable.getScale();
        double value = PriceLimitCalculator.divideWithEpsilon(1.0,Math.pow(10, count)).doubleValue();
        return PriceLimitCalculator.round(value,count);
    }

    @Override
    public Pair2<Double, String> formatWithDigits(double price, double limitPrice, int digits, boolean isForce) {
        return null;
    }
}
