/*
 * Chart point ready for drawing: a date with a price and volume, set once at construction and read
 * through getters.
 */
package com.garnebex.djcoreview.chart.data.model;

import com.garnebex.djcore.util.DateUtils;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 顯示前處理完成，準備繪圖方資料
 */
@SuppressWarnings("unused")
public class PointData {

	private static final Logger logger = LoggerFactory.getLogger(PointData.class);
	/**
	 * Placeholder from the private constructor: zero price and volume and a null date.
	 */
	public static final PointData Empty=new PointData();
	
	private Date m_date;
	private double m_price;
	private double m_volume;

    public PointData(double price, double volume, Date date){
		m_price=price;
		m_volume=volume;
        m_date = date;
	}
	
	private PointData() { super(); }

	public Date getDate() { return m_date; }
	public double getPrice() { return m_price; }
	public double getVolume() { return m_volume;	}

	@Override
	public String toString() {
		// Only the calendar day appears in the text, as yyyy/MM/dd; any time of day is left out.
		return String.format("<Bar D={%s} P={%f} V={%f}>", DateUtils.format2(m_date, "yyyy/MM/dd"), m_price, m_volume);
	}

}
