/*
 * Volume scales, each with a power-of-ten multiplier as a BigDecimal, a label and a flag for
 * whether it is shown. Several labels come from ThemeManager while the enum class initializes, so
 * ThemeManager must be usable when VolumeUnit is first touched, and those labels stay fixed
 * afterwards.
 */
package com.garnebex.djcore.util;

import java.math.BigDecimal;

import com.garnebex.djcore.Res.StringIds;
import com.garnebex.djcore.theme.ThemeManager;

public enum VolumeUnit {
	VolumeBase(0, "1", "", false),
	VolumeK(3, "1000", ThemeManager.getInstance().getUIText(StringIds.string_UNI_Thousand_En), true),
	Volume10K(4, "10000", ThemeManager.getInstance().getUIText(StringIds.string_UNI_TenThousand), false),
	Volume100K(5, "100000", "10萬", false),
	VolumeM(6, "1000000", ThemeManager.getInstance().getUIText(StringIds.string_UNI_Million_En), true),
	Volume10M(7, "10000000", "10M", true),
	Volume100M(8, "100000000", ThemeManager.getInstance().getUIText(StringIds.string_UNI_HundredMillion), false),
	VolumeB(9, "1000000000", ThemeManager.getInstance().getUIText(StringIds.string_UNI_Billion_En), true),
	Volume10B(10, "10000000000", "10B", true),
	Volume100B(11, "100000000000", "100B", true);
	
	/**
	 * In every constant this code is the exponent of the multiplier, for example 4 for 10000; the
	 * multiplier string is parsed exactly by BigDecimal.
	 */
	private final int m_nCode;
	private final BigDecimal m_bBidDecimal;
	private final String m_sDesc;
	private final boolean m_bDisplayed;
	
	VolumeUnit(int nCode, String bidDecimal, String sDesc, boolean bDisplayed) {
		m_nCode = nCode;
		m_bBidDecimal = new BigDecimal(bidDecimal);
		m_sDesc = sDesc;
		m_bDisplayed = bDisplayed;
	}

	public BigDecimal getBidDecimal() {
		return m_bBidDecimal;
	}

	public String getDesc() {
		return m_sDesc;
	}
	
	public boolean isDisplayed() {
		return m_bDisplayed;
	}
}
