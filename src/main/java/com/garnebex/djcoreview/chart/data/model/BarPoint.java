/*
 * Bar record for charts holding an integer time plus the TimeOfDay parsed from its decimal text,
 * last price, volume, running total volume, and open, high and low prices, all set once at
 * construction and only read through getters.
 */
package com.garnebex.djcoreview.chart.data.model;

import com.garnebex.djcore.util.tradetime.TimeOfDay;

@SuppressWarnings("unused")
public class BarPoint {

	/**
	 * Shared placeholder from the private constructor, so every number is zero and the time value
	 * is null; DayInfo.locateHighLowIndices recognises it by reference identity.
	 */
	public static final BarPoint Empty=new BarPoint();
	
	private int m_time;
	private double m_price;
	private double m_volume;
	private double m_totalVolume;
	private double m_open;
	private double m_high;
	private double m_low;
    private TimeOfDay mTimeValue;

    public BarPoint(int time, double price, double volume, double totalVolume, double open, double high, double low){
        this.m_time = time;
        this.mTimeValue = new TimeOfDay(String.valueOf(time));
		this.m_price=price;
		this.m_volume=volume;
        this.m_totalVolume = totalVolume;
        this.m_open = open;
        this.m_high = high;
        this.m_low = low;
    }
	
	private BarPoint() { super(); }
	
	public int getTime() { return m_time; }
    public TimeOfDay getTimeValue() { return this.mTimeValue; }
	public double getPrice() { return m_price; }
	public double getVolume() { return m_volume;	}
    public double getTotalVolume(){ return m_totalVolume; }

	public double getHigh() { return m_high; }
	public double getLow() { return m_low; }
	public double getOpen() { return m_open; }

	@Override
	public String toString() {
		return String.format("<Bar T={%d} P={%f} V={%f} O={%f} H={%f} L={%f}>", m_time, m_price, m_volume, m_open, m_high, m_low, m_totalVolume);
	}

}
