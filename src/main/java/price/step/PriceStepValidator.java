/*
 * Static helpers for quote display and price entry. getUnit maps a market code, and for STOCK also
 * the exchange, to a unit label from a map built once from ThemeManager texts. formatVolume picks
 * a formatter by raw market and exchange codes, and each formatter returns the text together with
 * the VolumeUnit it was scaled to. computeStep, nextStep and roundToStep walk a ladder of step
 * sizes and snap a value onto the chosen step. isValidTick and isAlignedToTicks check a typed
 * price against tick sizes from the SpreadTable held in AppObjectStore.
 */
package price.step;

import android.util.SparseArray;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceStepValidator {

    /**
     * Used as the divide scale by formatShortVolume, formatChineseVolume, formatHundredMillion and
     * the larger branch of formatTenThousand, always rounding half up.
     */
    public static final int DividScale = 2; // 除法之浮點數精度
    /**
     * Used only by formatTenThousand when the volume's integer part is below 100.
     */
    public static final int DividScale_Four = 4; // 除法之浮點數精度(4位)

    private static final Logger logger = LoggerFactory.getLogger(PriceStepValidator.class);
    /**
     * Null until the first getUnit call; any code never put into the map makes get return null.
     */
    protected static SparseArray<String> mSTUnitStringMap = null;

    /**
     * Reads the three texts once and later getUnit calls reuse them, so labels stay as
     * ThemeManager gave them at first use.
     */
    private static void initUnitStrings(){
        if(mSTUnitStringMap == null) {
            String stockname = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_StockUnit);
            String futurename = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_FutureUnit);
            String chinaName = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_ChinaUnit);

            mSTUnitStringMap = new SparseArray<String>();
            mSTUnitStringMap.put(MarketType.TW_STOCK.getVersionCode(), stockname);
            mSTUnitStringMap.put(MarketType.TW_TSE.getVersionCode(), "");
            mSTUnitStringMap.put(MarketType.TW_SECTOR.getVersionCode(), "");
            mSTUnitStringMap.put(MarketType.TW_ADV.getVersionCode(), "");
            mSTUnitStringMap.put(MarketType.TW_FUTURE.getVersionCode(), futurename);
            mSTUnitStringMap.put(MarketType.TW_FUTURESPOT.getVersionCode(),"");
            mSTUnitStringMap.put(MarketType.TW_OPTION.getVersionCode(), futurename);
            mSTUnitStringMap.put(MarketType.TW_OPTIONSPOT.getVersionCode(), "");
            mSTUnitStringMap.put(MarketType.TW_EMGSTOCK.getVersionCode(), stockname);
            mSTUnitStringMap.put(MarketType.SG_FUTURE.getVersionCode(), futurename);
            mSTUnitStringMap.put(MarketType.SG_FUTURESPOT.getVersionCode(), "");
            mSTUnitStringMap.put(MarketType.INDEX.getVersionCode(), "");
            //China
            mSTUnitStringMap.put(MarketType.STOCK.getVersionCode(), chinaName);
            mSTUnitStringMap.put(MarketType.FOREX.getVersionCode(), "");
            mSTUnitStringMap.put(MarketType.FUTURE.getVersionCode(), "");
            mSTUnitStringMap.put(MarketType.FUTURESPOT.getVersionCode(), "");
        }
    }

    public static String getUnit(int market, int exchange ) {
        initUnitStrings();

        String unit = null;
        // For the STOCK market, only the SH and SZ exchanges get the China unit; any other
        // exchange gets an empty string.
        if(MarketType.STOCK.getVersionCode() == market) {
            if(exchange == Exchange.SH.getID() || exchange == Exchange.SZ.getID())
                unit =  mSTUnitStringMap.get(market);
            else
                unit = "";

        }else{
            // Other markets read the map directly, so an unmapped market code yields null rather
            // than an empty string.
            unit =  mSTUnitStringMap.get(market);
        }
        return unit;
    }


    /**
     * A null vol throws NullPointerException at its first use. Markets 15 and 16 also branch on
     * exchange. In market 16, every exchange other than 8 and 9 ends in formatShortVolume, as does
     * any market code that is not listed.
     */
    public static Pair2<String, VolumeUnit> formatVolume(int market, int exchange, BigDecimal vol) {

        Pair2<String, VolumeUnit> strUnitPair = null;

        //format and unit depend on the market code and, for some markets, the exchange code
        switch(market) {
            case 1:
                strUnitPair = Pair2.of(new DecimalFormat("#0", QuoteFormatUtil.m_symbols_us).format(vol), VolumeUnit.VolumeBase);
                break;
            case 2:
            case 3:
            case 4:
                strUnitPair = formatTenThousand(vol);
                break;
            case 6:
            case 7:
            case 9:
            case 10:
            case 13:
            case 14:
            case 19:
                strUnitPair = Pair2.of(new DecimalFormat("#0", QuoteFormatUtil.m_symbols_us).format(vol), VolumeUnit.VolumeBase);
                break;
            case 12:
                strUnitPair = formatThreeDecimals(vol);
                break;
            case 15: {
                switch (exchange) {
                    case 57:
                    case 8:
                    case 9:
                    case 7:
                        strUnitPair = formatHundredMillion(vol);
                        break;
                    default:
                        strUnitPair = formatShortVolume(vol);
                        break;
                }
            }
                break;
            case 16: {
                switch (exchange) {
                    case 8:
                    case 9:
                        strUnitPair = formatLargeCount(vol);
                        break;
                    case 12:
                    case 62:
                    case 10:
                    case 11:
                        strUnitPair = formatShortVolume(vol);
                        break;
                    default:
                        strUnitPair = formatShortVolume(vol);
                        break;
                }

            }
                break;
            case 17:
                // Prints at most two fraction digits and none for whole values: 12.5 gives "12.5"
                // and 12 gives "12".
                strUnitPair = Pair2.of(new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(vol), VolumeUnit.VolumeBase);
                break;
            case 18:
                strUnitPair = formatShortVolume(vol);
                break;
            default:
                strUnitPair = formatShortVolume(vol);
                break;
        }

        return strUnitPair;
    }

    /**
     * Divides by Volume10K's value. Volumes whose intValue, with the fraction dropped, is below
     * 100 (all negatives included) use four-place division, and others use two; the "#0.##"
     * pattern then prints at most two fraction digits either way.
     */
    private static Pair2<String, VolumeUnit> formatTenThousand(BigDecimal vol) {
        if(vol.intValue() < 100){
            BigDecimal bdVol2 = vol.divide(VolumeUnit.Volume10K.getBidDecimal() ,  DividScale_Four, BigDecimal.ROUND_HALF_UP);
            String strVol2 = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(bdVol2);
            return Pair2.of(strVol2, VolumeUnit.Volume100M);
        }else{
            BigDecimal bdVol2 = vol.divide(VolumeUnit.Volume10K.getBidDecimal() ,  DividScale, BigDecimal.ROUND_HALF_UP);
            String strVol2 = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(bdVol2);
            return Pair2.of(strVol2, VolumeUnit.Volume100M);
        }
    }

    private static Pair2<String, VolumeUnit> formatHundredMillion(BigDecimal vol) {
        // Always prints two fraction digits: a quotient of 3.5 prints as "3.50".
        BigDecimal bdHundM = vol.divide(VolumeUnit.Volume100M.getBidDecimal() , DividScale, BigDecimal.ROUND_HALF_UP);
        String strHundM = new DecimalFormat("#0.00", QuoteFormatUtil.m_symbols_us).format(bdHundM);
        return Pair2.of(strHundM, VolumeUnit.Volume100M);
    }

    //three decimals only when the value has a fraction
    private static Pair2<String, VolumeUnit> formatThreeDecimals(BigDecimal vol) {

        VolumeUnit volumeUnit = VolumeUnit.VolumeBase;
        // For example, 12.5 first prints "12.5", and the point switches it to "12.500", while 12
        // stays "12".
        String strVol = new DecimalFormat("#0.###", QuoteFormatUtil.m_symbols_us).format(vol);
        if( strVol.indexOf(".") >= 0 ){
            strVol = new DecimalFormat("#0.000", QuoteFormatUtil.m_symbols_us).format(vol);
        }

        return Pair2.of(strVol, volumeUnit);
    }

    private static Pair2<String, VolumeUnit> formatLargeCount(BigDecimal vol) {
        VolumeUnit volumeUnit;
        String strVol ;
        // intValue drops the fraction, so 99999.9 still counts as below 100000 and prints with no
        // decimals (as 100000) under VolumeBase. Larger values are divided by Volume10K's value to
        // one place.
        if(vol.intValue() < 100000){
            volumeUnit = VolumeUnit.VolumeBase;
            strVol = new DecimalFormat("#0", QuoteFormatUtil.m_symbols_us).format(vol);
        }else{
            BigDecimal bdVol = vol.divide(VolumeUnit.Volume10K.getBidDecimal() , 1, BigDecimal.ROUND_HALF_UP);
            volumeUnit = VolumeUnit.Volume10K;
            strVol = new DecimalFormat("#0.#", QuoteFormatUtil.m_symbols_us).format(bdVol);
        }
        return Pair2.of(strVol, volumeUnit);
    }

    /**
     *  Picks a K/M/B unit by the magnitude of vol and formats the scaled value.
     */
    public static Pair2<String, VolumeUnit> formatShortVolume(BigDecimal vol) {

        VolumeUnit newVolumeUnit ;
        String strNewVol ;
        // Thresholds are tested from the largest down against abs(vol), so a negative volume gets
        // the same unit as its magnitude; compareTo != -1 means the value is at least the
        // threshold. In each of the B, M and K bands, the top rung prints without decimals and the
        // lower rungs print up to two.
        if( vol.abs().compareTo(VolumeUnit.Volume100B.getBidDecimal()) != -1 ){
            newVolumeUnit = VolumeUnit.VolumeB;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0", QuoteFormatUtil.m_symbols_us).format(newVol);
        }else if( vol.abs().compareTo(VolumeUnit.Volume10B.getBidDecimal()) != -1 ){
            newVolumeUnit = VolumeUnit.VolumeB;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(newVol);
        }else if( vol.abs().compareTo(VolumeUnit.VolumeB.getBidDecimal()) != -1 ){
            newVolumeUnit = VolumeUnit.VolumeB;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(newVol);

        }else if( vol.abs().compareTo(VolumeUnit.Volume100M.getBidDecimal()) != -1 ){
            newVolumeUnit = VolumeUnit.VolumeM;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0", QuoteFormatUtil.m_symbols_us).format(newVol);
        }else if( vol.abs().compareTo(VolumeUnit.Volume10M.getBidDecimal()) != -1 ){
            newVolumeUnit = VolumeUnit.VolumeM;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(newVol);
        }else if( vol.abs().compareTo(VolumeUnit.VolumeM.getBidDecimal()) != -1 ){
            newVolumeUnit = VolumeUnit.VolumeM;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(newVol);

        }else if( vol.abs().compareTo(VolumeUnit.Volume100K.getBidDecimal()) != -1 ){
            newVolumeUnit = VolumeUnit.VolumeK;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0", QuoteFormatUtil.m_symbols_us).format(newVol);
        }else if( vol.abs().compareTo(VolumeUnit.Volume10K.getBidDecimal()) != -1 ){
            double dNaN = vol.doubleValue();
            newVolumeUnit = VolumeUnit.VolumeK;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            // The multiple-of-1000 test uses the raw double. For 25500, (int)(25.5) * 1000.0 is
            // 25000, which is not equal, so one decimal is shown; 25000 would print with no
            // decimals.
            strNewVol = ((int)(dNaN  / 1000)) * 1000.0 == dNaN ?  new DecimalFormat("#0", QuoteFormatUtil.m_symbols_us).format(newVol) :  new DecimalFormat("#0.#", QuoteFormatUtil.m_symbols_us).format(newVol);
        }else{
            // Below every threshold, the value is divided by VolumeBase's value and printed with
            // up to two decimals.
            newVolumeUnit = VolumeUnit.VolumeBase;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(newVol);

        }

        return Pair2.of(strNewVol, newVolumeUnit);

    }

    /**
     *  chinese vol
     */
    public static Pair2<String, VolumeUnit> formatChineseVolume(BigDecimal vol) {

        VolumeUnit newVolumeUnit ;
        String strNewVol ;

        // Uses the same pattern with only two scaled units, Volume100M and Volume10K. In the 10K
        // band, the choice between no decimals and one decimal tests against a literal 10000:
        // 35000 gives (int)3.5 * 10000.0 = 30000, which is not equal, so one decimal is shown.
        if( vol.abs().compareTo(VolumeUnit.Volume100M.getBidDecimal()) != -1 ){
            newVolumeUnit = VolumeUnit.Volume100M;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0", QuoteFormatUtil.m_symbols_us).format(newVol);
        }else if( vol.abs().compareTo(VolumeUnit.Volume10K.getBidDecimal()) != -1 ){
            double dNaN = vol.doubleValue();
            newVolumeUnit = VolumeUnit.Volume10K;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = ((int)(dNaN  / 10000)) * 10000.0 == dNaN ?  new DecimalFormat("#0", QuoteFormatUtil.m_symbols_us).format(newVol) :  new DecimalFormat("#0.#", QuoteFormatUtil.m_symbols_us).format(newVol);
        }else{
            newVolumeUnit = VolumeUnit.VolumeBase;
            BigDecimal newVol = vol.divide(newVolumeUnit.getBidDecimal(), DividScale, BigDecimal.ROUND_HALF_UP);
            strNewVol = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(newVol);
        }

        return Pair2.of(strNewVol, newVolumeUnit);

    }

    /**
     * Steps through 8, 6, 5, 4, 2, 1 per decade until the step is under 10^digits;
     * falls back to the previous step once a step drops below limit.
     *
     * @param digits
     * @param limit
     * @return Pair of (exponent, step)
     */
    public static Pair2<Integer, Integer> computeStep(double digits, double limit) {
        // The pair (nExp, n8vs5) stands for the step n8vs5 / 10^nExp and starts at 8 *
        // 10^(int)digits. Trace with digits 2 and limit 3: 800, 600, 500, 400, 200 and 100 all
        // reach _1stop 100 and are saved; then nExp -1 with 8 gives 80, which is below 100 but not
        // below 3, so (-1, 8) is returned. With limit 90, 80 falls below the limit, so the saved
        // (-2, 1), step 100, is returned.
        double _1stop = Math.pow(10, digits);
        int nExp = 0 - ((int)digits);
        // _nExp and _n8vs5 hold the last candidate at or above _1stop. Before any is saved they
        // equal the start, so if the first step is already below limit, the start itself is
        // returned.
        int _nExp = nExp;
        int n8vs5 = 8;
        int _n8vs5 = 8;
        // Ends for any positive _1stop, since each step shrinks s toward zero.
        while (true) {
            double s = n8vs5 / Math.pow(10, nExp);

            if (s < limit) {
                nExp = _nExp;
                n8vs5 = _n8vs5;
                break;
            } else if (s < _1stop) {
                break;
            } else {
                _nExp = nExp;
                _n8vs5 = n8vs5;
            }
            Pair2<Integer, Integer> newstep = nextStep(nExp, n8vs5);
            nExp = newstep.first;
            n8vs5 = newstep.second;
        }

        return Pair2.of(nExp, n8vs5);
    }

    /**
     * Moves one rung down the ladder. Any other n8vs5, including 1, moves to the next decade as
     * (nExp + 1, 8), a tenth of the current decade's 8 step.
     */
    public static Pair2<Integer, Integer> nextStep(int nExp, int n8vs5) {
        if (n8vs5 == 8) {
            return Pair2.of(nExp, 6);
        } else if (n8vs5 == 6) {
            return Pair2.of(nExp, 5);
        } else if (n8vs5 == 5) {
            return Pair2.of(nExp, 4);
        } else if (n8vs5 == 4) {
            return Pair2.of(nExp, 2);
        } else if (n8vs5 == 2) {
            return Pair2.of(nExp, 1);
        } else {
            return Pair2.of(nExp+1, 8);
        }
    }

    public static Pair2<Double, String> roundToStep(double limit, boolean isUp, int nExp, int n8vs5, int digits) {

        // Trace with limit 123.4, isUp, nExp -1, n8vs5 8 and digits 0: _1 is 0.1 and limit * _1 is
        // about 12.34. Divided by 8 that is about 1.5425, which rounds to 1.5 at one place; ceil
        // gives 2 and gap is 2 * 8 = 16. Then 16 / 0.1 rounds to 160 and the text is "160".
        double _1 = Math.pow(10, nExp);
        double middle = 0.0;

        // Rounding to digits + 1 places strips the added epsilons, so a quotient that is exactly
        // whole is not pushed to the next integer by ceil.
        middle = PriceLimitCalculator.round(PriceLimitCalculator.divideWithEpsilon(
                PriceLimitCalculator.multiplyWithEpsilon(limit,_1),(double)n8vs5), digits+1);

        double temp = ( isUp ? Math.ceil(middle) : Math.floor(middle)  )   ;
        // The (int) cast only drops the ".0", since temp is already whole after ceil or floor.
        double gap =  ((int)temp  ) * n8vs5;

        gap = PriceLimitCalculator.round(PriceLimitCalculator.divideWithEpsilon( gap, _1), digits);

        // Locale.US fixes the decimal separator. digits must be non-negative, or the built format
        // string is invalid and String.format throws.
        String text = String.format(Locale.US, "%." + digits + "f", gap);
        return new Pair2<>(gap, text);
    }


    /**
     * 判斷字串是否為數字, 並且為最小spread之倍數
     *
     * @param value
     * @param market, for spreadtable
     * @param exchange, for spreadtable
     * @return boolean
     */
    public static boolean isValidTick(String value, int market, int exchange) {
        boolean isvalid = false;

        // Returns false without any lookup when exchange is not positive or value fails
        // TradeUtil.isNumeric.
        if (exchange > 0 && TradeUtil.isNumeric(value)) {
            SpreadTable spreadTable = (SpreadTable) AppObjectStore.get(DataTableType.SpreabTable);
            Spread spread = spreadTable.getSpread(market, exchange);
            double v = Double.parseDouble(value);
            // The tick is taken at the entered price v, whereas isAlignedToTicks asks for it at
            // 0.0.
            double ts = spread.getTickSize( v );

            // Scales the tick to an integer by its printed decimal count. Tick 0.05 prints "0.05",
            // so nexp is 2 and baseMin is 5; price 10.15 scales to 1015 with remainder 0 and is
            // valid, while 10.12 gives 1012 with remainder 2 and is invalid.
            int nexp = decimalPlaces(String.valueOf(ts));
            double basevalue = Math.pow(10, nexp);

            double baseMin = PriceLimitCalculator.multiply2((Double) ts, Math.pow(10, (double) nexp));

            if (baseMin > 0.0) {
                double modResult = (double) PriceLimitCalculator.remainder2((PriceLimitCalculator.multiply2(basevalue, v)).doubleValue(), baseMin);
                if (modResult == 0.0)
                    isvalid = true;

            }
        }

        return isvalid;
    }

    /**
     * 判斷字串之價格是否為兩個spread table所選最小跳動單位之整數倍
     *
     * @param value: price string
     * @param leftMarket, for spreadtable
     * @param leftPrecise, for spreadtable
     * @param sRefMarket, for spreadtable
     * @param sRefPrecise, for spreadtable
     * @return boolean
     */

    public static boolean isAlignedToTicks(String value, int leftMarket, int leftPrecise, int sRefMarket, int sRefPrecise) {

        // Any negative market or non-positive precise skips the check and accepts the value.
        if( leftMarket < 0 || leftPrecise <= 0 || sRefMarket < 0 || sRefPrecise <= 0)
            return true;

        SpreadTable spreadTable = (SpreadTable) AppObjectStore.get(DataTableType.SpreabTable);
        Spread leftSpread = spreadTable.getSpread(leftMarket, leftPrecise);
        Spread sRefSpread = spreadTable.getSpread(sRefMarket, sRefPrecise);

        // A non-numeric value throws NumberFormatException here, since nothing checks it first.
        double v = Double.parseDouble(value);

        // Both ticks are read at price 0.0 and turned into integer numerators over 10^places; for
        // example, 0.05 gives numerator 5 with places 2.
        double leftArrowMin = leftSpread.getTickSize(0.0);
        double sRefMin = sRefSpread.getTickSize( 0.0);

        int left_nexp = decimalPlaces(String.valueOf(leftArrowMin));
        int sRef_nexp = decimalPlaces(String.valueOf(sRefMin));

        int leftNominator = (int) PriceLimitCalculator.multiply2(Math.pow(10, (double) left_nexp), (Double) leftArrowMin).doubleValue();
        int sRefNominator = (int) PriceLimitCalculator.multiply2(Math.pow(10, (double) sRef_nexp), (Double) sRefMin).doubleValue();
        int nexp = left_nexp;
        // The side with the larger precise supplies the numerator and the scale. On a tie, the
        // sRef numerator with nexp = sRefPrecise is used when the cross-scaled test holds; for
        // example, both precise 2 with ticks 0.05 and 0.01 compare 5 >= 1 and pick numerator 1.
        // Otherwise the left numerator with nexp = leftPrecise is used.
        if(leftPrecise > sRefPrecise){
            nexp = left_nexp;
        }else if(sRefPrecise > leftPrecise){
            nexp = sRef_nexp;
            leftNominator = sRefNominator;
        }else{ //equal
            if(leftNominator * Math.pow(10, (double)(sRefPrecise - sRef_nexp)) >= sRefNominator * Math.pow(10, (double)(leftPrecise - left_nexp))){
                nexp = sRefPrecise;
                leftNominator = sRefNominator;
            }else{
                nexp = leftPrecise;
            }
        }

        // abs makes the sign irrelevant: -10.15 and 10.15 both scale to 1015 at nexp 2.
        double dnary = PriceLimitCalculator.multiply2( Math.abs(v),  Math.pow(10, (double)nexp));

        long nary = (long)Math.ceil(dnary);
        String sdnary = String.format(Locale.US, "%.0f", dnary);
        String snary = String.format(Locale.US, "%d", nary);

        //the scaled price must be a whole number
        if(!sdnary.equals(snary)){
            return false;
        }
        // The scaled price must be a multiple of the chosen numerator: 1015 % 5 is 0. A zero
        // numerator makes % throw ArithmeticException.
        if(nary % leftNominator != 0){
            return false;
        }

        return true;
    }

    /**
     * Counts the characters after the first '.', so "0.05" gives 2, "1.0" gives 1 and a string
     * without a point gives 0.
     */
    private static int decimalPlaces(String s) {
        int nDigits = 0;
        int pointIndex = s.indexOf(".");
        if (pointIndex != -1) {
            nDigits = s.length() - (pointIndex + 1);
        }

        return nDigits;
    }


}
