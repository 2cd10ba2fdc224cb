/*
 * Computes six percentage changes of a price against six reference values and writes them into a
 * SymbolQuoteTable. process reads field 39998 and field 6, prefers the first and falls back to the
 * second, and writes nothing when the table's data source is null or Invalid. applyPriceFields
 * fills reference fields 6000 to 6005 from layout values 584 to 589, taking the FeatureContext's
 * reference prices where a layout value is empty, then derives change fields 199 to 204 from them.
 * Every write updates both the QuoteValue and a parallel Field entry, creating a ColorTextField
 * when none exists, and copies the value's color to it.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.util.Locale;

public class PriceChangeFeature implements FeatureProcessor {
    /**
     * Replaced on each process call; applyPriceFields reads it for fallback references, so it is
     * only set once process has run.
     */
    FeatureContext mFeatureHelper;
    /**
     * Hold the inputs of the latest process call, blank ones included.
     */
    String m_sLastPrice = "";
    String m_sLastPreClose = "";

    @Override
    public void process(SymbolQuoteTable quoteTable, FeatureContext mFeatureHelper) {
        this.mFeatureHelper = mFeatureHelper;
        String sPreClose = "";
        QuoteValue quoteTemp = quoteTable.getQuoteField(6);
        if(quoteTemp != null){
            sPreClose = quoteTemp.getFieldValue();
        }
        String sLastPrice = "";
        quoteTemp = quoteTable.getQuoteField(39998);
        if(quoteTemp != null){
            sLastPrice = quoteTemp.getFieldValue();
        }

        // The data source is queried only when both values are present; with either one blank the
        // state stays Normal and the lone value is still applied.
        SettleState state = SettleState.Normal;
        if(!QuoteFormatUtil.isBlankValue(sPreClose) && !QuoteFormatUtil.isBlankValue(sLastPrice)) {
            state = quoteTable.getDataSource();
        }
        // A null or Invalid state writes nothing to the table.
        if(state == null || state == SettleState.Invalid){
            //Nothing
        } else if(!QuoteFormatUtil.isBlankValue(sLastPrice)){
            applyLastPrice(sLastPrice,quoteTable);
        } else if(!QuoteFormatUtil.isBlankValue(sPreClose)){
            applyLastPrice(sPreClose,quoteTable);
        }
        m_sLastPreClose = sPreClose;
        m_sLastPrice = sLastPrice;
    }


    private void applyLastPrice(String sLastPrice, SymbolQuoteTable quoteTable) {
        applyPriceFields(sLastPrice,quoteTable);
    }

    private void applyPriceFields(String sLastPrice, SymbolQuoteTable quoteTable) {
        // An empty price is ignored, leaving all reference and change fields unwritten.
        if(DjHelper.isNullOrEmpty(sLastPrice)){
            return;
        }
        String dDot = null;
        String dRange = null;
        String dSum10D = null;
        String dSum15D = null;
        String dSum20D = null;
        String dSum30D = null;
        // With no layout all six values stay null, so every reference field comes from the
        // FeatureContext.
        MarketData sMarketData = quoteTable.getLayout();
        if (sMarketData != null) {
            dDot =  (String) sMarketData.getValue(584);
            dRange =  (String) sMarketData.getValue(585);
            dSum10D =  (String) sMarketData.getValue(586);
            dSum15D =  (String) sMarketData.getValue(587);
            dSum20D =  (String) sMarketData.getValue(588);
            dSum30D =  (String) sMarketData.getValue(589);
        }
            //Obtain the each kind of evection amount
            if (!DjHelper.isNullOrEmpty(dDot)) {
                setTextField(6000, dDot, quoteTable);
            } else {
                setTextField(6000, mFeatureHelper.getReferencePrices().getDot(), quoteTable);
            }
            if (!DjHelper.isNullOrEmpty(dRange)) {
                setTextField(6001, dRange, quoteTable);
            } else {
                setTextField(6001, mFeatureHelper.getReferencePrices().getRange(), quoteTable);
            }
            if (!DjHelper.isNullOrEmpty(dSum10D)) {
                setTextField(6002, dSum10D, quoteTable);
            } else {
                setTextField(6002, mFeatureHelper.getReferencePrices().getSum10D(), quoteTable);
            }
            if (!DjHelper.isNullOrEmpty(dSum15D)) {
                setTextField(6003, dSum15D, quoteTable);
            } else {
                setTextField(6003, mFeatureHelper.getReferencePrices().getSum15D(), quoteTable);
            }
            if (!DjHelper.isNullOrEmpty(dSum20D)) {
                setTextField(6004, dSum20D, quoteTable);
            } else {
                setTextField(6004, mFeatureHelper.getReferencePrices().getSum20D(), quoteTable);
            }
            if (!DjHelper.isNullOrEmpty(dSum30D)) {
                setTextField(6005, dSum30D, quoteTable);
            } else {
                setTextField(6005, mFeatureHelper.getReferencePrices().getSum30D(), quoteTable);
            }

            //Calculate the each kind adds up the margin

            computeChangeRate(quoteTable,sLastPrice, 199, quoteTable.ensureQuoteField(6000).getFieldValue());

            // Reference fields 6000 to 6005 map in order to change fields 199 to 204; each is read
            // back after setTextField has normalized it, so a reference of "0" arrives empty and
            // yields "-".
            computeChangeRate(quoteTable,sLastPrice, 200, quoteTable.ensureQuoteField(6001).getFieldValue());

            computeChangeRate(quoteTable,sLastPrice, 201, quoteTable.ensureQuoteField(6002).getFieldValue());

            computeChangeRate(quoteTable,sLastPrice, 202, quoteTable.ensureQuoteField(6003).getFieldValue());

            computeChangeRate(quoteTable,sLastPrice, 203, quoteTable.ensureQuoteField(6004).getFieldValue());

            computeChangeRate(quoteTable,sLastPrice, 204, quoteTable.ensureQuoteField(6005).getFieldValue());

    }

    private void setNumberField(final int fieldID, final Number value, SymbolQuoteTable quoteDataTable) {
        QuoteValue field = quoteDataTable.ensureQuoteField(fieldID);
        Field oldField = quoteDataTable.getField2(fieldID);
        if (oldField == null) {
            oldField = new ColorTextField();
            quoteDataTable.setField(fieldID, oldField);
        }
        // A value of 0.0 or null stores an empty string, while 1.5 stores "1.5".
        if (value != null && value.doubleValue() != 0) {
            field.setFieldValue(value.toString());
            oldField.value = value.toString();
        } else {
            field.setFieldValue("");
            oldField.value = "";
        }
        oldField.color = field.getFieldColor();
    }
    private void setTextField(final int fieldID, final String value, SymbolQuoteTable quoteDataTable) {
        QuoteValue field = quoteDataTable.ensureQuoteField(fieldID);
        Field oldField = quoteDataTable.getField2(fieldID);
        if (oldField == null) {
            oldField = new ColorTextField();
            quoteDataTable.setField(fieldID, oldField);
        }
        // Only the exact text "0" is cleared; "0.0" is kept and later gives a zero change through
        // the divisor guard in computeChangeRate.
        if (DjHelper.isNullOrEmpty(value) || "0".equalsIgnoreCase(value)) {
            field.setFieldValue("");
            oldField.value = "";
        } else {
            field.setFieldValue(value);
            oldField.value = value;
        }
        oldField.color = field.getFieldColor() ;
    }


    private Double computeChangeRate(SymbolQuoteTable quoteTable, String sPrice, int dstFieldID, String sFormerFieldID) {
        // A missing price or reference writes "-" to both entries and returns null.
        if (DjHelper.isNullOrEmpty(sPrice) || DjHelper.isNullOrEmpty(sFormerFieldID)) {
            QuoteValue field = quoteTable.ensureQuoteField(dstFieldID);
            Field oldField = quoteTable.getField2(dstFieldID);
            if (oldField == null) {
                oldField = new ColorTextField();
                quoteTable.setField(dstFieldID, oldField);
            }

            field.setFieldValue("-");
            oldField.value = "-";
            oldField.color = field.getFieldColor();
            return null;

        } else {
            quoteTable.ensureQuoteField(dstFieldID);
            QuoteValue quoteData = quoteTable.ensureQuoteField(dstFieldID);
            // Non-numeric text makes parseDouble throw NumberFormatException, which is not caught
            // here and reaches the caller.
            double dLastPrice = Double.parseDouble(sPrice);
            double dFormerPrice = Double.parseDouble(sFormerFieldID);
            double dChange = 0;
            // A zero reference leaves the change at 0 rather than producing an infinite or NaN
            // value.
            if (dFormerPrice != 0) {
                dChange = 100 * (dLastPrice - dFormerPrice) / dFormerPrice;
            }

            String sSign = QuoteFormatUtil.getSign(dChange);
            // Price 105 against reference 100 gives 100 * 5 / 100 = 5.0, stored as the getSign
            // prefix plus "5.00"; Locale.US keeps the decimal point a period.
            quoteData.setFieldValue(sSign + String.format(Locale.US, "%.2f", Math.abs(dChange)));
            quoteData.setFieldColor(QuoteFormatUtil.getSignCode(dChange));

            // The QuoteValue is the one ensureQuoteField returned, and it is stored again under
            // the same ID.
            quoteTable.putQuoteField(dstFieldID, quoteData);
            Field oldField = quoteTable.getField2(dstFieldID);
            if (oldField == null) {
                oldField = new ColorTextField();
                quoteTable.setField(dstFieldID, oldField);
            }
            oldField.value = quoteData.getFieldValue();
            oldField.color = quoteData.getFieldColor();
            // Returns the unrounded percentage; the formatted text holds two decimals.
            return dChange;
        }
    }
}
