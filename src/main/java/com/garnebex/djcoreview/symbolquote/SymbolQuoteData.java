/*
 * Holds the latest value of each summary-quote field, one Field object per entry of
 * summaryQuoteFIDList. The constructor maps each FID to its position in that list. mFieldArrays
 * holds the fields in the same order, so getField resolves a FID to its field through that
 * position. copyFields overwrites the values by position from an incoming array. The static
 * applyPriceChangeState rewrites the FID 66 entry of such an array before it is copied.
 */
package com.garnebex.djcoreview.symbolquote;

import android.util.SparseArray;

import com.garnebex.djcore.field.BidAskField;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

public class SymbolQuoteData {

    /**
     * 25 entries whose order must match mFieldArrays position by position; FID 66 sits at index
     * 12, which is mBasis, the only PriceChangeField.
     */
    public static final int summaryQuoteFIDList[] = {
            3,
            47,
            7,
            8,
            9,
            150,
            77,
            51,
            52,
            6,
            13,
            96,
            66,
            37,
            6006, 6007, 6013, 6014,
            6012,
            128,
            2001, 2002,
            14,
            15,
            30011,
    };

    /**
     * Same order as the list above but with 30103 at index 5; it is used only to find FID 66 in
     * incoming arrays, at index 12 here as well.
     */
    public static final int summaryQuoteForDataFIDList[] = {
        3,
        47,
        7,
        8,
        9,
        30103,
        77,
        51,
        52,
        6,
        13,
        96,
        66,
        37,
        6006, 6007, 6013, 6014,
        6012,
        128,
        2001, 2002,
        14,
        15,
        30011,
    };

    /**
     * Shared instance that the adapter compares against by identity to show "-" values.
     */
    protected static SymbolQuoteData Empty_SymbolQuoteData2 = new SymbolQuoteData();

    private TextField mTradingDate = new TextField();
    private ColorTextField mTime = new ColorTextField();//47
    private ColorTextField mOpen = new ColorTextField();
    private ColorTextField mHigh = new ColorTextField();
    private ColorTextField mLow = new ColorTextField();
    private TextField mVolumePrice = new TextField();
    private ColorTextField mAvgPrice = new ColorTextField();
    private ColorTextField mVolume = new ColorTextField();
    private TextField mTotalVolume = new TextField();
    private TextField mPreClose = new TextField();
    private TextField mPreTotalVolume = new TextField();
    private TextField mEstTotalVolume = new TextField();
    private PriceChangeField mBasis = new PriceChangeField();
    private TextField mOpenInt = new TextField();
    private BidAskField mBestBidX = new BidAskField();
    private BidAskField mBestAskX = new BidAskField();
    private TextField mBestBidSizeX = new TextField();
    private TextField mBestAskSizeX = new TextField();
    private TextField mInnerValue = new TextField();
    private TextField mLotSize = new TextField();

    private TextField mInsizeRatio = new TextField();
    private TextField mOutSizeRatio = new TextField();
    private TextField mInSize = new TextField();
    private TextField mOutSize = new TextField();
    private TextField mPriceDiff = new TextField();

    /**
     * Maps each FID to its index in mFieldArrays.
     */
    private SparseArray<Integer> mFieldMap = new SparseArray<Integer>();
    private Field[] mFieldArrays = new Field[]{
            mTradingDate, mTime, mOpen, mHigh, mLow, mVolumePrice, mAvgPrice
            , mVolume, mTotalVolume, mPreClose, mPreTotalVolume, mEstTotalVolume, mBasis
            , mOpenInt, mBestBidX, mBestAskX, mBestBidSizeX, mBestAskSizeX, mInnerValue, mLotSize
            , mInsizeRatio, mOutSizeRatio, mInSize, mOutSize, mPriceDiff
    };

    public SymbolQuoteData() {
        for (int i = 0; i < summaryQuoteFIDList.length; i++) {
            mFieldMap.put(summaryQuoteFIDList[i], i);
        }
    }

    public Field getField(int fid) {
        // For a FID not in the list, SparseArray.get returns null, and unboxing it throws a
        // NullPointerException.
        return mFieldArrays[mFieldMap.get(fid)];
    }

    public void copyFields(Field[] fields) {
        if (fields == null) return;

        // An array of any other length is ignored as a whole, with nothing copied.
        if (fields.length != mFieldArrays.length) return;

        for (int i = 0; i < mFieldArrays.length; i++) {
            copyField(fields[i], mFieldArrays[i]);
        }
    }

    private void copyField(Field src, Field dest) {
        // A null entry leaves the previous value in place.
        if (src == null) return;

        dest.value = src.value;
        dest.color = src.color;

        // The up/down state is copied only when both sides are PriceChangeFields, which for this
        // order means index 12.
        if ((src instanceof PriceChangeField) && (dest instanceof PriceChangeField)) {
            ((PriceChangeField) dest).updownState = ((PriceChangeField) src).updownState;
        }
    }

    public static Field[] applyPriceChangeState(Field[] fields) {
        // This search yields 12 for the current list; -1 skips the rewrite.
        int index = -1;
        for (int i = 0; i < summaryQuoteForDataFIDList.length; i++) {
            if (summaryQuoteForDataFIDList[i] == 66) {
                index = i;
                break;
            }
        }

        if (index != -1 && !QuoteFormatUtil.isBlankValue(fields[index].value)) {
            PriceChangeField pcf = new PriceChangeField();
            pcf.value = fields[index].value;
            pcf.color = fields[index].color;

            // The value is negated: "-1.5" becomes 1.5, stored as "1.5" with state 2; "0.8" gives
            // -0.8, which keeps "0.8" and sets state 3; zero sets neither. A non-blank value must
            // parse as a double.
            double status = Double.valueOf(pcf.value) * -1;
            if (status > 0) {
                pcf.value = String.valueOf(status);
                pcf.updownState = 2;
            } else if (status < 0) {
                pcf.updownState = 3;
            }

            // The caller's array is changed in place and then returned.
            fields[index] = pcf;
        }

        return fields;
    }
}
