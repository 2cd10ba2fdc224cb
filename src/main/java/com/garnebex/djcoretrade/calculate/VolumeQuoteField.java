/*
 * Quote value for volumes that also carries a display unit and an unscaled volume string; the
 * displayed volume is the scaled value followed by the unit's description.
 */
package com.garnebex.djcoretrade.calculate;

import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.VolumeUnit;

public class VolumeQuoteField extends QuoteValue {

	VolumeUnit m_Factor = VolumeUnit.VolumeBase;
	/**
	 * Starts as "0"; setRealVolume ignores null or empty input, so the last real volume is kept.
	 */
	String m_sRealVolume = "0";

	public VolumeQuoteField() {}

	public VolumeQuoteField(String value, int color, int flag) {
		super(value, color, flag);
	}
	
	/**
	 * Restores the unit and real volume to their defaults along with the base fields.
	 */
	@Override
	public void reset() {
		super.reset(); 
		m_Factor = VolumeUnit.VolumeBase;
		m_sRealVolume = "0";
	}
	
	public void setFactor(VolumeUnit value){
		m_Factor = value;
	}
	
	/**
	 * The unit description is appended directly, with no separator.
	 */
	public String getDisplayVolume() {
		return fieldValue+m_Factor.getDesc();
	}

	/**
	 * Sets the scaled volume, shown with the unit that setFactor gives.
	 */
	public void setDisplayVolume(String value) {
		fieldValue = value;
	}
	
	public void setRealVolume(String value){
		if(!DjHelper.isNullOrEmpty(value)){
			m_sRealVolume = value;
		}
	}
	
	public String getRealVolume(){
		return m_sRealVolume;
	}
	
	//copy all values
	@Override
	public QuoteValue copy() {
		VolumeQuoteField cvf = new VolumeQuoteField();
		super.copyTo(cvf);
		cvf.m_Factor = m_Factor;
		cvf.m_sRealVolume = m_sRealVolume;
		return cvf;
	}
}
