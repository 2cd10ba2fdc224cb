/*
 * Static helpers that turn raw quote values, which arrive mostly as strings or BigDecimals, into
 * display text, units, trend values and colour codes for a quote screen. Field-ID sets are filled
 * once when the class loads and are then only read, as volumeText does with the volume set. Volume
 * formatting first picks a strategy from the market type and exchange, then hands the amount to
 * one of the private or public unit formatters. Delay and exchange helpers read the global
 * SystemStatus session, so their results change with the connection state and login. There is no
 * instance state; the shared DecimalFormat objects are static, and formatVolumeAuto resets their
 * rounding mode on each call.
 */
package com.garnebex.djcoretrade.calculate;

import android.content.Context;
import android.util.SparseArray;

import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.login.ExchAuth;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.model.DelayType;
import com.garnebex.djcore.data.model.DelayUtil;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.IntSet;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.ResourceIds;
import com.garnebex.djcoretrade.calculate.feature.VolumeFieldFormatter;

import dj.collection.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class QuoteFormatUtil {
    /**
     * Thresholds for formatVolumeValue; they are not final, so any reassignment changes every
     * later call.
     */
    public static int TenThousand = 10000;
    public static int HundredMillion = 100000000;

    /**
     * The sign prefixes returned by getSign; a zero or unsupported value gets the empty sm_even.
     */
    public static final String sm_up = "+";
    public static final String sm_down = "-";
    public static final String sm_even = "";
    /**
     * Placeholder text that volumeText returns for fields outside the volume set, while volume
     * fields get volumeValue instead.
     */
    public static final String priceValue = "-";
    public static final String volumeValue = "0";

    /**
     * US symbols keep '.' as the decimal separator whatever the device locale, so the formatted
     * text can be parsed back reliably.
     */
    public static DecimalFormatSymbols m_symbols_us = new DecimalFormatSymbols(Locale.US);
    public static DecimalFormat m_formatZero3  = new DecimalFormat("#0.000", m_symbols_us);

    /**
     * Scales passed to BigDecimal.divide: DividScale is used for most unit divisions, and
     * DividScale_One only for the 10K case in formatVolumeTenThousand.
     */
    public static final int DividScale = 2;
    public static final int DividScale_One = 1;
    public static final DecimalFormat Format0 = new DecimalFormat("#0", m_symbols_us);
    public static final DecimalFormat Format0oneZero = new DecimalFormat("#0.#", m_symbols_us);
    public static final DecimalFormat Format0twoZero = new DecimalFormat("#0.##", m_symbols_us);

    /**
     * These UI texts are read from ThemeManager once, when the class initialises, so a later theme
     * or language change does not update them.
     */
    public static final String StockUnit = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_GEN_StockUnit);
    public static final String FutureUnit = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_GEN_FutureUnit);
    public static final String ChinaUnit = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_GEN_ChinaUnit);
    public static final String GldUnit = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_GEN_GldUnit);
    public static final String OddUnit = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_GEN_OddUnit);
    public static final String MARKET_PRICE_STR = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_TRA_MarketPrice);

    //市場狀態圖示
    public static final String SYMBOL_STATUS_ALERTING = "1";
    public static final String SYMBOL_STATUS_ATTENTION = "2";
    public static final String SYMBOL_STATUS_DAY_TRADING_BUY_SELL = "3";
    public static final String SYMBOL_STATUS_DAY_TRADING_BUY_FIRST = "4";

    /**
     * Priority used by pickSymbolStatus, highest first; note that "4" ranks above "3", which is
     * the reverse of their numeric order.
     */
    public static final String[] SYMBOL_STATUS_DISPLAY_ORDER = new String[]{
            SYMBOL_STATUS_ALERTING,
            SYMBOL_STATUS_ATTENTION,
            SYMBOL_STATUS_DAY_TRADING_BUY_FIRST,
            SYMBOL_STATUS_DAY_TRADING_BUY_SELL,
    };

    /**
     * Empty-value text for a field: volume fields show volumeValue, field 99999 shows nothing, and
     * everything else falls back to priceValue. The volume-set check runs first, so an ID in that
     * set never reaches the other cases.
     */
    public static String volumeText(int field) {
        if (gQuoteVolumeDataItemFieldIDs.contains(field))
            return volumeValue;
        else if (field == 99999)
            return "";
        return QuoteFormatUtil.priceValue;
    }

    /**
     * Filled by the static block below from the VolumeFieldFormatter lists plus a few fixed IDs;
     * volumeText reads it.
     */
    public static IntSet gQuoteVolumeDataItemFieldIDs = new IntSet();
    private static void addFieldIds(IntSet p, int[] fids)	{
        for (int i = 0; i < fids.length; ++i)
            p.add(fids[i]);
    }
    static{

        addFieldIds(gQuoteVolumeDataItemFieldIDs, VolumeFieldFormatter.resizeVolumefields);
        // Removes 96, which the first list put in, before the second list is added, so 96 stays in
        // the set only if resizeSingleVolumefields or the literal list puts it back.
        gQuoteVolumeDataItemFieldIDs.removeAt(gQuoteVolumeDataItemFieldIDs.indexOf(96));
        addFieldIds(gQuoteVolumeDataItemFieldIDs, VolumeFieldFormatter.resizeSingleVolumefields);
        addFieldIds(gQuoteVolumeDataItemFieldIDs, new int[] { 106, 107, 30106, 30105, 30103 });
    }

    /**
     * This set and the ones that follow are built once at class load and are never changed again
     * in this class.
     */
    public static IntSet gSymbolIdxDefFieldIDs = new IntSet();
    static {
        gSymbolIdxDefFieldIDs.add(999);
    }

    public static IntSet gMultilineTextFieldIDs = new IntSet();
    static
    {
        gMultilineTextFieldIDs.add(2);
    }

    public static IntSet gPriceFieldFieldIDs = new IntSet();
    static
    {
        gPriceFieldFieldIDs.add(39998);
        gPriceFieldFieldIDs.add(48);
        gPriceFieldFieldIDs.add(6);
        gPriceFieldFieldIDs.add(7);
        gPriceFieldFieldIDs.add(8);
        gPriceFieldFieldIDs.add(9);
        gPriceFieldFieldIDs.add(228);
        gPriceFieldFieldIDs.add(468);
        gPriceFieldFieldIDs.add(30033);
        gPriceFieldFieldIDs.add(30022);
        gPriceFieldFieldIDs.add(850);
        gPriceFieldFieldIDs.add(866);
        gPriceFieldFieldIDs.add(851);
        gPriceFieldFieldIDs.add(852);
    }

    public static IntSet gPriceChangeFieldFieldIDs = new IntSet();
    static
    {
        gPriceChangeFieldFieldIDs.add(78);
        gPriceChangeFieldFieldIDs.add(79);
        gPriceChangeFieldFieldIDs.add(39997);
        gPriceChangeFieldFieldIDs.add(30023);
        gPriceChangeFieldFieldIDs.add(30024);
    }

    public static IntSet gColorTextFieldFieldIDs = new IntSet();
    static
    {
        // The colour-text set starts from the same single-volume field list used for the volume
        // set, then adds individual IDs.
        addFieldIds(gColorTextFieldFieldIDs, VolumeFieldFormatter.resizeSingleVolumefields);
        gColorTextFieldFieldIDs.add(77);
        gColorTextFieldFieldIDs.add(207);
        gColorTextFieldFieldIDs.add(210);
        gColorTextFieldFieldIDs.add(213);
        gColorTextFieldFieldIDs.add(225);
        gColorTextFieldFieldIDs.add(6000);
        gColorTextFieldFieldIDs.add(6001);
        gColorTextFieldFieldIDs.add(6002);
        gColorTextFieldFieldIDs.add(6003);
        gColorTextFieldFieldIDs.add(6004);
        gColorTextFieldFieldIDs.add(6005);
        gColorTextFieldFieldIDs.add(199);
        gColorTextFieldFieldIDs.add(200);
        gColorTextFieldFieldIDs.add(201);
        gColorTextFieldFieldIDs.add(202);
        gColorTextFieldFieldIDs.add(203);
        gColorTextFieldFieldIDs.add(204);
    }

    public static IntSet gBidAskFieldIDs= new IntSet();
    static {
        addFieldIds(gBidAskFieldIDs, QuoteHeaderFiller.reCountHeaderBidAskFields);
    };

    public static IntSet gPriceFieldIDs= new IntSet();

    static
    {
        // Union of four QuoteHeaderFiller arrays plus 802, so the QuoteHeaderFiller arrays must be
        // ready when this class loads.
        addFieldIds(gPriceFieldIDs, QuoteHeaderFiller.reCountHeaderFieldIDs);
        addFieldIds(gPriceFieldIDs, QuoteHeaderFiller.reCountHeaderBidAskFields);
        addFieldIds(gPriceFieldIDs, QuoteHeaderFiller.reSizeHeaderFieldType2);
        addFieldIds(gPriceFieldIDs, QuoteHeaderFiller.reSizeHeaderBidAskFields);
        gPriceFieldIDs.add(802);
    }



    public static boolean isTwFutureLevelOne(MarketType marketType, int marketCode){
        return marketType == MarketType.TW_FUTURE && marketCode == 1;
    }

    /**
     * Exact string match only: "-999999999.0" or " -999999999" does not count, and null or empty
     * returns false.
     */
    public static boolean isMinSentinel(String p)	{
        if (DjHelper.isNullOrEmpty(p))
            return false;
        return (("-999999999".compareTo(p) == 0) || ("-2147483648".compareTo(p) == 0));
    }

    public static boolean isMaxSentinel(String p)	{
        if (DjHelper.isNullOrEmpty(p))
            return false;
        return ("999999999".compareTo(p) == 0);
    }

    /**
     * True for null or empty text, "-", or the minimum-int string; any other text, including
     * whitespace, counts as a real value.
     */
    public static boolean isBlankValue(String p)	{

        return (DjHelper.isNullOrEmpty(p) || ("".compareTo(p) == 0) || ("-".compareTo(p) == 0) ||
                ("-2147483648".compareTo(p) == 0));
    }

    public static boolean isTwOption(MarketType marketType){
        return marketType== MarketType.TW_OPTION;
    }

    public static boolean isTwOptionSpot(MarketType marketType){
        return marketType==MarketType.TW_OPTIONSPOT;
    }

    public static boolean isStockType(MarketType marketType){
        return marketType==MarketType.TW_STOCK || marketType==MarketType.TW_EMGSTOCK || marketType==MarketType.STOCK;
    }

    /**
     * The decimal point is shifted in the text before BigDecimal parses it, so no binary rounding
     * happens: "12345" with scale 2 gives exactly 123.45.
     */
    public static BigDecimal toScaledDecimal(String p, int scale){
        return new BigDecimal(applyDecimalScale(p, scale));
    }

    /**
     * A null or empty value leaves sp untouched, so any entry already stored under key stays.
     * Otherwise the value is scaled to a double and the spread chooses the precision for that
     * magnitude.
     */
    public static void putFormattedValue(SparseArray<String> sp, int key, String value, Spread spread, int scale)
    {
        if(DjHelper.isNullOrEmpty(value))
            return;

        double scaleValue = parseScaledDouble(value, scale);
        sp.put(key, spread.format(scaleValue, spread.getPrecision(scaleValue, scale)));
    }

    // 將數字字串的小數點左移 scale 位，保留前置的非數字字元
    public static String applyDecimalScale(String value, int scale){
        // Empty input is turned into "0" so that callers such as toScaledDecimal always get text
        // BigDecimal can parse. A null value throws a NullPointerException here.
        if(value.equals("")){
            return "0";
        }
        // A zero scale returns the input unchanged, without the prefix split or dot removal below.
        if (scale==0){
            return value;
        }
        StringBuilder sb = new StringBuilder(value);
        int index=0;
        // Finds the first digit; everything before it, such as a minus sign, is kept apart as the
        // prefix so that zero padding goes after the sign.
        while(index<sb.length()){
            char c= sb.charAt(index);
            if(Character.isDigit(c)){
                break;
            }
            index++;
        }
        // If there is no digit at all, nothing is treated as prefix and the whole text goes
        // through the shift.
        if (index >= sb.length()) {
            index = 0;
        }

        String prefix = sb.substring(0, index);
        sb.delete(0, index);

        // The dot is removed and its position is remembered, so the digits can be treated as one
        // integer string; with no dot the point sits after the last digit.
        int decimalPlace = sb.indexOf(".");
        if (decimalPlace == -1) {
            decimalPlace = sb.length();
        } else {
            sb.deleteCharAt(decimalPlace);
        }
        // A positive scale moves the point left and a negative one moves it right. For example,
        // "-12345" with scale 2 has the point at 5, so the new place is 3, giving "-123.45".
        int newDecimalPlace = decimalPlace - scale;
        // Point inside the digits: insert it. Point at or past the end (only possible with scale <
        // 0): pad with zeros, so "1.5" with scale -2 becomes "150".
        if (newDecimalPlace < sb.length() && newDecimalPlace > 0) {
            sb.insert(newDecimalPlace, ".");
        } else if (newDecimalPlace >= sb.length()) {
            int zeroCount = newDecimalPlace - sb.length();
            for (int i = 0; i < zeroCount; i++) {
                sb.append("0");
            }
        } else if (newDecimalPlace <= 0) {
            // Point before the first digit: pad with leading zeros and then "0.". For example, "5"
            // with scale 3 has its new place at -2, which gives "005" and then "0.005".
            while (newDecimalPlace < 0) {
                sb.insert(0, "0");
                newDecimalPlace++;
            }
            sb.insert(0, "0.");
        }
        sb.insert(0, prefix);
        return sb.toString();
    }

    /**
     * Empty text gives 0. Otherwise the text must parse as a double, or Double.parseDouble throws.
     * For example, "12345" with scale 2 gives 123.45, computed in binary floating point.
     */
    public static double parseScaledDouble(String value, int scale){
        if (value.equals("")) {
            return 0;
        }

        return scaleDown(Double.parseDouble(value), scale);
    }

    /**
     * Divides by 10^scale, so a negative scale multiplies instead: scaleDown(1.5, -2) is 150.0.
     */
    public static double scaleDown(double dValue, int scale){
        double dScale = Math.pow(10, scale);
        return dValue / dScale;
    }

    public static boolean isNormalTrading(SettleState p)
    {
        return p == SettleState.Normal;
    }

    /**
     * The limit checks come before the comparison with the previous price, so a price equal to the
     * up limit gives PriceUpLimit rather than PriceUp. All tests use exact double equality: price
     * 55 with up limit 55 and previous 50 gives PriceUpLimit, while 54.9999 gives PriceUp.
     */
    public static PriceTrend getPriceStatus(double dPrice, double dYesterPrice, double dRefPriceUp, double dRefPriceDown)
    {
        PriceTrend ret = PriceTrend.PriceUp;
        if (dPrice == dRefPriceUp)
            ret = PriceTrend.PriceUpLimit;
        else if (dPrice == dRefPriceDown)
            ret = PriceTrend.PriceDownLimit;
        else if (dPrice > dYesterPrice)
            ret = PriceTrend.PriceUp;
        else if (dPrice < dYesterPrice)
            ret = PriceTrend.PriceDown;
        else
            ret = PriceTrend.PriceEven;
        return ret;
    }

    public static PriceTrend getPriceDirection(double dPrice, double dYesterPrice)
    {
        PriceTrend ret = PriceTrend.PriceUp;
        if (dPrice > dYesterPrice)
            ret = PriceTrend.PriceUp;
        else if (dPrice < dYesterPrice)
            ret = PriceTrend.PriceDown;
        else
            ret = PriceTrend.PriceEven;
        return ret;
    }

    /**
     * Same comparison as getPriceDirection, but it returns the PriceChange* trend values used for
     * change fields.
     */
    public static PriceTrend getPriceChangeDirection(double dPrice, double dStandard)
    {
        PriceTrend ret = PriceTrend.PriceChangeUp;
        if (dPrice > dStandard)
            ret = PriceTrend.PriceChangeUp;
        else if (dPrice < dStandard)
            ret = PriceTrend.PriceChangeDown;
        else
            ret = PriceTrend.PriceChangeEven;
        return ret;
    }

    /**
     * 是否是香港非指數商品
     * @param ex
     * @param marketType
     * @return
     */
    public static boolean isHkNonIndex(Exchange ex, MarketType marketType) {
        boolean ret = false;
        if (ex == Exchange.HK && marketType != MarketType.INDEX)
            ret = true;
        return ret;
    }

    /**
     * 是否是滬深股票
     * @param marketType
     * @param ex
     * @return
     */
    public static boolean isShStock(MarketType marketType, Exchange ex) {
        boolean ret = false;
        if (marketType == MarketType.STOCK && (ex == Exchange.SH || ex == Exchange.SZ))
            ret = true;
        return ret;
    }

    public static boolean isHk(Exchange ex){
        return ex== Exchange.HK;
    }

    /**
     * Status "1" maps to index 7 and "2" to 8; every other status, including "3" and "4", gets 6.
     * A null status throws.
     */
    public static int getStatusIconIndex(String status){
        int pic = 6;
        if (status.equals(SYMBOL_STATUS_ALERTING)) {
            pic = 7;
        }
        else if (status.equals(SYMBOL_STATUS_ATTENTION) ) {
            pic = 8;
        }
        return pic;
    }

    /**
     * Returns null when marketType, ex or transVol is null. bidVol is only read for TW_TSE,
     * TW_SECTOR and TW_DJSECTOR, where it picks the number of decimals.
     */
    public static Pair<String,VolumeUnit> formatVolume(MarketType marketType, Exchange ex, BigDecimal transVol, BigDecimal bidVol){
        if (marketType==null || ex==null || transVol==null)
            return null;
        Pair<String,VolumeUnit> dataPair = null;
        switch (marketType){
            case STOCK:
                // Only SH and SZ stocks get the 10K formatter; both other branches call
                // formatVolumeAuto, so every other exchange ends up on the auto scale.
                if (ex == Exchange.SH || ex == Exchange.SZ)   //中國股市 單位1萬
                    dataPair = QuoteFormatUtil.formatVolumeTenThousand(transVol);
                else if (ex == Exchange.US || ex == Exchange.KS || ex == Exchange.JP || ex == Exchange.WS)
                    dataPair = QuoteFormatUtil.formatVolumeAuto(transVol);
                else
                    dataPair = QuoteFormatUtil.formatVolumeAuto(transVol);
                break;
            case SG_FUTURE:
            case SG_FUTURESPOT:
            case TW_OPTION:
            case TW_OPTIONSPOT:
            case TW_FUTURE:
            case TW_FUTURESPOT:
            case FUTURESPOT:
                // These types show the raw BigDecimal text with no unit change; toString keeps the
                // value's own scale, so 1500.00 stays "1500.00".
                dataPair = Pair.of(transVol.toString(), VolumeUnit.VolumeBase); //one stock one unit
                break;
            case TW_EMGSTOCK:
                dataPair = QuoteFormatUtil.formatVolumeBase(transVol);
                break;
            case TW_TSE:	//加權
            case TW_SECTOR:	//類股
            case TW_DJSECTOR:
                dataPair = QuoteFormatUtil.formatVolumeInHundredMillion(transVol, bidVol);
                break;

            case INDEX:
                // Indexes on SH, SZ or HK are always shown in 100M units with DividScale decimals;
                // other indexes use the auto scale.
                if (ex == Exchange.SH || ex == Exchange.SZ || ex == Exchange.HK)
                    dataPair = QuoteFormatUtil.formatVolumeHundredMillion(transVol);
                else
                    dataPair = QuoteFormatUtil.formatVolumeAuto(transVol);
                break;

            case TW_STOCK:
                dataPair = Pair.of(transVol.toString(), VolumeUnit.VolumeBase); //one stock one unit
                break;
            case FOREX:
                dataPair = Pair.of(transVol.toString(), VolumeUnit.VolumeBase); //one stock one unit
                break;
            case FUTURE:
                dataPair = QuoteFormatUtil.formatVolumeAuto(transVol);
                break;
            default:
                dataPair = QuoteFormatUtil.formatVolumeAuto(transVol);
                break;
        }
        return dataPair;
    }

    public static Pair<String,VolumeUnit> formatVolume(MarketType marketType, Exchange ex, BigDecimal transVol){
        return formatVolume(marketType, ex, transVol, null);
    }


    /**
     * Gives the unit from the market type and exchange alone, without looking at the amount. So
     * for SH/SZ stocks it returns VolumeBase even where formatVolume would switch to Volume10K for
     * large values. A null marketType throws in the switch.
     */
    public static VolumeUnit getVolumeUnit(MarketType marketType, Exchange ex){

        VolumeUnit volumeUnit;
        switch (marketType){
            case FOREX:
            case STOCK:
            case TW_FUTURESPOT:
            case TW_STOCK:
            case TW_FUTURE:
            case TW_OPTION:
            case TW_OPTIONSPOT:
                volumeUnit = VolumeUnit.VolumeBase; //one stock one unit
                break;
            case SG_FUTURE:
            case FUTURESPOT:
                volumeUnit = VolumeUnit.VolumeBase;
                break;
                case SG_FUTURESPOT:    //one stock one unit
                volumeUnit = VolumeUnit.VolumeBase;
                break;
            case TW_EMGSTOCK:
                volumeUnit = VolumeUnit.VolumeBase;
                break;

            case INDEX:
                if (ex == Exchange.SH || ex == Exchange.SZ || ex == Exchange.HK)
                    volumeUnit = VolumeUnit.Volume100M;
                else
                    volumeUnit = VolumeUnit.VolumeBase;
                break;
            case TW_TSE:	//加權
            case TW_SECTOR:	//類股
            case TW_DJSECTOR:
                volumeUnit = VolumeUnit.Volume100M;
                break;
            default:
                volumeUnit = VolumeUnit.VolumeBase;
                break;
        }
        return volumeUnit;
    }

    /**
     * 大盤成交量顯示單位為[億]
     * <br/>bid不為空且不大於30000時小數位數為4位，否則為2位
     *
     * @param transVol 成交量
     * @param bid      買賣單
     * @return 成交量對應單位
     */
    private static Pair<String,VolumeUnit> formatVolumeInHundredMillion(BigDecimal transVol, BigDecimal bid){

        int scale;
        // longValue drops the fraction before the test, so a bid of 30000.9 still counts as no
        // more than 30000 and gets 4 decimals; a null bid gets 2.
        if (bid!=null && bid.longValue()<=30000){
            scale = 4;
        } else {
            scale = 2;
        }
        return Pair.of(transVol.divide(VolumeUnit.Volume10K.getBidDecimal(), scale, RoundingMode.HALF_UP).toString(), VolumeUnit.Volume100M);
    }

    /**
     * 成交量單位：萬
     * @param transVol
     * @return
     */
    private static Pair<String,VolumeUnit> formatVolumeTenThousand(BigDecimal transVol){
        // Values below 100000 stay unscaled and larger ones are shown in units of 10K. For
        // example, 99999 stays as is and 123456 becomes "12.3"
        // in units of 10K.
        if (transVol.compareTo(BigDecimal.valueOf(100000))<0){
            return Pair.of(transVol.toString(), VolumeUnit.VolumeBase);
        } else {
            return Pair.of(transVol.divide(VolumeUnit.Volume10K.getBidDecimal(), DividScale_One, RoundingMode.HALF_UP).toString(), VolumeUnit.Volume10K);
        }
    }

    /**
     * A value of a hundred million or more is shown in units of 億 (two decimals and the unit's
     * text); a smaller one keeps the text it was already formatted to.
     */
    public static String formatVolumeInHundredMillion(BigDecimal value, String formatted) {
        // Compared by magnitude, so large negative values are converted too. A null value returns
        // formatted unchanged.
        if (value == null || value.abs().compareTo(VolumeUnit.Volume100M.getBidDecimal()) < 0) {
            return formatted;
        }
        Pair<String, VolumeUnit> pair = formatVolumeHundredMillion(value);
        return pair.first + pair.second.getDesc();
    }

    /**
     * 成交量單位：億
     * @param transVol
     * @return
     */
    private static Pair<String,VolumeUnit> formatVolumeHundredMillion(BigDecimal transVol){
        return Pair.of(transVol.divide(VolumeUnit.Volume100M.getBidDecimal(), DividScale, RoundingMode.HALF_UP).toString(), VolumeUnit.Volume100M);
    }

    /**
     * 成交量單位：一般
     * @param transVol
     * @return
     */
    private static Pair<String,VolumeUnit> formatVolumeBase(BigDecimal transVol){
        VolumeUnit unit = VolumeUnit.VolumeBase;
        String transText = transVol.toString();
        // Whole numbers print as plain integers and fractions print with three decimals. For
        // example, 12.5 becomes "12.500".
        if (transVol.doubleValue() == transVol.longValue()) {
            // Printing through longValue also drops trailing zeros of a whole number, so 12.00
            // becomes "12" instead of BigDecimal's "12.00".
            transText = String.format(Locale.US, "%d", transVol.longValue());
        } else if (transText.indexOf(".")>=0) {
            transText = m_formatZero3.format(transVol);
        }
        return Pair.of(transText, unit);
    }

    /**
     * 大盤與個股成交量顯示單位為動態計算
     *
     * @param q 成交量
     * @return 成交量的單位
     */
    public static Pair<String, VolumeUnit> formatVolumeAuto(BigDecimal q) {
        VolumeUnit vu;
        String value;

        // The three shared formats are reset to HALF_UP on every call, because DecimalFormat
        // defaults to HALF_EVEN.
        Format0.setRoundingMode(RoundingMode.HALF_UP);
        Format0oneZero.setRoundingMode(RoundingMode.HALF_UP);
        Format0twoZero.setRoundingMode(RoundingMode.HALF_UP);

        // Tiers are tested from largest to smallest on the absolute value; "!= -1" means "at
        // least". Each tier divides to DividScale decimals first and then lets the chosen format
        // drop or keep them, so negative amounts land in the same tier as their magnitude. A null
        // q throws.
        if (q.abs().compareTo(VolumeUnit.Volume100B.getBidDecimal()) != -1) {
            vu = VolumeUnit.VolumeB;
            value = Format0.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
        } else if (q.abs().compareTo(VolumeUnit.Volume10B.getBidDecimal()) != -1) {
            vu = VolumeUnit.VolumeB;
            value = Format0twoZero.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
        } else if (q.abs().compareTo(VolumeUnit.VolumeB.getBidDecimal()) != -1) {
            vu = VolumeUnit.VolumeB;
            value = Format0twoZero.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
        } else if (q.abs().compareTo(VolumeUnit.Volume100M.getBidDecimal()) != -1) {
            vu = VolumeUnit.VolumeM;
            value = Format0.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
        } else if (q.abs().compareTo(VolumeUnit.Volume10M.getBidDecimal()) != -1) {
            vu = VolumeUnit.VolumeM;
            value = Format0twoZero.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
        } else if (q.abs().compareTo(VolumeUnit.VolumeM.getBidDecimal()) != -1) {
            vu = VolumeUnit.VolumeM;
            value = Format0twoZero.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
        } else if (q.abs().compareTo(VolumeUnit.Volume100K.getBidDecimal()) != -1) {
            vu = VolumeUnit.VolumeK;
            value = Format0.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
        } else if (q.abs().compareTo(VolumeUnit.Volume10K.getBidDecimal()) != -1) {
            // In the 10K tier, exact multiples of 1000 print with no decimals and anything else
            // keeps one. For example, 12000 passes the test and uses Format0, while 12345 fails it
            // and uses Format0oneZero.
            double val = q.doubleValue();
            vu = VolumeUnit.VolumeK;
            if ((int) (val / 1000) * 1000 == val) {
                value = Format0.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
            } else {
                value = Format0oneZero.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
            }
        } else {
            vu = VolumeUnit.VolumeBase;
            value = Format0twoZero.format(q.divide(vu.getBidDecimal(), DividScale, RoundingMode.HALF_UP));
        }

        return Pair.of(value, vu);
    }

    /**
     * Plain-double variant with fixed 10K/100M steps: the fewer whole digits the scaled value has,
     * the more decimals it keeps. NaN fails every comparison, so both parts of the pair stay null.
     */
    public static Pair<String, VolumeUnit> formatVolumeValue(double Q) {
        String value = null;
        VolumeUnit vu = null;

        if (Q < TenThousand){
            value = String.format(Locale.US, "%.0f", Q);
            vu = VolumeUnit.VolumeBase;
        }else if (Q < HundredMillion){
            // For example, 56789 becomes "5.68", 567890 becomes "56.8" and 1234567 becomes "123",
            // all with Volume10K.
            if (Q <  TenThousand * 10){
                value = String.format(Locale.US, "%.2f", Q / TenThousand);
            }else if (Q < TenThousand * 100){
                value = String.format(Locale.US, "%.1f", Q / TenThousand);
            }else if (Q >= TenThousand * 100){
                value = String.format(Locale.US, "%.0f", Q / TenThousand);
            }
            vu = VolumeUnit.Volume10K;
        }else if (Q >= HundredMillion){
            if (Q < HundredMillion * 10){
                value = String.format(Locale.US, "%.2f", Q / HundredMillion);
            }else if (Q < HundredMillion * 100.0){
                value = String.format(Locale.US, "%.1f", Q / HundredMillion);
            }else if (Q >= HundredMillion * 100.0){
                value = String.format(Locale.US, "%.0f", Q / HundredMillion);
            }
            vu = VolumeUnit.Volume100M;
        }

        return Pair.of(value, vu);
    }

    /**
     * Only Double, Float and Integer are examined; any other type, such as Long or BigDecimal, and
     * any zero give "". NaN is neither zero nor positive, so it gets "-".
     */
    public static String getSign(Object num){
        int sign;

        if(num instanceof Double)//double
        {
            double v= ((Double) num).doubleValue();
            if(v==0){
                return sm_even;
            }else if(v>0){
                sign = 1;
            }else {
                sign = 0;
            }
        }
        else if(num instanceof Float)//float
        {
            float v= ((Float) num).floatValue();
            if(v==0){
                return sm_even;
            }else if(v>0){
                sign = 1;
            }else {
                sign = 0;
            }
        }
        else if(num instanceof Integer)//int
        {
            int v = ((Integer) num).intValue();
            if(v==0){
                return sm_even;
            }else if(v>0){
                sign = 1;
            }else {
                sign = 0;
            }
        }
        else {
            return sm_even;
        }

        return sign==1?sm_up:sm_down;
    }

    /**
     * The color code of a numeric text by its sign, as getSignCode gives it: 2 above zero, 3 below,
     * 1 for zero, blank or text that is not a number.
     */
    public static int getValueColor(String value) {
        if (isBlankValue(value)) {
            return 1;
        }
        try {
            // The text is trimmed before parsing, and values that are not numbers fall back to 1
            // through the catch.
            return getSignCode(Double.valueOf(value.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Returns 2 for positive, 3 for negative, and 1 for zero or any type other than Integer, Float
     * or Double. As in getSign, NaN counts as negative.
     */
    public static int getSignCode(Object num){
        int sign;

        if(num instanceof Integer)//int
        {
            int v = ((Integer) num).intValue();
            if(v==0){
                return 1;
            }else if(v>0){
                sign = 1;
            }else {
                sign = 0;
            }
        }
        else if(num instanceof Float)//float
        {
            float v= ((Float) num).floatValue();
            if(v==0){
                return 1;
            }else if(v>0){
                sign = 1;
            }else {
                sign = 0;
            }
        }
        else if(num instanceof Double)//double
        {
            double v= ((Double) num).doubleValue();
            if(v==0){
                return 1;
            }else if(v>0){
                sign = 1;
            }else {
                sign = 0;
            }
        }
        else {
            return 1;
        }

        return sign==1?2:3;
    }

    /**
     * Rounds half up to vprec decimals: 1.005 with 2 gives "1.01", because BigDecimal holds 1.005
     * exactly. A null p throws.
     */
    public static String toFixedString(BigDecimal p, int vprec){
        return p.setScale(vprec, RoundingMode.HALF_UP).toString();

    }

    ////// 單位 begin /////////////////////////////////////
    public static String getUnitSuffix(Exchange ex, MarketType marketType, int fieldID){
        // Returns an empty string for any combination not listed, including STOCK outside SH and
        // SZ.
        String unit = "";
        // The TE/TW_EMGSTOCK/field 602 case must be tested before the general TW_EMGSTOCK case, or
        // it would get StockUnit.
        if((ex == Exchange.TE) && (marketType == MarketType.TW_EMGSTOCK) && (fieldID == 602))
            unit = GldUnit;
        else if (marketType == MarketType.TW_STOCK || marketType == MarketType.TW_EMGSTOCK)
            unit = StockUnit;
        else if (marketType == MarketType.TW_FUTURE || marketType == MarketType.TW_OPTION || marketType == MarketType.SG_FUTURE)
            unit = FutureUnit;
        else if (marketType == MarketType.STOCK){
            if (ex == Exchange.SH || ex == Exchange.SZ)    //中國
                unit = ChinaUnit;
        }

        return unit;
    }



    /**
     * Every STOCK counts here: SH/SZ stocks through isShStock, and all other stocks through
     * isPlainVolumeType. Other types follow isPlainVolumeType alone.
     */
    public static boolean isNonStandardExchange(MarketType marketType, Exchange exchange) {
        if (isPlainVolumeType(marketType, exchange)) return true;
        if (isShStock(marketType, exchange)) return true;
        return false;
    }

    /**
     * True exactly for the combinations where formatVolume uses formatVolumeAuto, checked case by
     * case: stocks outside SH/SZ, indexes outside SH/SZ/HK, FUTURE, and unlisted types. Keep the
     * two switches aligned when adding a market type. A null marketType throws.
     */
    public static boolean isPlainVolumeType(MarketType marketType, Exchange exchange) {
        switch (marketType) {
            case TW_TSE: case TW_SECTOR: case TW_DJSECTOR: case TW_STOCK:
            case TW_FUTURE: case TW_FUTURESPOT: case TW_OPTION: case TW_OPTIONSPOT:
            case SG_FUTURE: case SG_FUTURESPOT:
            case FUTURESPOT:
                return false;

            case TW_EMGSTOCK: case FOREX:
                return false;

            case INDEX:
                if ((exchange == Exchange.SH) || (exchange == Exchange.SZ) || (exchange == Exchange.HK))
                    return false;
                else
                    return true;
            case STOCK:
                if ((exchange == Exchange.SH) || (exchange == Exchange.SZ))   //中國股市
                    return false;
                else if ((exchange == Exchange.US) || (exchange == Exchange.KS) || (exchange == Exchange.JP) || (exchange == Exchange.WS))//美、韓股
                    return true;
                else
                    return true;
            default:
                return true;
        }
    }

    /**
     * Returns 0 when there is no session or the symbol's exchange cannot be parsed. When
     * connected, the level comes from SystemStatus, possibly through a substitute exchange. When
     * disconnected, it comes from the stored ExchAuth flags.
     */
    public static int getDelayMinutes(String symbolCode) {
        int delayMinutes = 0;
        Exchange ex = SymbolId.parseExchange(symbolCode, false);
        UserSession status = SystemStatus.getInstance().getStatusInfo();
        if (status != null && ex != null) {

            if (SystemStatus.getInstance().isConnected()){ // 目前已連線
                // The auth map is keyed by the exchange's code as text, while the default status
                // code is the exchange's ID, so the two lookups use different identifiers.
                ExchAuth exchAuth = status.getExchAuthMap().get(String.valueOf(ex.getCode()));

                int exchCode = ex.getID();
                int statusCode = exchCode; //by default use itself
                // mSubstitute must be numeric text, or Integer.parseInt throws a
                // NumberFormatException out of this method.
                if (exchAuth != null && exchAuth.mSubstitute != null && !exchAuth.mSubstitute.isEmpty()) {
                    //若有代換成交所,改為使用代換成交所
                    statusCode = Integer.parseInt(exchAuth.mSubstitute);
                }
                delayMinutes = SystemStatus.getInstance().getStatusLevel(statusCode);
            }else { //未連線, 改讀exchAuth 權限記錄
                ExchAuth exchAuth = status.getExchAuthMap().get(String.valueOf(ex.getCode()));
                if (exchAuth != null) {
                    // mEOD is checked first, so an exchange with both flags gets 1440 rather than
                    // 20; with neither flag the delay stays 0.
                    if (exchAuth.mEOD) {
                        delayMinutes = 1440;
                    }else if (exchAuth.mDelay) {
                        delayMinutes = 20;
                    }
                }
            }
        }

        return delayMinutes;
    }
    /**
     * 判斷市場資料是否延遲
     * @return 回傳是否延遲的布林值
     */
    public static boolean isDelayed(String symbolCode) {
        return DelayUtil.isDelayed(getDelayMinutes(symbolCode));
    }

    /**
     * A delay value sent with the quote (field 714) decides on its own and bypasses the exchange
     * lookup.
     */
    public static boolean hasDelayFlag(String stockCode, String symbolCode){
        // If the value is valid, the answer comes only from DelayUtil.isValidIntValue, even when
        // the exchange lookup would say otherwise.
        if(DelayUtil.isValidValue(stockCode)){
            return DelayUtil.isValidIntValue(stockCode);
        }else {
            return isDelayed(symbolCode);
        }
    }

    public static DelayType getDelayInfo(String stockCode, String symbolCode){
        if(DelayUtil.isValidValue(stockCode)){
            return DelayUtil.getDelayType(stockCode);
        }else {
            return QuoteFormatUtil.getDelayInfoByExchange(symbolCode);
        }
    }

    /**
     * Field 714 is used only when it holds a String. A missing value, a non-string value or a
     * market data object without data leaves an empty code, and DelayUtil.isValidValue then
     * decides whether the exchange lookup is used.
     */
    public static DelayType getDelayInfo(MarketData marketData,String symbolCode){
        String stockCode="";
        if (marketData!=null && marketData.hasData())
        {
            Object fv = marketData.getValue(714);
            if (fv instanceof String){
                stockCode = (String) fv;
            }
        }
        return getDelayInfo(stockCode,symbolCode);
    }

    /**
     * 延遲狀態
     * @param symbolCode 商品
     * @return  回傳 DelayType
     */
    public static DelayType getDelayInfoByExchange(String symbolCode) {
        // Unlike getDelayMinutes, which would still try to parse the exchange, a null or empty
        // symbol here returns null instead of a DelayType.
        if (DjHelper.isNullOrEmpty(symbolCode))
            return null;

        return DelayUtil.getDelayTypeForMinutes(getDelayMinutes(symbolCode));
    }

    /**
     * Three sources in order: the delay value sent with the quote, then minutes from the live
     * status level, then, when disconnected, the exchange description text stored in the session.
     */
    public static String getDelayText(Context context, String stockCode, String symbolCode){
        if (DelayUtil.isValidValue(stockCode))
            return DelayUtil.getDelayText(context, stockCode);
        else if (SystemStatus.getInstance().isConnected())
            return DelayUtil.getDelayTextForMinutes(context, getDelayMinutes(symbolCode));
        else
            return getExchangeDesc(symbolCode);
    }

    /**
     * Returns "" when there is no session, the exchange cannot be parsed, or it has no auth entry.
     */
    public static String getExchangeDesc(String symbolCode){
        Exchange ex = SymbolId.parseExchange(symbolCode, false);
        UserSession status = SystemStatus.getInstance().getStatusInfo();
        if (status != null && ex != null) {
            ExchAuth exchAuth = status.getExchAuthMap().get(String.valueOf(ex.getCode()));
            if (exchAuth != null) {
                return exchAuth.mDesc;
            }
        }
        return "";
    }

    /**
     * With no session, every exchange counts as invalid.
     */
    public static boolean isValidExchange(Exchange ex){
        UserSession status = SystemStatus.getInstance().getStatusInfo();
        if(status != null) return status.isValidExch(ex);
        return false;
    }


    /**
     * Only the listed settle states change the code; every other state returns defaultCode
     * unchanged. A null stcode throws in the switch.
     */
    public static int getTradingStatusCode(SettleState stcode, int defaultCode){
        int ret = defaultCode;
        switch (stcode) {
            case StopTrading:
                ret = 12;
                break;
            case ExtendTrading:
                ret = 13;
                break;
            case SimTrade1:
            case SimTrade2:
            case SimTrade3:
                ret = 20;
                break;
            case SimulateTrading4:  //全球模擬交易狀態顯示
                ret = 19;
                break;
            case HK_CAS:  //香港市場定價交易
                ret = 21;
                break;
            case HK_VCM:  //香港市場波動調節機制_HK
                ret = 22;
                break;
            default:
                break;
        }
        return ret;
    }


    /**
     * With several comma-separated statuses, the first entry in SYMBOL_STATUS_DISPLAY_ORDER that
     * appears among them wins. For example, "3,1" gives "1", "3,4" gives "4", and "5,6" gives "".
     */
    public static String pickSymbolStatus(String a_sStatus) {
        if (DjHelper.isNullOrEmpty(a_sStatus)) {
            return "";
        }
        String result = "";
        //判断状态数量
        String[] ss = a_sStatus.split(",");
        if (ss.length > 1) {
            //根据优先级选择一个状态显示
            boolean isFind = false;
            for (String s : SYMBOL_STATUS_DISPLAY_ORDER) {
                for (String s2 : ss) {
                    if (s2.equals(s)) {
                        result = s2;
                        isFind = true;
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }
        } else {
            // A single status is returned as it is, even one outside the display order. Because
            // split drops trailing empty parts, "1," also takes this path and gives "1".
            result = ss[0];
        }
        return result;
    }

    /**
     * Counts days from the last system update to date, where the update day itself is day 1. A
     * null date returns null, and a missing update time returns "".
     */
    public static String getDaysFromStart(Date date) {
        if (date == null) {
            return null;
        }
        Date start = SystemStatus.getInstance().getLastUpdate();
        if (start == null) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Calendar calToday = Calendar.getInstance();
        calToday.setTime(start);

        long diff = cal.getTimeInMillis() - calToday.getTimeInMillis();
        // The millisecond gap is divided by a float day and rounded up, then 1 is added. Same
        // instant gives 1; 1.5 days later gives ceil(1.5) + 1 = 3; 12 hours earlier gives
        // ceil(-0.5) = 0, plus 1 = 1.
        int days = (int) Math.ceil(diff / (1000 * 60 * 60 * 24f)) + 1; //+1 to match 第N天

       return Integer.toString(days);
    }

    /**
     * Null or empty text gives "". Text that cannot be parsed leaves date null, so
     * getDaysFromStart returns null.
     */
    public static String getDaysFromDateString(String daytime){

        if(DjHelper.isNullOrEmpty(daytime)){
            return "";
        }

        // Parsed as midnight in the default time zone. SimpleDateFormat is lenient by default, so
        // out-of-range day or month numbers roll over instead of failing.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = format.parse(daytime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getDaysFromStart(date);
    }

    /**
     * True only for STOCK codes 5 and 501 to 505 inclusive.
     */
    public static boolean isSpecialStockCode(MarketType marketType, int stockCode){
        return ((marketType == MarketType.STOCK) && (((stockCode >= 501) && (stockCode <= 505)) || stockCode == 5));
    }

}
