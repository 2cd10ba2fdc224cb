/*
 * Holds one row of price-volume data: raw volume strings copied from a PvhItem, computed totals
 * and ratios, and TextField objects that a view reads through the getters. The setters for
 * displayed values write both the string field and the matching TextField value, so the two stay
 * equal. The total setters write only the string. Callers fill the row through these setters.
 */
package com.garnebex.djmodesymbol.pvh.calc;

import com.garnebex.djcore.data.model.PvhItem;
import com.garnebex.djcore.field.BAColorTextField;
import com.garnebex.djcore.field.TextField;

import java.math.BigDecimal;

public class PvhRowData {
	/**
	 * A single shared instance built by the no-arg constructor. Every user of Empty sees the same
	 * object.
	 */
	public static final PvhRowData Empty = new PvhRowData();
	
	public Long mPriceLong = 0L;
	public String mPriceOrg ="";
	public String mPrice =""; 
	public String mShowTotalVolume = "0";
	public String mTotalVolume = "0";
	public String mInVolume = "0";
	public String mOutVolume = "0";
	public String mAvgVolume = "0";
	public String mOddInVolume = "0";
	public String mOddOutVolume = "0";
	public String mOddAvgVolume = "0";
	
	/**
	 * These start as null, and no code in this class assigns them.
	 */
	public BigDecimal mbPvhTotalVolume;
	public BigDecimal mbInVolume;
	public BigDecimal mbOutVolume;
	public BigDecimal mbAvgVolume;
	
	
	public String mTotalInVolume = "0";
	public String mTotalOutVolume = "0";
	public String mTotalAvgVolume = "0";
	public String mTotalAllVolume = "0";
	public String mTotalVolumeRatio = "0";
	public String mInVolumeRatio = "0";
	public String mOutVolumeRatio = "0";
	public String mAvgVolumeRatio = "0";
	
	public double mInVolumeBarRatio = 0; 
	public double mOutVolumeBarRatio = 0;
	public double mAvgVolumeBarRatio = 0;
	public double mTotalVolumeRatioDouble = 0;
	
	public String mSize = "0";
	
	/**
	 * These are built during field initialization from the string fields declared above them,
	 * which are already "0" at that point. Moving a string field below its TextField would pass
	 * null.
	 */
	public BAColorTextField	mPriceField = new BAColorTextField();
	public int mIndex = 0;
	public TextField mSizeFiled = new TextField(mSize);
	public TextField mVolumeFiled = new TextField(mShowTotalVolume);
	public TextField mVolumeRatioFiled = new TextField(mTotalVolumeRatio);
	public TextField mInVolumeRatioFiled = new TextField(mInVolumeRatio);
	public TextField mOutVolumeRatioFiled = new TextField(mOutVolumeRatio);
	public TextField mAvgVolumeRatioFiled = new TextField(mAvgVolumeRatio);
	
	public boolean mIsCurrentPrice = false;
	
	public PvhRowData() {}

	/**
	 * Copies the raw strings as they are. mPriceOrg keeps the original price, and a later setPrice
	 * changes only mPrice and the price field. mPriceField.value is left unset until setPrice is
	 * called.
	 */
	public PvhRowData(PvhItem aPvhItem) {
		this.mPrice = aPvhItem.mPrice;
		this.mPriceOrg = aPvhItem.mPrice;
		this.mInVolume = aPvhItem.mInVolume;
		this.mOutVolume = aPvhItem.mOutVolume;
		this.mAvgVolume = aPvhItem.mAvgVolume;
		this.mOddInVolume = aPvhItem.mOddInVolume;
		this.mOddOutVolume = aPvhItem.mOddOutVolume;
		this.mOddAvgVolume = aPvhItem.mOddAvgVolume;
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

	public double getInVolumeBarRatio() {
		return mInVolumeBarRatio;
	}

	public double getOutVolumeBarRatio() {
		return mOutVolumeBarRatio;
	}
	
	public double getAvgVolumeBarRatio() {
		return mAvgVolumeBarRatio;
	}

	@Override
	public String toString() {
		return String.format("<P={%s},BA={%d},BASize={%s},V={%s},Vr={%s},InVr={%s},OutVr={%s},NonVr={%s}>",
			mPriceField, mIndex, mSizeFiled, mVolumeFiled, mVolumeRatioFiled,
			mInVolumeRatioFiled, mOutVolumeRatioFiled, mAvgVolumeRatioFiled);
	}

	/**
	 * Stores the whole state in the price field. For example, state 3 (binary 11) makes this the
	 * current price, while state 2 does not.
	 */
	public void setState(int aState) {
		mPriceField.state = aState;
		// the lowest state bit marks the current price
		mIsCurrentPrice = (aState & 1) == 1;
	}

	public void setColor(int aColor) {
		mPriceField.color = aColor;
	}

	public void setPrice(String aPrice) {
		this.mPrice = aPrice;
		mPriceField.value = aPrice;
	}

	public void setSize(String aSize) {
		this.mSize = aSize;
		mSizeFiled.value = aSize;
	}
	
	/**
	 * The totals have no TextField, so these setters do not change what the field getters return.
	 */
	public void setTotalAvgVolume(String aTotalAvgVolume) {
		mTotalAvgVolume = aTotalAvgVolume;
	}

	public void setTotalInVolume(String aTotalInVolume) {
		mTotalInVolume = aTotalInVolume;
	}
	
	public void setTotalOutVolume(String aTotalOutVolume) {
		mTotalOutVolume = aTotalOutVolume;
	}
	
	public void setTotalAllVolume(String aTotalAllVolume) {
		mTotalAllVolume = aTotalAllVolume;
	}
	
	public void setShowTotalVolume(String aShowTotalVolume) {
		mShowTotalVolume = aShowTotalVolume;
		mVolumeFiled.value = aShowTotalVolume;
	}
	
	/**
	 * The text comes from BigDecimal.toString, which may use exponent notation, for example "1E-7"
	 * for 0.0000001. A null argument throws a NullPointerException.
	 */
	public void setInVolumeRatio(BigDecimal aInVolumeRatio) {
		mInVolumeRatio = aInVolumeRatio.toString();
		mInVolumeRatioFiled.value = mInVolumeRatio;
	}
	
	public void setOutVolumeRatio(BigDecimal aOutVolumeRatio) {
		mOutVolumeRatio = aOutVolumeRatio.toString();
		mOutVolumeRatioFiled.value = mOutVolumeRatio;
	}
	
	public void setAvgVolumeRatio(BigDecimal aAvgVolumeRatio) {
		mAvgVolumeRatio = aAvgVolumeRatio.toString();
		mAvgVolumeRatioFiled.value = mAvgVolumeRatio;
	}
	
	/**
	 * This updates only the string. The displayed mVolumeFiled follows setShowTotalVolume instead.
	 */
	public void setTotalVolume(String aTotalVolume) {
		mTotalVolume = aTotalVolume;
	}
	
	/**
	 * Keeps a double copy for numeric use next to the text shown in mVolumeRatioFiled.
	 */
	public void setTotalVolumeRatio(BigDecimal aTotalVolumeRatio) {
		mTotalVolumeRatioDouble = aTotalVolumeRatio.doubleValue();
		mTotalVolumeRatio = aTotalVolumeRatio.toString();
		mVolumeRatioFiled.value = mTotalVolumeRatio;
	}
	
	/**
	 * The bar ratios are stored without range checks.
	 */
	public void setInVolumeBarRatio(double aInVolumeBarRatio) {
		mInVolumeBarRatio = aInVolumeBarRatio;
	}

	public void setOutVolumeBarRatio(double aOutVolumeBarRatio) {
		mOutVolumeBarRatio = aOutVolumeBarRatio;
	}
	
	public void setAvgVolumeBarRatio(double aAvgVolumeBarRatio) {
	    mAvgVolumeBarRatio = aAvgVolumeBarRatio;
    }
}
