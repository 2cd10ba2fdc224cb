/*
 * Maps values onto pixels around zero, with zero at the middle of the span. The range is kept as
 * plus and minus the largest magnitude, and it is widened by the rate whenever a new extreme
 * arrives through isAboveValue or isBelowValue. The setters for visibility, width, height and low
 * value do nothing, and getWidth and getHeight return 0. setOffset keeps a running maximum volume.
 */
package com.garnebex.djtamodule.ta.chart.bar.scale;

import app.chart.render.points.IndexRange;
import d.a.b.a.model.IndicatorSeries;

public class RatioPriceScale implements IndicatorSeries {

	protected double mCurrentTopPrice, mCurrentDownPrice;
	protected IndexRange mPositionRangeY;
	protected float mRate;
	protected double mPerPixelPrice;
	protected double mHighestVolume;
	
	public RatioPriceScale(int topY, int downY, float positiveRate) {
		this.mRate = positiveRate;
		// Both prices start at 0, so the range and the price per pixel are 0 until the first
		// extreme arrives.
		computeRange();
		mPositionRangeY = new IndexRange(topY, downY);
		mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (topY - downY);
		this.mHighestVolume = 0.0d;
	}

	@Override
	public void setVisible(boolean visible) {
		
	}

	@Override
	public boolean isAboveValue(double highValue) {
		boolean changed;
		// The value must exceed the already widened top to count as a change.
		if (highValue > mCurrentTopPrice) {
			mCurrentTopPrice = highValue;
			changed = true;
		}
		else
			changed = false;

		if(changed) {
			computeRange();
			mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
		}
		return changed;
	}

	@Override
	public boolean isBelowValue(double lowValue) {
		boolean changed;
		if (lowValue < mCurrentDownPrice) {
			mCurrentDownPrice = lowValue;
			changed = true;
		}
		else
			changed = false;
		
		if(changed) {
			computeRange();
			mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
		}
		return changed;
	}

	@Override
	public void setSpan(int top, int buttom) {
		mPositionRangeY = new IndexRange(top, buttom);
		mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (top - buttom);
	}

	@Override
	public void reset() {
		mCurrentTopPrice = 0;
		mCurrentDownPrice = 0;
		computeRange();
		mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
		mHighestVolume = 0.0d;
	}

	@Override
	public double getValueAt(int pixel) {
		double distance = (mPositionRangeY.getStart() - pixel) * mPerPixelPrice;
		return mCurrentDownPrice + distance;
	}

	@Override
	public int indexOfValue(double value) {

    if(mPerPixelPrice == 0
            || value == 0) {
			// Zero and a flat range both map to the middle pixel.
			return (mPositionRangeY.getStart() + mPositionRangeY.getEnd()) / 2;
		}
    // zero sits in the middle of the pixel range
    int base = (mPositionRangeY.getStart() + mPositionRangeY.getEnd()) / 2;
    // Example: start 200, end 0 and a top of 10 give 0.1 price per pixel. Value 5 maps to 100 - 50
    // = 50, and -5 maps to 150.
    int y = value > 0 ? (int) (base - value / mPerPixelPrice) : (int) (base + Math.abs(value) / mPerPixelPrice);
		if(y>=mPositionRangeY.getStart()) {
			y = mPositionRangeY.getStart();
		}
		else if(y<mPositionRangeY.getEnd()) {
			y = mPositionRangeY.getEnd();
		}
		return y;
	}
	
	// symmetric range around zero, widened by the rate
	private void computeRange() {
		// Example: top 10, down -10, rate 0.2 and a new high of 12 give 14.4 and 12, so the range
		// becomes ±14.4. The rate is applied again on each widening.
		double tempHigh = Math.abs(mCurrentTopPrice) * (mRate+1);
		double tempLow = Math.abs(mCurrentDownPrice) * (mRate+1);
		mCurrentTopPrice = Math.max(tempHigh, tempLow);
		mCurrentDownPrice = 0.0 - mCurrentTopPrice;
	}

	@Override
	public double getBaseValue() {
		return mCurrentTopPrice;
	}

	@Override
	public double getTopValue() {
		return mCurrentDownPrice;
	}

	@Override
	public double getLowValue() {
		return mPerPixelPrice;
	}

	@Override
	public double getWidth() {
		return 0;
	}

	@Override
	public void setWidth(double width) {
		
	}

	@Override
	public double getHeight() {
		return 0;
	}

	@Override
	public void setHeight(double height) {
		
	}

	@Override
	public void setLowValue(double value) {
		
	}

	@Override
	public void setOffset(double value) {
		if(value > mHighestVolume) {
			// Keeps the largest value seen since the last reset.
			this.mHighestVolume = value;
		}
	}

	@Override
	public double getOffset() {
		return this.mHighestVolume;
	}

}
