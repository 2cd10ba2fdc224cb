/*
 * Turns the first whole-market, bid-warrant and ask-warrant bid/ask maps of a SymbolQuoteTable's
 * MarketData into display strings in one TickSummaryFields, plus five up/down counts from a
 * separate map. update runs the bid/ask pass and then the up/down pass. Each pass returns early
 * and keeps the earlier text when its source lists are missing. Most figures are whole minus both
 * warrant values, shown in units of ten thousand, with ratios and colour codes derived from them.
 * getBidAskItem hands out the same object, so readers see each update in place.
 */
package com.garnebex.djmodetick.alert;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djmodetick.view.basummary.TickSummaryFields;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

/**
 * Maintains the bid/ask summary panel data for TSE-type symbols.
 */
public class BidAskSummaryUpdater {

    private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);

    private final int DividScale4Avg = 2;

    /**
     * Single summary instance reused across updates; fields 0 to 11 hold bid/ask figures and 12 to
     * 16 up/down counts.
     */
    private TickSummaryFields mSymbolTSEBidAskItem;

    public BidAskSummaryUpdater() {
        mSymbolTSEBidAskItem = new TickSummaryFields();
    }

    public void clear() {
        mSymbolTSEBidAskItem.clear2();
    }

    public TickSummaryFields getBidAskItem() {
        return mSymbolTSEBidAskItem;
    }

    /**
     * Update bid/ask and up/down summary fields from the given QuoteTable.
     */
    public void update(QuoteTable o) {
        if (o == null) {
            return;
        }
        // The cast requires a SymbolQuoteTable; any other QuoteTable throws ClassCastException.
        SymbolQuoteTable akTable = (SymbolQuoteTable) o;
        MarketData data = akTable.getLayout();
        if (data == null) {
            return;
        }

        // --- 買賣差值/比例
        updateBidAsk(data);

        // --- 漲跌統計
        updateUpDown(data);
    }

    /**
     * 更新委託買賣
     */
    private void updateBidAsk(MarketData data) {
        List<HashMap> sList = data.getTickMaps(QuoteDataType.WholeBidAsk);
        List<HashMap> sList2 = data.getTickMaps(QuoteDataType.BidWarrantBidAsk);
        List<HashMap> sList3 = data.getTickMaps(QuoteDataType.AskWarrantBidAsk);
        // All three lists need a first entry because every figure below subtracts both warrant
        // maps from the whole map; otherwise the previous field text is kept.
        if (sList == null || sList.size() == 0 || sList2 == null || sList2.size() == 0 || sList3 == null || sList3.size() == 0) {
            return;
        }
        HashMap whole = sList.get(0);
        HashMap bid = sList2.get(0);
        HashMap ask = sList3.get(0);
        if (whole == null || bid == null || ask == null) {
            return;
        }
        // Each calcDifference gives whole minus (bid warrant plus ask warrant) for one key, or 0
        // if any value is absent or blank; for example 500000 - (120000 + 80000) = 300000.
        BigDecimal trdBidAskChg = calcDifference(40, whole, bid, ask);
        BigDecimal wrtOuterVolume = calcDifference(41, whole, bid, ask);
        // The ratio keeps two decimals with rounding mode 4 (HALF_UP) and is 0 instead of a
        // division error when the divisor is 0; for example 300000 / 200000 = 1.50.
        BigDecimal trdBidAskRatio = wrtOuterVolume.compareTo(BigDecimal.ZERO) == 0 ? new BigDecimal(0) : trdBidAskChg.divide(wrtOuterVolume, 2, 4);
        BigDecimal avgBidAskChg = calcDifference(42, whole, bid, ask);
        BigDecimal avgOuterVolume = calcDifference(43, whole, bid, ask);
        BigDecimal avgBidAskRatio = avgOuterVolume.compareTo(BigDecimal.ZERO) == 0 ? new BigDecimal(0) : avgBidAskChg.divide(avgOuterVolume, 2, 4);
        BigDecimal fullBidDiff = calcDifference(97, whole, bid, ask);
        BigDecimal fullAskDiff = calcDifference(98, whole, bid, ask);
        BigDecimal fullOrderRatio = fullAskDiff.compareTo(BigDecimal.ZERO) == 0 ? new BigDecimal(0) : fullBidDiff.divide(fullAskDiff, 2, 4);
        // difference of the two ratios, 0 when either divisor is 0
        BigDecimal stdBiasChg;
        if (wrtOuterVolume.compareTo(BigDecimal.ZERO) == 0 || avgOuterVolume.compareTo(BigDecimal.ZERO) == 0) {
            stdBiasChg = new BigDecimal(0);
        } else {
            // Both quotients keep three decimals and the difference is rounded to two only
            // afterwards, for example 1.500 - 0.667 = 0.833, shown as 0.83.
            BigDecimal q2 = trdBidAskChg.divide(wrtOuterVolume, 3, RoundingMode.HALF_UP);
            BigDecimal q3 = avgBidAskChg.divide(avgOuterVolume, 3, RoundingMode.HALF_UP);
            stdBiasChg = q2.subtract(q3);
        }
        // This also applies to the zero branch, so the value always shows two decimals, such as
        // 0.00.
        stdBiasChg = stdBiasChg.setScale(2, 4);
        // Unit values are rounded to whole numbers, so 300000 becomes 30 and 125000 becomes 13,
        // because 12.5 rounds half up.
        BigDecimal trdBidAskChgZ = toTenThousandUnits(trdBidAskChg);
        BigDecimal avgBidAskChgZ = toTenThousandUnits(avgBidAskChg);
        BigDecimal wrtOuterVolumeZ = toTenThousandUnits(wrtOuterVolume);
        BigDecimal avgOuterVolumeZ = toTenThousandUnits(avgOuterVolume);
        BigDecimal fullBidDiffZ = toTenThousandUnits(fullBidDiff);
        BigDecimal fullAskDiffZ = toTenThousandUnits(fullAskDiff);
        // These subtract values that are already rounded, so the result can differ from rounding
        // the raw difference: 30 - 13 = 17, while 175000 would give 18.
        BigDecimal fullOrderSumZ = trdBidAskChgZ.subtract(avgBidAskChgZ);
        BigDecimal fullOrderStdSumZ = wrtOuterVolumeZ.subtract(avgOuterVolumeZ);
        mSymbolTSEBidAskItem.getField(0).value = trdBidAskChgZ.toString();
        mSymbolTSEBidAskItem.getField(1).value = wrtOuterVolumeZ.toString();
        mSymbolTSEBidAskItem.getField(2).value = trdBidAskRatio.toString();
        mSymbolTSEBidAskItem.getField(3).value = avgBidAskChgZ.toString();
        mSymbolTSEBidAskItem.getField(4).value = avgOuterVolumeZ.toString();
        mSymbolTSEBidAskItem.getField(5).value = avgBidAskRatio.toString();
        mSymbolTSEBidAskItem.getField(6).value = fullBidDiffZ.toString();
        mSymbolTSEBidAskItem.getField(7).value = fullAskDiffZ.toString();
        mSymbolTSEBidAskItem.getField(8).value = fullOrderRatio.toString();
        // Fields 9 and 10 get a leading plus sign when positive; field 11 gets only the colour.
        setColoredValue(mSymbolTSEBidAskItem.getField(9), fullOrderSumZ, true);
        setColoredValue(mSymbolTSEBidAskItem.getField(10), fullOrderStdSumZ, true);
        setColoredValue(mSymbolTSEBidAskItem.getField(11), stdBiasChg, false);
    }

    /**
     * Colour code 2 means positive, 3 negative and 1 zero, and d adds "+" to positive values only;
     * BigDecimal.compareTo returns exactly -1, 0 or 1, so the three branches cover every case.
     */
    private void setColoredValue(Field field, BigDecimal val, boolean d) {
        if (val.compareTo(BigDecimal.ZERO) == 1) {
            field.color = 2;
            if (d) {
                field.value = "+" + val.toString();
            } else {
                field.value = val.toString();
            }
        } else if (val.compareTo(BigDecimal.ZERO) == -1) {
            field.color = 3;
            field.value = val.toString();
        } else {
            field.color = 1;
            field.value = val.toString();
        }
    }

    /**
     * 更新漲跌統計
     */
    private void updateUpDown(MarketData data) {
        List<HashMap> ud = data.getTickMaps(QuoteDataType.ExceptWarrantUpDown);
        if (ud == null || ud.size() == 0) {
            return;
        }
        // Only the first map is read; keys 56 to 60 go to fields 12 to 16 in order, and a missing
        // key leaves that field's previous text.
        HashMap udWrt = ud.get(0);
        // fid 56
        setFieldValue(mSymbolTSEBidAskItem.getField(12), udWrt.get(56));
        // fid 57
        setFieldValue(mSymbolTSEBidAskItem.getField(13), udWrt.get(57));
        // fid 58
        setFieldValue(mSymbolTSEBidAskItem.getField(14), udWrt.get(58));
        // fid 59
        setFieldValue(mSymbolTSEBidAskItem.getField(15), udWrt.get(59));
        // fid 60
        setFieldValue(mSymbolTSEBidAskItem.getField(16), udWrt.get(60));
    }

    private void setFieldValue(Field field, Object obj) {
        if (field == null || obj == null) {
            return;
        }
        field.value = obj.toString();
    }

    /**
     * 扣除权证口数计算差值
     */
    private BigDecimal calcDifference(int key, HashMap m1, HashMap m2, HashMap m3) {
        // The same integer key is looked up in all three maps, and values of any type are parsed
        // from their string form.
        Object v1 = m1.get(key);
        Object v2 = m2.get(key);
        Object v3 = m3.get(key);

        if (v1 == null || v2 == null || v3 == null) {
            return new BigDecimal(0);
        }
        String vs1 = String.valueOf(v1);
        String vs2 = String.valueOf(v2);
        String vs3 = String.valueOf(v3);

        // Blank values are checked before parsing so that they yield 0 instead of reaching the
        // BigDecimal constructor.
        if (QuoteFormatUtil.isBlankValue(vs1) || QuoteFormatUtil.isBlankValue(vs2) || QuoteFormatUtil.isBlankValue(vs3)) {
            return new BigDecimal(0);
        }

        BigDecimal d1 = new BigDecimal(vs1);
        BigDecimal d2 = new BigDecimal(vs2);
        BigDecimal d3 = new BigDecimal(vs3);
        return d1.subtract(d2.add(d3));
    }

    /**
     * 将原始值转换为万单位
     */
    private BigDecimal toTenThousandUnits(BigDecimal val) {
        // Null gives 0; otherwise the value is divided by 10000 to scale 0 with HALF_UP, so
        // -125000 becomes -13.
        if (val == null) {
            return new BigDecimal(0);
        }
        return val.divide(TEN_THOUSAND, 0, 4);
    }
}
