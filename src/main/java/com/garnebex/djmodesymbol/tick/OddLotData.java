/*
 * Holds one symbol's odd-lot quote values as display fields that views bind to directly. update
 * reads the settle flag from a QuoteTable layout and, only when it is Settle, refreshes the bid,
 * ask and price colour fields through bindField and the two volume text fields from fixed rows.
 * The field objects are created once and never reassigned, so a caller holding one from a getter
 * sees every later update in that same object.
 */
package com.garnebex.djmodesymbol.tick;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.DjHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OddLotData {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private String mSymbolID = "";
    private MarketData mQuote;
    private StockDetail mSymbolInfo;
    private SettleState mSettle;
    private ColorTextField mOddBidField = new ColorTextField();
    private ColorTextField mOddAskField = new ColorTextField();
    private ColorTextField mOddPriceField = new ColorTextField();
    private TextField mOddVolumeField = new TextField();
    private TextField mPostMatchVolumeField = new TextField();

    /**
     * Only SettleState.Settle counts as settled; Invalid, any other state, and null before the
     * first update all give false.
     */
    public boolean isSettled(){
        if(mSettle == SettleState.Invalid){
            return false;
        } else if(mSettle == SettleState.Settle){
            return true;
        }else {
            return false;
        }
    }

    public ColorTextField getOddBidField(){
        return mOddBidField;
    }

    public ColorTextField getOddAskField(){
        return mOddAskField;
    }

    public ColorTextField getOddPriceField(){
        return mOddPriceField;
    }

    public TextField getOddVolumeField(){
        return mOddVolumeField;
    }

    public TextField getPostMatchVolumeField(){
        return mPostMatchVolumeField;
    }

    @Override
    public String toString() {
        return String.format("<OB={%s},OA={%s},OP={%s},OV={%s},PMV={%s},Settle={%s}>", mOddBidField, mOddAskField,
                mOddPriceField, mOddVolumeField,mPostMatchVolumeField, mSettle);
    }

    public void update(QuoteTable quote){

        mSettle = quote.getLayout().getSettleFlag();
        // When not settled, every field keeps its previous value, but mSettle is still stored so
        // isSettled and toString report the new state.
        if(!isSettled())return;
        bindField(quote, 226, mOddBidField);
        bindField(quote, 227, mOddAskField);
        bindField(quote, 228, mOddPriceField);
        mOddVolumeField.value = quote.getRowValue(229).getFieldValue();
        mPostMatchVolumeField.value = quote.getRowValue(16).getFieldValue();
    }

    private void bindField(QuoteTable quote, int row, ColorTextField field) {
        String text = quote.getRowValue(row).getFieldValue();
        int textColor = 1;

        // A value of "0" or an empty one is shown as "-" with colour 1 rather than the row's
        // colour; for example "0" becomes "-" with colour 1, while "12.5" keeps its text and takes
        // the row's field colour.
        if(text.compareToIgnoreCase("0") == 0 || DjHelper.isNullOrEmpty(text)) {
            text = "-";
        } else {
            textColor = quote.getRowValue(row).getFieldColor();
        }
        field.value = text;
        field.color = textColor;
    }
}
