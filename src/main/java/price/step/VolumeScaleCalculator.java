/*
 * Computes a step for a volume axis and rounds volumes onto it with unit text attached.
 * calculateVolumeStep must run first. It picks a volume unit from maxVolume, scales the volume
 * into that unit and derives the step from the scaled range. It also records whether the market
 * code is one of three TW codes, which adds a factor of 10000 to the unit conversions.
 * findVolumePricePair converts a value into unit terms, rounds it and converts back, and
 * getNearestVolumePrice picks the nearer of its up and down results within limits. Two static
 * helpers format a volume with its unit.
 */
package price.step;

import app.chart.PriceFormatter;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;

import java.math.BigDecimal;

public class VolumeScaleCalculator {

    protected int mExceptDp = 0;
    protected int mExceptStep = 1;
    protected int mStepDigital = 0;
    /**
     * The unit chosen by the last calculateVolumeStep. Its bid decimal is the divisor into unit
     * terms, and its desc is the suffix of rounded text.
     */
    protected VolumeUnit mScale;
    protected StockDetail mSymbolBaseInfo;
    /**
     * True for the TW_TSE, TW_SECTOR and TW_DJSECTOR codes; it selects the 10000 factor in
     * toRawUnits and toDisplayUnits.
     */
    protected boolean mIsTw;

    public VolumeScaleCalculator(StockDetail symbolBaseInfo) {
        this.mSymbolBaseInfo = symbolBaseInfo;
        this.mScale = VolumeUnit.VolumeBase;
    }

    public void calculateVolumeStep(int st, int sst, double maxVolume, double minVolume, int priceRanges, double basePrice) {

        if(st == MarketType.TW_TSE.getVersionCode() || st == MarketType.TW_SECTOR.getVersionCode() || st == MarketType.TW_DJSECTOR.getVersionCode()){
            mIsTw = true;
        }else{
            mIsTw = false;
        }
        // The unit and the numeric text come from the same formatVolume input. When that unit is
        // the base unit, formatShortVolume may pick a shorter unit and text for the number.
        mScale = PriceStepValidator.formatVolume(st, sst, new BigDecimal(maxVolume)).second;
        //convert to minScale
        double dVol = Double.parseDouble(PriceStepValidator.formatVolume(st, sst, new BigDecimal(maxVolume)).first);


        if(mScale == VolumeUnit.VolumeBase){
            mScale = PriceStepValidator.formatShortVolume(new BigDecimal(dVol)).second;
            dVol = Double.parseDouble(PriceStepValidator.formatShortVolume(new BigDecimal(dVol)).first);
        }

        // basePrice is scaled into the chosen unit before computeStep sees it.
        basePrice = basePrice / mScale.getBidDecimal().doubleValue();

        // The range runs from zero to the scaled maximum: dVol 500 with 5 ranges gives diff 100
        // and log 2.
        double diff = Math.abs(dVol - 0.0) / priceRanges;
        double logValue = Math.log10(diff);

        // A zero maximum gives log10(0) = -infinity, which falls back to 0.
        logValue = isFiniteVolumeValue(logValue) ? logValue : 0;

        Pair2<Integer, Integer> priceStep = PriceStepValidator.computeStep(logValue, basePrice);
        mExceptDp = priceStep.first;
        mExceptStep = priceStep.second;
        double value =  mExceptStep / Math.pow(10, mExceptDp);
        // In the base unit a step below 1 is raised to 1, so volumes round to whole units.
        if(mScale == VolumeUnit.VolumeBase){
            if( value < 1){
                mExceptDp = 0;
                mExceptStep = 1;
            }
        }

        if(mExceptDp < 0) {
            mStepDigital = 0;
        }else{
            mStepDigital = mExceptDp;
        }
    }

    public double getVolumeStep(){
        // Turns the step from unit terms back into raw volume. With a unit factor of 1000 and step
        // 5, a non-TW market gives 5000 and a TW one 0.5.
        return toDisplayUnits(mExceptStep / Math.pow(10, mExceptDp));

    }

    private boolean isFiniteVolumeValue(double value){
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /**
     * Inverse of toDisplayUnits: 5000 with a factor of 1000 gives 5 off TW, and 50000 on TW.
     */
    private double toRawUnits(double value) {
        double baseValue;
        if (mIsTw) {
            baseValue = 10000.0 * value;
            return baseValue / mScale.getBidDecimal().doubleValue();
        } else {
            baseValue = value;
            return baseValue / mScale.getBidDecimal().doubleValue();
        }

    }

    private double toDisplayUnits(double value) {
        // new BigDecimal(double) throws NumberFormatException for NaN or infinity.
        BigDecimal bdValue = new BigDecimal(value);
        if (mIsTw) {
            BigDecimal product = mScale.getBidDecimal().multiply(bdValue);
            return product.doubleValue() / 10000;
        } else {
            BigDecimal product = bdValue.multiply(mScale.getBidDecimal());
            return product.doubleValue();
        }
    }

    //region Delegate static methods


    public static Pair2<String, String> formatVolumeWithUnit(double quantity, int st, int sst) {
        // A null unit from getUnit becomes an empty string; the number text comes from
        // formatVolumeText.
        String scaleDesc = PriceStepValidator.getUnit(st, sst);
        String scaleKey = (scaleDesc != null) ? scaleDesc : "";

        String volumeText = formatVolumeText(quantity, st, sst);

        return Pair2.of(volumeText, scaleKey);
    }

    public static String formatVolumeText(double quantity, int st, int sst) {
        // Double.toString hands BigDecimal the shortest decimal text, so 0.1 stays 0.1 rather than
        // the long binary expansion that new BigDecimal(0.1) holds.
        Pair2<String, VolumeUnit> volumeParts = PriceStepValidator.formatVolume(st, sst, new BigDecimal(Double.toString(quantity)));
        String numericPart = volumeParts.first;
        VolumeUnit unit = volumeParts.second;
        return numericPart + unit.getDesc();
    }

    //endregion  Delegate static methods

    public Pair2<Double, String> getNearestVolumePrice(double currentPrice, double upperLimit, double lowerLimit, boolean isBuyOrder) {
        // 獲取上下邊界的備選價格
        Pair2<Double, String> aboveResult = findVolumePricePair(currentPrice, true);
        Pair2<Double, String> belowResult = findVolumePricePair(currentPrice, false);

        Pair2<Double, String> outputPrice = aboveResult;

        // 處理所有邊界情況的條件判斷
        if (aboveResult == PriceFormatter.InvalidPricePair && belowResult == PriceFormatter.InvalidPricePair) {
            outputPrice = PriceFormatter.InvalidPricePair;
        } else if (aboveResult != PriceFormatter.InvalidPricePair) {
            if (belowResult == PriceFormatter.InvalidPricePair) {
                outputPrice = aboveResult;
            } else {
                double aboveDiff = aboveResult.first - currentPrice;
                double belowDiff = currentPrice - belowResult.first;

                // The nearer result wins: 12 between 15 and 10 gives diffs 3 and 2, so 10 is
                // returned. On a tie a buy order keeps the upper result, and a non-buy order
                // always takes the lower one unless the upper is strictly nearer.
                if (aboveDiff < belowDiff) {
                    outputPrice = aboveResult;
                } else if (aboveDiff > belowDiff || !isBuyOrder) {
                    outputPrice = belowResult;
                }
            }
        } else {
            outputPrice = belowResult;
        }

        // 檢查結果是否在有效範圍內
        if (outputPrice != PriceFormatter.InvalidPricePair &&
                (outputPrice.first > upperLimit || outputPrice.first < lowerLimit)) {
            outputPrice = PriceFormatter.InvalidPricePair;
        }

        return outputPrice;
    }

    /**
     * The returned number is in raw units, while the text is the rounded number in unit terms with
     * the unit desc appended.
     */
    public Pair2<Double, String> findVolumePricePair(double currentPrice, boolean isAbove) {
        // 轉換輸入值
        double normalizedPrice = toRawUnits(currentPrice);

        // 獲取基本價格對
        Pair2<Double, String> basicPair = findBasicVolumePair(normalizedPrice, isAbove);

        return basicPair;
    }

    private Pair2<Double, String> findBasicVolumePair(double price, boolean isGreat) {
        Pair2<Double, String> pricePair = PriceStepValidator.roundToStep(price, isGreat, mExceptDp, mExceptStep, mStepDigital);

        double numericValue = pricePair.first;
        String displayString = pricePair.second;

        // 應用單位轉換
        double adjusted = toDisplayUnits(numericValue);
        // The text is not converted back, so raw 0.5 on a TW market with a unit factor of 1000
        // reads as the rounded 5 plus the unit desc.
        displayString = displayString + mScale.getDesc();

        // 返回調整後的價格對
        return new Pair2<>(adjusted, displayString);
    }
}
