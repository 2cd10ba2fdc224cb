/*
 * Holds one price row of the price-volume histogram: the strings copied from the data model, the
 * computed totals and ratios, and the TextField objects a list row displays. Most display setters
 * write the string and the matching field's value together, so the two stay in step. The total
 * setters that have no field, such as setTotalVolume and setTotalInVolume, update only the string.
 * setPriceState also derives mIsCurrentPrice from the state bits.
 */
package com.garnebex.djmodetick.view.pvh;

import com.garnebex.djcore.field.BAColorTextField;
import com.garnebex.djcore.field.TextField;

import java.math.BigDecimal;

public class PvhItem {

    /**
     * Shared instance whose fields are public and mutable, so anything written into it is seen by
     * every holder of Empty.
     */
    public static final PvhItem Empty = new PvhItem();

    public Long mPriceLong = 0L;
    /**
     * Price text as received from the model. The constructor fills it and setPrice leaves it
     * alone, while mPrice follows later setPrice calls.
     */
    public String mPriceOrg = "";
    public String mPrice = "";

    public String mShowTotalVolume = "0";
    public String mTotalVolume = "0";
    public String mInVolume = "0";
    public String mOutVolume = "0";
    public String mAvgVolume = "0";

    public String mOddInVolume = "0";
    public String mOddOutVolume = "0";
    public String mOddAvgVolume = "0";

    public String mTotalInVolume = "0";
    public String mTotalOutVolume = "0";
    public String mTotalAvgVolume = "0";
    public String mTotalAllVolume = "0";

    /**
     * Numeric forms of the volumes; nothing in this class assigns them, so they stay null until
     * set from outside.
     */
    public BigDecimal mbPvhTotalVolume;
    public BigDecimal mbAvgVolume;
    public BigDecimal mbInVolume;
    public BigDecimal mbOutVolume;
    public String mTotalVolumeRatio = "0";
    public String mInVolumeRatio = "0";
    public String mOutVolumeRatio = "0";
    public String mAvgVolumeRatio = "0";

    public String mSize = "0";

    public BAColorTextField mPriceField = new BAColorTextField();

    public int mIndex = 0;

    /**
     * These TextFields are built during field initialization, which runs in declaration order, so
     * mSize and the ratio strings already hold "0" here. After that, only the setters keep each
     * field and its string in step.
     */
    public TextField mSizeFiled = new TextField(mSize);
    public TextField mVolumeFiled = new TextField(mShowTotalVolume);

    public TextField mVolumeRatioFiled = new TextField(mTotalVolumeRatio);
    public TextField mInVolumeRatioFiled = new TextField(mInVolumeRatio);
    public TextField mOutVolumeRatioFiled = new TextField(mOutVolumeRatio);
    public TextField mAvgVolumeRatioFiled = new TextField(mAvgVolumeRatio);

    public boolean mIsCurrentPrice = false;

    public PvhItem() {
    }

    /**
     * Copies the price and the in, out and average volumes together with their Odd-prefixed
     * counterparts from the model row. mPriceField.value is not written here, so the price is
     * shown only after setPrice.
     */
    public PvhItem(com.garnebex.djcore.data.model.PvhItem pvhItem) {
        mPrice = pvhItem.mPrice;
        mPriceOrg = pvhItem.mPrice;
        mInVolume = pvhItem.mInVolume;
        mOutVolume = pvhItem.mOutVolume;
        mAvgVolume = pvhItem.mAvgVolume;
        mOddInVolume = pvhItem.mOddInVolume;
        mOddOutVolume = pvhItem.mOddOutVolume;
        mOddAvgVolume = pvhItem.mOddAvgVolume;
    }

    public BAColorTextField getPriceField() {
        return mPriceField;
    }

    public int getIndex() {
        return mIndex;
    }

    public TextField getSizeField() {
        return mSizeFiled;
    }

    public TextField getVolumeField() {
        return mVolumeFiled;
    }

    public TextField getVolumeRatioField() {
        return mVolumeRatioFiled;
    }

    public TextField getInVolumeRatioField() {
        return mInVolumeRatioFiled;
    }

    public TextField getOutVolumeRatioField() {
        return mOutVolumeRatioFiled;
    }

    public TextField getAvgVolumeRatioField() {
        return mAvgVolumeRatioFiled;
    }

    @Override
    public String toString() {
        // Debug form listing the display fields, with mIndex printed under the BA label, for
        // example <P={..},BA={3},...>.
        return String.format("<P={%s},BA={%d},BASize={%s},V={%s},Vr={%s},InVr={%s},OutVr={%s},NonVr={%s}>",
                mPriceField,
                mIndex,
                mSizeFiled,
                mVolumeFiled,
                mVolumeRatioFiled,
                mInVolumeRatioFiled,
                mOutVolumeRatioFiled,
                mAvgVolumeRatioFiled);
    }

    /**
     * Example: state 3 sets mIsCurrentPrice true and state 2 sets it false, while the whole state
     * value is still stored in the price field.
     */
    public void setPriceState(int state) {
        mPriceField.state = state;
        // bit 0 of the state marks the current price
        mIsCurrentPrice = (state & 1) == 1;
    }

    public void setPriceColor(int color) {
        mPriceField.color = color;
    }

    public void setPrice(String price) {
        mPrice = price;
        mPriceField.value = price;
    }

    public void setSize(String size) {
        mSize = size;
        mSizeFiled.value = size;
    }

    public void setTotalAvgVolume(String totalAvgVolume) {
        this.mTotalAvgVolume = totalAvgVolume;
    }

    public void setTotalInVolume(String totalInVolume) {
        this.mTotalInVolume = totalInVolume;
    }

    public void setTotalOutVolume(String totalOutVolume) {
        this.mTotalOutVolume = totalOutVolume;
    }

    public void setTotalAllVolume(String totalAllVolume) {
        this.mTotalAllVolume = totalAllVolume;
    }


    public void setShowTotalVolume(String volume) {
        mShowTotalVolume = volume;
        mVolumeFiled.value = volume;
    }

    public void setInVolumeRatio(String ratio) {
        mInVolumeRatio = ratio;
        mInVolumeRatioFiled.value = ratio;
    }

    public void setOutVolumeRatio(String ratio) {
        mOutVolumeRatio = ratio;
        mOutVolumeRatioFiled.value = ratio;
    }

    public void setAvgVolumeRatio(String ratio) {
        mAvgVolumeRatio = ratio;
        mAvgVolumeRatioFiled.value = ratio;
    }


    public void setTotalVolume(String totalVolume) {
        this.mTotalVolume = totalVolume;
    }

    /**
     * Unlike setTotalVolume, this setter also updates the volume ratio field shown by the row.
     */
    public void setTotalVolumeRatio(String totalVolumeRatio) {
        this.mTotalVolumeRatio = totalVolumeRatio;
        mVolumeRatioFiled.value = totalVolumeRatio;

    }
}
