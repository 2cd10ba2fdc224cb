/*
 * Converts raw volume fields into display text with a volume unit, depending on exchange and trade
 * status. The exchange is parsed from field 1 and a multiplier from field 128, where empty or "0"
 * mean 1; without an exchange nothing is changed. Each field in the first list is multiplied and
 * formatted through QuoteFormatUtil.formatVolume. It is then stored back into its VolumeQuoteField
 * with its unit and multiplied volume, and mirrored into a TextField. The two single-volume fields
 * follow the same path, but they pass field 13 from the layout to formatVolume and treat a zero
 * volume in pre-market specially.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;

import dj.collection.Pair;

import java.math.BigDecimal;

/**
 * Per-exchange volume conversion and unit resizing.
 */
public class VolumeFieldFormatter implements FeatureProcessor {
    /**
     * Fields rewritten on every run, even when empty. Field 96, and for TW_TSE every one of them,
     * is rounded to a whole number.
     */
    public static final int[] resizeVolumefields = {14, 15, 52, 96, 13, 6014, 6013, 470, 32, 33, 34, 35, 36, 246, 247,
            248, 249, 250, 22, 23, 24, 25, 26, 236, 237, 238, 239, 240, 685, 686, 687, 688, 689, 675, 676, 677, 678,
            679, 842, 843, 844, 845, 846, 832, 833, 834, 835, 836, 30034, 30035, 30026, 30027, 855, 856};
    /**
     * Fields formatted with field 13 from the layout as an extra input and skipped when empty.
     */
    public static final int[] resizeSingleVolumefields = {51, 469};
    private int[] calcResizeVolumeFields = resizeVolumefields;

    private int[] calcresizeSingleVolumefields = resizeSingleVolumefields;

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        MarketData old = table.getLayout();
        StockDetail configQuote = table.getConfig();
        // These defaults apply when the layout or config is missing. isTwOption is set only for
        // TW_TSE and TW_SECTOR, and only TW_TSE triggers rounding below.
        MarketType marketType = MarketType.ST_NONE;
        boolean isTwOption = false;
        if (old != null) {
            if (configQuote != null) {
                marketType = configQuote.getMarketType();
                switch (marketType) {
                    case TW_TSE:
                    case TW_SECTOR:
                        isTwOption = true;
                        break;
                    default:
                        isTwOption = false;
                        break;
                }
            }
        }

        QuoteValue multiField1 = table.ensureQuoteField(1);
        Exchange exchange = SymbolId.parseExchange(multiField1.getFieldValue(), false);
        if (exchange == null) {
            // No exchange: nothing to resize
            return;
        }
        QuoteValue multiField2 = table.ensureQuoteField(128);
        String max_vol_str = multiField2.getFieldValue();
        // Example: field 128 = "10" multiplies every non-zero volume by 10, while empty or "0"
        // become 1 and skip the multiplication. A non-integer string makes Integer.valueOf throw
        // NumberFormatException.
        int max_vol_sec = Integer.valueOf(
                DjHelper.isNullOrEmpty(max_vol_str) ? "1" :
                        (max_vol_str.compareTo("0") == 0 ? "1" :
                                max_vol_str));
        for (int field_id : calcResizeVolumeFields) {
            String rawvolume = table.ensureQuoteField(field_id).getFieldValue();
            QuoteValue multiField = table.ensureQuoteField(field_id);
            // An empty volume becomes "0", so every listed field gets written even without data.
            if (DjHelper.isNullOrEmpty(rawvolume)) {
                rawvolume = "0";
            }
            if (max_vol_sec != 1) {
                // "0" and "-" are left as they are instead of being multiplied.
                if (!rawvolume.equals("0") && !rawvolume.equals("-")) {
                    rawvolume = new BigDecimal(rawvolume).multiply(new BigDecimal(max_vol_sec)).toString();
                }
            }

            Pair<String, VolumeUnit> p = null;
            if (!rawvolume.equals("0") && !rawvolume.equals("-")) {
                BigDecimal rawbgd = new BigDecimal(rawvolume);
                p = QuoteFormatUtil.formatVolume(
                        context.getTradeStatus(),
                        exchange,
                        rawbgd);
            } else {
                // Zero or "-" skip formatting but still get the unit for the exchange and trade
                // status.
                p = Pair.of(rawvolume, QuoteFormatUtil.getVolumeUnit(context.getTradeStatus(), exchange));
            }
            if (field_id == 96) {
                // Shown as a whole number, or "-" when the field is empty
                if (DjHelper.isNullOrEmpty(multiField.getFieldValue())) {
                    // An empty incoming value shows "-" rather than the "0" substituted above.
                    p = Pair.of("-", p.second);
                } else {
                    if (!DjHelper.isNullOrEmpty(p.first)) {
                        // Example: "12.5" rounds half up to "13".
                        p = Pair.of(Integer.toString((int) Math.round(Double.parseDouble(p.first))), p.second);
                    }
                }
            }
            if (isTwOption) {
                if (marketType == MarketType.TW_TSE) {
                    // TSE volumes are shown as whole numbers
                    if (!DjHelper.isNullOrEmpty(p.first) && !"-".equals(p.first)) {
                        // Unlike field 96, this rounding keeps long range and leaves "-" alone.
                        p = Pair.of(String.valueOf(Math.round(Double.parseDouble(p.first))), p.second);
                    }
                }
            }

            // The cast requires the quote value of every listed field to be a VolumeQuoteField.
            VolumeQuoteField volumeQuoteField = (VolumeQuoteField) table.ensureQuoteField(field_id);
            Field field = null;

            volumeQuoteField.setFieldValue(p.first);
            volumeQuoteField.setFieldColor(multiField.getFieldColor());
            volumeQuoteField.setFieldUpdown(multiField.getFieldUpdown());
            volumeQuoteField.setFactor(p.second);
            // The real volume keeps the multiplied number before unit conversion, or "0" for an
            // empty field.
            volumeQuoteField.setRealVolume(rawvolume);
            table.putQuoteField(field_id, volumeQuoteField);
            field = table.getField2(field_id);
            if (field == null) {
                field = new TextField();
                table.setField(field_id, field);
            }
            // The unit text is appended only for exchanges that QuoteFormatUtil reports as
            // non-standard.
            if (p.second != null &&
                    QuoteFormatUtil.isNonStandardExchange(context.getTradeStatus(), exchange)) {
                field.value = p.first + p.second.getDesc();
            } else {
                field.value = p.first;
            }
            field.color = multiField.getFieldColor();
        }
        // Field 13 is taken from the layout, not from its resized quote value. An empty or missing
        // value gives null.
        String dealminCnt = old != null ? (String) old.getValue(13) : null;
        BigDecimal rawBg = null;
        if(!(dealminCnt == null || dealminCnt.isEmpty())){
            rawBg = new BigDecimal(dealminCnt);
        }
        QuoteValue multiFieldTradePrice = table.ensureQuoteField(48);
        // The trade price lets a pre-market zero volume with no trade be told apart.
        String rawTradePrice = multiFieldTradePrice.getFieldValue();

        for (int field_id : calcresizeSingleVolumefields) {
            String rawvolume = table.ensureQuoteField(field_id).getFieldValue();
            QuoteValue multiField = table.ensureQuoteField(field_id);
            // Empty single-volume fields are left unchanged, unlike the first list.
            if (!DjHelper.isNullOrEmpty(rawvolume)) {
                if (max_vol_sec != 1) {
                    rawvolume = new BigDecimal(rawvolume).multiply(new BigDecimal(max_vol_sec)).toString();
                }
                boolean bToRaw = false;
                Pair<String, VolumeUnit> p = null;
                if (!rawvolume.equals("0")) {
                    BigDecimal rawbgd = new BigDecimal(rawvolume);
                    p = QuoteFormatUtil.formatVolume(
                            context.getTradeStatus(),
                            exchange,
                            rawbgd,
                            rawBg);
                }else{//0
                    // In pre-market with a trade price of "0", the field shows "-" with color 6
                    // and updown 1 instead of a zero volume.
                    if(context.isPreMarket() && "0".equals(rawTradePrice)){
                        p = Pair.of("-", VolumeUnit.VolumeBase);
                        bToRaw = true;
                    }else{
                        p = Pair.of(rawvolume, QuoteFormatUtil.getVolumeUnit(context.getTradeStatus(), exchange));
                    }
                }

                VolumeQuoteField volumeQuoteField = (VolumeQuoteField) table.ensureQuoteField(field_id);
                Field field = null;

                volumeQuoteField.setFieldValue(p.first);
                if(bToRaw){
                    volumeQuoteField.setFieldColor(6);
                    volumeQuoteField.setFieldUpdown(1);
                }else {
                    volumeQuoteField.setFieldColor(multiField.getFieldColor());
                    volumeQuoteField.setFieldUpdown(multiField.getFieldUpdown());
                }
                volumeQuoteField.setFactor(p.second);
                volumeQuoteField.setRealVolume(rawvolume);
                field = table.getField2(field_id);
                if (field == null) {
                    field = new ColorTextField();
                    table.setField(field_id, field);
                }
                if (p.second != null &&
                        QuoteFormatUtil.isNonStandardExchange(context.getTradeStatus(), exchange)) {
                    field.value = p.first + p.second.getDesc();
                } else {
                    field.value = p.first;
                }
                // Unlike the first loop, the color comes from the quote value just set, so the
                // pre-market case shows color 6.
                field.color = volumeQuoteField.getFieldColor();
            }
        }

    }
}
